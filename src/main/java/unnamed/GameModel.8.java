package unnamed;
import javax.microedition.lcdui.Graphics;

public final class GameModel extends GameBase {

    /**
     * Field units. panelSize is 5610 x 2310 and barSize 7650 x 4620. The same 11/20 and 3/20
     * fractions size the large boxes in drawDial.
     */
    public static final int[] screenSize = new int[] { 10200, 15400 };
    public static final int[] panelSize = new int[] { screenSize[0] * 11 / 20, screenSize[1] * 3 / 20};
    private final int[] barSize               = new int[] { screenSize[0] * 15 / 20, screenSize[1] * 6 / 20};
    public static final int[] timings          = new int[] { 2000, 600, 250 };
    /**
     * Triples are (x, 0, z). Indices 0 and 2 are the plane coordinates that drawDial maps onto
     * width and height.
     */
    private final int[][] spawnPoints             = new int[][] {{cornerOffsets[0][0], 0, cornerOffsets[0][1]}
    ,{screenSize[0] + cornerOffsets[1][0], 0, cornerOffsets[1][1]}
    ,{cornerOffsets[2][0], 0, screenSize[1] + cornerOffsets[2][1]}
    ,{screenSize[0] + cornerOffsets[3][0], 0, screenSize[1] + cornerOffsets[3][1]}
    };
    private final int[][] spawnPoints2            = new int[][] {{screenSize[0] / 2, 0, screenSize[1] - 200}
    ,{screenSize[0] / 2, 0, 200}
    };
    private final int[] startPosition             = new int[] { screenSize[0] / 2, 90, screenSize[1] / 2};
    private String[] labels                   = new String[22];
    public Agent[] units                     = new Agent[20];
    public Hero cursor;
    public int[] order                    = new int[20];
    private GameState gameState;
    private UiPanel background;
    private boolean paused;
    public int activeIndex;
    private SpriteRegistry font;
    private int[] ballSpeeds           = new int[2];
    private int[] deltas          = new int[2];
    private int[] scratch          = new int[2]; // interpolation rate
    private final int[] stepSizes             = new int[] { 10, 5};
    /**
     * Read from the canvas, which the superclass constructor has set by the time field
     * initializers run. Indexed by ownerSide for unit fill colours.
     */
    public final int[] screenBounds          = new int[] { ((GameScreen) super.canvas).playerColors[0], ((GameScreen) super.canvas).playerColors[1]};
    public final int[] highlightColors        = new int[] { 13995560, 16754176};
    private Sprite[] sprites              = new Sprite[3];
    private int selectedIndex;
    private int activeIndex2;
    private int animTick3;
    private final int[] effectValues          = new int[] { 100, -100, -10, 30, -20, -30};
    private int[] activeBalls           = new int[] { -1, -1};
    private final int[] colors                = new int[] { 2031360, 16580352, 16287745};
    private int[] guardCooldowns     = new int[2];
    private int flashTime;
    private final String[] imageNames;
    private final byte[][] animCodes;
    private Sprite bonusSprite;
    private byte margin;
    private int bonusDelay;
    private int pauseTicks;

    /**
     * Score from a unit's Manhattan distance to the centre of its own goal line (z = 0 for side 0,
     * otherwise the far edge). Example with zero cooldowns: range 5100; distance 10000 is cut to
     * 4590; computeDamage 40 gives 60 * 4590 / 5100 = 54. range must stay positive.
     */
    private int scorePiece(int index) {
        int range = screenSize[0] / 2 - this.guardCooldowns[0] + this.guardCooldowns[1];
        int distance = Math.abs(this.units[index].position[0] - screenSize[0] / 2) + Math.abs(this.units[index].position[2] - (this.units[index].ownerSide == 0?0:screenSize[1]));
        // Phase 18 uses range 7650 + 4620 = 12270 and no distance cap, so the result can exceed
        // 100 minus the damage.
        if(this.gameState.phase == 18) {
            range = this.barSize[0] + this.barSize[1];
        } else {
            if(distance > range) {
                distance = range * 90 / 100;
            }
        }

        return (100 - this.units[index].computeDamage(this.units[index].spawn[0] + this.units[index].spawn[1], 80)) * distance / range;
    }

