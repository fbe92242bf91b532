package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The key handed to a cipher's init (BouncyCastle KeyParameter).
 */
public final class KeyParameterHolder extends KeyParameter
{
    public KeyParameterHolder(byte[] key)
    {
        super(key);
    }
}
