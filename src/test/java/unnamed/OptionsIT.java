package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.*;

import org.junit.Test;

/** Job 4: the options screen toggles music and vibration and deletes the saved data after its yes/no. */
public class OptionsIT {
    @Test
    public void optionsToggleMusicAndVibrationAndDeleteAfterYes() throws Exception {
        startFresh("options-home");
        toMainMenu(false);
        press(-2);                      // Friendly, Season, Options
        press(-2);
        press(-5);
        waitForState("i", 10000);
        Object canvas = get(midlet(), "canvas");
        press(-4);                      // row 0: music on
        assertEquals(Boolean.TRUE, get(canvas, "musicOn"));
        press(-2);
        press(-3);                      // row 1: vibration off
        assertEquals(Boolean.FALSE, get(canvas, "vibrationOn"));
        press(-2);
        press(-5);                      // row 2: delete, asks first
        waitForState("k", 10000);
        press(-2);                      // No keeps the settings
        press(-5);
        waitForState("i", 10000);
        assertEquals(Boolean.TRUE, get(canvas, "musicOn"));
        press(-2);                      // the options open on row 0 again
        press(-2);
        press(-5);
        waitForState("k", 10000);
        press(-5);                      // Yes deletes them
        waitForState("i", 10000);
        assertEquals(Boolean.FALSE, get(canvas, "musicOn"));
        assertEquals(Boolean.TRUE, get(canvas, "vibrationOn"));
        press(-6);                      // back to the main menu
        waitForMenu("a", 10000);
    }
}