    /**
     * Builds one unit centred in its column. Example with 4 columns: column 1 gives x = 1275 +
     * 2550 = 3825 and base z = 7700. Side 1 always reads stat row 0; side 0 reads the active
     * player's row.
     */
    private Agent createPiece(byte role, int column, int columns, byte side) {
        int[] origin = new int[] { screenSize[0] * column / columns, 0};
        int[] position = new int[] { screenSize[0] / (columns * 2) + screenSize[0] * column / columns, 0, screenSize[1] / 2};
        int skill = 30;
        switch(role) {
        case 0:
            if(side == 0) {
                origin[1] = 0;
                // 15400 / 12 is truncated to 1283 before the multiply, so the shift is 6415 and z
                // becomes 1285 (side 0) or 14115 (side 1).
                position[2] -= screenSize[1] / 12 * 5;
            } else {
                origin[1] = screenSize[1] / 3;
                position[2] += screenSize[1] / 12 * 5;
            }

            // Skill is 30 plus a quarter of two stats. Example: 80 and 60 give 30 + 140 * 50 / 200
            // = 65. An unknown role keeps 30.
            skill = 30 + (((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getActivePlayer())[3] + ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getActivePlayer())[2]) * 50 / 200;
            break;
        case 1:
            origin[1] = screenSize[1] / 6;
            if(side == 0) {
                position[2] -= screenSize[1] / 4;
            } else {
                position[2] += screenSize[1] / 4;
            }

            // One stat only: 80 gives 30 + 20 = 50. z becomes 3850 or 11550.
            skill = 30 + ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getActivePlayer())[3] * 50 / 200;
            break;
        case 2:
            if(side == 0) {
                origin[1] = screenSize[1] / 3;
                position[2] -= screenSize[1] / 12;
            } else {
                origin[1] = 0;
                position[2] += screenSize[1] / 12;
            }

            skill = 30 + (((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getActivePlayer())[3] + ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getActivePlayer())[0]) * 50 / 200;
        }

