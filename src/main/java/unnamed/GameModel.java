package unnamed;

public final class GameModel extends GameBase {

    /**
     * This is the playing field's x and z extent. Most tables below are computed from it, so
     * changing it moves all of them.
     */
    public static final int[] playArea = new int[]{10200, 15400};
    /**
     * 10200 * 11 / 20 = 5610 and 15400 * 3 / 20 = 2310.
     */
    public static final int[] hudSize = new int[]{playArea[0] * 11 / 20, playArea[1] * 3 / 20};
    /**
     * x from 5100 to 5400 and z from 7700 to 7800, just past the centre.
     */
    private final int[][] wallRanges = new int[][]{
        {playArea[0] / 2, playArea[0] / 2 + 300},
        {playArea[1] / 2, playArea[1] / 2 + 100}
    };
    private final int[] margins = new int[]{playArea[0] * 15 / 20, playArea[1] * 6 / 20};
    /**
     * There are two sets of 22 entries that differ only in z: 15400 or 15600 at one end, and 0 at
     * the other. The x gap 10200 - 5610 = 4590 gives fifths of 918, 1836, 2754 and 3672 from the
     * left edge, and the same distances from the right edge: 9282, 8364, 7446 and 6528.
     */
    private final int[][][] OBSTACLES_BAL = new int[][][]{
        {
            {4000, 350, playArea[1]}, {3500, 1000, playArea[1]}, {6200, 350, playArea[1]},
            {4000, 250, playArea[1]}, {6700, 1000, playArea[1]}, {6200, 250, playArea[1]},
            {(playArea[0] - hudSize[0]) * 4 / 5, 250, playArea[1] + 200}, {(playArea[0] - hudSize[0]) * 3 / 5, 300, playArea[1] + 200},
            {(playArea[0] - hudSize[0]) * 2 / 5, 250, playArea[1] + 200}, {(playArea[0] - hudSize[0]) / 5, 300, playArea[1] + 200},
            {(playArea[0] - hudSize[0]) * 4 / 5, 1000, playArea[1] + 200}, {(playArea[0] - hudSize[0]) * 3 / 5, 1100, playArea[1] + 200},
            {(playArea[0] - hudSize[0]) * 2 / 5, 1000, playArea[1] + 200}, {(playArea[0] - hudSize[0]) / 5, 1100, playArea[1] + 200},
            {playArea[0] - (playArea[0] - hudSize[0]) / 5, 300, playArea[1] + 200}, {playArea[0] - (playArea[0] - hudSize[0]) * 2 / 5, 250, playArea[1] + 200},
            {playArea[0] - (playArea[0] - hudSize[0]) * 3 / 5, 300, playArea[1] + 200}, {playArea[0] - (playArea[0] - hudSize[0]) * 4 / 5, 250, playArea[1] + 200},
            {playArea[0] - (playArea[0] - hudSize[0]) / 5, 1100, playArea[1] + 200}, {playArea[0] - (playArea[0] - hudSize[0]) * 2 / 5, 1000, playArea[1] + 200},
            {playArea[0] - (playArea[0] - hudSize[0]) * 3 / 5, 1100, playArea[1] + 200}, {playArea[0] - (playArea[0] - hudSize[0]) * 4 / 5, 1000, playArea[1] + 200}
        },
        {
            {4000, 350, 0}, {3500, 1000, 0}, {6200, 350, 0}, {4000, 250, 0}, {6700, 1000, 0}, {6200, 250, 0},
            {(playArea[0] - hudSize[0]) * 4 / 5, 250, 0}, {(playArea[0] - hudSize[0]) * 3 / 5, 300, 0},
            {(playArea[0] - hudSize[0]) * 2 / 5, 250, 0}, {(playArea[0] - hudSize[0]) / 5, 300, 0},
            {(playArea[0] - hudSize[0]) * 4 / 5, 1000, 0}, {(playArea[0] - hudSize[0]) * 3 / 5, 1100, 0},
            {(playArea[0] - hudSize[0]) * 2 / 5, 1000, 0}, {(playArea[0] - hudSize[0]) / 5, 1100, 0},
            {playArea[0] - (playArea[0] - hudSize[0]) / 5, 300, 0}, {playArea[0] - (playArea[0] - hudSize[0]) * 2 / 5, 250, 0},
            {playArea[0] - (playArea[0] - hudSize[0]) * 3 / 5, 300, 0}, {playArea[0] - (playArea[0] - hudSize[0]) * 4 / 5, 250, 0},
            {playArea[0] - (playArea[0] - hudSize[0]) / 5, 1100, 0}, {playArea[0] - (playArea[0] - hudSize[0]) * 2 / 5, 1000, 0},
            {playArea[0] - (playArea[0] - hudSize[0]) * 3 / 5, 1100, 0}, {playArea[0] - (playArea[0] - hudSize[0]) * 4 / 5, 1000, 0}
        }
    };
    public static final int[] timings = new int[]{2000, 600, 250};
    /**
     * There are two sets of 22 points, each 200 inside one end in z: 15200 or 200.
     */
    public static final int[][][] bonusTrackPoints = new int[][][]{
        {
            {4300, 350, playArea[1] - 200}, {5100, 450, playArea[1] - 200}, {5900, 350, playArea[1] - 200},
            {4300, 150, playArea[1] - 200}, {5100, 100, playArea[1] - 200}, {5900, 150, playArea[1] - 200},
            {5100, 450, playArea[1] - 200}, {5100, 100, playArea[1] - 200}, {5100, 450, playArea[1] - 200},
            {5100, 450, playArea[1] - 200}, {5100, 450, playArea[1] - 200}, {5100, 450, playArea[1] - 200},
            {5100, 450, playArea[1] - 200}, {5100, 100, playArea[1] - 200}, {5100, 450, playArea[1] - 200},
            {5100, 450, playArea[1] - 200}, {5100, 100, playArea[1] - 200}, {5100, 450, playArea[1] - 200},
            {5100, 450, playArea[1] - 200}, {5100, 450, playArea[1] - 200}, {5100, 450, playArea[1] - 200},
            {5100, 450, playArea[1] - 200}
        },
        {
            {4300, 350, 200}, {5100, 450, 200}, {5900, 350, 200},
            {4300, 150, 200}, {5100, 100, 200}, {5900, 150, 200},
            {5100, 450, 200}, {5100, 100, 200}, {5100, 100, 200},
            {5100, 450, 200}, {5100, 100, 200}, {5100, 100, 200},
            {5100, 450, 200}, {5100, 100, 200}, {5100, 100, 200},
            {5100, 450, 200}, {5100, 100, 200}, {5100, 100, 200},
            {5100, 450, 200}, {5100, 100, 200}, {5100, 450, 200},
            {5100, 100, 200}
        }
    };
    // Odsunięcia rogów względem krawędzi obszaru gry
    private final int[][] boundaryShifts = new int[][]{{-700, -200}, {700, -200}, {-700, 200}, {700, 200}};
    /**
     * This gives {-700,0,-200}, {9500,0,-200}, {-700,0,15600} and {9500,0,15600}. The first and
     * third lie beyond the left edge, and all four lie beyond the z ends.
     */
    private final int[][] cornerSpawns = new int[][]{
        {boundaryShifts[0][0], 0, boundaryShifts[0][1]},
        {playArea[0] + boundaryShifts[1][0], 0, boundaryShifts[1][1]},
        {boundaryShifts[2][0], 0, playArea[1] + boundaryShifts[2][1]},
        {playArea[0] + boundaryShifts[3][0], 0, playArea[1] + boundaryShifts[3][1]}
    };
    /**
     * The left column is at x (10200 - 5610) / 2 = 2295. Set 1 mirrors set 0 in z by subtracting
     * from 15400, so 1155 becomes 14245.
     */
    private final int[][][] LWP = new int[][][]{
        {
            {(playArea[0] - hudSize[0]) / 2, 0, hudSize[1] / 2},
            {(playArea[0] - hudSize[0]) / 2 + hudSize[0] / 7, 0, hudSize[1] / 4},
            {(playArea[0] - hudSize[0]) / 2 + hudSize[0] / 8, 0, hudSize[1] / 3},
            {(playArea[0] - hudSize[0]) / 2 + hudSize[0] / 2, 0, hudSize[1] / 2},
            {(playArea[0] - hudSize[0]) / 2 + hudSize[0] / 4, 0, hudSize[1] * 2 / 3},
            {playArea[0] - (playArea[0] - hudSize[0]) / 2 - hudSize[0] / 5, 0, hudSize[1] * 3 / 7},
            {playArea[0] - (playArea[0] - hudSize[0]) / 2 - hudSize[0] / 3, 0, hudSize[1] * 5 / 6},
            {playArea[0] - (playArea[0] - hudSize[0]) / 2 - hudSize[0] * 4 / 7, 0, hudSize[1] / 3},
            {playArea[0] - (playArea[0] - hudSize[0]) / 2, 0, hudSize[1] * 3 / 5}
        },
        {
            {(playArea[0] - hudSize[0]) / 2, 0, playArea[1] - hudSize[1] / 2},
            {(playArea[0] - hudSize[0]) / 2 + hudSize[0] / 7, 0, playArea[1] - hudSize[1] / 4},
            {(playArea[0] - hudSize[0]) / 2 + hudSize[0] / 8, 0, playArea[1] - hudSize[1] / 3},
            {(playArea[0] - hudSize[0]) / 2 + hudSize[0] / 2, 0, playArea[1] - hudSize[1] / 2},
            {(playArea[0] - hudSize[0]) / 2 + hudSize[0] / 4, 0, playArea[1] - hudSize[1] * 2 / 3},
            {playArea[0] - (playArea[0] - hudSize[0]) / 2 - hudSize[0] / 5, 0, playArea[1] - hudSize[1] * 3 / 7},
            {playArea[0] - (playArea[0] - hudSize[0]) / 2 - hudSize[0] / 3, 0, playArea[1] - hudSize[1] * 5 / 6},
            {playArea[0] - (playArea[0] - hudSize[0]) / 2 - hudSize[0] * 4 / 7, 0, playArea[1] - hudSize[1] / 3},
            {playArea[0] - (playArea[0] - hudSize[0]) / 2, 0, playArea[1] - hudSize[1] * 3 / 5}
        }
    };
    /**
     * Indexed by team: team 0 gets z 15200 and team 1 gets z 200.
     */
    private final int[][] spawnLanding = new int[][]{
        {playArea[0] / 2, 0, playArea[1] - 200},
        {playArea[0] / 2, 0, 200}
    };
    /**
     * Field initializers run only after super(...) returns, so this line reads whatever canvas the
     * superclass constructor stored. That canvas must already be a GameScreen with themeColors
     * filled in.
     */
    public final int[] screenBounds = new int[]{((GameScreen) this.canvas).themeColors[0], ((GameScreen) this.canvas).themeColors[1]};
    public final int[] highlightColors = new int[]{13995560, 16754176};

