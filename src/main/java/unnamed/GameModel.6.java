package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameModel extends GameBase {
    public static final int[] fieldSize  = {10200, 15400};
    /**
     * Worked: {5610, 2310}.
     */
    public static final int[] anchorPoint  = {fieldSize[0] * 11 / 20, fieldSize[1] * 3 / 20};
    /**
     * Worked: x range {5100, 5400}, depth range {7700, 7800}.
     */
    private final int[][] cornerZones = {{fieldSize[0] / 2, fieldSize[0] / 2 + 300}, {fieldSize[1] / 2, fieldSize[1] / 2 + 100}};
    private final int[] barSize   = {fieldSize[0] * 15 / 20, fieldSize[1] * 6 / 20};
    public static final int[] rangeSteps  = {2000, 600, 250};
    /**
     * Positions are {x, y, depth}; worked: {5100, 0, 15200} and {5100, 0, 200}.
     */
    private final int[][] spawnPoints2 = {{fieldSize[0] / 2, 0, fieldSize[1] - 200}, {fieldSize[0] / 2, 0, 200}};
    /**
     * Worked: {5100, 90, 7700}.
     */
    private final int[] fieldCenter = {fieldSize[0] / 2, 90, fieldSize[1] / 2};
    private String[] labels = new String[22];
    private GameView background2;
    public Agent[] units = new Agent[20];
    private OpponentBrain[] players = new OpponentBrain[2];
    public Hero cursor;
    public int[] order = new int[20];
    private GameState gameState;
    private int animTick;
    private boolean paused;
    public int activeIndex;

    private boolean hintShown = false;
    private SpriteRegistry font;
    private int[] ballSpeeds = new int[2];
    private int[] deltas = new int[2];
    private int[] scratch = new int[2];
    private String[][] buttonLabels;
    private int[][] gridCells;
    private final int[] stepSizes = {10, 5};
    private Sprite[] sprites = new Sprite[3];

    private String[] hintText = new String[3];
    private final int[] finishRect = {0, 4, 37, headerRect[3] - 4};
    private final int[] boxSize = {108, 250};

    private int selectedIndex;
    /**
     * -1 means no unit is focused.
     */
    private int focusUnit = -1;
    private boolean attackDone;
    private boolean cuePlaced;
    private boolean alarmOn;
    public byte actionPoints;
    private Sprite[] buttons;
    private String[] lines;
    private final int[] effectValues = {100, -100, -10, 30, -20, -30};

    /**
     * Order slots of the two units in a duel pair; -1 when no pair is active.
     */
    private int[] activeBalls = {-1, -1};
    private final int[] colors = {2031360, 16580352, 16287745};

    private boolean aggressive = false;
    private int bonusDelay;
    private int pauseTicks;

    private void moveUnit(Agent unit, byte mode) {
        // The active unit is moved without collision checks once it lies more than half a screen
        // away from the camera centre on both axes.
        if (
            order[unit.waitCounter] == activeIndex
            && Math.abs(background2.camera.getOffset(1) + canvas.getHeight() / 2 - background2.scaleVector(unit.position)[2]) > canvas.getHeight() / 2
            && Math.abs(background2.camera.getOffset(0) + canvas.getWidth()  / 2 - background2.scaleVector(unit.position)[0]) > canvas.getWidth()  / 2
        ) {
            // Off screen it may only keep moving while inside the field, or while it is the one
            // cursor.lastMove names; otherwise its input is cleared.
            if (
                unit.position[0] >= 0 && unit.position[0] <= fieldSize[0]
                && unit.position[2] >= 0 && unit.position[2] <= fieldSize[1]
                || cursor.lastMove == order[unit.waitCounter]
            ) {
                unit.commitMove(true);
            } else {
                unit.applyInput(false, false, false);
            }
        } else {
            if (mode != -1) {
                boolean flag = false;
                if (unit.canTurn) {
                    if (unit.queuedDirection == 0) {
                        flag = checkBehind(false, unit);
                    } else if (unit.queuedDirection == 1) {
                        flag = checkAhead(false, unit);
                    }
                    flag = flag || checkNeighbours(unit);
                }
                if (flag && order[unit.waitCounter] == focusUnit && cursor.canAct && cursor.lastMove != -1) {
                    unit.startRoute(units[cursor.lastMove].position, units[cursor.lastMove].direction, units[cursor.lastMove].size);
                }

                // Only x (0) and depth (2) are clamped below, so axisOk[1] stays true.
                boolean[] axisOk = {true, true, true};
                int[] next;
                // Depth is kept within [-offset, fieldSize[1] - offset] for the unit's direction;
                // an offset of 100 gives [-100, 15300]. Hitting a bound also resets the unit's
                // state.
                if ((next = unit.nextPosition)[2] < minBoundary(unit.direction)) {
                    axisOk[2] = false; unit.resetState(); next[2] = minBoundary(unit.direction);
                } else if (next[2] > maxBoundary(unit.direction)) {
                    axisOk[2] = false; unit.resetState(); next[2] = maxBoundary(unit.direction);
                }
                if (next[0] < -Hero.moveOffsets[unit.direction][0]) {
                    axisOk[0] = false; unit.resetState(); next[0] = -Hero.moveOffsets[unit.direction][0];
                } else if (next[0] > fieldSize[0] - Hero.moveOffsets[unit.direction][0]) {
                    axisOk[0] = false; unit.resetState(); next[0] = fieldSize[0] - Hero.moveOffsets[unit.direction][0];
                }

                // States 18 and 2 commit the move even when a neighbour was found.
                if (unit.getState() == 18 || unit.getState() == 2) {
                    unit.commitMove(false);
                    // The move may have changed depth, so the unit is re-sorted in the direction
                    // it was heading.
                    sortUnits(unit.waitCounter, unit.queuedDirection);
                } else if (flag) {
                    if (unit.signals[0] || unit.signals[1]) {
                        if (unit.signals[2]) {
                            unit.applyInput(false, false, false);
                        } else {
                            unit.applyInput(true, false, false);
                        }
                    } else {
                        if (!unit.signals[2]) {
                            unit.applyInput(false, false, true);
                            sortUnits(unit.waitCounter, unit.queuedDirection);
                        } else {
                            unit.applyInput(false, false, false);
                        }
                    }
                } else {
                    if (!axisOk[0] || !axisOk[1] || !axisOk[2]) {
                        unit.applyInput(axisOk[0], axisOk[1], axisOk[2]);
                        sortUnits(unit.waitCounter, unit.queuedDirection);
                    } else {
                        unit.commitMove(false);
                        sortUnits(unit.waitCounter, unit.queuedDirection);
                    }
                }
            } else {
                // mode -1 leaves the unit in place; it may only start chasing the cursor holder
                // when their boxes touch.
                if (cursor.state == 6 && cursor.lastMove != -1 && rectsOverlap(
                    unit.size, units[cursor.lastMove].size,
                    unit.position, units[cursor.lastMove].position
                ) && units[cursor.lastMove].canTurn
                  && canReach(unit, units[cursor.lastMove].waitCounter, 2) && cursor.canAct) {
                    unit.startRoute(units[cursor.lastMove].position, units[cursor.lastMove].direction, units[cursor.lastMove].size);
                }
                unit.applyInput(false, false, false);
            }
        }
    }

    private int minBoundary(byte dir) {
        return -Hero.moveOffsets[dir][2];
    }

    private int maxBoundary(byte dir) {
        return fieldSize[1] - Hero.moveOffsets[dir][2];
    }

    private void resolveAttack(Agent unit, Agent other, int focus, byte mode) {
        int otherScore = ((GameScreen) canvas).getStatRow(other.ownerSide)[0]
                       + (other.ownerSide == 0 ? (((GameScreen) canvas).getChoices()[0] == 1 ? 10 : 0) : (((GameScreen) canvas).getChoices()[1] == 1 ? 10 : 0));
        int unitScore = ((GameScreen) canvas).getStatRow(unit.ownerSide)[2]
                      + (cursor.position[0] <= fieldSize[1] / 2 && unit.side == 0 ? 15 : 0)
                      + (cursor.position[0] >= fieldSize[1] / 2 && unit.side == 1 ? 15 : 0)
                      + (((GameScreen) canvas).getActivePair()[0] == unit.ownerSide ? 10 : 0)
                      + (unit.ownerSide == 0 ? (((GameScreen) canvas).getChoices()[0] == 0 ? 10 : 0) : (((GameScreen) canvas).getChoices()[1] == 0 ? 10 : 0))
                      + (unit.kind == 0 ? 15 : 0);
        // Each point of score advantage adds 10/3 to a floor of 30, and a deficit never lowers it;
        // unitScore 40 against otherScore 25 gives 30 + 15 * 10 / 3 = 80.
        int threshold = 30 + Math.max(0, (unitScore - otherScore) * 10 / 3);
        int roll = GameScreen.randomInt(100);

        if (other.getState() == 18) {
            // While other is in state 18 the unit's score counts at 80 percent (40 * 2 / 100);
            // unitScore 40 becomes 32 before otherScore is subtracted.
            threshold = 30 + Math.max(0, (unitScore * 40 * 2 / 100 - otherScore) * 10 / 3);
            if (roll >= threshold) applyScore(effectValues[3]);
        }
        // Applied after the state-18 bonus check, so halving changes the attack outcome but not
        // that bonus.
        if (other.scaled) threshold /= 2;

        // Precedence groups this as (roll <= threshold && mode != 2) || (unit sits at order slot
        // 0), so the unit in slot 0 always wins the attack whatever the roll or mode.
        if (roll <= threshold && mode != 2 || order[unit.waitCounter] == 0) {
            if (other.ownerSide == 0) {
                if (order[other.waitCounter] == 0) applyScore(effectValues[2]);
                activeIndex = -1;
            }

            // This must run before cursor.lastMove is reassigned, because it slows and resets the
            // previous holder; it expects lastMove to index a unit, not -1.
            units[cursor.lastMove].startSlowdown();
            units[cursor.lastMove].setState((byte) 0);
            hintShown = false;
            cursor.lastMove = (byte) order[unit.waitCounter];
            cursor.facing = unit.ownerSide;

            unit.moveTo(other.position, other.bounds);
            startDuel(unit, other);
            // States 20 and 21 are the straight duel from startDuel; then other is released to
            // state 0 and turned to face the unit along x.
            if (unit.getState() != 20 && unit.getState() != 21) {
                other.setState((byte) 22);
            } else {
                other.setState((byte) 0);
                other.face(other.otherSide, other.position[0] < unit.position[0] ? (byte) 3 : (byte) 2);
            }

            this.focusUnit = focus;

            finish(false, false);
            attackDone = false;
            cuePlaced = false;
            alarmOn = false;
            cursor.canAct = false;
            actionPoints = 0;

            // Both entries of activeBalls are set and cleared together, so index 0 alone shows
            // whether a pair is active.
            if (activeBalls[0] != -1) {
                units[activeBalls[0]].setState((byte) 0);
                units[activeBalls[1]].setState((byte) 0);
                activeBalls[0] = activeBalls[1] = -1;
            }
        } else {
            if (mode != 2) {
                unit.pauseTimer = 0;
                unit.setState((byte) 22);

                if (other.ownerSide == 1) {
                    if (other.direction <= 1) {
                        other.face(other.direction, other.position[0] < unit.position[0] ? (byte) 3 : (byte) 2);
                    } else {
                        other.face(other.position[2] < unit.position[2] ? (byte) 0 : (byte) 1, other.direction);
                    }
                }
                cursor.canAct = false;
            } else {
                // mode 2 does not take the plain win above; the unit instead follows other, unless
                // it is the active unit while aggressive is set.
                if (roll < 100 - ((GameScreen) canvas).getStatRow(unit.ownerSide == 0 ? 0 : ((GameScreen) canvas).getOpponentTeam())[2] && (!aggressive || activeIndex != order[unit.waitCounter])) {
                    unit.startRoute(other.position, other.direction, other.size);
                } else if (aggressive && activeIndex == order[unit.waitCounter] || roll >= 100 - ((GameScreen) canvas).getStatRow(unit.ownerSide == 0 ? 0 : ((GameScreen) canvas).getOpponentTeam())[2]) {
                    int extra = GameScreen.randomInt(100);
                    if (mode != 0 && extra < 10) {
                        if (((GameScreen) canvas).sfxEnabled) {
                            Display.getDisplay(((MidletHost) canvas).midlet).vibrate(500);
                        }
                        resetBalls(-2);
                        startDuel(unit, other);

                        other.setState((byte) 22);
                        // Records the order slots of both sides before switching to state 4;
                        // selectedIndex 0 picks the attacker.
                        activeBalls[0] = order[unit.waitCounter];
                        activeBalls[1] = order[other.waitCounter];
                        selectedIndex = 0;
                        if (activeBalls[selectedIndex] == 0) applyScore(effectValues[5]);
                        gameState.switchTo((byte) 4);
                        cursor.state = 0;
                    } else {
                        if (other.ownerSide == 0) {
                            if (other.getState() == 18) other.setState((byte) 22);
                            if (order[other.waitCounter] == 0) applyScore(effectValues[2]);
                            activeIndex = -1;
                        }

                        cursor.lastMove = (byte) order[unit.waitCounter];
                        cursor.facing = unit.ownerSide;

                        unit.moveTo(other.position, other.bounds);
                        startDuel(unit, other);

                        this.focusUnit = focus;
                        finish(false, false);
                        attackDone = false;
                        cuePlaced = false;
                        alarmOn = false;
                        cursor.canAct = false;
                        actionPoints = 0;

                        // aggressive makes the next startDuel take the diagonal branch whenever
                        // both axes differ.
                        if (cursor.facing != 0) {
                            aggressive = true;
                        } else {
                            aggressive = false;
                        }

                        if (activeBalls[0] != -1) activeBalls[0] = activeBalls[1] = -1;
                    }
                }
            }
        }
    }

    private void startDuel(Agent unit, Agent other) {
        int roll = GameScreen.randomInt(100);
        // Side 1 on stage 2 forces roll 100, so it always takes the diagonal branch when possible.
        if (unit.ownerSide == 1 && ((GameScreen) canvas).getStage() == 2) roll = 100;

        // The diagonal move needs other offset on both x and depth; otherwise the straight duel
        // states 20/21 are used.
        if (other.position[0] != unit.position[0] && other.position[2] != unit.position[2] && (aggressive || roll >= 70)) {
            playSound(7);
            unit.canTurn = false;
            if (other.position[0] < unit.position[0]) {
                unit.setState((byte) 23);
            } else {
                unit.setState((byte) 24);
            }
            if (other.position[2] < unit.position[2]) {
                unit.direction = 0;
            } else {
                unit.direction = 1;
            }
            unit.face(unit.direction, other.position[0] < unit.position[0] ? (byte) 3 : (byte) 2);
        } else {
            playSound(5);
            if (other.position[0] < unit.position[0]) {
                unit.setState((byte) 20);
            } else {
                unit.setState((byte) 21);
            }
            if (other.position[2] < unit.position[2]) {
                unit.direction = 0;
            } else {
                unit.direction = 1;
            }
        }
    }

    private void tryFlank(Agent unit, Agent other, int slot) {
        // Only opposing units outside states 5 to 12 are checked, and only while cursor.state is
        // 6.
        if (unit.ownerSide != other.ownerSide && (other.getState() < 5 || other.getState() > 12) && cursor.state == 6) {
            // mode 0 when the unit lies on the side that other.direction names (1 greater depth, 0
            // smaller depth, 2 greater x, 3 smaller x); every other position gives mode 2.
            if (other.direction == 1 && unit.position[2] > other.position[2]
             || other.direction == 0 && unit.position[2] < other.position[2]
             || other.direction == 2 && unit.position[0] > other.position[0]
             || other.direction == 3 && unit.position[0] < other.position[0]) {
                resolveAttack(unit, other, slot, (byte) 0);
            } else {
                resolveAttack(unit, other, slot, (byte) 2);
            }
        }
    }

    /**
     * Sizes are half-extents and touching edges count as overlap; size[1] pairs with the depth
     * coordinate position[2].
     */
    private boolean rectsOverlap(int[] sizeA, int[] sizeB, int[] posA, int[] posB) {
        if (Math.abs(posA[0] - posB[0]) <= sizeA[0] + sizeB[0] && Math.abs(posA[2] - posB[2]) <= sizeA[1] + sizeB[1]) return true;
        return false;
    }

    // Moves the entry at start towards the front (mode 0) or the back (mode 1) so order stays sorted by depth.
    private void sortUnits(int start, byte mode) {
        int index = start;

        if (mode == 0) {
            int i;
            do {
                i = 0;
                // A single pass suffices: the loop stops at the first neighbour that is not
                // deeper, since the rest of order is already sorted.
                if (index > 0 && units[order[index]].position[2] < units[order[index - 1]].position[2]) {
                    units[order[index    ]].waitCounter = index - 1;
                    units[order[index - 1]].waitCounter = index;
                    i = order[index - 1];
                    order[index - 1] = order[index];
                    order[index] = i;
                    index--;
                    i = 1;
                }
            } while (i != 0);
        } else if (mode == 1) {
            int i;
            do {
                i = 0;
                if (index < order.length - 1 && units[order[index]].position[2] > units[order[index + 1]].position[2]) {
                    units[order[index    ]].waitCounter = index + 1;
                    units[order[index + 1]].waitCounter = index;
                    i = order[index + 1];
                    order[index + 1] = order[index];
                    order[index] = i;
                    index++;
                    i = 1;
                }
            } while (i != 0);
        }
    }

    public final OpponentBrain getPlayer(int index) {
        return players[index];
    }

    public final Camera getMap() {
        return background2.camera;
    }

    public final void reset() {
        animTick = 0;
    }

    public final void drawResult(Graphics graphics, byte mode, int hold, boolean second) {
        final int[] pair = ((GameScreen) canvas).getActivePair();

        if (!paused) {
            // Phases of animTick: 0 builds the layout, 1 to 999 wait for ballSpeeds[1] to reach
            // deltas[1], 1000 to 1000 + hold show the result, after which deltas drop to 0 and the
            // state advances once both speeds are back at 0.
            if (this.animTick == 0) {
                GameScreen.clearArrays(lines);
                lines    = null;

                // The count of the side in pair[0] is printed first.
                if (pair[0] == 0) {
                    lines = new String[]{new StringBuffer().append(Integer.toString(((GameScreen) canvas).entryCounts[0])).append(" : ").append(Integer.toString(((GameScreen) canvas).entryCounts[1])).toString()};
                } else {
                    lines = new String[]{new StringBuffer().append(Integer.toString(((GameScreen) canvas).entryCounts[1])).append(" : ").append(Integer.toString(((GameScreen) canvas).entryCounts[0])).toString()};
                }

                // Each side column gets half of what the centre text leaves; a width of 240 with
                // textWidth 60 wraps the tips at 90.
                int textWidth = 2 * stepSizes[0];
                if (mode == 0) {
                    textWidth += font.textWidth(hintText[0]);
                    startScroll((byte) 0, (byte) (25 + GameScreen.randomInt(1)));
                } else {
                    textWidth += font.textWidth(lines[0]);
                }

                int maxLines = 0;
                int row = 0;
                buttonLabels = new String[2][];
                while (row < buttonLabels.length) {
                    buttonLabels[row] = font.wrap(GameScreen.tips[pair[row]], (canvas.getWidth() - textWidth) / 2);
                    maxLines = Math.max(maxLines, buttonLabels[row].length);
                    row++;
                }

                gridCells = new int[buttonLabels.length][2];
                gridCells[0][0] = (canvas.getWidth() - textWidth) / 2;
                gridCells[0][1] = (canvas.getHeight() + sprites[0].height) / 2 + stepSizes[1];
                gridCells[1][0] = (canvas.getWidth() + textWidth) / 2;
                gridCells[1][1] = gridCells[0][1];

                ballSpeeds[0] = 0;
                ballSpeeds[1] = 0;

                deltas[0] = canvas.getWidth();
                deltas[1] = sprites[0].height + 2 * (font.lineHeight() * maxLines + font.lineHeight() / 2 + stepSizes[1]);
            } else if (ballSpeeds[1] == deltas[1] && this.animTick < 1000) {
                this.animTick = 1000;
            }

            this.animTick++;
            if (this.animTick >= 1000 + hold) {
                deltas[0] = 0;
                deltas[1] = 0;

                if (ballSpeeds[0] + ballSpeeds[1] == 0) {
                    this.animTick = 0;
                    gameState.advance();
                    return;
                }
            }

            if (mode == 0) stepScroll();
        }
        drawBackground(graphics, null, null);

        if (this.animTick >= 1000 && this.animTick <= 1000 + hold) {
            int i;
            int j;

            for (i = 0; i < buttonLabels.length; i++) {
                sprites[0].setFrame(pair[i]);
                // (i - 1) shifts column 0 left by its own width, so the left column ends at its
                // anchor and the right column starts at it.
                sprites[0].setPosition2(gridCells[i][0] + (i - 1) * sprites[0].width, (canvas.getHeight() - sprites[0].height) / 2);
                sprites[0].paint(graphics);

                for (j = 0; j < buttonLabels[i].length; j++) font.drawText(graphics, buttonLabels[i][j], gridCells[i][0] + (i - 1) * font.textWidth(buttonLabels[i][j]), gridCells[i][1] + j * font.lineHeight());
            }

            if (mode == 0) {
                font.drawText(graphics, hintText[0], (canvas.getWidth() - font.textWidth(hintText[0])) / 2, (canvas.getHeight() - font.lineHeight()) / 2);
                paintMessage(graphics);
            } else {
                // Measured on the unswapped string; both orders hold the same characters, so the
                // width matches lines[0].
                font.drawText(graphics, lines[0], (canvas.getWidth() - font.textWidth(new StringBuffer().append(Integer.toString(((GameScreen) canvas).entryCounts[0])).append(" : ").append(Integer.toString(((GameScreen) canvas).entryCounts[1])).toString())) / 2, (canvas.getHeight() - font.lineHeight()) / 2);
            }
        }
    }

    public final void drawVictory(Graphics graphics, int index, byte side, int hold, int gap, boolean second) {
        if (!paused) {
            if (this.animTick == 0) {
                GameScreen.releaseSprites(buttons);
                buttons = null;

                buttons = new Sprite[]{((GameScreen) canvas).loadSpriteWithSize("051", ".png", 1, 12)};
                buttons[0].setFrame(5);
                buttons[0].setPosition2((canvas.getWidth() - buttons[0].width) / 2, (canvas.getHeight() - buttons[0].height) / 2);

                startScroll((byte) 0, second ? (byte) 1 : (byte) 14);
            } else if (this.animTick < 1000) {
                stepScroll();
                // Phase 1000 to 1999 shows buttons[0]; 2000 to 2000 + hold shows the team layout
                // built here.
                if (bonusDelay == pauseTicks) {
                    this.animTick = 1000;

                    // Units 0 to 9 belong to team 0 and 10 to 19 to team 1; the eleventh cell is
                    // the team's player.
                    int team = index == 0 ? 0 : 1;
                    int j;
                    int[][] cells = new int[11][3];

                    j = 0;
                    while (j < 10) {
                        cells[j][0] = units[j + 10 * team].startPosition[0];
                        // Depth is doubled for the layout; team 0 is then shifted up by a full
                        // field length.
                        cells[j][1] = units[j + 10 * team].startPosition[2] * 2;

                        // Only unit 0 gets kind 6.
                        if (j + 10 * team == 0) {
                            cells[j][2] = 6;
                        } else {
                            cells[j][2] = 5;
                        }

                        j++;
                    }

                    cells[10][0] = getPlayer(team).startPosition[0];
                    cells[10][1] = getPlayer(team).startPosition[2] * 2;
                    cells[10][2] = 5;

                    if (team == 0) {
                        j = 0;
                        while (j < cells.length) {
                            cells[j][1] -= fieldSize[1];
                            j++;
                        }
                    }
                    UiPanel.layoutItems((GameScreen) canvas, cells, fieldSize, gap, team == 0);

                    buttonLabels = new String[][]{font.wrap(GameScreen.tips[index], canvas.getWidth() - UiPanel.layoutMetrics[1])};
                    gridCells = new int[][]{{side * UiPanel.layoutMetrics[1] + (canvas.getWidth() - UiPanel.layoutMetrics[1]) / 2, (canvas.getHeight() + sprites[0].height) / 2 + stepSizes[1]}};

                    ballSpeeds[0] = 0;
                    ballSpeeds[1] = 0;

                    deltas[0] = canvas.getWidth();
                    deltas[1] = UiPanel.layoutMetrics[5];
                }
            } else if (ballSpeeds[1] == deltas[1] && this.animTick < 2000) {
                this.animTick = 2000;
            }

            this.animTick++;
            if (this.animTick >= 2000 + hold) {
                deltas[0] = 0;
                deltas[1] = 0;

                if (ballSpeeds[0] + ballSpeeds[1] == 0) {
                    this.animTick = 0;
                    gameState.advance();
                    return;
                }
            }
        }
        drawBackground(graphics, null, null);

        if (this.animTick >= 1000 && this.animTick < 2000) {
            buttons[0].paint(graphics);
        } else if (this.animTick >= 2000 && this.animTick <= 2000 + hold) {
            UiPanel.drawButtons(graphics, (1 - side) * (canvas.getWidth() - UiPanel.layoutMetrics[1]), (canvas.getHeight() - UiPanel.layoutMetrics[5]) / 2, false);
            sprites[0].setFrame(index);
            sprites[0].setPosition2(gridCells[0][0] - sprites[0].width / 2, gridCells[0][1] - sprites[0].height - font.lineHeight() / 2);
            sprites[0].paint(graphics);
            for (int j = 0; j < buttonLabels[0].length; j++) {
                font.drawText(graphics, buttonLabels[0][j], gridCells[0][0] - font.textWidth(buttonLabels[0][j]) / 2, gridCells[0][1] + j * font.lineHeight());
            }
        }

        // The message keeps drawing through the hold, including the buttons[0] phase.
        if (this.animTick <= 2000 + hold) paintMessage(graphics);
    }

    public final void drawSlideIn(Graphics graphics, int hold) {
        if (!paused) {
            if (this.animTick == 0) {
                GameScreen.releaseSprites(buttons);
                buttons = null;

                buttons = new Sprite[]{((GameScreen) canvas).loadSpriteWithSize("017", ".png", 1, 3)};

                UiPanel.loadLabels((GameScreen) canvas, ((GameScreen) canvas).getStatRow(0));

                playSound(4);

                ballSpeeds[0] = 0;
                ballSpeeds[1] = 0;

                deltas[0] = canvas.getWidth();
                deltas[1] = buttons[0].height * 2;

                startScroll((byte) 0, (byte) 2);
            } else if (this.animTick < 1000 && ballSpeeds[1] == deltas[1]) {
                this.animTick = 1000;
            }

            stepScroll();

            this.animTick++;
            if (this.animTick >= 1000 + hold) {
                deltas[0] = 0;
                deltas[1] = 0;

                if (ballSpeeds[0] + ballSpeeds[1] == 0) {
                    this.animTick = 0;
                    gameState.advance();
                    return;
                }
            }
        }
        drawBackground(graphics, null, null);

        if (this.animTick >= 1000 && this.animTick <= 1000 + hold) {
            UiPanel.drawDpad(graphics, font, canvas.getWidth() - 75, canvas.getHeight() / 2);
            // deltas[1] is two sprite heights during the hold, so frames 0 and 1 are stacked and
            // centred vertically.
            for (int i = 0; i < deltas[1] / buttons[0].height; i++) {
                buttons[0].setFrame(i);
                buttons[0].setPosition2(0, (canvas.getHeight() - deltas[1]) / 2 + i * buttons[0].height);
                buttons[0].paint(graphics);
            }
            paintMessage(graphics);
        }
    }
}
