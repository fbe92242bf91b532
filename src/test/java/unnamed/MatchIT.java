package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.*;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Job 2: a friendly match as a user plays it, from the choices before it to the menus after it.
 * The match is played in real time until the user has moved, passed, shot with the power bar, seen
 * the keeper dive and a goal counted; the rest of it runs on a fast clock (the canvas ticks without
 * waiting), which changes nothing but the pace. FIRE skips the cards before the kick-off, and the
 * final whistle lists the goals.
 */
public class MatchIT {
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The star shoots from closer than CLOSE to the goal line, within WIDE of its MIDDLE. */
    private static final int CLOSE = 3300, MIDDLE = 5100, WIDE = 1200;

    private volatile boolean moved, passed, shot, dived;
    private volatile int goalsCounted, goalsMiscounted, goalsListed;
    private volatile String[] listed;
    private int[] last = new int[3];

    @Test
    public void friendlyFromTheChoicesToTheFinalWhistle() throws Exception {
        startFresh("match-home");
        toMainMenu(false);
        Object canvas = get(midlet(), "canvas");
        press(FIRE);                            // Friendly: the trial shows its buy screen first
        waitForState("buy", 10000);
        press(LEFT_SOFT);                       // try, on one of the 5 free credits
        waitForState("p", 10000);
        press(RIGHT);                           // the second difficulty
        press(FIRE);
        waitForState("y", 20000);
        assertEquals((byte) 1, call(canvas, "getDifficulty"));
        for (int i = 0; i < 3; i++) {           // three teams on in the carousel of 7
            press(RIGHT);
            until(() -> !(Boolean) get(game(), "transition"), 5000);
        }
        press(FIRE);
        waitForMenu("3", 20000);
        assertEquals(5, call(canvas, "getOpponentTeam"));

        choose(1);                              // Tactics: the next formation and the next style
        waitForState("s", 20000);
        int[] before = ((int[]) get(game(), "tactics")).clone();
        press(RIGHT);
        press(DOWN);
        press(RIGHT);
        int[] tactics = ((int[]) get(game(), "tactics")).clone();
        press(FIRE);
        waitForMenu("3", 20000);
        assertNotEquals(before[0], tactics[0]);
        assertNotEquals(before[1], tactics[1]);
        assertEquals(tactics[0], ((int[]) call(canvas, "getSelection"))[0]);
        assertEquals(tactics[1], ((int[]) call(canvas, "getChoices"))[0]);

        choose(2);                              // Kit: the other colour
        waitForState("w", 20000);
        int kit = (Integer) get(game(), "selection");
        press(RIGHT);
        int colour = ((int[]) get(canvas, "playerPalette"))[((int[][]) get(game(), "kitColors"))[0][1 - kit]];
        press(FIRE);
        waitForMenu("3", 20000);
        assertEquals(colour, ((int[]) get(canvas, "playerColors"))[0]);

        choose(0);                              // Play
        Object match = waitForMatch();
        assertEquals(4, get(canvas, "bpicValue"));
        until(() -> step(match) == 15, 30000);  // the teams' card, before the line-ups
        press(FIRE);
        assertEquals(11, stateId(match));       // on to the kick-off
        int[] kickOff = ((int[]) get(canvas, "goals")).clone();
        waitFor(() -> stateId(match) == 10, 60000);
        pauseAndResume(canvas, match);

        Thread watcher = watch(kickOff);
        try {
            play(match);
            if (!allSeen()) {                   // the first half ended first: on into the second
                waitForState("s", 30000);
                press(FIRE);
                Object second = waitForMatch();
                waitFor(() -> stateId(second) == 10, 60000);
                play(second);
            }
            assertTrue("moved", moved);
            assertTrue("passed", passed);
            assertTrue("shot with the power bar", shot);
            assertTrue("the keeper dived", dived);
            assertEquals(0, goalsMiscounted);   // each goal seen, if one fell, was counted for its side

            if (isCurrent(match)) {             // the half time: the friendly tactics come back
                fastForward();
                waitForState("s", 30000);
                press(FIRE);
                Object second = waitForMatch();
                assertEquals("45:00", get(second, "gameState.clockText"));
            }
            fastForward();
            waitForMenu("a", 60000);            // the final whistle, then the main menu
        } finally {
            watcher.interrupt();
        }
        assertEquals(Boolean.FALSE, get(canvas, "secondHalf"));   // the next friendly starts afresh
        assertEquals(goalsListed == 0 ? "NO" : "SR", listed[0]);  // each goal under the header, by its minute
        assertEquals(goalsListed == 0 ? 1 : goalsListed + 1, listed.length);
        for (int i = 1; i < listed.length; i++) {
            assertTrue(listed[i], listed[i].matches("\\d+\" .+"));
        }
    }