        return new Agent(position, role, side, new int[] { screenSize[0] / columns, screenSize[1] / 6}, origin, new int[] { ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getActivePlayer())[0], ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getActivePlayer())[1]}, new int[] { skill, skill, skill}, ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getActivePlayer()), ((GameScreen) super.canvas).getStage());
    }

    public final void paintPanel(Graphics graphics, Sprite tile, Sprite overlay) {
        this.paintPanelScrolled(graphics, tile, overlay, true);
    }

    
    public final void paintPanelScrolled(Graphics graphics, Sprite tile, Sprite overlay, boolean resetRates) {
        if(resetRates) {
            // Rates are in pixels per call. With resetRates false the previous rates are kept;
            // both start at 0, so nothing moves until a call has passed true.
            this.scratch[0] = 52;
            this.scratch[1] = 26;
        }

        if(!this.paused) {
            // Horizontal step: ballSpeeds is the current line width and band height, deltas their
            // targets. The width moves first, unless the band is closing (target height 0 with
            // height still open); then the else branch shrinks the height first and the width
            // follows.
            if(this.ballSpeeds[0] != this.deltas[0] && (this.deltas[1] != 0 || this.ballSpeeds[1] == 0)) {
                if(this.ballSpeeds[0] < this.deltas[0]) {
                    this.ballSpeeds[0] = Math.min(this.ballSpeeds[0] + this.scratch[0], this.deltas[0]);
                } else {
                    this.ballSpeeds[0] = Math.max(this.ballSpeeds[0] - this.scratch[0], this.deltas[0]);
                }

                // Once the width reaches a non-zero target, the target is raised to the full
                // canvas width, so any partial target ends with the line spanning the screen.
                if(this.deltas[0] == this.ballSpeeds[0] && this.deltas[0] != 0) {
                    this.deltas[0] = super.canvas.getWidth();
                }
            } else if(this.ballSpeeds[1] != this.deltas[1]) {
                if(this.ballSpeeds[1] < this.deltas[1]) {
                    this.ballSpeeds[1] = Math.min(this.ballSpeeds[1] + this.scratch[1], this.deltas[1]);
                } else {
                    this.ballSpeeds[1] = Math.max(this.ballSpeeds[1] - this.scratch[1], this.deltas[1]);
                }

            }
        }

        graphics.setColor(UiPanel.shadowColors[0]);
        // While the horizontal line is still growing, only the line is drawn
        if(this.ballSpeeds[0] < super.canvas.getWidth()) {
            // A line above its target is shrinking and is drawn from the left edge. Otherwise it
            // is growing and is drawn in from the right edge.
            if(this.ballSpeeds[0] > this.deltas[0]) {
                graphics.drawLine(0, super.canvas.getHeight() / 2, this.ballSpeeds[0], super.canvas.getHeight() / 2);
            } else {
                graphics.drawLine(super.canvas.getWidth() - this.ballSpeeds[0], super.canvas.getHeight() / 2, super.canvas.getWidth(), super.canvas.getHeight() / 2);
            }
        } else {
            // Band is centred vertically. Example: height 320 and band 100 give rows 110..210.
            int[] bounds = new int[] { (super.canvas.getHeight() - this.ballSpeeds[1]) / 2, (super.canvas.getHeight() + this.ballSpeeds[1]) / 2};
            UiPanel.drawShadow(graphics, 0, bounds[0], super.canvas.getWidth(), 0, (byte) -1);
            graphics.setClip(0, bounds[0], super.canvas.getWidth(), bounds[1] - bounds[0] + 1);
            int x;
            if(tile != null) {
                tile.setPosition2(0, (super.canvas.getHeight() - tile.height) / 2);

                for(x = 0; x < super.canvas.getWidth(); x += tile.width) {
                    tile.setPosition2(x, tile.y);
                    tile.paint(graphics);
                }
            } else if(resetRates) {
                for(x = 0; x < super.canvas.getWidth(); x += this.sprites[1].width) {
                    for(int y = bounds[0]; y < bounds[1]; y += this.sprites[1].height) {
                        this.sprites[1].setPosition2(x, y);
                        this.sprites[1].paint(graphics);
                    }
                }
            }

            // Clip is restored before the overlay so the overlay is not cut to the band.
            graphics.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
            if(overlay != null) {
                overlay.setPosition2((super.canvas.getWidth() - overlay.width) / 2, (super.canvas.getHeight() - overlay.height) / 2);
                overlay.paint(graphics);
            }

            UiPanel.drawShadow(graphics, 0, bounds[1], super.canvas.getWidth(), 0, (byte) 1);
        }

    }

    public final void setOffsets(int offsetX, int offsetY, int deltaX, int deltaY) {
        this.ballSpeeds[0] = offsetX;
        this.ballSpeeds[1] = offsetY;
        this.deltas[0] = deltaX;
        this.deltas[1] = deltaY;
    }

    /**
     * Collapses width, height and both targets to zero.
     */
    public final void reset2() {
        this.setOffsets(0, 0, 0, 0);
    }

    private int getLineHeight() {
        // Glyph height plus 4 pixels of spacing.
        return this.font.getHeight() + 4;
    }

    public final void setMessage(byte rowIndex, byte releaseFlag) {
        // Releases the previous message sprite before loading a new one.
        this.clearSprite();
        if(releaseFlag == 1 || releaseFlag == 14) {
            this.playSound(4);
        }

        this.bonusSprite = ((GameScreen) super.canvas).loadSpriteWithSize(this.imageNames[rowIndex], ".png", this.animCodes[rowIndex][0], this.animCodes[rowIndex][1]);
        int spriteWidth = this.bonusSprite.width;
        UiPanel.loadIndicator((GameScreen) super.canvas);
        this.bonusDelay = 0;
        // Full open height of the message box. bonusDelay starts at 0 so stepScroll slides it up
        // from the bottom edge.
        this.pauseTicks = this.margin + UiPanel.arrowSize[1] + this.getLineHeight();
        // Text area {x, y, width, height} to the right of the sprite. Width is W - spriteWidth -
        // rowY[2] - 28. With the arrow area after it, the right edge is W - 16.
        int[] dim1 = new int[] { spriteWidth + 8 + 4, super.canvas.getHeight() - this.pauseTicks, -8 + super.canvas.getWidth() - spriteWidth - 16 - GameScreen.rowY[2] - 4, this.margin};
        int[] arrowBounds = new int[] { dim1[0] + dim1[2], dim1[1], GameScreen.rowY[2], dim1[3]};
        String text = ((GameScreen) super.canvas).getText("DL" + releaseFlag);
        int selection = 0;
        int side = 0;
        String roll;
        int[] pair;
        // Fill the numbered placeholders of the message text
        switch(releaseFlag) {
        case 1:
            pair = ((GameScreen) super.canvas).getActivePair();
            // side is 0 when the first id of the active pair is 0, otherwise 1. Case 14 tests the
            // second id instead.
            side = pair[0] == 0?0:1;
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[0]));
            text = super.canvas.replace(text, "(2)", ((GameScreen) super.canvas).getText("C" + (((GameScreen) super.canvas).getChoices()[side] + 28)));
            selection = ((GameScreen) super.canvas).getSelection()[side];
            roll = "" + GameScreen.rollTable[selection][0];
            roll += "-";
            roll += GameScreen.rollTable[selection][1];
            roll += "-";
            roll += GameScreen.rollTable[selection][2];
            text = super.canvas.replace(text, "(3)", roll);
            break;
        // Flags without a case, and unlisted flags, keep the text unchanged.
        default:
            break;
        case 4:
            pair = ((GameScreen) super.canvas).getActivePair();
            side = pair[0] == 0?0:1;
            // The larger entry count is always placed in (1) and (3), with its team name.
            if(((GameScreen) super.canvas).entryCounts[0] > ((GameScreen) super.canvas).entryCounts[1]) {
                text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[side]));
                text = super.canvas.replace(text, "(2)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - side]));
                text = super.canvas.replace(text, "(3)", String.valueOf(((GameScreen) super.canvas).entryCounts[0]));
                text = super.canvas.replace(text, "(4)", String.valueOf(((GameScreen) super.canvas).entryCounts[1]));
            } else {
                text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - side]));
                text = super.canvas.replace(text, "(2)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[side]));
                text = super.canvas.replace(text, "(3)", String.valueOf(((GameScreen) super.canvas).entryCounts[1]));
                text = super.canvas.replace(text, "(4)", String.valueOf(((GameScreen) super.canvas).entryCounts[0]));
            }
            break;
        case 6:
            pair = ((GameScreen) super.canvas).getActivePair();
            side = pair[0] == 0?0:1;
            text = super.canvas.replace(text, "(2)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - side]));
            text = super.canvas.replace(text, "(3)", String.valueOf(((GameScreen) super.canvas).entryCounts[0]));
            text = super.canvas.replace(text, "(4)", String.valueOf(((GameScreen) super.canvas).entryCounts[1]));
            text = super.canvas.replace(text, "(5)", String.valueOf(((GameScreen) super.canvas).score + ((GameScreen) super.canvas).pendingCount));
            break;
        case 7:
            pair = ((GameScreen) super.canvas).getActivePair();
            side = pair[0] == 0?0:1;
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - side]));
            text = super.canvas.replace(text, "(2)", String.valueOf(((GameScreen) super.canvas).entryCounts[1]));
            text = super.canvas.replace(text, "(3)", String.valueOf(((GameScreen) super.canvas).entryCounts[0]));
            break;
        case 8:
            text = super.canvas.replace(text, "(5)", String.valueOf(((GameScreen) super.canvas).score + ((GameScreen) super.canvas).pendingCount));
            break;
        case 10:
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[((GameScreen) super.canvas).getActivePair()[0] == 0?this.getActiveBall().ownerSide:1 - this.getActiveBall().ownerSide]));
            break;
        case 9:
            int playerId = 0;
            if(this.getActiveBall().ownerSide == 0) {
                // Picks pair[1] when pair[0] is 0, otherwise pair[0].
                playerId = ((GameScreen) super.canvas).getActivePair()[0] == 0?((GameScreen) super.canvas).getActivePair()[1]:((GameScreen) super.canvas).getActivePair()[0];
            }

            // Values of 10 and above have 10 taken off, so 10..19 share the name keys of 0..9.
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("PN" + playerId + "_" + (this.activeBalls[this.selectedIndex] >= 10?this.activeBalls[this.selectedIndex] - 10:this.activeBalls[this.selectedIndex])));
            break;
        case 11:
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[((GameScreen) super.canvas).getActivePair()[0] == 0?this.getActiveBall().ownerSide:1 - this.getActiveBall().ownerSide]));
            break;
        case 12:
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("MFN"));
            break;
        case 14:
            pair = ((GameScreen) super.canvas).getActivePair();
            side = pair[1] == 0?0:1;
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1]));
            text = super.canvas.replace(text, "(2)", ((GameScreen) super.canvas).getText("C" + (((GameScreen) super.canvas).getChoices()[side] + 28)));
            selection = ((GameScreen) super.canvas).getSelection()[side];
            roll = "" + GameScreen.rollTable[selection][0];
            roll += "-";
            roll += GameScreen.rollTable[selection][1];
            roll += "-";
            roll += GameScreen.rollTable[selection][2];
            text = super.canvas.replace(text, "(3)", roll);
            break;
        case 15:
            byte team;
            // activeIndex2 above 9 selects the other team from indices 0..9.
            if(this.activeIndex2 > 9) {
                team = ((GameScreen) super.canvas).getActivePair()[0] == 0?(byte) 0:1;
                text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - team]));
            } else {
                team = ((GameScreen) super.canvas).getActivePair()[0] == 0?(byte) 1:0;
                text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - team]));
            }
            break;
        case 16:
            text = super.canvas.replace(text, "(1)", "" + ((GameScreen) super.canvas).getSpeed());
            break;
        case 22:
            text = super.canvas.replace(text, "(1)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getOrderedPair()[this.activeIndex2 < 10?0:1]));
            break;
        case 23:
            text = super.canvas.replace(text, "(1)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getOrderedPair()[this.flashTime < 10?1:0]));
            break;
        case 24:
            text = super.canvas.replace(text, "(1)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getOrderedPair()[this.activeIndex2 < 10?1:0]));
            text = super.canvas.replace(text, "(2)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getOrderedPair()[this.activeIndex2 < 10?0:1]));
            break;
        case 25:
        case 26:
            text = super.canvas.replace(text, "(1)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[0]));
            text = super.canvas.replace(text, "(2)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1]));
        }

        this.background.setItems(text, dim1, arrowBounds, false);
    }

    public final void clearSprite() {
        if(this.bonusSprite != null) {
            this.bonusSprite.release();
            this.bonusSprite = null;
        }

    }

    public final void stepScroll() {
        if(this.bonusDelay > this.pauseTicks) {
            // Moves bonusDelay 26 per call toward pauseTicks without overshooting, in either
            // direction.
            this.bonusDelay = Math.max(this.pauseTicks, this.bonusDelay - 26);
        } else {
            this.bonusDelay = Math.min(this.pauseTicks, this.bonusDelay + 26);
        }

    }

    public final void paintMessage(Graphics graphics) {
        UiPanel.drawFrameWithArrows(graphics, 8, super.canvas.getHeight() - this.bonusDelay, super.canvas.getWidth() - 16, this.bonusDelay);
        // Text is drawn only when the box is fully open and has a non-zero height.
        if(this.bonusDelay == this.pauseTicks && this.bonusDelay > 0) {
            this.background.paint(graphics, true);
        }

        // Each frame is held 6 ticks. Example: 4 frames give a 24-tick cycle, and tick 13 shows
        // frame 2.
        this.bonusSprite.setFrame(this.animTick3 % (this.bonusSprite.getFrameCount() * 6) / 6);
        // The sprite slides from -width when closed to x = 0 when fully open. Requires setMessage
        // first and pauseTicks above 0.
        this.bonusSprite.setPosition2(-this.bonusSprite.width * Math.abs(this.bonusDelay - this.pauseTicks) / this.pauseTicks, super.canvas.getHeight() - this.bonusSprite.height - this.getLineHeight());
        this.bonusSprite.paint(graphics);
    }

    public final void setPanelBounds(int[] bounds) {
        this.background.moveCursor(bounds);
    }

    /**
     * Mini-map of the field. Field coordinates scale as x * width / 10200. Example: width 51 puts
     * x 5100 at pixel 25.
     */
    public final void drawDial(Graphics graphics, int left, int top, int width, int height) {
        graphics.setColor(0);
        // Black outline one pixel outside the white one. drawRect spans width + 1 pixels.
        graphics.drawRect(left - 1, top - 1, width + 2, height + 2);
        graphics.setColor(5402880);
        graphics.fillRect(left, top, width, height);
        graphics.setColor(16777215);
        graphics.drawRect(left, top, width, height);
        graphics.drawLine(left, top + height / 2, left + width, top + height / 2);
        graphics.drawRect(left + width * 3 / 8, top, width / 4, height / 20);
        graphics.drawRect(left + width * 3 / 8, top + height - height / 20, width / 4, height / 20);
        graphics.drawRect(left + width * 9 / 40, top, width * 11 / 20, height * 3 / 20);
        graphics.drawRect(left + width * 9 / 40, top + height - height * 3 / 20, width * 11 / 20, height * 3 / 20);
        // Arc angles are degrees counter-clockwise from three o'clock, so these 106-degree sweeps
        // face inward from each end.
        graphics.drawArc(left + width / 2 - width / 8, top + height * 3 / 60, width / 8 * 2, height / 12 * 2, 217, 106);
        graphics.drawArc(left + width / 2 - width / 8, top + height * 49 / 60, width / 8 * 2, height / 12 * 2, 37, 106);
        graphics.drawArc(left + width / 2 - width / 8, top + height / 2 - height / 12, width / 8 * 2, height / 12 * 2, 0, 360);

        int i;
        // The active unit and the "M" marker blink every fourth tick
        for(i = 0; i < this.order.length; ++i) {
            // Entry 0 counts as empty. Unit 0 is drawn as the "M" marker below.
            if(this.order[i] != 0) {
                graphics.setColor(this.screenBounds[this.units[this.order[i]].ownerSide]);
                // The active unit is hidden on ticks divisible by 4 and shown on the other three.
                if(this.animTick3 % 4 != 0 || this.activeIndex != this.order[i]) {
                    graphics.fillRect(left + this.units[this.order[i]].position[0] * width / screenSize[0] - 2, top + this.units[this.order[i]].position[2] * height / screenSize[1] - 2, 4, 4);
                    graphics.setColor(0);
                    graphics.drawRect(left + this.units[this.order[i]].position[0] * width / screenSize[0] - 2, top + this.units[this.order[i]].position[2] * height / screenSize[1] - 2, 4, 4);
                }
            }
        }

        if(this.animTick3 % 4 != 0 || this.activeIndex != 0) {
            this.font.drawString(graphics, "M", left + this.units[0].position[0] * width / screenSize[0] - this.font.stringWidth("M") / 2, top + this.units[0].position[2] * height / screenSize[1] - this.font.getHeight() / 2);
        }

        for(i = 0; i < 2; ++i) {
            graphics.setColor(this.highlightColors[i]);
            graphics.fillRect(left + this.getPlayer(i).position[0] * width / screenSize[0] - 2, top + this.getPlayer(i).position[2] * height / screenSize[1] - 2, 4, 4);
            graphics.setColor(0);
            graphics.drawRect(left + this.getPlayer(i).position[0] * width / screenSize[0] - 2, top + this.getPlayer(i).position[2] * height / screenSize[1] - 2, 4, 4);
        }

        graphics.setColor(16777215);
        // 3x3 white cursor. The four black pixels below sit at the edge midpoints, leaving the
        // centre and corners white.
        graphics.fillRect(left + this.cursor.position[0] * width / screenSize[0] - 1, top + this.cursor.position[2] * height / screenSize[1] - 1, 3, 3);
        graphics.setColor(0);
        graphics.fillRect(left + this.cursor.position[0] * width / screenSize[0] - 1 + 1, top + this.cursor.position[2] * height / screenSize[1] - 1, 1, 1);
        graphics.fillRect(left + this.cursor.position[0] * width / screenSize[0] - 1, top + this.cursor.position[2] * height / screenSize[1] - 1 + 1, 1, 1);
        graphics.fillRect(left + this.cursor.position[0] * width / screenSize[0] + 1, top + this.cursor.position[2] * height / screenSize[1], 1, 1);
        graphics.fillRect(left + this.cursor.position[0] * width / screenSize[0], top + this.cursor.position[2] * height / screenSize[1] + 1, 1, 1);
    }
}