    /**
     * The centre of the field, 5100 by 7700, raised 90 in y.
     */
    private final int[] startPosition = new int[]{playArea[0] / 2, 90, playArea[1] / 2};
    private String[] labels = new String[22];
    private MapRenderer background2;
    public Trajectory camera;
    public Agent[] units = new Agent[20];
    private OpponentBrain[] players = new OpponentBrain[2];
    public Hero cursor;
    private long lastFrameTime;
    public int[] order = new int[20];
    public boolean movingLeft;
    private GameState gameState;
    private UiPanel background;
    private int animTick;
    private String[] hints;
    private boolean paused;
    private String musicName;
    private String messageText;
    private boolean dirty;
    public int levelIndex;
    public int activeIndex;
    private boolean hintShown = false;
    private int[] cameraOffsets = new int[]{playArea[1] / 2, 0};
    private SpriteRegistry font;
    private int[] ballSpeeds = new int[2];
    private int[] deltas = new int[2];
    private int[] scratch = new int[2];
    private String[][] textPages;
    private int[][] layoutRows;
    private final int[] stepSizes = new int[]{10, 5};
    public int aiAction = 0;
    private Sprite[] sprites = new Sprite[3];
    private String[] hintText = new String[3];
    public static final int[] buttonWidths = new int[]{183, 28, 46, 70};
    private int[] powerBarRect = new int[]{70, 307, 100, 11};
    private final int[] headerRect = new int[]{0, 0, 240, 21};
    private final int[] animFrames = new int[]{88, 6, 66, 14};
    private final int[] iconSize = new int[]{43, 4};
    private final int[] finishRect = new int[]{0, 4, 37, headerRect[3] - 4};
    private final int[] boxSize = new int[]{108, 250};
    private int frameCounter;
    public int decision;
    private int focusUnit = -1;
    private Sprite ballSprite;
    private boolean attackDone;
    private boolean cuePlaced;
    private boolean alarmOn;
    private byte lastCursorTarget;
    private boolean cursorHidden;
    private int activeIndex2;
    public byte state;
    private int scrollOffset;
    private int animTick2, animTick3;
    private Sprite[] buttons;
    private String[] lines;
    private int[] lastPosition = new int[3];
    // Wycinki sprite'ów: x, y, szerokość, wysokość, przesunięcie x, przesunięcie y
    private final int[][] frameRects = new int[][]{
        {36, 44, 43, 75, 0, 0},
        {36, 0, 43, 44, -24, 28},
        {0, 15, 36, 104, -26, -35},
        {0, 0, 17, 22, -24, -49},
        {17, 0, 17, 22, -24, -49}
    };
    private final int[] effectValues = new int[]{100, -100, -10, 30, -20, -30};
    private int incomeTicks = -1;
    private int[] activeBalls = new int[]{-1, -1};
    private byte lastKey = 0;
    private Sprite backSprite;
    private Sprite nextSprite;
    private Sprite[] iconSprites = new Sprite[3];
    private Sprite[] arrowSprites = new Sprite[2];
    private byte focus = -1;
    private byte direction;
    private boolean[] digitLit = new boolean[4];
    private byte blinkTimer = 0;
    private final int[] colors = new int[]{2031360, 16580352, 16287745};
    private final int[] digitSegments = new int[]{4, 4, 8, 10, 12, 14};
    private int gameTick = 0;
    private long pressTime;
    private int pageCounter;
    private boolean[] canSpawn;
    /**
     * There is no "3.wav", so from index 3 on the id is one less than the file number:
     * playSound(3) plays "4.wav". Valid ids are 0 to 7.
     */
    private String[] soundFiles = new String[]{"0.wav", "1.wav", "2.wav", "4.wav", "5.wav", "6.wav", "7.wav", "8.wav"};
    private SoundSettings music;
    private int blink;
    private int[] guardCooldowns = new int[2];
    public static final int[][] flashColors = new int[][]{
        {
            -65536, -65536, -65536, -65536, -65536
        },
        {
            -16728077, -12595210, -8462343, -4329476, -1
        },
        {
            -551908, -430315, -308466, -186617, -65536
        },
        {
            -13565878, -12317598, -10081135, -8036440, -6191426
        },
        {
            -1020246, -748865, -477484, -206103, -1
        },
        {
            -65536, -3407872, -6750208, -10092544, -13434880
        }};
    private final int[][] cornerPoints = new int[][]{
        {playArea[0] / 2, 0, playArea[1] / 10},
        {playArea[0] / 2, 0, playArea[1] * 9 / 10}
    };
    private long holdStart = 0;
    private int idleTicks = 0;
    private int aimTimer = -1;
    private byte effect = 0;
    private int dropCount = 0;
    private int hitCount = 0;
    private int maxLives = 8;
    private boolean actionTaken = false;
    private boolean aggressive = false;
    private Sprite aimSprite;
    private Sprite buttonCenter;
    private int bonusTimer = 0;
    private byte overlayMode = 0;
    private int activeUnit = 0;
    public boolean debugMode = false;
    private byte animStep = 0;
    private int shakeTime;
    private int flashTime;
    private long deadline = 0;
    private boolean hasItem = false;
    private boolean scrolling = false;
    private int scoreDelta = 0;
    private int bonusScore = 0;

