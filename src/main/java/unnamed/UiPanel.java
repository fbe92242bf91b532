package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Single shared panel with three layouts, picked by mode. Mode 0 draws wrapped text lines, mode 1
 * draws label/value pairs with the value right-aligned, and mode 2 draws columns of cells stacked
 * as one scrolling list with one column selected.
 */
public final class UiPanel {
    private SpriteRegistry renderer;
    private int gridRows;
    private int visibleRows;
    private String[] items;
    private String[][] pairs;
    private int[] bounds;
    private int[] gridBounds;
    private int topIndex;
    private int itemCount;
    private int visibleCount;
    private int rowGap = 2;
    private boolean centered;
    private byte mode;
    private String[][] gridCells;
    private int[] highlightSize;
    private int highlightColor = 11184810;
    private int width;
    private int firstCol;
    private int lastCol;
    private int selCol;
    /**
     * In mode 2, the number of rows in columns firstCol..lastCol, counting rows hidden at a cut
     * edge.
     */
    private int shownRows;
    /**
     * Rows in all columns before firstCol. Used as the scroll position for the arrows.
     */
    private int scrollOffset;
    /**
     * -2 means the first shown column has its top edgeOffset rows hidden. -1 means the last shown
     * column has its bottom edgeOffset rows hidden.
     */
    private int edgeFlag;
    private int edgeOffset;
    private static UiPanel instance;
    public static final int[] arrowSize = new int[]{10, 6};
    public static final int[] shadowColors = new int[]{8574193, 4950226, 2451639, 198950, 198950};
    public static final int[] glowColors = new int[]{16750080, 16737792, 16728576, 16711680};
    /**
     * From layoutItems: [0] is the row width at the top, [1] the width at the bottom, [2] the
     * height of the upper half and [3] the height of the lower half.
     */
    public static final int[] layoutMetrics = new int[]{94, 134, 53, 73, 126, 133};
    private static final int[] buttonY = new int[]{20, 50, 30};
    public static int[][] itemPositions = null;
    private static int[] iconOffset = null;
    private static int[][] buttonPositions = null;
    private static Sprite[] iconSprites = null;
    private static Sprite frameCorners = null;
    private static String[] labels = null;
    private static int[] tipOffsets = null;

    private UiPanel(SpriteRegistry renderer, int width) {
        this.renderer = renderer;
        this.width = width;
    }

    private void drawArrows(Graphics g, int[] bounds, int totalItems, int visibleCount, int topIndex) {
        this.drawArrowsAligned(g, bounds, totalItems, visibleCount, topIndex, true);
    }

    /**
     * Arrows appear only when some rows are hidden. Both sit just below bounds. The up arrow is to
     * the left of x and the down arrow starts at x. Each is drawn as a dark triangle with a white
     * one 1px inside it, which leaves an outline.
     */
    private void drawArrowsAligned(Graphics g, int[] bounds, int totalItems, int visibleCount, int topIndex, boolean centered) {
        if (visibleCount < totalItems) {
            int x = centered ? bounds[0] + (bounds[2] - arrowSize[0]) / 2 : bounds[0] + bounds[2] - arrowSize[0];
            int y = bounds[1] + bounds[3];
            int arrowX = x;
            if (topIndex > 0) {
                int startX = arrowX - arrowSize[0];
                g.setColor(196864);
                g.fillTriangle(startX + arrowSize[0] / 2, y, startX + arrowSize[0], y + arrowSize[1], startX, y + arrowSize[1]);
                g.setColor(16777215);
                g.fillTriangle(startX + arrowSize[0] / 2, y + 1, startX + arrowSize[0] - 1, y + arrowSize[1] - 1, startX + 1, y + arrowSize[1] - 1);
            }

            if (topIndex < totalItems - visibleCount) {
                int startX = arrowX;
                g.setColor(196864);
                g.fillTriangle(startX, y, startX + arrowSize[0], y, startX + arrowSize[0] / 2, y + arrowSize[1]);
                g.setColor(16777215);
                g.fillTriangle(startX + 1, y + 1, startX + arrowSize[0] - 1, y + 1, startX + arrowSize[0] / 2, y + arrowSize[1] - 1);
            }

        }
    }

