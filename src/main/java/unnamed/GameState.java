package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The match's state machine. stateId is the phase GameModel runs and tests: 0 the line-ups, 11 the
 * kick-off and 12 its first pass, 10 open play, 7 and 29 a goal for side 0, 8 and 28 a goal for
 * side 1, 20 a wide shot, 13 a goal kick, 24 a corner and 26 its taking, 25 a throw-in and 27 its
 * taking, 4 a foul, 5 a penalty, 18 and 19 the aimed kick, 3 that kick struck, 21 to 23 the unlock
 * notices and 30 the end of the half. A phase first plays its script of GameModel.drawState steps;
 * a step that is done calls advance() while it is being painted. Called from the tick, advance()
 * runs the clock.
 */
public final class GameState {
    /** Ticks of one half; each tick is two match seconds, so a half is 45 minutes. */
    private static final int HALF_TICKS = 1350;
    /** Hold time, in ticks, handed to the steps that show something for a while. */
    private static final int HOLD = 30;
    private static final byte[] NONE = {};
    private static final byte[] LINEUP = {24, 15, 0, 16, 1};
    private static final byte[] SECOND_HALF = {25};
    private static final byte[] KICKOFF = {3, 2, 4};
    private static final byte[] GOAL = {11, 30};
    private static final byte[] OWN_GOAL = {11, 34};
    private static final byte[] WIDE = {12};
    private static final byte[] GOAL_KICK = {19, 3, 2};
    /** Its notice names the side from the ball's exit: the foul's pair is not set for a corner. */
    private static final byte[] CORNER = {19, 3, 2, 32};
    private static final byte[] THROW_IN = {31, 3, 2};
    private static final byte[] FOUL = {4, 6};
    private static final byte[] PENALTY = {3, 8, 2, 22, 23};
    private static final byte[] FREE_KICK = {9, 22, 23};
    private static final byte[] FIRST_HALF_END = {4, 10, 13, 26};
    private static final byte[] MATCH_END = {4, 10, 13, 26, 14};

    private GameModel game;
    private final boolean secondHalf;
    public byte stateId;
    private byte[] script = NONE;
    private int step;
    private byte held = 10;
    private boolean hold;
    private boolean painting;
    private boolean active = true;
    private boolean frozen;
    private boolean ready;
    private int clock;
    public String clockText;
    public String minute;
    public String overlayText;

    public GameState(GameModel game, boolean secondHalf) {
        this.game = game;
        this.secondHalf = secondHalf;
        this.clock = secondHalf ? HALF_TICKS : 0;
        showClock();
        setState((byte) 0);
    }

    /**
     * Enters a phase and starts its script. With hold set, the phase left behind comes back once
     * the script is over. The end of the half is not left: a shot still under way at the whistle
     * restarts nothing.
     */
    public final void setState(byte id) {
        if (stateId == 30) {
            return;
        }
        if (hold && stateId != id) {
            held = stateId;
        }
        stateId = id;
        step = 0;
        switch (id) {
            case 0:
                script = secondHalf ? SECOND_HALF : LINEUP;
                break;
            case 11:
                script = KICKOFF;
                break;
            case 7:
            case 8:
                script = GOAL;
                break;
            case 28:
            case 29:
                script = OWN_GOAL;
                break;
            case 20:
                script = WIDE;
                break;
            case 13:
                script = GOAL_KICK;
                break;
            case 24:
                script = CORNER;
                break;
            case 25:
                script = THROW_IN;
                break;
            case 4:
                script = FOUL;
                break;
            case 5:
                script = PENALTY;
                break;
            case 18:
                script = FREE_KICK;
                break;
            case 21:
            case 22:
            case 23:
                script = new byte[]{(byte) (id + 6)};
                break;
            case 30:
                script = secondHalf ? MATCH_END : FIRST_HALF_END;
                break;
            default:
                script = NONE;
        }
        if (script.length == 0) {
            scriptDone();
        }
    }

