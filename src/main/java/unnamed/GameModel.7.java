package unnamed;
import javax.microedition.lcdui.Graphics;

// Intro and transition animations, the outcome screen, the HUD, the power meter,
// the shot bar and the AI choice of action.
// Members of GameModel used here but declared elsewhere in the class:
//   private final int[][] cornerOffsets
//   public final void playSound(int sound)
//   private void drawRectOutline(Graphics graphics, int[] bounds)
//   private boolean canAimCue()
//   public final void chooseNextMove(int unit)
//   private int scorePiece(int unit)
//   public final void stepScroll()
//   private void paintMessage(Graphics graphics)
//   private void drawHud(Graphics graphics)
//   private void paintPowerBar(Graphics graphics)
//   public final void paintPanel(Graphics graphics)
public final class GameModel extends GameBase {
    private int[] ballSpeeds = new int[2];
    /**
     * deltas holds what the transition and outcome screens open to. ballSpeeds is compared against
     * it to tell when opening and closing have finished.
     */
    private int[] deltas = new int[2];
    private int[] scratch = new int[2];
    private final int[] stepSizes = {10, 5};
    private final int[] boxSize = {108, 250};
    public int aiAction = 0;
    private final int[][] frameRects = {{36, 44, 43, 75, 0, 0}, {36, 0, 43, 44, -24, 28}, {0, 15, 36, 104, -26, -35}, {0, 0, 17, 22, -24, -49}, {17, 0, 17, 22, -24, -49}};
    private final int[] colors = {2031360, 16580352, 16287745};
    public byte actionPoints;

    private void chooseAiAction(int ballProgress, int selectedUnit) {

        if(selectedUnit < 10) {

            // For units below 10, progress under half of scorePiece gives 5 and under scorePiece
            // gives 0. The next two bands are sized by computeDamage times the accuracy percent
            // and give 1 and 2; beyond them the action is 3. With scorePiece 40, short damage 20,
            // long damage 50 and accuracy 80: 5 below 20, 0 below 40, 1 below 56, 2 below 80, else
            // 3.
            if(ballProgress < scorePiece(selectedUnit)) {

                if(ballProgress < scorePiece(selectedUnit) / 2) {
                    aiAction = 5;
                } else {
                    aiAction = 0;
                }

            } else if(ballProgress < scorePiece(selectedUnit) + units[selectedUnit].computeDamage(units[selectedUnit].spawn[0], 40) * computeAccuracy(selectedUnit) / 100) {
                aiAction = 1;
            } else if(ballProgress < scorePiece(selectedUnit) + units[selectedUnit].computeDamage(units[selectedUnit].spawn[0] + units[selectedUnit].spawn[1], 80) * computeAccuracy(selectedUnit) / 100) {
                aiAction = 2;
            } else {
                aiAction = 3;
            }

            // Near the middle of the side's own end (z = 0 for side 0, z = screenSize[1] for side
            // 1), action 1 is re-checked. "Near" means x distance plus z distance below 2550 +
            // 1540 = 4090. There z must lie strictly between 2310 and 5610 to keep 1; otherwise
            // the action becomes 2.
            if(aiAction == 1 && Math.abs(units[selectedUnit].position[0] - screenSize[0] / 2) + Math.abs(units[selectedUnit].position[2] - (units[selectedUnit].ownerSide == 0 ? 0 : screenSize[1])) < screenSize[0] / 4 + screenSize[1] / 10) {

                if(units[selectedUnit].position[2] > panelSize[1] && units[selectedUnit].position[2] < panelSize[0]) {
                    aiAction = 1;
                } else {
                    aiAction = 2;
                }

            }
        } else {

            // Units 10 and up give 5 below a quarter and 0 below half of scorePiece. From half to
            // scorePiece they already get 1. The band for 2 is widened by half of what remains up
            // to 100; with the numbers above it ends at 80 + (100 - 80) / 2 = 90.
            if(ballProgress < scorePiece(selectedUnit) / 2) {

                if(ballProgress < scorePiece(selectedUnit) / 4) {
                    aiAction = 5;
                } else {
                    aiAction = 0;
                }
            } else if(ballProgress < scorePiece(selectedUnit) + units[selectedUnit].computeDamage(units[selectedUnit].spawn[0], 40) * computeAccuracy(selectedUnit) / 100) {
                aiAction = 1;
            } else if(ballProgress < scorePiece(selectedUnit) + units[selectedUnit].computeDamage(units[selectedUnit].spawn[0] + units[selectedUnit].spawn[1], 80) * computeAccuracy(selectedUnit) / 100 + (100 - (scorePiece(selectedUnit) + units[selectedUnit].computeDamage(units[selectedUnit].spawn[0] + units[selectedUnit].spawn[1], 80) * computeAccuracy(selectedUnit) / 100)) / 2) {
                aiAction = 2;
            } else {
                aiAction = 3;
            }

            if(aiAction == 1 && Math.abs(units[selectedUnit].position[0] - screenSize[0] / 2) + Math.abs(units[selectedUnit].position[2] - (units[selectedUnit].ownerSide == 0 ? 0 : screenSize[1])) < screenSize[0] / 4 + screenSize[1] / 10) {

                if(units[selectedUnit].position[2] > panelSize[1] && units[selectedUnit].position[2] < panelSize[0]) {
                    aiAction = 1;
                } else {
                    aiAction = 2;
                }

            }

        }
    }

