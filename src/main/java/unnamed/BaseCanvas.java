/*
 * Runs the game loop on its own thread, which keeps turning only while the loop field points at
 * it; hideCanvas and shutdown clear that field, so the thread stops after its current turn. Key
 * events arrive on the system's event thread and are queued as int pairs, and the loop thread
 * drains the queue into the current game. Each turn does one of three things: it disposes a game
 * marked by dispatch and hands the pending message to handleCommand, or it drops the queued keys
 * while no game is playing, or it delivers the keys and updates the game. Every turn then repaints
 * and sleeps for the rest of tickDelay.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas. Its own thread ticks the current game every tickDelay ms, hands it the
 * queued keys and paints it; while a game loads, drawIntro shows the loading screen.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    public GameApp midlet;
    public GameBase currentGame;
    /**
     * Set by paint once the loading phase reaches 100; setScreen clears it for the new game.
     */
    public volatile boolean settled;
    public static String[] extraGlyphs;
    public static int extraGlyphBase;
    /**
     * At 50 ms a tick there are about 20 turns a second, when a turn's work fits inside it.
     */
    private int tickDelay = 50;
    private Thread loop;
    /**
     * Pairs of {0 for press or 1 for release, key code}, filled on the event thread and emptied by
     * run.
     */
    private final Vector input = new Vector();
    /**
     * Only one targetless message is kept, so a second one replaces the first before dispatch uses
     * it.
     */
    private Message2 pending;
    private GameBase ending;

    public BaseCanvas(int width, GameApp midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void handleMessage(Message2 message);

    public abstract void handleCommand(Message2 message);

    public abstract void drawIntro(Graphics g, int progress);

    /**
     * Synchronized so that two calls cannot start two loop threads.
     */
    public final synchronized void showCanvas() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public final void resumeCanvas() {
        if (currentGame != null) {
            currentGame.activate();
        }
    }

    public final synchronized void hideCanvas() {
        if (currentGame != null) {
            currentGame.deactivate();
        }

        loop = null;
    }

    public final void clearInput() {
        input.removeAllElements();
    }

    public final void releaseResources() {
        System.gc();
    }

    public final synchronized void shutdown() {
        loop = null;
        if (currentGame != null) {
            currentGame.dispose();
        }
    }

    /**
     * Clearing settled lets paint signal again when the new game's loading reaches phase 100.
     */
    public final void setScreen(GameBase game, boolean sync) {
        settled = false;
        game.start(sync);
    }

    public final void setTickDelay(int ms) {
        tickDelay = ms;
    }

    /**
     * A message naming the current game reaches it at once; any other waits for the next
     * dispatch, which hands it to handleCommand.
     */
    public final void handleEvent(Message2 message) {
        handleMessage(message);
    }

    public final void postMessage(Message2 message) {
        // Messages without targets are kept for the next dispatch instead of being delivered now.
        if (message.targets == null) {
            pending = message;
            return;
        }

        // Each target entry that names the current game delivers the message once, so a repeated
        // name delivers it twice.
        for (int i = 0; i < message.targets.length; ++i) {
            if (currentGame != null && currentGame.name.equals(message.targets[i])) {
                currentGame.handleEvent(message);
            }
        }
    }

    /**
     * Ends the named game: it gets no more ticks or paints, and the next turn of the loop
     * disposes it and builds the next screen from the pending message.
     */
    public void dispatch(String gameName) {
        if (currentGame != null && currentGame.name.equals(gameName)) {
            ending = currentGame;
        }
    }

    public String formatText(String text) {
        return text;
    }

    public final String replace(String text, String token, String value) {
        int at = text.indexOf(token);
        while (at >= 0) {
            text = text.substring(0, at) + value + text.substring(at + token.length());
            // The search resumes after the inserted value, so a value that contains the token is
            // not replaced again, e.g. "a%b%" with "%" to "%%" gives "a%%b%%".
            at = text.indexOf(token, at + value.length());
        }

        return text;
    }

    public final void registerGlyphs(String[] extra, int first) {
        extraGlyphs = extra;
        extraGlyphBase = first;
    }

    public final void run() {
        // A hidden or restarted canvas swaps or clears loop, which ends this thread at the next
        // check.
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            // A local copy keeps the whole turn on one game even if currentGame changes meanwhile.
            GameBase game = currentGame;
            if (ending != null) {
                ending.dispose();
                ending = null;
                Message2 next = pending;
                pending = null;
                if (next != null) {
                    handleCommand(next);
                }
            } else if (game == null || game.phase != 101) {
                input.removeAllElements();
            } else {
                while (!input.isEmpty()) {
                    int[] key = (int[]) input.elementAt(0);
                    input.removeElementAt(0);
                    if (key[0] == 1) {
                        game.handleKeyReleases(new int[]{key[1]});
                    } else if (key[1] == -6 || key[1] == -7) {
                        // Code -6 goes with the game's left label and -7 with its right label.
                        game.onCommand(key[1], key[1] == -6 ? game.leftLabel : game.rightLabel);
                    } else {
                        game.handleKeys(new int[]{key[1]});
                    }
                }

                // A key handler may have swapped the screen or called dispatch; then the old game
                // is not updated.
                if (game == currentGame && ending == null) {
                    game.update();
                }
            }

            repaint();
            serviceRepaints();
            // A turn of 35 ms sleeps 15 ms; one of 60 ms still sleeps 1 ms so other threads get to
            // run.
            long rest = tickDelay - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        GameBase game = currentGame;
        // A game marked as ending is not painted before the loop disposes it.
        if (game == null || game == ending) {
            return;
        }

        if (game.phase < 101) {
            drawIntro(g, game.loadProgress);
            if (game.phase == 100) {
                settled = true;
            }
        } else {
            game.paint(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        input.addElement(new int[]{0, keyCode});
    }

    protected final void keyReleased(int keyCode) {
        input.addElement(new int[]{1, keyCode});
    }
}