    /**
     * Painted steps call this when they are done, and the next step starts. The tick calls it
     * too: then it runs the clock in open play, drives the throw-in and ends the half once its
     * script is over, so the finished match is not painted again after the result is entered.
     */
    public final void advance() {
        if (painting) {
            if (++step >= script.length) {
                scriptDone();
            }
            return;
        }
        if (stateId == 27) {
            game.throwIn();
        } else if (stateId == 30 && step >= script.length) {
            finish();
        } else if (stateId == 10 && active && !frozen && step >= script.length) {
            clock++;
            showClock();
            if (clock >= (secondHalf ? 2 * HALF_TICKS : HALF_TICKS)) {
                setState((byte) 30);
            }
        }
    }

    /**
     * What follows each phase once its script has been played.
     */
    private void scriptDone() {
        step = script.length;
        if (hold) {
            hold = false;
            setState(held);
            return;
        }
        switch (stateId) {
            case 0:
            case 7:
            case 8:
            case 28:
            case 29:
                setState((byte) 11);
                break;
            case 11:
                setState((byte) 12);
                break;
            case 13:
                game.takeGoalKick(game.ball.kickerSide == 0 ? 1 : 0);
                break;
            case 21:
            case 22:
            case 23:
                // a notice ends in open play, also when a shot taken during it used up its hold
                setState((byte) 10);
                break;
            case 20:
                setState((byte) 13);
                break;
            case 24:
                game.startCorner();
                setState((byte) 26);
                break;
            case 25:
                game.startThrowIn();
                setState((byte) 27);
                break;
            case 4:
                byte kind = game.setUpFoulKick();
                if (kind == 5) {
                    setState((byte) 5);
                } else if (kind == 18) {
                    setState((byte) 18);
                } else {
                    game.takeFreeKick();
                    setState((byte) 10);
                }
                break;
            case 5:
                game.beginPenalty();
                setState((byte) 19);
                break;
            case 18:
                game.takeFreeKick();
                break;
            case 3:
                game.setAimedKickMode((byte) 3);
                break;
        }
    }

    /**
     * The half is over. After the first the season or friendly menu opens for the break; after
     * the second a season match is entered in the table, the round's other fixtures are played,
     * and the post-match screens follow.
     */
    private void finish() {
        GameScreen screen = (GameScreen) game.canvas;
        if (GameScreen.secondHalf) {
            GameScreen.secondHalf = false;
            if (screen.isSeasonMode()) {
                int home = screen.getActivePair()[0] == 0 ? 0 : 1;
                screen.recordResult(screen.goals[home], screen.goals[1 - home], screen.getChoices()[home], screen.getChoices()[1 - home]);
                screen.simulateRound();
            }
        } else {
            GameScreen.secondHalf = true;
        }
        game.canvas.handleEvent(screen.buildPayload());
        game.canvas.dispatch(game.name);
    }

    private void showClock() {
        int seconds = clock * 2;
        minute = String.valueOf(seconds / 60 + 1);
        clockText = (seconds / 60 < 10 ? "0" : "") + seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }

    /**
     * The whistle that ends the kick-off lets the clock run again.
     */
    public final void reset() {
        frozen = false;
    }

    public final void setHold(boolean hold) {
        this.hold = hold;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The pause stops the clock; its end lets it run again.
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * While a keeper's dive is being chosen the clock waits.
     */
    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * FIRE skips the rest of the line-ups and the notices.
     */
    public final void goBack() {
        scriptDone();
    }

    public final void paint(Graphics g) {
        if (step < script.length) {
            painting = true;
            game.drawState(g, script[step], HOLD);
            painting = false;
        }
    }

    public final void handleKeys(int[] keys) {
        if (step < script.length) {
            game.onKeyInput(keys, script[step]);
        }
    }

    public final void release() {
        game = null;
        script = NONE;
    }
}