    /**
     * Percent chance, at most 100, taken from the unit's position. Outside the central x band (x
     * below 2295 or above 7905) it starts at 75. Beyond z 2310 from the side's own end it loses 25
     * for every further 1540, with no lower bound here. A side-0 unit at z 3850 loses 25; at 7700
     * it loses 87.
     */
    private int computeAccuracy(int unit) {
        int chance = 100;


        if(units[unit].position[0] < (screenSize[0] - panelSize[0]) / 2 || units[unit].position[0] > screenSize[0] - (screenSize[0] - panelSize[0]) / 2) {
            chance = 75;
        }

        if(units[unit].position[2] > panelSize[1] && units[unit].ownerSide == 0) {
            chance -= 25 * (units[unit].position[2] - panelSize[1]) / (screenSize[1] / 4 - panelSize[1]);
        } else if(units[unit].position[2] < screenSize[1] - panelSize[1] && units[unit].ownerSide == 1) {
            chance -= 25 * (screenSize[1] - units[unit].position[2] - panelSize[1]) / (screenSize[1] / 4 - panelSize[1]);
        }
        return chance;
    }

    private int scrollOffset;
    private int animTick2;
    private int animTick3;
    private Sprite[] buttons;
    private String[] lines;
    public static final int[] timings = {2000, 600, 250};
    public static final int[] screenSize = {10200, 15400};
    /**
     * screenSize must stay declared above panelSize because static initializers run in textual
     * order. The values are 5610 and 2310.
     */
    public static final int[] panelSize = {screenSize[0] * 11 / 20, screenSize[1] * 3 / 20};
    private final int[] barSize = {screenSize[0] * 15 / 20, screenSize[1] * 6 / 20};
    private int[] powerBarRect = {70, 307, 100, 11};

    /**
     * This needs cornerOffsets to be assigned before this instance initializer runs. The rows are
     * the four corners of the screenSize area, each shifted by cornerOffsets, with y kept at 0.
     */
    private final int[][] spawnPoints = {
            {cornerOffsets[0][0], 0, cornerOffsets[0][1]},
            {screenSize[0] + cornerOffsets[1][0], 0, cornerOffsets[1][1]},
            {cornerOffsets[2][0], 0, screenSize[1] + cornerOffsets[2][1]},
            {screenSize[0] + cornerOffsets[3][0], 0, screenSize[1] + cornerOffsets[3][1]}
    };

