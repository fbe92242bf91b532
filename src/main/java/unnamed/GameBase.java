/*
 * Base for a game screen hosted by a BaseCanvas: it keeps the soft-key labels, a lifecycle state
 * byte and a loading phase. start() makes it the canvas's current game and runs load(), either
 * inline or on a new thread. Subclasses supply loading, updating, painting, input and event
 * handling. recycle() nulls out the slots of nested object arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameBase {
   public BaseCanvas canvas;
   public String name;
   public String leftLabel;
   public String rightLabel;
   public static byte STATE_IDLE = 1;
   public static byte STATE_ACTIVE = 2;
   public static byte STATE_PAUSED = 3;
   public static byte STATE_DONE = 4;
   public static byte STATE_STOPPED = 6;
   public static byte STATE_DESTROYED = 8;
   public byte state;
   public byte flags;
   public boolean active = true;
   /**
    * volatile so that the loading thread's writes are seen by other threads.
    */
   public volatile int phase;
   public boolean finished;
   public boolean ready;
   public int loadProgress;

   public GameBase(String name, String leftLabel, String rightLabel, BaseCanvas canvas) {
      this.name = name;
      this.leftLabel = leftLabel;
      this.rightLabel = rightLabel;
      this.canvas = canvas;
      this.state = STATE_IDLE;
   }

   public final void setLabels(String leftLabel, String rightLabel) {
      this.leftLabel = leftLabel;
      this.rightLabel = rightLabel;
   }

   /**
    * Makes this the canvas's current game. With sync, load runs on the caller's thread and phase
    * goes straight to 101.
    */
   public final void start(boolean sync) {
      this.canvas.currentGame = this;
      this.state = STATE_ACTIVE;
      if(sync) {
         this.load();
         this.phase = 101;
      } else {
         (new Thread() {
            public final void run() {
               load();
               // 100 marks loading as done; 101 follows once canvas.settled is true, and the loop
               // yields until then.
               phase = 100;

               // wait until the canvas has settled before marking the game as ready
               while(!canvas.settled) {
                  Thread.yield();
               }

               phase = 101;
            }
         }).start();
      }

   }

   public abstract void dispose();

   public abstract void load();

   public abstract void update();

   public abstract void paint(Graphics g);

   public abstract void handleKeys(int[] keys);

   public abstract void handleKeyReleases(int[] keys);

   public abstract void onCommand(int key, String label);

   public abstract void handleEvent(Message2 message);

   public void pause() {
      this.state = STATE_STOPPED;
   }

   public void resume() {
      this.state = STATE_ACTIVE;
   }

   /**
    * The canvas calls these when the MIDlet is paused and resumed. A game whose pause() and
    * resume() serve its own play (GameModel) overrides them.
    */
   public void deactivate() {
      this.pause();
   }

   public void activate() {
      this.resume();
   }

   public void onDestroy() {
   }

   public final void recycle(Object obj) {
      if(obj != null) {
         if(obj.getClass().isArray()) {
            try {
               // Arrays of primitives fail this cast, and the catch leaves them unchanged; nested
               // primitive arrays are skipped the same way inside the recursive call.
               Object[] items = (Object[])obj;

               for(int i = 0; i < items.length; ++i) {
                  // instanceof is false for null, so the loop stops at the first null element and
                  // later elements keep their references.
                  if(!(items[i] instanceof Object)) {
                     break;
                  }

                  // A nested array is cleared first, then its slot is set to null.
                  if(items[i].getClass().isArray()) {
                     this.recycle(items[i]);
                  }

                  items[i] = null;
               }
            } catch (ClassCastException e) {
               ;
            }

         }
      }
   }
}
