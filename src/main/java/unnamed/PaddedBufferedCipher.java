package unnamed;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * Buffers input until a whole block is held, then pads the final block on encryption and strips it
 * on decryption.
 */
public final class PaddedBufferedCipher
 extends BaseBufferedCipher
{
	public PaddedBufferedCipher(BlockCipher cipher, Padding padding)
 {
  this.cipher = cipher;

  this.padding = padding;

  // The buffer holds exactly one block; every size calculation below is taken modulo its length.
  buf = new byte[cipher.getBlockSize()];

  bufOff = 0;
 }

	public PaddedBufferedCipher(BlockCipher cipher)
 {
  this(cipher, new Padding());
 }

	public final void init(boolean forEncryption, CipherParameters params)
 throws IllegalArgumentException
	{
		ParametersWithRandom randomParam;

  this.forEncryption = forEncryption;

  // Clears any partial block left from an earlier message before the cipher is rekeyed.
  reset();

  if (params instanceof ParametersWithRandom)
  {
   randomParam = (ParametersWithRandom)params;
   randomParam.getRandom();

   // The random source is dropped and only the wrapped parameters are handed to the block cipher.
   cipher.init(forEncryption, randomParam.getParameters());
  }
  else
  {
   cipher.init(forEncryption, params);
  }

	}

	/**
	* return the size of the output buffer required for an update plus a
	* doFinal with an input of len bytes.
	*
	* @param len the length of the input.
	* @return the space required to accommodate a call to update and doFinal
	* with len bytes of input.
	*/
	public final int getUpdateOutputSize(int len)
	{
		int total = len + bufOff;
		// Example with 16-byte blocks: bufOff 5 and len 20 give total 25, leftOver 9, result 32.
		int leftOver = total % buf.length;

		if (leftOver == 0)
  {
   if (forEncryption)
   {
    // An aligned encryption still gains one full block of padding, so 32 bytes of input need 48.
    return total + buf.length;
   }

   return total;
  }

  return total - leftOver + buf.length;
	}

	/**
	* return the size of the output buffer required for an update
	* with an input of len bytes.
	*
	* @param len the length of the input.
	* @return the space required to accommodate a call to update
	* with len bytes of input.
	*/
	public final int getOutputSize(int len)
	{
		int total = len + bufOff;
		int leftOver = total % buf.length;

  if (leftOver == 0)
  {
   // When total is a multiple of the block size, the last full block stays buffered for doFinal,
   // so it is not counted.
   return total - buf.length;
  }

  return total - leftOver;
	}

	/**
	* process an array of bytes, producing output if necessary.
	*
	* @param in the input byte array.
	* @param inOff the offset at which the input data starts.
	* @param len the number of bytes to be copied out of the input array.
	* @param out the space for any output that might be produced.
	* @param outOff the offset from which the output will be copied.
	* @return the number of output bytes copied to out.
	* @exception DataLengthException if there isn't enough space in out.
	* @exception IllegalStateException if the cipher isn't initialised.
	*/
	public final int processBytes(
 byte[] in,
 int inOff,
 int len,
 byte[] out,
 int outOff)
 throws DataLengthException, IllegalStateException
	{
		if (len < 0)
  {
   throw new IllegalArgumentException("Can't have a negative input length!");
  }

		int blockSize = getBlockSize();
		// Only output produced by this call is checked here; the held block is checked in doFinal.
		int length = getOutputSize(len);

  if (length > 0)
  {
   if (outOff + length > out.length)
   {
    throw new DataLengthException("output buffer too short");
   }
  }

		int resultLen = 0;
		int gapLen = buf.length - bufOff;

  // Uses a strict greater-than so a block that exactly fills the buffer stays held rather than
  // being processed.
  if (len > gapLen)
  {
   System.arraycopy(in, inOff, buf, bufOff, gapLen);

   resultLen += cipher.processBlock(buf, 0, out, outOff);

   bufOff = 0;
   len -= gapLen;
   inOff += gapLen;

   // Strict again: the final full block of input is always kept back, so decryption can unpad it
   // in doFinal.
   while (len > buf.length)
   {
    resultLen += cipher.processBlock(in, inOff, out, outOff + resultLen);

    len -= blockSize;
    inOff += blockSize;
   }
  }

  // At most one block is ever left in buf here, because the loop above stops while len is still at
  // most a block.
  System.arraycopy(in, inOff, buf, bufOff, len);

  bufOff += len;

  return resultLen;
 }

	/**
	* Process the last block in the buffer.
	*
	* @param out the array the block currently being held is copied into.
	* @param outOff the offset at which the copying starts.
	* @return the number of output bytes copied to out.
	* @exception DataLengthException if there is insufficient space in out for
	* the output, or the input is not block size aligned and should be.
	* @exception IllegalStateException if the underlying cipher is not
	* initialised.
	* @exception ValidationException if padding is expected and not found.
	*/
	public final int doFinal(
 byte[] out,
 int outOff)
 throws DataLengthException, IllegalStateException, ValidationException
	{
		int blockSize = cipher.getBlockSize();
		int resultLen = 0;

  if (forEncryption)
  {
   if (bufOff == blockSize)
   {
    // A full held block plus a new padding block need room for two blocks.
    if (outOff + 2 * blockSize > out.length)
    {
     reset();

     throw new DataLengthException("output buffer too short");
    }

    resultLen = cipher.processBlock(buf, 0, out, outOff);
    bufOff = 0;
   }

   // Padding always fills the rest of the block, even when bufOff is 0, so output is never empty.
   padding.pad(buf, bufOff);

   resultLen += cipher.processBlock(buf, 0, out, outOff + resultLen);

   reset();
  }
  else
  {
   if (bufOff == blockSize)
   {
    // Decrypts in place so unpad can inspect the plain bytes before any are copied out.
    resultLen = cipher.processBlock(buf, 0, buf, 0);
    bufOff = 0;
   }
   else
   {
    // Ciphertext must be a whole number of blocks; the buffer is reset before throwing so the next
    // message starts clean.
    reset();

    throw new DataLengthException("last block incomplete in decryption");
   }

   try
   {
    // Output length is the block size minus the count of pad bytes that unpad reports.
    resultLen -= padding.unpad(buf);

    System.arraycopy(buf, 0, out, outOff, resultLen);
   }
   finally
   {
    // Resets even when unpad throws, so no partial plaintext stays in the buffer.
    reset();
   }
  }

  return resultLen;
 }

	public Padding padding;
}