    /**
     * Rows are stacked at font height plus rowGap. In mode 0, null lines are skipped but still
     * take up their slot.
     */
    public final void paint(Graphics g, boolean showArrows) {
        if (this.mode == 0) {
            int end = this.topIndex + this.visibleCount;
            for(int row = this.topIndex; row < end; ++row) {
                if (this.items[row] != null) {
                    if (this.centered) {
                        this.renderer.drawString(g, this.items[row], this.width / 2 - this.renderer.stringWidth(this.items[row]) / 2, this.bounds[1] + (row - this.topIndex) * (this.renderer.lineHeight() + this.rowGap));
                    } else {
                        this.renderer.drawString(g, this.items[row], this.bounds[0], this.bounds[1] + (row - this.topIndex) * (this.renderer.lineHeight() + this.rowGap));
                    }
                }
            }

            if (showArrows) {
                this.drawArrows(g, this.bounds, this.itemCount, this.visibleCount, this.topIndex);
            }

        } else if (this.mode == 1) {
            int end = this.topIndex + this.visibleCount;
            if (this.pairs != null) {
                for(int row = this.topIndex; row < end; ++row) {
                    this.renderer.drawString(g, this.pairs[row][0], this.bounds[0], this.bounds[1] + (row - this.topIndex) * (this.renderer.lineHeight() + this.rowGap));
                    this.renderer.drawString(g, this.pairs[row][1], this.bounds[0] + this.bounds[2] - this.renderer.stringWidth(this.pairs[row][1]), this.bounds[1] + (row - this.topIndex) * (this.renderer.lineHeight() + this.rowGap));
                }
            }

            if (showArrows) {
                this.drawArrows(g, this.bounds, this.itemCount, this.visibleCount, this.topIndex);
            }

        } else if (this.mode == 2) {
            // Counts the rows actually drawn across all columns, so hidden edge rows do not leave
            // gaps.
            int currentRow = 0;
            int color = g.getColor();

            for(int col = this.firstCol; col <= this.lastCol; ++col) {
                int startRow = 0;
                int endRow = this.gridCells[col].length;
                // partially visible first or last column
                if (col == this.firstCol && this.edgeFlag == -2) {
                    startRow = this.edgeOffset;
                } else if (col == this.lastCol && this.edgeFlag == -1) {
                    endRow = this.gridCells[col].length - this.edgeOffset;
                }

                for(int r = startRow; r < endRow; ++r) {
                    if (col == this.selCol) {
                        // The highlight goes in before the text so the text stays on top. The
                        // caller's colour is restored afterwards.
                        g.setColor(this.highlightColor);
                        if (this.centered) {
                            g.fillRect(this.gridBounds[0] + (this.gridBounds[2] - this.highlightSize[0]) / 2, this.gridBounds[1] + currentRow * (this.renderer.lineHeight() + this.rowGap) - (this.highlightSize[1] - this.renderer.lineHeight()) / 2 - 1, this.highlightSize[0], this.highlightSize[1]);
                        } else {
                            g.fillRect(this.gridBounds[0] - Math.abs(this.highlightSize[0] - this.gridBounds[2]) / 2, this.gridBounds[1] + currentRow * (this.renderer.lineHeight() + this.rowGap) - (this.highlightSize[1] - this.renderer.lineHeight()) / 2 - 1, this.highlightSize[0], this.highlightSize[1]);
                        }

                        g.setColor(color);
                    }

                    if (this.centered) {
                        this.renderer.drawString(g, this.gridCells[col][r], this.gridBounds[0] + this.gridBounds[2] / 2 - this.renderer.stringWidth(this.gridCells[col][r]) / 2, this.gridBounds[1] + currentRow * (this.renderer.lineHeight() + this.rowGap));
                    } else {
                        this.renderer.drawString(g, this.gridCells[col][r], this.gridBounds[0], this.gridBounds[1] + currentRow * (this.renderer.lineHeight() + this.rowGap));
                    }

                    ++currentRow;
                }
            }

            if (showArrows) {
                // The hidden rows of a cut first column count as scrolled past.
                this.drawArrows(g, this.gridBounds, this.gridRows, this.visibleRows, this.scrollOffset + (this.edgeFlag == -2 ? this.edgeOffset : 0));
            }

        }
    }

