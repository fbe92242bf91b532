package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 9: pauseApp and startApp leave the menus and a match where they were. */
public class PauseResumeIT {
    @Test
    public void pauseAndResumeKeepTheMenuAndTheMatch() throws Exception {
        startFresh("pause-home");
        toMainMenu(false);
        press(-5);                      // Friendly: the trial shows its buy screen first
        waitForState("buy", 10000);
        press(-6);                      // try
        waitForState("p", 10000);
        press(-5);
        waitForState("y", 20000);
        press(-5);
        waitForMenu("3", 20000);
        press(-2);                      // Play, Tactics
        pauseAndResume();
        assertEquals("3", get(game(), "state"));
        assertEquals(1, get(game(), "menuIndex"));
        press(-1);                      // keys still reach the menu
        assertEquals(0, get(game(), "menuIndex"));
        press(-5);
        waitFor(() -> {
            try {
                return game().getClass().getSimpleName().equals("GameModel") && (Integer) get(game(), "phase") == 101;
            } catch (Exception e) {
                return false;
            }
        }, 30000);
        Object match = game();
        Thread.sleep(2000);
        assertEquals(Boolean.FALSE, get(match, "paused"));
        pauseAndResume();               // a running match comes back held, with its quit question
        assertEquals(match, game());
        assertEquals(Boolean.TRUE, get(match, "paused"));
        String[] labels = {(String) get(match, "leftLabel"), (String) get(match, "rightLabel")};
        pauseAndResume();               // a held match stays held, with the same question
        assertEquals(Boolean.TRUE, get(match, "paused"));
        assertEquals(labels[0], get(match, "leftLabel"));
        assertEquals(labels[1], get(match, "rightLabel"));
        press(-7);                      // no, play on
        assertEquals(Boolean.FALSE, get(match, "paused"));
    }

    private static void pauseAndResume() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        access.pauseApp();
        Thread.sleep(500);
        access.startApp();
        Thread.sleep(500);
    }
}
