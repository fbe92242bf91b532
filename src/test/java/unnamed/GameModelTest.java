package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.get;
import static unnamed.EmulatorHarness.set;
import static unnamed.PaidReply.call;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/**
 * The match's rules on plain positions: the corner's line-up and its cross, the zones that follow
 * a loose ball, the tackle and the shot a computer player picks. The match is built without its
 * update (that needs a running phone); the test sets up the players these rules read.
 */
public class GameModelTest {

    /** Team 0 (players 0..9, attacking z = 0) and team 1 (10..19), all on the halfway line. */
    private static GameModel match() throws Exception {
        GameScreen screen = CameraTest.allocate(GameScreen.class);
        screen.setSeasonMode(true);
        screen.playerColors = new int[2];
        screen.stats = new int[8][4];
        screen.choices = new int[][]{{1, 0}, {1, 0}};
        screen.fixtures = new int[][]{{1, 2}};
        GameModel game = new GameModel("match", screen);
        set(game, "gameState", CameraTest.allocate(GameState.class));
        game.ballPath = new Trajectory();
        game.ball = new Hero(new int[]{5100, 0, 7700}, game.ballPath);
        for (int i = 0; i < 20; i++) {
            byte team = (byte) (i / 10);
            game.fieldPlayers[i] = new Agent(new int[]{500 + 1000 * (i % 10), 0, 7700}, (byte) 1, (byte) (1 - team), new int[]{1020, 2566},
                    new int[]{0, 0}, new int[]{50, 50}, new int[]{25, 25, 25}, new int[]{50, 50, 50, 50}, (byte) 0);
            game.fieldPlayers[i].ownerSide = team;
            game.fieldPlayers[i].orderIndex = i;
            game.order[i] = i;
        }
        set(game, "keepers", new OpponentBrain[]{new OpponentBrain(game, new int[]{5100, 0, 15200}, (byte) 0, 0, 0),
                new OpponentBrain(game, new int[]{5100, 0, 200}, (byte) 1, 1, 0)});
        return game;
    }

    /**
     * A corner for team 0: the star stands on one point of the box and every other point holds a
     * player of either team, all but point 8, whose player (unit 1) takes the corner.
     */
    @Test
    public void cornerPutsAPlayerOnEveryPointOfTheBox() throws Exception {
        GameModel game = match();
        set(game, "cornerTaker", 1);
        int[][] points = ((int[][][]) get(game, "boxPoints"))[0];
        GameScreen.random = new Random(21);
        for (int corner = 0; corner < 10; corner++) {
            game.lineUpCorner();
            for (int j = 0; j < 8; j++) {
                boolean held = false;
                for (int i = 0; i < 20; i++) {
                    held |= Arrays.equals(points[j], game.fieldPlayers[i].position);
                }
                assertTrue("corner " + corner + ", point " + j, held);
            }
        }
    }

    /** While the cross flies to the star, FIRE asks for the volley. */
    @Test
    public void cornerCrossToTheStarTakesTheVolley() throws Exception {
        GameModel game = match();
        set(game, "cornerTaker", 1);
        set(game, "cornerMode", (byte) 6);
        game.ball.receiver = 0;
        for (int tick = 0; tick < 5; tick++) {
            game.updateCorner();
        }
        game.handleCornerKey(-5);
        assertTrue(game.volleyRequested);
    }

    /** With no one on the ball the zones snap to the ball's band of the pitch, in either half. */
    @Test
    public void zonesFollowALooseBall() throws Exception {
        GameModel game = match();
        game.ball.position[2] = 6000;
        game.updateZones();
        assertArrayEquals(new int[]{5132, 7700}, (int[]) get(game, "zoneOffsets"));
        game.ball.position[2] = 10000;
        game.updateZones();
        assertArrayEquals(new int[]{7700, 10264}, (int[]) get(game, "zoneOffsets"));
    }

    /**
     * A tackle in the tackler's own half (beyond the halfway line for team 0) adds 15 to its
     * score: on even teams it then wins the ball on a roll of 55, which loses without them.
     */
    @Test
    public void tackleInOwnHalfCountsTheHalfBonus() throws Exception {
        GameModel game = match();
        Random random = GameScreen.random;
        GameScreen.random = new Random() {
            public int nextInt() {
                return 55;
            }
        };
        game.fieldPlayers[5].setPosition(new int[]{3000, 0, 12000});
        game.fieldPlayers[15].setPosition(new int[]{3100, 0, 12100});
        game.ball.setPosition(new int[]{3100, 0, 12100});
        game.ball.holder = 15;
        game.ball.possession = 1;
        try {
            call(game, "resolveTackle", game.fieldPlayers[5], game.fieldPlayers[15], 5, (byte) 0);
        } finally {
            GameScreen.random = random;
        }
        assertEquals(5, game.ball.holder);
    }

    /**
     * A team-1 player 3000 short of the goal it attacks, outside the box, keeps the chip (action
     * 1), as a team-0 player there does.
     */
    @Test
    public void teamOneChipsFromOutsideTheBox() throws Exception {
        GameModel game = match();
        game.fieldPlayers[15].setPosition(new int[]{5100, 0, 15400 - 3000});
        call(game, "chooseShotType", 50, 15);
        assertEquals(1, game.shotType);
    }
}
