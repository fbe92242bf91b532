package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.*;

import org.junit.Test;

/** Job 1: the loading screen, logo, sound question, splash and main menu. */
public class StartIT {
    @Test
    public void startReachesTheMainMenuWithTheChosenMusicSetting() throws Exception {
        start("start-home");
        waitForState("m", 30000);
        press(-5);                      // FIRE skips the logo
        waitForState("l", 10000);
        press(-2);                      // the second answer: music on
        press(-5);
        waitForState("c", 10000);
        assertEquals(Boolean.TRUE, get(get(midlet(), "canvas"), "musicOn"));
        press(-5);                      // any key leaves the splash
        waitForState("a", 20000);
    }
}
