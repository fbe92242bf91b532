package unnamed;

import org.bouncycastle.crypto.CipherParameters;

/**
 * Wraps the parameters PaddedBufferedCipher.init passes on to its block cipher.
 */
public final class IvParameters implements CipherParameters
{
    public CipherParameters iv;

    public final CipherParameters getIv()
    {
        return iv;
    }
}
