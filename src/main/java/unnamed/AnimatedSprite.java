/*
 * Plays frame-based animations built from pieces of a sprite sheet. Construction loads the sheet
 * and, when mirror is set, a flipped copy through the static loader, then decodes the frame
 * tables. Sheets and tables go into static caches keyed by base name, so instances with the same
 * base share the same objects. update() moves the frame counter one step per call and applies the
 * end-of-animation mode, and draw() paints every part of the current frame. setLoader must be
 * called before the first instance is built, since all loading goes through it.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite {
   private static Hashtable imageCache;
   private static Hashtable frameDataCache;
   private static Hashtable paddedImageCache;
   private static Hashtable paddedFrameDataCache;
   /**
    * Shared GameScreen that reads sheets and raw frame data; it is set through setLoader.
    */
   private static GameScreen loader;
   /**
    * Index 0 holds the plain sheet and index 1 the flipped one; both slots hold the same sprite
    * when no mirror was requested.
    */
   private Sprite[] images;
   /**
    * Per animation, a list of frame rows: [0] part-list index, [1] duration in ticks, [2] and [3]
    * position offsets, [4] frame width, [6] flip flag.
    */
   private int[][][] frames;
   /**
    * Part lists: each row is [0] piece index, [1] x, [2] y, [3] flip flag.
    */
   private int[][][] parts;
   private int[][] pieces;
   private int animIndex;
   /**
    * Animation queued by setAnimation with forceFlag 1 and started when the current one ends; -1
    * means none is queued.
    */
   private int pendingIndex = -1;
   private int frameIndex;
   /**
    * Starts at -1, so the first frame of an animation gets one extra update before it advances.
    */
   private int frameTick = -1;
   private boolean ended;
   private boolean playing = true;
   /**
    * End behaviour: 0 loops, 1 stops on the last frame, 2 stops and rewinds to frame 0.
    */
   private byte mode = 0;
   public int posX;
   public int posY;
   private boolean visible = true;
   private boolean mirrored;

   public AnimatedSprite(String base, byte animIdx, byte modeByte, boolean mirror, int tint) {
      this(base, animIdx, modeByte, mirror, false, tint);
   }

   public AnimatedSprite(String base, byte animIdx, byte modeByte, boolean mirror, boolean padded, int tint) {
      this.loadImages(base, mirror, padded, tint);
      this.loadFrames(base, padded);
      this.setAnimation(animIdx, (byte)0, modeByte);
   }

   public static final void setLoader(GameScreen screen) {
      loader = screen;
   }

   /**
    * Padded and unpadded sheets live in separate caches. The mirrored copy is keyed "R" plus base.
    * A tint of -1 loads the sheet untinted.
    */
   public final void loadImages(String base, boolean mirror, boolean padded, int tint) {
      if(paddedImageCache == null) {
         paddedImageCache = new Hashtable();
      }

      if(imageCache == null) {
         imageCache = new Hashtable();
      }

      Sprite normal = null;
      Sprite flipped = null;
      if(padded) {
         // A cached sheet is returned whatever tint is passed now, because the key is the base
         // name alone, so the first tint loaded for a base is the one later instances get.
         if(!paddedImageCache.containsKey(base)) {
            if(tint == -1) {
               normal = loader.loadPngSprite(base);
            } else {
               normal = loader.loadTintedSprite(base, ".png", tint);
            }

            paddedImageCache.put(base, normal);
         } else {
            normal = (Sprite)paddedImageCache.get(base);
         }
      } else if(!imageCache.containsKey(base)) {
         if(tint == -1) {
            normal = loader.loadPngSprite(base);
         } else {
            normal = loader.loadTintedSprite(base, ".png", tint);
         }

         imageCache.put(base, normal);
      } else {
         normal = (Sprite)imageCache.get(base);
      }

      if(mirror) {
         if(padded) {
            if(!paddedImageCache.containsKey("R" + base)) {
               if(tint == -1) {
                  flipped = loader.loadSprite(base, 1, 1);
               } else {
                  flipped = loader.loadTintedFrames(base, ".png", 1, 1, tint);
               }

               flipped.setMirrored(true);
               paddedImageCache.put("R" + base, flipped);
            } else {
               flipped = (Sprite)paddedImageCache.get("R" + base);
            }
         } else if(!imageCache.containsKey("R" + base)) {
            if(tint == -1) {
               flipped = loader.loadSprite(base, 1, 1);
            } else {
               flipped = loader.loadTintedFrames(base, ".png", 1, 1, tint);
            }

            flipped.setMirrored(true);
            imageCache.put("R" + base, flipped);
         } else {
            flipped = (Sprite)imageCache.get("R" + base);
         }
      } else {
         // Without mirror both slots share the plain sheet, so the index chosen in draw makes no
         // visible difference.
         flipped = normal;
      }

      this.images = new Sprite[]{normal, flipped};
   }

   private void loadFrames(String base, boolean padded) {
      if(frameDataCache == null) {
         frameDataCache = new Hashtable();
      }

      if(paddedFrameDataCache == null) {
         paddedFrameDataCache = new Hashtable();
      }

      int[][][][] data = null;
      boolean fromCache = false;
      if(!padded) {
         if(!frameDataCache.containsKey(base)) {
            fromCache = false;
            data = GameScreen.decodeStructure(loader.readRaw(base));
            frameDataCache.put(base, data);
         } else {
            fromCache = true;
            data = (int[][][][])frameDataCache.get(base);
         }
      } else if(!paddedFrameDataCache.containsKey(base)) {
         fromCache = false;
         data = GameScreen.decodeStructure(loader.readRaw(base));
         paddedFrameDataCache.put(base, data);
      } else {
         fromCache = true;
         data = (int[][][][])paddedFrameDataCache.get(base);
      }

      this.frames = data[2];
      this.parts = data[1];
      // The first row of data[0] gives the piece rows, whose four values are the clip arguments
      // passed to paintClipped; value [2] also serves as the piece width when a part is reflected.
      this.pieces = data[0][0];
      // The cached arrays are shared, so converting them again for a later instance would shrink
      // the durations each time. Integer math from milliseconds: 250 ms gives 250*20/1000 = 5
      // ticks, and anything under 50 ms gives 0.
      if(!fromCache) {
         // frame durations are converted only once, when the data is first decoded
         for(int i = 0; i < this.frames.length; ++i) {
            for(int j = 0; j < this.frames[i].length; ++j) {
               this.frames[i][j][1] = this.frames[i][j][1] * 20 / 1000;
            }
         }
      }

   }

   public final void update() {
      if(this.playing) {
         // ended is true only on the update that reaches the end. If playback stops there, it
         // stays true until the next setAnimation.
         this.ended = false;
         // Trace with duration 2: the first frame counts -1, 0, 1, 2 and advances on the fourth
         // call. Later frames start at 0 and advance on the third, since the reset is to 0, not
         // -1.
         if(this.frameTick == this.frames[this.animIndex][this.frameIndex][1]) {
            this.frameTick = 0;
            ++this.frameIndex;
         } else {
            ++this.frameTick;
         }

         if(this.frameIndex == this.frames[this.animIndex].length) {
            this.ended = true;
            // A queued animation takes the place of the mode switch; it starts at frame 0 with the
            // mode already stored.
            if(this.pendingIndex != -1) {
               this.setAnimation(this.pendingIndex, (byte)0, this.mode);
            } else {
               switch(this.mode) {
               case 0:
                  this.frameIndex = 0;
                  break;
               case 1:
                  this.playing = false;
                  this.frameIndex = (byte)(this.frames[this.animIndex].length - 1);
                  break;
               case 2:
                  this.playing = false;
                  this.frameIndex = 0;
               }
            }
         }
      }

   }

   public final void resume() {
      this.playing = true;
   }

   public final int getFrameWidth() {
      return this.frames[this.animIndex][this.frameIndex][4];
   }

   public final void setAnimation(int animIdx, byte forceFlag, byte modeByte) {
      // forceFlag 0 switches at once, and any flag switches at once when the current animation has
      // just ended. Flag 1 while still playing only queues the change; in other cases the
      // animation is left alone.
      if(forceFlag == 0 || this.ended) {
         this.ended = false;
         this.animIndex = animIdx;
         this.frameTick = -1;
         this.frameIndex = 0;
         this.pendingIndex = -1;
         this.resume();
      } else if(forceFlag == 1 && this.playing) {
         this.pendingIndex = animIdx;
      }

      // The mode is stored in every case, even when the switch is only queued or ignored.
      this.mode = modeByte;
   }

   public final void draw(Graphics g) {
      if(this.visible) {
         // The offsets are added to posX and posY on every draw call, so the sprite moves by them
         // each time it is painted, not only when the frame changes.
         this.posX += this.frames[this.animIndex][this.frameIndex][2];
         this.posY += this.frames[this.animIndex][this.frameIndex][3];

         for(int i = 0; i < this.parts[this.frames[this.animIndex][this.frameIndex][0]].length; ++i) {
            int imgIdx = 0;
            // With 0/1 flags, a sum of 1 means exactly one of the part and the frame is flipped,
            // which picks the flipped sheet; both set cancel out.
            if(this.parts[this.frames[this.animIndex][this.frameIndex][0]][i][3] + this.frames[this.animIndex][this.frameIndex][6] == 1) {
               imgIdx = 1;
            }

            if(this.mirrored) {
               // mirrored swaps the choice once more.
               imgIdx = (imgIdx + 1) % 2;
            }

            // Flipped frames, or a mirrored sprite, place each part reflected inside the frame
            // width: with width 40, part x 5 and piece width 10, the part lands at posX + 25.
            if(!this.mirrored && this.frames[this.animIndex][this.frameIndex][6] == 0) {
               this.images[imgIdx].setPosition(this.posX + this.parts[this.frames[this.animIndex][this.frameIndex][0]][i][1], this.posY + this.parts[this.frames[this.animIndex][this.frameIndex][0]][i][2]);
            } else {
               this.images[imgIdx].setPosition(this.posX + this.frames[this.animIndex][this.frameIndex][4] - this.parts[this.frames[this.animIndex][this.frameIndex][0]][i][1] - this.pieces[this.parts[this.frames[this.animIndex][this.frameIndex][0]][i][0]][2], this.posY + this.parts[this.frames[this.animIndex][this.frameIndex][0]][i][2]);
            }

            this.images[imgIdx].paintClipped(g, this.pieces[this.parts[this.frames[this.animIndex][this.frameIndex][0]][i][0]][0], this.pieces[this.parts[this.frames[this.animIndex][this.frameIndex][0]][i][0]][1], this.pieces[this.parts[this.frames[this.animIndex][this.frameIndex][0]][i][0]][2], this.pieces[this.parts[this.frames[this.animIndex][this.frameIndex][0]][i][0]][3]);
         }
      }

   }

   /**
    * Drops this instance's references; the static caches still hold the shared sheets and frame
    * data.
    */
   public final void release() {
      this.frames = null;
      this.parts = null;
      this.pieces = null;
      GameScreen.clearArrays(this.images);
      this.images = null;
   }

   public final void clearImageCache() {
      // Each pass takes a new enumeration and removes its first key, so nothing is removed from an
      // enumeration that is still in use. Only the unpadded image cache is emptied; frame data and
      // padded sheets stay cached.
      while(imageCache.keys().hasMoreElements()) {
         Object key = imageCache.keys().nextElement();
         ((Sprite)imageCache.remove(key)).release();
      }

      imageCache.clear();
   }
}