    /**
     * direction[0] of -1 moves back and -2 moves forward. Modes 0 and 1 scroll one line, kept
     * within 0..itemCount-visibleCount. Mode 2 moves the selected column.
     */
    public final void moveCursor(int[] direction) {
        if (this.mode != 0 && this.mode != 1) {
            if (this.mode == 2) {
                if (direction[0] == -1) {
                    if (this.selCol > this.firstCol) {
                        --this.selCol;
                        // Same trimming as moving forward, but columns are dropped from the end
                        // and the last one is cut at the bottom.
                        if (this.selCol == this.firstCol) {
                            while(this.shownRows > this.visibleRows && this.shownRows - this.gridCells[this.lastCol].length >= this.visibleRows) {
                                this.shownRows -= this.gridCells[this.lastCol].length;
                                --this.lastCol;
                            }

                            this.edgeFlag = -1;
                            this.edgeOffset = this.shownRows - this.visibleRows;
                        }
                    } else if (this.selCol == this.firstCol && this.firstCol > 0) {
                        --this.firstCol;
                        --this.selCol;
                        this.shownRows += this.gridCells[this.firstCol].length;
                        this.scrollOffset -= this.gridCells[this.firstCol].length;

                        while(this.shownRows > this.visibleRows && this.shownRows - this.gridCells[this.lastCol].length >= this.visibleRows) {
                            this.shownRows -= this.gridCells[this.lastCol].length;
                            --this.lastCol;
                        }

                        this.edgeFlag = -1;
                        this.edgeOffset = this.shownRows - this.visibleRows;
                    }
                } else if (direction[0] == -2) {
                    if (this.selCol < this.lastCol) {
                        ++this.selCol;
                        // When the selection reaches the last shown column, columns are dropped
                        // from the front while the rest still fill visibleRows. The first
                        // remaining column is then cut at the top. Example with visibleRows 5,
                        // three columns of 3 rows, first two shown, shownRows 6: moving on to
                        // column 2 gives 9, dropping column 0 gives 6, so edgeOffset is 1.
                        if (this.selCol == this.lastCol) {
                            while(this.shownRows > this.visibleRows && this.shownRows - this.gridCells[this.firstCol].length >= this.visibleRows) {
                                this.shownRows -= this.gridCells[this.firstCol].length;
                                this.scrollOffset += this.gridCells[this.firstCol].length;
                                ++this.firstCol;
                            }

                            this.edgeFlag = -2;
                            this.edgeOffset = this.shownRows - this.visibleRows;
                        }
                    } else if (this.selCol == this.lastCol && this.lastCol < this.gridCells.length - 1) {
                        ++this.lastCol;
                        ++this.selCol;
                        this.shownRows += this.gridCells[this.lastCol].length;

                        while(this.shownRows > this.visibleRows && this.shownRows - this.gridCells[this.firstCol].length >= this.visibleRows) {
                            this.shownRows -= this.gridCells[this.firstCol].length;
                            this.scrollOffset += this.gridCells[this.firstCol].length;
                            ++this.firstCol;
                        }

                        this.edgeFlag = -2;
                        this.edgeOffset = this.shownRows - this.visibleRows;
                    }
                }

            }
        } else if (direction[0] == -1) {
            if (this.topIndex > 0) {
                --this.topIndex;
            }
        } else if (direction[0] == -2 && this.topIndex < this.itemCount - this.visibleCount) {
            ++this.topIndex;
        }

    }

