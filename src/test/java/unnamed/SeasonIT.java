package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static unnamed.EmulatorHarness.*;
import static unnamed.MatchIT.fastForward;
import static unnamed.MatchIT.stateId;
import static unnamed.MatchIT.until;
import static unnamed.MatchIT.waitForMatch;

import org.junit.Test;

/**
 * Job 3: a paid season from its start through the season menu: the difficulty, the tactics, the
 * results, the league table, the records and the cups; the first fixture played (on a fast clock,
 * see MatchIT) with the round's other fixtures simulated, the next one quit, then the season
 * continued and a new one started. Its end comes after 14 rounds; GameScreenTest tests its rules.
 */
public class SeasonIT {
    private static final int UNPLAYED = 999;

    @Test
    public void aSeasonFromItsStartToItsFirstResultsAndANewSeason() throws Exception {
        startFresh("season-home");
        toMainMenu(false);
        pay();
        toMainMenu(false);
        Object canvas = get(midlet(), "canvas");
        choose(2);                              // Season: a first run asks the difficulty
        waitForState("o", 20000);
        press(-4);
        press(-5);
        waitForMenu("q", 20000);
        assertEquals((byte) 1, ((byte[]) get(canvas, "difficulties"))[1]);
        for (int id : new int[]{2, 3, 4, 5}) {  // results, table, records, cups; Menu goes back
            choose(id);
            waitForState(new String[]{"t", "u", "v", "b"}[id - 2], 20000);
            press(-6);
            waitForMenu("q", 20000);
        }
        choose(1);                              // tactics: the next formation, kept by OK
        waitForState("r", 20000);
        int formation = ((int[]) get(game(), "tactics"))[0];
        press(-4);
        press(-7);
        waitForMenu("q", 20000);
        assertEquals(formation + 1, ((int[][]) get(canvas, "selection"))[1][0]);

        choose(0);                              // Play: the kit, the first half, the second
        waitForState("x", 20000);
        press(-5);
        waitForMatch();
        fastForward();
        waitForMenu("4", 60000);
        choose(0);
        waitForMatch();
        fastForward();
        waitForState("u", 60000);               // full time: the table, then the results
        for (int[] row : (int[][]) get(game(), "tableRows")) {
            assertEquals("played by team " + row[0], 1, row[1]);
        }
        press(-7);
        waitForState("t", 20000);
        int[][] results = (int[][]) get(game(), "tableRows");
        int[] goals = (int[]) get(canvas, "goals");
        int home = results[0][0] == 0 ? 0 : 1;
        assertEquals(goals[home], results[0][2]);
        assertEquals(goals[1 - home], results[0][3]);
        assertEquals(UNPLAYED, results[1][2]);
        press(-7);
        waitForMenu("q", 20000);

        choose(0);                              // the next fixture, quit from its pause
        waitForState("x", 20000);
        press(-5);
        Object match = waitForMatch();
        until(() -> stateId(match) == 10, 60000);
        press(-6);
        press(-6);
        waitForMenu("a", 30000);

        choose(2);                              // Season again: continue it
        waitForState("n", 20000);
        press(-5);
        waitForMenu("q", 20000);
        choose(2);
        waitForState("t", 20000);
        results = (int[][]) get(game(), "tableRows");
        assertNotEquals(UNPLAYED, results[0][2]);
        assertEquals(UNPLAYED, results[1][2]);
        press(-6);
        waitForMenu("q", 20000);
        choose(6);
        waitForMenu("a", 20000);

        choose(2);                              // Season again: a new one, confirmed
        waitForState("n", 20000);
        press(-2);
        press(-5);
        waitForState("j", 20000);
        press(-5);
        waitForState("o", 20000);
        press(-5);
        waitForMenu("q", 20000);
        choose(3);
        waitForState("u", 20000);
        for (int[] row : (int[][]) get(game(), "tableRows")) {
            assertEquals(0, row[1]);
        }
    }

    /** Delivers the billing server's paying reply through the SMS stand-in, as BillingIT does. */
    private static void pay() throws Exception {
        deliverPaidReply();
        waitForScreen("successScreen");
        finishAndRelaunch();
    }
}
