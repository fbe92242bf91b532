package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays sound files from the jar through MMAPI. setEnabled is the global on/off switch. Every
 * error is swallowed, so a phone without sound plays nothing and the game goes on.
 */
public final class SoundSettings {
    private static boolean enabled = true;
    private final Hashtable players = new Hashtable();
    private Player current;
    private boolean paused;

    public static final void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Prepares the player for "/" + file. A null type is taken from midi: "audio/midi" or
     * "audio/x-wav".
     */
    public final void load(String file, String type, boolean midi) {
        if (players.containsKey(file)) {
            return;
        }

        try {
            InputStream in = getClass().getResourceAsStream("/" + file);
            if (in == null) {
                return;
            }

            Player player = Manager.createPlayer(in, type != null ? type : (midi ? "audio/midi" : "audio/x-wav"));
            player.realize();
            player.prefetch();
            players.put(file, player);
        } catch (Throwable e) {
            ;
        }
    }

    /**
     * Starts file, loading it as a sample when it was not loaded; loops -1 repeats it forever.
     * Nothing plays while the switch is off.
     */
    public final void play(String file, int loops) {
        if (!enabled) {
            return;
        }

        stop(false);
        load(file, null, file.endsWith(".mid"));
        try {
            current = (Player)players.get(file);
            if (current != null) {
                current.setLoopCount(loops);
                current.start();
            }
        } catch (Throwable e) {
            ;
        }
    }

    /**
     * Stops the current sound; rewind also sets it back to its start.
     */
    public final void stop(boolean rewind) {
        paused = false;
        try {
            if (current != null) {
                current.stop();
                if (rewind) {
                    current.setMediaTime(0L);
                }
            }
        } catch (Throwable e) {
            ;
        }
    }

    public final void pause() {
        try {
            if (current != null && current.getState() == Player.STARTED) {
                current.stop();
                paused = true;
            }
        } catch (Throwable e) {
            ;
        }
    }

    /**
     * Goes on with a sound stopped by pause, if the switch is on.
     */
    public final void resume() {
        try {
            if (paused && enabled && current != null) {
                current.start();
            }
        } catch (Throwable e) {
            ;
        }

        paused = false;
    }

    public final void release() {
        for (Enumeration e = players.elements(); e.hasMoreElements();) {
            try {
                ((Player)e.nextElement()).close();
            } catch (Throwable t) {
                ;
            }
        }

        players.clear();
        current = null;
    }
}