    /**
     * Drops the text and layout arrays. Mode and counters are left as they are, so new data must
     * be set before painting again.
     */
    public final void clear() {
        if (this.gridCells != null) {
            for(int i = 0; i < this.gridCells.length; ++i) {
                this.gridCells[i] = null;
            }

            this.gridCells = null;
        }

        this.items = null;
        this.bounds = null;
        this.gridBounds = null;
        this.highlightSize = null;
    }

    /**
     * Only the first call's renderer and width are kept. Later arguments are ignored.
     */
    public static final UiPanel getInstance(SpriteRegistry renderer, int width) {
        if (instance == null) {
            instance = new UiPanel(renderer, width);
        }

        return instance;
    }

    public final void setHighlight(int x, int y, int color) {
        this.highlightColor = color;
    }

    /**
     * Recomputes how many lines fit. Example: height 60, font 12, gap 3 gives 60/15 = 4 lines,
     * capped at itemCount. In mode 2 the columns are trimmed again from the end.
     */
    public final void setRowGap(int gap) {
        this.rowGap = gap;
        if (this.bounds != null) {
            this.visibleCount = Math.min(this.bounds[3] / (this.renderer.lineHeight() + gap), this.itemCount);
            this.topIndex = Math.min(this.topIndex, this.itemCount - this.visibleCount);
            if (this.mode == 2) {
                while(this.shownRows > this.visibleCount && this.shownRows - this.gridCells[this.lastCol].length >= this.visibleCount) {
                    this.shownRows -= this.gridCells[this.lastCol].length;
                    --this.lastCol;
                }

                this.edgeFlag = -1;
                this.edgeOffset = this.shownRows - this.visibleCount;
            }

        }
    }

    /**
     * Wraps str to the width in bounds[2] and shows it from the top. bounds must be non-null,
     * because bounds[3] is read either way. Example: height 100, font 14, gap 2 gives 6 lines.
     */
    public final void setItems(String str, int[] bounds, int[] size, boolean centered) {
        this.bounds = bounds;
        this.centered = centered;
        this.topIndex = 0;
        if (bounds != null) {
            this.items = this.renderer.wrapText(str, bounds[2]);
        }

        this.itemCount = this.items.length;
        this.visibleCount = Math.min(bounds[3] / (this.renderer.lineHeight() + this.rowGap), this.itemCount);
        this.mode = 0;
    }

    /**
     * side picks the edge: -1 above and 1 below (horizontal lines of the given width), -2 left
     * and 2 right (vertical lines of the given height). It draws one 1px line per shadow colour,
     * with the first colour outermost. The decrement for positive sides keeps the band touching
     * the edge: y=100 with side 1 draws rows 104 down to 100.
     */
    public static final void drawShadow(Graphics g, int x, int y, int width, int height, byte side) {
        if (side == 2) {
            --x;
        } else if (side == 1) {
            --y;
        }

        for(int i = 0; i < shadowColors.length; ++i) {
            g.setColor(shadowColors[i]);
            if (side / 2 == 0) {
                g.drawLine(x, y - (i - shadowColors.length) * side, x + width, y - (i - shadowColors.length) * side);
            } else {
                g.drawLine(x - (i - shadowColors.length) * side / 2, y, x - (i - shadowColors.length) * side / 2, y + height);
            }
        }

    }

    public static final void loadFrameCorners(GameScreen scene) {
        if (frameCorners == null) {
            frameCorners = scene.loadSpriteWithSize("098", ".png", 2, 2);
        }

    }

