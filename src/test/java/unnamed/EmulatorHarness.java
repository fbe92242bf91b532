package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the built suite (target/game.jad) in MicroEmulator headless, as a 240x320 phone runs it in
 * the emulator's own class loader, and drives it with keys. The game's classes live in that loader,
 * so its state is read by reflection.
 */
public final class EmulatorHarness {
    public static MIDlet start(String home) throws Exception {
        File dir = new File("target/" + home);
        dir.mkdirs();
        System.setProperty("user.home", dir.getAbsolutePath());
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--rms", "file", "--resizableDevice", "240", "320", "--impl", "org.microemu.cldc.sms.PushListing",
            new File("target/game.jad").getAbsolutePath()});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 20000);
        return MIDletBridge.getCurrentMIDlet();
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The canvas's current game: a MenuScreen, or the GameModel of a match. */
    public static Object game() throws Exception {
        return get(get(midlet(), "game"), "currentGame");
    }

    /** Follows a dotted path of fields, private and inherited ones included. */
    public static Object get(Object target, String path) throws Exception {
        for (String name : path.split("\\.")) {
            Field f = null;
            for (Class<?> c = target.getClass(); f == null && c != null; c = c.getSuperclass()) {
                try {
                    f = c.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                }
            }
            if (f == null) {
                throw new NoSuchFieldException(path);
            }
            f.setAccessible(true);
            target = f.get(target);
        }
        return target;
    }

    /** Presses and releases a key, as the phone's keypad does. */
    public static void press(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(150);
        display.keyReleased(keyCode);
        Thread.sleep(250);
    }

    public static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }

    /** Waits until the current menu screen shows the given state. */
    public static void waitForState(String state, long millis) throws Exception {
        waitFor(() -> {
            try {
                Object game = game();
                return game != null && state.equals(get(game, "state")) && ((Integer) get(game, "phase")) == 101;
            } catch (Exception e) {
                return false;
            }
        }, millis);
    }
}
