package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The timer counts from its creation while it runs, and holds still while paused. */
public class PausableTimerTest {
    @Test
    public void timeBuildsUpWhileRunningAndStandsStillWhilePaused() throws Exception {
        PausableTimer timer = PausableTimer.create();
        Thread.sleep(60);
        long ran = timer.getElapsedMillis();
        assertTrue(ran >= 50);
        timer.pause();
        long paused = timer.getElapsedMillis();
        Thread.sleep(60);
        assertEquals(paused, timer.getElapsedMillis());
        timer.resume();
        Thread.sleep(60);
        assertTrue(timer.getElapsedMillis() >= paused + 50);
    }
}
