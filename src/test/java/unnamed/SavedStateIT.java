package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.*;

import org.junit.Test;

/** Job 7: options, credits, season progress and cups survive a restart of the MIDlet. */
public class SavedStateIT {
    @Test
    public void optionsCreditsSeasonAndCupsSurviveARestart() throws Exception {
        startFresh("saved-home");
        toMainMenu(true);               // music on
        press(-5);                      // a friendly match takes one of the trial's 5 credits
        waitForState("buy", 10000);
        press(-6);
        waitForState("p", 10000);
        press(-5);
        waitForState("y", 20000);
        press(-5);
        waitForMenu("3", 20000);
        press(-5);
        waitFor(() -> {
            try {
                return game().getClass().getSimpleName().equals("GameModel") && get(game(), "leftLabel") != null;
            } catch (Exception e) {
                return false;
            }
        }, 30000);
        press(-6);                      // pause, then quit the match
        press(-6);
        waitForMenu("a", 30000);
        // The trial locks the season, so the canvas is given a season as far as round 3, with the
        // first fixture played and a cup won in round 2, as a full version would have.
        Object canvas = get(midlet(), "canvas");
        set(canvas, "seasonNumber", 3);
        set(canvas, "firstRun", false);
        ((int[][]) get(canvas, "results"))[0] = new int[]{2, 1};
        ((int[][]) get(canvas, "trophies"))[0] = new int[]{2, 0};
        press(-2);                      // Options: vibration off, then back, which saves
        press(-2);
        press(-5);
        waitForState("i", 10000);
        press(-2);
        press(-3);
        press(-6);
        waitForMenu("a", 10000);

        restart();
        waitForState("m", 30000);
        canvas = get(midlet(), "canvas");
        assertEquals(Boolean.TRUE, get(canvas, "musicOn"));
        assertEquals(Boolean.FALSE, get(canvas, "vibrationOn"));
        assertEquals(4, get(canvas, "bpicValue"));
        assertEquals(3, get(canvas, "seasonNumber"));
        assertEquals(Boolean.FALSE, get(canvas, "firstRun"));
        assertArrayEquals(new int[]{2, 1}, ((int[][]) get(canvas, "results"))[0]);
        assertEquals(1, get(canvas, "fixtureIndex"));
        assertArrayEquals(new int[]{2, 0}, ((int[][]) get(canvas, "trophies"))[0]);
    }
}
