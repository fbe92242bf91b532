package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.EmulatorHarness.*;

import javax.microedition.midlet.MIDlet;
import org.junit.Test;

/** Job 8: Exit in the main menu ends the MIDlet. */
public class ExitIT {
    @Test
    public void exitFromTheMainMenuDestroysTheMidlet() throws Exception {
        MIDlet game = startFresh("exit-home");
        toMainMenu(false);
        Object canvas = get(game, "canvas");
        press(-1);                      // up wraps to the last entry, Exit
        press(-5);
        // notifyDestroyed: the MIDlet is marked destroyed and the emulator's launcher takes over.
        waitFor(() -> midlet() != game, 10000);
        assertEquals(Boolean.TRUE, get(game, "destroyed"));
        assertNull(get(canvas, "loop"));
    }
}