    /**
     * loadFrameCorners must run first. Corner frames 0..3 are top-left, top-right, bottom-left and
     * bottom-right. pad is the corner size minus the shadow band, so each band lines up between
     * its corners.
     */
    public static final void drawFrame(Graphics g, int x, int y, int width, int height) {
        int[] pad = new int[]{frameCorners.width - shadowColors.length, frameCorners.height - shadowColors.length};
        g.setColor(6235);
        g.fillRect(x - pad[0] - 1, y - pad[1] - 1, width + 2 * pad[0] + 2, height + 2 * pad[1] + 2);
        frameCorners.setFrame(0);
        frameCorners.setPosition(x - frameCorners.width, y - frameCorners.height);
        frameCorners.paint(g);
        drawShadow(g, x, y - pad[1], width, 0, (byte)-1);
        frameCorners.setFrame(1);
        frameCorners.setPosition(x + width, y - frameCorners.height);
        frameCorners.paint(g);
        drawShadow(g, x - pad[0], y, 0, height, (byte)-2);
        drawShadow(g, x + width + pad[0], y, 0, height, (byte)2);
        frameCorners.setFrame(2);
        frameCorners.setPosition(x - frameCorners.width, y + height);
        frameCorners.paint(g);
        drawShadow(g, x, y + height + pad[1], width, 0, (byte)1);
        frameCorners.setFrame(3);
        frameCorners.setPosition(x + width, y + height);
        frameCorners.paint(g);
    }

    public static final void drawMarker(Graphics g, SpriteRegistry renderer, int x, int y, int tick, byte direction) {
        drawGlowText(g, renderer, "M", x, y, 10000, tick, direction);
    }

    /**
     * The colour changes every 10 ticks. Example: tick 25 gives 25%40/10 = index 2. direction ±1
     * draws vertical rays and ±2 horizontal rays, with the sign choosing the side. The text is
     * centred halfway along the longest ray (36px). maxWidth limits only the vertical case.
     */
    public static final void drawGlowText(Graphics g, SpriteRegistry renderer, String text, int x, int y, int maxWidth, int tick, byte direction) {
        g.setColor(glowColors[tick % (10 * glowColors.length) / 10]);

        int i;
        for(i = 0; i < glowColors.length; ++i) {
            for(int j = -1; j <= 1; j += 2) {
                if (direction / 2 == 0) {
                    g.drawLine(x + j * i * 2, y - direction * i * 2, x + j * i * 2, y - direction * (30 + i * 2));
                } else {
                    g.drawLine(x - direction / 2 * i * 2, y + j * i * 2, x - direction / 2 * (30 + i * 2), y + j * i * 2);
                }
            }
        }

        if (direction / 2 == 0) {
            renderer.drawString(g, text, x - renderer.stringWidth(text) / 2, y - direction * Math.min(maxWidth, 30 + (glowColors.length - 1) * 2) / 2 - renderer.lineHeight() / 2);
        } else {
            renderer.drawString(g, text, x - direction / 2 * (30 + (glowColors.length - 1) * 2) / 2 - renderer.stringWidth(text) / 2, y - renderer.lineHeight() / 2);
        }

    }

    /**
     * Releases the icon sprites and position tables. frameCorners and labels stay until
     * unloadLabels. A later layoutItems loads the sprites again.
     */
    public static final void unload() {
        int i;
        if (iconSprites != null) {
            for(i = 0; i < iconSprites.length; ++i) {
                if (iconSprites[i] != null) {
                    iconSprites[i].release();
                    iconSprites[i] = null;
                }
            }

            iconSprites = null;
        }

        GameScreen.clearArrays(itemPositions);
        itemPositions = null;
        iconOffset = null;
        GameScreen.clearArrays(buttonPositions);
        buttonPositions = null;
    }

