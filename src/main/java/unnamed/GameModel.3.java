package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameModel extends GameBase {
    //constants
    public static final int[] screenSize = {10200, 15400};

    /**
     * 5610 by 2310, the box that arrangeUnits keeps clear.
     */
    public static final int[] panelSize = new int[]{screenSize[0] * 11 / 20, screenSize[1] * 3 / 20};
    private final int[] barSize = {screenSize[0] * 15 / 20, screenSize[1] * 6 / 20};
    public static final int[] timings = new int[]{2000, 600, 250};

    //positions
    private final int[][] spawnPoints = {{positionTable[0][0], 0, positionTable[0][1]}, {screenSize[0] + positionTable[1][0], 0, positionTable[1][1]},
                                         {positionTable[2][0], 0, screenSize[1] + positionTable[2][1]}, {screenSize[0] + positionTable[3][0], 0, screenSize[1] + positionTable[3][1]}};
    /**
     * {5100, 0, 15200} and {5100, 0, 200}, each 200 inside a depth end.
     */
    private final int[][] spawnPoints2 = {{screenSize[0] / 2, 0, screenSize[1] - 200}, {screenSize[0] / 2, 0, 200}};
    /**
     * Field center 5100 by 7700, at height 90.
     */
    private final int[] startPosition = new int[]{screenSize[0] / 2, 90, screenSize[1] / 2};

    private MapRenderer background2;
    /**
     * Units 0-9 and 10-19 are placed as two groups. Units 0 and 10 each get their side's main
     * point.
     */
    public Agent[] units = new Agent[20];

    private OpponentBrain[] players = new OpponentBrain[2];

    public Hero cursor;
    public boolean movingLeft;
    private GameState gameState;

    private int ticks;
    private boolean paused;
    public int levelIndex;
    public int activeIndex;

    //hint
    private boolean hintShown = false;

    private int[] cameraOffsets = new int[]{screenSize[1] / 2, 0};

    private int[] ballSpeeds = new int[2];
    private int[] deltas = new int[2];
    private int[] scratch = new int[2];

    private final int[] stepSizes = {10, 5};

    public static final int[] buttonWidths = {183, 28, 46, 70};

    //power bar
    private int[] powerBarRect = {70, 307, 100, 11};
    private final int[] iconSize = new int[]{43, 4};
    private final int[] boxSize = new int[]{108, 250};

    /**
     * Fire releases step this from 2 to 3. Direction keys move units only at 0.
     */
    public byte actionPoints;
    private int animTick2;
    private int[] lastPosition = new int[3];
    private long pressTime;
    private int pageCounter;
    /**
     * One flag per direction index, true from key press until its release in handleTouch.
     */
    private boolean[] canSpawn;
    private SoundSettings music;
    /**
     * Nonzero while a double-tap boost is active.
     */
    private int blink;
    private long holdStart = 0L;

    private int idleTicks = 0;
    /**
     * A negative value hides the aim sprite in paintPanel.
     */
    private int aimTimer = -1;
    private byte effect = 0;
    /**
     * Power bar fill in pixels, 0 to powerBarRect[2]-6.
     */
    private int hitCount = 0;
    /**
     * Signed per-tick step of the power bar. Its sign flips at the top of the swing.
     */
    private int maxLives = 8;

    private boolean aggressive = false;
    private Sprite aimSprite;
    private Sprite buttonCenter;
    private int bonusTimer;
    private byte overlayMode;
    private int activeUnit;
    public boolean debugMode;
    private byte animStep;
    private int shakeTime;
    private int flashTime;
    private boolean hasItem;

    public final void handleKeys(int[] keyCodes) {
        // This runs before the pause check, so key 48 sets the hint even while paused.
        if (cursor.facing == 1 && keyCodes[0] == 48)
            hintShown = true;

        if (paused) {
            return;
        }

        if (gameState.stateId == 19 || gameState.stateId == 18) {
            handleKey(keyCodes[0]);
        } else {
            if (gameState.stateId == 26) {
                handleSoftKey(keyCodes[0]);
            } else {

                if (gameState.stateId == 10 && activeIndex >= 0) {
                    // Input is taken only in states 0, 1, 13 and 14. In any other state the key is
                    // dropped.
                    if (units[activeIndex].getState() == 0 || units[activeIndex].getState() == 1 || units[activeIndex].getState() == 13 || units[activeIndex].getState() == 14)
                        switch (keyCodes[0]) {
                            case -5:
                                if (canAimCue())
                                {
                                    holdStart = System.currentTimeMillis();
                                    // pageCounter -5 never equals one of the direction keys
                                    // handled below, so a fire press cancels any pending double
                                    // tap.
                                    pageCounter = -5;
                                    pressTime = System.currentTimeMillis();
                                }
                                else if (cursor.facing == 1 && activeIndex >= 0)
                                {
                                    aggressive = true;
                                }
                                else
                                    handleFire(keyCodes);

                                break;

                            case -4:
                            case -3:
                            case -2:
                            case -1:
                            case 49:
                            case 51:
                            case 55:
                            case 57:
                                if (actionPoints == 0) {
                                    if (gameState.stateId != 19 && gameState.stateId != 18) {
                                        for (int i = 0; i <= 7; ++i) {
                                            // The matching index 0 to 7 in Agent.keyCodes becomes
                                            // the unit's direction.
                                            if (keyCodes[0] == Agent.keyCodes[i]) {
                                                //second press of the same key within a second
                                                if (keyCodes[0] == pageCounter && System.currentTimeMillis() - pressTime < 1000 && blink == 0 && ((GameScreen) super.screen).progress >= 100) {
                                                    // A double tap also needs no boost active (blink 0)
                                                    // and progress of at least 100, and it costs 1
                                                    // progress. Clearing pageCounter and pressTime makes
                                                    // a third press start a fresh pair.
                                                    pageCounter = 0;
                                                    pressTime = 0;
                                                    units[activeIndex].setState((byte) 1);
                                                    units[activeIndex].moveRequested = true;
                                                    units[activeIndex].direction = (byte) i;
                                                    units[activeIndex].growing = false;
                                                    blink++;

                                                    ((GameScreen) super.screen).setProgress(((GameScreen) super.screen).progress - 1);

                                                    units[0].setScaled(true);
                                                } else if (blink != 0) {
                                                    // While boosted, the key paired with unit 0's
                                                    // direction ends the boost: direction 0 with -2, 1
                                                    // with -1, 3 with -4, 2 with -3. Any other direction
                                                    // key turns the unit without ending the boost.
                                                    pageCounter = 0;
                                                    if (units[0].direction == 0 && keyCodes[0] == -2) {
                                                        units[activeIndex].growing = true;
                                                        blink = 0;
                                                        units[0].setScaled(false);
                                                    } else if (units[0].direction == 1 && keyCodes[0] == -1) {
                                                        units[activeIndex].growing = true;
                                                        blink = 0;
                                                        units[0].setScaled(false);
                                                    } else if (units[0].direction == 3 && keyCodes[0] == -4) {
                                                        units[activeIndex].growing = true;
                                                        blink = 0;
                                                        units[0].setScaled(false);
                                                    } else if (units[0].direction == 2 && keyCodes[0] == -3) {
                                                        units[activeIndex].growing = true;
                                                        blink = 0;
                                                        units[0].setScaled(false);
                                                    } else {
                                                        units[activeIndex].moveRequested = true;
                                                        units[activeIndex].setState((byte) 1);
                                                        units[activeIndex].growing = false;
                                                        units[activeIndex].direction = (byte) i;
                                                        pageCounter = keyCodes[0];
                                                    }

                                                } else {

                                                    //move
                                                    pageCounter = keyCodes[0];
                                                    // This arms the double tap: a second press of this
                                                    // key within 1000 ms triggers the boost above.
                                                    pressTime = System.currentTimeMillis();

                                                    units[activeIndex].setState((byte) 1);
                                                    units[activeIndex].moveRequested = true;
                                                    units[activeIndex].direction = (byte) i;
                                                    units[activeIndex].growing = false;

                                                }

                                                break;
                                            }
                                        }

                                    }
                                }

                                break;
                        }

                } else {
                    gameState.handleKeys(keyCodes);
                }

            }
        }

        // This marks the pressed direction key as held. It is skipped while paused, because that
        // case returns early.
        for (int i2 = 0; i2 <= 7; ++i2) {
            if (keyCodes[0] == Agent.keyCodes[i2])
                canSpawn[i2] = true;
        }
    }

    public final void activate() {
        super.activate();

        // If the last command was start, it is sent again so the game is paused on return.
        if (super.lastCommand.equals(GameScreen.labelStart))
            onMessage(-6, GameScreen.labelStart);

        music.apply();
    }

    public final void deactivate() {

    }

    public final void handleTouch(int[] touches) {
        for (int i = 0; i < touches.length; i++) {
            // Releasing a direction key clears the held flag that handleKeys sets on press.
            for (int i2 = 0; i2 <= 7; ++i2) {
                if (touches[i] == Agent.keyCodes[i2])
                    canSpawn[i2] = false;
            }

            switch (touches[i]) {
                case -5:
                    // A fire release moves actionPoints from 2 to 3. At 3, further fire releases
                    // are ignored.
                    if (actionPoints == 2) {
                        actionPoints = 3;
                        animTick2 = 4;
                        holdStart = 0;
                        break;
                    }

                    if (actionPoints == 3)
                        break;

                    if (cursor.facing == 0 && cursor.lastMove >= 0) {
                        if (units[cursor.lastMove].getState() == 3) {
                            units[cursor.lastMove].setState((byte) 1);
                            units[cursor.lastMove].growing = true;
                        }
                    }

                    holdStart = 0;

                    // This branch only runs for unit 0 on level 0 and costs 40 progress. With less
                    // than 40 the press does nothing, because the else branch with handleFire is
                    // never reached from here.
                    if (cursor.lastMove == 0 && levelIndex == 0 && actionPoints == 0 && gameState.stateId == 10 && (units[0].getState() == 0 || units[0].getState() == 1) && !units[0].isKnockedBack()) {
                        if (((GameScreen) super.screen).progress >= 40 && cursor.lastMove == 0 && levelIndex == 0) {
                            int randomInt = GameScreen.randomInt(((GameScreen) super.screen).lives * 2);
                            if (((GameScreen) super.screen).progress - 40 < 0)
                                return;

                            //near a side line the direction is flipped away from it
                            if (units[0].position[0] <= 1500 && randomInt % 2 == 0 || units[0].position[0] >= screenSize[0] - 1500 && randomInt % 2 == 1)
                                randomInt = randomInt % 2 == 0 ? randomInt + 1 : randomInt - 1;

                            // Example: randomInt 4 near the left edge becomes 5, so movingLeft is
                            // false. 4/2 and 5/2 are both 2, so the flip never changes the mode
                            // chosen below.
                            movingLeft = randomInt % 2 == 0;
                            ((GameScreen) super.screen).setProgress(((GameScreen) super.screen).progress - 40);
                            units[0].setState((byte) 18);
                            // randomInt/2 picks the mode: 0 gives 2, 1 gives 1, anything higher
                            // gives 3. randomInt 3 gives mode 1 with movingLeft false.
                            units[0].mode = (byte) ((randomInt / 2) == 0 ? 2 : ((randomInt / 2) == 1 ? 1 : 3));
                            units[0].direction = 0;
                            units[0].moveRequested = true;
                            // Returning ends the whole call, so codes after this one in touches
                            // are not handled.
                            return;
                        }
                    } else if (actionPoints == 0 && gameState.stateId == 10 && (units[0].getState() == 0 || units[0].getState() == 1) && !units[0].isKnockedBack()) {

                        handleFire(touches);
                    }
                    break;

                case -4:
                case -3:
                case -2:
                case -1:
                case 49:
                case 51:
                case 55:
                case 57:
                    // A direction release only counts while the active unit is moving and not
                    // scaled. Releasing the key of its current direction sets growing.
                    if (activeIndex >= 0 && units[activeIndex].getState() == 1 && !units[activeIndex].scaled) {
                        for (int j = 0; j <= 7; ++j) {
                            if (touches[i] == Agent.keyCodes[j]) {
                                if (units[activeIndex].direction == j) {
                                    units[activeIndex].growing = true;
                                }

                                break;
                            }
                        }
                    }

                    break;
            }
        }
    }

    public final void handleEvent(Message2 message) {

    }

    public final void onMessage(int code, String extra) {
        if (code == -6) {
            // Under code -6 the start label pauses and deactivates play. Other labels under -6 do
            // nothing.
            if (GameScreen.labelStart.equals(extra)) {
                pause();
                gameState.setActive(false);
                return;
            } else if (GameScreen.labelHelp.equals(extra)) {
                GameScreen.gameWon = false;
                super.screen.sendMessage(new Message2(2, "cup", "a".getBytes(), null));
                super.screen.switchTo(name);
                return;
            }
        } else {
            if (GameScreen.labelBack.equals(extra)) {
                releaseTableSprites();
                gameState.setState((byte) 11);
                return;
            } else if (GameScreen.labelExit.equals(extra)) {
                resume();
                gameState.setFinished(true);
                return;
            }
        }
    }

    public final void startLevel() {
        // The side of the unit at index flashTime decides the taker: side 0 uses unit 11, any
        // other side uses unit 1.
        shakeTime = units[flashTime].ownerSide == 0 ? 11 : 1;

        int[] position = {0, 0};
        // The first group's depth is capped at the midpoint 7700, and the second group is shifted
        // down by 7700, floored at 0. A lastPosition depth of 10000 gives 7700 and 2300.
        if (lastPosition[2] < screenSize[1] / 2) {
            position[1] = lastPosition[2];

        } else {
            position[1] = screenSize[1] / 2;
        }

        for (int i = 0; i < 10; i++) {
            units[i].placeAt(position);

        }

        if (lastPosition[2] > screenSize[1] / 2) {
            position[1] = lastPosition[2] - screenSize[1] / 2;
        } else {
            position[1] = 0;
        }

        for (int i = 10; i < units.length; i++) {

            units[i].placeAt(position);

        }

        units[shakeTime].direction = lastPosition[0] < screenSize[0] / 2 ? (byte) 2 : (byte) 3;
        // The taker starts 220 outside the nearer side line, facing inward. The cursor is parked
        // at -5000, off the field, and marked unavailable.
        units[shakeTime].setPosition(new int[]{lastPosition[0] < screenSize[0] / 2 ? -220 : screenSize[0] + 220, 0, lastPosition[2]});
        cursor.lastMove = (byte) shakeTime;
        cursor.facing = units[shakeTime].ownerSide;
        cursor.setPosition(new int[]{-5000, -5000, -5000});
        cursor.state = 6;
        cursor.available = false;

        background2.camera.follow(units[shakeTime].position, true);
        sortUnitsByDepth();

    }

    public final void startDying() {
        background2.camera.follow(units[shakeTime].position, true);
        units[shakeTime].setState((byte) 27);
        animStep = 1;
    }

    public final void selectTarget() {
        if (animStep == 1 && units[shakeTime].getState() == 28) {
            cursor.setPosition(new int[]{units[shakeTime].position[0], 75, units[shakeTime].position[2]});
            animStep = 2;

            //collect nearby units of the same side
            Vector temp = new Vector<Integer>();
            for (int i = 0; i < units.length; i++) {
                // Candidates must be within 5100 horizontally and within 5133 in depth, but at
                // least 100 away in depth, and must not be the taker. The search stops at nine.
                if (units[i].ownerSide == units[shakeTime].ownerSide &&
                        Math.abs(units[i].position[0] - units[shakeTime].position[0]) <= screenSize[0] / 2 &&
                        Math.abs(units[i].position[2] - units[shakeTime].position[2]) <= screenSize[1] / 3 &&
                        Math.abs(units[i].position[2] - units[shakeTime].position[2]) >= 100 &&

                        i != shakeTime) {
                    temp.addElement(new Integer(i));
                    if (temp.size() >= 9)
                        break;

                }
            }

            if (temp.size() > 0) {
                int index = ((Integer) temp.elementAt(GameScreen.randomInt(temp.size()))).intValue();
                temp.removeAllElements();
                updateVehicleDirection(index, cursor.position, units[index].position[0], true);
                cursor.moveTo(units[index].position, index, (byte) 17, 250);
                cursor.state = 7;
                cursor.moved = false;

                background2.camera.follow(cursor.position, true);
                playSound(6);
            } else {
                // With no candidate, the cursor goes to the first unit of the taker's side, 0 or
                // 10, and no sound is played.
                int index = 0;
                if (units[shakeTime].ownerSide == 1)
                    index = 10;

                updateVehicleDirection(index, cursor.position, units[index].position[0], true);
                cursor.moveTo(units[index].position, index, (byte) 17, 250);
                cursor.state = 7;
                cursor.moved = false;

                background2.camera.follow(cursor.position, true);

            }
        }
    }

    public final void cancelSelection() {
        animStep = 0;
        gameState.setState((byte) 10);
    }

    /**
     * This starts the power bar in mode 3, with the fill seeded by the current step.
     */
    public final void restoreState() {
        overlayMode = 3;
        hitCount = maxLives;
        cursor.pattern = 0;
        cursor.lastMove = (byte) activeUnit;
        cursor.facing = cursor.difficulty;
    }

    public final void arrangeUnits() {
        //arrange all units
        for (int i = 0; i < 20; i++) {
            if (i != activeUnit) {
                units[i].reset();
            }
        }

        //push units out of the central box
        int[] paperWorkSpace = new int[4];
        // The box is panelSize centered horizontally: x 2295 to 7905. Its depth is 0 to 2310 when
        // the active unit's side is 1, otherwise 13090 to 15400.
        paperWorkSpace[0] = (screenSize[0] - panelSize[0]) / 2;
        paperWorkSpace[1] = ((Agent) units[activeUnit]).side == 1 ? 0 : screenSize[1] - panelSize[1];
        paperWorkSpace[2] = panelSize[0];
        paperWorkSpace[3] = panelSize[1];
        for (int i = 0; i < units.length; i++) {
            if (units[i].position[0] >= paperWorkSpace[0] && units[i].position[0] <= paperWorkSpace[0] + paperWorkSpace[2] && units[i].position[2] >= paperWorkSpace[1] && units[i].position[2] <= paperWorkSpace[1] + paperWorkSpace[3]) {
                if (units[i].position[0] <= screenSize[0] / 2) {
                    // A unit inside the box is moved past its nearer horizontal edge, offset by
                    // its own bounds so it ends clear of the box.
                    units[i].setCoordinate(0, paperWorkSpace[0] - units[i].bounds[0]);
                } else {
                    units[i].setCoordinate(0, paperWorkSpace[0] + paperWorkSpace[2] + units[i].bounds[0]);
                }

                if (units[i].position[2] <= screenSize[1] / 2) {
                    units[i].setCoordinate(2, paperWorkSpace[1] + paperWorkSpace[3] + units[i].bounds[1]);
                } else {
                    units[i].setCoordinate(2, paperWorkSpace[1] - paperWorkSpace[3] - units[i].bounds[1]);
                }
            }

        }

        players[0].reset();
        players[1].reset();
        players[0].setState((byte) 0);
        players[1].setState((byte) 0);

        int j = 0;
        byte ownerSide = units[activeUnit].ownerSide;
        int maxIndex = pathPoints[ownerSide].length - 1;
        // size + righty always equals maxIndex, one less than the point count. For example, 9
        // points give maxIndex 8, and size 3 leaves righty 5. The loop below only runs while both
        // are positive.
        int size = (GameScreen.randomInt(maxIndex) + 1);
        int righty = maxIndex - size;
        int mainPoint = GameScreen.randomInt(pathPoints[ownerSide].length);
        units[ownerSide == 0 ? 0 : 10].setPosition(pathPoints[ownerSide][mainPoint]);

        //randomize spawn slots
        boolean mix = size != 0 && righty != 0;

        // Each path point j other than mainPoint goes to unit 9-j or 19-j. The choice is a coin
        // flip, and slots equal to activeUnit are skipped. The loop stops as soon as either count
        // reaches zero.
        for (; size > 0 && righty > 0; j++) {

            if (j != mainPoint && 9 - j != activeUnit && 19 - j != activeUnit) {
                if (!mix) {
                    if (size == 0) {
                        units[19 - j].setPosition(pathPoints[ownerSide][j]);
                        righty--;

                        if (righty <= 0)
                            break;

                    } else {
                        units[9 - j].setPosition(pathPoints[ownerSide][j]);
                        size--;
                        if (size <= 0)
                            break;
                    }
                } else {
                    int z = GameScreen.randomInt(2);
                    if (z == 0) {
                        units[9 - j].setPosition(pathPoints[ownerSide][j]);

                        size--;
                        if (size <= 0) {
                            mix = false;
                            size = 0;
                        }
                    } else {
                        units[19 - j].setPosition(pathPoints[ownerSide][j]);

                        righty--;
                        if (righty <= 0) {
                            mix = false;
                            righty = 0;
                        }
                    }

                    if (size + righty == 0)
                        break;

                }

            }
        }

        if (cursor.position[0] > screenSize[0] / 2)
            units[ownerSide == 0 ? 0 : 10].direction = 2;
        else
            units[ownerSide == 0 ? 0 : 10].direction = 3;

        sortUnitsByDepth();

    }

    /**
     * overlayMode 3 swings the power bar, 4 walks the unit in and sends the cursor, and 6 ends the
     * phase. Modes 1 and 2 do nothing.
     */
    public final void tick2() {
        switch (overlayMode) {
            case 1:
                return;
            case 2:
                return;
            case 3:
                if (units[activeUnit].ownerSide != 0) {
                    // For side 1 the power bar is skipped and the power is confirmed at once.
                    handleSoftKey(-5);
                    return;
                }

                //power bar swings back and forth
                if (hitCount >= powerBarRect[2] - 6)
                    maxLives = Math.abs(maxLives) * -1;
                else if (hitCount <= 0) {
                    // When the falling bar reaches 0, the power is confirmed at 0 without a key
                    // press.
                    handleSoftKey(-5);
                    return;
                }

                // With a bar width of 100 and a step of 8, the fill runs 88, then 96 clamped to
                // 94. The step turns to -8, the fill falls 86 down to 6, then -2 is clamped to 0,
                // and the next tick confirms at 0.
                hitCount += maxLives;

                if (hitCount >= powerBarRect[2] - 6) {
                    hitCount = powerBarRect[2] - 6;
                } else if (hitCount <= 0) {
                    hitCount = 0;
                }

                break;
            case 4:
                if (units[activeUnit].moveTowardGoal()) {

                    if (units[activeUnit].getState() == 26 && cursor.state != 7) {
                        // With hasItem on side 0 the unit keeps control: the cursor is bound to it
                        // in state 6, and both brains restart before the next move is chosen.
                        if (hasItem && units[activeUnit].ownerSide == 0) {
                            units[activeUnit].canTurn = false;

                            units[activeUnit].setState((byte) 3);
                            cursor.state = 6;
                            cursor.lastMove = (byte) activeUnit;

                            cursor.facing = units[activeUnit].ownerSide;

                            background2.camera.follow(cursor.position, false);

                            players[0].reset();
                            players[1].reset();

                            players[0].setState((byte) 0);
                            players[1].setState((byte) 0);

                            resetPhase();
                            chooseNextMove(cursor.lastMove);
                            return;
                        } else {
                            int sometemp = 0;
                            int sometemp2 = 0;
                            if (units[activeUnit].ownerSide == 0) {
                                // The range 0 to 94 splits into thirds. Below 31 the cursor lands
                                // 1000 plus up to 500 away from the unit on each axis. From 31 to
                                // 62 it goes straight to unit 0. Above 62 it goes to unit 0's x
                                // with a depth offset of up to 500 either way.
                                if (hitCount < (powerBarRect[2] - 6) / 3) {
                                    sometemp = 1000 + GameScreen.randomInt(500);
                                    sometemp2 = 1000 + GameScreen.randomInt(500);

                                    // Offsets are negated on the right half and on the far depth
                                    // half, so the cursor always moves toward the field center. A
                                    // cursor at x 6000 gets a negative x offset.
                                    if (cursor.position[0] >= screenSize[0] / 2)
                                        sometemp = -sometemp;

                                    if (cursor.position[2] > screenSize[1] / 2)
                                        sometemp2 = -sometemp2;

                                    cursor.moveTo(new int[]{units[activeUnit].position[0] + sometemp, 0, units[activeUnit].position[2] + sometemp2}, -1, (byte) 10, 125);
                                    cursor.facing = -1;
                                } else if (hitCount <= (powerBarRect[2] - 6) * 2 / 3) {
                                    updateVehicleDirection(0, cursor.position, units[0].position[0], true);
                                    cursor.moveTo(units[0].position, 0, units[0].getState(), 250);
                                } else {
                                    sometemp = GameScreen.randomInt(1000) - 500;
                                    cursor.moveTo(new int[]{units[0].position[0], 0, units[0].position[2] + sometemp}, -1, (byte) 17, 125);
                                    cursor.facing = -1;
                                }
                            } else {
                                updateVehicleDirection(10, cursor.position, units[10].position[0], true);
                                cursor.moveTo(units[10].position, 10, units[10].getState(), 250);
                            }
                        }

                        background2.camera.follow(cursor.position, false);
                        idleTicks = 0;
                        cursor.moved = false;
                        cursor.state = 7;
                        playSound(5);
                        return;
                    } else if (cursor.state != 7 && cursor.state != 10)
                        units[activeUnit].setState((byte) 25);
                    else {

                        // Because of the post-increment, the reset fires on the 11th tick while
                        // the cursor is in flight. It clears hitCount and moves on to mode 6.
                        if (idleTicks++ >= 10) {
                            players[0].reset();
                            players[1].reset();

                            players[0].setState((byte) 0);
                            players[1].setState((byte) 0);

                            overlayMode = 6;

                            debugMode = false;
                            hitCount = 0;
                            idleTicks = 0;
                        }
                    }

                } else {
                    background2.camera.follow(units[activeUnit].position, false);
                }

                break;
            case 6:
                if (units[activeUnit].ownerSide == 1) {
                    if (GameScreen.randomInt(100) < 80)
                        debugMode = true;

                    overlayMode = 5;

                }
                resetPhase();

                break;
        }

    }

    public final void handleSoftKey(int keyCode) {
        switch (keyCode) {
            case -5:
                switch (overlayMode) {

                    case 3:

                        overlayMode = 4;
                        // This makes the step positive again, because the swing in tick2 may have
                        // left it negative. restoreState seeds hitCount with this same value for
                        // the next round.
                        maxLives = Math.abs(maxLives);

                        int someDist = 250;

                        // The goal sits 250 short of the cursor on the side the unit comes from.
                        // Cursor x 5000 and unit x 3000 give a goal x of 4750.
                        if (units[activeUnit].position[0] < cursor.position[0])
                            someDist = -someDist;

                        units[activeUnit].setGoal(new int[]{cursor.position[0] + someDist, cursor.position[1], cursor.position[2]});
                        units[activeUnit].setState((byte) 1);

                        break;
                    case 6:

                        if (units[activeUnit].ownerSide == 0) {
                            debugMode = true;
                            overlayMode = 5;
                        }
                        break;
                }
                break;

        }
    }

    public final void paintPanel(Graphics graphics) {
        if (cursor.facing == 0) {
            //draw power bar
            graphics.setColor(9612283);
            graphics.fillRect(powerBarRect[0] + 1, powerBarRect[1] + 1, powerBarRect[2] - 2, powerBarRect[3] - 2);

            graphics.setColor(1454726);
            drawRectOutline(graphics, new int[]{powerBarRect[0], powerBarRect[1], powerBarRect[2], powerBarRect[3]});

            graphics.setColor(2572580);
            drawRectOutline(graphics, new int[]{powerBarRect[0] + 2, powerBarRect[1] + 2, powerBarRect[2] - 4, powerBarRect[3] - 4});

            graphics.setColor(70231);
            graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, powerBarRect[2] - 6, powerBarRect[3] - 6);

            graphics.setColor(43690);
            // The fill width is hitCount, which tick2 keeps within the 94-pixel trough drawn just
            // above.
            graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, hitCount, powerBarRect[3] - 6);

            if (overlayMode == 6) {
                // This advances the button animation once every four painted frames.
                if (bonusTimer++ >= 3) {
                    bonusTimer = 0;
                    buttonCenter.nextFrame();
                }

                buttonCenter.setPosition2((super.screen.getWidth() - buttonCenter.width) / 2, boxSize[1]);

                buttonCenter.paint(graphics);
                return;
            }
        } else {
            if (effect == 2 && aimTimer >= 0) {
                int py = 0;

                // The animation advances on even aimTimer values. The sprite is drawn unmirrored
                // at five sixths of the width and mirrored at one sixth.
                if (aimTimer % 2 == 0)
                    aimSprite.nextFrame();

                aimSprite.setMirrored(false);

                aimSprite.setPosition2(super.screen.getWidth() * 5 / 6 - aimSprite.width / 2, super.screen.getHeight() / 2 - aimSprite.height / 2);
                aimSprite.paint(graphics);

                aimSprite.setMirrored(true);

                aimSprite.setPosition2(super.screen.getWidth() / 6 - aimSprite.width / 2, super.screen.getHeight() / 2 - aimSprite.height / 2);
                aimSprite.paint(graphics);
            }
        }
    }

    public final void setState2(byte newState) {
        gameState.setState(newState);
    }

    public final void scrollTo(int[] targetPos) {
        background2.camera.follow(targetPos, true);
    }

    public final void resetPhase() {
        overlayMode = 0;
    }
}