    /** The left soft key pauses: the clock stops and the keys offer quit and resume; resume plays on. */
    private static void pauseAndResume(Object canvas, Object match) throws Exception {
        press(LEFT_SOFT);
        assertEquals(Boolean.TRUE, get(match, "paused"));
        assertEquals(get(canvas, "labelNo"), get(match, "leftLabel"));
        assertEquals(get(canvas, "labelYes"), get(match, "rightLabel"));
        String clock = (String) get(match, "gameState.clockText");
        Thread.sleep(1000);
        assertEquals(clock, get(match, "gameState.clockText"));
        press(RIGHT_SOFT);
        assertEquals(Boolean.FALSE, get(match, "paused"));
        until(() -> !clock.equals(get(match, "gameState.clockText")), 5000);
    }

    /**
     * Plays until all was seen or the half is over, as a user does: the star runs at the goal with
     * the ball and shoots once in range, stopping the power bar where it is highlighted; a teammate
     * with the ball passes it to the star; without the ball the chosen player runs at it to win it.
     */
    private void play(Object match) throws Exception {
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int held = 0;
        while (isCurrent(match) && !allSeen()) {
            int key = 0;
            int active = num(match, "activeIndex");
            if (stateId(match) == 10 && active >= 0) {
                int holder = num(match, "ball.holder");
                int[] ball = ((int[]) get(match, "ball.position")).clone();
                int[] player = ((int[]) get(((Object[]) get(match, "fieldPlayers"))[active], "position")).clone();
                if (num(match, "ball.state") != 6 || num(match, "ball.possession") != 0) {
                    key = Math.abs(ball[2] - player[2]) > Math.abs(ball[0] - player[0])
                            ? (ball[2] < player[2] ? UP : DOWN) : (ball[0] < player[0] ? LEFT : RIGHT);
                } else if (holder != 0 && holder == active) {
                    release(keys, held);
                    held = 0;
                    keys.keyPressed(FIRE);
                    long end = System.currentTimeMillis() + 500;
                    while (!passed && System.currentTimeMillis() < end) {
                        passed = num(match, "ball.state") == 7;
                        Thread.sleep(5);
                    }
                    keys.keyReleased(FIRE);
                } else if (holder == 0 && ball[2] < CLOSE && (Boolean) call(match, "canShoot")) {
                    release(keys, held);
                    held = 0;
                    shoot(match, keys);
                } else if (holder == 0) {
                    key = Math.abs(ball[0] - MIDDLE) < WIDE ? UP : ball[0] < MIDDLE ? RIGHT : LEFT;
                    moved |= held == key && (ball[0] != last[0] || ball[2] != last[2]);
                    last = ball;
                }
            }
            if (key != held) {
                release(keys, held);
                if (key != 0) {
                    keys.keyPressed(key);
                }
                held = key;
            }
            Thread.sleep(50);
        }
        release(keys, held);
    }

    private static void release(DisplayAccess keys, int key) {
        if (key != 0) {
            keys.keyReleased(key);
        }
    }