    /**
     * The centre of each end, 200 in from the end line.
     */
    private final int[][] spawnPoints2 = {
            {screenSize[0] / 2, 0, screenSize[1] - 200},
            {screenSize[0] / 2, 0, 200}
    };
    private final int[] centerPoint = {screenSize[0] / 2, 90, screenSize[1] / 2};
    private String[] labels = new String[22];
    private Background background2;
    public Scene scene;
    public Unit[] units = new Unit[20];
    public Cursor cursor;
    private long lastFrameTime;
    private GameState gameState;
    private int animTick;
    private String[] hints;
    private boolean paused;
    private String musicName;
    private String messageText;
    private boolean active;
    private int[] midline = {screenSize[1] / 2, 0};
    private BitmapFont font;
    private int[] lastPosition = new int[3];

    private Sprite[] iconSprites = new Sprite[3];

    private byte focus = -1;
    private byte direction;

    private int gameTick = 0;
    private int blink;
    private byte effect = 0;
    private Sprite buttonCenter;
    private int bonusTimer;
    private Sprite[] arrowSprites = new Sprite[2];
    private Sprite ballSprite;
    private byte overlayMode;
    private boolean hasItem;

    /**
     * The intro sprite advances one frame per five ticks, and the game state advances after its
     * last frame. Nothing moves while paused, but the sprite is still painted.
     */
    public final void drawIntro(Graphics graphics) {

        if(!paused) {

            if(animTick == 0) {

                GameScreen.releaseSprites(buttons);
                buttons = null;
                buttons = new Sprite[]{
                        ((GameScreen) canvas).loadSpriteWithSize("059", ".png", 2, 4)
                };

                buttons[0].setPosition2((canvas.getWidth() - buttons[0].width) / 2, (canvas.getHeight() - buttons[0].height) / 2);

                playSound(3);
            }

            animTick++;

            if(animTick % 5 == 0) {
                if(buttons[0].frame == buttons[0].getFrameCount() - 1) {

                    animTick = 0;
                    gameState.reset();
                    gameState.advance();
                    return;
                }


                buttons[0].nextFrame();

                // A sound plays on every even frame: 0 on the next-to-last frame, 3 on the others.
                if(buttons[0].frame % 2 == 0) {
                    if(buttons[0].frame == buttons[0].getFrameCount() - 2) {
                        playSound(0);
                    } else {
                        playSound(3);
                    }
                }
            }
        }

        buttons[0].paint(graphics);
    }

    /**
     * The transition opens the view, shows the phases, then closes. animTick below 1000 is the
     * opening, and 1000 to 1000 + state * phases is the shown part. At its end deltas are zeroed,
     * and the state advances once both ballSpeeds are back to 0.
     */
    private void drawTransition(Graphics graphics, byte unit, int state) {

        int size = 0;
        int phases;

        // Unit 0 gets three phases, unit 2 gets one, and every other unit gets two, including 3,
        // where the inner test can never hold. The shown stretch lasts state * phases ticks after
        // tick 1000.
        phases = unit == 2 ? 1 : unit == 3 ? unit == 0 ? 3 : 2 : unit == 0 ? 3 : 2;

        if(!paused) {

            if(animTick == 0) {

                GameScreen.releaseSprites(buttons);
                buttons = null;

                if(unit == 3) {
                    buttons = new Sprite[]{
                            ((GameScreen) canvas).loadSpriteWithSize("093", ".png", 2, 5),
                            ((GameScreen) canvas).loadSpriteFile("071", ".png")
                    };
                } else {
                    buttons = new Sprite[]{
                            ((GameScreen) canvas).loadSpriteWithSize("093", ".png", 2, 5),
                            ((GameScreen) canvas).loadSpriteWithSize("092", ".png", 1, 3)
                    };
                }

                ballSpeeds[0] = 0;
                ballSpeeds[1] = 0;

                deltas[0] = canvas.getWidth();

                if (unit == 0 || unit == 2 || unit == 3) {
                    this.lines = new String[]{""};
                    String label = new StringBuffer().append(((GameScreen) canvas).getText("MFN")).append("     ").toString();

                    // repeat the label until it covers the screen width
                    for(int w = 0; w < canvas.getWidth(); w += font.stringWidth(label)) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(this.lines[0]);
                        buffer.append(label);
                        String[] target = this.lines;
                        target[0] = buffer.toString();
                    }

                    // The text is doubled so that shifting it left by animTick3 % (width / 2)
                    // still covers the screen and the ticker wraps without a gap.
                    String doubled = new StringBuffer().append(this.lines[0]).append(this.lines[0]).toString();
                    this.lines[0] = doubled;
                    // This leaves room for two sprite rows plus two text strips with their
                    // shadows.
                    deltas[1] = 2 * buttons[0].height + 2 * (font.getHeight() + UiPanel.shadowColors.length);

                } else {
                    deltas[1] = 2 * buttons[0].height;
                }
            } else if(animTick < 1000 && ballSpeeds[1] == deltas[1]) {
                animTick = 1000;

                if(unit == 0 || unit == 2 || unit == 3) {
                    playSound(1);
                } else {
                    playSound(2);
                }
            }

            animTick++;

            if(animTick >= 1000 + state * phases) {

                // The targets are zeroed only once, on the first tick past the last phase.
                if(animTick == 1000 + state * phases) {
                    deltas[0] = 0;
                    deltas[1] = 0;
                } else if(ballSpeeds[0] + ballSpeeds[1] == 0) {
                    animTick = 0;
                    gameState.advance();
                    return;
                }
            }
        }

