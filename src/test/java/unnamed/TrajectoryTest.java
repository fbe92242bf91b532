package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The ball's three kinds of motion: a straight flight and an arc both end on their target, and a
 * roll runs on in its direction and comes to rest.
 */
public class TrajectoryTest {

    @Test
    public void straightFlightEndsOnItsTarget() {
        Trajectory path = new Trajectory();
        int[] target = {6000, 300, 9000};
        path.initTowards(new int[]{1000, 0, 2000}, target.clone(), 250, true);
        int[] at = null;
        for (int i = 0; i < 200 && at != path.target; i++) {
            at = path.stepTowards();
        }
        assertArrayEquals(target, at);
    }

    @Test
    public void arcRisesAndEndsOnItsTarget() {
        Trajectory path = new Trajectory();
        int[] target = {5100, 0, 12000};
        path.initArc(new int[]{5100, 0, 2000}, target.clone(), 1500, 90, true);
        int highest = 0;
        int[] at = null;
        for (int i = 0; i < 500 && at != path.target; i++) {
            at = path.stepArc();
            highest = Math.max(highest, at[1]);
        }
        assertArrayEquals(target, at);
        assertTrue("peak " + highest, highest >= 1000);
    }

    @Test
    public void rollRunsOnInItsDirectionAndStops() {
        Trajectory path = new Trajectory();
        path.initLinear(new int[]{1000, 0, 1000}, 1000, -2000, 10);
        int[] last = {1000, 0, 1000};
        int steps = 0;
        int[] at;
        while ((at = path.stepLinear()) != null) {
            assertTrue(at[0] > last[0] && at[2] < last[2]);
            last = at.clone();
            assertTrue(++steps < 100);
        }
        assertTrue(steps > 1);
    }
}
