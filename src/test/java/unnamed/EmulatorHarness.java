package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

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

    /** Starts the suite on an empty record store: a first run. */
    public static MIDlet startFresh(String home) throws Exception {
        delete(new File("target/" + home));
        return start(home);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * Ends the MIDlet as the phone does (destroyApp, then the emulator's launcher takes over) and
     * starts the suite again from the jad, in a fresh class loader, on the same record store.
     */
    public static MIDlet restart() throws Exception {
        MIDlet old = midlet();
        old.notifyDestroyed();
        waitFor(() -> midlet() != old && !midlet().getClass().getName().equals("app.GameMidlet"), 10000);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(() -> midlet() != old && midlet().getClass().getName().equals("app.GameMidlet"), 20000);
        return midlet();
    }

    /** From the start of a first run to the main menu, answering the sound question. */
    public static void toMainMenu(boolean music) throws Exception {
        waitForState("m", 30000);
        press(-5);
        waitForState("l", 10000);
        press(music ? -2 : -1);
        press(-5);
        waitForState("c", 10000);
        press(-5);
        waitForMenu("a", 20000);
    }

    /** Waits until a menu state has slid all its buttons in, so it takes keys. */
    public static void waitForMenu(String state, long millis) throws Exception {
        waitForState(state, millis);
        waitFor(() -> {
            try {
                Object game = game();
                int shown = Math.min(8, ((byte[][]) get(game, "menuItems"))[(Integer) get(game, "menuSet")].length);
                return (Integer) get(game, "visibleItems") == shown;
            } catch (Exception e) {
                return false;
            }
        }, millis);
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The canvas's current game: a MenuScreen, or the GameModel of a match. */
    public static Object game() throws Exception {
        return get(get(midlet(), "canvas"), "currentGame");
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

    /** Sets the last field of a dotted path. */
    public static void set(Object target, String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        Object owner = dot < 0 ? target : get(target, path.substring(0, dot));
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(path.substring(dot + 1));
                f.setAccessible(true);
                f.set(owner, value);
                return;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(path);
    }

    /** Presses and releases a key, as the phone's keypad does. */
    public static void press(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(150);
        display.keyReleased(keyCode);
        Thread.sleep(250);
    }

    /** Picks the entry of the shown menu that has the given id. */
    public static void choose(int id) throws Exception {
        Object menu = game();
        byte[] items = ((byte[][]) get(menu, "menuItems"))[(Integer) get(menu, "menuSet")];
        for (int i = 0; i < items.length && items[(Integer) get(menu, "menuIndex")] != id; i++) {
            press(-2);
        }
        press(-5);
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

    /**
     * Delivers the billing server's paying reply through the SMS stand-in, which never sends one
     * by itself; true when the game was listening for it.
     */
    public static Object deliverPaidReply() throws Exception {
        String[] cfg = (String[]) get(core(), "configLines");
        return ClassLoader.getSystemClassLoader().loadClass("org.microemu.cldc.sms.Connection")
                .getMethod("deliver", String.class, String.class, String.class)
                .invoke(null, "sms://:" + cfg[4], "sms://" + cfg[3], PaidReply.of(core(), Integer.parseInt(cfg[1])));
    }

    /** Finish on the billing success screen ends the game; the emulator's launcher starts it again. */
    public static void finishAndRelaunch() throws Exception {
        MIDlet old = midlet();
        command(get(core(), "finishCommand"));
        waitFor(EmulatorHarness::launcherShown, 20000);
        command(get(midlet(), "CMD_LAUNCH"));
        waitFor(() -> midlet() != old && midlet().getClass().getName().equals("app.GameMidlet"), 20000);
    }

    /** Triggers a command on the shown screen, as its soft key does, and waits for the next screen. */
    public static void command(Object command) throws Exception {
        Displayable shown = current();
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, shown);
        waitFor(() -> current() != shown, 10000);
    }

    /** Waits until the billing core shows the screen it builds from the given texts. */
    public static void waitForScreen(String screen) throws Exception {
        waitFor(() -> screenShown(screen), 10000);
    }

    public static boolean screenShown(String screen) {
        try {
            String[] texts = (String[]) get(core(), screen);
            return texts[0].equals(get(core(), "currentScreenId")) && texts[1].equals(current().getTitle());
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean launcherShown() {
        try {
            return midlet() instanceof Launcher && current() == get(midlet(), "menuList");
        } catch (Exception e) {
            return false;
        }
    }

    public static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** The billing core that the licence gate holds. */
    public static Object core() throws Exception {
        Field core = gate().getDeclaredField("core");
        core.setAccessible(true);
        return core.get(null);
    }

    /** The licence gate, in the emulator's class loader. */
    public static Class<?> gate() throws Exception {
        return midlet().getClass().getClassLoader().loadClass("unnamed.SoundManager");
    }
}
