package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.*;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.Manifest;
import org.junit.Test;

/** Job 5: help with its three scrolling topics, and About with the suite's MIDlet-Version. */
public class HelpAboutIT {
    @Test
    public void helpOpensEachTopicAndScrollsItAndAboutShowsTheVersion() throws Exception {
        startFresh("help-home");
        toMainMenu(false);
        for (int i = 0; i < 3; i++) {
            press(-2);                  // Friendly, Season, Options, Help
        }
        press(-5);
        waitForState("e", 10000);
        // The placeholder texts are single words, so the second topic gets a page of lines.
        String[] texts = (String[]) get(game(), "helpTexts");
        texts[1] = String.join("\n", Collections.nCopies(40, "line"));
        String[] pages = {"f", "g", "h"};
        for (int topic = 0; topic < 3; topic++) {
            for (int i = 0; i < topic; i++) {
                press(-2);              // the topics open on the first one again
            }
            press(-5);
            waitForState(pages[topic], 10000);
            Object panel = get(game(), "panel");
            press(-2);                  // down scrolls only a text longer than the box
            assertEquals(topic == 1 ? 1 : 0, get(panel, "topIndex"));
            press(-1);
            assertEquals(0, get(panel, "topIndex"));
            press(-7);                  // Back to the topics
            waitForState("e", 10000);
        }
        press(-6);
        waitForMenu("a", 10000);
        press(-2);                      // About follows Help
        press(-5);
        waitForState("d", 10000);
        String version = new Manifest(new FileInputStream("target/game.jad")).getMainAttributes().getValue("MIDlet-Version");
        assertEquals("[AC " + version + "]", Arrays.toString((String[]) get(game(), "panel.items")));
    }
}