    /**
     * Labels are fetched only once. stats needs at least 4 entries, each scaled to 19%. Example:
     * 100 gives 19. Entries 0 and 3 are negated to point up and left.
     */
    public static final void loadLabels(GameScreen scene, int[] stats) {
        if (labels == null) {
            labels = new String[4];

            for(int i = 0; i < labels.length; ++i) {
                labels[i] = scene.getText("AB" + i);
            }
        }

        tipOffsets = new int[stats.length];

        for(int i = 0; i < tipOffsets.length; ++i) {
            tipOffsets[i] = 19 * stats[i] / 100;
        }

        tipOffsets[0] = -tipOffsets[0];
        tipOffsets[3] = -tipOffsets[3];
    }

    public static final void unloadLabels() {
        GameScreen.clearArrays(labels);
        labels = null;
        if (frameCorners != null) {
            frameCorners.release();
            frameCorners = null;
        }
    }

    /**
     * loadLabels must run first. tipOffsets gives the up, right, down and left tips. Two
     * triangles fill the diamond, an outline follows, then a fixed 20px diamond, with labels 6px
     * beyond each tip.
     */
    public static final void drawStatChart(Graphics g, SpriteRegistry renderer, int x, int y) {
        g.setColor(7978751);
        g.fillTriangle(x, y + tipOffsets[0], x + tipOffsets[1], y, x + tipOffsets[3], y);
        g.fillTriangle(x + tipOffsets[1], y, x, y + tipOffsets[2], x + tipOffsets[3], y);
        g.setColor(1336754);
        g.drawLine(x, y + tipOffsets[0], x + tipOffsets[1], y);
        g.drawLine(x + tipOffsets[1], y, x, y + tipOffsets[2]);
        g.drawLine(x, y + tipOffsets[2], x + tipOffsets[3], y);
        g.drawLine(x + tipOffsets[3], y, x, y + tipOffsets[0]);
        g.setColor(16777215);
        g.drawLine(x, y - 20, x - 20, y);
        g.drawLine(x, y - 20, x + 20, y);
        g.drawLine(x - 20, y, x, y + 20);
        g.drawLine(x + 20, y, x, y + 20);
        renderer.drawString(g, labels[0], x - renderer.stringWidth(labels[0]) / 2, y - 20 - 6 - renderer.lineHeight());
        renderer.drawString(g, labels[1], x + 20 + 6, y - renderer.lineHeight() / 2);
        renderer.drawString(g, labels[2], x - renderer.stringWidth(labels[2]) / 2, y + 20 + 6);
        renderer.drawString(g, labels[3], x - 20 - 6 - renderer.stringWidth(labels[3]), y - renderer.lineHeight() / 2);
    }

    /**
     * Sprites are loaded on first use. iconOffset anchors each icon at its bottom centre. Position
     * tables are rebuilt only when both coords and size are given, but the buttons are always laid
     * out again.
     */
    public static final void layoutItems(GameScreen scene, int[][] coords, int[] size, int style, boolean flip) {
        if (iconSprites == null) {
            iconSprites = new Sprite[3];
            iconSprites[0] = scene.loadSpriteWithSize("097", ".png", 1, 1);
            iconSprites[1] = scene.loadSpriteWithSize("096", ".png", 4, 1);
            iconSprites[2] = scene.loadSpriteFile("103", ".png");
            iconOffset = new int[]{-iconSprites[2].width / 2, -iconSprites[2].height};
        }

        if (coords != null && size != null) {
            itemPositions = null;
            itemPositions = new int[coords.length][3];

            // map coordinates onto a trapezoid that widens towards the bottom
            for(int i = 0; i < coords.length; ++i) {
                // Example for size 100x100: x 0..100 covers 20..114 at the top and 0..134 at the
                // bottom. The upper half of y maps to 0..53 and the lower half to 53..126. size[1]
                // must be at least 2 so that size[1]/2 is not zero.
                int outer = layoutMetrics[1] - layoutMetrics[0];
                int inner = 1000 * coords[i][1] / size[1];
                itemPositions[i][0] = layoutMetrics[1] * coords[i][0] / size[0];
                itemPositions[i][0] = itemPositions[i][0] * (layoutMetrics[0] + outer * inner / 1000) / layoutMetrics[1];
                itemPositions[i][0] += outer / 2 * (1000 - inner) / 1000;
                if (coords[i][1] < size[1] / 2) {
                    itemPositions[i][1] = layoutMetrics[2] * coords[i][1] / (size[1] / 2);
                } else {
                    itemPositions[i][1] = layoutMetrics[2] + layoutMetrics[3] * (coords[i][1] - size[1] / 2) / (size[1] / 2);
                }

                // The third value is copied unchanged.
                itemPositions[i][2] = coords[i][2];
            }
        }

        layoutButtons(style, flip);
    }

