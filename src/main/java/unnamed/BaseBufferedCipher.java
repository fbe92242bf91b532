package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;

/**
 * Holds the block cipher, a one-block buffer and the direction for the buffered ciphers.
 */
public abstract class BaseBufferedCipher
{
    protected byte[] buf;
    protected int bufOff;
    protected boolean forEncryption;
    protected BlockCipher cipher;

    public abstract void init(boolean forEncryption, CipherParameters params);

    public abstract int getUpdateOutputSize(int len);

    public abstract int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff);

    public abstract int doFinal(byte[] out, int outOff) throws ValidationException;

    public final int getBlockSize()
    {
        return cipher.getBlockSize();
    }

    /**
     * Clears the buffer and resets the block cipher.
     */
    public final void reset()
    {
        for (int i = 0; i < buf.length; i++)
        {
            buf[i] = 0;
        }

        bufOff = 0;

        cipher.reset();
    }
}
