package unnamed;

import java.util.Random;
import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * Random whose output comes from the digest rather than from Random's own state.
 */
public final class Session extends Random {
   private long seed = 1L;
   private SHA1Digest digest = new SHA1Digest();
   private byte[] block = new byte[this.digest.getDigestSize()];
   private byte[] intBuffer = new byte[4];
   private byte[] longBuffer = new byte[8];

   static {
      new Session();
   }

   public Session() {
      super(0L);
      this.setSeed(System.currentTimeMillis());
   }

   public final void mix(byte[] bytes) {
      this.digest.update(bytes, 0, bytes.length);
   }

   public final void fillBytes(byte[] bytes) {
      int pos = 0;
      this.digest.doFinal(this.block, 0);

      // After each full block, a counter and the previous block are fed back before the next block
      // is produced.
      for(int i = 0; i != bytes.length; ++i) {
         if(pos == this.block.length) {
            byte[] seedBytes;
            this.digest.update(seedBytes = this.expandSeed(this.seed++), 0, seedBytes.length);
            this.digest.update(this.block, 0, this.block.length);
            this.digest.doFinal(this.block, 0);
            pos = 0;
         }

         bytes[i] = this.block[pos++];
      }

      byte[] seedBytes;
      // Mixing again after output keeps the next call from reusing this block.
      this.digest.update(seedBytes = this.expandSeed(this.seed++), 0, seedBytes.length);
      this.digest.update(this.block, 0, this.block.length);
   }

   public final void setSeed(long value) {
      // Zero is skipped. This covers the super(0L) call, which can reach this override before the
      // digest field is set.
      if(value != 0L) {
         this.mix(this.expandSeed(value));
      }

   }

   public final int nextInt() {
      this.fillBytes(this.intBuffer);
      int result = 0;

      for(int i = 0; i < 4; ++i) {
         result = (result << 8) + (this.intBuffer[i] & 255);
      }

      return result;
   }

   public final int next(int bits) {
      int byteCount = (bits + 7) / 8;
      byte[] bytes = new byte[byteCount];
      this.fillBytes(bytes);
      int result = 0;

      for(int i = 0; i < byteCount; ++i) {
         result = (result << 8) + (bytes[i] & 255);
      }

      // Keeps the low bits of the result, 1 to 32 of them.
      return result & -1 >>> 32 - bits;
   }

   // little-endian encoding of the value into the shared 8-byte buffer
   private byte[] expandSeed(long value) {
      for(int i = 0; i != 8; ++i) {
         this.longBuffer[i] = (byte)value;
         value >>>= 8;
      }

      return this.longBuffer;
   }
}
