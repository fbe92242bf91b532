package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * A pass into space rolls on at the pass's own pace, whatever the shared path flew before it.
 */
public class HeroTest {

    @Test
    public void passIntoSpaceRollsOnAtItsOwnPace() throws Exception {
        GameModel game = CameraTest.allocate(GameModel.class);
        Field state = GameModel.class.getDeclaredField("gameState");
        state.setAccessible(true);
        state.set(game, CameraTest.allocate(GameState.class));
        Trajectory path = new Trajectory();
        // An earlier shot along the same path, ending without a roll.
        path.initTowards(new int[]{0, 0, 0}, new int[]{0, 0, 9000}, 100, false);
        for (int i = 0; i < 80; i++) {
            path.stepTowards();
        }
        Hero ball = new Hero(new int[]{2000, 0, 2000}, path);
        ball.game = game;
        ball.moveTo(new int[]{3000, 0, 4000}, -1, (byte) 10, 250);
        ball.state = 7;
        for (int i = 0; i < 100 && ball.state == 7; i++) {
            ball.step(null);
        }
        int z = ball.position[2];
        ball.step(null);
        // The pass covered about 166 units of z per tick; the roll starts near that pace.
        assertTrue("rolled " + (ball.position[2] - z), ball.position[2] - z >= 100);
    }
}