    private final String[] imageNames = new String[]{
        "053", "089", "091", "090"
    };
    private final byte[][] animCodes = new byte[][]{{2, 1}, {1, 1}, {1, 1}, {1, 1}};
    private Sprite bonusSprite = null;
    private byte margin = 45;
    private int bonusDelay = 0;
    private int pauseTicks = 0;

    public GameModel(String name, GameScreen canvas) {
        super(name, null, null, canvas);
    }

    public final void update() {
        int y;
        ((GameScreen) canvas).introDone = false;
        // The bar's y is laid out for a 320-pixel-tall screen and is moved to the real height. A
        // 300-pixel screen gives 307 - 20 = 287.
        this.powerBarRect[1] -= 320 - this.canvas.getHeight();
        ((GameScreen) canvas).setFrameRate(15);
        // All eight spawn flags are reset on every load.
        this.canSpawn = new boolean[]{false, false, false, false, false, false, false, false};
        if (!GameScreen.gameWon) {
            ((GameScreen) canvas).setProgress(0);
            ((GameScreen) canvas).clearLog();
            ((GameScreen) canvas).pendingCount = 0;
        }
        this.font = ((GameScreen) canvas).textRenderer;
        setProgress(20);
        // index runs across both teams, so the two teams' unit counts together must not exceed 20,
        // the length of units and order.
        int index = 0;
        for (int team = 0; team < 2; team++) {
            // Rows are walked from the last to the first, so the highest row of each team gets the
            // lowest indices.
            for (int row = GameScreen.unitCounts[((GameScreen) canvas).getTeamIds()[team]].length - 1; row >= 0; row--) {
                for (int col = 0; col < GameScreen.unitCounts[((GameScreen) canvas).getTeamIds()[team]][row]; col++) {
                    // Team 0 passes side 1 to createPiece but is given ownerSide 0 below. Team 1
                    // is the other way round.
                    this.units[index] = createPiece((byte) row, col, GameScreen.unitCounts[((GameScreen) canvas).getTeamIds()[team]][row], team == 0 ? (byte) 1 : (byte) 0);
                    // The running index becomes each unit's starting waitCounter, so no two units
                    // share one.
                    this.units[index].waitCounter = index;
                    this.units[index].ownerSide = (byte) (team == 0 ? 0 : 1);
                    if (team == 0) {
                        this.units[index].active = false;
                    }
                    // order starts as the identity mapping and is then rearranged by
                    // sortUnitsByDepth.
                    this.order[index] = index;
                    index++;
                }
            }
        }
        sortUnitsByDepth();
        setProgress(40);
        for (int team = 0; team < 2; team++) {
            // Team 0 takes its value from stat row 0 and team 1 from the active player's row. A
            // stat of 30 gives 100 - 30 = 70.
            this.players[team] = new OpponentBrain(this, this.spawnLanding[team], team == 0 ? (byte) 1 : (byte) 0, team, team == 0 ? 100 - ((GameScreen) canvas).getStatRow(0)[2] : 100 - ((GameScreen) canvas).getStatRow(((GameScreen) canvas).getActivePlayer())[2]);
        }
        this.guardCooldowns[0] = 0;
        // 15400 / 3 = 5133 for team 1. Team 0 starts at 0.
        this.guardCooldowns[1] = GameModel.playArea[1] / 3;
        this.background = UiPanel.getInstance(this.font, this.canvas.getWidth());
        setProgress(45);
        for (int team = 0; team < 2; team++) {
            for (y = 0; y < 10; y++) {
                // team * activePlayer is always 0 for team 0, so its keys are "PN0_0".."PN0_9".
                // Team 1 uses the active player's number. Slots 0-9 belong to team 0 and 10-19 to
                // team 1.
                this.labels[(team * 10) + y] = ((GameScreen) canvas).getText(new StringBuffer().append("PN").append(team * ((GameScreen) canvas).getActivePlayer()).append("_").append(y).toString());
            }
        }
        // Slots 20 and 21 hold the "_11" entries for team 0 and the active player.
        this.labels[20] = ((GameScreen) canvas).getText("PN0_11");
        this.labels[21] = ((GameScreen) canvas).getText(new StringBuffer().append("PN").append(((GameScreen) canvas).getActivePlayer()).append("_11").toString());
        this.sprites[0] = ((GameScreen) canvas).loadSpriteWithSize("004", ".png", 4, 2);
        this.sprites[1] = ((GameScreen) canvas).loadSpriteFile("099", ".png");
        this.sprites[2] = ((GameScreen) canvas).loadSpriteFile("089", ".png");
        // Adding 22 and 14 pushes the sprite past the bottom-right corner by those amounts.
        this.sprites[2].setPosition2((this.canvas.getWidth() - this.sprites[2].width) + 22, (this.canvas.getHeight() - this.sprites[2].height) + 14);
        setProgress(50);
        this.iconSprites[0] = ((GameScreen) canvas).loadSpriteFile("089", ".png");
        this.iconSprites[1] = ((GameScreen) canvas).loadSpriteFile("090", ".png");
        this.iconSprites[2] = ((GameScreen) canvas).loadSpriteFile("091", ".png");
        setProgress(60);
        // All three icons are placed from sprites[2]'s width and height, not their own, so they
        // share its anchor.
        for (y = 0; y < this.iconSprites.length; y++) {
            this.iconSprites[y].setPosition2((this.canvas.getWidth() - this.sprites[2].width) + 22, (this.canvas.getHeight() - this.sprites[2].height) + 14);
        }
        this.aimSprite = ((GameScreen) canvas).loadSpriteWithSize("426", ".png", 1, 2);
        this.buttonCenter = ((GameScreen) canvas).loadSpriteWithSize("425", ".png", 1, 2);
        setProgress(65);
        for (int i = 0; i < this.hintText.length; i++) {
            this.hintText[i] = ((GameScreen) canvas).getText(new StringBuffer().append("V").append(i).toString());
        }
        this.camera = new Trajectory();
        this.cursor = new Hero(this.startPosition, this.camera);
        this.cursor.game = this;
        setProgress(70);
        // Uses pair entry 1 normally and entry 0 after a won game. A value of 0 maps to difficulty
        // 0 and any other value to 1.
        if (!GameScreen.gameWon) {
            this.cursor.difficulty = ((GameScreen) canvas).getActivePair()[1] == 0 ? (byte) 0 : (byte) 1;
        } else {
            this.cursor.difficulty = ((GameScreen) canvas).getActivePair()[0] == 0 ? (byte) 0 : (byte) 1;
        }
        this.ballSprite = ((GameScreen) canvas).loadSpriteFile("309", ".png");
        setProgress(75);
        this.background2 = new MapRenderer(this);
        this.gameState = new GameState(this, GameScreen.gameWon);
        UiPanel.loadIndicator((GameScreen) canvas);
        this.hints = this.font.wrapText(((GameScreen) canvas).getText("EP"), this.canvas.getWidth());
        this.arrowSprites[0] = ((GameScreen) canvas).loadSpriteWithSize("423", ".png", 3, 1);
        this.arrowSprites[1] = ((GameScreen) canvas).loadSpriteWithSize("424", ".png", 3, 1);
        // The arrows mark 40% and 100% of the bar's inner width. That width is 100 - 6 = 94,
        // starting 3 px in at x 73, so 40% gives 37 + 73 = 110, minus half the arrow's width.
        // Vertically each arrow is centred in the bar height less 3.
        this.arrowSprites[0].setPosition2(((((40 * (this.powerBarRect[2] - 6)) / 100) + this.powerBarRect[0]) + 3) - (this.arrowSprites[0].width / 2), this.powerBarRect[1] + (((this.powerBarRect[3] - 3) - this.arrowSprites[0].height) / 2));
        this.arrowSprites[1].setPosition2(((((100 * (this.powerBarRect[2] - 6)) / 100) + this.powerBarRect[0]) + 3) - (this.arrowSprites[1].width / 2), this.powerBarRect[1] + (((this.powerBarRect[3] - 3) - this.arrowSprites[1].height) / 2));
        setProgress(80);
        this.backSprite = ((GameScreen) canvas).loadSpriteFile("022", ".png");
        this.nextSprite = ((GameScreen) canvas).loadSpriteWithSize("009", ".png", 1, 4);
        this.nextSprite.setFrame(1);
        // Right-aligns the sprite with the end of a four-digit field that starts at iconSize[0] =
        // 43.
        this.nextSprite.setPosition2((this.iconSize[0] + this.font.measureText("0000 ")) - this.nextSprite.width, 0);
        setProgress(90);
        resetRace();
        this.music = new SoundSettings();
        setProgress(100);
        // introDone was cleared at the top of update, so this waits for the screen to set it again
        // during this load. It polls every 200 ms and nothing else ends the loop. An interrupted
        // sleep is ignored and the polling goes on.
        do { // Czekanie, aż ekran ustawi flagę gotowości
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        } while (!((GameScreen) this.canvas).introDone);
        this.cuePlaced = true;
        // This is taken after the wait, so the clock starts when the intro ends, not during
        // loading.
        this.deadline = System.currentTimeMillis();
    }

    /**
     * cuePlaced is always set here. alarmOn simply follows clear.
     */
    private void applyState(boolean win, boolean clear) {
        this.cuePlaced = true;
        this.alarmOn = clear;
    }

    public final void setProgress(int p) {
        this.progress = p;
    }

    public final void playSound(int soundId) {
        if (((GameScreen) this.canvas).musicOn) {
            this.music.stop();
            // Stops the current sound first so only one plays at a time. Nothing plays while
            // musicOn is false.
            this.music.prepare(this.soundFiles[soundId], null, false);
            this.music.play(this.soundFiles[soundId], 1);
        }
    }
}
