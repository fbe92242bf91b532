/*
 * Sets up the game's main screen and holds the season state that its menus and matches read and
 * write. At construction it loads text, glyphs, sprites and saved progress from the resource
 * archive and the record store. It then draws the intro, footer and bars on request. A season is
 * 112 fixture slots walked by fixtureIndex. recordResult, simulateRound and finishSeason update
 * results, stats and trophies, and saveState and loadState persist them in one fixed field order.
 * Several values, including seasonMode, secondHalf, selection and random, are static and so shared
 * by every instance. loadResources must finish before archive, textRenderer, recordStore or
 * crcTable are used.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseCanvas {
    /**
     * Becomes true in drawIntro while the chosen intro sprite is on its last frame; after that the
     * sprite is no longer advanced or painted.
     */
    public boolean introDone = false;
    /**
     * Archive names of the intro sheets, each read with a .png suffix; introGrids gives the
     * matching columns and rows passed to loadSpriteWithSize.
     */
    private final String[] introFiles = {"501", "502", "503"};
    private final int[][] introGrids = {{3, 3}, {4, 2}, {4, 2}};
    private Sprite[] introSprites = new Sprite[3];
    /**
     * Which of the three intro sprites is shown; chosen at random in loadResources and again in
     * dispatch.
     */
    private int introIndex = 0;
    /**
     * Counts drawIntro calls so the intro sprite advances only on every second call.
     */
    private int frameCounter = 0;

    public SpriteRegistry textRenderer;
    public UiPanel panel;
    public RecordStore2 recordStore;
    public MenuScreen menu;

    public boolean vibrationOn = true;
    public boolean musicOn;
    public boolean firstRun;

    public static String labelMenu;
    public static String labelOk;
    public static String labelScores;
    public static String labelNo;
    public static String labelYes;
    public static String labelBack;
    public static String labelDone;

    /**
     * Passed to panel.setHighlight as its first two colours.
     */
    public final int[] highlightColors = {16754587, 0};
    // index 1 is replaced by the text line height once the font is loaded
    public int[] lineMetrics = {170, 10};
    /**
     * margins[0] is the horizontal margin kept on each side when the intro text is wrapped.
     */
    public int[] margins = {19, 68};

    /**
     * Colours handed to textRenderer.setFont together with the small system font.
     */
    public final int[] paletteColors = {16777215, 0, 65280};
    public final int[][] glyphRects = {
        {0, 0, 4}, {4, 0, 7}, {11, 0, 11}, {22, 0, 8}, {30, 0, 12}, {42, 0, 12}, {54, 0, 4},
        {58, 0, 6}, {64, 0, 6}, {70, 0, 8}, {78, 0, 10}, {88, 0, 5}, {93, 0, 6}, {99, 0, 4}, {103, 0, 7},
        {0, 14, 8}, {8, 14, 7}, {15, 14, 8}, {23, 14, 8}, {31, 14, 10}, {41, 14, 8}, {49, 14, 8}, {57, 14, 8},
        {65, 14, 8}, {73, 14, 8}, {81, 14, 4}, {85, 14, 4}, {89, 14, 10}, {99, 14, 8}, {107, 14, 10},
        {117, 14, 9}, {0, 28, 14}, {14, 28, 9}, {23, 28, 8}, {31, 28, 8}, {39, 28, 8}, {47, 28, 7}, {54, 28, 7},
        {61, 28, 8}, {69, 28, 8}, {77, 28, 4}, {81, 28, 8}, {89, 28, 9}, {98, 28, 7}, {105, 28, 11},
        {116, 28, 8}, {124, 28, 8}, {0, 42, 8}, {8, 42, 8}, {16, 42, 8}, {24, 42, 8}, {32, 42, 8},
        {40, 42, 8}, {48, 42, 9}, {57, 42, 13}, {70, 42, 9}, {79, 42, 8}, {87, 42, 8}, {95, 42, 5},
        {100, 42, 7}, {107, 42, 5}, {112, 42, 9}, {121, 42, 10}, {0, 56, 6}, {6, 56, 8}, {14, 56, 8},
        {22, 56, 8}, {30, 56, 8}, {38, 56, 8}, {46, 56, 6}, {52, 56, 8}, {60, 56, 8}, {68, 56, 4},
        {72, 56, 6}, {78, 56, 7}, {85, 56, 4}, {89, 56, 12}, {101, 56, 8}, {109, 56, 8}, {0, 70, 8},
        {8, 70, 8}, {16, 70, 6}, {22, 70, 7}, {29, 70, 6}, {35, 70, 8}, {43, 70, 9}, {52, 70, 13},
        {65, 70, 9}, {74, 70, 8}, {82, 70, 9}, {91, 70, 6}, {97, 70, 4}, {101, 70, 5}, {106, 70, 9}, {115, 70, 12}
    };
    public final String[] copyrightLines = {"\u00a9"};
    /**
     * loadResources runs first so that the archive, the text renderer and the saved state exist
     * before the first menu is created and shown.
     */
    public GameScreen(int width, GameApp app) {
        super(width, app);
        loadResources();
        menu = new MenuScreen(this, null);
        setScreen(menu, false);
    }

    /**
     * Converts frames per second to a millisecond delay by integer division: 30 gives 33 ms, and 0
     * throws ArithmeticException.
     */
    public final void setFrameRate(int fps) {
        setTickDelay(1000 / fps);
    }

    /**
     * Resets both sides' goal counters and drops every logged goal entry.
     */
    public final void clearLog() {
        goals[0] = 0;
        goals[1] = 0;
        log.removeAllElements();
    }

    /**
     * Counts one goal for the side and appends an entry to the log that getLogEntries copies out.
     */
    public final void addGoal(int side, int value, String text) {
        goals[side]++;
        // Each entry is stored as strings [value, text, side]; side must be 0 or 1 to index
        // goals.
        log.addElement(new String[]{"" + value, text, "" + side});
    }

    /**
     * Caps the value at 100; lower values, negatives included, are stored as given.
     */
    public final void setEnergy(int value) {
        energy = Math.min(value, 100);
    }

    /**
     * Copies each log row into a new n-by-3 array, so callers cannot change the rows held in the
     * Vector; an empty log gives a zero-length array.
     */
    public final String[][] getLogEntries() {
        String[][] entries = new String[log.size()][3];
        for(int i = 0; i < entries.length; ++i) {
            for(int j = 0; j < entries[i].length; ++j) {
                entries[i][j] = ((String[])log.elementAt(i))[j];
            }
        }
        return entries;
    }

    /**
     * Returns a value in 0..bound-1 by taking the remainder and then its absolute value: nextInt
     * -7 with bound 3 gives -1 and then 1. A bound of 0 throws ArithmeticException.
     */
    public static final int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    public final boolean isSeasonMode() {
        return seasonMode;
    }

    /**
     * Writes the static flag, so the mode is shared by every instance and read by static getters
     * such as getOpponentForwards.
     */
    public final void setSeasonMode(boolean seasonMode) {
        GameScreen.seasonMode = seasonMode;
    }

    /**
     * difficulties[0] holds the non-season level and difficulties[1] the season level; saveState
     * writes only the season level.
     */
    public final void setDifficulty(byte difficulty) {
        difficulties[isSeasonMode() ? 1 : 0] = difficulty;
    }

    public final byte getDifficulty() {
        return difficulties[isSeasonMode() ? 1 : 0];
    }

    /**
     * Only type-2 messages are forwarded to postMessage; any other type is ignored.
     */
    public final void handleMessage(Message2 message) {
        if(message.type == 2) {
            postMessage(message);
        }

    }

    /**
     * Resetting pageIndex to -1 makes the next drawIntro reseed random and restart the intro text.
     * "cup" replaces the menu with one built from the message, "le" opens a GameModel, and any
     * other command changes nothing further.
     */
    public final void handleCommand(Message2 message) {
        pageIndex = -1;
        if(message.command.equals("cup")) {
            menu = null;
            menu = new MenuScreen(this, message);
            setScreen(menu, false);
        } else if(message.command.equals("le")) {
            setScreen(new GameModel("m", this), false);
        }

    }

    /**
     * The order matters. The archive opens first because every later step reads from it. Glyphs
     * load before lineMetrics and the panel are set up, and text wrapping needs textRenderer.
     * recordStore opens before loadState reads it.
     */
    public final void loadResources() {
        archive = new ResourceArchive("/zz.dat");
        registerGlyphs(copyrightLines, glyphRects.length);
        textRenderer = SpriteRegistry.create(3);
        textRenderer.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), paletteColors);
        // If the glyph sheet fails to load, the exception is swallowed and setup continues.
        try {
            textRenderer.loadGlyphs(null, true, archive.read("a.png"), glyphRects, 14, 3);
        } catch (Exception e) {
            ;
        }

        textRenderer.setCharSpacing(0);
        textRenderer.setLineSpacing(0);
        lineMetrics[1] = textRenderer.lineHeight();
        panel = UiPanel.getInstance(textRenderer, getWidth());
        panel.setHighlight(highlightColors[0], highlightColors[1], 65280);
        panel.setRowGap(1);
        // loadState reads the store and, if anything fails, rebuilds and saves default state.
        recordStore = RecordStore2.open((byte)0);
        loadState();
        // Sprites are sized against the screen, so this must come before the intro sprites are
        // loaded and centred below.
        Sprite.setScreenSize(getWidth(), getHeight());
        // The CRC table must be filled before any tinted sprite goes through recolorPng.
        buildCrcTable();
        getText("C0");
        // The S keys fill the static soft-key labels; a key absent from the archive comes back as
        // the key text itself.
        labelMenu = getText("S0");
        labelOk = getText("S1");
        labelScores = getText("S2");
        labelNo = getText("S3");
        labelYes = getText("S4");
        labelBack = getText("S5");
        labelDone = getText("S6");
        getText("S7");
        labelBuy = getText("bpibuy").toUpperCase();
        labelTry = getText("bpitry").toUpperCase();

        // Each intro text page is wrapped to the screen width minus both margins: a 240-pixel
        // screen gives 202.
        for(int i = 0; i < wrappedLines.length; ++i) {
            wrappedLines[i] = textRenderer.wrapText(getText("L" + i), getWidth() - margins[0] * 2);
        }

        // One name per team index 0..7 as used in fixtures.
        teamNames = new String[8];

        for(int i = 0; i < teamNames.length; ++i) {
            teamNames[i] = getText("T" + i);
        }

        for(int i = 0; i < introSprites.length; ++i) {
            introSprites[i] = loadSpriteWithSize(introFiles[i], ".png", introGrids[i][0], introGrids[i][1]);
        }

        // Centres the chosen sprite: a 100-by-80 sprite on a 240-by-320 screen goes to (70, 120).
        introIndex = randomInt(3);
        introSprites[introIndex].setPosition((getWidth() - introSprites[introIndex].width) / 2, (getHeight() - introSprites[introIndex].height) / 2);
        SoundManager.init(midlet, this);
        // loadBpic also sets bpicValue itself, so this assignment stores the same value again.
        bpicValue = loadBpic();
    }

    @Override
    public final void dispatch(String gameName) {
        introIndex = randomInt(3);
        introSprites[introIndex].setFrame(0);
        introSprites[introIndex].setPosition((getWidth() - introSprites[introIndex].width) / 2, (getHeight() - introSprites[introIndex].height) / 2);
        pageIndex = -1;
        super.dispatch(gameName);
    }

    public final void saveRecord(String id, byte[] data) {
        recordStore.put(id, data);
    }

    public final void commitStore() {
        recordStore.commit();
    }

    /**
     * Keeps the flag that saveState writes and passes the same setting to SoundSettings.
     */
    public final void setMusicOn(boolean on) {
        musicOn = on;
        SoundSettings.setEnabled(on);
    }

    /**
     * The bar behind the labels is drawn only when at least one label is given. The left label
     * sits at x 0 and the right one is right-aligned, both on the bottom text line.
     */
    public final void drawFooter(Graphics g, String left, String right) {
        if(left != null || right != null) {
            drawBar(g, textRenderer.lineHeight(), getHeight() - textRenderer.lineHeight() - 2);
        }

        if(left != null) {
            textRenderer.drawString(g, left, 0, getHeight() - textRenderer.lineHeight());
        }

        if(right != null) {
            textRenderer.drawString(g, right, getWidth() - textRenderer.stringWidth(right), getHeight() - textRenderer.lineHeight());
        }

    }

    /**
     * Clears the screen and animates the intro sprite until introDone. It then draws the current
     * intro text page above a bar and fills that bar from the left in proportion to progress,
     * expected in 0..100.
     */
    public final void drawIntro(Graphics g, int progress) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if(!introDone) {
            // Because of the post-increment, the first call sees 0 and only counts. The second
            // sees 1, advances a frame and resets, so frames change every other call.
            if(frameCounter++ >= 1) {
                frameCounter = 0;
                // introDone is set while the sprite is on its last frame, and nextFrame still runs
                // once after that.
                if(introSprites[introIndex].frame == introSprites[introIndex].getFrameCount() - 1) {
                    introDone = true;
                }

                introSprites[introIndex].nextFrame();
            }

            introSprites[introIndex].paint(g);
        }

        // On the first draw after a reset, the shared random is seeded with the time rounded down
        // to 5 seconds. For example, 12,345 ms becomes 10,000, so any reseed within the same
        // window gives the same sequence.
        if(pageIndex == -1) {
            random.setSeed(System.currentTimeMillis() / 5000L * 5000L);
            pageIndex = 0;
        }

        // Each line of the page is centred horizontally.
        for(int i = 0; i < wrappedLines[pageIndex].length; ++i) {
            textRenderer.drawString(g, wrappedLines[pageIndex][i], (getWidth() - textRenderer.stringWidth(wrappedLines[pageIndex][i])) / 2, getHeight() - 9 - UiPanel.shadowColors.length - textRenderer.lineHeight() * 3 / 2);
        }

        drawBar(g, 9, getHeight() - 9 - UiPanel.shadowColors.length);
        g.setColor(16359169);
        // The progress bar width scales with the screen; at progress 50 on a 240-pixel screen it
        // is 120 pixels.
        g.fillRect(0, getHeight() - UiPanel.shadowColors.length - 9 + 1, getWidth() * progress / 100, 10);
    }

    /**
     * Draws a full-width bar of the given height starting 3 pixels below y. A shadow is drawn at
     * the top edge and another at y + height.
     */
    public final void drawBar(Graphics g, int height, int y) {
        UiPanel.drawShadow(g, 0, y + 3, getWidth(), 3, (byte)-1);
        g.setColor(6235);
        g.fillRect(0, y + 3, getWidth(), height);
        UiPanel.drawShadow(g, 0, y + height, getWidth(), 2, (byte)1);
    }

    /**
     * Looks up key + "#" in the archive and decodes it as UTF-8, passing the text through
     * formatText. A missing entry returns the key itself.
     */
    public final String getText(String key) {
        String text = "";
        String encoding = "UTF-8";
        byte[] data;
        if((data = archive.read(key + "#")) == null) {
            return key;
        } else {
            try {
                text = new String(data, encoding);
            } catch (Exception e) {
                ;
            }

            return text != "" ? formatText(text) : key;
        }
    }

    /**
     * These loaders differ only in how the archive name is built and whether the image is cut into
     * a cols-by-rows frame sheet.
     */
    public final Sprite loadSprite(String path, int cols, int rows) {
        return Sprite.createFrames(archive.read(path), cols, rows);
    }

    public final Sprite loadPngSprite(String name) {
        return Sprite.create(archive.read(name + ".png"));
    }

    public final Sprite loadSpriteWithSize(String name, String ext, int cols, int rows) {
        return Sprite.createFrames(archive.read(name + ext), cols, rows);
    }

    public final Sprite loadSpriteFile(String name, String ext) {
        return Sprite.create(archive.read(name + ext));
    }

    /**
     * Fills the standard 256-entry table for the reflected CRC-32 polynomial used by PNG chunk
     * CRCs. Each entry starts as its index and is shifted right eight times, XORing the polynomial
     * whenever the low bit was 1.
     */
    public final void buildCrcTable() {
        for(int i = 0; i < 256; ++i) {
            crcTable[i] = i;

            for(int j = 0; j < 8; ++j) {
                if((crcTable[i] & 1L) == 1L) {
                    crcTable[i] = 0xedb88320L ^ crcTable[i] >> 1;
                } else {
                    crcTable[i] >>= 1;
                }
            }
        }

    }

    /**
     * The archive bytes are recoloured by recolorPng before the frame sheet is built;
     * loadTintedSprite does the same without splitting into frames.
     */
    public final Sprite loadTintedFrames(String name, String ext, int cols, int rows, int color) {
        return Sprite.createFrames(recolorPng(archive.read(name + ext), crcTable, color), cols, rows);
    }

    public final Sprite loadTintedSprite(String name, String ext, int color) {
        return Sprite.create(recolorPng(archive.read(name + ext), crcTable, color));
    }

    // Tints the grey entries of the PNG palette (PLTE chunk) and rewrites the chunk's CRC.
    public final byte[] recolorPng(byte[] data, long[] crcTable, int color) {
        // Splits color into 0..255 channels, e.g. 0x3366CC gives red 51, green 102 and blue 204.
        int red = (color & 16711680) >> 16;
        int green = (color & 65280) >> 8;
        int blue = color & 255;

        int pos;
        // Scans for the first P, L, T, E byte run; if none starts before the last four bytes, the
        // data comes back unchanged.
        for(pos = 0; pos < data.length - 4 && (data[pos] != 80 || data[pos + 1] != 76 || data[pos + 2] != 84 || data[pos + 3] != 69); ++pos) {
            ;
        }

        if(pos >= data.length - 4) {
            return data;
        } else {
            // The low two bytes of the big-endian length; a palette holds at most 768 bytes.
            int chunkLength = unsignedByte(data[pos - 2]) << 8 | unsignedByte(data[pos - 1]);

            // Only entries whose three bytes are equal are changed. Each is scaled by channel/110
            // and capped at the channel value: with red 200, grey 55 becomes 100 and grey 220 is
            // capped at 200. Coloured entries are left alone.
            for(int k = 0; k < chunkLength / 3; ++k) {
                if(data[pos + 4 + k * 3] == data[pos + 5 + k * 3] && data[pos + 4 + k * 3] == data[pos + 6 + k * 3]) {
                    data[pos + 4 + k * 3] = (byte)minValue(unsignedByte(data[pos + 4 + k * 3]) * red / 110, red);
                    data[pos + 5 + k * 3] = (byte)minValue(unsignedByte(data[pos + 5 + k * 3]) * green / 110, green);
                    data[pos + 6 + k * 3] = (byte)minValue(unsignedByte(data[pos + 6 + k * 3]) * blue / 110, blue);
                }
            }

            // The CRC covers the 4 type bytes plus chunkLength data bytes starting at pos. It is
            // written big-endian straight after the data, where PNG expects it, and the array is
            // changed in place.
            long crc = 4294967295L;

            for(int k = 0; k < chunkLength + 4; ++k) {
                crc = crcTable[(int)((crc ^ data[pos + k]) & 255L)] ^ crc >> 8;
            }

            long finalCrc = crc ^ 4294967295L;
            data[pos + 4 + chunkLength] = (byte)((finalCrc & -16777216L) >> 24);
            data[pos + 5 + chunkLength] = (byte)((finalCrc & 16711680L) >> 16);
            data[pos + 6 + chunkLength] = (byte)((finalCrc & 65280L) >> 8);
            data[pos + 7 + chunkLength] = (byte)(finalCrc & 255L);
            return data;
        }
    }

    /**
     * Clamps from above only: 150 with max 100 gives 100, and smaller values pass through.
     */
    public final int minValue(int value, int max) {
        if(value > max) {
            value = max;
        }

        return value;
    }

    /**
     * Maps a signed byte to 0..255, e.g. -1 becomes 255.
     */
    public final int unsignedByte(byte value) {
        return value < 0? value + 256:value;
    }

    /**
     * Nulls out the elements of an object array, clearing nested object arrays first. It stops at
     * the first null element and leaves later ones as they are. A primitive array fails the cast
     * to Object[], so it returns without change, and a non-array is ignored.
     */
    public static final void clearArrays(Object obj) {
        if(obj == null) {
            return;
        }

        if(obj.getClass().isArray()) {
            try {
                Object[] items = (Object[])obj;

                for(int i = 0; i < items.length; ++i) {
                    if(!(items[i] instanceof Object)) {
                        return;
                    }

                    if(items[i].getClass().isArray()) {
                        clearArrays(items[i]);
                    }

                    items[i] = null;
                }
            } catch (ClassCastException e) {
                return;
            }
        }

    }

    /**
     * Walks nested object arrays and calls release on each Sprite, skipping nulls. Any other
     * element type, or a primitive array, throws ClassCastException, which is printed and ends
     * that branch.
     */
    public static final void releaseSprites(Object obj) {
        if(obj == null) {
            ;
        } else {
            try {
                if(obj.getClass().isArray()) {
                    Object[] objects = (Object[])obj;
                    for(int i = 0; i < objects.length; ++i) {
                        releaseSprites(objects[i]);
                    }
                } else {
                    ((Sprite)obj).release();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Masks the byte to 0..255; the shift pair leaves that range unchanged, so -1 gives 255.
     */
    public static final int toUnsigned(byte value) {
        return (value & 255) << 8 >> 8;
    }

    /**
     * Reads a four-level jagged array with one count byte per level and each leaf as two
     * big-endian bytes taken as a signed 16-bit value. The bytes 1, 1, 1, 2, 0, 5, 255, 254 give
     * {{{{5, -2}}}}. Null or empty data returns null, and data shorter than its counts imply
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[][][][] decodeStructure(byte[] data) {
        int[][][][] result = null;
        if(data != null && data.length > 0) {
            int offset = 0;
            result = new int[toUnsigned(data[offset])][][][];
            offset++;

            for(int i = 0; i < result.length; ++i) {
                result[i] = new int[toUnsigned(data[offset])][][];
                offset++;

                for(int j = 0; j < result[i].length; ++j) {
                    result[i][j] = new int[toUnsigned(data[offset])][];
                    offset++;

                    for(int k = 0; k < result[i][j].length; ++k) {
                        result[i][j][k] = new int[toUnsigned(data[offset])];
                        offset++;

                        for(int l = 0; l < result[i][j][k].length; ++l) {
                            result[i][j][k][l] = (short)((data[offset] & 255) << 8) | (short)(data[offset + 1] & 255);
                            offset += 2;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Raw entries take a leading underscore as well as the trailing # that getText keys use.
     */
    public final byte[] readRaw(String name) {
        return archive.read("_" + name + "#");
    }

    /**
     * Caps at 9999; finishSeason awards trophy kind 2 once score reaches 9000.
     */
    public final void setScore(int value) {
        score = Math.min(value, 9999);
    }

    /**
     * totalScore has no cap here and goes back to 0 in resetState.
     */
    public final void addScore(int amount) {
        totalScore += amount;
    }

    /**
     * Changes only the non-season pair; in season mode getActivePair does not read it.
     */
    public final void setOpponentTeam(int team) {
        friendlyPair[1] = team;
    }

    /**
     * Returns whichever side of the active pair is not team 0, so {0, 5} and {5, 0} both give 5.
     * When neither is 0, as in {4, 3}, the first entry, 4, is returned.
     */
    public final int getOpponentTeam() {
        return getActivePair()[0] == 0? getActivePair()[1]:getActivePair()[0];
    }

    /**
     * Returns the live array, not a copy, so writes by the caller change fixtures or friendlyPair.
     */
    public final int[] getActivePair() {
        return seasonMode? fixtures[fixtureIndex]:friendlyPair;
    }

    /**
     * In season mode the pair is put in order so that index 0 comes first. The non-swapped
     * case returns the shared fixtures row itself, so writes to it change the fixture table.
     */
    public final int[] getOrderedPair() {
        if(seasonMode) {
            int[] pair = new int[2];
            if(fixtures[fixtureIndex][0] == 0) {
                pair = fixtures[fixtureIndex];
            } else {
                pair[0] = fixtures[fixtureIndex][1];
                pair[1] = fixtures[fixtureIndex][0];
            }

            return pair;
        } else {
            return friendlyPair;
        }
    }

    /**
     * Gives slot 1 of the current mode a random formation index and a random choice in 0..2.
     */
    public final void chooseRandomSelection() {
        setSelection(randomInt(formations.length), 1);
        setChoice(randomInt(3), 1);
    }

    /**
     * Row 0 of selection and choices is the non-season row and row 1 the season row; only the
     * season rows are saved.
     */
    public final void setSelection(int value, int slot) {
        if(seasonMode) {
            selection[1][slot] = value;
        } else {
            selection[0][slot] = value;
        }

    }

    public final int[] getSelection() {
        return seasonMode? selection[1]:selection[0];
    }

    /**
     * Returns the third column of the formation in slot 1 of the current mode, e.g. formation 3,
     * {4, 4, 2}, gives 2.
     */
    public static final int getOpponentForwards() {
        return seasonMode? formations[selection[1][1]][2]:formations[selection[0][1]][2];
    }

    public final void setChoice(int value, int slot) {
        if(seasonMode) {
            choices[1][slot] = value;
        } else {
            choices[0][slot] = value;
        }

    }

    public final int[] getChoices() {
        return seasonMode? choices[1]:choices[0];
    }

    /**
     * Season mode reads the live stats that matches update. Otherwise it reads the fixed starting
     * table for the non-season difficulty.
     */
    public final int[] getStatRow(int index) {
        return seasonMode? stats[index]:statTables[difficulties[0]][index];
    }

    /**
     * The factor is 4 for a win, 2 for a draw and 1 for a loss, and each column grows by factor
     * times its weight percentage. Column 1 also adds the goals scored, but its gain is capped at
     * 10. A win scoring 3 goals with weights {100, 50, 100, 100} adds 4 to column 0 and min(2 + 3,
     * 10) = 5 to column 1. Every column is then capped at 100.
     */
    public final void updateStats(int index, int ownGoals, int otherGoals, int weightRow) {
        byte factor = 4;
        if(ownGoals - otherGoals == 0) {
            factor = 2;
        } else if(ownGoals - otherGoals < 0) {
            factor = 1;
        }

        for(int k = 0; k < 4; ++k) {
            if(k == 1) {
                stats[index][k] += Math.min(factor * weights[weightRow][k] / 100 + ownGoals, 10);
            } else {
                stats[index][k] += factor * weights[weightRow][k] / 100;
            }

            stats[index][k] = Math.min(stats[index][k], 100);
        }

    }

    /**
     * Copies the season difficulty's starting table into stats, so difficulties[1] must be set
     * before this runs.
     */
    public final void resetStats() {
        for(int i = 0; i < stats.length; ++i) {
            for(int j = 0; j < stats[i].length; ++j) {
                stats[i][j] = statTables[difficulties[1]][i][j];
            }
        }

    }

    /**
     * Writes to the slot at fixtureIndex, so callers set fixtureIndex first. Each side's style
     * picks the weight row used for its stat growth.
     */
    public final void recordResult(int homeGoals, int awayGoals, int homeStyle, int awayStyle) {
        results[fixtureIndex][0] = homeGoals;
        results[fixtureIndex][1] = awayGoals;
        updateStats(fixtures[fixtureIndex][0], homeGoals, awayGoals, homeStyle);
        updateStats(fixtures[fixtureIndex][1], awayGoals, homeGoals, awayStyle);
    }

    /**
     * Plays the rest of the current 8-match block: fixtureIndex moves past the slot just played up to
     * end - 1, and it equals end when the loop finishes.
     */
    public final void simulateRound() {
        int end = fixtureIndex + 8;

        for(fixtureIndex += 1; fixtureIndex < end; ++fixtureIndex) {
            int[] formationIds = new int[]{randomInt(formations.length), randomInt(formations.length)};
            int[] styles = new int[]{randomInt(3), randomInt(3)};
            boolean copied = false;

            // If an earlier slot in this block has the same home team, its score is reused and
            // recordResult is skipped, so stats are not updated a second time.
            for(int prev = end - 8; prev < fixtureIndex; ++prev) {
                if(fixtures[prev][0] == fixtures[fixtureIndex][0]) {
                    results[fixtureIndex][0] = results[prev][0];
                    results[fixtureIndex][1] = results[prev][1];
                    copied = true;
                    break;
                }
            }

            if(!copied) {
                // Goals are 4 per 100 points of computeScore, rounded down, so a score of 60 gives
                // 2 goals.
                int first = 4 * computeScore(fixtures[fixtureIndex][0], fixtures[fixtureIndex][1], formationIds[0], styles[0], formationIds[1], styles[1]) / 100;
                int second = 4 * computeScore(fixtures[fixtureIndex][1], fixtures[fixtureIndex][0], formationIds[1], styles[1], formationIds[0], styles[0]) / 100;
                recordResult(first, second, styles[0], styles[1]);
            }
        }

    }

    /**
     * Attack uses stat columns 0 and 3 and defence uses columns 2 and 1, each scaled by the formation's
     * bonus percentage and capped at 100. Two thirds of the defence is subtracted and the result
     * never goes below 0.
     */
    public final int computeScore(int index, int opponent, int formation, int style, int opponentFormation, int opponentStyle) {
        // With every stat at 60 and formation 0, attack is 39 + 49 = 88. Against stats of 50 with
        // formation 3, defence is 100, so the result is 88 - 66 = 22.
        int attack = Math.min(100, stats[index][0] * bonusTable[formation][0] / 100) + Math.min(100, stats[index][3] * bonusTable[formation][3] / 100);
        // Style 2 scales the attacker's total by bonusFactors[2] and the defender's by
        // bonusFactors[1], both 116 percent.
        if(style == 2) {
            attack = attack * bonusFactors[2] / 100;
        }

        int defence = Math.min(100, stats[opponent][2] * bonusTable[opponentFormation][2] / 100) + Math.min(100, stats[opponent][1] * bonusTable[opponentFormation][1] / 100);
        if(opponentStyle == 2) {
            defence = defence * bonusFactors[1] / 100;
        }

        attack = Math.max(0, attack - defence * 2 / 3);
        return attack;
    }

    /**
     * Builds a type-2 "cup" message. Outside season mode the payload is "s" after the second half
     * and "a" otherwise, and season mode's second half sends "4". Otherwise the payload packs a
     * header, the command count and the commands, e.g. ["u", "2", "t", "q"] for an ordinary round.
     */
    public final Message2 buildPayload() {
        if(isSeasonMode()) {
            if(secondHalf) {
                return new Message2(2, "cup", "4".getBytes(), null);
            } else {
                String[] commands;
                // Once fixtureIndex passes the last fixture, the season is scored and saved before the
                // end command list is sent.
                if(fixtureIndex >= fixtures.length) {
                    finishSeason();
                    commands = new String[]{"u", "1", "0", "q"};
                } else if(swapPending) {
                    // The flag is cleared here, so the extra "v" command goes out only once per
                    // swap.
                    swapPending = false;
                    commands = new String[]{"v", "t", "q"};
                } else {
                    commands = new String[]{"t", "q"};
                }

                byte[][] parts = new byte[2 + commands.length][];
                // The header is "2" once the season has ended, by which point finishSeason has
                // already saved; otherwise it is "u".
                if(fixtureIndex >= fixtures.length) {
                    parts[0] = "2".getBytes();
                } else {
                    parts[0] = "u".getBytes();
                }

                parts[1] = String.valueOf(commands.length).getBytes();

                for(int i = 0; i < commands.length; ++i) {
                    parts[2 + i] = commands[i].getBytes();
                }

                return new Message2(2, "cup", Message2.pack(parts), null);
            }
        } else if(secondHalf) {
            return new Message2(2, "cup", "s".getBytes(), null);
        } else {
            return new Message2(2, "cup", "a".getBytes(), null);
        }
    }

    /**
     * Advances to the next season and does a partial reset, which also saves.
     */
    public final void nextSeason() {
        ++seasonNumber;
        resetState(false);
    }

    /**
     * Rank row layout: [team, played, wins, draws, losses, points, goal difference]. Team 0
     * first in the table and team 0 with the best goal difference each record an entry, as does
     * a score of 9000 or more.
     */
    public final void finishSeason() {
        int[][] teamRanks;
        if((teamRanks = rankTeams())[0][0] == 0) {
            awardTrophy(seasonNumber, 0);
        }

        // The strict comparison keeps the earliest of tied rows, and rankTeams has already ordered
        // them by points first.
        int best = 0;
        for(int idx = 0; idx < teamRanks.length; ++idx) {
            if(teamRanks[idx][6] > teamRanks[best][6]) {
                best = idx;
            }
        }

        if(teamRanks[best][0] == 0) {
            awardTrophy(seasonNumber, 1);
        }

        if(score >= 9000) {
            awardTrophy(seasonNumber, 2);
        }

        saveState();
    }

    /**
     * Keeps at most trophies.length entries with a positive season, dropping the oldest when
     * full. Slots reset to -1 are skipped. Unused trailing slots become {0, 0} rows.
     */
    public final void awardTrophy(int season, int kind) {
        // The Vector holds the existing row arrays themselves, which are copied by reference into
        // the new table.
        Vector entries = new Vector();

        for(int i = 0; i < trophies.length; ++i) {
            if(trophies[i][0] > 0) {
                entries.addElement(trophies[i]);
            }
        }

        // When all ten slots hold entries, the oldest at index 0 is dropped so the new one fits
        // and the count stays at ten.
        if(entries.size() >= trophies.length) {
            entries.removeElementAt(0);
        }

        entries.addElement(new int[]{season, kind});
        trophies = null;
        // The table is always rebuilt with 10 rows, so trophies.length stays 10 after every award.
        trophies = new int[10][2];
        entries.copyInto(trophies);
        entries.removeAllElements();
    }

    public final void saveState() {
        // Fields, in order: 6 header fields, the colours, 4 selection and choice values,
        // totalScore, the trophies, score, then 32 stats (8 teams by 4). The slot count
        // leaves one spare field. loadState must read back in exactly this order.
        byte[][] fields = new byte[6 + playerColors.length + 4 + (1 + trophies.length * trophies[0].length + 1) + 32][];
        int pos = 0;
        // pos advances alongside the six fixed header writes, so the loops below continue at index
        // 6.
        ++pos;
        fields[0] = String.valueOf(seasonNumber).getBytes();
        ++pos;
        fields[1] = Message2.encodeBoolean(firstRun);
        ++pos;
        fields[2] = String.valueOf(difficulties[1]).getBytes();
        ++pos;
        fields[3] = Message2.encodeBoolean(musicOn);
        ++pos;
        fields[4] = Message2.encodeBoolean(vibrationOn);
        ++pos;
        fields[5] = String.valueOf(bonus).getBytes();

        int j;
        for(j = 0; j < playerColors.length; ++j) {
            fields[pos++] = String.valueOf(playerColors[j]).getBytes();
        }

        // Only the season rows of selection and choices are persisted.
        for(j = 0; j < 2; ++j) {
            fields[pos++] = String.valueOf(selection[1][j]).getBytes();
            fields[pos++] = String.valueOf(choices[1][j]).getBytes();
        }

        fields[pos++] = String.valueOf(totalScore).getBytes();

        int i;
        for(i = 0; i < trophies.length; ++i) {
            for(j = 0; j < trophies[i].length; ++j) {
                fields[pos++] = String.valueOf(trophies[i][j]).getBytes();
            }
        }

        fields[pos++] = String.valueOf(score).getBytes();

        // stats is 8 by 4, which gives the 32 in the field count.
        for(i = 0; i < stats.length; ++i) {
            for(j = 0; j < stats[i].length; ++j) {
                fields[pos++] = String.valueOf(stats[i][j]).getBytes();
            }
        }

        // saveResults and saveHints each commit on their own as well as staging their records.
        saveRecord("gr", Message2.pack(fields));
        saveResults();
        saveHints();
        commitStore();
    }

    /**
     * Hints load first and separately, and then the fields are read back in the order saveState
     * wrote them. Any failure, such as a missing or short record, triggers a full reset that
     * writes fresh defaults.
     */
    public final void loadState() {
        loadHints();

        try {
            Message2 record = new Message2(2, "", recordStore.get("gr", false), null);
            seasonNumber = record.readInt();
            firstRun = record.readBoolean();
            difficulties[1] = (byte)record.readInt();
            // Goes through setMusicOn so SoundSettings matches the stored flag.
            setMusicOn(record.readBoolean());
            vibrationOn = record.readBoolean();
            bonus = (byte)record.readInt();

            int i;
            for(i = 0; i < playerColors.length; ++i) {
                playerColors[i] = record.readInt();
            }

            for(i = 0; i < 2; ++i) {
                selection[1][i] = record.readInt();
                choices[1][i] = record.readInt();
            }

            totalScore = record.readInt();

            int j;
            for(i = 0; i < trophies.length; ++i) {
                for(j = 0; j < trophies[i].length; ++j) {
                    trophies[i][j] = record.readInt();
                }
            }

            score = record.readInt();

            for(i = 0; i < stats.length; ++i) {
                for(j = 0; j < stats[i].length; ++j) {
                    stats[i][j] = record.readInt();
                }
            }

            // loadResults has its own fallback, so a bad results record does not reset the main
            // state.
            loadResults();
        } catch (Exception e) {
            resetState(true);
        }

    }

    /**
     * A full reset also restores the settings, marks every hint pending and blanks the trophies
     * with -1.
     */
    public final void resetState(boolean full) {
        int i;
        if(full) {
            seasonNumber = 1;
            firstRun = true;
            difficulties[1] = 0;
            setMusicOn(false);
            vibrationOn = true;

            for(i = 0; i < hintsPending.length; ++i) {
                hintsPending[i] = true;
            }

            for(i = 0; i < trophies.length; ++i) {
                trophies[i][0] = -1;
                trophies[i][1] = -1;
            }

            secondHalf = false;
        }

        // A partial reset (a new season) keeps settings and trophies but clears colours,
        // selections, scores, stats and the results.
        playerColors[0] = playerPalette[0];
        // The default colours are palette entries 0 and 2.
        playerColors[1] = playerPalette[2];

        // setSelection and setChoice write the row chosen by seasonMode, so only the current
        // mode's values are zeroed.
        for(i = 0; i < 2; ++i) {
            setSelection(0, i);
            setChoice(0, i);
        }

        totalScore = 0;
        skillCount = 3;
        score = 0;
        bonus = 0;
        // clearResults must run before saveState, which calls saveResults and reads results. On
        // first start results is still null.
        resetStats();
        clearResults();
        saveState();
    }

    public final void clearResults() {
        results = null;
        // 112 slots match fixtures: 14 rounds of 8 fixtures, each fixture (one of the 8 slots) in
        // every round. The value 999 marks a match not yet played.
        results = new int[112][2];

        for(int i = 0; i < results.length; ++i) {
            results[i][0] = 999;
            results[i][1] = 999;
        }

        // A fresh board starts at the first slot.
        fixtureIndex = 0;
    }

    public final void saveResults() {
        // The record is the slot count followed by home and away goals for each slot, so 112 slots
        // give 225 fields.
        byte[][] fields = new byte[1 + results.length * 2][];
        fields[0] = String.valueOf(results.length).getBytes();

        for(int i = 0; i < results.length; ++i) {
            for(int j = 0; j < 2; ++j) {
                fields[1 + i * 2 + j] = String.valueOf(results[i][j]).getBytes();
            }
        }

        saveRecord("m", Message2.pack(fields));
        commitStore();
    }

    public final void loadResults() {
        try {
            Message2 record = new Message2(2, "", recordStore.get("m", false), null);
            // The array size comes from the stored count, not from fixtures.length.
            results = new int[record.readInt()][2];

            for(int i = 0; i < results.length * 2; ++i) {
                results[i / 2][i % 2] = record.readInt();
            }

            // fixtureIndex is the first unplayed slot, or the length if every slot was played. A
            // finished board starts the next season.
            fixtureIndex = results.length;

            for(int i = 0; i < results.length; ++i) {
                if(results[i][0] == 999) {
                    fixtureIndex = i;
                    break;
                }
            }

            if(fixtureIndex >= fixtures.length) {
                nextSeason();
            }

        } catch (Exception e) {
            // A missing or malformed record is replaced by an empty board, which is saved at once.
            clearResults();
            saveResults();
        }
    }

    /**
     * Each flag is stored as 1 or 0.
     */
    public final void saveHints() {
        byte[][] data = new byte[hintsPending.length][];

        for(int i = 0; i < hintsPending.length; ++i) {
            data[i] = String.valueOf(hintsPending[i]? 1:0).getBytes();
        }

        saveRecord("z", Message2.pack(data));
        commitStore();
    }

    public final void loadHints() {
        try {
            Message2 record = new Message2(2, "", recordStore.get("z", false), null);

            for(int i = 0; i < hintsPending.length; ++i) {
                hintsPending[i] = record.readInt() != 0;
            }

        } catch (Exception e) {
            // On failure the current flags, all true at first start, are written as the new
            // record.
            saveHints();
        }
    }

    /**
     * Slot team + 8*i is column "team" of round i across 14 rounds. The index is a slot
     * column, not a team; rankTeams checks team membership from the pair.
     */
    public final int[][] getTeamResults(int team) {
        int[][] rows = new int[14][4];

        for(int i = 0; i < rows.length; ++i) {
            rows[i][0] = fixtures[team + 8 * i][0];
            rows[i][1] = fixtures[team + 8 * i][1];
            rows[i][2] = results[team + 8 * i][0];
            rows[i][3] = results[team + 8 * i][1];
        }

        return rows;
    }

    /**
     * Builds one row per team 0..7 from its 14 slots, counting only played ones, where the home
     * goals are not 999.
     */
    public final int[][] rankTeams() {
        int[] sortColumns = new int[]{5, 6, 0};
        boolean[] descending = new boolean[]{true, true, false};
        Vector ranking = new Vector();

        for(int team = 0; team < 8; ++team) {
            int[] row = new int[7];
            row[0] = team;
            int[][] matches = getTeamResults(team);

            // For example, team 2 at home winning 3-1 gains 1 played, 1 win, 3 points and a goal
            // difference of +2.
            for(int m = 0; m < matches.length; ++m) {
                if(matches[m][2] != 999) {
                    ++row[1];
                    // Goal difference is taken from the team's point of view, negated when the
                    // team is the away side. A win gives 3 points and a draw 1.
                    if(matches[m][0] == team) {
                        row[6] += matches[m][2] - matches[m][3];
                    } else {
                        row[6] -= matches[m][2] - matches[m][3];
                    }

                    if(matches[m][2] == matches[m][3]) {
                        ++row[3];
                        ++row[5];
                    } else if(matches[m][0] == team && matches[m][2] - matches[m][3] > 0 || matches[m][1] == team && matches[m][2] - matches[m][3] < 0) {
                        ++row[2];
                        row[5] += 3;
                    } else {
                        ++row[4];
                    }
                }
            }

            boolean inserted = false;

            // Insertion sort by points, then goal difference (both descending), then team index
            // (ascending). Full ties keep insertion order.
            for(int pos = 0; pos < ranking.size(); ++pos) {
                int[] other = (int[])ranking.elementAt(pos);

                for(int c = 0; c < sortColumns.length; ++c) {
                    int diff;
                    // diff is positive when the new row belongs before the other: on points, 7
                    // against 5 gives 2. Team index uses -1, so a lower index ranks first. Teams
                    // are added in increasing order, so a tie on points and goal difference gives
                    // a negative diff and the new row moves on.
                    if((diff = (row[sortColumns[c]] - other[sortColumns[c]]) * (descending[c]? 1:-1)) > 0) {
                        ranking.insertElementAt(row, pos);
                        inserted = true;
                        break;
                    }

                    if(diff != 0) {
                        break;
                    }
                }

                if(inserted) {
                    break;
                }
            }

            // A row that ranks below every existing row is appended at the end.
            if(!inserted) {
                ranking.addElement(row);
            }
        }

        int[][] result = new int[ranking.size()][];
        ranking.copyInto(result);
        ranking.removeAllElements();
        return result;
    }

    public final void addBonus(int amount) {
        bonus += amount;
    }

    public final int getPointTarget() {
        // fixtureIndex / 14 indexes the target table. This only stays in range while fixtureIndex
        // is below 196, and 112 slots keeps it within 0..8.
        return pointTargets[fixtureIndex / pointTargets.length];
    }

    /**
     * Returns the live array, so changes made by callers are what saveHints stores.
     */
    public final boolean[] getHintsPending() {
        return hintsPending;
    }

    /**
     * Integer.MIN_VALUE is taken as no stored value, in which case 5 is stored and committed as
     * the default.
     */
    public final int loadBpic() {
        int stored;
        if((stored = recordStore.getInt("BPIC")) != Integer.MIN_VALUE) {
            bpicValue = stored;
        } else {
            saveBpic(5);
        }

        return bpicValue;
    }

    public final void saveBpic(int value) {
        bpicValue = value;
        recordStore.putInt("BPIC", bpicValue);
        recordStore.commit();
    }

    /**
     * Indexes into hintsPending, which holds three flags.
     */
    public static byte HINT_FULL_ENERGY = 0;
    public static byte HINT_ENERGY = 1;
    public static byte HINT_SHOT = 2;
    /**
     * Static, so shared by all instances and read by the static getter getOpponentForwards.
     */
    public static boolean seasonMode;
    public boolean swapPending;
    public static boolean secondHalf;

    public ResourceArchive archive;
    /**
     * Shared generator for randomInt; drawIntro reseeds it from the clock.
     */
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Index 0 is the non-season level and index 1 the season level; each picks a table in
     * statTables.
     */
    public byte[] difficulties = new byte[2];
    /**
     * Index of the next slot in fixtures and results; it equals results.length once every slot has
     * been played.
     */
    public int fixtureIndex;
    public int energy;
    public int pendingCount;
    public int[][] results;
    /**
     * Home and away team pairs for teams 0..7, grouped in blocks of 8 slots that simulateRound
     * walks one block at a time.
     */
    public int[][] fixtures = new int[][]{{0, 5}, {1, 6}, {2, 7}, {4, 3}, {4, 3}, {0, 5}, {1, 6}, {2, 7}, {0, 7}, {3, 1}, {2, 4},
            {3, 1}, {2, 4}, {6, 5}, {6, 5}, {0, 7}, {4, 0}, {2, 1}, {2, 1}, {3, 5}, {4, 0}, {3, 5}, {6, 7}, {6, 7},
            {0, 3}, {1, 4}, {6, 2}, {0, 3}, {1, 4}, {7, 5}, {6, 2}, {7, 5}, {2, 0}, {1, 5}, {2, 0}, {7, 3}, {4, 6},
            {1, 5}, {4, 6}, {7, 3}, {6, 0}, {7, 1}, {2, 3}, {2, 3}, {5, 4}, {5, 4}, {6, 0}, {7, 1}, {0, 1}, {0, 1},
            {5, 2}, {6, 3}, {7, 4}, {5, 2}, {6, 3}, {7, 4}, {5, 0}, {6, 1}, {7, 2}, {3, 4}, {3, 4}, {5, 0}, {6, 1},
            {7, 2}, {7, 0}, {1, 3}, {4, 2}, {1, 3}, {4, 2}, {5, 6}, {5, 6}, {7, 0}, {0, 4}, {1, 2}, {1, 2}, {5, 3},
            {0, 4}, {5, 3}, {7, 6}, {7, 6}, {3, 0}, {4, 1}, {2, 6}, {3, 0}, {4, 1}, {5, 7}, {2, 6}, {5, 7}, {0, 2},
            {5, 1}, {0, 2}, {3, 7}, {6, 4}, {5, 1}, {6, 4}, {3, 7}, {0, 6}, {1, 7}, {3, 2}, {3, 2}, {4, 5}, {4, 5},
            {0, 6}, {1, 7}, {1, 0}, {1, 0}, {2, 5}, {3, 6}, {4, 7}, {2, 5}, {3, 6}, {4, 7}};
    public int[] goals = new int[]{0, 0};
    public long[] crcTable = new long[256];
    public static int[][] selection = new int[2][2];
    public Vector log = new Vector();
    /**
     * Read by getPointTarget at index fixtureIndex / 14.
     */
    public int[] pointTargets = new int[]{1000, 1000, 1000, 900, 900, 900, 900, 800, 800, 800, 700, 700, 700, 700};
    /**
     * One 8-by-4 starting table per difficulty; the three differ only in the row for team 0.
     */
    public final int[][][] statTables = new int[][][]{
            {{60, 60, 60, 60}, {70, 65, 60, 65}, {55, 60, 60, 60}, {55, 55, 70, 40}, {50, 50, 50, 50},
            {30, 30, 30, 35}, {60, 55, 55, 55}, {40, 40, 45, 40}},
            {{50, 50, 50, 50}, {70, 65, 60, 65}, {55, 60, 60, 60}, {55, 55, 70, 40}, {50, 50, 50, 50},
            {30, 30, 30, 35}, {60, 55, 55, 55}, {40, 40, 45, 40}},
            {{40, 40, 40, 40}, {70, 65, 60, 65}, {55, 60, 60, 60}, {55, 55, 70, 40}, {50, 50, 50, 50},
            {30, 30, 30, 35}, {60, 55, 55, 55}, {40, 40, 45, 40}}};

    public int totalScore;
    /**
     * Live season stats per team; computeScore uses columns 0 and 3 for attack and columns 1 and 2
     * for defence.
     */
    public int[][] stats = new int[8][4];

    public int score;
    public int[] friendlyPair = new int[2];
    public int[] playerColors = new int[2];

    public int bonus;
    public int seasonNumber = 1;
    public int skillCount = 3;

    /**
     * Rows are [season, kind]; finishSeason awards kinds 0..2, and -1 marks a slot blanked by a
     * full reset.
     */
    public int[][] trophies = new int[10][2];
    public int[][] choices = new int[2][2];
    /**
     * Rows are indexed by style 0..2 and hold a percentage for each stat column.
     */
    public final int[][] weights = new int[][]{{100, 50, 100, 100}, {50, 50, 150, 100}, {150, 50, 50, 100}};
    private boolean[] hintsPending = new boolean[]{true, true, true};
    private int bpicValue = 0;
    public static String labelBuy = "";
    public static String labelTry = "";
    /**
     * Holds a single page, so page 0 is the only one drawIntro shows.
     */
    public String[][] wrappedLines = new String[1][];
    public static String[] teamNames;
    /**
     * -1 means the intro text has not started; drawIntro then reseeds random and sets it to 0.
     */
    public int pageIndex = -1;

    /**
     * Seven formations; getOpponentForwards returns the third column, and bonusTable rows match
     * them by index.
     */
    public static final int[][] formations = {{5, 4, 1}, {5, 3, 2}, {4, 5, 1}, {4, 4, 2}, {4, 3, 3}, {3, 5, 2}, {3, 4, 3}};
    public static final int[][] bonusTable = {{66, 100, 133, 83}, {83, 83, 116, 83}, {66, 116, 116, 100}, {83, 100, 100, 100},
            {116, 83, 83, 100}, {83, 116, 83, 116}, {116, 100, 66, 116}};
    /**
     * For style 2, index 2 scales attack and index 1 scales defence.
     */
    public static final int[] bonusFactors = {100, 116, 116};
    public static final int[] popupBounds = {20, 80, 200, 160};
    public static final int[] rowY = {220, 110, 3, 150};
    /**
     * resetState takes entries 0 and 2 as the default colours.
     */
    public static final int[] playerPalette = {3394815, 599129, 16763904, 13209, 16777215, 15477547, 26300, 16777215, 8324,
            16777215, 16777215, 1536581, 10749967, 13545029, 12979248, 16777215};
}