        if(animTick < 1000 || animTick >= 1000 + state * phases) {
            drawScene(graphics, null, null);
            return;
        }


        if (animTick < 1000 + state * phases) {
            int[][] matrix = (int[][]) null;
            boolean[][] mirrorX = (boolean[][]) null;

            // phase runs from 0 to phases - 1 and never goes above 2, so matrix below is always
            // assigned before the grid loop uses it.
            int phase = (animTick - 1000) / state;
            int blinkFrame = animTick3 % 10 / 5;

            if(unit == 2 && phase == 0) {
                phase = 1;
            }

            if(phase != 0 && phase != 1) {
                if(phase == 2) {
                    matrix = new int[][]{
                            {4 + blinkFrame, 4 + blinkFrame},
                            {6 + blinkFrame, 6 + blinkFrame}
                    };

                    mirrorX = new boolean[][]{
                            {false, true},
                            {false, true}
                    };

                }
            } else {
                matrix = new int[][]{
                        {0, 1},
                        {2, 3}
                };

                mirrorX = new boolean[2][2];
            }

            for(int row = 0; row < matrix.length; row++) {
                for(int col = 0; col < matrix[row].length; col++) {

                    buttons[0].setMirrored(mirrorX[row][col]);
                    buttons[0].setFrame(matrix[row][col]);

                    buttons[0].setPosition2(col * buttons[0].width, (canvas.getHeight() / 2) + (row - 1) * buttons[0].height);
                    buttons[0].paint(graphics);
                }

            }

            if(unit == 0 || unit == 2) {

                if(phase == 0) {
                    buttons[1].setFrame(0);
                    // The sprite slides in over the first half of the phase, then Math.min holds
                    // it at x = 0. With state 20 and a 40 px sprite, x is -40 at tick 1000, -20 at
                    // 1005 and 0 from 1010 on.
                    buttons[1].setPosition2(Math.min(0, -buttons[1].width * (1000 + state / 2 * (1 + phase) - animTick) / (state / 2)), (canvas.getHeight() - buttons[1].height) / 2);
                    buttons[1].paint(graphics);
                } else if(phase == 1) {
                    buttons[1].setFrame(1);
                    // The sprite moves from fully off the left edge to the centred x (width -
                    // spriteWidth) / 2 over one phase. On a 240 px screen with a 40 px sprite it
                    // goes from -40 to 100.
                    buttons[1].setPosition2(-buttons[1].width + (canvas.getWidth() / 2 + buttons[1].width / 2) * ((animTick - 1000) % state) / state, (canvas.getHeight() - buttons[1].height) / 2);
                    buttons[1].paint(graphics);
                } else {
                    buttons[0].setMirrored(false);
                    buttons[0].setFrame(8 + blinkFrame);

                    buttons[0].setPosition2((canvas.getWidth() - buttons[0].width) / 2, (canvas.getHeight() - buttons[0].height) / 2);
                    buttons[0].paint(graphics);
                }

            } else if(unit == 1) {
                buttons[1].setFrame(2);

                // After phase 0 the sprite keeps the last position it was given.
                if(phase == 0) {
                    buttons[1].setPosition2(-buttons[1].width + (canvas.getWidth() / 2 + buttons[1].width / 2) * ((animTick - 1000) % state) / state, (canvas.getHeight() - buttons[1].height) / 2);
                }

                buttons[1].paint(graphics);
            } else if(unit == 3) {
                if(phase == 0) {
                    buttons[1].setPosition2(-buttons[1].width + (canvas.getWidth() / 2 + buttons[1].width / 2) * ((animTick - 1000) % state) / state, (canvas.getHeight() - buttons[1].height) / 2);
                }

                buttons[1].paint(graphics);
            }


            if (unit == 0 || unit == 2 || unit == 3) {

                // The top strip sits just inside the upper edge of the opening, below its shadow;
                // the bottom strip ends at the lower edge.
                int[] rows = {(canvas.getHeight() - deltas[1]) / 2 + UiPanel.shadowColors.length, (canvas.getHeight() + deltas[1]) / 2 - font.getHeight()};

                for(int i = 0; i < rows.length; i++) {
                    UiPanel.drawShadow(graphics, 0, rows[i], canvas.getWidth(), 0, (byte) -1);
                    graphics.setColor(6234);
                    graphics.fillRect(0, rows[i], canvas.getWidth(), font.getHeight());
                    font.drawString(graphics, lines[0], -(animTick3 % (font.stringWidth(lines[0]) / 2)), rows[i]);
                    UiPanel.drawShadow(graphics, 0, rows[i] + font.getHeight(), canvas.getWidth(), 0, (byte) 1);
                }

            } else if(unit == 1) {
                UiPanel.drawShadow(graphics, 0, (canvas.getHeight() - deltas[1]) / 2, canvas.getWidth(), 0, (byte) -1);
                UiPanel.drawShadow(graphics, 0, (canvas.getHeight() + deltas[1]) / 2, canvas.getWidth(), 0, (byte) 1);
            }
        }
    }

    /**
     * The outcome screen picks a message and an emblem frame on tick 0 and opens to the 75 px
     * frame height. It stays up for state ticks, then closes and advances the state.
     */
    public final void drawOutcome(Graphics graphics, byte unit, int state) {
        int index;
        int score;
        if (paused) {
        } else {
            if (animTick != 0) {
                if (animTick < 1000) {
                    stepScroll();
                    if (ballSpeeds[1] == deltas[1]) {
                        animTick = 1000;
                        playSound(0);
                    }
                }
            } else {
                switch (unit) {
                    case 0:
                        score = ((GameScreen) canvas).entryCounts[0];
                        index = ((GameScreen) canvas).entryCounts[1];
                        // A positive difference gives message 6, zero gives 8, and a negative one
                        // gives 7.
                        score -= index;

                        if (score < 0) {
                            setMessage((byte) 0, (byte) 7);
                        } else if (score == 0) {
                            setMessage((byte) 0, (byte) 8);
                        } else {
                            setMessage((byte) 0, (byte) 6);
                        }

                        break;
                    case 1:
                        setMessage((byte) 0, (byte) 9);
                        break;
                    case 2:
                        setMessage((byte) 0, (byte) 10);
                        break;
                    case 3:
                        setMessage((byte) 0, (byte) 11);
                        break;
                    case 6:
                        setMessage((byte) 0, (byte) 15);
                        break;
                    case 7:
                        score = ((GameScreen) canvas).entryCounts[0];
                        index = ((GameScreen) canvas).entryCounts[1];
                        score -= index;

                        if (((GameScreen) canvas).getActivePair()[0] != 0) {
                            score = -score;
                        }

                        if(score == 0) {
                            setMessage((byte) 0, (byte) 18);
                        } else {
                            setMessage((byte) 0, (byte) 4);
                        }
                        break;
                    case 8:
                        setMessage((byte) 0, (byte) 22);
                        break;
                    case 9:
                        setMessage((byte) 0, (byte) 23);
                        break;
                    case 10:
                        setMessage((byte) 0, (byte) 24);
                }

                GameScreen.releaseSprites(buttons);
                buttons = null;
                buttons = new Sprite[]{((GameScreen) canvas).loadSpriteFile("094", ".png"), ((GameScreen) canvas).loadSpriteWithSize("051", ".png", 1, 12)};
                switch(unit) {
                    case 0:
                        buttons[1].setFrame(1); break;
                    case 2:
                        buttons[1].setFrame(0); break;
                    case 3:
                        buttons[1].setFrame(7); break;
                    case 6:
                        buttons[1].setFrame(3); break;
                    case 7:
                        buttons[1].setFrame(10); break;
                    case 8:
                        buttons[1].setFrame(9); break;
                    case 9:
                        buttons[1].setFrame(8); break;
                    case 10:
                        buttons[1].setFrame(11); break;
                    default:
                        buttons[1].setFrame(2);
                }

                score = (canvas.getWidth() - buttons[1].width) / 2;
                buttons[1].setPosition2(score, (canvas.getHeight() - buttons[1].height) / 2);
                ballSpeeds[0] = 0;
                ballSpeeds[1] = 0;
                deltas[0] = canvas.getWidth();
                deltas[1] = frameRects[0][3];
            }

            animTick++;

            // Unlike the transition, the targets are zeroed on every tick from here until both
            // ballSpeeds reach 0.
            if(animTick >= 1000 + state) {
                deltas[0] = 0;
                deltas[1] = 0;
                if(ballSpeeds[0] + ballSpeeds[1] == 0) {

                    animTick = 0;
                    gameState.advance();
                    return;
                }
            }
        }

        switch(unit) {
            case 2:
            case 3:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        }

        drawScene(graphics, null, null);

        if(animTick >= 1000 && animTick <= 1000 + state) {
            int[] parts = {0, 1};

            for(int j = 0; j < parts.length; j++) {
                // Each frameRects row is {x, y, w, h, dx, dy} within sprite 094. Pieces 0 and 1
                // are drawn against the right edge, centred on the 75 px frame and shifted by dx,
                // dy.
                buttons[0].setPosition2(canvas.getWidth() - frameRects[0][2] + frameRects[parts[j]][4], (canvas.getHeight() - frameRects[0][3]) / 2 + frameRects[parts[j]][5]);
                buttons[0].paintClipped(graphics, frameRects[parts[j]][0], frameRects[parts[j]][1], frameRects[parts[j]][2], frameRects[parts[j]][3]);
            }

            // The emblem appears from the fourth tick after the opening.
            if(animTick > 1003) {
                buttons[1].paint(graphics);
            }
        }

        // The message stays up through the opening and the shown stretch, but not during the
        // close.
        if(animTick <= 1000 + state) {
            paintMessage(graphics);
        }
    }


    /**
     * This saves the current soft-key labels. Calling pause again before resume would save the
     * help and exit labels over them.
     */
    public final void pause() {
        paused = true;
        musicName = super.title;
        messageText = super.subtitle;
        setLabels(GameScreen.labelHelp, GameScreen.labelExit);
    }

    public final void resume() {
        paused = false;
        setLabels(musicName, messageText);
    }

    public final void drawMessages(Graphics graphics) {
        if(paused) {

            // The frame is two lines taller than the hints, leaving one line of margin above and
            // below the centred text.
            UiPanel.drawFrameWithArrows(graphics, 0, (canvas.getHeight() - font.getHeight() * (hints.length + 2)) / 2, canvas.getWidth(), font.getHeight() * (hints.length + 2));

            for(int i = 0; i < hints.length; i++) {
                font.drawString(graphics, hints[i], (canvas.getWidth() - font.stringWidth(hints[i])) / 2, (canvas.getHeight() - font.getHeight() * hints.length) / 2 + i * font.getHeight());
            }
        }
    }

    private void drawCursor(Graphics graphics) {
        if(canAimCue()) {
            if(gameState.state == 10) {
                // The animation advances on every fourth call.
                if(bonusTimer++ >= 3) {
                    bonusTimer = 0;
                    buttonCenter.nextFrame();
                }
                buttonCenter.setPosition2((canvas.getWidth() - buttonCenter.width) / 2, boxSize[1]);
                buttonCenter.paint(graphics);
            }
        }
    }

    /**
     * The drawing order sets the layering; the HUD goes last so it covers everything else.
     */
    public final void paint(Graphics graphics) {
        background2.render(graphics);
        drawCursor(graphics);
        gameState.paint(graphics);
        drawMessages(graphics);
        ((GameScreen) canvas).drawFooter(graphics, super.title, super.subtitle);
        // actionPoints 2 and 3 are the shot bar's run and result. Otherwise the power meter or a
        // label takes this spot.
        if(actionPoints != 2 && actionPoints != 3) {
            if(cursor.lastMove == 0) {
                drawPowerMeter(graphics);

                if(gameState.state == 10 && !paused) {
                    if(!units[0].scaled && units[0].getState() != 18) {
                        iconSprites[0].paint(graphics);
                    } else {
                        iconSprites[1].paint(graphics);
                    }
                }
            } else if(cursor.lastMove != -1) {
                // lastMove indexes labels, so it must stay below 22.
                font.drawString(graphics, labels[cursor.lastMove], (canvas.getWidth() - font.stringWidth(labels[cursor.lastMove])) / 2, canvas.getHeight() - font.getHeight());
            } else if(cursor.pattern == 2 || cursor.pattern == 1) {
                font.drawString(graphics, labels[cursor.difficulty == 0 ? 21 : 20], (canvas.getWidth() - font.stringWidth(labels[cursor.difficulty == 0 ? 21 : 20])) / 2, canvas.getHeight() - font.getHeight());
            }
        } else {
            drawShotBar(graphics);
        }

        // effect takes precedence; the panel is painted only while effect is 0.
        if(effect != 0) {
            paintPowerBar(graphics);
        } else if(overlayMode != 0) {
            paintPanel(graphics);
        }

        drawHud(graphics);

        if(System.currentTimeMillis() - lastFrameTime != 0) {
            lastFrameTime = System.currentTimeMillis();
        }

        if(hasItem) {
            graphics.setColor(15790320);
            graphics.fillRect(0, 0, 5, 5);
        }

    }

    private void drawPowerMeter(Graphics graphics) {
        graphics.setColor(9612283);
        graphics.fillRect(powerBarRect[0] + 1, powerBarRect[1] + 1, powerBarRect[2] - 2, powerBarRect[3] - 2);
        // The outer outline flashes white on alternate animTick3 values while units[0].scaled is
        // set.
        if(units[0].scaled && animTick3 % 2 == 0) {
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(1454726);
        }
        drawRectOutline(graphics, new int[]{powerBarRect[0], powerBarRect[1], powerBarRect[2], powerBarRect[3]});
        graphics.setColor(70231);
        graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, powerBarRect[2] - 6, powerBarRect[3] - 6);

        // With blink set, the fill is hidden for 2 of every 6 animTick3 values.
        if((blink != 0 && animTick3 % 6 < 4) || blink == 0) {

            if(((GameScreen) canvas).progress < 40) {
                graphics.setColor(0xff0000);
            } else {
                graphics.setColor(15857695);
            }

            // The fill width is progress percent of the inner width. With the 100 px bar the inner
            // width is 94, so progress 50 fills 47 px.
            graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, (powerBarRect[2] - 6) * ((GameScreen) canvas).progress / 100, powerBarRect[3] - 6);
        }

        // This is drawn after the fill so the inner outline frames it.
        graphics.setColor(2572580);
        drawRectOutline(graphics, new int[]{powerBarRect[0] + 2, powerBarRect[1] + 2, powerBarRect[2] - 4, powerBarRect[3] - 4});

        // Only one arrow plays at a time. Arrow 0 starts when progress reaches 40 while gameTick
        // is below 40, and arrow 1 starts likewise at 100.
        if(focus == -1) {
            if(gameTick < 40 && ((GameScreen) canvas).progress >= 40) {
                focus = 0;
                arrowSprites[0].setFrame(0);
                // direction drops by one each time the last frame is reached, so 2 plays the
                // animation twice.
                direction = 2;
            } else if(gameTick < 100 && ((GameScreen) canvas).progress >= 100) {
                focus = 1;
                arrowSprites[1].setFrame(0);
                direction = 2;
            }
        }

        if(focus != -1) {

            arrowSprites[focus].paint(graphics);

            if(arrowSprites[focus].frame + 1 < arrowSprites[focus].getFrameCount()) {
                arrowSprites[focus].nextFrame();
                return;
            }

            if(--direction == 0) {
                focus = -1;
                return;
            }

            arrowSprites[focus].setFrame(0);
        }
    }


    /**
     * While actionPoints is 2 the marker crosses the bar. At 100 percent it switches to 3, which
     * flashes the bar for a few ticks before going back to 0.
     */
    private void drawShotBar(Graphics graphics) {
        if (paused) {
        } else if (actionPoints == 2) {

            byte lastMove = 5;
            if(((GameScreen) canvas).getStage() == 1) {
                lastMove = 7;
            } else if(((GameScreen) canvas).getStage() == 2){
                lastMove = 9;
            }

            // The marker moves this many percent per tick: 6 normally, 9 on stage 1, 12 on stage 2
            // (20 * 5 / 15, 20 * 7 / 15, 20 * 9 / 15).
            scrollOffset += 20 * lastMove / 15;
        } else {
            animTick2++;

            // The bar is dismissed after five ticks. Only then does the AI pick for the cursor's
            // unit, and only when cursor.state is 6 and facing is 0.
            if(animTick2 > 4) {
                actionPoints = 0;
                if(cursor.state == 6 && cursor.facing == 0) {
                    chooseAiAction(scrollOffset, cursor.lastMove);
                    chooseNextMove(cursor.lastMove);
                }
            }

            // Even ticks skip drawing, so the bar blinks.
            if(animTick2 % 2 == 0) {
                return;
            }
        }

        graphics.setColor(9612283);
        graphics.fillRect(powerBarRect[0] + 1, powerBarRect[1] + 1, powerBarRect[2] - 2, powerBarRect[3] - 2);
        graphics.setColor(1454726);
        drawRectOutline(graphics, new int[]{powerBarRect[0], powerBarRect[1], powerBarRect[2], powerBarRect[3]});
        graphics.setColor(2572580);
        drawRectOutline(graphics, new int[]{powerBarRect[0] + 2, powerBarRect[1] + 2, powerBarRect[2] - 4, powerBarRect[3] - 4});
        graphics.setColor(70231);
        graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, powerBarRect[2] - 6, powerBarRect[3] - 6);
        graphics.setColor(16241664);
        // The highlight starts at scorePiece(0) percent and spans the bands where chooseAiAction
        // picks 1 or 2 for unit 0. The /10000 joins two percentages: damage 30 at accuracy 75 on
        // the 94 px inner width gives 94 * 30 * 75 / 10000 = 21 px.
        graphics.fillRect(powerBarRect[0] + 3 + (powerBarRect[2] - 6) * scorePiece(0) / 100, powerBarRect[1] + 3, (powerBarRect[2] - 6) * units[0].computeDamage(units[0].spawn[0] + units[0].spawn[1], 80) * computeAccuracy(0) / 10000, powerBarRect[3] - 6);
        ballSprite.setPosition2(powerBarRect[0] + 3 - ballSprite.width / 2 + (powerBarRect[2] - 6) * scrollOffset / 100, powerBarRect[1] + (powerBarRect[3] - ballSprite.height) / 2);
        ballSprite.paint(graphics);

        // The result for unit 0 is chosen as soon as the marker reaches the end.
        if(!paused && scrollOffset >= 100 && actionPoints == 2) {
            actionPoints = 3;
            animTick2 = 0;
            chooseAiAction(scrollOffset, 0);
        }

    }

}
