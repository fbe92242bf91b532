package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * A keeper facing a shot into its zone guesses the target: it saves only when the guess is the
 * shot's own target, which happens with probability 100 - missChance.
 */
public class OpponentBrainTest {

    /** The ball's shotOutcome after a keeper with the given miss chance meets a shot at the centre. */
    private static byte shotAtCentre(int missChance) throws Exception {
        GameModel game = CameraTest.allocate(GameModel.class);
        Field state = GameModel.class.getDeclaredField("gameState");
        state.setAccessible(true);
        state.set(game, CameraTest.allocate(GameState.class));
        game.ballPath = new Trajectory();
        game.shotTarget = 1;
        game.ballPath.initTowards(new int[]{5100, 300, 3000}, GameModel.shotTargets[1][1].clone(), 500, false);
        game.ball = new Hero(new int[]{5100, 300, 600}, game.ballPath);
        game.ball.state = 2;
        OpponentBrain keeper = new OpponentBrain(game, new int[]{5100, 0, 0}, (byte) 1, 1, 0);
        keeper.missChance = missChance;
        keeper.think();
        return game.ball.shotOutcome;
    }

    @Test
    public void keeperThatGuessesTheTargetSaves() throws Exception {
        assertEquals(2, shotAtCentre(0));
    }

    @Test
    public void keeperThatGuessesWrongConcedes() throws Exception {
        assertEquals(3, shotAtCentre(100));
    }
}
