package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The match clock: it runs in open play, stands still while the game is paused, and ends the half
 * after 45 minutes.
 */
public class GameStateTest {

    private static GameState inPlay() throws Exception {
        GameState state = new GameState(CameraTest.allocate(GameModel.class), false);
        state.setState((byte) 10);
        return state;
    }

    @Test
    public void pauseStopsTheClock() throws Exception {
        GameState state = inPlay();
        state.setActive(false);
        for (int i = 0; i < 10; i++) {
            state.advance();
        }
        assertEquals("00:00", state.clockText);
        state.setActive(true);
        state.advance();
        assertEquals("00:02", state.clockText);
    }

    @Test
    public void halfEndsAfterFortyFiveMinutes() throws Exception {
        GameState state = inPlay();
        for (int i = 0; i < 1349; i++) {
            state.advance();
        }
        assertEquals(10, state.stateId);
        state.advance();
        assertEquals("45:00", state.clockText);
        assertEquals(30, state.stateId);
    }

    /**
     * The half's last notice ends inside the paint; the result is entered on the next tick, so
     * the finished match is not painted with the next fixture.
     */
    @Test
    public void halfEndsOnTheTickAfterItsLastNotice() throws Exception {
        GameState state = inPlay();
        state.setState((byte) 30);
        state.goBack();
        assertEquals(30, state.stateId);
    }

    /** A shot still under way at the whistle does not bring the half back into play. */
    @Test
    public void playAfterTheWhistleRestartsNothing() throws Exception {
        GameState state = inPlay();
        state.setState((byte) 30);
        state.setState((byte) 10);
        assertEquals(30, state.stateId);
    }
}