    /**
     * Needs the icon sprites from layoutItems. Styles 2 and 1 place three adjacent buttons centred
     * on the bottom width, with the middle one at buttonY[0]. Any other value places two buttons
     * one width apart. Entry [2] is the frame to show.
     */
    public static final void layoutButtons(int style, boolean flip) {
        if (style == 2) {
            buttonPositions = new int[][]{{layoutMetrics[1] / 2 - iconSprites[1].width * 3 / 2, buttonY[1], flip ? 0 : 1}, {layoutMetrics[1] / 2 - iconSprites[1].width / 2, buttonY[0], flip ? 0 : 1}, {layoutMetrics[1] / 2 + iconSprites[1].width / 2, buttonY[1], flip ? 0 : 1}};
        } else if (style == 1) {
            buttonPositions = new int[][]{{layoutMetrics[1] / 2 - iconSprites[1].width * 3 / 2, buttonY[1], flip ? 1 : 0}, {layoutMetrics[1] / 2 - iconSprites[1].width / 2, buttonY[0], flip ? 2 : 3}, {layoutMetrics[1] / 2 + iconSprites[1].width / 2, buttonY[1], flip ? 1 : 0}};
        } else {
            buttonPositions = new int[][]{{layoutMetrics[1] / 2 - iconSprites[1].width * 3 / 2, buttonY[2], flip ? 2 : 3}, {layoutMetrics[1] / 2 + iconSprites[1].width / 2, buttonY[2], flip ? 2 : 3}};
        }

    }

    public static final void drawButtons(Graphics g, int x, int y, boolean ground) {
        drawAll(g, x, y, true, ground);
    }

    /**
     * Draws the background piece, then a mirrored copy to its right. itemPositions must already be
     * laid out. The ellipse is painted before the icon, so the icon covers it.
     */
    public static final void drawAll(Graphics g, int x, int y, boolean drawButtons, boolean ground) {
        iconSprites[0].setMirrored(false);
        iconSprites[0].setPosition(x, y);
        iconSprites[0].paint(g);
        iconSprites[0].setMirrored(true);
        iconSprites[0].setPosition(x + iconSprites[0].width, y);
        iconSprites[0].paint(g);
        int i;
        if (drawButtons && buttonPositions != null) {
            for(i = 0; i < buttonPositions.length; ++i) {
                iconSprites[1].setFrame(buttonPositions[i][2]);
                iconSprites[1].setPosition(x + buttonPositions[i][0], y + buttonPositions[i][1]);
                iconSprites[1].paint(g);
            }
        }

        for(i = 0; i < itemPositions.length; ++i) {
            if (i == itemPositions.length - 2 && ground) {
                g.setColor(16571203);
                g.fillArc(x + itemPositions[i][0] + iconOffset[0] - iconSprites[2].width / 2, y + itemPositions[i][1] + iconOffset[1] + iconSprites[2].height / 2, iconSprites[2].width * 2, iconSprites[2].height, 0, 360);
            }

            iconSprites[2].setPosition(x + itemPositions[i][0] + iconOffset[0], y + itemPositions[i][1] + iconOffset[1]);
            iconSprites[2].paint(g);
        }

    }
}
