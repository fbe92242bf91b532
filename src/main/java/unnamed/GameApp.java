/*
 * Ties the MIDlet lifecycle to one canvas, which the subclass builds in the constructor through
 * createScene. The first startApp makes it the current display, and after a pause startApp resumes
 * it instead; both paths then show it. Pausing hides the canvas, clears input and releases
 * resources, and destroying shuts it down.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameApp extends MIDlet {
   private BaseCanvas canvas;
   private boolean paused = false;

   public GameApp() {
      this.canvas = this.createScene();
   }

   public abstract BaseCanvas createScene();

   public abstract void exitApp();

   public final void startApp() throws MIDletStateChangeException {
      if(this.paused) {
         this.paused = false;
         this.canvas.resumeCanvas();
      } else {
         synchronized(this) {
            Display.getDisplay(this).setCurrent(this.canvas);
         }
      }

      this.canvas.showCanvas();
   }

   public final void pauseApp() {
      if(!this.paused) {
         this.paused = true;
      }

      synchronized(this) {
         // Any error here is swallowed so the lifecycle call still returns normally.
         try {
            if(this.canvas != null) {
               this.canvas.hideCanvas();
               this.canvas.clearInput();
               this.canvas.releaseResources();
            }
         } catch (Throwable e) {
            ;
         }

      }
   }

   public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      synchronized(this) {
         try {
            this.canvas.shutdown();
         } catch (Throwable e) {
            ;
         }

      }
   }
}