    /** Holds FIRE until the bar runs, and lets go when the marker is in the highlighted band. */
    private void shoot(Object match, DisplayAccess keys) throws Exception {
        keys.keyPressed(FIRE);
        long end = System.currentTimeMillis() + 3000;
        while (num(match, "shotBar") != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        if (num(match, "shotBar") == 2) {
            Object star = ((Object[]) get(match, "fieldPlayers"))[0];
            int[] stats = (int[]) get(star, "stats");
            int from = (Integer) call(match, "shotBandStart", 0);
            int to = from + (Integer) call(star, "shotBandWidth", stats[0] + stats[1], 80) * (Integer) call(match, "computeAccuracy", 0) / 100;
            while (num(match, "shotBar") == 2 && num(match, "shotMarker") < from && System.currentTimeMillis() < end) {
                Thread.sleep(2);
            }
            int at = num(match, "shotMarker");
            keys.keyReleased(FIRE);
            end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end && !shot) {
                // the ball leaves the star's foot, unless a tackle came first
                shot = at >= from && at < to && (num(match, "ball.state") == 1 || num(match, "ball.state") == 2);
                Thread.sleep(5);
            }
        } else {
            keys.keyReleased(FIRE);
        }
        Thread.sleep(500);
    }

    private boolean allSeen() {
        return moved && passed && shot && dived && goalsCounted > 0;
    }

    /**
     * Watches the match as the screen shows it: the shot-at keeper's dives, and each goal, which
     * must add one to the scorer's count and nothing to the other's. The counts are compared with
     * those read at the last kick-off or goal, which the game set after its count, so no sample
     * taken between a goal's count and its phase is the baseline.
     */
    private Thread watch(int[] kickOff) {
        Thread watcher = new Thread(() -> {
            int[] before = kickOff;
            boolean scoring = false;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Object match = game();
                    if (match != null && match.getClass().getSimpleName().equals("GameModel") && get(match, "gameState") != null) {
                        int keeper = ((Number) get(((Object[]) get(match, "keepers"))[1], "state")).intValue();
                        if (keeper >= 1 && keeper <= 6 || keeper == 9 || keeper == 10) {
                            dived = true;
                        }
                        int phase = stateId(match);
                        int[] counts = ((int[]) get(get(midlet(), "canvas"), "goals")).clone();
                        int side = phase == 7 || phase == 29 ? 0 : phase == 8 || phase == 28 ? 1 : -1;
                        if (step(match) == 13 && num(match, "animTick") >= 1000) {
                            listed = ((String[]) get(match, "lines")).clone();
                            goalsListed = counts[0] + counts[1];
                        }
                        if (side >= 0 && !scoring) {
                            if (counts[side] == before[side] + 1 && counts[1 - side] == before[1 - side]) {
                                goalsCounted++;
                            } else {
                                goalsMiscounted++;
                            }
                        }
                        if (side >= 0 || phase == 11) {
                            before = counts;
                        }
                        scoring = side >= 0;
                    }
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // the match is being set up or taken down
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        return watcher;
    }

    /** Lets the canvas tick as fast as it can, until the next screen sets its own pace. */
    static void fastForward() throws Exception {
        set(get(midlet(), "canvas"), "tickDelay", 1);
    }

    static Object waitForMatch() throws Exception {
        until(() -> game().getClass().getSimpleName().equals("GameModel") && (Integer) get(game(), "phase") == 101, 60000);
        return game();
    }

    private static boolean isCurrent(Object match) {
        try {
            return match == game();
        } catch (Exception e) {
            return false;
        }
    }

    static int stateId(Object match) {
        try {
            return ((Number) get(match, "gameState.stateId")).intValue();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The GameModel.drawState step that the match plays now, or -1. */
    private static int step(Object match) throws Exception {
        Object state = get(match, "gameState");
        byte[] script = (byte[]) get(state, "script");
        int step = (Integer) get(state, "step");
        return step < script.length ? script[step] : -1;
    }

    private static int num(Object match, String path) {
        try {
            return ((Number) get(match, path)).intValue();
        } catch (Exception e) {
            return -1;
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits until the check holds; a check that throws (a screen being swapped) does not hold. */
    static void until(Check check, long millis) throws Exception {
        waitFor(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                return false;
            }
        }, millis);
    }


    /**
     * Calls a method of a game object by name, private ones included. A method handle, as the
     * emulator's class loader cannot load the accessors that repeated reflective calls generate.
     */
    private static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        Object[] all = new Object[args.length + 1];
                        all[0] = target;
                        System.arraycopy(args, 0, all, 1, args.length);
                        return MethodHandles.lookup().unreflect(m).invokeWithArguments(all);
                    } catch (Throwable e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }
}
