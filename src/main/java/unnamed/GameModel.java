/*
 * Runs one football match. load builds twenty field players, two keepers, the ball and the
 * sprites; update advances one frame of play; paint draws the pitch, HUD and input bars; drawState
 * plays the screens between phases. order lists player indices by ascending z and each player's
 * orderIndex points back into it, so collision scans and passes work only while every z change is
 * followed by resort or sortByDepth. The ball's holder, possession and state, gameState.stateId
 * and the shared counters animTick, idleTicks, powerFill and sweepStep link the set-piece, tackle
 * and shot code. load must finish before update or paint, and dispose comes last.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameModel extends GameBase {

    /**
     * World size: index 0 is the x width and index 1 the z length. Every pitch table below is
     * derived from it, so changing it moves all spots, areas and targets together. Integer
     * division applies throughout, so pitchSize[1] / 6 is 2566 and pitchSize[1] / 12 is 1283.
     */
    public static final int[] pitchSize = new int[]{10200, 15400};
    /**
     * Penalty area is 5610 wide, centred so it spans x 2295 to 7905, and 2310 deep from either
     * end. setUpFoulKick, lineUpCorner, shoot, chooseShotType and computeAccuracy each rebuild
     * these bounds from the two numbers rather than storing them.
     */
    public static final int[] penaltyArea = new int[]{pitchSize[0] * 11 / 20, pitchSize[1] * 3 / 20};
    /**
     * Row 0 holds x values and row 1 z values for kickOff: the holder stands at x 5100 and the
     * receiver at 5400, team 0 at z 7800 and team 1 at z 7700. dispose nulls both rows.
     */
    private final int[][] kickOffSpots = new int[][]{
        {pitchSize[0] / 2, pitchSize[0] / 2 + 300},
        {pitchSize[1] / 2, pitchSize[1] / 2 + 100}
    };
    /**
     * Free kick strip, 7650 wide (x 1275 to 8925) and 4620 deep from either end. A foul inside it
     * but outside the penalty area gives foulKind 18. In phase 18, shotBandStart uses 7650 + 4620
     * as its distance range.
     */
    private final int[] freeKickArea = new int[]{pitchSize[0] * 15 / 20, pitchSize[1] * 6 / 20};
    /**
     * Off-target shot points {x, y, z}, 22 per table. Table 1 is used when the kicker's side is 1
     * (targets at z 0) and table 0 otherwise (z 15400 or 200 beyond it). Entries 6 to 13 lie left
     * of the penalty area at x 3672, 2754, 1836 and 918, and 14 to 21 mirror them on the right
     * from x 9282 down to 6528; shoot relies on this split to pick a side.
     */
    private final int[][][] wideTargets = new int[][][]{
        {
            {4000, 350, pitchSize[1]}, {3500, 1000, pitchSize[1]}, {6200, 350, pitchSize[1]},
            {4000, 250, pitchSize[1]}, {6700, 1000, pitchSize[1]}, {6200, 250, pitchSize[1]},
            {(pitchSize[0] - penaltyArea[0]) * 4 / 5, 250, pitchSize[1] + 200}, {(pitchSize[0] - penaltyArea[0]) * 3 / 5, 300, pitchSize[1] + 200},
            {(pitchSize[0] - penaltyArea[0]) * 2 / 5, 250, pitchSize[1] + 200}, {(pitchSize[0] - penaltyArea[0]) / 5, 300, pitchSize[1] + 200},
            {(pitchSize[0] - penaltyArea[0]) * 4 / 5, 1000, pitchSize[1] + 200}, {(pitchSize[0] - penaltyArea[0]) * 3 / 5, 1100, pitchSize[1] + 200},
            {(pitchSize[0] - penaltyArea[0]) * 2 / 5, 1000, pitchSize[1] + 200}, {(pitchSize[0] - penaltyArea[0]) / 5, 1100, pitchSize[1] + 200},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 5, 300, pitchSize[1] + 200}, {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 2 / 5, 250, pitchSize[1] + 200},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 3 / 5, 300, pitchSize[1] + 200}, {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 4 / 5, 250, pitchSize[1] + 200},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 5, 1100, pitchSize[1] + 200}, {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 2 / 5, 1000, pitchSize[1] + 200},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 3 / 5, 1100, pitchSize[1] + 200}, {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 4 / 5, 1000, pitchSize[1] + 200}
        },
        {
            {4000, 350, 0}, {3500, 1000, 0}, {6200, 350, 0}, {4000, 250, 0}, {6700, 1000, 0}, {6200, 250, 0},
            {(pitchSize[0] - penaltyArea[0]) * 4 / 5, 250, 0}, {(pitchSize[0] - penaltyArea[0]) * 3 / 5, 300, 0},
            {(pitchSize[0] - penaltyArea[0]) * 2 / 5, 250, 0}, {(pitchSize[0] - penaltyArea[0]) / 5, 300, 0},
            {(pitchSize[0] - penaltyArea[0]) * 4 / 5, 1000, 0}, {(pitchSize[0] - penaltyArea[0]) * 3 / 5, 1100, 0},
            {(pitchSize[0] - penaltyArea[0]) * 2 / 5, 1000, 0}, {(pitchSize[0] - penaltyArea[0]) / 5, 1100, 0},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 5, 300, 0}, {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 2 / 5, 250, 0},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 3 / 5, 300, 0}, {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 4 / 5, 250, 0},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 5, 1100, 0}, {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 2 / 5, 1000, 0},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 3 / 5, 1100, 0}, {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) * 4 / 5, 1000, 0}
        }
    };
    /**
     * Entry 0 is the goal mouth width: updateBall counts a ball crossing an end line between x
     * 4100 and 6100, that is (10200 - 2000) / 2 and that plus 2000, as a goal.
     */
    public static final int[] goalSize = new int[]{2000, 600, 250};
    /**
     * On-target shot points {x, y, z}, indexed by table and shotTarget like wideTargets. Entries 0
     * to 2 form the upper row (y 350, 450, 350) and 3 to 5 the lower row (y 150, 100, 150) across
     * x 4300, 5100 and 5900; the aimed kick maps its bar segments onto these six. drawTransition
     * also reads them to place keeper and ball.
     */
    public static final int[][][] shotTargets = new int[][][]{
        {
            {4300, 350, pitchSize[1] - 200}, {5100, 450, pitchSize[1] - 200}, {5900, 350, pitchSize[1] - 200},
            {4300, 150, pitchSize[1] - 200}, {5100, 100, pitchSize[1] - 200}, {5900, 150, pitchSize[1] - 200},
            {5100, 450, pitchSize[1] - 200}, {5100, 100, pitchSize[1] - 200}, {5100, 450, pitchSize[1] - 200},
            {5100, 450, pitchSize[1] - 200}, {5100, 450, pitchSize[1] - 200}, {5100, 450, pitchSize[1] - 200},
            {5100, 450, pitchSize[1] - 200}, {5100, 100, pitchSize[1] - 200}, {5100, 450, pitchSize[1] - 200},
            {5100, 450, pitchSize[1] - 200}, {5100, 100, pitchSize[1] - 200}, {5100, 450, pitchSize[1] - 200},
            {5100, 450, pitchSize[1] - 200}, {5100, 450, pitchSize[1] - 200}, {5100, 450, pitchSize[1] - 200},
            {5100, 450, pitchSize[1] - 200}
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
    // Offsets of the corners from the edges of the playing area
    private final int[][] cornerOffsets = new int[][]{{-700, -200}, {700, -200}, {-700, 200}, {700, 200}};
    /**
     * Where a corner taker stands, one per zone: (-700, 0, -200), (10900, 0, -200), (-700, 0,
     * 15600) and (10900, 0, 15600). Each is 700 outside a side line and 200 behind an end line,
     * and subtracting cornerOffsets again gives the pitch corner itself.
     */
    private final int[][] cornerTakerSpots = new int[][]{
        {cornerOffsets[0][0], 0, cornerOffsets[0][1]},
        {pitchSize[0] + cornerOffsets[1][0], 0, cornerOffsets[1][1]},
        {cornerOffsets[2][0], 0, pitchSize[1] + cornerOffsets[2][1]},
        {pitchSize[0] + cornerOffsets[3][0], 0, pitchSize[1] + cornerOffsets[3][1]}
    };
    /**
     * Nine spots inside each penalty area for the corner line-up. Table 0 lies within z 0 to 2310
     * and table 1 within z 13090 to 15400, all between x 2295 and 7905. lineUpCorner picks the
     * table by the corner taker's ownerSide and hands one spot to the taker's first player.
     */
    private final int[][][] boxPoints = new int[][][]{
        {
            {(pitchSize[0] - penaltyArea[0]) / 2, 0, penaltyArea[1] / 2},
            {(pitchSize[0] - penaltyArea[0]) / 2 + penaltyArea[0] / 7, 0, penaltyArea[1] / 4},
            {(pitchSize[0] - penaltyArea[0]) / 2 + penaltyArea[0] / 8, 0, penaltyArea[1] / 3},
            {(pitchSize[0] - penaltyArea[0]) / 2 + penaltyArea[0] / 2, 0, penaltyArea[1] / 2},
            {(pitchSize[0] - penaltyArea[0]) / 2 + penaltyArea[0] / 4, 0, penaltyArea[1] * 2 / 3},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2 - penaltyArea[0] / 5, 0, penaltyArea[1] * 3 / 7},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2 - penaltyArea[0] / 3, 0, penaltyArea[1] * 5 / 6},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2 - penaltyArea[0] * 4 / 7, 0, penaltyArea[1] / 3},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2, 0, penaltyArea[1] * 3 / 5}
        },
        {
            {(pitchSize[0] - penaltyArea[0]) / 2, 0, pitchSize[1] - penaltyArea[1] / 2},
            {(pitchSize[0] - penaltyArea[0]) / 2 + penaltyArea[0] / 7, 0, pitchSize[1] - penaltyArea[1] / 4},
            {(pitchSize[0] - penaltyArea[0]) / 2 + penaltyArea[0] / 8, 0, pitchSize[1] - penaltyArea[1] / 3},
            {(pitchSize[0] - penaltyArea[0]) / 2 + penaltyArea[0] / 2, 0, pitchSize[1] - penaltyArea[1] / 2},
            {(pitchSize[0] - penaltyArea[0]) / 2 + penaltyArea[0] / 4, 0, pitchSize[1] - penaltyArea[1] * 2 / 3},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2 - penaltyArea[0] / 5, 0, pitchSize[1] - penaltyArea[1] * 3 / 7},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2 - penaltyArea[0] / 3, 0, pitchSize[1] - penaltyArea[1] * 5 / 6},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2 - penaltyArea[0] * 4 / 7, 0, pitchSize[1] - penaltyArea[1] / 3},
            {pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2, 0, pitchSize[1] - penaltyArea[1] * 3 / 5}
        }
    };
    /**
     * Keeper 0 starts at (5100, 0, 15200) and keeper 1 at (5100, 0, 200). load passes these arrays
     * to the keeper brains and kickOff reapplies them; dispose nulls the rows.
     */
    private final int[][] keeperSpots = new int[][]{
        {pitchSize[0] / 2, 0, pitchSize[1] - 200},
        {pitchSize[0] / 2, 0, 200}
    };
    /**
     * Field initializers run only after super(...) returns, so this line reads whatever canvas the
     * superclass constructor stored. That canvas must already be a GameScreen with playerColors
     * filled in.
     */
    public final int[] palettes = new int[]{((GameScreen) this.canvas).playerColors[0], ((GameScreen) this.canvas).playerColors[1]};
    /**
     * Minimap square colours for keeper 0 and keeper 1, read by drawMiniMap.
     */
    public final int[] tints = new int[]{13995560, 16754176};

    /**
     * Ball start point: the pitch centre, 90 units up.
     */
    private final int[] startPosition = new int[]{pitchSize[0] / 2, 90, pitchSize[1] / 2};
    /**
     * Entries 0 to 9 name team 0's players, 10 to 19 the opponent's, and 20 and 21 hold the two
     * _11 texts. paint indexes it by ball.holder and by kickerSide after a shot outcome;
     * drawScorers indexes it by the logged scorer.
     */
    private String[] labels = new String[22];
    private MapRenderer pitchView;
    public Trajectory ballPath;
    /**
     * Players 0 to 9 form one team and 10 to 19 the other. Player 0 is the one the shot bar,
     * energy meter, tricks and minimap "M" refer to directly.
     */
    public Agent[] fieldPlayers = new Agent[20];
    /**
     * Keeper brains, indexed like keeperSpots. keepers[0] also receives the user's dive guess
     * during an aimed kick taken by side 1.
     */
    private OpponentBrain[] keepers = new OpponentBrain[2];
    /**
     * The ball. Its holder (-1 for none), possession (-1 loose, 0 or 1 a side), state and
     * kickerSide drive most decisions in update, shoot and pass.
     */
    public Hero ball;
    private long lastFrameTime;
    /**
     * Player indices sorted by ascending z; slot s holds the player whose orderIndex is s. load
     * fills it as the identity before the first sort.
     */
    public int[] order = new int[20];
    public boolean flipSide;
    private GameState gameState;
    private UiPanel messagePanel;
    /**
     * Frame counter of the current overlay screen. 0 means the screen sets itself up on this call;
     * values from 1000 (and 2000 in drawFormation) mark the shown stretch. reset() clears it.
     */
    private int animTick;
    private String[] hints;
    public boolean paused;
    private String savedTitle;
    private String savedSubtitle;
    private boolean dirty;
    /**
     * Last player syncViewToBall saw holding the ball; the HUD marker and lightMode read it.
     */
    public int lastHolder;
    /**
     * Player under user control: a player index, -1 after a shot or a lost ball, -2 when a switch
     * search found nobody. update's search and syncViewToBall refill it.
     */
    public int activeIndex;
    /**
     * Set by key 48 while the opponent holds the ball; it forces a switch search on the next
     * update, which clears it, and a won tackle also clears it.
     */
    private boolean switchRequested = false;
    /**
     * z offsets handed to each player's tick, pursue and updateFrame: slot 0 is for players on
     * player 0's team, slot 1 for the other team. updateZones rewrites them every unpaused frame.
     */
    private int[] zoneOffsets = new int[]{pitchSize[1] / 2, 0};
    private SpriteRegistry font;
    /**
     * Overlay band state, [0] the width and [1] the height. paintPanelScrolled moves bandSize
     * toward bandTarget by bandStep per frame, and the screens wait for bandSize[1] to reach its
     * target before showing content and for both sizes to reach 0 before advancing.
     */
    private int[] bandSize = new int[2];
    private int[] bandTarget = new int[2];
    private int[] bandStep = new int[2];
    private String[][] tipLines;
    private int[][] tipPositions;
    private final int[] spacing = new int[]{10, 5};
    /**
     * Shot class read by shoot: 0 and 2 fly straight at shotTargets, 1 follows an arc, 3 and 5 go
     * to wideTargets, and 4 flies straight with the defending keeper's missChance set to 100.
     */
    public int shotType = 0;
    private Sprite[] sprites = new Sprite[3];
    private String[] hintText = new String[3];
    /**
     * Minimap left, top, width and height; drawHud passes these to drawMiniMap only in phase 10.
     */
    public static final int[] miniMapRect = new int[]{183, 28, 46, 70};
    /**
     * Power bar x, y, width and height. load shifts y by the canvas height, so it stays 307 on a
     * 320-pixel screen and keeps its distance from the bottom elsewhere. The inner trough is width
     * - 6 = 94 pixels, the range of powerFill and aimMarker.
     */
    private int[] powerBarRect = new int[]{70, 307, 100, 11};
    /**
     * Header bar across the top, 240 wide and 21 tall; halfRect and the season-mode stripe take
     * their height from it.
     */
    private final int[] headerRect = new int[]{0, 0, 240, 21};
    private final int[] clockRect = new int[]{88, 6, 66, 14};
    /**
     * Left edge and top of the four-digit score; nextSprite and the orange strip end where a "0000
     * " string drawn from here ends.
     */
    private final int[] scorePosition = new int[]{43, 4};
    private final int[] halfRect = new int[]{0, 4, 37, headerRect[3] - 4};
    /**
     * Only the y (250) is read; the prompt is centred horizontally.
     */
    private final int[] promptPosition = new int[]{108, 250};
    /**
     * Which foulPair entry is the fouler; the other entry is the fouled player that
     * getFouledPlayer returns. resolveTackle sets it to 0.
     */
    private int foulerSlot;
    /**
     * Index into a shotTargets or wideTargets table, chosen by shoot; drawTransition reuses it to
     * place keeper and ball.
     */
    public int shotTarget;
    /**
     * Player currently closing on the ball holder, or -1. updateFieldPlayer sets it from
     * updateFrame, resolveTackle from the challenge, and movePlayer lets a blocked challenger
     * route around.
     */
    private int challenger = -1;
    private Sprite ballSprite;
    /**
     * True while a team-0 AI player holds the ball after contact. handleFire needs it and clears
     * it, so fire passes once per possession.
     */
    private boolean aiHoldsBall;
    private boolean passAllowed;
    private boolean alarmOn;
    private byte viewTarget;
    /**
     * Copy of ball.arrived taken at the start of each update, so every player in the frame sees
     * the same value.
     */
    private boolean ballStopped;
    /**
     * Last player to shoot, or to put the ball out over an end line; goals, scoring and several
     * messages read it.
     */
    private int lastKicker;
    /**
     * Shot bar phase: 0 idle, 2 marker running, 3 result shown while the bar flashes.
     */
    public byte shotBar;
    private int shotMarker;
    /**
     * shotBarTicks counts frames of shot bar phase 3. tickCount rises once per unpaused update and
     * drives blinking, the ticker and message animation.
     */
    private int shotBarTicks, tickCount;
    private Sprite[] stepSprites;
    private String[] lines;
    private int[] lastPosition = new int[3];
    // Sprite cut-outs: x, y, width, height, x offset, y offset
    private final int[][] frameRects = new int[][]{
        {36, 44, 43, 75, 0, 0},
        {36, 0, 43, 44, -24, 28},
        {0, 15, 36, 104, -26, -35},
        {0, 0, 17, 22, -24, -49},
        {17, 0, 17, 22, -24, -49}
    };
    /**
     * Score changes applied through applyScore: +100 when team 0 scores, -100 when the other side
     * scores, -10 when player 0 loses the ball, +30 for a failed tackle on a trick, -20 for a wide
     * shot by player 0 and -30 for a foul by player 0.
     */
    private final int[] scoreDeltas = new int[]{100, -100, -10, 30, -20, -30};
    /**
     * Energy refill counter; starts at -1 so the first refill comes on the third qualifying frame.
     */
    private int energyTicks = -1;
    /**
     * Fouler and fouled player indices recorded by resolveTackle, both -1 when no foul is pending.
     */
    private int[] foulPair = new int[]{-1, -1};
    /**
     * Restart kind set by setUpFoulKick: 5 inside the penalty area, 18 inside the free kick strip,
     * 10 elsewhere.
     */
    private byte foulKind = 0;
    private Sprite backSprite;
    private Sprite nextSprite;
    private Sprite[] iconSprites = new Sprite[3];
    private Sprite[] arrowSprites = new Sprite[2];
    /**
     * Which energy arrow animation is playing: -1 none, 0 the 40 mark, 1 the 100 mark.
     */
    private byte shownArrow = -1;
    private byte arrowRepeats;
    /**
     * [0] says a highlight is running; [1] to [3] mark the tens, hundreds and thousands digits
     * that flash.
     */
    private boolean[] digitLit = new boolean[4];
    private byte blinkTimer = 0;
    /**
     * Three highlight colours, picked by min(2, blinkTimer / 2) as the flash grows.
     */
    private final int[] colors = new int[]{2031360, 16580352, 16287745};
    /**
     * Three width and height pairs for the growing digit highlight: 4×4, 8×10 and 12×14.
     */
    private final int[] digitSegments = new int[]{4, 4, 8, 10, 12, 14};
    /**
     * Energy before the last refill step; the arrow and hint checks compare against it to detect
     * crossing 40 or 100.
     */
    private int previousEnergy = 0;
    /**
     * Time of the last direction press, for the one-second double tap that starts a sprint.
     */
    private long pressTime;
    private int lastDirectionKey;
    /**
     * Indexed like Agent.keyCodes; set on press, cleared on release. update only reads entries 0
     * to 3.
     */
    private boolean[] keyHeld;
    /**
     * Sound file names indexed by playSound's id.
     */
    private String[] soundFiles = new String[]{"0.wav", "1.wav", "2.wav", "4.wav", "5.wav", "6.wav", "7.wav", "8.wav"};
    private SoundSettings music;
    /**
     * Sprint counter: 0 off. A double tap sets it to 1, and update then increments it every frame
     * while draining energy.
     */
    private int boostTicks;
    /**
     * x margin from each side line and the z limit used by canShoot; load sets {0, 5133}.
     */
    private int[] shootingZone = new int[2];
    public static final int[][] colorTable = new int[][]{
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
    /**
     * Penalty spots (5100, 0, 1540) and (5100, 0, 13860), indexed by the fouled player's ownerSide
     * in drawTransition.
     */
    private final int[][] penaltySpots = new int[][]{
        {pitchSize[0] / 2, 0, pitchSize[1] / 10},
        {pitchSize[0] / 2, 0, pitchSize[1] * 9 / 10}
    };
    /**
     * Time fire was pressed while a shot was possible; update turns a hold over 125 ms into shot
     * state 3, and release clears it.
     */
    private long holdStart = 0;
    /**
     * Frame counter shared by the aimed kick, the corner, updateBall's outcome wait and the camera
     * pans in drawState. Each user resets it when done, and two running at once would disturb each
     * other.
     */
    private int idleTicks = 0;
    /**
     * Dive prompt timer: 0 to 30 while the user may choose, -1 when no prompt is running.
     */
    private int aimTimer = -1;
    /**
     * Aimed kick mode: 0 none, 4 marker sweep, 1 power sweep, 5 wait, 2 run-up and shot, 3
     * clean-up.
     */
    public byte aimedKickMode = 0;
    private int aimMarker = 0;
    /**
     * Fill of the bar in pixels, 0 to 94; shared by the aimed kick and the corner cross.
     */
    private int powerFill = 0;
    /**
     * Step of both bar sweeps; its sign gives the direction, so the code resets it to its absolute
     * value whenever a sweep ends.
     */
    private int sweepStep = 8;
    private boolean diveChosen = false;
    /**
     * Set by fire while the opponent holds the ball. It lasts one frame because update clears it
     * at the end; resolveTackle may also set it after a win.
     */
    private boolean tackleRequested = false;
    private Sprite aimSprite;
    private Sprite buttonCenter;
    /**
     * Frame counter for the blinking fire prompt, shared by paintCornerBar and drawShotPrompt.
     */
    private int promptTimer = 0;
    /**
     * Corner mode: 0 none, 3 power swing, 4 run-up and cross, 6 volley window, 5 volley taken; 1
     * and 2 idle.
     */
    private byte cornerMode = 0;
    private int cornerTaker = 0;
    public boolean volleyRequested = false;
    /**
     * Throw-in progress: 0 none, 1 waiting for the taker to reach state 28, 2 thrown.
     */
    private byte throwInStep = 0;
    private int throwInTaker;
    /**
     * Player who last had the ball before it crossed a side line; decides the throw-in taker.
     */
    private int ballOutBy;
    /**
     * Time of the last successful player switch; the timed search waits 1000 ms after it.
     */
    private long lastSwitchTime = 0;
    private boolean hasItem = false;
    private boolean scrolling = false;
    private int scrollY = 0;
    private int textHeight = 0;

    /**
     * Message portrait sprites chosen by setMessage's image argument; imageGrids gives each
     * sheet's grid.
     */
    private final String[] imageNames = new String[]{
        "053", "089", "091", "090"
    };
    private final byte[][] imageGrids = new byte[][]{{2, 1}, {1, 1}, {1, 1}, {1, 1}};
    private Sprite messageSprite = null;
    /**
     * Height of the message text box; messageFullHeight adds the arrow height and one line to it.
     */
    private byte margin = 45;
    private int messageHeight = 0;
    private int messageFullHeight = 0;

    public GameModel(String name, GameScreen canvas) {
        super(name, null, null, canvas);
    }

    /**
     * Loads everything the match needs, reporting progress from 20 to 100, then blocks until the
     * screen sets introDone.
     */
    public final void load() {
        int y;
        ((GameScreen) canvas).introDone = false;
        // A 300-pixel screen moves the bar up by 20 to y 287; the arrow sprites below are placed
        // from the adjusted value.
        this.powerBarRect[1] -= 320 - this.canvas.getHeight();
        ((GameScreen) canvas).setFrameRate(15);
        // All eight key flags are reset on every load.
        this.keyHeld = new boolean[]{false, false, false, false, false, false, false, false};
        // Only a first half starts from zero energy, an empty log and no pending points; the
        // second half keeps them.
        if (!GameScreen.secondHalf) {
            ((GameScreen) canvas).setEnergy(0);
            ((GameScreen) canvas).clearLog();
            ((GameScreen) canvas).pendingCount = 0;
        }
        this.font = ((GameScreen) canvas).textRenderer;
        setProgress(20);
        // index runs across both teams, so the two teams' player counts together must not exceed 20,
        // the length of players and order.
        int index = 0;
        for (int team = 0; team < 2; team++) {
            // Formation rows are read from last to first. Each row number becomes the player's
            // role and the row's count the number of columns that row is spread across.
            for (int row = GameScreen.formations[((GameScreen) canvas).getSelection()[team]].length - 1; row >= 0; row--) {
                for (int col = 0; col < GameScreen.formations[((GameScreen) canvas).getSelection()[team]][row]; col++) {
                    // Team 0 passes side 1 to createPlayer but is given ownerSide 0 below. Team 1
                    // is the other way round.
                    this.fieldPlayers[index] = createPlayer((byte) row, col, GameScreen.formations[((GameScreen) canvas).getSelection()[team]][row], team == 0 ? (byte) 1 : (byte) 0);
                    // The running index becomes each player's starting orderIndex, so no two players
                    // share one.
                    this.fieldPlayers[index].orderIndex = index;
                    this.fieldPlayers[index].ownerSide = (byte) (team == 0 ? 0 : 1);
                    if (team == 0) {
                        this.fieldPlayers[index].active = false;
                    }
                    // order starts as the identity mapping and is then rearranged by
                    // sortByDepth.
                    this.order[index] = index;
                    index++;
                }
            }
        }
        sortByDepth();
        setProgress(40);
        for (int team = 0; team < 2; team++) {
            // Each keeper gets its spot, the side opposite its team index, its team index and 100
            // minus stat 2 of the matching team: row 0 for team 0, the opponent's row for team 1.
            this.keepers[team] = new OpponentBrain(this, this.keeperSpots[team], team == 0 ? (byte) 1 : (byte) 0, team, team == 0 ? 100 - ((GameScreen) canvas).getStatRow(0)[2] : 100 - ((GameScreen) canvas).getStatRow(((GameScreen) canvas).getOpponentTeam())[2]);
        }
        // The shooting zone covers the whole width (margin 0) and z below 15400 / 3 = 5133.
        this.shootingZone[0] = 0;
        this.shootingZone[1] = GameModel.pitchSize[1] / 3;
        this.messagePanel = UiPanel.getInstance(this.font, this.canvas.getWidth());
        setProgress(45);
        for (int team = 0; team < 2; team++) {
            for (y = 0; y < 10; y++) {
                // Team 0 reads keys PN0_0 to PN0_9, since team times the opponent id is 0 for team
                // 0; team 1 reads PN<opponent>_0 to _9.
                this.labels[(team * 10) + y] = ((GameScreen) canvas).getText(new StringBuffer().append("PN").append(team * ((GameScreen) canvas).getOpponentTeam()).append("_").append(y).toString());
            }
        }
        this.labels[20] = ((GameScreen) canvas).getText("PN0_11");
        this.labels[21] = ((GameScreen) canvas).getText(new StringBuffer().append("PN").append(((GameScreen) canvas).getOpponentTeam()).append("_11").toString());
        this.sprites[0] = ((GameScreen) canvas).loadSpriteWithSize("004", ".png", 4, 2);
        this.sprites[1] = ((GameScreen) canvas).loadSpriteFile("099", ".png");
        this.sprites[2] = ((GameScreen) canvas).loadSpriteFile("089", ".png");
        this.sprites[2].setPosition((this.canvas.getWidth() - this.sprites[2].width) + 22, (this.canvas.getHeight() - this.sprites[2].height) + 14);
        setProgress(50);
        this.iconSprites[0] = ((GameScreen) canvas).loadSpriteFile("089", ".png");
        this.iconSprites[1] = ((GameScreen) canvas).loadSpriteFile("090", ".png");
        this.iconSprites[2] = ((GameScreen) canvas).loadSpriteFile("091", ".png");
        setProgress(60);
        // All three icon sprites share the spot computed for sprites[2], near the bottom-right
        // corner.
        for (y = 0; y < this.iconSprites.length; y++) {
            this.iconSprites[y].setPosition((this.canvas.getWidth() - this.sprites[2].width) + 22, (this.canvas.getHeight() - this.sprites[2].height) + 14);
        }
        this.aimSprite = ((GameScreen) canvas).loadSpriteWithSize("426", ".png", 1, 2);
        this.buttonCenter = ((GameScreen) canvas).loadSpriteWithSize("425", ".png", 1, 2);
        setProgress(65);
        for (int i = 0; i < this.hintText.length; i++) {
            this.hintText[i] = ((GameScreen) canvas).getText(new StringBuffer().append("V").append(i).toString());
        }
        // The ball is built on startPosition with ballPath as its flight path and gets a back
        // reference to this model.
        this.ballPath = new Trajectory();
        this.ball = new Hero(this.startPosition, this.ballPath);
        this.ball.game = this;
        setProgress(70);
        // Uses pair entry 1 normally and entry 0 in the second half. A value of 0 maps to kickerSide
        // 0 and any other value to 1.
        if (!GameScreen.secondHalf) {
            this.ball.kickerSide = ((GameScreen) canvas).getActivePair()[1] == 0 ? (byte) 0 : (byte) 1;
        } else {
            this.ball.kickerSide = ((GameScreen) canvas).getActivePair()[0] == 0 ? (byte) 0 : (byte) 1;
        }
        this.ballSprite = ((GameScreen) canvas).loadSpriteFile("309", ".png");
        setProgress(75);
        this.pitchView = new MapRenderer(this);
        this.gameState = new GameState(this, GameScreen.secondHalf);
        UiPanel.loadFrameCorners((GameScreen) canvas);
        // Pause text wrapped to the screen width, drawn by drawMessages.
        this.hints = this.font.wrapText(((GameScreen) canvas).getText("EP"), this.canvas.getWidth());
        this.arrowSprites[0] = ((GameScreen) canvas).loadSpriteWithSize("423", ".png", 3, 1);
        this.arrowSprites[1] = ((GameScreen) canvas).loadSpriteWithSize("424", ".png", 3, 1);
        // Arrow 0 marks 40 percent of the 94-pixel trough and arrow 1 the full trough: x = 37 + 73
        // and 94 + 73, minus half the arrow width, matching the energy thresholds drawPowerMeter
        // tests.
        this.arrowSprites[0].setPosition(((((40 * (this.powerBarRect[2] - 6)) / 100) + this.powerBarRect[0]) + 3) - (this.arrowSprites[0].width / 2), this.powerBarRect[1] + (((this.powerBarRect[3] - 3) - this.arrowSprites[0].height) / 2));
        this.arrowSprites[1].setPosition(((((100 * (this.powerBarRect[2] - 6)) / 100) + this.powerBarRect[0]) + 3) - (this.arrowSprites[1].width / 2), this.powerBarRect[1] + (((this.powerBarRect[3] - 3) - this.arrowSprites[1].height) / 2));
        setProgress(80);
        this.backSprite = ((GameScreen) canvas).loadSpriteFile("022", ".png");
        this.nextSprite = ((GameScreen) canvas).loadSpriteWithSize("009", ".png", 1, 4);
        this.nextSprite.setFrame(1);
        // Right-aligns the sprite with the end of a four-digit field that starts at scorePosition[0] =
        // 43.
        this.nextSprite.setPosition((this.scorePosition[0] + this.font.stringWidth("0000 ")) - this.nextSprite.width, 0);
        setProgress(90);
        // Players and ball start hidden below the pitch until a kick-off places them.
        hidePlayers();
        this.music = new SoundSettings();
        setProgress(100);
        // introDone was cleared at the top of load, so this waits for the screen to set it again
        // during this load. It polls every 200 ms and nothing else ends the loop. An interrupted
        // sleep is ignored and the polling goes on.
        do { // Waiting until the screen sets the ready flag
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        } while (!((GameScreen) this.canvas).introDone);
        // Fire passes are allowed and the switch timer starts only once the intro is done.
        this.passAllowed = true;
        this.lastSwitchTime = System.currentTimeMillis();
    }

    /**
     * passAllowed is always set here. alarmOn simply follows clear.
     */
    private void finish(boolean win, boolean clear) {
        this.passAllowed = true;
        this.alarmOn = clear;
    }

    public final void setProgress(int p) {
        this.loadProgress = p;
    }

    /**
     * Plays one sound by id, stopping the current one first; does nothing while music is off.
     */
    public final void playSound(int soundId) {
        if (((GameScreen) this.canvas).musicOn) {
            this.music.stop(false);
            this.music.load(this.soundFiles[soundId], null, false);
            this.music.play(this.soundFiles[soundId], 1);
        }
    }

   /**
    * This releases everything and nulls the fields, so a second call would throw. All 20 players,
    * both keepers, the icon sprites, aimSprite and buttonCenter must be non-null here. Only the
    * arrow sprites may be null.
    */
   public final void dispose() {
      ((GameScreen) super.canvas).setFrameRate(20);
      lastPosition = null;
      GameScreen.releaseSprites(backSprite);
      backSprite = null;
      GameScreen.releaseSprites(nextSprite);
      nextSprite = null;
      keyHeld = null;
      foulPair = null;
      GameScreen.clearArrays(tipPositions);
      tipPositions = null;
      GameScreen.clearArrays(tipLines);
      tipLines = null;
      GameScreen.clearArrays(hintText);
      hintText = null;
      for (int i = 0; i < labels.length; i++) {
         labels[i] = null;
      }

      labels = null;
      for (int i = 0; i < kickOffSpots.length; i++) {
         kickOffSpots[i] = null;
      }

      GameScreen.releaseSprites(sprites);
      sprites = null;
      // The loop bound 20 matches the twenty players load creates; every slot must still hold a
      // player here.
      for (int i = 0; i < 20; i++) {
         fieldPlayers[i].release();
         fieldPlayers[i] = null;
      }

      fieldPlayers = null;
      for (int i = 0; i < 2; i++) {
         keepers[i].release();
         keepers[i] = null;
      }

      keepers = null;
      ball.release();
      ball = null;
      messagePanel.clear();
      messagePanel = null;
      for (int i = 0; i < keeperSpots.length; i++) {
         keeperSpots[i] = null;
      }

      pitchView.release();
      pitchView = null;
      ballPath.release();
      ballPath = null;
      order = null;
      gameState.release();
      gameState = null;
      for (int i = 0; i < hints.length; i++) {
         hints[i] = null;
      }

      hints = null;
      savedTitle = null;
      savedSubtitle = null;
      zoneOffsets = null;
      font = null;
      bandSize = null;
      bandTarget = null;
      bandStep = null;
      shootingZone = null;
      GameScreen.releaseSprites(ballSprite);
      ballSprite = null;
      releaseStepSprites();
      for (int i = 0; i < soundFiles.length; i++) {
         soundFiles[i] = null;
      }

      soundFiles = null;
      powerBarRect = null;
      for (int i = 0; i < arrowSprites.length; i++) {
         if (arrowSprites[i] != null) {
            arrowSprites[i].release();
            arrowSprites[i] = null;
         }
      }

      arrowSprites = null;
      for (int i = 0; i < iconSprites.length; i++) {
         iconSprites[i].release();
         iconSprites[i] = null;
      }

      iconSprites = null;
      digitLit = null;
      aimSprite.release();
      aimSprite = null;
      buttonCenter.release();
      buttonCenter = null;
      // Music is stopped only when it could be playing, but released in every case.
      if (((GameScreen) super.canvas).musicOn) {
         music.stop(false);
      }

      music.release();
      music = null;
      System.gc();
   }

   /**
    * Frees the current overlay's sprites and text lines. The overlay screens call the same release
    * when they set up, and onCommand calls this on Back.
    */
   public final void releaseStepSprites() {
      GameScreen.releaseSprites(stepSprites);
      stepSprites = null;
      GameScreen.clearArrays(lines);
      lines = null;
   }

   /**
    * Sets each player except keep back to state 0 and clears its state; keep -1 matches no index,
    * so everyone resets, and keep -2 also spares players in states 20 to 22. moveRequested is
    * cleared for every player, keep included.
    */
   public final void resetStates(int keep) {
      for (int i = 0; i < fieldPlayers.length; i++) {
         fieldPlayers[i].moveRequested = false;
         if (i != keep && (keep != -2 || fieldPlayers[i].getState() != 20 && fieldPlayers[i].getState() != 21 && fieldPlayers[i].getState() != 22)) {
            fieldPlayers[i].setState((byte) 0);
            fieldPlayers[i].resetState();
         }
      }

      // This runs after the resets, so a player just reset to state 0 also returns the ball to
      // state 0.
      if (ball.holder != -1 && ball.possession != -1 && fieldPlayers[ball.holder].getState() == 0) {
         ball.state = 0;
      }
   }

   public final Agent getStar() {
      return fieldPlayers[0];
   }

   /**
    * A fouled player on side 1 walks to the ball after a short wait (mode 5); on side 0 the user
    * starts with the marker sweep (mode 4).
    */
   public final void beginPenalty() {
      if (getFouledPlayer().ownerSide != 0) {
         getFouledPlayer().setGoal(ball.position);
         aimedKickMode = 5;
         return;
      }
      aimedKickMode = 4;
   }

   /**
    * Starts the restart that setUpFoulKick prepared and returns the foulKind it chose.
    */
   public final byte takeFreeKick() {
      int index = foulPair[foulerSlot == 0 ? 1 : 0];
      // foulKind 18 comes from the free kick area in setUpFoulKick, and foulKind 5 from the penalty area.
      if (foulKind == 18) {
         ball.holder = (byte) index;
         ball.possession = fieldPlayers[index].ownerSide;
         if (ball.possession == 0) {
            aimedKickMode = 4;
         } else {
            getFouledPlayer().setGoal(ball.position);
            aimedKickMode = 5;
         }
      } else if (fieldPlayers[index].ownerSide == fieldPlayers[0].ownerSide) {
         // The target is made to face the star player: direction 1 when the star player has the larger
         // z.
         fieldPlayers[ball.holder].setState((byte) 8);
         if (fieldPlayers[0].position[2] > fieldPlayers[ball.holder].position[2]) {
            fieldPlayers[ball.holder].direction = 1;
         } else {
            fieldPlayers[ball.holder].direction = 0;
         }

         // The player ball.holder names passes straight to player 0, which is set up as receiver;
         // ball state 7 with arrived false makes update treat the ball as travelling.
         prepareReceiver(0, ball.position, fieldPlayers[0].position[0], true);
         ball.moveTo(fieldPlayers[0].position, 0, fieldPlayers[0].getState(), 250);
         ball.arrived = false;
         ball.state = 7;
      } else {
         // On an opponent restart the fouled player keeps the ball in state 9, which pass treats
         // as a pass to any teammate.
         ball.holder = (byte) index;
         fieldPlayers[index].setState((byte) 9);
         ball.arrived = false;
      }

      return foulKind;
   }

   public final Agent getFouledPlayer() {
      // foulPair must hold a player index at the chosen slot. After mode 3 both entries are -1,
      // and this throws until they are reassigned.
      return fieldPlayers[foulPair[foulerSlot == 0 ? 1 : 0]];
   }

   /**
    * For a side-0 taker draws the aimed-kick bar with the ball marker; for a side-1 taker draws
    * the dive prompt while it runs.
    */
   private void paintAimedKickBar(Graphics graphics) {
      if (getFouledPlayer().ownerSide == 0) {
         graphics.setColor(9612283);
         graphics.fillRect(powerBarRect[0] + 1, powerBarRect[1] + 1, powerBarRect[2] - 2, powerBarRect[3] - 2);
         graphics.setColor(1454726);
         drawRectOutline(graphics, new int[]{powerBarRect[0], powerBarRect[1], powerBarRect[2], powerBarRect[3]});
         graphics.setColor(2572580);
         drawRectOutline(graphics, new int[]{powerBarRect[0] + 2, powerBarRect[1] + 2, powerBarRect[2] - 4, powerBarRect[3] - 4});
         graphics.setColor(70231);
         graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, powerBarRect[2] - 6, powerBarRect[3] - 6);
         // The yellow zone marks the good range. In mode 1 it is the middle half (offset 23, width
         // 46), where powerSegment is 1 or 2; in mode 4 the middle three fifths (offset 18, width
         // 54), where aimSegment is 1 to 3. shoot sends power segments 3 and 4 and aim segments 0
         // and 4 wide.
         if (aimedKickMode == 1) {
            graphics.setColor(16241664);
            graphics.fillRect(powerBarRect[0] + 3 + (powerBarRect[2] - 6) / 4, powerBarRect[1] + 3, (powerBarRect[2] - 6) / 4 * 2, powerBarRect[3] - 6);
         } else if (aimedKickMode == 4) {
            graphics.setColor(16241664);
            graphics.fillRect(powerBarRect[0] + 3 + (powerBarRect[2] - 6) / 5, powerBarRect[1] + 3, (powerBarRect[2] - 6) / 5 * 3, powerBarRect[3] - 6);
         }

         graphics.setColor(43690);
         graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, powerFill, powerBarRect[3] - 6);
         // The ball marker is centred on aimMarker, both horizontally and vertically, within the
         // 11-pixel bar.
         ballSprite.setPosition(aimMarker + powerBarRect[0] + 3 - ballSprite.width / 2, powerBarRect[1] + (powerBarRect[3] - ballSprite.height) / 2);
         ballSprite.paint(graphics);
         return;
      }
      // Side-1 taker: arrows on both sides of the screen while the dive choice is open; the sprite
      // frame advances every second aimTimer value.
      if (aimedKickMode == 2 && aimTimer >= 0) {
         if (aimTimer % 2 == 0) {
            aimSprite.nextFrame();
         }

         // the aim arrows are drawn on both sides of the screen, the left one mirrored
         aimSprite.setMirrored(false);
         aimSprite.setPosition(super.canvas.getWidth() * 5 / 6 - aimSprite.width / 2, super.canvas.getHeight() / 2 - aimSprite.height / 2);
         aimSprite.paint(graphics);
         aimSprite.setMirrored(true);
         aimSprite.setPosition(super.canvas.getWidth() / 6 - aimSprite.width / 2, super.canvas.getHeight() / 2 - aimSprite.height / 2);
         aimSprite.paint(graphics);
      }
   }

   /**
    * Fire moves the aimed kick from mode 4 to 1 and from 1 to 2. For a side-1 taker in mode 2,
    * keys -4, -3 and the timeout code 10000 set keeper 0's pending dive to 2, 0 and 1.
    */
   private void handleAimedKickKey(int key) {
      // The fire case returns in every branch, so dive keys below are only seen for other codes.
      if (key == -5) {
         switch (aimedKickMode) {
            case 1:
               // sweepStep changes sign to reverse a sweep, so the abs() restores it as a positive
               // step.
               sweepStep = Math.abs(sweepStep);
               aimedKickMode = 2;
               getFouledPlayer().setGoal(ball.position);
               getFouledPlayer().setState((byte) 1);
               break;
            case 4:
               idleTicks = 0;
               aimedKickMode = 1;
               sweepStep = Math.abs(sweepStep);
               // Starting at +8 keeps the mode 1 check for powerFill <= 0 from firing on the first
               // tick.
               powerFill += sweepStep;
               return;
            default:
               break;
         }
         return;
      }
      // diveChosen lets only one choice through per shot. It is cleared only by mode 3.
      if (aimedKickMode == 2 && getFouledPlayer().ownerSide == 1 && !diveChosen) {
         switch (key) {
            case -4:
               keepers[0].pending = 2;
               diveChosen = true;
               break;
            case -3:
               keepers[0].pending = 0;
               diveChosen = true;
               break;
            case 10000:
               keepers[0].pending = 1;
               diveChosen = true;
               break;
            default:
               break;
         }

         // A dive choice ends the prompt: aimTimer -1 hides the arrows and stops the timeout in
         // updateAimedKick, gameState unfreezes, the taker runs up and the camera follows the
         // ball.
         if (diveChosen) {
            aimTimer = -1;
            gameState.setFrozen(false);
            getFouledPlayer().setState((byte) 1);
            pitchView.camera.follow(ball.position, true);
         }
      }
   }

   private void updateAimedKick() {
      // Modes: 4 sweeps the drop marker, 1 sweeps the hit fill, 5 waits before aiming, 2 runs the
      // shot, 3 clears shot state. The sweep step is |sweepStep| (8) and the bar's inner width is
      // powerBarRect[2] - 6 = 94.
      switch (aimedKickMode) {
         case 1:
            // The hit fill bounces off 94 and fires on its own the tick after it is back at 0.
            // From 0 it runs 8, 16 … 88, then 94 (clamped), reverses, falls 86 … 6, then 0
            // (clamped), and the next tick calls handleAimedKickKey(-5).
            if (powerFill >= powerBarRect[2] - 6) {
               sweepStep = Math.abs(sweepStep) * -1;
            } else if (powerFill <= 0) {
               handleAimedKickKey(-5);
               return;
            }

            powerFill += sweepStep;
            if (powerFill >= powerBarRect[2] - 6) {
               powerFill = powerBarRect[2] - 6;
               return;
            }
            if (powerFill <= 0) {
               powerFill = 0;
               return;
            }
            break;
         case 2:
            if (getFouledPlayer().ownerSide == 1 && aimTimer >= 0) {
               // For team 1 the choice window is 30 ticks from aimTimer = 0. Key 10000 is not a
               // device key; it is the timeout choice and maps to pending 1. handleAimedKickKey then
               // sets aimTimer to -1, so this fires only once.
               if (aimTimer++ < 30) {
                  return;
               }
               // no choice was made in time
               handleAimedKickKey(10000);
            }

            if (getFouledPlayer().moveTowardGoal()) {
               getFouledPlayer().setState((byte) 3);
               return;
            }
            break;
         case 3: {
            foulPair[1] = -1;
            foulPair[0] = -1;
            powerFill = 0;
            aimMarker = 0;
            aimedKickMode = 0;
            shotBar = 0;
            diveChosen = false;
            break;
         }
         case 4:
            // Trace from 0: the start counts one idle tick, the marker goes 8 … 88, 94 (clamped),
            // back down to 0 (clamped), and on the next tick the second idle tick fires the key.
            // So one full sweep out and back happens before the automatic press.
            if (aimMarker >= powerBarRect[2] - 6) {
               sweepStep = Math.abs(sweepStep) * -1;
            } else if (aimMarker <= 0) {
               sweepStep = Math.abs(sweepStep);
               idleTicks++;
            }

            if (idleTicks >= 2) {
               idleTicks = 0;
               handleAimedKickKey(-5);
               return;
            }

            aimMarker += sweepStep;
            if (aimMarker >= powerBarRect[2] - 6) {
               aimMarker = powerBarRect[2] - 6;
               return;
            }
            if (aimMarker <= 0) {
               aimMarker = 0;
               return;
            }
            break;
         case 5:
            // Post-increment: idleTicks values 0 to 4 wait, so the switch to mode 2 happens on the
            // sixth call. The camera then holds on keeper 0 while the frozen dive prompt runs.
            if (idleTicks++ >= 5) {
               idleTicks = 0;
               aimedKickMode = 2;
               aimTimer = 0;
               pitchView.camera.follow(keepers[0].position, true);
               gameState.setFrozen(true);
               return;
            }
            break;
         default:
            break;
      }
   }

   /**
    * shoot runs while aimedKickMode still holds its old value, which chooses shoot's branch, and
    * it sets the mode to 3; the mode passed in is stored afterwards and replaces that 3.
    */
   public final void setAimedKickMode(byte mode) {
      shoot(foulPair[foulerSlot == 0 ? 1 : 0]);
      this.aimedKickMode = mode;
   }

   public final byte setUpFoulKick() {
      // index is the fouled player, the one who will take the kick.
      int index = foulPair[foulerSlot == 0 ? 1 : 0];
      // -2 keeps players in states 20–22 as they are; every other player is reset and randomised
      // before the zone tests.
      resetStates(-2);
      // A team-0 shooter other than player 0 is replaced so that player 0 shoots. The matching
      // foulPair slot is set to 0 so getFouledPlayer agrees.
      if (fieldPlayers[index].ownerSide == 0 && index != 0) {
         if (foulerSlot == 0) {
            swapWithStar(foulPair[1]);
            foulPair[1] = 0;
         } else {
            swapWithStar(foulPair[0]);
            foulPair[0] = 0;
         }

         index = 0;
      }

      // The taker turns to otherSide first, because applyOffset below places the ball by that
      // direction.
      fieldPlayers[index].direction = fieldPlayers[index].otherSide;
      // Penalty area: a centred strip 5610 wide (x 2295..7905) and 2310 deep at the end given by
      // side (side 1 near z = 0, side 0 near z = 15400). It is tested first, so it wins over the
      // free kick area.
      if (fieldPlayers[index].position[0] >= (pitchSize[0] - penaltyArea[0]) / 2 && fieldPlayers[index].position[0] <= pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2
            && (fieldPlayers[index].position[2] <= penaltyArea[1] && fieldPlayers[index].side == 1
            || fieldPlayers[index].position[2] >= pitchSize[1] - penaltyArea[1] && fieldPlayers[index].side == 0)) {
         ball.state = 6;
         ball.applyOffset(fieldPlayers[index].position, fieldPlayers[index].direction, fieldPlayers[index].getState());
         foulKind = 5;
      } else if (fieldPlayers[index].position[0] >= (pitchSize[0] - freeKickArea[0]) / 2 && fieldPlayers[index].position[0] <= pitchSize[0] - (pitchSize[0] - freeKickArea[0]) / 2 && (fieldPlayers[index].position[2] <= freeKickArea[1] && fieldPlayers[index].side == 1
            || fieldPlayers[index].position[2] >= pitchSize[1] - freeKickArea[1] && fieldPlayers[index].side == 0)) {
         ball.state = 6;
         ball.applyOffset(fieldPlayers[index].position, fieldPlayers[index].direction, fieldPlayers[index].getState());
         foulKind = 18;
         ball.holder = (byte) index;
      } else {
         // Anywhere else the restart is foulKind 10 and ball.holder is left as it was.
         foulKind = 10;
      }

      if (foulKind == 5) {
         // push the other players out of the penalty area
         int[] area = new int[4];
         area[0] = (pitchSize[0] - penaltyArea[0]) / 2;
         area[1] = fieldPlayers[index].side == 1 ? 0 : pitchSize[1] - penaltyArea[1];
         area[2] = penaltyArea[0];
         area[3] = penaltyArea[1];

         // Every other player inside the area is moved just outside it, on x to the side edge
         // nearer its position and on z as the comment below says, each offset by its reach.
         for (int other = 0; other < fieldPlayers.length; other++) {
            if (other != index && fieldPlayers[other].position[0] >= area[0] && fieldPlayers[other].position[0] <= area[0] + area[2]
                  && fieldPlayers[other].position[2] >= area[1] && fieldPlayers[other].position[2] <= area[1] + area[3]) {
               if (fieldPlayers[other].position[0] <= pitchSize[0] / 2) {
                  fieldPlayers[other].setCoordinate(0, area[0] - fieldPlayers[other].reach[0]);
               } else {
                  fieldPlayers[other].setCoordinate(0, area[0] + area[2] + fieldPlayers[other].reach[0]);
               }

               // Players in the near half go just past the area's far edge. Players in the far half go
               // just before the area's start.
               if (fieldPlayers[other].position[2] <= pitchSize[1] / 2) {
                  fieldPlayers[other].setCoordinate(2, area[1] + area[3] + fieldPlayers[other].reach[1]);
               } else {
                  fieldPlayers[other].setCoordinate(2, area[1] - fieldPlayers[other].reach[1]);
               }
            }
         }

         // For a penalty the taker owns the ball.
         ball.holder = (byte) index;
         ball.possession = fieldPlayers[index].ownerSide;
      } else {
         // push the other players away from the shooting player
         for (int other = 0; other < fieldPlayers.length; other++) {
            if (other != index && fieldPlayers[other].position[0] >= fieldPlayers[index].position[0] - 1275 && fieldPlayers[other].position[0] <= fieldPlayers[index].position[0] + 1275
                  && fieldPlayers[other].position[2] >= fieldPlayers[index].position[2] - 1275 && fieldPlayers[other].position[2] <= fieldPlayers[index].position[2] + 1275) {
               // Each axis moves by 1275 away from the shooter, not out to the edge of the 1275
               // square. A coordinate equal to the shooter's moves +1275. For example, a player 1000
               // to the right ends 2275 to the right, then is clamped to [0, screen - bounds].
               if (fieldPlayers[other].position[0] - fieldPlayers[index].position[0] != 0) {
                  fieldPlayers[other].setCoordinate(0, fieldPlayers[other].position[0]
                        + (fieldPlayers[other].position[0] - fieldPlayers[index].position[0]) * 1275 / Math.abs(fieldPlayers[other].position[0] - fieldPlayers[index].position[0]));
               } else {
                  fieldPlayers[other].setCoordinate(0, fieldPlayers[other].position[0] + 1275);
               }

               if (fieldPlayers[other].position[0] < 0) {
                  fieldPlayers[other].setCoordinate(0, 0);
               } else if (fieldPlayers[other].position[0] > pitchSize[0] - fieldPlayers[other].reach[0]) {
                  fieldPlayers[other].setCoordinate(0, pitchSize[0] - fieldPlayers[other].reach[0]);
               }

               if (fieldPlayers[other].position[2] - fieldPlayers[index].position[2] != 0) {
                  fieldPlayers[other].setCoordinate(2, fieldPlayers[other].position[2]
                        + (fieldPlayers[other].position[2] - fieldPlayers[index].position[2]) * 1275 / Math.abs(fieldPlayers[other].position[2] - fieldPlayers[index].position[2]));
               } else {
                  fieldPlayers[other].setCoordinate(2, fieldPlayers[other].position[2] + 1275);
               }

               if (fieldPlayers[other].position[2] < 0) {
                  fieldPlayers[other].setCoordinate(2, 0);
               } else if (fieldPlayers[other].position[2] > pitchSize[1] - fieldPlayers[other].reach[1]) {
                  fieldPlayers[other].setCoordinate(2, pitchSize[1] - fieldPlayers[other].reach[1]);
               }
            }
         }
      }

      // Depth order is rebuilt after the pushes because players may have moved.
      sortByDepth();
      return foulKind;
   }

   // squared distance between two points minus the squared radius; positive when farther apart than the radius
   private int collisionDistance(int x1, int z1, int x2, int z2, int radius) {
      return Math.abs((x1 - x2) * (x1 - x2)) + Math.abs((z1 - z2) * (z1 - z2)) - radius * radius;
   }

   /**
    * Returns true when the pass may go straight to the player; false means the ball has already
    * been sent off target.
    */
   private boolean passOnTarget(int index) {
      int[] spread = new int[2];
      // Spread is added only when the ball is more than 2000 away. Otherwise it stays 0 and the
      // method returns true.
      if (collisionDistance(ball.position[0], ball.position[2], fieldPlayers[index].position[0], fieldPlayers[index].position[2], 2000) > 0) {
         spread[0] = ballPath.nonZero(GameScreen.randomInt(1000) - 500);
         spread[1] = ballPath.nonZero(GameScreen.randomInt(1000) - 500);
         // Pushes each offset 125 further from zero, keeping its sign. For example, 300 and -400
         // become 425 and -525, a mean of 475 > 280, so the ball is moved.
         spread[0] += 500 * (spread[0] / Math.abs(spread[0])) / 4;
         spread[1] += 500 * (spread[1] / Math.abs(spread[1])) / 4;
      }

      // With spread still 0 the mean is 0, so any pass within 2000 succeeds.
      if ((Math.abs(spread[0]) + Math.abs(spread[1])) / 2 > 280) {
         // A miss sends the ball to the offset point with no receiver (-1) and state 17, and
         // clears possession.
         ball.moveTo(new int[]{fieldPlayers[index].position[0] + spread[0], fieldPlayers[index].position[1], fieldPlayers[index].position[2] + spread[1]}, -1, (byte) 17, 250);
         ball.possession = -1;
         return false;
      }
      return true;
   }

   /**
    * Fire while a team-0 AI player holds the ball and passes are allowed: that teammate either
    * knocks the ball away diagonally or passes to player 0, then the possession flag is spent.
    */
   public final void handleFire(int[] keys) {
      // This fires only once per possession: aiHoldsBall is cleared at the end.
      if (keys[0] == -5 && aiHoldsBall && ball.possession == 0 && passAllowed) {
         fieldPlayers[ball.holder].setState((byte) 8);
         boolean redirected = false;
         // If the star player lies on the side the target faces, the ball is sent off diagonally by
         // 1000–1249 on both axes instead of to the star player.
         switch (fieldPlayers[ball.holder].direction) {
            case 0:
               if (fieldPlayers[0].position[2] > fieldPlayers[ball.holder].position[2]) {
                  int offset = 1000 + GameScreen.randomInt(250);
                  ball.moveTo(new int[]{fieldPlayers[ball.holder].position[0] - offset, 0, fieldPlayers[ball.holder].position[2] - offset}, -1, (byte) 10, 125);
                  ball.possession = -1;
                  redirected = true;
               }
               break;
            case 1:
               if (fieldPlayers[0].position[2] < fieldPlayers[ball.holder].position[2]) {
                  int offset = 1000 + GameScreen.randomInt(250);
                  ball.moveTo(new int[]{fieldPlayers[ball.holder].position[0] + offset, 0, fieldPlayers[ball.holder].position[2] + offset}, -1, (byte) 10, 125);
                  ball.possession = -1;
                  redirected = true;
               }
               break;
            default:
               break;
         }

         // A normal pass turns the holder toward player 0's z and sets player 0 up as receiver
         // only if passOnTarget lets it through.
         if (!redirected) {
            if (fieldPlayers[0].position[2] > fieldPlayers[ball.holder].position[2]) {
               fieldPlayers[ball.holder].direction = 1;
            } else {
               fieldPlayers[ball.holder].direction = 0;
            }

            if (passOnTarget(0)) {
               prepareReceiver(0, ball.position, fieldPlayers[0].position[0], true);
               ball.moveTo(new int[]{fieldPlayers[0].position[0], fieldPlayers[0].position[1], fieldPlayers[0].position[2]}, 0, fieldPlayers[0].getState(), 250);
            }
         }

         // Ball state 7 and arrived false are set for the pass, the knock-away and a missed pass
         // alike.
         ball.state = 7;
         ball.arrived = false;
         finish(false, false);
         aiHoldsBall = false;
      }
   }

   /**
    * Starting any bar phase restarts the marker at 0.
    */
   public final void setShotBar(byte barState) {
      this.shotBar = barState;
      shotMarker = 0;
   }

   /**
    * The ball shook the net: the crowd sound of the kicker's side.
    */
   public final void playNetSound(int sound) {
      playSound(sound);
   }

   // outline of a rectangle with cut corners
   private void drawRectOutline(Graphics graphics, int[] rect) {
      graphics.drawLine(rect[0] + 1, rect[1], rect[0] + rect[2] - 2, rect[1]);
      graphics.drawLine(rect[0] + 1, rect[1] + rect[3] - 1, rect[0] + rect[2] - 2, rect[1] + rect[3] - 1);
      graphics.drawLine(rect[0], rect[1] + 1, rect[0], rect[1] + rect[3] - 2);
      graphics.drawLine(rect[0] + rect[2] - 1, rect[1] + 1, rect[0] + rect[2] - 1, rect[1] + rect[3] - 2);
   }

   /**
    * With shootingZone {0, 5133} this means team 0 holds the ball in state 6, no bar is running,
    * and z lies strictly between 0 and 5133 with x strictly inside the pitch; in phases 18 and 19
    * only the first three tests count.
    */
   private boolean canShoot() {
      // shootingZone holds zone limits: [0] is the x margin from each side and [1] is the z
      // limit. Phases 18 and 19 skip the position test.
      if (ball.state == 6 && shotBar == 0 && ball.possession == 0 && (ball.position[2] > 0 && ball.position[2] < shootingZone[1]
            && ball.position[0] > shootingZone[0] && ball.position[0] < pitchSize[0] - shootingZone[0]
            || gameState.stateId == 18 || gameState.stateId == 19)) {
         return true;
      }
      return false;
   }

    /**
     * Key 48 (the MIDP 0 key) asks for a player switch even while paused; everything else is
     * dropped while paused, including the keyHeld update at the end.
     */
    public final void handleKeys(int[] keyCodes) {
        if (ball.possession == 1 && keyCodes[0] == 48)
            switchRequested = true;

        if (paused) {
            return;
        }

        // Phases 18 and 19 route keys to the aimed kick and 26 to the corner. Open play (phase 10
        // with a controlled player) handles fire and direction here; every other phase goes to
        // gameState.
        if (gameState.stateId == 19 || gameState.stateId == 18) {
            handleAimedKickKey(keyCodes[0]);
        } else {
            if (gameState.stateId == 26) {
                handleCornerKey(keyCodes[0]);
            } else {

                if (gameState.stateId == 10 && activeIndex >= 0) {
                    // Only a standing, moving or state 13 or 14 player reacts to keys.
                    if (fieldPlayers[activeIndex].getState() == 0 || fieldPlayers[activeIndex].getState() == 1 || fieldPlayers[activeIndex].getState() == 13 || fieldPlayers[activeIndex].getState() == 14)
                        switch (keyCodes[0]) {
                            case -5:
                                // Fire starts a shot hold when a shot is possible, which update
                                // turns into state 3 after 125 ms. It asks for a tackle when the
                                // opponent has the ball, and otherwise lets an AI teammate pass.
                                if (canShoot())
                                {
                                    holdStart = System.currentTimeMillis();
                                    // lastDirectionKey -5 never equals one of the direction keys
                                    // handled below, so a fire press cancels any pending double
                                    // tap.
                                    lastDirectionKey = -5;
                                    pressTime = System.currentTimeMillis();
                                }
                                else if (ball.possession == 1 && activeIndex >= 0)
                                {
                                    tackleRequested = true;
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
                                // Direction keys are ignored while the shot bar runs. The phase
                                // test inside repeats the outer routing and holds here because
                                // phase 10 was already checked.
                                if (shotBar == 0) {
                                    if (gameState.stateId != 19 && gameState.stateId != 18) {
                                        for (int i = 0; i <= 7; ++i) {
                                            // The matching index 0 to 7 in Agent.keyCodes becomes
                                            // the player's direction.
                                            if (keyCodes[0] == Agent.keyCodes[i]) {
                                                //second press of the same key within a second
                                                if (keyCodes[0] == lastDirectionKey && System.currentTimeMillis() - pressTime < 1000 && boostTicks == 0 && ((GameScreen) super.canvas).energy >= 100) {
                                                    // A double tap also needs no boost active (boostTicks 0)
                                                    // and energy of at least 100, and it costs 1
                                                    // energy. Clearing lastDirectionKey and pressTime makes
                                                    // a third press start a fresh pair.
                                                    lastDirectionKey = 0;
                                                    pressTime = 0;
                                                    fieldPlayers[activeIndex].setState((byte) 1);
                                                    fieldPlayers[activeIndex].moveRequested = true;
                                                    fieldPlayers[activeIndex].direction = (byte) i;
                                                    fieldPlayers[activeIndex].slowingDown = false;
                                                    boostTicks++;

                                                    ((GameScreen) super.canvas).setEnergy(((GameScreen) super.canvas).energy - 1);

                                                    fieldPlayers[0].setSprinting(true);
                                                } else if (boostTicks != 0) {
                                                    // While boosted, the key paired with player 0's
                                                    // direction ends the boost: direction 0 with -2, 1
                                                    // with -1, 3 with -4, 2 with -3. Any other direction
                                                    // key turns the player without ending the boost.
                                                    lastDirectionKey = 0;
                                                    if (fieldPlayers[0].direction == 0 && keyCodes[0] == -2) {
                                                        fieldPlayers[activeIndex].slowingDown = true;
                                                        boostTicks = 0;
                                                        fieldPlayers[0].setSprinting(false);
                                                    } else if (fieldPlayers[0].direction == 1 && keyCodes[0] == -1) {
                                                        fieldPlayers[activeIndex].slowingDown = true;
                                                        boostTicks = 0;
                                                        fieldPlayers[0].setSprinting(false);
                                                    } else if (fieldPlayers[0].direction == 3 && keyCodes[0] == -4) {
                                                        fieldPlayers[activeIndex].slowingDown = true;
                                                        boostTicks = 0;
                                                        fieldPlayers[0].setSprinting(false);
                                                    } else if (fieldPlayers[0].direction == 2 && keyCodes[0] == -3) {
                                                        fieldPlayers[activeIndex].slowingDown = true;
                                                        boostTicks = 0;
                                                        fieldPlayers[0].setSprinting(false);
                                                    } else {
                                                        fieldPlayers[activeIndex].moveRequested = true;
                                                        fieldPlayers[activeIndex].setState((byte) 1);
                                                        fieldPlayers[activeIndex].slowingDown = false;
                                                        fieldPlayers[activeIndex].direction = (byte) i;
                                                        lastDirectionKey = keyCodes[0];
                                                    }

                                                } else {

                                                    //move
                                                    lastDirectionKey = keyCodes[0];
                                                    pressTime = System.currentTimeMillis();

                                                    fieldPlayers[activeIndex].setState((byte) 1);
                                                    fieldPlayers[activeIndex].moveRequested = true;
                                                    fieldPlayers[activeIndex].direction = (byte) i;
                                                    fieldPlayers[activeIndex].slowingDown = false;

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

        // keyHeld marks the pressed direction so update keeps moving the player while the key
        // stays down; handleKeyReleases clears it.
        for (int dir = 0; dir <= 7; ++dir) {
            if (keyCodes[0] == Agent.keyCodes[dir])
                keyHeld[dir] = true;
        }
    }

    /**
     * Returning to the screen pauses a running match: when the left label is still Menu the pause
     * command is issued as if it had been chosen.
     */
    public final void activate() {
        super.resume();

        if (super.leftLabel.equals(GameScreen.labelMenu))
            onCommand(-6, GameScreen.labelMenu);

        music.resume();
    }

    public final void deactivate() {

    }

    public final void handleKeyReleases(int[] releasedKeys) {
        // Each released code first clears its keyHeld flag, then fire and direction releases are
        // handled.
        for (int i = 0; i < releasedKeys.length; i++) {
            for (int dir = 0; dir <= 7; ++dir) {
                if (releasedKeys[i] == Agent.keyCodes[dir])
                    keyHeld[dir] = false;
            }

            switch (releasedKeys[i]) {
                case -5:
                    // A fire release moves shotBar from 2 to 3. At 3, further fire releases
                    // are ignored.
                    if (shotBar == 2) {
                        shotBar = 3;
                        shotBarTicks = 4;
                        holdStart = 0;
                        break;
                    }

                    if (shotBar == 3)
                        break;

                    // Releasing fire during a shot hold (state 3) puts the holder back to moving
                    // and slowing down.
                    if (ball.possession == 0 && ball.holder >= 0) {
                        if (fieldPlayers[ball.holder].getState() == 3) {
                            fieldPlayers[ball.holder].setState((byte) 1);
                            fieldPlayers[ball.holder].slowingDown = true;
                        }
                    }

                    holdStart = 0;

                    // This branch only runs for player 0 as lastHolder and costs 40 energy. With less
                    // than 40 the press does nothing, because the else branch with handleFire is
                    // never reached from here.
                    if (ball.holder == 0 && lastHolder == 0 && shotBar == 0 && gameState.stateId == 10 && (fieldPlayers[0].getState() == 0 || fieldPlayers[0].getState() == 1) && !fieldPlayers[0].isPushed()) {
                        if (((GameScreen) super.canvas).energy >= 40 && ball.holder == 0 && lastHolder == 0) {
                            // The roll encodes both choices: its lowest bit picks the side, even
                            // giving flipSide true, and the roll halved picks the trick, 0 giving
                            // 2, 1 giving 1 and higher values 3.
                            int randomInt = GameScreen.randomInt(((GameScreen) super.canvas).skillCount * 2);
                            if (((GameScreen) super.canvas).energy - 40 < 0)
                                return;

                            //near a side line the direction is flipped away from it
                            if (fieldPlayers[0].position[0] <= 1500 && randomInt % 2 == 0 || fieldPlayers[0].position[0] >= pitchSize[0] - 1500 && randomInt % 2 == 1)
                                randomInt = randomInt % 2 == 0 ? randomInt + 1 : randomInt - 1;

                            // Example: at x 1000 a roll of 4 is changed to 5, giving flipSide
                            // false and, since 5 / 2 = 2, trick 3.
                            flipSide = randomInt % 2 == 0;
                            ((GameScreen) super.canvas).setEnergy(((GameScreen) super.canvas).energy - 40);
                            fieldPlayers[0].setState((byte) 18);
                            fieldPlayers[0].trick = (byte) ((randomInt / 2) == 0 ? 2 : ((randomInt / 2) == 1 ? 1 : 3));
                            fieldPlayers[0].direction = 0;
                            fieldPlayers[0].moveRequested = true;
                            // Returning ends the whole call, so codes after this one in releasedKeys
                            // are not handled.
                            return;
                        }
                    } else if (shotBar == 0 && gameState.stateId == 10 && (fieldPlayers[0].getState() == 0 || fieldPlayers[0].getState() == 1) && !fieldPlayers[0].isPushed()) {

                        handleFire(releasedKeys);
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
                    // A direction release only counts while the active player is moving and not
                    // sprinting. Releasing the key of its current direction sets slowingDown.
                    if (activeIndex >= 0 && fieldPlayers[activeIndex].getState() == 1 && !fieldPlayers[activeIndex].sprinting) {
                        for (int j = 0; j <= 7; ++j) {
                            if (releasedKeys[i] == Agent.keyCodes[j]) {
                                if (fieldPlayers[activeIndex].direction == j) {
                                    fieldPlayers[activeIndex].slowingDown = true;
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

    /**
     * Code -6 with Menu pauses and idles gameState. Code -6 with No, the left label while paused,
     * clears secondHalf, sends the canvas a message tagged cup and dispatches by name. Back
     * returns to phase 11 after freeing the overlay sprites; Yes unpauses.
     */
    public final void onCommand(int code, String extra) {
        if (code == -6) {
            if (GameScreen.labelMenu.equals(extra)) {
                pause();
                gameState.setActive(false);
                return;
            } else if (GameScreen.labelNo.equals(extra)) {
                GameScreen.secondHalf = false;
                super.canvas.handleEvent(new Message2(2, "cup", "a".getBytes(), null));
                super.canvas.dispatch(name);
                return;
            }
        } else {
            if (GameScreen.labelBack.equals(extra)) {
                releaseStepSprites();
                gameState.setState((byte) 11);
                return;
            } else if (GameScreen.labelYes.equals(extra)) {
                resume();
                gameState.setActive(true);
                return;
            }
        }
    }

    /**
     * Lays out a throw-in from the point in lastPosition, which updateBall records when the ball
     * crosses a side line.
     */
    public final void setUpThrowIn() {
        // The side of the player at index ballOutBy decides the taker: side 0 uses player 11, any
        // other side uses player 1.
        throwInTaker = fieldPlayers[ballOutBy].ownerSide == 0 ? 11 : 1;

        // position[1] is the offset handed to placeAt: team 0 gets the ball's z capped at 7700,
        // team 1 the ball's z less 7700 but not below 0. A ball at z 10000 gives 7700 and 2300.
        int[] position = {0, 0};
        if (lastPosition[2] < pitchSize[1] / 2) {
            position[1] = lastPosition[2];

        } else {
            position[1] = pitchSize[1] / 2;
        }

        for (int i = 0; i < 10; i++) {
            fieldPlayers[i].placeAt(position);

        }

        if (lastPosition[2] > pitchSize[1] / 2) {
            position[1] = lastPosition[2] - pitchSize[1] / 2;
        } else {
            position[1] = 0;
        }

        for (int i = 10; i < fieldPlayers.length; i++) {

            fieldPlayers[i].placeAt(position);

        }

        // Direction 2 on the left half and 3 on the right, the same x-facing convention
        // prepareReceiver uses, so the taker faces into the pitch.
        fieldPlayers[throwInTaker].direction = lastPosition[0] < pitchSize[0] / 2 ? (byte) 2 : (byte) 3;
        // The taker starts 220 outside the nearer side line, facing inward. The ball is parked
        // at -5000, off the field, and marked unavailable.
        fieldPlayers[throwInTaker].setPosition(new int[]{lastPosition[0] < pitchSize[0] / 2 ? -220 : pitchSize[0] + 220, 0, lastPosition[2]});
        ball.holder = (byte) throwInTaker;
        ball.possession = fieldPlayers[throwInTaker].ownerSide;
        ball.setPosition(new int[]{-5000, -5000, -5000});
        ball.state = 6;
        ball.rolling = false;

        pitchView.camera.follow(fieldPlayers[throwInTaker].position, true);
        sortByDepth();

    }

    /**
     * Starts the taker's throw animation (state 27). throwIn, called from update each frame for
     * the holder, waits for state 28.
     */
    public final void startThrowIn() {
        pitchView.camera.follow(fieldPlayers[throwInTaker].position, true);
        fieldPlayers[throwInTaker].setState((byte) 27);
        throwInStep = 1;
    }

    /**
     * Once the animation reaches state 28 the ball appears 75 up at the taker and is thrown to a
     * random nearby teammate.
     */
    public final void throwIn() {
        if (throwInStep == 1 && fieldPlayers[throwInTaker].getState() == 28) {
            ball.setPosition(new int[]{fieldPlayers[throwInTaker].position[0], 75, fieldPlayers[throwInTaker].position[2]});
            throwInStep = 2;

            //collect nearby players of the same side
            Vector candidates = new Vector<Integer>();
            // Teammates qualify within 5100 in x and within 5133 but at least 100 in z of the
            // taker; the taker itself is excluded and at most nine are kept.
            for (int i = 0; i < fieldPlayers.length; i++) {
                if (fieldPlayers[i].ownerSide == fieldPlayers[throwInTaker].ownerSide &&
                        Math.abs(fieldPlayers[i].position[0] - fieldPlayers[throwInTaker].position[0]) <= pitchSize[0] / 2 &&
                        Math.abs(fieldPlayers[i].position[2] - fieldPlayers[throwInTaker].position[2]) <= pitchSize[1] / 3 &&
                        Math.abs(fieldPlayers[i].position[2] - fieldPlayers[throwInTaker].position[2]) >= 100 &&

                        i != throwInTaker) {
                    candidates.addElement(new Integer(i));
                    if (candidates.size() >= 9)
                        break;

                }
            }

            // The pick is uniform over the candidates; the camera then follows the ball and sound
            // 6 plays.
            if (candidates.size() > 0) {
                int index = ((Integer) candidates.elementAt(GameScreen.randomInt(candidates.size()))).intValue();
                candidates.removeAllElements();
                prepareReceiver(index, ball.position, fieldPlayers[index].position[0], true);
                ball.moveTo(fieldPlayers[index].position, index, (byte) 17, 250);
                ball.state = 7;
                ball.arrived = false;

                pitchView.camera.follow(ball.position, true);
                playSound(6);
            } else {
                // With no candidate, the ball goes to the first player of the taker's side, 0 or
                // 10, and no sound is played.
                int index = 0;
                if (fieldPlayers[throwInTaker].ownerSide == 1)
                    index = 10;

                prepareReceiver(index, ball.position, fieldPlayers[index].position[0], true);
                ball.moveTo(fieldPlayers[index].position, index, (byte) 17, 250);
                ball.state = 7;
                ball.arrived = false;

                pitchView.camera.follow(ball.position, true);

            }
        }
    }

    public final void endThrowIn() {
        throwInStep = 0;
        gameState.setState((byte) 10);
    }

    /**
     * Begins the cross's power swing. powerFill starts one sweepStep above 0 when the step is
     * positive, so updateCorner does not press on its first tick; the ball belongs to cornerTaker
     * on kickerSide and any earlier shot outcome is cleared.
     */
    public final void startCorner() {
        cornerMode = 3;
        powerFill = sweepStep;
        ball.shotOutcome = 0;
        ball.holder = (byte) cornerTaker;
        ball.possession = ball.kickerSide;
    }

    /**
     * Calls reset on every player but the taker, clears the penalty area at the taker's end,
     * restarts both keepers, then spreads attackers and defenders over boxPoints.
     */
    public final void lineUpCorner() {
        //arrange all players
        for (int i = 0; i < 20; i++) {
            if (i != cornerTaker) {
                fieldPlayers[i].reset();
            }
        }

        //push players out of the central box
        int[] box = new int[4];
        // The box is penaltyArea centered horizontally: x 2295 to 7905. Its depth is 0 to 2310 when
        // the active player's side is 1, otherwise 13090 to 15400.
        box[0] = (pitchSize[0] - penaltyArea[0]) / 2;
        box[1] = fieldPlayers[cornerTaker].side == 1 ? 0 : pitchSize[1] - penaltyArea[1];
        box[2] = penaltyArea[0];
        box[3] = penaltyArea[1];
        for (int i = 0; i < fieldPlayers.length; i++) {
            if (fieldPlayers[i].position[0] >= box[0] && fieldPlayers[i].position[0] <= box[0] + box[2] && fieldPlayers[i].position[2] >= box[1] && fieldPlayers[i].position[2] <= box[1] + box[3]) {
                if (fieldPlayers[i].position[0] <= pitchSize[0] / 2) {
                    // A player inside the box is moved past its nearer horizontal edge, offset by
                    // its own bounds so it ends clear of the box.
                    fieldPlayers[i].setCoordinate(0, box[0] - fieldPlayers[i].reach[0]);
                } else {
                    fieldPlayers[i].setCoordinate(0, box[0] + box[2] + fieldPlayers[i].reach[0]);
                }

                if (fieldPlayers[i].position[2] <= pitchSize[1] / 2) {
                    fieldPlayers[i].setCoordinate(2, box[1] + box[3] + fieldPlayers[i].reach[1]);
                } else {
                    fieldPlayers[i].setCoordinate(2, box[1] - fieldPlayers[i].reach[1]);
                }
            }

        }

        keepers[0].reset();
        keepers[1].reset();
        keepers[0].setState((byte) 0);
        keepers[1].setState((byte) 0);

        // j walks the box points in order; the two counters below give how many go to each team.
        int j = 0;
        byte ownerSide = fieldPlayers[cornerTaker].ownerSide;
        int maxIndex = boxPoints[ownerSide].length - 1;
        // teamZeroLeft + teamOneLeft always equals maxIndex, one less than the point count. For example, 9
        // points give maxIndex 8, and teamZeroLeft 3 leaves teamOneLeft 5. The loop below runs while either is
        // positive.
        int teamZeroLeft = (GameScreen.randomInt(maxIndex) + 1);
        int teamOneLeft = maxIndex - teamZeroLeft;
        int mainPoint = GameScreen.randomInt(boxPoints[ownerSide].length);
        // The first player of the taker's team (0 or 10) takes the randomly chosen main spot.
        fieldPlayers[ownerSide == 0 ? 0 : 10].setPosition(boxPoints[ownerSide][mainPoint]);

        //randomize box points
        boolean mix = teamZeroLeft != 0 && teamOneLeft != 0;

        // Each path point j other than mainPoint goes to player 9-j or 19-j. The choice is a coin
        // flip, and slots equal to cornerTaker are skipped. Once either count reaches zero the
        // other team takes the points left.
        for (; teamZeroLeft + teamOneLeft > 0 && j < boxPoints[ownerSide].length; j++) {

            if (j != mainPoint && 9 - j != cornerTaker && 19 - j != cornerTaker) {
                if (!mix) {
                    if (teamZeroLeft == 0) {
                        fieldPlayers[19 - j].setPosition(boxPoints[ownerSide][j]);
                        teamOneLeft--;

                        if (teamOneLeft <= 0)
                            break;

                    } else {
                        fieldPlayers[9 - j].setPosition(boxPoints[ownerSide][j]);
                        teamZeroLeft--;
                        if (teamZeroLeft <= 0)
                            break;
                    }
                } else {
                    int z = GameScreen.randomInt(2);
                    if (z == 0) {
                        fieldPlayers[9 - j].setPosition(boxPoints[ownerSide][j]);

                        teamZeroLeft--;
                        if (teamZeroLeft <= 0) {
                            mix = false;
                            teamZeroLeft = 0;
                        }
                    } else {
                        fieldPlayers[19 - j].setPosition(boxPoints[ownerSide][j]);

                        teamOneLeft--;
                        if (teamOneLeft <= 0) {
                            mix = false;
                            teamOneLeft = 0;
                        }
                    }

                    if (teamZeroLeft + teamOneLeft == 0)
                        break;

                }

            }
        }

        // That player faces direction 2 when the ball is on the right half and 3 otherwise.
        if (ball.position[0] > pitchSize[0] / 2)
            fieldPlayers[ownerSide == 0 ? 0 : 10].direction = 2;
        else
            fieldPlayers[ownerSide == 0 ? 0 : 10].direction = 3;

        sortByDepth();

    }

    /**
     * cornerMode 3 swings the power bar, 4 walks the player in and sends the ball, and 6 offers the
     * volley until the cross reaches its receiver; a cross to no one ends it at once. Modes 1 and 2
     * do nothing.
     */
    public final void updateCorner() {
        switch (cornerMode) {
            case 1:
                return;
            case 2:
                return;
            case 3:
                // A side-1 taker has no bar: the key is pressed for it on the first tick, so the
                // cross is sent with whatever powerFill holds.
                if (fieldPlayers[cornerTaker].ownerSide != 0) {
                    handleCornerKey(-5);
                    return;
                }

                //power bar swings back and forth
                if (powerFill >= powerBarRect[2] - 6)
                    sweepStep = Math.abs(sweepStep) * -1;
                else if (powerFill <= 0) {
                    handleCornerKey(-5);
                    return;
                }

                powerFill += sweepStep;

                if (powerFill >= powerBarRect[2] - 6) {
                    powerFill = powerBarRect[2] - 6;
                } else if (powerFill <= 0) {
                    powerFill = 0;
                }

                break;
            case 4:
                // Until moveTowardGoal returns true the camera tracks the taker.
                if (fieldPlayers[cornerTaker].moveTowardGoal()) {

                    // The cross goes out once the taker is in state 26 and the ball is not already
                    // travelling.
                    if (fieldPlayers[cornerTaker].getState() == 26 && ball.state != 7) {
                        // With hasItem on side 0 the player keeps control: the ball is bound to it
                        // in state 6, and both keepers restart before the next move is chosen.
                        if (hasItem && fieldPlayers[cornerTaker].ownerSide == 0) {
                            fieldPlayers[cornerTaker].solid = false;

                            fieldPlayers[cornerTaker].setState((byte) 3);
                            ball.state = 6;
                            ball.holder = (byte) cornerTaker;

                            ball.possession = fieldPlayers[cornerTaker].ownerSide;

                            pitchView.camera.follow(ball.position, false);

                            keepers[0].reset();
                            keepers[1].reset();

                            keepers[0].setState((byte) 0);
                            keepers[1].setState((byte) 0);

                            endCorner();
                            shoot(ball.holder);
                            return;
                        } else {
                            int offsetX = 0;
                            int offsetZ = 0;
                            if (fieldPlayers[cornerTaker].ownerSide == 0) {
                                // The range 0 to 94 splits into thirds. Below 31 the ball lands
                                // 1000 plus up to 500 away from the player on each axis. From 31 to
                                // 62 it goes straight to player 0. Above 62 it goes to player 0's x
                                // with a depth offset of up to 500 either way.
                                if (powerFill < (powerBarRect[2] - 6) / 3) {
                                    offsetX = 1000 + GameScreen.randomInt(500);
                                    offsetZ = 1000 + GameScreen.randomInt(500);

                                    // Offsets are negated on the right half and on the far depth
                                    // half, so the ball always moves toward the field center. A
                                    // ball at x 6000 gets a negative x offset.
                                    if (ball.position[0] >= pitchSize[0] / 2)
                                        offsetX = -offsetX;

                                    if (ball.position[2] > pitchSize[1] / 2)
                                        offsetZ = -offsetZ;

                                    ball.moveTo(new int[]{fieldPlayers[cornerTaker].position[0] + offsetX, 0, fieldPlayers[cornerTaker].position[2] + offsetZ}, -1, (byte) 10, 125);
                                    ball.possession = -1;
                                } else if (powerFill <= (powerBarRect[2] - 6) * 2 / 3) {
                                    prepareReceiver(0, ball.position, fieldPlayers[0].position[0], true);
                                    ball.moveTo(fieldPlayers[0].position, 0, fieldPlayers[0].getState(), 250);
                                } else {
                                    offsetX = GameScreen.randomInt(1000) - 500;
                                    ball.moveTo(new int[]{fieldPlayers[0].position[0], 0, fieldPlayers[0].position[2] + offsetX}, -1, (byte) 17, 125);
                                    ball.possession = -1;
                                }
                            } else {
                                prepareReceiver(10, ball.position, fieldPlayers[10].position[0], true);
                                ball.moveTo(fieldPlayers[10].position, 10, fieldPlayers[10].getState(), 250);
                            }
                        }

                        // After any cross the camera follows the ball, the in-flight wait starts
                        // from 0 and sound 5 plays.
                        pitchView.camera.follow(ball.position, false);
                        idleTicks = 0;
                        ball.arrived = false;
                        ball.state = 7;
                        playSound(5);
                        return;
                    } else if (ball.state != 7 && ball.state != 10)
                        fieldPlayers[cornerTaker].setState((byte) 25);
                    else {

                        // Because of the post-increment, the reset fires on the 11th tick while
                        // the ball is in flight. It clears powerFill and moves on to mode 6.
                        if (idleTicks++ >= 10) {
                            keepers[0].reset();
                            keepers[1].reset();

                            keepers[0].setState((byte) 0);
                            keepers[1].setState((byte) 0);

                            cornerMode = 6;

                            volleyRequested = false;
                            powerFill = 0;
                            idleTicks = 0;
                        }
                    }

                } else {
                    pitchView.camera.follow(fieldPlayers[cornerTaker].position, false);
                }

                break;
            case 6:
                // A side-1 cross gets the volley when randomInt(100) is below 80; either way mode
                // 5 closes the window, and a cross with no receiver ends the corner.
                if (fieldPlayers[cornerTaker].ownerSide == 1) {
                    if (GameScreen.randomInt(100) < 80)
                        volleyRequested = true;

                    cornerMode = 5;

                }
                if (ball.receiver == -1) endCorner();

                break;
        }

    }

    /**
     * Only fire matters: in mode 3 it ends the swing and starts the run-up, in mode 6 a side-0
     * taker asks for the volley.
     */
    public final void handleCornerKey(int keyCode) {
        switch (keyCode) {
            case -5:
                switch (cornerMode) {

                    case 3:

                        cornerMode = 4;
                        // This makes the step positive again, because the swing in updateCorner may have
                        // left it negative. startCorner seeds powerFill with this same value for
                        // the next round.
                        sweepStep = Math.abs(sweepStep);

                        int offset = 250;

                        // The goal sits 250 short of the ball on the side the player comes from.
                        // Ball x 5000 and player x 3000 give a goal x of 4750.
                        if (fieldPlayers[cornerTaker].position[0] < ball.position[0])
                            offset = -offset;

                        fieldPlayers[cornerTaker].setGoal(new int[]{ball.position[0] + offset, ball.position[1], ball.position[2]});
                        fieldPlayers[cornerTaker].setState((byte) 1);

                        break;
                    case 6:

                        if (fieldPlayers[cornerTaker].ownerSide == 0) {
                            volleyRequested = true;
                            cornerMode = 5;
                        }
                        break;
                }
                break;

        }
    }

    /**
     * Side-0 possession draws the cross bar and, in mode 6, the blinking fire prompt; otherwise it
     * draws the same dive arrows as paintAimedKickBar.
     */
    public final void paintCornerBar(Graphics graphics) {
        if (ball.possession == 0) {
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
            // The fill width is powerFill, which updateCorner keeps within the 94-pixel trough drawn just
            // above.
            graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, powerFill, powerBarRect[3] - 6);

            if (cornerMode == 6) {
                // promptTimer is shared with drawShotPrompt; the prompt advances one frame every
                // fourth call.
                if (promptTimer++ >= 3) {
                    promptTimer = 0;
                    buttonCenter.nextFrame();
                }

                buttonCenter.setPosition((super.canvas.getWidth() - buttonCenter.width) / 2, promptPosition[1]);

                buttonCenter.paint(graphics);
                return;
            }
        } else {
            if (aimedKickMode == 2 && aimTimer >= 0) {

                if (aimTimer % 2 == 0)
                    aimSprite.nextFrame();

                aimSprite.setMirrored(false);

                aimSprite.setPosition(super.canvas.getWidth() * 5 / 6 - aimSprite.width / 2, super.canvas.getHeight() / 2 - aimSprite.height / 2);
                aimSprite.paint(graphics);

                aimSprite.setMirrored(true);

                aimSprite.setPosition(super.canvas.getWidth() / 6 - aimSprite.width / 2, super.canvas.getHeight() / 2 - aimSprite.height / 2);
                aimSprite.paint(graphics);
            }
        }
    }

    public final void setPhase(byte newState) {
        gameState.setState(newState);
    }

    public final void scrollTo(int[] targetPos) {
        pitchView.camera.follow(targetPos, true);
    }

    public final void endCorner() {
        cornerMode = 0;
    }

    /**
     * The cross has reached its receiver, so the set-piece panel is over.
     */
    public final void clearPending() {
        endCorner();
    }

    /**
     * A cross met at once: the receiver shoots on the spot.
     */
    public final void takeVolley(int index) {
        ball.possession = fieldPlayers[index].ownerSide;
        shoot(index);
    }

    /**
     * lastPosition is what setUpThrowIn places the throw from.
     */
    public final void recordPosition(int[] position) {
        System.arraycopy(position, 0, lastPosition, 0, lastPosition.length);
    }

	
	/**
	 * Starts a shot by player index: resets everyone else, returns to open play, picks shotTarget
	 * and shotType, then launches the ball along ballPath by type.
	 */
	public final void shoot(int index) {
		// Control is released before the shot; update's search picks a new player later.
		activeIndex = -1;
		resetStates(index);
		gameState.setState((byte) 10);
		if (aimedKickMode == 2 && getFouledPlayer().ownerSide == 0) {
			// Each bar segment is (100 - 6) / 5 = 18 units of aimMarker and (100 - 6) / 4 = 23
			// units of powerFill; for example, aimMarker 40 and powerFill 30 give aimSegment 2 and
			// powerSegment 1.
			int aimSegment = aimMarker / ((powerBarRect[2] - 6) / 5), powerSegment = powerFill / ((powerBarRect[2] - 6) / 4);
			// Clamps aimSegment - 1 to 0..2 and adds 3 when powerSegment is at most 1, so shotTarget is 0..5;
			// the example above gives 1 + 3 = 4.
			shotTarget = Math.min(Math.max(aimSegment - 1, 0), 2) + (powerSegment <= 1 ? 3 : 0);
			// Aim segments 0 and 4 or power segments 3 and 4 go wide (type 3); power segment 0
			// gives type 0 and the rest type 2.
			if (aimSegment == 0 || aimSegment == 4 || powerSegment == 3 || powerSegment == 4)
				shotType = 3;
			else if(powerSegment == 0)
				shotType = 0;
			else
				shotType = 2;
		}
		else if (aimedKickMode == 2 && getFouledPlayer().ownerSide == 1) {
			// The user's dive guess is upgraded to 3, 4 or 5 when it matches the lower-row target
			// 3, 4 or 5 held in shotTarget.
			switch (keepers[0].pending) {
				case 0: if (shotTarget == 3) keepers[0].pending = 3; break;
				case 1: if (shotTarget == 4) keepers[0].pending = 4; break;
				case 2: if (shotTarget == 5) keepers[0].pending = 5; break;
			}
		}
		else
		{
			// Every other shot first aims at one of the six on-target points.
			shotTarget = GameScreen.randomInt(6);
			if (index != 0) {
				// A kicker other than 0 goes wide when kickerSide, still the previous value here,
				// is 0 and randomInt(100) is below 60; otherwise chooseShotType picks the type
				// from a fresh roll.
				if (ball.kickerSide == 0 && GameScreen.randomInt(100) < 60) 	
					shotType = 3;
				else
					chooseShotType(GameScreen.randomInt(100), index);
			} else if ((shotType == 0 || shotType == 3 || shotType == 5) && 
					(fieldPlayers[0].position[0] < (pitchSize[0] - penaltyArea[0]) / 2 || fieldPlayers[0].position[0] > pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2)) {
				// Player 0 outside the penalty-area x band with a type 0, 3 or 5 shot gets a wide
				// target on its own half of the width: 6 to 13 on the left, 14 to 21 on the right,
				// narrowed to 6 to 9 or 14 to 17 for type 5.
				if (fieldPlayers[0].position[0] < pitchSize[0] / 2)
					shotTarget = GameScreen.randomInt(shotType == 5 ? 4 : 8) + 6;
				else
					shotTarget = GameScreen.randomInt(shotType == 5 ? 4 : 8) + 14;
				shotType = 3;
			}
			// Type 1, the arc, survives only in phase 18; elsewhere it becomes a straight type 2.
			if (gameState.stateId != 18 && shotType == 1)
				shotType = 2;
		}
		
		// Any aimed kick moves to mode 3 so updateAimedKick clears its state on the next frame.
		if (aimedKickMode != 0) aimedKickMode = 3;
		playSound(5); lastKicker = index;
		// Team 0's players have side 1, so they face direction 0 and aim at table 1 near z 0.
		fieldPlayers[lastKicker].direction = (fieldPlayers[lastKicker].side == 1) ? (byte) 0 : (byte) 1;
		// Copies possession into kickerSide before possession is cleared; the branches below choose the
		// keeper by kickerSide.
		fieldPlayers[lastKicker].setState((byte) 4); ball.kickerSide = ball.possession; ball.holder = -1;
		ball.possession = -1; fieldPlayers[lastKicker].moveRequested = false; dirty = false;
		// The defending keeper is the one opposite kickerSide. Its missChance is 0 for type 0, its
		// baseMissChance for types 1 and 2, and 100 for types 3, 4 and 5.
		if (shotType == 0) {
			// Always sets the keeper opposite the kickerSide side.
			keepers[ball.kickerSide == 0 ? 1 : 0].missChance = 0;
			ballPath.initTowards(ball.position, shotTargets[fieldPlayers[lastKicker].side == 1 ? 1 : 0][shotTarget], 500, false);
			ball.state = 2;
		} 
		else if (shotType == 1) {
			keepers[ball.kickerSide == 0 ? 1 : 0].missChance = keepers[ball.kickerSide == 0 ? 1 : 0].baseMissChance;
			// The arc height is a third of the Manhattan distance to the target point; the angle is
			// 140..169 on the right half, 50..79 on the left.
			if (ball.position[0] > pitchSize[0] / 2)
				ballPath.initArc(ball.position, shotTargets[fieldPlayers[lastKicker].side == 1 ? 1 : 0][shotTarget], 
					(Math.abs(fieldPlayers[lastKicker].position[0] - shotTargets[fieldPlayers[lastKicker].side == 1 ? 1 : 0][shotTarget][0]) + Math.abs(fieldPlayers[lastKicker].position[2] - shotTargets[fieldPlayers[lastKicker].side == 1 ? 1 : 0][shotTarget][2])) / 3, 
					GameScreen.randomInt(30) + 140, false);
			else
				ballPath.initArc(ball.position, shotTargets[fieldPlayers[lastKicker].side == 1 ? 1 : 0][shotTarget], 
					(Math.abs(fieldPlayers[lastKicker].position[0] - shotTargets[fieldPlayers[lastKicker].side == 1 ? 1 : 0][shotTarget][0]) + Math.abs(fieldPlayers[lastKicker].position[2] - shotTargets[fieldPlayers[lastKicker].side == 1 ? 1 : 0][shotTarget][2])) / 3, 
					GameScreen.randomInt(30) + 50, false);
			ball.state = 1;
		}
		else if (shotType == 2) {
			keepers[ball.kickerSide == 0 ? 1 : 0].missChance = keepers[ball.kickerSide == 0 ? 1 : 0].baseMissChance;
			ballPath.initTowards(ball.position, shotTargets[fieldPlayers[lastKicker].side == 1 ? 1 : 0][shotTarget], 500, false);
			ball.state = 2;
		} else if (shotType == 3 || shotType == 5) {
			// Types 3 and 5 preset shotOutcome 4, which updateBall turns into phase 20 after a
			// short wait.
			keepers[ball.kickerSide == 0 ? 1 : 0].missChance = 100;
			ballPath.initTowards(ball.position, wideTargets[fieldPlayers[lastKicker].side == 1 ? 1 : 0][shotTarget], 500, false);
			ball.state = 2;
			ball.shotOutcome = 4;   
		} else if (shotType == 4) {
			keepers[ball.kickerSide == 0 ? 1 : 0].missChance = 100;
			ballPath.initTowards(ball.position, shotTargets[fieldPlayers[lastKicker].side == 1 ? 1 : 0][shotTarget], 500, false);
			ball.state = 2;
		} 
	}

	/**
	 * Carries out a holder's pass once it is in a passing state: 8 passes to player 0, 5 to 7 look
	 * for a teammate of kind 0 to 2, and 9 and 11 accept any teammate.
	 */
	public final void pass(Agent passer, int start) {
		// A ball already in flight is left alone.
		if(ball.state == 7) return;
		int kind = -1, kindSet = 0;
		// Cases 5, 6 and 7 fall through; kindSet only marks that kind is set, so later cases keep
		// it. States 9 and 11 leave kind at -1, which matches any kind.
		switch (passer.getState()) {
			case 8: 
				playSound(5); prepareReceiver(0, ball.position, passer.position[0], true);
				// Faces 1 when behind fieldPlayers[0] in Z and 0 when ahead; on a Z tie, it faces 2 when
				// to the left and 3 otherwise.
				int facing = (passer.position[2] < fieldPlayers[0].position[2]) ? 1 : ((passer.position[2] > fieldPlayers[0].position[2]) ? 0 : ((passer.position[0] < fieldPlayers[0].position[0]) ? 2 : 3));
				passer.direction = (byte) facing;
				return;
			case 5: kind = 0; kindSet = 1;
			case 6: if (kindSet == 0) { kind = 1; kindSet = 1; }
			case 7: if (kindSet == 0) kind = 2;
			case 9: case 11: break;
			default: return;
		}
		// search both sides of start by turns
		int centre = start; int forward = (passer.side == 1) ? -1 : 1; int backward = (forward == -1 ? 1 : -1);
		int[] steps = new int[] { forward, backward }; Vector candidates = new Vector();
		// Slots are visited start+forward, start+backward, start+2·forward and so on; for start 5
		// and forward 1 that is 6, 4, 7, 3 …, at most ten slots each way, skipping any outside 0
		// to 19.
		for (int i = 0; i < order.length; i++) {
			int other = centre + steps[i % 2]; steps[i % 2] += (i % 2 == 0) ? forward : backward;
			if (other < 0 || other >= order.length) continue;
			if (isReceiver(passer.position[2], passer.ownerSide, kind, other)) candidates.addElement(new Integer(other));
		}
		// No teammate of the wanted kind: the passer moves to state 9 and the call repeats with
		// any kind accepted.
		if (candidates.size() == 0) {
			passer.setState((byte) 9); pass(passer, start); 
		} else {
			int chosen = ((Integer) candidates.elementAt(GameScreen.randomInt(candidates.size()))).intValue();
			// candidates holds order slots, so order[chosen] is the player. On a miss passOnTarget
			// has already sent the ball, and the state, facing and sound below still apply.
			if(passOnTarget(order[chosen])) { prepareReceiver(order[chosen], ball.position, passer.position[0], true);
				ball.possession = fieldPlayers[order[chosen]].ownerSide;
				ball.moveTo(fieldPlayers[order[chosen]].position, order[chosen], fieldPlayers[order[chosen]].getState(), 250);
			}
			ball.state = 7;
			// The passer faces 1 when the receiver is at equal or greater z, otherwise 0.
			passer.direction = (passer.position[2] <= fieldPlayers[order[chosen]].position[2]) ? (byte) 1 : (byte) 0;
			playSound(5);
		}
		candidates.removeAllElements();
	}

	/**
	 * Puts a pass target into receiving state: 17 when check is on and the ball is over 2500 away
	 * on either axis, otherwise 10. It then faces 3 when x is smaller than its own x, else 2.
	 */
	private void prepareReceiver(int index, int[] target, int x, boolean check) {
		if(check && (Math.abs(target[2] - fieldPlayers[index].position[2]) > 2500 || Math.abs(target[0] - fieldPlayers[index].position[0]) > 2500)) 
			fieldPlayers[index].setState((byte) 17);
		else fieldPlayers[index].setState((byte) 10);
		if (x < fieldPlayers[index].position[0])
			fieldPlayers[index].direction = 3;
		else fieldPlayers[index].direction = 2;
	}

	/**
	 * Accepts the player in order slot other when it is on side and its kind matches, with -1
	 * accepting any kind.
	 */
	private boolean isReceiver(int z, byte side, int kind, int other) {
		// A kind of -1 skips the kind check.
		if (side != fieldPlayers[order[other]].ownerSide || !(kind == -1 || kind == fieldPlayers[order[other]].kind)) return false;
		return true;
	}

	/**
	 * One frame for one player: user control or AI by state, movement with collision checks, ball
	 * pickup, then clean-up. band is the ball's sixth of the pitch along z.
	 */
	private void updateFieldPlayer(int index, int band) {
		// dirty skips control and movement; shoot clears it.
		if (!dirty) {
			// The controlled player follows input: a stopped ball ends states 15 and 16, slowDown
			// or tick moves it, and a controlled player other than 0 that holds the ball also runs
			// its AI and ends any boost.
			if (index == activeIndex) {
				if ((fieldPlayers[activeIndex].getState() == 16 || fieldPlayers[activeIndex].getState() == 15) && ballStopped) fieldPlayers[activeIndex].setState((byte) 0);
				// Offset slot 0 is for players on fieldPlayers[0]'s side and slot 1 for the other side.
				if (fieldPlayers[activeIndex].slowingDown) fieldPlayers[activeIndex].slowDown(ball.possession);
				else fieldPlayers[activeIndex].tick(new int[] { 0, zoneOffsets[(fieldPlayers[index].ownerSide == fieldPlayers[0].ownerSide) ? 0 : 1] }, ball.possession);
				if (index != 0 && index == ball.holder && fieldPlayers[index].getState() != 3 && fieldPlayers[index].getState() != 4 && fieldPlayers[index].getState() != 19) {
					fieldPlayers[index].updateAi(); fieldPlayers[0].setSprinting(false); boostTicks = 0;
				}
				// Player 0 left in shot hold without the ball drops back to state 0.
				if (index == 0 && fieldPlayers[index].getState() == 3 && ball.holder != index) {
					fieldPlayers[index].setState((byte) 0); holdStart = 0;
				}
			} else {
				// Other players: free states make player 0 pursue the ball and the rest run
				// updateFrame; a shot hold ends for player 0 or a non-holder; pass and run states
				// go back to 0 once the ball stops, a phase 13 returning to 10.
				switch (fieldPlayers[index].getState()) {
					case 1: case 2: case 0: case 13: case 14: case 23: case 24:
						// A true result from updateFrame makes this player the challenger; otherwise
						// challenger keeps its value.
						if (index == 0)
							fieldPlayers[0].pursue(ball.position, new int[] { 0, zoneOffsets[(fieldPlayers[index].ownerSide == fieldPlayers[0].ownerSide) ? 0 : 1] }, ball.state);
						else challenger = fieldPlayers[index].updateFrame(ball.state, index == ball.holder, ball.possession, 
							ball.position, band, new int[] { 0, zoneOffsets[(fieldPlayers[index].ownerSide == fieldPlayers[0].ownerSide) ? 0 : 1] }, 
							challenger == -1 ? new int[] { -1 } : fieldPlayers[challenger].position, ball.state == 6) ? index : challenger;
						break;
					case 3:
					if (index == 0) { fieldPlayers[index].setState((byte) 0); holdStart = 0; }
					else if (ball.holder != index) { fieldPlayers[index].setState((byte) 0); holdStart = 0; }
					break;
					case 5: case 6: case 7: case 9: case 16: case 15:
					if (ballStopped) {
						finish(false, false); fieldPlayers[index].setState((byte) 0);
						gameState.setState((gameState.stateId == 13) ? (byte) 10 : gameState.stateId);
					}
					break;
					case 8:
					if (ballStopped) fieldPlayers[index].setState((byte) 0);
					break;
					case 11:
					finish(false, alarmOn);
					if (ballStopped) fieldPlayers[index].setState((byte) 0);
				}
			}
			// aiHoldsBall lets finish(true, false) run once per contact; it is cleared again only
			// when a new contact starts below.
			if (!aiHoldsBall && (fieldPlayers[index].getState() == 13 || fieldPlayers[index].getState() == 14) 
					&& index != 0 && ball.state == 6 && ball.holder == index) {
				aiHoldsBall = true; finish(true, false);
			}
			// Standing, moving, trick, state 2 and contact states move with collision checks in
			// phases 10, 18 and 19; the diagonal tackle states 23 and 24 move in any phase;
			// everyone else commits no axis.
			if ((fieldPlayers[index].getState() == 1 || fieldPlayers[index].getState() == 0 || fieldPlayers[index].getState() == 18 
					|| fieldPlayers[index].getState() == 2 || fieldPlayers[index].getState() == 13 || fieldPlayers[index].getState() == 14) && (gameState.stateId == 10 || gameState.stateId == 18 || gameState.stateId == 19)
					|| (fieldPlayers[index].getState() == 23 || fieldPlayers[index].getState() == 24)) movePlayer(fieldPlayers[index], fieldPlayers[index].queuedDirection);
			else fieldPlayers[index].commitAxes(false, false, false);
		}
		if(fieldPlayers[index].sprinting && fieldPlayers[index].getState() == 0) fieldPlayers[index].setSprinting(false);
		// Contact is taken only while the ball is in state 10 and can act; it then moves to
		// state 6 owned by this player.
		if(ball.state == 10 && ball.takeable && hitsBox(fieldPlayers[index].reach, new int[] { 100, 100 }, fieldPlayers[index].position, ball.position)) {
			ball.holder = (byte) index;
			ball.possession = fieldPlayers[index].ownerSide; ball.state = 6;
			aiHoldsBall = false;
		}
		// Speeds are refreshed, and this frame's collision flags and queued move cleared for the
		// next frame.
		fieldPlayers[index].refreshSpeeds(); fieldPlayers[index].clearCollisions(); fieldPlayers[index].clearQueued();
	}

	/**
	 * Steps the ball, then turns shot outcomes and crossings of the pitch edges into phase
	 * changes.
	 */
	private void updateBall() {
		ball.step(fieldPlayers); 
		if(ball.state == 8) {
			// Outcomes 1 and 2 wait 11 frames (post-increment), then set up a corner when the ball
			// was parried out or go to phase 13; phases 13 and 24 already under way are left
			// alone.
			switch(ball.shotOutcome) {
				case 1: case 2:
					if(idleTicks++ < 10) break;
					if(gameState.stateId != 13 && gameState.stateId != 24) {
						if(ball.parriedOut) {                  
							resetStates(-1); ball.parriedOut = false;
							cornerTaker = (ball.kickerSide == 0) ? 1 : 11;
							// Zones follow cornerTakerSpots: 0 and 1 are the near corners, 2 and 3 the
							// far ones, with odd zones on the right half.
							int zone = (ball.position[2] < pitchSize[1] / 2) ? 0 : 2;
							if(ball.position[0] < pitchSize[0] / 2) fieldPlayers[cornerTaker].direction = 2;
							else { zone++; fieldPlayers[cornerTaker].direction = 3; }
							fieldPlayers[cornerTaker].setPosition(cornerTakerSpots[zone]);
							// Subtracting the corner offset puts the ball exactly on the pitch
							// corner, such as (0, 0, 0) for zone 0 or (10200, 0, 15400) for zone
							// 3.
							ball.setPosition(new int[] {
								(cornerTakerSpots[zone][0] - cornerOffsets[zone][0]), cornerTakerSpots[zone][1],
								(cornerTakerSpots[zone][2] - cornerOffsets[zone][1]) });
							resetStates(-1);
							gameState.setState((byte) 24);
						} else gameState.setState((byte) 13);
					}
					idleTicks = 0;
					break;   
				// A goal (outcome 3) is logged with kickerSide and the minute; a team-0 kicker
				// gives phase 7 and +100, the other side phase 8 and -100.
				case 3: ((GameScreen) super.canvas).addGoal(ball.kickerSide, lastKicker, gameState.minute);
					if (fieldPlayers[lastKicker].ownerSide == 0) { gameState.setState((byte) 7); applyScore(scoreDeltas[0]); }
					else { applyScore(scoreDeltas[1]); gameState.setState((byte) 8); }
					ball.shotOutcome = 0; break;
				// Outcome 4, set by shoot for wideTargets shots, moves to phase 20 after the same
				// wait and costs 20 when player 0 took it.
				case 4:
					if(idleTicks++ < 10) break; 
					if(gameState.stateId != 20 && gameState.stateId != 13 && gameState.stateId != 24) {
						gameState.setState((byte) 20);
						if(lastKicker == 0) applyScore(scoreDeltas[4]);
					}
					idleTicks = 0;
					break;
				default: break;
			}
		} 
		// out of play in X
		if((ball.position[0] < 0 || ball.position[0] > pitchSize[0]) &&
				(ball.state == 6 || ball.state == 10 || ball.state == 7 || ball.state == 0)
				&& gameState.stateId == 10) {
			// A side-line crossing in open play remembers who last had the ball and where, then
			// asks for phase 25, which drawTransition turns into setUpThrowIn.
			ballOutBy = (ball.holder != -1) ? ball.holder : ball.lastHolder;
			resetStates(-1); gameState.setState((byte) 25);
			lastPosition[0] = ball.position[0]; lastPosition[1] = ball.position[1]; lastPosition[2] = ball.position[2];
		}
		// out of play in Z
		else if ((ball.position[2] < 0 || ball.position[2] > pitchSize[1]) &&
				(ball.state == 6 || ball.state == 10 || ball.state == 7 || ball.state == 0) 
				&& gameState.stateId == 10) {
			// An end-line crossing: the last holder becomes lastKicker and the ball is freed.
			lastKicker = (ball.holder != -1) ? ball.holder : ball.lastHolder;
			ball.kickerSide = fieldPlayers[lastKicker].ownerSide; ball.holder = -1;
			ball.possession = -1; ball.shotOutcome = 0; ball.state = 0;
			resetStates(-2);
			// Between x 4100 and 6100 it is a goal for side 0 at z < 0 and side 1 at the far end,
			// giving phase 7 (team 0, z < 0), 29 (team 1, z < 0), 28 (team 0, far end) or 8 (team
			// 1, far end). Otherwise z < 0 gives 13 for a team-0 kicker and the far end 13 for a
			// team-1 kicker, else corner 24. Only 7 and 8 change the score.
			if(ball.position[0] >= (pitchSize[0] - goalSize[0]) / 2 &&
					ball.position[0] <= (pitchSize[0] - goalSize[0]) / 2 + goalSize[0]) {
				((GameScreen) super.canvas).addGoal((ball.position[2] < 0) ? 0 : 1, lastKicker, gameState.minute);
				gameState.setState((ball.position[2] < 0) ? (fieldPlayers[lastKicker].ownerSide == 0) ? (byte) 7 : (byte) 29
																: (fieldPlayers[lastKicker].ownerSide == 0) ? (byte) 28 : (byte) 8);
			}
			else if(ball.position[2] < 0) gameState.setState(
				(fieldPlayers[lastKicker].ownerSide == 0) ? (byte) 13 : (byte) 24);
			else gameState.setState((fieldPlayers[lastKicker].ownerSide == 1) ? (byte) 13 : (byte) 24);
			// For a corner the kick goes to the other side; taker 1 or 11 is placed at its zone's
			// spot and the ball on the corner itself.
			if(gameState.stateId == 24) {
				ball.kickerSide = (fieldPlayers[lastKicker].ownerSide == 0) ? (byte) 1 : (byte) 0;
				cornerTaker = (ball.kickerSide == 0) ? 1 : 11;
				// Here the zone comes from the new kickerSide, not the ball's Z; the right half
				// still adds 1.
				int zone = (ball.kickerSide == 0) ? 0 : 2;
				if(ball.position[0] < pitchSize[0] / 2) fieldPlayers[cornerTaker].direction = 2;
				else { zone++; fieldPlayers[cornerTaker].direction = 3; }
				fieldPlayers[cornerTaker].setPosition(cornerTakerSpots[zone]);
				ball.setPosition(new int[] {
					(cornerTakerSpots[zone][0] - cornerOffsets[zone][0]), cornerTakerSpots[zone][1],
					(cornerTakerSpots[zone][2] - cornerOffsets[zone][1]) });
			} else if(gameState.stateId == 7) applyScore(scoreDeltas[0]);
			else if(gameState.stateId == 8) applyScore(scoreDeltas[1]);
		}
	}

	/**
	 * Recomputes zoneOffsets each frame from the ball and its holder.
	 */
	public final void updateZones() {
		byte facing = ball.possession; int other = (facing == 0) ? 1 : 0;
		// With a holder, the holding side's offset sits just behind the holder, kept between 1283
		// and 6417; the other side's is the holder's z less 7700 plus half its extent, kept
		// between 0 and 7700.
		if ((facing > -1 && ball.holder > -1)) {
			zoneOffsets[facing] = fieldPlayers[ball.holder].position[2] - fieldPlayers[ball.holder].offset[1] - fieldPlayers[ball.holder].extent[1] / 2;
			zoneOffsets[other] = fieldPlayers[ball.holder].position[2] - pitchSize[1] / 2 + fieldPlayers[ball.holder].extent[1] / 2;
			zoneOffsets[facing] = Math.max(pitchSize[1] / 12, Math.min(pitchSize[1] / 2 - pitchSize[1] / 12, zoneOffsets[facing]));
			zoneOffsets[other] = Math.max(0, Math.min(pitchSize[1] / 2, zoneOffsets[other]));
			return;
		}   
		// Without a holder, z below 7700 (the first three of six 2566-long bands) snaps slot 0
		// down to a band start: z 6000 gives 6000 - 868 = 5132, and slot 1 stays 7700.
		if(ball.position[2] * 6 / pitchSize[1] < 3) {
			zoneOffsets[0] = Math.max(0, ball.position[2] - ball.position[2] % (pitchSize[1] / 6));
			zoneOffsets[1] = pitchSize[1] / 2;
			return;
		}  
		// Otherwise slot 1 snaps up to the next band end, capped at 15400: z 9000 gives 9000 +
		// 2566 - 1302 = 10264.
		zoneOffsets[0] = pitchSize[1] / 2;
		zoneOffsets[1] = Math.min(pitchSize[1], ball.position[2] + pitchSize[1] / 6 - ball.position[2] % (pitchSize[1] / 6));
	}


    /**
     * One frame of play, in order: switch search and player control, the aimed kick, corner and
     * zones, shot-phase players, the ball, keeper areas, camera and marker, phase advance, boost
     * drain and the shot hold.
     */
    public final void update() {
	 // dist, target and bestDistance collect the nearest switch candidate during the player loop
	 // below.
	 int dist = 0;

	 int target = -1;

	 int bestDistance = 0;
	 
	 boolean shouldCheck = false;

	 
	 // A pending hint forces one search right away. Otherwise a search runs only once at least
	 // 1000 ms have passed since lastSwitchTime was last set.
	 if (this.switchRequested) {
	    shouldCheck = true;
	    this.switchRequested = false;
	 } else if (System.currentTimeMillis() - this.lastSwitchTime >= 1000L) {
	    // The timed search runs when the opponent's holder is more than 1200 away in z from the
	    // controlled player, when nobody is controlled, or when the ball is loose.
	    if (this.activeIndex >= 0 && this.ball.possession == 1 && this.ball.holder >= 0) {
	       if (Math.abs(this.fieldPlayers[this.activeIndex].position[2] - this.fieldPlayers[this.ball.holder].position[2]) > 1200) {
		  shouldCheck = true;
	       }
	    } else if (this.activeIndex < 0) {
	       shouldCheck = true;
	    } else if (this.ball.possession < 0) {
	       shouldCheck = true;
	    }
	 }

	 // ballStopped is read by every updateFieldPlayer call in this frame.
	 this.ballStopped = this.ball.arrived;
	 
	 if (!this.paused) {
	    // In open play a pending hint holds gameState in phase 21, 22 or 23, checked as full
	    // energy, then energy at 40, then a shot chance; each flag is cleared as it is used, so
	    // each hint shows once.
	    if (this.gameState.stateId == 10 && (
		((GameScreen)super.canvas).getHintsPending()[GameScreen.HINT_FULL_ENERGY] || 
		((GameScreen)super.canvas).getHintsPending()[GameScreen.HINT_ENERGY] || 
		((GameScreen)super.canvas).getHintsPending()[GameScreen.HINT_SHOT])) {
	    
	       if (((GameScreen)super.canvas).getHintsPending()[GameScreen.HINT_FULL_ENERGY] && ((GameScreen)super.canvas).energy == 100) {
		  ((GameScreen)super.canvas).getHintsPending()[GameScreen.HINT_FULL_ENERGY] = false;
		  this.gameState.setHold(true);
		  this.gameState.setState((byte)21);
	       } else if (((GameScreen)super.canvas).getHintsPending()[GameScreen.HINT_ENERGY] && ((GameScreen)super.canvas).energy >= 40) {
		  ((GameScreen)super.canvas).getHintsPending()[GameScreen.HINT_ENERGY] = false;
		  this.gameState.setHold(true);
		  this.gameState.setState((byte)22);
	       } else if (((GameScreen)super.canvas).getHintsPending()[GameScreen.HINT_SHOT] && this.canShoot()) {
		  ((GameScreen)super.canvas).getHintsPending()[GameScreen.HINT_SHOT] = false;
		  this.gameState.setHold(true);
		  this.gameState.setState((byte)23);
	       }
	    }
	    
	    if (this.gameState.stateId == 10) {
	       if (this.activeIndex >= 0) {
		  if (this.fieldPlayers[this.activeIndex].getState() == 0 || this.fieldPlayers[this.activeIndex].getState() == 1 || this.fieldPlayers[this.activeIndex].getState() == 13 || this.fieldPlayers[this.activeIndex].getState() == 14) {
		 // A held key 0 to 3 keeps the controlled player running that way each frame; the lowest
		 // held index wins.
		 for (int dir = 0; dir <= 3; dir++) {
		    if (this.keyHeld[dir]) {
			   this.fieldPlayers[this.activeIndex].setState((byte)1);
			   this.fieldPlayers[this.activeIndex].moveRequested = true;
			   this.fieldPlayers[this.activeIndex].direction = (byte)dir;
			   this.fieldPlayers[this.activeIndex].slowingDown = false;
			   break;
		    }
		 }
		  }

		  if (this.fieldPlayers[this.activeIndex].sprinting && this.fieldPlayers[this.activeIndex].getState() == 0) {
		     this.fieldPlayers[this.activeIndex].setSprinting(false);
		  }
	       }

	       // Post-increment: energyTicks starts at -1, so the first step fires on the third qualifying
	       // frame and then every second one. energyTicks only advances while the earlier conditions
	       // hold.
	       if (this.ball.holder == 0 && this.ball.state == 6 && this.shotBar == 0 && this.energyTicks++ == 1) {
		  this.energyTicks = 0;
		  // Each refill step adds stat 1 of row 0 divided by 20, so a stat of 60 adds 3.
		  this.previousEnergy = ((GameScreen)super.canvas).energy;
		  ((GameScreen)super.canvas).setEnergy(((GameScreen)super.canvas).energy + ((GameScreen)super.canvas).getStatRow(0)[1] / 20);
		  // Clamps to exactly 40 the first time energy crosses 40 while shownArrow is 0, so the
		  // HINT_ENERGY hint check sees 40.
		  if (((GameScreen)super.canvas).energy >= 40 && previousEnergy < 40 && this.shownArrow == 0) {
		     ((GameScreen)super.canvas).setEnergy(40);
		  }
	       }

	       // Loose, held, passed or rolling ball: players update inside this loop so switching,
	       // pickup and passing run beside them.
	       if (this.ball.state == 0 || this.ball.state == 6 || this.ball.state == 7 || this.ball.state == 10) {
		  // band is the ball's sixth of the pitch: z 9000 gives 9000 / 2566 = 3.
		  int band = this.ball.position[2] / (pitchSize[1] / 6);

		  // The challenger is turned to match the holder's direction.
		  if (this.challenger != -1 && this.ball.holder != -1) {
		     this.fieldPlayers[this.challenger].facing = this.fieldPlayers[this.ball.holder].direction;
		  }
	       
		  for (int index = 0; index < 20; index++) {
		     if (shouldCheck) {
			// Only players 0..9 are candidates here.
			if (this.ball.possession == 1 && this.ball.holder != -1 && index < 10 && this.fieldPlayers[index].pauseTimer == -1 && !fieldPlayers[index].isPushed()) {
			   if (index == 0) {
			      // Player 0 wins if it lies within 10200 / 8 = 1275 in x and 15400 / 12 = 1283 in z
			      // of the ball's player. The search then stops.
			      if (Math.abs(this.fieldPlayers[0].position[0] - this.fieldPlayers[this.ball.holder].position[0]) <= pitchSize[0] / 8 && Math.abs(this.fieldPlayers[0].position[2] - this.fieldPlayers[this.ball.holder].position[2]) <= pitchSize[1] / 12) {
			    target = 0;
			    shouldCheck = false;
			      }
			   } else if (this.activeIndex == -2 || this.fieldPlayers[index].orderIndex > this.fieldPlayers[this.ball.holder].orderIndex) {
			      // Other team-0 players count only after a failed search (-2) or when their order
			      // slot, so their z, is beyond the holder's; the nearest by x plus z distance
			      // wins.
			      dist = Math.abs(this.fieldPlayers[this.ball.holder].position[0] - this.fieldPlayers[index].position[0]) + Math.abs(this.fieldPlayers[this.ball.holder].position[2] - this.fieldPlayers[index].position[2]);
			      if (target == -1) {
			    bestDistance = dist;
			    target = index;
			      } else if (bestDistance > dist) {
			    bestDistance = dist;
			    target = index;
			      }
			   }
			} else if (this.ball.possession == -1 && this.ball.state == 10 && index < 10 && this.fieldPlayers[index].pauseTimer == -1 && !this.fieldPlayers[index].isPushed()) {
			   // A loose ball in state 10 goes to the team-0 player among 0 to 9 nearest to it by
			   // x plus z distance.
			   dist = Math.abs(this.ball.position[0] - this.fieldPlayers[index].position[0]) + Math.abs(this.ball.position[2] - this.fieldPlayers[index].position[2]);
			   if (target == -1) {
			      bestDistance = dist;
			      target = index;
			   } else if (bestDistance > dist) {
			      bestDistance = dist;
			      target = index;
			   }
			}
		     }

		     this.updateFieldPlayer(index, band);
		     // && binds tighter than ||, so this means state 0, or state 7 with a different player
		     // and not lofted.
		     if (this.ball.possession == -1 && (this.ball.state == 0 || this.ball.state == 7 && this.ball.holder != index && !this.ball.lofted) && hitsBox(new int[]{this.fieldPlayers[index].speed[0], this.fieldPlayers[index].speed[1]}, this.ball.hitSize, this.fieldPlayers[index].position, this.ball.position)) {
			// Picking up a passed ball resets the passer and any intended receiver to state 0.
			if (this.ball.state == 7) {
			   this.fieldPlayers[this.ball.holder].setState((byte)0);
			   if (this.ball.receiver != -1) {
			      this.fieldPlayers[this.ball.receiver].setState((byte)0);
			   }
			}

			this.ball.holder = (byte)index;
			this.ball.possession = this.fieldPlayers[index].ownerSide;
			this.ball.state = 6;
		     } else if (index == this.ball.holder) {
			// The holder passes when in a passing state, the ball is re-attached to it, and
			// throwIn checks whether a throw should be released.
			if (this.fieldPlayers[index].getState() != 0 && this.fieldPlayers[index].getState() != 1) {
			   this.pass(this.fieldPlayers[index], this.fieldPlayers[index].orderIndex);
			}

			this.ball.applyOffset(this.fieldPlayers[index].position, this.fieldPlayers[index].direction, this.fieldPlayers[index].getState());
			this.throwIn();
		     }
		  }

		  // While the opponent has the ball or it is loose, a found target takes control and
		  // restarts the 1000 ms wait; a search with no result sets -2. With team 0 holding,
		  // control follows the holder.
		  if (this.ball.possession == 1 || this.ball.possession == -1) {
		     if (target != -1) {
			this.activeIndex = target;
			this.lastSwitchTime = System.currentTimeMillis();
		     } else if (shouldCheck) {
			this.activeIndex = -2;
		     }
		  } else if (this.ball.possession == 0 && this.ball.holder != -1) {
		     this.activeIndex = this.ball.holder;
		  }
	       } else if (this.ball.state == 2 || this.ball.state == 1) {
		  // During a shot (ball state 1 or 2) each solid player not in a shot state is checked for
		  // a block.
		  for (int i = 0; i < fieldPlayers.length; i++) {
		     if (fieldPlayers[i].getState() != 19 && fieldPlayers[i].getState() != 4 && fieldPlayers[i].getState() != 3 && fieldPlayers[i].solid) {
		    if (hitsBox(fieldPlayers[i].reach, new int[]{100, 100}, fieldPlayers[i].position, this.ball.position)) {
		       // The push distance is 1000 plus randomInt(250). Each step is the sign of ball
		       // minus player on that axis, or 0 when they are aligned, so the ball is pushed away
		       // from the player.
		       int deflection = 1000 + GameScreen.randomInt(250);
		       int stepX = 1;
		       int stepZ = 1;
		       if (ball.position[2] < fieldPlayers[i].position[2]) {
			  stepZ = -1;
		       } else if (ball.position[2] == fieldPlayers[i].position[2]) {
			  stepZ = 0;
		       }

		       if (ball.position[0] < fieldPlayers[i].position[0]) {
			  stepX = -1;
		       } else if (ball.position[0] == fieldPlayers[i].position[0]) {
			  stepX = 0;
		       }

		       // The ball becomes a free deflection that nobody owns and nobody can take yet;
		       // kickerSide records the blocker's side.
		       this.ball.kickerSide = this.fieldPlayers[i].ownerSide;
		       this.ball.state = 7;
		       this.ball.moveTo(new int[]{this.ball.position[0] + deflection * stepX, 0, this.ball.position[2] + deflection * stepZ}, -1, (byte)10, 125);
		       this.ball.possession = -1;
		       this.ball.takeable = false;

		       // The first player still in a shot state (3, 4 or 19) is recorded as holder and set
		       // to 0.
		       for (int other = 0; other < this.fieldPlayers.length; other++) {
			  if (this.fieldPlayers[other].getState() == 3 || this.fieldPlayers[other].getState() == 4 || this.fieldPlayers[other].getState() == 19) {
			     this.ball.holder = (byte)other;
			     this.fieldPlayers[other].setState((byte)0);
			     break;
			  }
		       }
		       // Only the first player hit deflects the ball in a frame.
		       break;
		    }
			}
		 }
	      }
	   
	      // Keepers think only in open play.
	      for (int brain = 0; brain < 2; brain++) {
		 this.keepers[brain].think();
	      }
	  } else if (this.gameState.stateId == 12) {
	      // Assumes both ball.holder and ball.receiver are valid player indexes.
	      this.fieldPlayers[this.ball.holder].setState((byte)9);
	      this.ball.state = 7;
	      this.fieldPlayers[this.ball.receiver].setState((byte)10);
	      this.gameState.setState((byte)10);
	      this.gameState.setReady(false);
	   }
	
	   // These run every unpaused frame in any phase; the aimed kick and corner do nothing while
	   // their mode is 0.
	   this.updateAimedKick();
	   this.updateCornerAndZones();
	   this.updateAgents();
	   this.updateBall();
	   // the ball entered one of the keepers' areas
	   if (this.gameState.stateId == 10 && (this.ball.state == 10 || this.ball.state == 6)) {
	      for (int brain = 0; brain < this.keepers.length; brain++) {
		 // The area is the keeper's reach around its position on x and z; a hit restarts play in
		 // phase 13 with the ball free.
		 if (Math.abs(this.ball.position[0] - this.keepers[brain].position[0]) <= this.keepers[brain].reach[0]
			 && Math.abs(this.ball.position[2] - this.keepers[brain].position[2]) <= this.keepers[brain].reach[1]) {
		    if (brain == 0) {
		       // Keeper 0's area hands the round to player 10, and keeper 1's area hands it to player
		       // 0.
		       this.lastKicker = 10;
		    } else {
		       this.lastKicker = 0;
		    }

		    this.ball.kickerSide = this.fieldPlayers[this.lastKicker].ownerSide;
		    this.gameState.setState((byte)13);
		    this.ball.holder = -1;
		    this.ball.possession = -1;
		    this.ball.shotOutcome = 0;
		    this.ball.state = 0;
		    this.resetStates(-2);
		 }
	      }
	   }

	       // The pitchView stays frozen while one of the unlock phases 21 to 23 is showing.
	       if (this.gameState.stateId != 21 && this.gameState.stateId != 22 && this.gameState.stateId != 23) {
		  this.pitchView.update();
	       }

		  // lightMode is -1 outside phase 10. In phase 10 it is 5 when player 0 is controlled
		  // without a boost, 0 when neither lastHolder nor activeIndex is player 0, and otherwise
		  // 1 with a boost or 0 without.
		  int lightMode = 0;
	       if (this.boostTicks > 0) {
		  lightMode = 1;
	       }

	       if (this.gameState.stateId != 10) {
		  lightMode = -1;
	       } else if (this.activeIndex == 0 && lightMode == 0) {
		  lightMode = 5;
	       } else if (this.lastHolder != 0 && this.activeIndex != 0) {
		  lightMode = 0;
	       }

	       // The marker follows lastHolder while it is a team-0 player, otherwise the controlled
	       // player.
	       if (this.fieldPlayers[this.lastHolder].ownerSide == 0) {
		  this.pitchView.updateMarker(this.lastHolder, lightMode);
	       } else {
		  this.pitchView.updateMarker(this.activeIndex, lightMode);
	       }

	       this.gameState.advance();
	       if (this.gameState.stateId != 19) {
		  this.syncViewToBall();
	       }

	       // Drain grows with time: energy loses 3·(10 + boostTicks)/10 per frame, 3 at first and
	       // 6 by boostTicks 10. At 40 or below the boost ends and energy is floored at 0.
	       if (this.boostTicks > 0) {
			  this.boostTicks++;
		  ((GameScreen)super.canvas).setEnergy(((GameScreen)super.canvas).energy - 3 * (10 + this.boostTicks) / 10);
		  if (((GameScreen)super.canvas).energy <= 40) {
		     if (((GameScreen)super.canvas).energy < 0) {
			((GameScreen)super.canvas).setEnergy(0);
		     }

		     this.boostTicks = 0;
		     this.fieldPlayers[0].setSprinting(false);
		  }
	       }

	       this.tickCount++;
	       // The hold must last over 125 ms before the held player switches to state 3.
	       if (holdStart > 0L && System.currentTimeMillis() - holdStart > 125L && this.canShoot() && this.ball.holder >= 0 && ball.possession == 0) {
		  this.fieldPlayers[this.ball.holder].setState((byte)3);
		  this.fieldPlayers[this.ball.holder].moveRequested = false;
		  this.fieldPlayers[this.ball.holder].direction = 0;
	       }
	   }
      
	   // tackleRequested lasts only for the frame it was pressed in.
	   this.tackleRequested = false;
    }

   public final byte getPhase() {
      return this.gameState.stateId;
   }

   /**
    * updateCorner runs the set-piece panel: the power bar, the run-up and the cross; updateZones moves
    * both teams' zones with the ball.
    */
   private void updateCornerAndZones() {
      updateCorner();
      updateZones();
   }

   /**
    * In open play update's player loop only runs while the ball is loose, held or passed; while it
    * is shot or bouncing the players take their frame here.
    */
   private void updateAgents() {
      if (this.gameState.stateId == 10 && this.ball.state != 0 && this.ball.state != 6 && this.ball.state != 7 && this.ball.state != 10) {
         for (int index = 0; index < 20; index++) {
            this.updateFieldPlayer(index, this.ball.position[2] / (pitchSize[1] / 6));
         }
      }
   }

   
   /**
    * viewTarget caches what the camera is on: -1 means following the ball, -2 means
    * snapped or free, and any other value is a player index. The camera is only told again when this
    * changes.
    */
   private void syncViewToBall() {
	switch (ball.state) {
	   case 0: case 1: case 2: case 7:
	      if (viewTarget != -1) {
		 viewTarget = -1;
		 pitchView.camera.follow(ball.position, true);
	      }
	      break;
			
	   case 4:
	      if (viewTarget != -2) {
		 viewTarget = -2;
		 pitchView.camera.snapTo(ball.position);
	      }
	      break;
			
	   case 6:
	      if (viewTarget != ball.holder) {
		 viewTarget = ball.holder;
		 if (fieldPlayers[ball.holder].ownerSide == 0) activeIndex = ball.holder;
		 lastHolder = ball.holder;
		 pitchView.camera.follow(fieldPlayers[ball.holder].position, false);
	      }
	      break;
			
	   case 10:
	      if (ball.rolling) {
		 // Re-follows every frame while rolling. Setting -2 makes a later switch to states 0, 1,
		 // 2 or 7 follow again.
		 viewTarget = -2;
		 pitchView.camera.follow(new int[]{ball.position[0], 0, ball.position[2]}, true);
	      }
	      break;

	   default:
	      break;
	}
   }

    public final void kickOff(byte team) {
    byte base = (byte)(team == 0 ? 0 : 10);
    // Each side owns ten consecutive players, starting at 0 or 10. The holder is the second of them
    // and the receiver the first.
    byte holder = (byte)(base + 1), receiver = base;
    
    for (int i = 0; i < this.fieldPlayers.length; i++) {
       this.fieldPlayers[i].reset();
    }
    
    
    // Team 0 lines up at z 7800 facing direction 0 and team 1 at z 7700 facing 1; the holder
    // stands at x 5100 and the receiver at 5400.
    if (team == 0) {
       this.fieldPlayers[holder].direction = 0;
       this.fieldPlayers[holder].setCoordinate(0, this.kickOffSpots[0][0]);
       this.fieldPlayers[holder].setCoordinate(1, this.fieldPlayers[holder].position[1]);
       this.fieldPlayers[holder].setCoordinate(2, this.kickOffSpots[1][1]);
       this.fieldPlayers[receiver].direction = 0;
       this.fieldPlayers[receiver].setCoordinate(0, this.kickOffSpots[0][1]);
       this.fieldPlayers[receiver].setCoordinate(1, this.fieldPlayers[receiver].position[1]);
       this.fieldPlayers[receiver].setCoordinate(2, this.kickOffSpots[1][1]);
    } else {
       this.fieldPlayers[holder].direction = 1;
       this.fieldPlayers[holder].setCoordinate(0, this.kickOffSpots[0][0]);
       this.fieldPlayers[holder].setCoordinate(1, this.fieldPlayers[holder].position[1]);
       this.fieldPlayers[holder].setCoordinate(2, this.kickOffSpots[1][0]);
       this.fieldPlayers[receiver].direction = 1;
       this.fieldPlayers[receiver].setCoordinate(0, this.kickOffSpots[0][1]);
       this.fieldPlayers[receiver].setCoordinate(1, this.fieldPlayers[receiver].position[1]);
       this.fieldPlayers[receiver].setCoordinate(2, this.kickOffSpots[1][0]);
    }
    
    for (int i = 0; i < 2; i++) {
       this.keepers[i].setState((byte)0);
       this.keepers[i].setPosition(this.keeperSpots[i]);
    }
    
    // The ball starts on the holder and is sent at once to the receiver, which waits in state 10.
    this.fieldPlayers[receiver].setState((byte)10);
    
    this.ball.state = 6;
    this.ball.applyOffset(this.fieldPlayers[holder].position, this.fieldPlayers[holder].direction, this.fieldPlayers[holder].getState());
    this.ball.holder = holder;
    this.ball.possession = team;
    this.ball.moveTo(this.fieldPlayers[receiver].position, receiver, this.fieldPlayers[receiver].getState(), 250);
    this.finish(false, false);
    this.shotBar = 0;
    this.aiHoldsBall = false;
    // finish above set passAllowed to true; this line must stay after it so fire passes are
    // blocked right after kick-off.
    this.passAllowed = false;
    this.alarmOn = false;
    // snapTo moves the camera at once and follow then keeps it on the ball.
    this.getCamera().snapTo(this.ball.position);
    this.getCamera().follow(this.ball.position, true);
    // Re-sorts so that order and orderIndex match the new positions before any collision scan.
    this.sortByDepth();
    }

    /**
     * Returns every player to its formation and rebuilds order; drawTransition uses it before a
     * goal-line restart.
     */
    public final void resetPositions() {
	for (int i = 0; i < 20; i++)
	    this.fieldPlayers[i].reset();
	sortByDepth();
    }

   /**
    * Bubble sort of order by ascending z, with equal z never swapped. Only swapped players get
    * orderIndex rewritten, so orderIndex matches a player's slot in order afterwards only if it
    * already did for every player before the sort.
    */
   public final void sortByDepth() {
	for (int pass = 1; pass < this.order.length; ++pass) {
	    for (int i = 0; i < this.order.length - pass; ++i) {
		if (this.fieldPlayers[this.order[i]].position[2] > this.fieldPlayers[this.order[i + 1]].position[2]) {
		    this.fieldPlayers[this.order[i]].orderIndex = i + 1;
		    this.fieldPlayers[this.order[i + 1]].orderIndex = i;
		    int temp = this.order[i + 1];
		    this.order[i + 1] = this.order[i];
		    this.order[i] = temp;
		}
	    }
	}
    }

    /**
     * Sends the ball to a random player of kind 0 on the given side and resumes open play.
     */
    public final void takeGoalKick(int side) {
	Vector vector = new Vector();
	int start;
	// The scan starts at 0 when side is player 0's side, else at 10.
	if (this.fieldPlayers[0].ownerSide == side) {
	    start = 0;
	} else {
	    start = 10;
	}

	// The scan runs to the end of players, not just ten entries.
	for (int i = start; i < this.fieldPlayers.length; i++) {
	    if (this.fieldPlayers[i].ownerSide == side && this.fieldPlayers[i].kind == 0) {
		vector.addElement(new Integer(i));
	    }
	}

	// Needs at least one matching player with kind 0; an empty vector makes elementAt throw.
	int picked = ((Integer) vector.elementAt(GameScreen.randomInt(vector.size()))).intValue();
	this.ball.state = 7;
	this.ball.moveTo(this.fieldPlayers[picked].position, picked, (byte) 10, 250);
	this.ball.possession = this.fieldPlayers[picked].ownerSide;
	// Passes the x of the keeper opposite to ball.kickerSide.
	this.prepareReceiver(picked, this.ball.position, this.keepers[this.ball.kickerSide == 0 ? 1 : 0].position[0], false);
	this.gameState.setState((byte) 10);
	vector.removeAllElements();
    }

    /**
     * Handles player meeting the player in order slot slot; signal is the collision flag to raise
     * (0 behind, 1 ahead, 2 sideways, as the scans pass it). Players with a running pauseTimer are
     * skipped.
     */
    private boolean resolveCollision(Agent player, int slot, int signal) {
	boolean blocked = false;
	if (player.pauseTimer == -1) {
	    byte aheadDir = this.fieldPlayers[this.order[slot]].direction;
	    byte playerDirection = player.direction;
	    // Skips the player meeting its own slot. Otherwise the result is always true, even when
	    // neither branch below knocks the player back.
	    if (this.order[player.orderIndex] != this.order[slot]) {
		// Attack only if the other player is the one the ball is on, the two directions fall in
		// opposite groups (0/1 against 2/3), the sides differ, the other player's state is outside
		// 5..12, and the ball is in state 6 and may act.
		if (this.order[slot] == this.ball.holder
			&& ((aheadDir == 0 || aheadDir == 1) && (playerDirection == 3 || playerDirection == 2)
				|| (aheadDir == 3 || aheadDir == 2) && (playerDirection == 0 || playerDirection == 1))
			&& player.ownerSide != this.fieldPlayers[this.order[slot]].ownerSide
			&& (this.fieldPlayers[this.order[slot]].getState() < 5 || this.fieldPlayers[this.order[slot]].getState() > 12)
			&& this.ball.state == 6 && this.ball.takeable) {
		    blocked = true;
		    player.setCollision(signal, true);
		    this.resolveTackle(player, this.fieldPlayers[this.order[slot]], this.order[player.orderIndex],
			    (byte) 1);
		} else {
		    blocked = true;
		    player.setCollision(signal, true);
		    // Neither is the holder: the player is pushed aside, along otherSide when its own team
		    // has the ball and along side otherwise.
		    if (this.order[player.orderIndex] != this.ball.holder
			    && this.order[slot] != this.ball.holder) {
			if (this.ball.possession == player.ownerSide) {
			    // Push direction is 2 when the player lies at greater x than the other player,
			    // otherwise 3. Which side value is passed depends on whether the ball's possession
			    // matches the player's owner.
			    player.startPush(player.otherSide,
				    player.position[0] > this.fieldPlayers[this.order[slot]].position[0] ? (byte) 2 : (byte) 3);
			} else {
			    player.startPush(player.side,
				    player.position[0] > this.fieldPlayers[this.order[slot]].position[0] ? (byte) 2 : (byte) 3);
			}
		    } else if (this.ball.holder == this.order[slot] && this.ball.possession == player.ownerSide) {
			player.startPush(player.otherSide,
				player.position[0] > this.fieldPlayers[this.order[slot]].position[0] ? (byte) 2 : (byte) 3);
		    }

		    // Bumping into the holder while the ball can be taken may turn into a tackle through
		    // tryTackle.
		    if (this.ball.takeable && this.order[slot] == this.ball.holder) {
			this.tryTackle(player, this.fieldPlayers[this.order[slot]],
				this.order[player.orderIndex]);
		    }
		}
	    }
	}

	return blocked;
    }

   /**
    * Scans later order slots for the first solid player overlapping the player at its current x
    * and next z.
    */
   private boolean checkAhead(boolean blocked, Agent player) {
	int aheadIndex = player.orderIndex + 1;
	int[] checkPos = new int[]{player.position[0], player.position[1], player.nextPosition[2]};

	// order runs by ascending z, so once a later player is at least the two size[1] values ahead of
	// the next z, no player after it can overlap and the scan ends. Only the first overlapping player
	// is resolved.
	for (; aheadIndex < this.order.length; ++aheadIndex) {
	    if (this.fieldPlayers[this.order[aheadIndex]].solid) {
		if (this.fieldPlayers[this.order[aheadIndex]].position[2] - player.nextPosition[2] >= player.size[1]
			+ this.fieldPlayers[this.order[aheadIndex]].size[1]) {
		    return blocked;
		}

		if (hitsBox(player.size, this.fieldPlayers[this.order[aheadIndex]].size, checkPos,
			this.fieldPlayers[this.order[aheadIndex]].position)) {
		    blocked = blocked || this.resolveCollision(player, aheadIndex, 1);
		    return blocked;
		}
	    }
	}

	return blocked;
    }

    /**
     * Same scan as checkAhead over earlier slots, used when the queued move heads toward smaller
     * z.
     */
    private boolean checkBehind(boolean blocked, Agent player) {
	int behindIndex = player.orderIndex - 1;
	int[] checkPos = new int[]{player.position[0], player.position[1], player.nextPosition[2]};

	// Mirror of checkAhead: walks towards smaller z and stops at the first player far enough behind,
	// or at the first overlap.
	for (; behindIndex >= 0; --behindIndex) {
	    if (this.fieldPlayers[this.order[behindIndex]].solid) {
		if (player.nextPosition[2]
			- this.fieldPlayers[this.order[behindIndex]].position[2] >= player.size[1]
				+ this.fieldPlayers[this.order[behindIndex]].size[1]) {
		    return blocked;
		}

		if (hitsBox(player.size, this.fieldPlayers[this.order[behindIndex]].size, checkPos,
			this.fieldPlayers[this.order[behindIndex]].position)) {
		    blocked = blocked || this.resolveCollision(player, behindIndex, 0);
		    return blocked;
		}
	    }
	}

	return blocked;
    }

    /**
     * Tests the sideways move: queuedDirection 1 skips the behind scan, 0 skips the ahead scan,
     * and the ahead scan runs only when the behind scan did not block.
     */
    private boolean checkNeighbours(Agent player) {
	boolean blocked = false;
	int sideIndex = player.orderIndex - 1;
	int[] checkPos = new int[3];
	// Uses the next x in both cases. When an ahead or behind collision is already set, z stays at the
	// current value so only the sideways move is tested.
	if (!player.collisions[0] && !player.collisions[1]) {
	    checkPos[0] = player.nextPosition[0];
	    checkPos[1] = player.position[1];
	    checkPos[2] = player.nextPosition[2];
	} else {
	    checkPos[0] = player.nextPosition[0];
	    checkPos[1] = player.position[1];
	    checkPos[2] = player.position[2];
	}

	if (player.queuedDirection != 1) {
	    for (; sideIndex >= 0; --sideIndex) {
		if (this.fieldPlayers[this.order[sideIndex]].solid) {
		    if (player.nextPosition[2]
			    - this.fieldPlayers[this.order[sideIndex]].position[2] >= player.size[1]
				    + this.fieldPlayers[this.order[sideIndex]].size[1]) {
			break;
		    }

		    if (hitsBox(player.size, this.fieldPlayers[this.order[sideIndex]].size, checkPos,
			    this.fieldPlayers[this.order[sideIndex]].position)) {
			blocked = this.resolveCollision(player, sideIndex, 2);
			break;
		    }
		}
	    }
	}

	if (player.queuedDirection != 0 && !blocked) {
	    for (int secondarySideIndex = player.orderIndex + 1; secondarySideIndex < this.order.length; ++secondarySideIndex) {
		if (!this.fieldPlayers[this.order[secondarySideIndex]].solid) {
		    continue;
		}

		if (this.fieldPlayers[this.order[secondarySideIndex]].position[2]
			- player.nextPosition[2] >= player.size[1]
				+ this.fieldPlayers[this.order[secondarySideIndex]].size[1]) {
		    break;
		}

		if (hitsBox(player.size, this.fieldPlayers[this.order[secondarySideIndex]].size, checkPos,
			this.fieldPlayers[this.order[secondarySideIndex]].position)) {
		    blocked = blocked || this.resolveCollision(player, secondarySideIndex, 2);
		    break;
		}
	    }
	}

	return blocked;
    }

    /**
     * Moves one player for the frame: a far off-screen controlled player skips collisions;
     * otherwise the scans and pitch bounds decide which axes commit.
     */
    private void movePlayer(Agent player, byte mode) {
        // The active player is moved without collision checks once it lies more than half a screen
        // away from the camera centre on both axes.
        if (
            order[player.orderIndex] == activeIndex
            && Math.abs(pitchView.camera.getOffset(1) + canvas.getHeight() / 2 - pitchView.scaleVector(player.position)[2]) > canvas.getHeight() / 2
            && Math.abs(pitchView.camera.getOffset(0) + canvas.getWidth()  / 2 - pitchView.scaleVector(player.position)[0]) > canvas.getWidth()  / 2
        ) {
            // Off screen it may only keep moving while inside the field, or while it is the one
            // ball.holder names; otherwise its input is cleared.
            if (
                player.position[0] >= 0 && player.position[0] <= pitchSize[0]
                && player.position[2] >= 0 && player.position[2] <= pitchSize[1]
                || ball.holder == order[player.orderIndex]
            ) {
                player.commitMove(true);
            } else {
                player.commitAxes(false, false, false);
            }
        } else {
            // mode is the player's queuedDirection as passed by updateFieldPlayer.
            if (mode != -1) {
                boolean flag = false;
                if (player.solid) {
                    if (player.queuedDirection == 0) {
                        flag = checkBehind(false, player);
                    } else if (player.queuedDirection == 1) {
                        flag = checkAhead(false, player);
                    }
                    flag = flag || checkNeighbours(player);
                }
                // A blocked challenger starts routing to the holder while the held ball can be
                // taken.
                if (flag && order[player.orderIndex] == challenger && ball.takeable && ball.holder != -1) {
                    player.startRoute(fieldPlayers[ball.holder].position, fieldPlayers[ball.holder].direction, fieldPlayers[ball.holder].size);
                }

                boolean[] axisOk = {true, true, true};
                int[] next;
                // Depth is kept within [-offset, pitchSize[1] - offset] for the player's direction;
                // an offset of 100 gives [-100, 15300]. Hitting a bound also resets the player's
                // state.
                if ((next = player.nextPosition)[2] < minBoundary(player.direction)) {
                    axisOk[2] = false; player.resetState(); next[2] = minBoundary(player.direction);
                } else if (next[2] > maxBoundary(player.direction)) {
                    axisOk[2] = false; player.resetState(); next[2] = maxBoundary(player.direction);
                }
                // x is kept within [-offset, 10200 - offset] for the direction, with the same
                // state reset on a clamp.
                if (next[0] < -Hero.moveOffsets[player.direction][0]) {
                    axisOk[0] = false; player.resetState(); next[0] = -Hero.moveOffsets[player.direction][0];
                } else if (next[0] > pitchSize[0] - Hero.moveOffsets[player.direction][0]) {
                    axisOk[0] = false; player.resetState(); next[0] = pitchSize[0] - Hero.moveOffsets[player.direction][0];
                }

                // Trick and state 2 moves commit fully, ignoring collision flags, then re-sort.
                if (player.getState() == 18 || player.getState() == 2) {
                    player.commitMove(false);
                    // The move may have changed depth, so the player is re-sorted in the direction
                    // it was heading.
                    resort(player.orderIndex, player.queuedDirection);
                } else if (flag) {
                    // Blocked in z: x still commits unless a sideways collision is also set, and z
                    // is unchanged so no re-sort. Blocked only sideways: z commits and the player
                    // is re-sorted.
                    if (player.collisions[0] || player.collisions[1]) {
                        if (player.collisions[2]) {
                            player.commitAxes(false, false, false);
                        } else {
                            player.commitAxes(true, false, false);
                        }
                    } else {
                        if (!player.collisions[2]) {
                            player.commitAxes(false, false, true);
                            resort(player.orderIndex, player.queuedDirection);
                        } else {
                            player.commitAxes(false, false, false);
                        }
                    }
                } else {
                    // A clamped axis is left uncommitted and the rest commit.
                    if (!axisOk[0] || !axisOk[1] || !axisOk[2]) {
                        player.commitAxes(axisOk[0], axisOk[1], axisOk[2]);
                        resort(player.orderIndex, player.queuedDirection);
                    } else {
                        player.commitMove(false);
                        resort(player.orderIndex, player.queuedDirection);
                    }
                }
            } else {
                // mode -1 leaves the player in place; it may only start chasing the ball holder
                // when their boxes touch.
                if (ball.state == 6 && ball.holder != -1 && hitsBox(
                    player.size, fieldPlayers[ball.holder].size,
                    player.position, fieldPlayers[ball.holder].position
                ) && fieldPlayers[ball.holder].solid
                  && resolveCollision(player, fieldPlayers[ball.holder].orderIndex, 2) && ball.takeable) {
                    player.startRoute(fieldPlayers[ball.holder].position, fieldPlayers[ball.holder].direction, fieldPlayers[ball.holder].size);
                }
                player.commitAxes(false, false, false);
            }
        }
    }

    /**
     * moveOffsets holds per-direction offsets; z may range from minus that offset to 15400 minus
     * it.
     */
    private int minBoundary(byte dir) {
        return -Hero.moveOffsets[dir][2];
    }

    private int maxBoundary(byte dir) {
        return pitchSize[1] - Hero.moveOffsets[dir][2];
    }

    /**
     * Decides a challenge and applies the result: ball change, states, pushes, a foul or a score
     * change. mode 1 comes from a head-on bump, 0 from a challenge on the side the holder faces, 2
     * from any other side.
     */
    private void resolveTackle(Agent tackler, Agent holder, int challengerIndex, byte mode) {
        // holderScore is stat 0 of row holder.ownerSide, plus 10 when that team's choice is 1.
        int holderScore = ((GameScreen) canvas).getStatRow(holder.ownerSide)[0]
                       + (holder.ownerSide == 0 ? (((GameScreen) canvas).getChoices()[0] == 1 ? 10 : 0) : (((GameScreen) canvas).getChoices()[1] == 1 ? 10 : 0));
        // tacklerScore starts from stat 2 and adds 15 in the half matching its side, 10 for the
        // active pair's first team, 10 when its team's choice is 0 and 15 for kind 0.
        int tacklerScore = ((GameScreen) canvas).getStatRow(tackler.ownerSide)[2]
                      + (ball.position[2] <= pitchSize[1] / 2 && tackler.side == 0 ? 15 : 0)
                      + (ball.position[2] >= pitchSize[1] / 2 && tackler.side == 1 ? 15 : 0)
                      + (((GameScreen) canvas).getActivePair()[0] == tackler.ownerSide ? 10 : 0)
                      + (tackler.ownerSide == 0 ? (((GameScreen) canvas).getChoices()[0] == 0 ? 10 : 0) : (((GameScreen) canvas).getChoices()[1] == 0 ? 10 : 0))
                      + (tackler.kind == 0 ? 15 : 0);
        // Each point of score advantage adds 10/3 to a floor of 30, and a deficit never lowers it;
        // tacklerScore 40 against holderScore 25 gives 30 + 15 * 10 / 3 = 80.
        int threshold = 30 + Math.max(0, (tacklerScore - holderScore) * 10 / 3);
        int roll = GameScreen.randomInt(100);

        if (holder.getState() == 18) {
            // While holder is in state 18 the tackler's score counts at 80 percent (40 * 2 / 100);
            // tacklerScore 40 becomes 32 before holderScore is subtracted.
            threshold = 30 + Math.max(0, (tacklerScore * 40 * 2 / 100 - holderScore) * 10 / 3);
            if (roll >= threshold) applyScore(scoreDeltas[3]);
        }
        // Applied after the state-18 bonus check, so halving changes the tackle outcome but not
        // that bonus.
        if (holder.sprinting) threshold /= 2;

        // Precedence groups this as (roll <= threshold && mode != 2) || (tackler sits at order slot
        // 0), so the tackler in slot 0 always wins the tackle whatever the roll or mode.
        if (roll <= threshold && mode != 2 || order[tackler.orderIndex] == 0) {
            // Losing player 0's ball costs 10 points, and control is released for team 0.
            if (holder.ownerSide == 0) {
                if (order[holder.orderIndex] == 0) applyScore(scoreDeltas[2]);
                activeIndex = -1;
            }

            // This must run before ball.holder is reassigned, because it slows and resets the
            // previous holder; it expects holder to index a player, not -1.
            fieldPlayers[ball.holder].startSlowdown();
            fieldPlayers[ball.holder].setState((byte) 0);
            switchRequested = false;
            ball.holder = (byte) order[tackler.orderIndex];
            ball.possession = tackler.ownerSide;

            tackler.startBreakaway(holder.position, holder.reach);
            startTackle(tackler, holder);
            // States 20 and 21 are the straight tackle from startTackle; then holder is released to
            // state 0 and turned to face the tackler along x.
            if (tackler.getState() != 20 && tackler.getState() != 21) {
                holder.setState((byte) 22);
            } else {
                holder.setState((byte) 0);
                holder.startPush(holder.otherSide, holder.position[0] < tackler.position[0] ? (byte) 3 : (byte) 2);
            }

            this.challenger = challengerIndex;

            finish(false, false);
            aiHoldsBall = false;
            passAllowed = false;
            alarmOn = false;
            ball.takeable = false;
            shotBar = 0;

            // Both entries of foulPair are set and cleared together, so index 0 alone shows
            // whether a pair is active.
            if (foulPair[0] != -1) {
                fieldPlayers[foulPair[0]].setState((byte) 0);
                fieldPlayers[foulPair[1]].setState((byte) 0);
                foulPair[0] = foulPair[1] = -1;
            }
        } else {
            // A failed head-on or front challenge stalls the tackler in state 22; a side-1 holder
            // is pushed away from it.
            if (mode != 2) {
                tackler.pauseTimer = 0;
                tackler.setState((byte) 22);

                if (holder.ownerSide == 1) {
                    if (holder.direction <= 1) {
                        holder.startPush(holder.direction, holder.position[0] < tackler.position[0] ? (byte) 3 : (byte) 2);
                    } else {
                        holder.startPush(holder.position[2] < tackler.position[2] ? (byte) 0 : (byte) 1, holder.direction);
                    }
                }
                ball.takeable = false;
            } else {
                // mode 2 does not take the plain win above; the tackler instead follows holder, unless
                // it is the active player while tackleRequested is set.
                if (roll < 100 - ((GameScreen) canvas).getStatRow(tackler.ownerSide == 0 ? 0 : ((GameScreen) canvas).getOpponentTeam())[2] && (!tackleRequested || activeIndex != order[tackler.orderIndex])) {
                    tackler.startRoute(holder.position, holder.direction, holder.size);
                } else if (tackleRequested && activeIndex == order[tackler.orderIndex] || roll >= 100 - ((GameScreen) canvas).getStatRow(tackler.ownerSide == 0 ? 0 : ((GameScreen) canvas).getOpponentTeam())[2]) {
                    // This is the mode-2 branch, so mode != 0 holds and a foul follows when extra
                    // is below 10.
                    int extra = GameScreen.randomInt(100);
                    if (mode != 0 && extra < 10) {
                        if (((GameScreen) canvas).vibrationOn) {
                            Display.getDisplay(canvas.midlet).vibrate(500);
                        }
                        resetStates(-2);
                        startTackle(tackler, holder);

                        holder.setState((byte) 22);
                        // Records the order slots of both sides before switching to state 4;
                        // foulerSlot 0 picks the tackler.
                        foulPair[0] = order[tackler.orderIndex];
                        foulPair[1] = order[holder.orderIndex];
                        foulerSlot = 0;
                        if (foulPair[foulerSlot] == 0) applyScore(scoreDeltas[5]);
                        gameState.setState((byte) 4);
                        ball.state = 0;
                    } else {
                        // Otherwise the challenge succeeds even though the first roll failed.
                        if (holder.ownerSide == 0) {
                            if (holder.getState() == 18) holder.setState((byte) 22);
                            if (order[holder.orderIndex] == 0) applyScore(scoreDeltas[2]);
                            activeIndex = -1;
                        }

                        ball.holder = (byte) order[tackler.orderIndex];
                        ball.possession = tackler.ownerSide;

                        tackler.startBreakaway(holder.position, holder.reach);
                        startTackle(tackler, holder);

                        this.challenger = challengerIndex;
                        finish(false, false);
                        aiHoldsBall = false;
                        passAllowed = false;
                        alarmOn = false;
                        ball.takeable = false;
                        shotBar = 0;

                        // tackleRequested makes the next startTackle take the diagonal branch whenever
                        // both axes differ.
                        if (ball.possession != 0) {
                            tackleRequested = true;
                        } else {
                            tackleRequested = false;
                        }

                        if (foulPair[0] != -1) foulPair[0] = foulPair[1] = -1;
                    }
                }
            }
        }
    }

    /**
     * Chooses the tackle move and sound for tackler against holder.
     */
    private void startTackle(Agent tackler, Agent holder) {
        int roll = GameScreen.randomInt(100);
        // At difficulty 2 a side-1 tackler's roll becomes 100, so it takes the diagonal move
        // whenever both axes differ.
        if (tackler.ownerSide == 1 && ((GameScreen) canvas).getDifficulty() == 2) roll = 100;

        // The diagonal move needs holder offset on both x and depth; otherwise the straight tackle
        // states 20/21 are used.
        if (holder.position[0] != tackler.position[0] && holder.position[2] != tackler.position[2] && (tackleRequested || roll >= 70)) {
            playSound(7);
            tackler.solid = false;
            // 23 when the holder is at smaller x, 24 otherwise; direction 0 toward smaller z, 1
            // toward greater; the tackler turns non-solid and is pushed the same way.
            if (holder.position[0] < tackler.position[0]) {
                tackler.setState((byte) 23);
            } else {
                tackler.setState((byte) 24);
            }
            if (holder.position[2] < tackler.position[2]) {
                tackler.direction = 0;
            } else {
                tackler.direction = 1;
            }
            tackler.startPush(tackler.direction, holder.position[0] < tackler.position[0] ? (byte) 3 : (byte) 2);
        } else {
            playSound(5);
            if (holder.position[0] < tackler.position[0]) {
                tackler.setState((byte) 20);
            } else {
                tackler.setState((byte) 21);
            }
            if (holder.position[2] < tackler.position[2]) {
                tackler.direction = 0;
            } else {
                tackler.direction = 1;
            }
        }
    }

    private void tryTackle(Agent tackler, Agent holder, int slot) {
        // Only opposing players outside states 5 to 12 are checked, and only while ball.state is
        // 6.
        if (tackler.ownerSide != holder.ownerSide && (holder.getState() < 5 || holder.getState() > 12) && ball.state == 6) {
            // mode 0 when the tackler lies on the side that holder.direction names (1 greater depth, 0
            // smaller depth, 2 greater x, 3 smaller x); every other position gives mode 2.
            if (holder.direction == 1 && tackler.position[2] > holder.position[2]
             || holder.direction == 0 && tackler.position[2] < holder.position[2]
             || holder.direction == 2 && tackler.position[0] > holder.position[0]
             || holder.direction == 3 && tackler.position[0] < holder.position[0]) {
                resolveTackle(tackler, holder, slot, (byte) 0);
            } else {
                resolveTackle(tackler, holder, slot, (byte) 2);
            }
        }
    }

    /**
     * Overlap test on x and z only: each size entry acts as a half extent and touching edges
     * count. Sizes {100, 100} and {100, 100} meet while both gaps are at most 200.
     */
    private boolean hitsBox(int[] sizeA, int[] sizeB, int[] posA, int[] posB) {
        if (Math.abs(posA[0] - posB[0]) <= sizeA[0] + sizeB[0] && Math.abs(posA[2] - posB[2]) <= sizeA[1] + sizeB[1]) return true;
        return false;
    }

    // Moves the entry at start towards the front (mode 0) or the back (mode 1) so order stays sorted by depth.
    private void resort(int start, byte mode) {
        int index = start;

        // Example: a player in slot 5 whose z drops below those in slots 4 and 3 swaps twice and
        // ends in slot 3, each swap updating both players' orderIndex.
        if (mode == 0) {
            int i;
            do {
                i = 0;
                if (index > 0 && fieldPlayers[order[index]].position[2] < fieldPlayers[order[index - 1]].position[2]) {
                    fieldPlayers[order[index    ]].orderIndex = index - 1;
                    fieldPlayers[order[index - 1]].orderIndex = index;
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
                if (index < order.length - 1 && fieldPlayers[order[index]].position[2] > fieldPlayers[order[index + 1]].position[2]) {
                    fieldPlayers[order[index    ]].orderIndex = index + 1;
                    fieldPlayers[order[index + 1]].orderIndex = index;
                    i = order[index + 1];
                    order[index + 1] = order[index];
                    order[index] = i;
                    index++;
                    i = 1;
                }
            } while (i != 0);
        }
    }

    public final OpponentBrain getKeeper(int index) {
        return keepers[index];
    }

    public final Camera getCamera() {
        return pitchView.camera;
    }

    public final void reset() {
        animTick = 0;
    }

    /**
     * Teams card: mode 0 shows hintText[0] and a message, mode 1 the score line. It opens the
     * band, shows both emblems and names for hold ticks, closes and advances gameState.
     */
    public final void drawTeamsCard(Graphics graphics, byte mode, int hold, boolean second) {
        final int[] pair = ((GameScreen) canvas).getActivePair();

        if (!paused) {
            // Phases of animTick: 0 builds the layout, 1 to 999 wait for bandSize[1] to reach
            // bandTarget[1], 1000 to 1000 + hold show the result, after which bandTarget drop to 0 and the
            // state advances once both sizes are back at 0.
            if (this.animTick == 0) {
                GameScreen.clearArrays(lines);
                lines    = null;

                // The score line lists the goals of the team on the left first, so it is reversed
                // when pair[0] is not 0.
                if (pair[0] == 0) {
                    lines = new String[]{new StringBuffer().append(Integer.toString(((GameScreen) canvas).goals[0])).append(" : ").append(Integer.toString(((GameScreen) canvas).goals[1])).toString()};
                } else {
                    lines = new String[]{new StringBuffer().append(Integer.toString(((GameScreen) canvas).goals[1])).append(" : ").append(Integer.toString(((GameScreen) canvas).goals[0])).toString()};
                }

                // Each side column gets half of what the centre text leaves; a width of 240 with
                // textWidth 60 wraps the team names at 90.
                int textWidth = 2 * spacing[0];
                if (mode == 0) {
                    textWidth += font.stringWidth(hintText[0]);
                    setMessage((byte) 0, (byte) (25 + GameScreen.randomInt(1)));
                } else {
                    textWidth += font.stringWidth(lines[0]);
                }

                int maxLines = 0;
                int row = 0;
                tipLines = new String[2][];
                while (row < tipLines.length) {
                    tipLines[row] = font.wrapText(GameScreen.teamNames[pair[row]], (canvas.getWidth() - textWidth) / 2);
                    maxLines = Math.max(maxLines, tipLines[row].length);
                    row++;
                }

                tipPositions = new int[tipLines.length][2];
                // Column 0's names end at the left edge of the centre text and column 1's begin at
                // its right edge; the emblem for i = 0 sits one width left of its point.
                tipPositions[0][0] = (canvas.getWidth() - textWidth) / 2;
                tipPositions[0][1] = (canvas.getHeight() + sprites[0].height) / 2 + spacing[1];
                tipPositions[1][0] = (canvas.getWidth() + textWidth) / 2;
                tipPositions[1][1] = tipPositions[0][1];

                bandSize[0] = 0;
                bandSize[1] = 0;

                bandTarget[0] = canvas.getWidth();
                bandTarget[1] = sprites[0].height + 2 * (font.lineHeight() * maxLines + font.lineHeight() / 2 + spacing[1]);
            } else if (bandSize[1] == bandTarget[1] && this.animTick < 1000) {
                this.animTick = 1000;
            }

            this.animTick++;
            if (this.animTick >= 1000 + hold) {
                bandTarget[0] = 0;
                bandTarget[1] = 0;

                if (bandSize[0] + bandSize[1] == 0) {
                    this.animTick = 0;
                    gameState.advance();
                    return;
                }
            }

            // Mode 0 also slides its message in.
            if (mode == 0) stepScroll();
        }
        drawBackground(graphics, null, null);

        if (this.animTick >= 1000 && this.animTick <= 1000 + hold) {
            int i;
            int j;

            for (i = 0; i < tipLines.length; i++) {
                sprites[0].setFrame(pair[i]);
                sprites[0].setPosition(tipPositions[i][0] + (i - 1) * sprites[0].width, (canvas.getHeight() - sprites[0].height) / 2);
                sprites[0].paint(graphics);

                for (j = 0; j < tipLines[i].length; j++) font.drawString(graphics, tipLines[i][j], tipPositions[i][0] + (i - 1) * font.stringWidth(tipLines[i][j]), tipPositions[i][1] + j * font.lineHeight());
            }

            if (mode == 0) {
                font.drawString(graphics, hintText[0], (canvas.getWidth() - font.stringWidth(hintText[0])) / 2, (canvas.getHeight() - font.lineHeight()) / 2);
                paintMessage(graphics);
            } else {
                // Centred by the width of the unreversed score string, which has the same length
                // as lines[0].
                font.drawString(graphics, lines[0], (canvas.getWidth() - font.stringWidth(new StringBuffer().append(Integer.toString(((GameScreen) canvas).goals[0])).append(" : ").append(Integer.toString(((GameScreen) canvas).goals[1])).toString())) / 2, (canvas.getHeight() - font.lineHeight()) / 2);
            }
        }
    }

    /**
     * Shows one team's formation: the message slides in while animTick is below 1000,
     * stepSprites[0] shows until the band opens, then the layout holds for hold ticks.
     */
    public final void drawFormation(Graphics graphics, int index, byte side, int hold, int gap, boolean second) {
        if (!paused) {
            if (this.animTick == 0) {
                GameScreen.releaseSprites(stepSprites);
                stepSprites = null;

                stepSprites = new Sprite[]{((GameScreen) canvas).loadSpriteWithSize("051", ".png", 1, 12)};
                stepSprites[0].setFrame(5);
                stepSprites[0].setPosition((canvas.getWidth() - stepSprites[0].width) / 2, (canvas.getHeight() - stepSprites[0].height) / 2);

                setMessage((byte) 0, second ? (byte) 1 : (byte) 14);
            } else if (this.animTick < 1000) {
                stepScroll();
                // Phase 1000 to 1999 shows stepSprites[0]; 2000 to 2000 + hold shows the team layout
                // built here.
                if (messageHeight == messageFullHeight) {
                    this.animTick = 1000;

                    // Players 0 to 9 belong to team 0 and 10 to 19 to team 1; the eleventh cell is
                    // the team's keeper.
                    int team = index == 0 ? 0 : 1;
                    int j;
                    int[][] cells = new int[11][3];

                    j = 0;
                    while (j < 10) {
                        cells[j][0] = fieldPlayers[j + 10 * team].startPosition[0];
                        cells[j][1] = fieldPlayers[j + 10 * team].startPosition[2] * 2;

                        // Only player 0 gets kind 6.
                        if (j + 10 * team == 0) {
                            cells[j][2] = 6;
                        } else {
                            cells[j][2] = 5;
                        }

                        j++;
                    }

                    cells[10][0] = getKeeper(team).startPosition[0];
                    cells[10][1] = getKeeper(team).startPosition[2] * 2;
                    cells[10][2] = 5;

                    // Team 0's doubled z values are shifted down by 15400 before layoutItems
                    // scales the grid.
                    if (team == 0) {
                        j = 0;
                        while (j < cells.length) {
                            cells[j][1] -= pitchSize[1];
                            j++;
                        }
                    }
                    UiPanel.layoutItems((GameScreen) canvas, cells, pitchSize, gap, team == 0);

                    // Names wrap in the width left beside the layout.
                    tipLines = new String[][]{font.wrapText(GameScreen.teamNames[index], canvas.getWidth() - UiPanel.layoutMetrics[1])};
                    tipPositions = new int[][]{{side * UiPanel.layoutMetrics[1] + (canvas.getWidth() - UiPanel.layoutMetrics[1]) / 2, (canvas.getHeight() + sprites[0].height) / 2 + spacing[1]}};

                    bandSize[0] = 0;
                    bandSize[1] = 0;

                    bandTarget[0] = canvas.getWidth();
                    bandTarget[1] = UiPanel.layoutMetrics[5];
                }
            } else if (bandSize[1] == bandTarget[1] && this.animTick < 2000) {
                this.animTick = 2000;
            }

            this.animTick++;
            if (this.animTick >= 2000 + hold) {
                bandTarget[0] = 0;
                bandTarget[1] = 0;

                if (bandSize[0] + bandSize[1] == 0) {
                    this.animTick = 0;
                    gameState.advance();
                    return;
                }
            }
        }
        drawBackground(graphics, null, null);

        if (this.animTick >= 1000 && this.animTick < 2000) {
            stepSprites[0].paint(graphics);
        } else if (this.animTick >= 2000 && this.animTick <= 2000 + hold) {
            UiPanel.drawButtons(graphics, (1 - side) * (canvas.getWidth() - UiPanel.layoutMetrics[1]), (canvas.getHeight() - UiPanel.layoutMetrics[5]) / 2, false);
            sprites[0].setFrame(index);
            sprites[0].setPosition(tipPositions[0][0] - sprites[0].width / 2, tipPositions[0][1] - sprites[0].height - font.lineHeight() / 2);
            sprites[0].paint(graphics);
            for (int j = 0; j < tipLines[0].length; j++) {
                font.drawString(graphics, tipLines[0][j], tipPositions[0][0] - font.stringWidth(tipLines[0][j]) / 2, tipPositions[0][1] + j * font.lineHeight());
            }
        }

        // The message keeps drawing through the hold, including the stepSprites[0] phase.
        if (this.animTick <= 2000 + hold) paintMessage(graphics);
    }

    /**
     * Stats screen: loads labels from row 0, plays sound 4, opens a band two sprite heights tall,
     * shows the chart and panels for hold ticks, then closes.
     */
    public final void drawStatsCard(Graphics graphics, int hold) {
        if (!paused) {
            if (this.animTick == 0) {
                GameScreen.releaseSprites(stepSprites);
                stepSprites = null;

                stepSprites = new Sprite[]{((GameScreen) canvas).loadSpriteWithSize("017", ".png", 1, 3)};

                UiPanel.loadLabels((GameScreen) canvas, ((GameScreen) canvas).getStatRow(0));

                playSound(4);

                bandSize[0] = 0;
                bandSize[1] = 0;

                bandTarget[0] = canvas.getWidth();
                bandTarget[1] = stepSprites[0].height * 2;

                setMessage((byte) 0, (byte) 2);
            } else if (this.animTick < 1000 && bandSize[1] == bandTarget[1]) {
                this.animTick = 1000;
            }

            stepScroll();

            this.animTick++;
            if (this.animTick >= 1000 + hold) {
                bandTarget[0] = 0;
                bandTarget[1] = 0;

                if (bandSize[0] + bandSize[1] == 0) {
                    this.animTick = 0;
                    gameState.advance();
                    return;
                }
            }
        }
        drawBackground(graphics, null, null);

        if (this.animTick >= 1000 && this.animTick <= 1000 + hold) {
            UiPanel.drawStatChart(graphics, font, canvas.getWidth() - 75, canvas.getHeight() / 2);
            // bandTarget[1] is two sprite heights during the hold, so frames 0 and 1 are stacked and
            // centred vertically.
            for (int i = 0; i < bandTarget[1] / stepSprites[0].height; i++) {
                stepSprites[0].setFrame(i);
                stepSprites[0].setPosition(0, (canvas.getHeight() - bandTarget[1]) / 2 + i * stepSprites[0].height);
                stepSprites[0].paint(graphics);
            }
            paintMessage(graphics);
        }
    }

    private void chooseShotType(int power, int kicker) {

        if(kicker < 10) {

            // For players below 10, progress under half of shotBandStart gives 5 and under shotBandStart
            // gives 0. The next two bands are sized by shotBandWidth times the accuracy percent
            // and give 1 and 2; beyond them the action is 3. With shotBandStart 40, short band 20,
            // long band 50 and accuracy 80: 5 below 20, 0 below 40, 1 below 56, 2 below 80, else
            // 3.
            if(power < shotBandStart(kicker)) {

                if(power < shotBandStart(kicker) / 2) {
                    shotType = 5;
                } else {
                    shotType = 0;
                }

            } else if(power < shotBandStart(kicker) + fieldPlayers[kicker].shotBandWidth(fieldPlayers[kicker].stats[0], 40) * computeAccuracy(kicker) / 100) {
                shotType = 1;
            } else if(power < shotBandStart(kicker) + fieldPlayers[kicker].shotBandWidth(fieldPlayers[kicker].stats[0] + fieldPlayers[kicker].stats[1], 80) * computeAccuracy(kicker) / 100) {
                shotType = 2;
            } else {
                shotType = 3;
            }

            // Near the middle of the side's own end (z = 0 for side 0, z = pitchSize[1] for side
            // 1), action 1 is re-checked. "Near" means x distance plus z distance below 2550 +
            // 1540 = 4090. There z must lie strictly between 2310 and 5610 to keep 1; otherwise
            // the action becomes 2.
            if(shotType == 1 && Math.abs(fieldPlayers[kicker].position[0] - pitchSize[0] / 2) + Math.abs(fieldPlayers[kicker].position[2] - (fieldPlayers[kicker].ownerSide == 0 ? 0 : pitchSize[1])) < pitchSize[0] / 4 + pitchSize[1] / 10) {

                if(fieldPlayers[kicker].position[2] > penaltyArea[1] && fieldPlayers[kicker].position[2] < penaltyArea[0]) {
                    shotType = 1;
                } else {
                    shotType = 2;
                }

            }
        } else {

            // Players 10 and up give 5 below a quarter and 0 below half of shotBandStart. From half to
            // shotBandStart they already get 1. The band for 2 is widened by half of what remains up
            // to 100; with the numbers above it ends at 80 + (100 - 80) / 2 = 90.
            if(power < shotBandStart(kicker) / 2) {

                if(power < shotBandStart(kicker) / 4) {
                    shotType = 5;
                } else {
                    shotType = 0;
                }
            } else if(power < shotBandStart(kicker) + fieldPlayers[kicker].shotBandWidth(fieldPlayers[kicker].stats[0], 40) * computeAccuracy(kicker) / 100) {
                shotType = 1;
            } else if(power < shotBandStart(kicker) + fieldPlayers[kicker].shotBandWidth(fieldPlayers[kicker].stats[0] + fieldPlayers[kicker].stats[1], 80) * computeAccuracy(kicker) / 100 + (100 - (shotBandStart(kicker) + fieldPlayers[kicker].shotBandWidth(fieldPlayers[kicker].stats[0] + fieldPlayers[kicker].stats[1], 80) * computeAccuracy(kicker) / 100)) / 2) {
                shotType = 2;
            } else {
                shotType = 3;
            }

            if(shotType == 1 && Math.abs(fieldPlayers[kicker].position[0] - pitchSize[0] / 2) + Math.abs(fieldPlayers[kicker].position[2] - (fieldPlayers[kicker].ownerSide == 0 ? 0 : pitchSize[1])) < pitchSize[0] / 4 + pitchSize[1] / 10) {

                if(Math.abs(fieldPlayers[kicker].position[2] - (fieldPlayers[kicker].ownerSide == 0 ? 0 : pitchSize[1])) > penaltyArea[1] && Math.abs(fieldPlayers[kicker].position[2] - (fieldPlayers[kicker].ownerSide == 0 ? 0 : pitchSize[1])) < penaltyArea[0]) {
                    shotType = 1;
                } else {
                    shotType = 2;
                }

            }

        }
    }

    /**
     * Percent chance, at most 100, taken from the player's position. Outside the central x band (x
     * below 2295 or above 7905) it starts at 75. Beyond z 2310 from the side's own end it loses 25
     * for every further 1540, with no lower bound here. A side-0 player at z 3850 loses 25; at 7700
     * it loses 87.
     */
    private int computeAccuracy(int index) {
        int chance = 100;


        if(fieldPlayers[index].position[0] < (pitchSize[0] - penaltyArea[0]) / 2 || fieldPlayers[index].position[0] > pitchSize[0] - (pitchSize[0] - penaltyArea[0]) / 2) {
            chance = 75;
        }

        if(fieldPlayers[index].position[2] > penaltyArea[1] && fieldPlayers[index].ownerSide == 0) {
            chance -= 25 * (fieldPlayers[index].position[2] - penaltyArea[1]) / (pitchSize[1] / 4 - penaltyArea[1]);
        } else if(fieldPlayers[index].position[2] < pitchSize[1] - penaltyArea[1] && fieldPlayers[index].ownerSide == 1) {
            chance -= 25 * (pitchSize[1] - fieldPlayers[index].position[2] - penaltyArea[1]) / (pitchSize[1] / 4 - penaltyArea[1]);
        }
        return chance;
    }

    /**
     * Plays the intro animation one frame every 5 ticks, with a sound on each even frame; at the
     * last frame it resets and advances gameState.
     */
    public final void drawIntro(Graphics graphics) {

        if(!paused) {

            if(animTick == 0) {

                GameScreen.releaseSprites(stepSprites);
                stepSprites = null;
                stepSprites = new Sprite[]{
                        ((GameScreen) canvas).loadSpriteWithSize("059", ".png", 2, 4)
                };

                stepSprites[0].setPosition((canvas.getWidth() - stepSprites[0].width) / 2, (canvas.getHeight() - stepSprites[0].height) / 2);

                playSound(3);
            }

            animTick++;

            if(animTick % 5 == 0) {
                if(stepSprites[0].frame == stepSprites[0].getFrameCount() - 1) {

                    animTick = 0;
                    gameState.reset();
                    gameState.advance();
                    return;
                }


                stepSprites[0].nextFrame();

                // The second-to-last even frame plays sound 0; other even frames play sound 3.
                if(stepSprites[0].frame % 2 == 0) {
                    if(stepSprites[0].frame == stepSprites[0].getFrameCount() - 2) {
                        playSound(0);
                    } else {
                        playSound(3);
                    }
                }
            }
        }

        // Painting runs even while paused, so the current frame stays visible.
        stepSprites[0].paint(graphics);
    }

    /**
     * The transition opens the view, shows the phases, then closes. animTick below 1000 is the
     * opening, and 1000 to 1000 + phaseTicks * phases is the shown part. At its end bandTarget are zeroed,
     * and the state advances once both bandSize are back to 0.
     */
    private void drawScene(Graphics graphics, byte kind, int phaseTicks) {

        int phases;

        // Kind 0 gets three phases, kind 2 gets one, and every other kind gets two, including 3,
        // where the inner test can never hold. The shown stretch lasts phaseTicks * phases ticks after
        // tick 1000.
        phases = kind == 2 ? 1 : kind == 3 ? kind == 0 ? 3 : 2 : kind == 0 ? 3 : 2;

        if(!paused) {

            if(animTick == 0) {

                GameScreen.releaseSprites(stepSprites);
                stepSprites = null;

                if(kind == 3) {
                    stepSprites = new Sprite[]{
                            ((GameScreen) canvas).loadSpriteWithSize("093", ".png", 2, 5),
                            ((GameScreen) canvas).loadSpriteFile("071", ".png")
                    };
                } else {
                    stepSprites = new Sprite[]{
                            ((GameScreen) canvas).loadSpriteWithSize("093", ".png", 2, 5),
                            ((GameScreen) canvas).loadSpriteWithSize("092", ".png", 1, 3)
                    };
                }

                bandSize[0] = 0;
                bandSize[1] = 0;

                bandTarget[0] = canvas.getWidth();

                // Kinds 0, 2 and 3 get a scrolling ticker band above and below the sprites; kind 1
                // is just two sprite heights.
                if (kind == 0 || kind == 2 || kind == 3) {
                    this.lines = new String[]{""};
                    String label = new StringBuffer().append(((GameScreen) canvas).getText("MFN")).append("     ").toString();

                    // repeat the label until it covers the screen width
                    for(int w = 0; w < canvas.getWidth(); w += font.stringWidth(label)) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(this.lines[0]);
                        buffer.append(label);
                        this.lines[0] = buffer.toString();
                    }

                    // The text is doubled so that shifting it left by tickCount % (width / 2)
                    // still covers the screen and the ticker wraps without a gap.
                    this.lines[0] = new StringBuffer().append(this.lines[0]).append(this.lines[0]).toString();
                    bandTarget[1] = 2 * stepSprites[0].height + 2 * (font.lineHeight() + UiPanel.shadowColors.length);

                } else {
                    bandTarget[1] = 2 * stepSprites[0].height;
                }
            } else if(animTick < 1000 && bandSize[1] == bandTarget[1]) {
                animTick = 1000;

                // Kinds with a ticker play sound 1 when shown, kind 1 sound 2.
                if(kind == 0 || kind == 2 || kind == 3) {
                    playSound(1);
                } else {
                    playSound(2);
                }
            }

            animTick++;

            if(animTick >= 1000 + phaseTicks * phases) {

                if(animTick == 1000 + phaseTicks * phases) {
                    bandTarget[0] = 0;
                    bandTarget[1] = 0;
                } else if(bandSize[0] + bandSize[1] == 0) {
                    animTick = 0;
                    gameState.advance();
                    return;
                }
            }
        }

        if(animTick < 1000 || animTick >= 1000 + phaseTicks * phases) {
            drawBackground(graphics, null, null);
            return;
        }


        if (animTick < 1000 + phaseTicks * phases) {
            int[][] matrix = null;
            boolean[][] mirrorX = null;

            // phase counts whole phaseTicks since tick 1000; with phases at most 3 it never
            // exceeds 2 here, so matrix is set.
            int phase = (animTick - 1000) / phaseTicks;
            // blinkFrame alternates between 0 and 1 every 5 ticks.
            int blinkFrame = tickCount % 10 / 5;

            if(kind == 2 && phase == 0) {
                phase = 1;
            }

            // Phases 0 and 1 draw frames 0 to 3 as a 2×2 block; phase 2 draws blinking frames 4/5
            // over 6/7 with the right column mirrored.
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

                    stepSprites[0].setMirrored(mirrorX[row][col]);
                    stepSprites[0].setFrame(matrix[row][col]);

                    stepSprites[0].setPosition(col * stepSprites[0].width, (canvas.getHeight() / 2) + (row - 1) * stepSprites[0].height);
                    stepSprites[0].paint(graphics);
                }

            }

            if(kind == 0 || kind == 2) {

                if(phase == 0) {
                    stepSprites[1].setFrame(0);
                    // The sprite slides in over the first half of the phase, then Math.min holds
                    // it at x = 0. With phaseTicks 20 and a 40 px sprite, x is -40 at tick 1000, -20 at
                    // 1005 and 0 from 1010 on.
                    stepSprites[1].setPosition(Math.min(0, -stepSprites[1].width * (1000 + phaseTicks / 2 * (1 + phase) - animTick) / (phaseTicks / 2)), (canvas.getHeight() - stepSprites[1].height) / 2);
                    stepSprites[1].paint(graphics);
                } else if(phase == 1) {
                    stepSprites[1].setFrame(1);
                    // The sprite slides right across each phase from -width until it is centred,
                    // then restarts with the next phase.
                    stepSprites[1].setPosition(-stepSprites[1].width + (canvas.getWidth() / 2 + stepSprites[1].width / 2) * ((animTick - 1000) % phaseTicks) / phaseTicks, (canvas.getHeight() - stepSprites[1].height) / 2);
                    stepSprites[1].paint(graphics);
                } else {
                    stepSprites[0].setMirrored(false);
                    stepSprites[0].setFrame(8 + blinkFrame);

                    stepSprites[0].setPosition((canvas.getWidth() - stepSprites[0].width) / 2, (canvas.getHeight() - stepSprites[0].height) / 2);
                    stepSprites[0].paint(graphics);
                }

            } else if(kind == 1) {
                stepSprites[1].setFrame(2);

                if(phase == 0) {
                    stepSprites[1].setPosition(-stepSprites[1].width + (canvas.getWidth() / 2 + stepSprites[1].width / 2) * ((animTick - 1000) % phaseTicks) / phaseTicks, (canvas.getHeight() - stepSprites[1].height) / 2);
                }

                stepSprites[1].paint(graphics);
            } else if(kind == 3) {
                if(phase == 0) {
                    stepSprites[1].setPosition(-stepSprites[1].width + (canvas.getWidth() / 2 + stepSprites[1].width / 2) * ((animTick - 1000) % phaseTicks) / phaseTicks, (canvas.getHeight() - stepSprites[1].height) / 2);
                }

                stepSprites[1].paint(graphics);
            }


            if (kind == 0 || kind == 2 || kind == 3) {

                // The two ticker rows sit at the band's top and bottom edges.
                int[] rows = {(canvas.getHeight() - bandTarget[1]) / 2 + UiPanel.shadowColors.length, (canvas.getHeight() + bandTarget[1]) / 2 - font.lineHeight()};

                for(int i = 0; i < rows.length; i++) {
                    UiPanel.drawShadow(graphics, 0, rows[i], canvas.getWidth(), 0, (byte) -1);
                    graphics.setColor(6234);
                    graphics.fillRect(0, rows[i], canvas.getWidth(), font.lineHeight());
                    font.drawString(graphics, lines[0], -(tickCount % (font.stringWidth(lines[0]) / 2)), rows[i]);
                    UiPanel.drawShadow(graphics, 0, rows[i] + font.lineHeight(), canvas.getWidth(), 0, (byte) 1);
                }

            } else if(kind == 1) {
                UiPanel.drawShadow(graphics, 0, (canvas.getHeight() - bandTarget[1]) / 2, canvas.getWidth(), 0, (byte) -1);
                UiPanel.drawShadow(graphics, 0, (canvas.getHeight() + bandTarget[1]) / 2, canvas.getWidth(), 0, (byte) 1);
            }
        }
    }

    /**
     * The outcome screen picks a message and an emblem frame on tick 0 and opens to the 75 px
     * frame height. It stays up for hold ticks, then closes and advances the state.
     */
    public final void drawMessageBox(Graphics graphics, byte kind, int hold) {
        int index;
        int score;
        if (paused) {
        } else {
            if (animTick != 0) {
                if (animTick < 1000) {
                    stepScroll();
                    if (bandSize[1] == bandTarget[1]) {
                        animTick = 1000;
                        playSound(0);
                    }
                }
            } else {
                // kind picks the text: kind 0 gives 6, 7 or 8 as goals[0] beats, trails or equals
                // goals[1]; kind 7 takes the difference from the active pair's first team and
                // gives 18 for a draw, else 4.
                switch (kind) {
                    case 0:
                        score = ((GameScreen) canvas).goals[0];
                        index = ((GameScreen) canvas).goals[1];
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
                        score = ((GameScreen) canvas).goals[0];
                        index = ((GameScreen) canvas).goals[1];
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

                GameScreen.releaseSprites(stepSprites);
                stepSprites = null;
                stepSprites = new Sprite[]{((GameScreen) canvas).loadSpriteFile("094", ".png"), ((GameScreen) canvas).loadSpriteWithSize("051", ".png", 1, 12)};
                // The emblem frame also follows kind; kinds without a case, such as 1, use frame
                // 2.
                switch(kind) {
                    case 0:
                        stepSprites[1].setFrame(1); break;
                    case 2:
                        stepSprites[1].setFrame(0); break;
                    case 3:
                        stepSprites[1].setFrame(7); break;
                    case 6:
                        stepSprites[1].setFrame(3); break;
                    case 7:
                        stepSprites[1].setFrame(10); break;
                    case 8:
                        stepSprites[1].setFrame(9); break;
                    case 9:
                        stepSprites[1].setFrame(8); break;
                    case 10:
                        stepSprites[1].setFrame(11); break;
                    default:
                        stepSprites[1].setFrame(2);
                }

                score = (canvas.getWidth() - stepSprites[1].width) / 2;
                stepSprites[1].setPosition(score, (canvas.getHeight() - stepSprites[1].height) / 2);
                bandSize[0] = 0;
                bandSize[1] = 0;
                bandTarget[0] = canvas.getWidth();
                bandTarget[1] = frameRects[0][3];
            }

            animTick++;

            // Unlike the transition, the targets are zeroed on every tick from here until both
            // bandSize reach 0.
            if(animTick >= 1000 + hold) {
                bandTarget[0] = 0;
                bandTarget[1] = 0;
                if(bandSize[0] + bandSize[1] == 0) {

                    animTick = 0;
                    gameState.advance();
                    return;
                }
            }
        }

        // Kinds 2 and 3 black out the whole screen first.
        switch(kind) {
            case 2:
            case 3:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        }

        drawBackground(graphics, null, null);

        if(animTick >= 1000 && animTick <= 1000 + hold) {
            int[] parts = {0, 1};

            // Cut-outs 0 and 1 of the frame sheet are placed at the right edge, each shifted by
            // its own offset.
            for(int j = 0; j < parts.length; j++) {
                stepSprites[0].setPosition(canvas.getWidth() - frameRects[0][2] + frameRects[parts[j]][4], (canvas.getHeight() - frameRects[0][3]) / 2 + frameRects[parts[j]][5]);
                stepSprites[0].paintClipped(graphics, frameRects[parts[j]][0], frameRects[parts[j]][1], frameRects[parts[j]][2], frameRects[parts[j]][3]);
            }

            // The emblem appears from the fourth shown tick on.
            if(animTick > 1003) {
                stepSprites[1].paint(graphics);
            }
        }

        if(animTick <= 1000 + hold) {
            paintMessage(graphics);
        }
    }


    /**
     * Saves the soft labels and swaps in No and Yes; resume restores them.
     */
    public final void pause() {
        paused = true;
        savedTitle = super.leftLabel;
        savedSubtitle = super.rightLabel;
        setLabels(GameScreen.labelNo, GameScreen.labelYes);
    }

    public final void resume() {
        paused = false;
        setLabels(savedTitle, savedSubtitle);
    }

    /**
     * While paused, the wrapped hint text sits centred in a frame two lines taller than the text.
     */
    public final void drawMessages(Graphics graphics) {
        if(paused) {

            UiPanel.drawFrame(graphics, 0, (canvas.getHeight() - font.lineHeight() * (hints.length + 2)) / 2, canvas.getWidth(), font.lineHeight() * (hints.length + 2));

            for(int i = 0; i < hints.length; i++) {
                font.drawString(graphics, hints[i], (canvas.getWidth() - font.stringWidth(hints[i])) / 2, (canvas.getHeight() - font.lineHeight() * hints.length) / 2 + i * font.lineHeight());
            }
        }
    }

    private void drawShotPrompt(Graphics graphics) {
        if(canShoot()) {
            if(gameState.stateId == 10) {
                if(promptTimer++ >= 3) {
                    promptTimer = 0;
                    buttonCenter.nextFrame();
                }
                buttonCenter.setPosition((canvas.getWidth() - buttonCenter.width) / 2, promptPosition[1]);
                buttonCenter.paint(graphics);
            }
        }
    }

    /**
     * Layers in order: pitch, shot prompt, phase overlay, pause box, footer, bottom info, input
     * bars, HUD.
     */
    public final void paint(Graphics graphics) {
        pitchView.render(graphics);
        drawShotPrompt(graphics);
        gameState.paint(graphics);
        drawMessages(graphics);
        ((GameScreen) canvas).drawFooter(graphics, super.leftLabel, super.rightLabel);
        // shotBar 2 and 3 are the shot bar's run and result. Otherwise the power meter or a
        // label takes this spot.
        if(shotBar != 2 && shotBar != 3) {
            // Player 0 holding shows the energy meter and, in open play, the plain icon or the
            // sprint or trick icon.
            if(ball.holder == 0) {
                drawPowerMeter(graphics);

                if(gameState.stateId == 10 && !paused) {
                    if(!fieldPlayers[0].sprinting && fieldPlayers[0].getState() != 18) {
                        iconSprites[0].paint(graphics);
                    } else {
                        iconSprites[1].paint(graphics);
                    }
                }
            } else if(ball.holder != -1) {
                // holder indexes labels, so it must stay below 22.
                font.drawString(graphics, labels[ball.holder], (canvas.getWidth() - font.stringWidth(labels[ball.holder])) / 2, canvas.getHeight() - font.lineHeight());
            } else if(ball.shotOutcome == 2 || ball.shotOutcome == 1) {
                // After outcome 1 or 2 the _11 label of the side opposite kickerSide is shown: 21
                // when kickerSide is 0, else 20.
                font.drawString(graphics, labels[ball.kickerSide == 0 ? 21 : 20], (canvas.getWidth() - font.stringWidth(labels[ball.kickerSide == 0 ? 21 : 20])) / 2, canvas.getHeight() - font.lineHeight());
            }
        } else {
            drawShotBar(graphics);
        }

        // aimedKickMode takes precedence; the panel is painted only while aimedKickMode is 0.
        if(aimedKickMode != 0) {
            paintAimedKickBar(graphics);
        } else if(cornerMode != 0) {
            paintCornerBar(graphics);
        }

        drawHud(graphics);

        if(System.currentTimeMillis() - lastFrameTime != 0) {
            lastFrameTime = System.currentTimeMillis();
        }

        // hasItem shows a small light square in the top-left corner.
        if(hasItem) {
            graphics.setColor(15790320);
            graphics.fillRect(0, 0, 5, 5);
        }

    }

    private void drawPowerMeter(Graphics graphics) {
        graphics.setColor(9612283);
        graphics.fillRect(powerBarRect[0] + 1, powerBarRect[1] + 1, powerBarRect[2] - 2, powerBarRect[3] - 2);
        // The outer outline flashes white on alternate tickCount values while fieldPlayers[0].sprinting is
        // set.
        if(fieldPlayers[0].sprinting && tickCount % 2 == 0) {
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(1454726);
        }
        drawRectOutline(graphics, new int[]{powerBarRect[0], powerBarRect[1], powerBarRect[2], powerBarRect[3]});
        graphics.setColor(70231);
        graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, powerBarRect[2] - 6, powerBarRect[3] - 6);

        // With boostTicks set, the fill is hidden for 2 of every 6 tickCount values.
        if((boostTicks != 0 && tickCount % 6 < 4) || boostTicks == 0) {

            // Below 40 energy the fill turns red.
            if(((GameScreen) canvas).energy < 40) {
                graphics.setColor(0xff0000);
            } else {
                graphics.setColor(15857695);
            }

            // The fill width is energy percent of the inner width. With the 100 px bar the inner
            // width is 94, so energy 50 fills 47 px.
            graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, (powerBarRect[2] - 6) * ((GameScreen) canvas).energy / 100, powerBarRect[3] - 6);
        }

        graphics.setColor(2572580);
        drawRectOutline(graphics, new int[]{powerBarRect[0] + 2, powerBarRect[1] + 2, powerBarRect[2] - 4, powerBarRect[3] - 4});

        // Only one arrow plays at a time. Arrow 0 starts when energy reaches 40 while previousEnergy
        // is below 40, and arrow 1 starts likewise at 100.
        if(shownArrow == -1) {
            if(previousEnergy < 40 && ((GameScreen) canvas).energy >= 40) {
                shownArrow = 0;
                arrowSprites[0].setFrame(0);
                // arrowRepeats drops by one each time the last frame is reached, so 2 plays the
                // animation twice.
                arrowRepeats = 2;
            } else if(previousEnergy < 100 && ((GameScreen) canvas).energy >= 100) {
                shownArrow = 1;
                arrowSprites[1].setFrame(0);
                arrowRepeats = 2;
            }
        }

        if(shownArrow != -1) {

            arrowSprites[shownArrow].paint(graphics);

            if(arrowSprites[shownArrow].frame + 1 < arrowSprites[shownArrow].getFrameCount()) {
                arrowSprites[shownArrow].nextFrame();
                return;
            }

            if(--arrowRepeats == 0) {
                shownArrow = -1;
                return;
            }

            arrowSprites[shownArrow].setFrame(0);
        }
    }


    /**
     * While shotBar is 2 the marker crosses the bar. At 100 percent it switches to 3, which
     * flashes the bar for a few ticks before going back to 0.
     */
    private void drawShotBar(Graphics graphics) {
        if (paused) {
        } else if (shotBar == 2) {

            // Marker speed per tick is 20 × speed / 15: 6 by default, 9 at difficulty 1, 12 at
            // difficulty 2. At 6 the marker passes 100 on tick 17.
            byte speed = 5;
            if(((GameScreen) canvas).getDifficulty() == 1) {
                speed = 7;
            } else if(((GameScreen) canvas).getDifficulty() == 2){
                speed = 9;
            }

            shotMarker += 20 * speed / 15;
        } else {
            // In phase 3 the bar is drawn only on odd shotBarTicks, so it flashes.
            shotBarTicks++;

            // The bar is dismissed after five ticks. Only then does the AI pick for the ball's
            // player, and only when ball.state is 6 and possession is 0.
            if(shotBarTicks > 4) {
                shotBar = 0;
                if(ball.state == 6 && ball.possession == 0) {
                    chooseShotType(shotMarker, ball.holder);
                    shoot(ball.holder);
                }
            }

            if(shotBarTicks % 2 == 0) {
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
        // The highlight starts at shotBandStart(0) percent and spans the bands where chooseShotType
        // picks 1 or 2 for player 0. The /10000 joins two percentages: damage 30 at accuracy 75 on
        // the 94 px inner width gives 94 * 30 * 75 / 10000 = 21 px.
        graphics.fillRect(powerBarRect[0] + 3 + (powerBarRect[2] - 6) * shotBandStart(0) / 100, powerBarRect[1] + 3, (powerBarRect[2] - 6) * fieldPlayers[0].shotBandWidth(fieldPlayers[0].stats[0] + fieldPlayers[0].stats[1], 80) * computeAccuracy(0) / 10000, powerBarRect[3] - 6);
        ballSprite.setPosition(powerBarRect[0] + 3 - ballSprite.width / 2 + (powerBarRect[2] - 6) * shotMarker / 100, powerBarRect[1] + (powerBarRect[3] - ballSprite.height) / 2);
        ballSprite.paint(graphics);

        // The result for player 0 is chosen as soon as the marker reaches the end.
        if(!paused && shotMarker >= 100 && shotBar == 2) {
            shotBar = 3;
            shotBarTicks = 0;
            chooseShotType(shotMarker, 0);
        }

    }

    /**
     * Score from a player's Manhattan distance to the centre of its own goal line (z = 0 for side 0,
     * otherwise the far edge). Example with zero cooldowns: range 5100; distance 10000 is cut to
     * 4590; shotBandWidth 40 gives 60 * 4590 / 5100 = 54. range must stay positive.
     */
    private int shotBandStart(int index) {
        // Without the phase-18 override the range is 5100 - 0 + 5133 = 10233 with load's
        // shootingZone.
        int range = pitchSize[0] / 2 - this.shootingZone[0] + this.shootingZone[1];
        int distance = Math.abs(this.fieldPlayers[index].position[0] - pitchSize[0] / 2) + Math.abs(this.fieldPlayers[index].position[2] - (this.fieldPlayers[index].ownerSide == 0?0:pitchSize[1]));
        if(this.gameState.stateId == 18) {
            range = this.freeKickArea[0] + this.freeKickArea[1];
        } else {
            if(distance > range) {
                distance = range * 90 / 100;
            }
        }

        return (100 - this.fieldPlayers[index].shotBandWidth(this.fieldPlayers[index].stats[0] + this.fieldPlayers[index].stats[1], 80)) * distance / range;
    }

    /**
     * Builds one player centred in its column. Example with 4 columns: column 1 gives x = 1275 +
     * 2550 = 3825 and base z = 7700. Side 1 always reads stat row 0; side 0 reads the active
     * player's row.
     */
    private Agent createPlayer(byte role, int column, int columns, byte side) {
        // origin is the corner of the player's home cell, 10200 / columns wide and 2566 deep.
        int[] origin = new int[] { pitchSize[0] * column / columns, 0};
        int[] position = new int[] { pitchSize[0] / (columns * 2) + pitchSize[0] * column / columns, 0, pitchSize[1] / 2};
        int skill = 30;
        // Role 0 sits 6415 from the middle (z 1285 for side 0, 14115 for side 1), role 1 sits 3850
        // from it (3850 or 11550) and role 2 sits 1283 from it (6417 or 8983).
        switch(role) {
        case 0:
            if(side == 0) {
                origin[1] = 0;
                position[2] -= pitchSize[1] / 12 * 5;
            } else {
                origin[1] = pitchSize[1] / 3;
                position[2] += pitchSize[1] / 12 * 5;
            }

            // skill is 30 plus a quarter of two summed stats: 60 and 40 give 30 + 100 × 50 / 200 =
            // 55.
            skill = 30 + (((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getOpponentTeam())[3] + ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getOpponentTeam())[2]) * 50 / 200;
            break;
        case 1:
            origin[1] = pitchSize[1] / 6;
            if(side == 0) {
                position[2] -= pitchSize[1] / 4;
            } else {
                position[2] += pitchSize[1] / 4;
            }

            // Role 1 uses one stat: 60 gives 30 + 60 × 50 / 200 = 45.
            skill = 30 + ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getOpponentTeam())[3] * 50 / 200;
            break;
        case 2:
            if(side == 0) {
                origin[1] = pitchSize[1] / 3;
                position[2] -= pitchSize[1] / 12;
            } else {
                origin[1] = 0;
                position[2] += pitchSize[1] / 12;
            }

            skill = 30 + (((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getOpponentTeam())[3] + ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getOpponentTeam())[0]) * 50 / 200;
        }

        // The player gets its home cell size, stats 0 and 1 of its row, skill for all three skill
        // slots, the whole stat row and the difficulty.
        return new Agent(position, role, side, new int[] { pitchSize[0] / columns, pitchSize[1] / 6}, origin, new int[] { ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getOpponentTeam())[0], ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getOpponentTeam())[1]}, new int[] { skill, skill, skill}, ((GameScreen) super.canvas).getStatRow(side == 1?0:((GameScreen) super.canvas).getOpponentTeam()), ((GameScreen) super.canvas).getDifficulty());
    }

    public final void drawBackground(Graphics graphics, Sprite tile, Sprite overlay) {
        this.paintPanelScrolled(graphics, tile, overlay, true);
    }

    
    /**
     * resetRates restores the default steps of 52 pixels of width and 26 of height per frame and
     * enables the default tiling.
     */
    public final void paintPanelScrolled(Graphics graphics, Sprite tile, Sprite overlay, boolean resetRates) {
        if(resetRates) {
            this.bandStep[0] = 52;
            this.bandStep[1] = 26;
        }

        if(!this.paused) {
            // Horizontal step: bandSize is the current line width and band height, bandTarget their
            // targets. The width moves first, unless the band is closing (target height 0 with
            // height still open); then the else branch shrinks the height first and the width
            // follows.
            if(this.bandSize[0] != this.bandTarget[0] && (this.bandTarget[1] != 0 || this.bandSize[1] == 0)) {
                if(this.bandSize[0] < this.bandTarget[0]) {
                    this.bandSize[0] = Math.min(this.bandSize[0] + this.bandStep[0], this.bandTarget[0]);
                } else {
                    this.bandSize[0] = Math.max(this.bandSize[0] - this.bandStep[0], this.bandTarget[0]);
                }

                if(this.bandTarget[0] == this.bandSize[0] && this.bandTarget[0] != 0) {
                    this.bandTarget[0] = super.canvas.getWidth();
                }
            } else if(this.bandSize[1] != this.bandTarget[1]) {
                if(this.bandSize[1] < this.bandTarget[1]) {
                    this.bandSize[1] = Math.min(this.bandSize[1] + this.bandStep[1], this.bandTarget[1]);
                } else {
                    this.bandSize[1] = Math.max(this.bandSize[1] - this.bandStep[1], this.bandTarget[1]);
                }

            }
        }

        graphics.setColor(UiPanel.shadowColors[0]);
        // While the horizontal line is still growing, only the line is drawn
        if(this.bandSize[0] < super.canvas.getWidth()) {
            // A closing line shrinks toward the left edge it is drawn from; an opening one grows
            // leftward from the right edge.
            if(this.bandSize[0] > this.bandTarget[0]) {
                graphics.drawLine(0, super.canvas.getHeight() / 2, this.bandSize[0], super.canvas.getHeight() / 2);
            } else {
                graphics.drawLine(super.canvas.getWidth() - this.bandSize[0], super.canvas.getHeight() / 2, super.canvas.getWidth(), super.canvas.getHeight() / 2);
            }
        } else {
            // Once the line spans the width, the band opens vertically around the centre with
            // shadows at both edges and its tiles clipped to it.
            int[] bounds = new int[] { (super.canvas.getHeight() - this.bandSize[1]) / 2, (super.canvas.getHeight() + this.bandSize[1]) / 2};
            UiPanel.drawShadow(graphics, 0, bounds[0], super.canvas.getWidth(), 0, (byte) -1);
            graphics.setClip(0, bounds[0], super.canvas.getWidth(), bounds[1] - bounds[0] + 1);
            int x;
            if(tile != null) {
                tile.setPosition(0, (super.canvas.getHeight() - tile.height) / 2);

                for(x = 0; x < super.canvas.getWidth(); x += tile.width) {
                    tile.setPosition(x, tile.y);
                    tile.paint(graphics);
                }
            } else if(resetRates) {
                // Default tiling fills the band with sprites[1].
                for(x = 0; x < super.canvas.getWidth(); x += this.sprites[1].width) {
                    for(int y = bounds[0]; y < bounds[1]; y += this.sprites[1].height) {
                        this.sprites[1].setPosition(x, y);
                        this.sprites[1].paint(graphics);
                    }
                }
            }

            graphics.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
            if(overlay != null) {
                overlay.setPosition((super.canvas.getWidth() - overlay.width) / 2, (super.canvas.getHeight() - overlay.height) / 2);
                overlay.paint(graphics);
            }

            UiPanel.drawShadow(graphics, 0, bounds[1], super.canvas.getWidth(), 0, (byte) 1);
        }

    }

    /**
     * Sets current and target band sizes directly; closeBand snaps both to 0.
     */
    public final void setBand(int offsetX, int offsetY, int deltaX, int deltaY) {
        this.bandSize[0] = offsetX;
        this.bandSize[1] = offsetY;
        this.bandTarget[0] = deltaX;
        this.bandTarget[1] = deltaY;
    }

    public final void closeBand() {
        this.setBand(0, 0, 0, 0);
    }

    private int getLineHeight() {
        return this.font.lineHeight() + 4;
    }

    public final void setMessage(byte image, byte message) {
        this.releaseMessageSprite();
        // Messages 1 and 14 play sound 4 as they open.
        if(message == 1 || message == 14) {
            this.playSound(4);
        }

        this.messageSprite = ((GameScreen) super.canvas).loadSpriteWithSize(this.imageNames[image], ".png", this.imageGrids[image][0], this.imageGrids[image][1]);
        int spriteWidth = this.messageSprite.width;
        UiPanel.loadFrameCorners((GameScreen) super.canvas);
        this.messageHeight = 0;
        // Full open height of the message box. messageHeight starts at 0 so stepScroll slides it up
        // from the bottom edge.
        this.messageFullHeight = this.margin + UiPanel.arrowSize[1] + this.getLineHeight();
        // The text box starts right of the portrait sprite plus 12 and ends where the arrow
        // column, GameScreen.rowY[2] wide, begins; it is margin (45) tall and sits at the top of
        // the full box.
        int[] textBounds = new int[] { spriteWidth + 8 + 4, super.canvas.getHeight() - this.messageFullHeight, -8 + super.canvas.getWidth() - spriteWidth - 16 - GameScreen.rowY[2] - 4, this.margin};
        int[] arrowBounds = new int[] { textBounds[0] + textBounds[2], textBounds[1], GameScreen.rowY[2], textBounds[3]};
        // The text key is DL followed by the message number; numbered (n) placeholders are
        // replaced per message below.
        String text = ((GameScreen) super.canvas).getText("DL" + message);
        int selection = 0;
        int side = 0;
        String formation;
        int[] pair;
        // Fill the numbered placeholders of the message text
        switch(message) {
        // Message 1 fills (1) with the first team's name, (2) with its choice text from C28 on and
        // (3) with its formation as a-b-c.
        case 1:
            pair = ((GameScreen) super.canvas).getActivePair();
            side = pair[0] == 0?0:1;
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[0]));
            text = super.canvas.replace(text, "(2)", ((GameScreen) super.canvas).getText("C" + (((GameScreen) super.canvas).getChoices()[side] + 28)));
            selection = ((GameScreen) super.canvas).getSelection()[side];
            formation = "" + GameScreen.formations[selection][0];
            formation += "-";
            formation += GameScreen.formations[selection][1];
            formation += "-";
            formation += GameScreen.formations[selection][2];
            text = super.canvas.replace(text, "(3)", formation);
            break;
        default:
            break;
        case 4:
            pair = ((GameScreen) super.canvas).getActivePair();
            side = pair[0] == 0?0:1;
            // The larger goal count is always placed in (1) and (3), with its team name.
            if(((GameScreen) super.canvas).goals[0] > ((GameScreen) super.canvas).goals[1]) {
                text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[side]));
                text = super.canvas.replace(text, "(2)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - side]));
                text = super.canvas.replace(text, "(3)", String.valueOf(((GameScreen) super.canvas).goals[0]));
                text = super.canvas.replace(text, "(4)", String.valueOf(((GameScreen) super.canvas).goals[1]));
            } else {
                text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - side]));
                text = super.canvas.replace(text, "(2)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[side]));
                text = super.canvas.replace(text, "(3)", String.valueOf(((GameScreen) super.canvas).goals[1]));
                text = super.canvas.replace(text, "(4)", String.valueOf(((GameScreen) super.canvas).goals[0]));
            }
            break;
        // Message 6 also fills (5) with banked score plus pending points.
        case 6:
            pair = ((GameScreen) super.canvas).getActivePair();
            side = pair[0] == 0?0:1;
            text = super.canvas.replace(text, "(2)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - side]));
            text = super.canvas.replace(text, "(3)", String.valueOf(((GameScreen) super.canvas).goals[0]));
            text = super.canvas.replace(text, "(4)", String.valueOf(((GameScreen) super.canvas).goals[1]));
            text = super.canvas.replace(text, "(5)", String.valueOf(((GameScreen) super.canvas).score + ((GameScreen) super.canvas).pendingCount));
            break;
        case 7:
            pair = ((GameScreen) super.canvas).getActivePair();
            side = pair[0] == 0?0:1;
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - side]));
            text = super.canvas.replace(text, "(2)", String.valueOf(((GameScreen) super.canvas).goals[1]));
            text = super.canvas.replace(text, "(3)", String.valueOf(((GameScreen) super.canvas).goals[0]));
            break;
        case 8:
            text = super.canvas.replace(text, "(5)", String.valueOf(((GameScreen) super.canvas).score + ((GameScreen) super.canvas).pendingCount));
            break;
        case 10:
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[((GameScreen) super.canvas).getActivePair()[0] == 0?this.getFouledPlayer().ownerSide:1 - this.getFouledPlayer().ownerSide]));
            break;
        // Message 9 names the fouler: PN0_ when the fouled player is on side 1, otherwise the
        // non-zero team of the active pair, followed by the fouler's index within its ten.
        case 9:
            int playerId = 0;
            if(this.getFouledPlayer().ownerSide == 0) {
                playerId = ((GameScreen) super.canvas).getActivePair()[0] == 0?((GameScreen) super.canvas).getActivePair()[1]:((GameScreen) super.canvas).getActivePair()[0];
            }

            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("PN" + playerId + "_" + (this.foulPair[this.foulerSlot] >= 10?this.foulPair[this.foulerSlot] - 10:this.foulPair[this.foulerSlot])));
            break;
        case 11:
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[((GameScreen) super.canvas).getActivePair()[0] == 0?this.getFouledPlayer().ownerSide:1 - this.getFouledPlayer().ownerSide]));
            break;
        case 12:
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("MFN"));
            break;
        // Message 14 mirrors message 1 for the active pair's second team.
        case 14:
            pair = ((GameScreen) super.canvas).getActivePair();
            side = pair[1] == 0?0:1;
            text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1]));
            text = super.canvas.replace(text, "(2)", ((GameScreen) super.canvas).getText("C" + (((GameScreen) super.canvas).getChoices()[side] + 28)));
            selection = ((GameScreen) super.canvas).getSelection()[side];
            formation = "" + GameScreen.formations[selection][0];
            formation += "-";
            formation += GameScreen.formations[selection][1];
            formation += "-";
            formation += GameScreen.formations[selection][2];
            text = super.canvas.replace(text, "(3)", formation);
            break;
        // Message 15 names a team from lastKicker's half of the player range.
        case 15:
            byte team;
            // lastKicker above 9 selects the other team from indices 0..9.
            if(this.lastKicker > 9) {
                team = ((GameScreen) super.canvas).getActivePair()[0] == 0?(byte) 0:1;
                text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - team]));
            } else {
                team = ((GameScreen) super.canvas).getActivePair()[0] == 0?(byte) 1:0;
                text = super.canvas.replace(text, "(1)", ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1 - team]));
            }
            break;
        case 16:
            text = super.canvas.replace(text, "(1)", "" + ((GameScreen) super.canvas).getPointTarget());
            break;
        case 22:
            text = super.canvas.replace(text, "(1)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getOrderedPair()[this.lastKicker < 10?0:1]));
            break;
        case 23:
            text = super.canvas.replace(text, "(1)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getOrderedPair()[this.ballOutBy < 10?1:0]));
            break;
        case 24:
            text = super.canvas.replace(text, "(1)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getOrderedPair()[this.lastKicker < 10?1:0]));
            text = super.canvas.replace(text, "(2)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getOrderedPair()[this.lastKicker < 10?0:1]));
            break;
        // Messages 25 and 26 name both teams of the active pair.
        case 25:
        case 26:
            text = super.canvas.replace(text, "(1)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[0]));
            text = super.canvas.replace(text, "(2)", "" + ((GameScreen) super.canvas).getText("T" + ((GameScreen) super.canvas).getActivePair()[1]));
        }

        this.messagePanel.setItems(text, textBounds, arrowBounds, false);
    }

    public final void releaseMessageSprite() {
        if(this.messageSprite != null) {
            this.messageSprite.release();
            this.messageSprite = null;
        }

    }

    public final void stepScroll() {
        if(this.messageHeight > this.messageFullHeight) {
            // Moves messageHeight 26 per call toward messageFullHeight without overshooting, in either
            // direction.
            this.messageHeight = Math.max(this.messageFullHeight, this.messageHeight - 26);
        } else {
            this.messageHeight = Math.min(this.messageFullHeight, this.messageHeight + 26);
        }

    }

    public final void paintMessage(Graphics graphics) {
        UiPanel.drawFrame(graphics, 8, super.canvas.getHeight() - this.messageHeight, super.canvas.getWidth() - 16, this.messageHeight);
        if(this.messageHeight == this.messageFullHeight && this.messageHeight > 0) {
            this.messagePanel.paint(graphics, true);
        }

        this.messageSprite.setFrame(this.tickCount % (this.messageSprite.getFrameCount() * 6) / 6);
        // The sprite slides from -width when closed to x = 0 when fully open. Requires setMessage
        // first and messageFullHeight above 0.
        this.messageSprite.setPosition(-this.messageSprite.width * Math.abs(this.messageHeight - this.messageFullHeight) / this.messageFullHeight, super.canvas.getHeight() - this.messageSprite.height - this.getLineHeight());
        this.messageSprite.paint(graphics);
    }

    public final void scrollMessage(int[] keys) {
        this.messagePanel.moveCursor(keys);
    }

    /**
     * Scales the pitch into the rectangle: a world x maps to left + x · width / 10200 and z to top
     * + z · height / 15400.
     */
    public final void drawMiniMap(Graphics graphics, int left, int top, int width, int height) {
        graphics.setColor(0);
        graphics.drawRect(left - 1, top - 1, width + 2, height + 2);
        graphics.setColor(5402880);
        graphics.fillRect(left, top, width, height);
        graphics.setColor(16777215);
        graphics.drawRect(left, top, width, height);
        graphics.drawLine(left, top + height / 2, left + width, top + height / 2);
        graphics.drawRect(left + width * 3 / 8, top, width / 4, height / 20);
        graphics.drawRect(left + width * 3 / 8, top + height - height / 20, width / 4, height / 20);
        // Penalty boxes are 11/20 wide and 3/20 deep, the same proportions as penaltyArea
        // (5610/10200 and 2310/15400).
        graphics.drawRect(left + width * 9 / 40, top, width * 11 / 20, height * 3 / 20);
        graphics.drawRect(left + width * 9 / 40, top + height - height * 3 / 20, width * 11 / 20, height * 3 / 20);
        graphics.drawArc(left + width / 2 - width / 8, top + height * 3 / 60, width / 8 * 2, height / 12 * 2, 217, 106);
        graphics.drawArc(left + width / 2 - width / 8, top + height * 49 / 60, width / 8 * 2, height / 12 * 2, 37, 106);
        graphics.drawArc(left + width / 2 - width / 8, top + height / 2 - height / 12, width / 8 * 2, height / 12 * 2, 0, 360);

        int i;
        // The active player and the "M" marker blink every fourth tick
        for(i = 0; i < this.order.length; ++i) {
            // Entry 0 counts as empty. Player 0 is drawn as the "M" marker below.
            if(this.order[i] != 0) {
                graphics.setColor(this.palettes[this.fieldPlayers[this.order[i]].ownerSide]);
                // The active player is hidden on ticks divisible by 4 and shown on the other three.
                if(this.tickCount % 4 != 0 || this.activeIndex != this.order[i]) {
                    graphics.fillRect(left + this.fieldPlayers[this.order[i]].position[0] * width / pitchSize[0] - 2, top + this.fieldPlayers[this.order[i]].position[2] * height / pitchSize[1] - 2, 4, 4);
                    graphics.setColor(0);
                    graphics.drawRect(left + this.fieldPlayers[this.order[i]].position[0] * width / pitchSize[0] - 2, top + this.fieldPlayers[this.order[i]].position[2] * height / pitchSize[1] - 2, 4, 4);
                }
            }
        }

        if(this.tickCount % 4 != 0 || this.activeIndex != 0) {
            this.font.drawString(graphics, "M", left + this.fieldPlayers[0].position[0] * width / pitchSize[0] - this.font.stringWidth("M") / 2, top + this.fieldPlayers[0].position[2] * height / pitchSize[1] - this.font.lineHeight() / 2);
        }

        // Keepers are drawn last among the players, in their tints.
        for(i = 0; i < 2; ++i) {
            graphics.setColor(this.tints[i]);
            graphics.fillRect(left + this.getKeeper(i).position[0] * width / pitchSize[0] - 2, top + this.getKeeper(i).position[2] * height / pitchSize[1] - 2, 4, 4);
            graphics.setColor(0);
            graphics.drawRect(left + this.getKeeper(i).position[0] * width / pitchSize[0] - 2, top + this.getKeeper(i).position[2] * height / pitchSize[1] - 2, 4, 4);
        }

        graphics.setColor(16777215);
        // 3x3 white ball. The four black pixels below sit at the edge midpoints, leaving the
        // centre and corners white.
        graphics.fillRect(left + this.ball.position[0] * width / pitchSize[0] - 1, top + this.ball.position[2] * height / pitchSize[1] - 1, 3, 3);
        graphics.setColor(0);
        graphics.fillRect(left + this.ball.position[0] * width / pitchSize[0] - 1 + 1, top + this.ball.position[2] * height / pitchSize[1] - 1, 1, 1);
        graphics.fillRect(left + this.ball.position[0] * width / pitchSize[0] - 1, top + this.ball.position[2] * height / pitchSize[1] - 1 + 1, 1, 1);
        graphics.fillRect(left + this.ball.position[0] * width / pitchSize[0] + 1, top + this.ball.position[2] * height / pitchSize[1], 1, 1);
        graphics.fillRect(left + this.ball.position[0] * width / pitchSize[0], top + this.ball.position[2] * height / pitchSize[1] + 1, 1, 1);
    }

	/**
	 * Black bars that open or close vertically over the screen.
	 * @param g
	 * @param fadeUp
	 */
	public final void drawTransition(Graphics g, boolean fadeUp) {
		if (!paused) {	
			if(animTick ==0) { //first tick into transition
				// Steps of a tenth of the screen height cover or uncover it in 10 frames.
				bandStep[1] = canvas.getHeight()/10;
				if (fadeUp) {	
					setLabels( GameScreen.labelMenu  ,null );
				bandTarget[1] = canvas.getHeight();
				} else {
					// With the screen covered, the next restart is laid out: phase 11 kicks off
					// for the side that did not kick last, 13 places keeper and ball at a shot
					// target, 5 places the penalty.
					if( gameState.stateId== 11 ){
						kickOff( ball.kickerSide==0 ? (byte)1:(byte)0 );
					}  else	if( gameState.stateId== 13 ){
					
						resetPositions();
						
						// The defending keeper goes to state 7 at the target's x, and the ball is
						// placed in the other table at the same end.
						keepers[  ball.kickerSide ==0?1:0].setState(  (byte) 7 );
						keepers[  ball.kickerSide ==0?1:0].setCoordinate( 0,  shotTargets[ ball.kickerSide  ][ shotTarget ][ 0 ] );
						
						
						// A shotTarget below 3 maps to 3 to 5 in the other side's shotTargets table.
						ball.setPosition( shotTargets[   ball.kickerSide ==0?1:0  ][  shotTarget  <3?shotTarget+3:shotTarget]  );
						
						getCamera().snapTo( ball.position  );
						getCamera().follow( ball.position , true );
						
					} else	if( gameState.stateId== 5 ){
						
						getCamera().follow( ball.position , true );
						
						getFouledPlayer().direction=getFouledPlayer().side==1?(byte)0:(byte)1;
						
						ball.applyOffset(  getFouledPlayer().position , getFouledPlayer().direction ,  getFouledPlayer().getState() );
						
						// penaltySpots has two entries, so ownerSide must be 0 or 1. The taker is
						// placed 250 to the side in x and 250 toward the field centre in z.
						getFouledPlayer().setPosition(   new int[]{ penaltySpots[getFouledPlayer().ownerSide][0]+
								250, 
								0, penaltySpots[getFouledPlayer().ownerSide][2]+ (getFouledPlayer().ownerSide ==0? 250:-250)}  );
						
						ball.setPosition(  penaltySpots[getFouledPlayer().ownerSide ]   );
						
						
						
						// Both keepers restart only after the taker and ball have been
						// repositioned.
						keepers[ 0 ].reset();
						keepers[1].reset();
					}
					bandTarget[1] = 0;
				}
				bandTarget[0] = canvas.getWidth();
				bandSize[0]= bandTarget[0];
			}
			animTick++;
			if ( bandSize[1] != bandTarget[1] ) {
				if (bandSize[1] < bandTarget[1]) bandSize[1] = Math.min( bandSize[1]+bandStep[1], bandTarget[1] );
				else bandSize[1] = Math.max(bandSize[1]-bandStep[1], bandTarget[1] );
			}
		}
		g.setColor( 0x00000000 );
		g.fillRect( 0, ( canvas.getHeight() - bandSize[1])/2, canvas.getWidth(), bandSize[1] );
		
		// When the band reaches its target, a covering transition also lays out a corner (24) or
		// throw-in (25) before the phase advances.
		if (  (bandSize[1] == bandTarget[1] ) && !(paused) ) {
			if(fadeUp){
				if( gameState.stateId== 24 ){ 
					lineUpCorner();
					}
				 else	if( gameState.stateId== 25 ){
						setUpThrowIn();
					}
				
			}
			
			gameState.advance();
			animTick =0;
			
		} 
	}

	
	/**
	 * Shows the log entries, scrolling them when they don't fit on the screen.
	 * @param g
	 * @param fadeUp
	 */
	public final void drawScorers(Graphics g, int hold) {
		if (!paused) {	
				
				if(animTick ==0) { //first tick into transition
					String teamNames[]= new String[ 8 ];
					for(int i =0;  i < teamNames.length; i++){teamNames[ i ]=( (GameScreen) canvas).getText(  new StringBuffer().append("A").append(i).toString() );}
					
					
					// Each log entry gives a scorer index into labels, a minute text and an index
					// into getOrderedPair, whose value picks an A0 to A7 team text.
					String entries[][]   = ( (GameScreen) canvas).getLogEntries();
					
					int scorers[] = new int[  entries.length  ];
					
					
					String minutes[] = new String [ entries.length  ];
					
					int teams[] = new int [ entries.length  ];
					
					for (int i = 0; i < entries.length ; i++){
						scorers[ i ] = Integer.parseInt(  entries[i][0]);
						minutes[ i ] = entries[i][1];
						teams[ i ] = ( (GameScreen) canvas).getOrderedPair()[   Integer.parseInt( entries[i][2] )   ];
						
					}
					
					if(scorers.length==0){
						lines = new String[]{   ( (GameScreen) canvas).getText("NO" )   };
					} else {
					
					String header[] = font.wrapText(   ((GameScreen)canvas).getText( "SR" ), canvas.getWidth());
					lines = new String[  header.length + scorers.length ];
					
					for (int i = 0; i < header.length ; i++){lines[ i ] = header[i];}
					
					int start = header.length;
					int i =0;
					while ( i< scorers.length ) {
						
						lines[start+i]= new StringBuffer().append( minutes[ i ] ).append("\" " ).append(  labels[scorers[i] ]   ).append(" ").append(  teamNames[teams[i]] ).toString( );
						
						i++;
					}
					
					
					}
					// Lists taller than two thirds of the screen scroll: 20 lines of 15 pixels
					// (300) exceed 212 on a 320-pixel screen.
					if(lines.length*font.lineHeight() > canvas.getHeight()/3*2){
						setBand( 0,0, canvas.getWidth(), canvas.getHeight()*2/3 );
						scrolling = true;
						textHeight = (lines.length)*font.lineHeight();
						scrollY =0;
					} else {
						setBand( 0,0,  canvas.getWidth(), font.lineHeight()*lines.length );
						scrolling = false;
					}
						
					} else if (bandSize[1] == bandTarget[1] && animTick < 1000) {
			            // panel is fully open: start showing the text
			            animTick = 1000;
			        } 
					
					
					animTick ++;
					// Values from 1000 mark the text phase; it lasts hold ticks, then both panel
					// targets go to 0 and the state advances once both sizes reach 0. Example:
					// hold 75 shows the text on ticks 1000 to 1075.
					if(animTick >= 1000 + hold){
						if(animTick ==1000  + hold){
							bandTarget[0] = 0;
							bandTarget[1] = 0;
						} else
						if( bandSize[0] + bandSize[1] ==0 ){	//panel closed
							gameState.advance();
							animTick =0;
							return;
							
						}
					}
					
				}
				drawBackground(g,null,null);
					if(animTick >= 1000 && animTick <= 1000  + hold){
					if(scrolling){
					g.setClip( 0,  ( canvas.getHeight() - ( canvas.getHeight()*2/3)  )/2, canvas.getWidth() , canvas.getHeight()*2/3  );}
					for (int i = 0; i < lines.length  ; i++){
						if(scrolling){
							font.drawString(g, lines[i], ( canvas.getWidth() - font.stringWidth(lines[i]))/2 , ( canvas.getHeight() - ( canvas.getHeight()*2/3)  )/2 +  (i*font.lineHeight())+scrollY);
						} else {
							font.drawString(g, lines[i], ( canvas.getWidth() - font.stringWidth(lines[i]))/2 , ( canvas.getHeight() - ( font.lineHeight() * lines.length ) )/2 +  (i*font.lineHeight())+scrollY);
						}
						}
					if(scrolling){
						// Scrolls up 3 pixels per frame and jumps back to the top once the text's
						// end passes the window's bottom.
						scrollY-=3;
						if( textHeight +scrollY  - (canvas.getHeight()/3*2) <0){scrollY=0;}
					g.setClip(  0,0 , canvas.getWidth(), canvas.getHeight() );}
					}
				    
	}

	
	/**
	 * Runs one frame of the given state.
	 * @param g
	 * @param step state
	 * @param hold duration passed on to some states
	 */
	public final void drawState(Graphics g, int step, int hold) {
		switch( step ){
		case 0:
			drawFormation(g, ((GameScreen) canvas).getActivePair()[0], (byte) 0, hold,
					((GameScreen) canvas).getActivePair()[0] == 0 ? ((GameScreen) canvas).getChoices()[0] : ((GameScreen) canvas).getChoices()[1], true);
			return;
		case 1:
			drawStatsCard(g, hold);
			return;
		case 2:
			drawTransition(g, false);
			return;
		case 3:
			drawTransition(g, true);
			return;
		case 4:
		case 5:
			drawIntro(g); 
			return;
		case 6:
			drawMessageBox(g, (byte) 1, 75);
			return;
		case 8:
			drawMessageBox(g, (byte) 2, 75);
			return;
		case 9:
			drawMessageBox(g, (byte) 3, 75);
			return;
		case 10:
			drawTeamsCard(g, (byte) 1, hold, true);
			return;
		case 11:
			drawScene(g, (byte) 0, hold);
			return;
		case 12:
			drawScene(g, (byte) 1, hold);
			return;
		case 13:
			drawScorers(g, hold);
			return;
		case 14:
			drawMessageBox(g, (byte) 0, 75);
			return;
		case 15:
			drawTeamsCard(g, (byte) 0, hold, false);
			return;
		case 16:
			drawFormation(g, ((GameScreen) canvas).getActivePair()[1], (byte) 1, hold,
					((GameScreen) canvas).getActivePair()[1] == 0 ? ((GameScreen) canvas).getChoices()[0] : ((GameScreen) canvas).getChoices()[1], false);
			return;
		case 17:
			drawNotice( g, (byte) 1, (byte)12,75,false);
			return;
		case 18:
			drawNotice( g, (byte) 2, (byte)13,75,false);
			return;
		case 19:
			drawMessageBox(g, (byte) 6, 75);
			return;
		case 22:
		// Step 22: a foulKind 10 restart outside phase 5 just waits 11 frames; a free kick or
		// penalty pans once to the defending keeper (keeper 1 when the fouled player is on side 0)
		// and advances once the pan ends and 11 more frames pass.
		if(animTick ==0){
			if(  foulKind !=18 &&  gameState.stateId!=5 ){
				if(idleTicks++  >=10){  gameState.advance();idleTicks=0;return;}
				break;
			}
			animTick++;
			if(getFouledPlayer().ownerSide==0){
			pitchView.camera.panTo(  keepers[1].position );
			return;
			}
			pitchView.camera.panTo(  keepers[0].position );
			return;
		}
		if( pitchView.camera.busy ==0 && idleTicks++  >=10){
			gameState.advance();animTick=0;idleTicks=0;return;
		}
		   break;
		case 23:
			// Step 23 pans to the taker, or for a penalty to a point between keeper and taker,
			// then advances when the camera is idle.
			if(animTick ==0){
				if(foulKind !=18 &&  gameState.stateId!=5){
					gameState.advance();
					return;
				}
				animTick++;
				if( gameState.stateId!=5){
				pitchView.camera.panTo( getFouledPlayer().position );
				return;
				}
				// Camera aims at the ball's x and y, with z one third of the way from the opposing
				// keeper to the ball. Example: keeper z 3000 and ball z 9000 give 5000.
				pitchView.camera.panTo( new int[]{getFouledPlayer().position[0], getFouledPlayer().position[1], keepers[ getFouledPlayer().ownerSide==0?1:0 ].position[2]+((getFouledPlayer().position[2] - keepers[ getFouledPlayer().ownerSide==0?1:0 ].position[2])/3) } );
				return;
			}
			if( pitchView.camera.busy ==0){			
			animTick=0;
				gameState.advance();
				return;}				
			break;
		case 24: 
			// Season mode shows message 16 here instead of 3; both offer Back.
			if ( ((GameScreen) canvas ).isSeasonMode()  ) {
			drawNotice( g,(byte) 0,(byte)16,90,true );
			return;
			}
			drawNotice( g,(byte) 0,(byte)3,90,true );
			return;	
		case 25:
			// Plays the sequence only in season mode with pendingCount at least getPointTarget().
			// Otherwise it advances at once with animTick back at 0.
			if ( ((GameScreen) canvas ).pendingCount  >=  ((GameScreen) canvas ).getPointTarget() && ((GameScreen) canvas ).isSeasonMode() ) {
			drawNotice( g,(byte) 0,(byte)17,45,false );
			return;
			}
			animTick=0;
			gameState.advance();
			return;	
		case 26:
			drawMessageBox(g, (byte) 7, 75);
			return;
		case 27:
			drawNotice( g, (byte) 1, (byte)19,45,false);
			return;
		case 28:
			drawNotice( g, (byte) 1, (byte)20,45,false);
			return;
		case 29:
			drawNotice( g, (byte) 1, (byte)21,45,false);
			return;
		case 30:
			drawMessageBox(g, (byte) 8, 75);
			return;
		case 31:
			drawMessageBox(g, (byte) 9, 75);
			return;
		case 32:
			// Steps 32 and 33 pan at speed 15 to the corner taker, or to the first player of its
			// team, then stop the camera and advance.
			if(animTick ==0){
				pitchView.camera.panSpeed=15;
			animTick++;
			
			pitchView.camera.panTo(fieldPlayers[ cornerTaker ].position);
			return;
			}
			if( pitchView.camera.busy ==0 && idleTicks++  >=10){
				gameState.advance();animTick=0;idleTicks=0;	pitchView.camera.stop(); return;
			}
			break;
		case 33:
			if(animTick ==0){
				pitchView.camera.panSpeed=15;
			animTick++;
			if(fieldPlayers[ cornerTaker ].ownerSide==0){
			pitchView.camera.panTo(fieldPlayers[ 0 ].position);
			return;
			}
			pitchView.camera.panTo(fieldPlayers[ 10 ].position);
			return;
			}
			if( pitchView.camera.busy ==0 && idleTicks++  >=10){
				gameState.advance();animTick=0;idleTicks=0;	pitchView.camera.stop(); return;
			}
			break;
		case 34:
			drawMessageBox(g, (byte) 10, 75);
			return;
		case 35:
			drawMessageBox(g, (byte) 10, 75);
			return;
		case 36:
			drawScene(g, (byte) 2, hold);
			return;
		case 37:
		drawNotice( g,(byte) 0,(byte)5,45,false );
		break;
		case 38:
			drawScene(g, (byte) 3, hold);
			return;
		default:
			break;
		}
	}

	/**
	 * Swaps the position of the given player with the first one.
	 * @param index
	 */
	public final void swapWithStar(int index){
			
			if(getFouledPlayer().ownerSide==0){
	    	int temp[]= new int[3];
	    	// The old coordinates are copied first because fieldPlayers[index] is overwritten before
	    	// fieldPlayers[0] receives them.
	    	System.arraycopy(  fieldPlayers[ index].position,0, temp, 0, temp.length);
	    	fieldPlayers[ index].setPosition(   fieldPlayers[ 0].position   );
	    	fieldPlayers[ 0].setPosition( temp  );
	    	ball.holder=(byte)1;
			} 
	}

	
	/**
	 * Handles a key press in the given state.
	 * @param keys
	 * @param step
	 */
	public final void onKeyInput(int[] keys, int step) {	
		
		// Every key also goes to the message panel's cursor first.
		scrollMessage( keys );
		
		switch(step){
		
			case 0:
			case 1:
			case 15:
			case 16:
			case 24:
					// On these steps fire goes back in gameState.
					if(keys[0] ==  -5){gameState.goBack(); return; }	
					break;		
					
			case 6:
			case 8:
			case 9:
			case 14:
			case 19:
			case 26:
			case 30:
			case 31:
			case 34:
			case 35:
			case 37:
				if(keys[0] == -5){
					// 1075 is the end of the shown stretch for hold 75, which every message box
					// here uses, so the box starts closing next frame; for step 37, drawNotice's
					// duration is 45, so it advances at once.
					animTick = 1075;
					return;
				}
				break;
			
			case 17:
			case 18:
				if(keys[0] == -5){
					// 75 equals the duration drawState passes for states 17 and 18, so
					// drawNotice advances on its next frame.
					animTick = 75;
				}
				break;
			default:
				break;
		}	
		
}

	
	public final void drawNotice(Graphics g, byte image, byte message ,int duration,boolean offerBack) {
		

		if (!paused) {		
			// Shows a notice for duration frames: set up on tick 0, slid in until then, then
			// gameState advances.
			if(animTick ==0){
				
				setMessage( image , message );
				// The Back label is offered only when offerBack is set.
				if(offerBack){
				setLabels( GameScreen.labelMenu  ,GameScreen.labelBack );
				}else {
				setLabels( GameScreen.labelMenu  ,null );
				}
			} else if (animTick < (duration) ) {
				stepScroll();
			}else if (animTick >= (duration) ) {
				animTick= 0;
				gameState.advance();
				return;
			}
			
			animTick++;
			} 
	
	if( animTick < duration){	
paintMessage( g );
}
		
	}

	
	//HUD
	public final void drawHud(Graphics	 g){
	
	// right is where the second team's emblem sits, one pixel from the right edge.
	int right = canvas.getWidth() -sprites[0].width-1;
	sprites[0].setPosition( right, 1 );
	sprites[0].setFrame(((GameScreen)canvas).getActivePair()[1]);
	g.setColor( 0x0000185B );
	g.fillRect(headerRect[0], headerRect[1], headerRect[2], headerRect[3] );
	UiPanel.drawShadow( g, headerRect[0], headerRect[1]+headerRect[3], headerRect[2], headerRect[3], (byte) 1);
	backSprite.setPosition( canvas.getWidth() -  backSprite.width -  sprites[0].width*2/3     ,     sprites[0].y+(sprites[0].height-backSprite.height)/2);
	backSprite.paint( g );
	g.setColor(0x00F99F01);
	// The orange strip behind the score runs from 0 to the end of the score field.
	g.fillRect(0,0, scorePosition[0]+font.stringWidth(   "0000 "   ) - nextSprite.width ,   headerRect[3]);
	if(GameScreen.seasonMode){
		// top makes the stack of nextSprite tiles end exactly at the header's bottom: with a tile
		// height of 8, top is -3 and tiles sit at -3, 5 and 13.
		int top =-(   1  + ( headerRect[3]-1  )/nextSprite.height ) * nextSprite.height   +  headerRect[3] ; //align them
		while( top < headerRect[3] ){
			nextSprite.setPosition(  scorePosition[0]+font.stringWidth(   "0000 "   ) - nextSprite.width   ,   top );
			nextSprite.paint( g );
			top += nextSprite.height;
		}
	}
	
	
	g.setColor(0x00D74B00);
	g.fillRect( halfRect[0],halfRect[1],halfRect[2], halfRect[3] );
	
	// Half label: 1 or 2 followed by hintText[1] or [2].
	String txt = new StringBuffer().append(GameScreen.secondHalf?"2":"1").append(   hintText[  GameScreen.secondHalf?2:1  ] ).toString();
	font.drawString(g, txt , (halfRect[2]-font.stringWidth(txt ))/2+halfRect[0], (halfRect[3]-font.lineHeight())/2+halfRect[1] );
	
	sprites[0].paint( g );
	int i =0;
	int j =1;
	
	// i and j swap so the left score belongs to pair[0]'s team.
	if(   ((GameScreen)canvas).getActivePair()[0] != 0 ){
		 i =1;
		 j=0;
	}
	// Scores are drawn right to left from the second emblem: its goals, a colon, then the first
	// team's goals, then the first emblem.
	int left = right-font.stringWidth(  new StringBuffer().append( ( (GameScreen)canvas ).goals[    j] ).append(""  ).toString()  );
	
	//player2	
	font.drawString(g,   new StringBuffer().append( ( (GameScreen)canvas ).goals[    j] ).append(""  ).toString()   ,left  ,   sprites[0].y+(sprites[0].height-font.lineHeight())/2  );	
	left -= font.stringWidth(":");
	font.drawString(g, ":",left,   sprites[0].y+(sprites[0].height-font.lineHeight())/2);
	
	left -= font.stringWidth(  new StringBuffer().append( ( (GameScreen)canvas ).goals[    i]  ).append(""  ).toString()  );
	//player1
	font.drawString(g,  new StringBuffer().append( ( (GameScreen)canvas ).goals[   i ] ).append("" ).toString() ,left ,  sprites[0].y+(sprites[0].height-font.lineHeight())/2  );
	 
	left -= sprites[0].width;
	sprites[0].setFrame( ( (GameScreen) canvas ).getActivePair()[ 0]  );
	sprites[0].setPosition( left ,1 );
	sprites[0].paint( g );
	
	String  str = gameState.clockText;
	// overlayText, when set, replaces the clock text.
	if(gameState.overlayText!=null){
		str=gameState.overlayText;
	}
	font.drawString(g, str, clockRect[0]+(clockRect[2]-font.stringWidth(str))/2 ,clockRect[1]+(clockRect[3]-font.lineHeight())/2 );
	if(GameScreen.seasonMode){
				drawDigits(g);
	}
	// The minimap shows only in open play.
	if( gameState.stateId== 10 ){
		
		drawMiniMap( g,  miniMapRect[0], miniMapRect[1], miniMapRect[2], miniMapRect[3]  );}
	
	
}

	
	
	//paints the score and highlights the digits that just changed
	private void drawDigits( Graphics g ){
		// Adding 10000 and dropping the first character pads the total to four digits: 230 becomes
		// 10230 and shows as 0230.
		String str = new StringBuffer().append(    10000+  ((GameScreen)canvas).score+( (GameScreen)canvas ).pendingCount).append("" ).toString( );
		font.drawString(g, str.substring( 1 ), scorePosition[0],scorePosition[1] );

		if( digitLit[0] ){
			int i = 1;
			while (i < digitLit.length ){
				if( digitLit[ i ] ){
					g.setColor( colors[     Math.min(2, blinkTimer/2)  ] );
					// The highlight grows over time: blinkTimer 0–1 fills a 4×4 block, 2–3
					// outlines 8×10, 4–5 outlines 12×14 and 6 draws nothing; the colour follows
					// the same step, capped at index 2.
					switch( blinkTimer/2 ){
				
					case 0:	
					// Digit i is placed width("1") + (2 - i) · width("0") right of
					// scorePosition[0]; with equal digit widths, i = 1 is the tens, 2 the hundreds
					// and 3 the thousands.
					g.fillRect   ( scorePosition[0] + (font.stringWidth(  "1" )) +  ( digitLit.length-2-i )*( font.stringWidth(  "0" )  ) +   (font.stringWidth(  "0" ) -digitSegments[0])/2, scorePosition[1] +     (font.lineHeight() - digitSegments[1])/2,digitSegments[0], digitSegments[1] );break;
						case 1:
							drawRectOutline(   g,   new int[]{scorePosition[0] + ( font.stringWidth(  "0" )*( digitLit.length-2-i ) +  (font.stringWidth(  "1" ))  +  (font.stringWidth(  "0" ) -digitSegments[2])/2), scorePosition[1] +     (font.lineHeight() - digitSegments[3])/2,digitSegments[2], digitSegments[3]}  );break;
						case 2:
							drawRectOutline(   g,   new int[]{scorePosition[0] + ( font.stringWidth(  "0" )*( digitLit.length-2-i  ) +  (font.stringWidth(  "1" )) +  (font.stringWidth(  "0" ) -digitSegments[4])/2), scorePosition[1] +     (font.lineHeight() - digitSegments[5])/2,digitSegments[4], digitSegments[5]}  );break;
						default:
							break;
					}
				}
				i++;
			}
			
			// Post-increment: the highlight ends on the seventh call, clearing every flag.
			if(blinkTimer++  >=6 ){	//finish blinking
				digitLit[3] = digitLit[2] = digitLit[1] = digitLit[0] = false;
				blinkTimer = 0;
				
			}
		}
		
		
	}

	
	public final void hidePlayers(){
		
		//hide all players
		viewTarget = ball.holder;
		// Every one of the 20 players must be non-null. Hiding means moving to y -5000.
		int i =0;
		while( i < 20 ){
			fieldPlayers[i].setCoordinate(  1  , -5000 );
			i++;
		}
		ball.setPosition(  new int[]{ball.position[0],-5000, ball.position[2]}  );
		pitchView.updateMarker(-1,0);
		
	}

	
	/**
	 * Delegates the marker drawing, passing tickCount for its animation.
	 */
	public final void drawSign(Graphics g, int y,int x, byte color) {
		UiPanel.drawMarker(g, font, y,x, tickCount, color);
		}

	/**
	 * Adds to the pending score and marks the digits that change.
	 * @param amount
	 */
	public final void applyScore(int amount){
		// Only season mode keeps points; a loss is ignored when nothing is banked.
		if(GameScreen.seasonMode){
			int total = ((GameScreen) canvas).pendingCount + ((GameScreen) canvas).score;
			if(amount < 0 && total == 0){
				return;
			}
			// digitLit[digits.length() - 1] marks the highest digit the amount touches: 30 lights
			// the tens, 100 the hundreds.
			digitLit[0] = true;
			blinkTimer = 0;
			String digits = new StringBuffer().append(Math.abs(amount)).append("").toString();
			digitLit[digits.length() - 1] = true;
			if(amount > 0 && total >= amount){
				// carry into the next digit
				if(amount / (digits.length() == 3 ? 100 : digits.length() == 2 ? 10 : 1) + Integer.parseInt(new StringBuffer()
						.append(new StringBuffer().append(total).append("").toString().charAt(new StringBuffer().append(total).append("").toString().length() - digits.length())).append("")
						.toString()) >= 10){
					// Example: total 95 plus 30 reads tens digit 9; 9 + 3 = 12, so the hundreds
					// digit lights too.
					digitLit[digits.length()] = true;
				}
			} else if(amount < 0 && Math.abs(amount) > total){
				// A loss bigger than the total lights positions 1 up to the total's digit count
				// minus one.
				for(int i = 1; i < new StringBuffer().append(total).append("").toString().length(); i++){
					digitLit[i] = new StringBuffer().append(total).append("").toString().charAt(i) != '\0';
				}
			} else if(amount < 0 && Integer.parseInt(new StringBuffer()
					.append(new StringBuffer().append(total).append("").toString().charAt(new StringBuffer().append(total).append("").toString().length() - digits.length())).append("")
					.toString()) + amount / (digits.length() == 3 ? 100 : digits.length() == 2 ? 10 : 1) < 0){
				// A loss that takes the matching digit below 0 borrows from the next one: 230
				// minus 30 gives 3 - 3 = 0 with no borrow, but 205 minus 30 gives 0 - 3 < 0 and
				// lights the hundreds.
				digitLit[digits.length()] = true;
			}
			((GameScreen) canvas).pendingCount = Math.max(0, ((GameScreen) canvas).pendingCount + amount);
		}
	}
}
