package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

/**
 * CBC mode over the given block cipher (BouncyCastle); the IV is all zeros unless one is given.
 */
public final class CbcCipherWrapper extends CBCBlockCipher
{
    public CbcCipherWrapper(BlockCipher cipher)
    {
        super(cipher);
    }
}
