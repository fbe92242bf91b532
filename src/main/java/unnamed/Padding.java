/*
 * Writes and checks trailing padding in which every pad byte holds the pad length.
 */
package unnamed;

public final class Padding
{
    public final int pad(byte[] block, int loc)
    {
        // Example: length 16 and loc 13 write three bytes of value 3; loc equal to the length
        // writes nothing and returns 0.
        byte pad = (byte)(block.length - loc);

        for (int i = loc; i < block.length; i++)
        {
            block[i] = pad;
        }

        return pad;
    }

    public final int unpad(byte[] block) throws ValidationException
    {
        // The last byte, read unsigned, gives the count that each trailing byte must match.
        int pad = block[block.length - 1] & 0xFF;

        if (pad > block.length)
        {
            throw new ValidationException("pad block corrupted");
        }

        for (int i = 1; i <= pad; i++)
        {
            if (block[block.length - i] != pad)
            {
                throw new ValidationException("pad block corrupted");
            }
        }

        return pad;
    }
}
