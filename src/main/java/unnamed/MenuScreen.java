/*
 * Runs a front-end screen that moves through many short string states: an animated logo, a
 * blinking splash, a sound question, the menus, options, help, league and result tables,
 * formation, kit, opponent, cup and record screens. load() fetches only the sprites and texts of
 * the state group it starts in, then enterState() prepares that state. After that, update()
 * advances timers and slide animations each tick, handleKeys() and onCommand() react to keys and
 * soft commands, and paint() draws whatever the current state needs. State changes arrive as
 * messages through handleEvent(), which calls switchState(): it saves pending data when dirty,
 * tidies the old state with leaveState() and prepares the new one. Fields such as selection,
 * scrollX and transition mean different things in different states, so read each use together with
 * the state that is current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Every public callback branches on the string field state. A menu action chosen by key is not
 * carried out at once; update() runs it only after the buttons and mascot have slid away, so input
 * and animation stay in step.
 */
public final class MenuScreen extends GameBase {

    /**
     * Set only when the first main-menu entry is picked while SoundManager.isEnabled() is false.
     * enterState("buy") reads it once to offer labelTry rather than labelBack as the left
     * command, then clears it.
     */
    private boolean buyRequested = false;
    /**
     * Question text "C1" wrapped to dialogSize[0] pixels. It is drawn as the heading of the choice
     * in state "l", and leaveState() drops it when that state ends.
     */
    private String[] soundQuestion;
    private String aboutText;
    private String[] helpTitles;
    private String[] helpTexts;
    private String pressKeyText;
    private String[] yesNo;
    private String[] optionNames;
    private String[] onOffTexts;
    private String[] newGameOptions;
    private String[] newSeasonQuestion;
    private String[] tableHeaders;
    private String[] difficultyTexts;
    private String[] teamNames;
    private String[] versusTexts;
    private String[] resultHeaders;
    private String[] recordTitles;
    private String[] skillNames;
    private String tickerText;
    private String[] cupTexts;
    private String noCupText;
    private String[] styleNames;
    private String[] deleteQuestion;
    private String[] teamAbbreviations;
    private String buyText;
    /**
     * One row per menuSet; each byte is the action id that update() switches on after the closing
     * slide. Row 0 serves "a", row 1 "q", row 2 "3" and row 3 "4". The constructor swaps in a row
     * 0 with an extra id 6 when SoundManager is not enabled. Every row holds at most seven
     * entries, so the eight-button window never scrolls with these tables.
     */
    private byte[][] menuItems = {{1, 2, 4, 5, 3, 7}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3}, {0, 1, 6}};
    /**
     * Parallel to menuItems, and each row must have the same length as its partner. Each byte
     * picks a button image pair in menuButtons: frame icon*2 for a plain button and icon*2+1 for
     * the highlighted one, so icon 5 uses frames 10 and 11.
     */
    private byte[][] menuIcons = {{0, 1, 6, 8, 5, 7}, {9, 10, 11, 12, 3, 4, 13}, {9, 10, 14, 13}, {9, 10, 13}};
    /**
     * Indexed by newGameMode: mode 0 offers only choice 1, and mode 1 offers choices 0 and 1.
     * handleKeys() in state "n" sends choice 0 to "q" and choice 1 to "j".
     */
    private final byte[][] newGameChoices = {{1}, {0, 1}};
    /**
     * Ids of the rows in the options state "i": 0 toggles music, 1 toggles sound effects and 2
     * opens the "k" dialog. Labels, painting style and key handling all switch on these ids rather
     * than on row positions.
     */
    private final byte[] optionIds = {0, 1, 2};
    /**
     * startStates[0] is taken when no message arrives, startStates[1] is where the logo leads, and
     * the last entry is the splash state whose images dispose() frees.
     */
    private final String[] startStates;
    /**
     * Key of the current state. It is compared with equals() everywhere, except switchState(),
     * which skips only when the very same String object arrives again.
     */
    private String state;
    /**
     * Extra strings read after the state name of the latest message. When present, enterState()
     * always ends by setting labelOk as the right command, and returnToCaller() packs them
     * into the next message.
     */
    private String[] stateArgs;
    private byte newGameMode;
    /**
     * Index of the highlighted entry in menuItems[menuSet]; menuScroll is the first entry shown
     * when a row is longer than eight.
     */
    private int menuIndex;
    private int menuScroll;
    private int newGameIndex;
    /**
     * General cursor whose meaning depends on the state: dialog row, option row, help entry, kit,
     * opponent, top table row, tactics row, skill, or the cup being slid to. Most states reset it
     * to 0 on entry.
     */
    private int selection;
    /**
     * The canvas's shared message panel. Text states fill it with setItems() on entry and
     * leaveState() clears it; dispose() clears it and drops the reference.
     */
    private UiPanel panel;
    private SoundSettings music;
    private SpriteRegistry font;
    private Sprite splashImage;
    private Sprite pressKeyBar;
    private Sprite lockIcon;
    private Sprite sideTile;
    private Sprite menuButtons;
    private Sprite titles;
    private Sprite cornerImage;
    private Sprite mascot;
    private Sprite highlight;
    private Sprite footerImage;
    private Sprite button;
    private Sprite teamIcons;
    private Sprite kitImage;
    private Sprite cupFrame;
    private Sprite cups;
    private Sprite cupBase;
    /**
     * Slots 0 and 1 hold the intro animation, tinted and plain, drawn on top of each other. Each
     * later slot holds the clip of one unlocked skill, played as playingSkill + 1.
     */
    private Sprite[] skillAnimations;
    private AnimatedSprite player;
    private Sprite logo;
    /**
     * Phase limits of the logo in units of logoTicks / (logoSpeed / 10), two ticks per unit with
     * logoSpeed 20. Below 4 the curtains open, below 7 the strip appears, below 13 the slices step
     * and below 40 the logo holds. Below 46 it closes, and from 50 the screen moves on; units 46
     * to 49 show only black.
     */
    private final int[] logoTimeline;
    /**
     * The three logoRegions rows painted on every logo frame. paint() sets part 2 to the strip row
     * 7 and steps part 1 through rows 1 to 6 before returning it to 0.
     */
    private final int[] logoParts;
    /**
     * Each row is {x, y, width, height, dx, dy}: the first four go to paintClipped and the last
     * two offset the piece from the centred origin. Row 0 is the 56-pixel main block, rows 1 to 6
     * are slices, and row 7 is the strip drawn 62 pixels lower.
     */
    private final int[][] logoRegions;
    private int logoTicks;
    /**
     * Divided by 10 at every use, so it must stay at 10 or more; a smaller value makes the divisor
     * zero and paint() would throw.
     */
    private int logoSpeed;
    private int[] logoPosition;
    /**
     * Lets update() step the highlight frames. It is set again on every menu cursor move, just
     * before resetCursor() restarts the sequence.
     */
    private boolean cursorAnimating;
    private final int[] titlePosition;
    /**
     * Top-left corner of the first menu button; each further button sits menuButtons.height + 10
     * pixels lower.
     */
    private final int[] menuOrigin;
    /**
     * dialogSize[0] is both the width of every drawChoice() box and the wrap width of the question
     * texts.
     */
    private final int[] dialogSize;
    /**
     * Bounds given to panel.setItems() for the about, buy and help texts, together with
     * GameScreen.margins.
     */
    private final int[] textArea;
    /**
     * In the splash state update() lowers it by 2 each tick until it passes -(lineHeight + 6);
     * after that only blinkTicks counts. After a key it climbs back to 0 before the switch to "a"
     * is sent, so the exit waits for that climb.
     */
    private int pressKeyOffset;
    /**
     * The press-key text is drawn while blinkTicks % 10 < 5, that is five ticks on and five off.
     */
    private int blinkTicks;
    private boolean leaving;
    private int cursorTicks;
    /**
     * True while menu buttons should slide in or stay shown. False makes update() slide them out
     * one at a time and then run the action of menuIndex.
     */
    private boolean menuOpen;
    /**
     * Has two meanings. In menu and text states it tells update() to go back to "a" after the
     * closing slide instead of running an action. In "y" and "b" it marks a carousel slide in
     * progress, during which arrow keys are ignored.
     */
    private boolean transition;
    /**
     * Vertical offset of the newest button while it slides, from 0 to menuButtons.height + 10; the
     * top value means that button is in place.
     */
    private int slideOffset;
    /**
     * Highlight frame sequences: row 0 rises 0 to 5 and row 1 falls 5 to 1. cursorStep counts
     * along each row and is clamped at its last index, so the animation rests on 5 and 1.
     */
    private final int[][] cursorFrames;
    private int[] cursorFrame;
    private int[] cursorStep;
    /**
     * Number of menu buttons drawn. When it equals min(8, row length) the menu is fully open, and
     * only then do keys move the cursor.
     */
    private int visibleItems;
    /**
     * Bounce of the side arrows, cycling 0, 2, 4 through animateArrows().
     */
    private int arrowOffset;
    /**
     * ARROW_SIZE[0] is the length of an arrow's base and ARROW_SIZE[1] its depth, matching the
     * width and height parameters of drawArrow().
     */
    public static final int[] ARROW_SIZE = {10, 6};
    private int rowHeight;
    /**
     * tableBox[0] is the top y of the league and result tables and tableBox[1] their width; x is
     * centred on the canvas.
     */
    private final int[] tableBox;
    private int tableHeight;
    /**
     * Number of table rows that fit in the frame, from (200 - lineHeight + 8) / rowHeight.
     * selection may then range from 0 to tableRows.length - rowsPerPage.
     */
    private int rowsPerPage;
    /**
     * Either 0 or 5: the first value column shown in the league table, switched by the left and
     * right keys.
     */
    private int columnOffset;
    /**
     * Table data. For "t" the rows come from getTeamResults(0): the first two columns are team ids
     * and the next two are the values drawn either side of " : ", with 999 in column 2 for an
     * unplayed match. For "u" and "2" the rows come from rankTeams(), with the team id in column
     * 0.
     */
    private int[][] tableRows;
    /**
     * Row of menuItems and menuIcons in use: 0 for "a", 1 for "q", 2 for "3", 3 for "4".
     */
    private int menuSet;
    private final int[] teamIconPosition;
    private final int[] kitPosition;
    /**
     * Two palette indices per team. Row 0 is the pair the player's kit chooser cycles through, and
     * row getOpponentTeam() supplies the second kit colour.
     */
    private final int[][] kitColors;
    private final int[] pitchPosition;
    /**
     * formationRows[0] and [1] are the y of the two tactics buttons; formationRows[2] is the base
     * line from which pitch markers are placed.
     */
    private final int[] formationRows;
    private int nameScroll;
    private int teamNameScroll;
    /**
     * The opponent whose name is on show; when the carousel's centre changes, nameScroll restarts
     * from 0.
     */
    private int shownTeam;
    /**
     * 320 minus the canvas height. Positions written as 260 - tickerLift keep the distance from
     * the bottom they would have on a 320-pixel-high canvas, so on a 300-pixel screen they rise by
     * 20.
     */
    private int tickerLift;
    /**
     * Shared by several states. In "y" and "b" it is the carousel's horizontal slide offset. In
     * "v" it is the ticker's pixel scroll, and its multiples of three also pace the skill
     * animation in update().
     */
    private int scrollX;
    private int arrowTicks;
    /**
     * -1 for a slide to the left neighbour, 1 to the right, 0 when idle.
     */
    private int slideDirection;
    /**
     * Carousel item at rest. During a slide, selection already holds the target, and update()
     * copies it here when scrollX returns to 0.
     */
    private int currentIndex;
    /**
     * Team ids offered as opponents. Carousel slot 1 shows opponentTeams[(currentIndex + 1) % 7],
     * which equals the id onCommand() hands to setOpponentTeam().
     */
    private final int[] opponentTeams;
    /**
     * x positions in the result table: header, home icon, score separator and away icon.
     */
    private final int[] resultColumns;
    /**
     * y of the cup frame, the cups and the highlight bar in the gallery.
     */
    private final int[] cupRows;
    /**
     * {x, y, width, height} of the framed text box under the cups; cupTextPadding is its inner
     * margin on each side.
     */
    private final int[] cupTextBox;
    private final int[] cupTextPadding;
    private int[] cupTextArea;
    /**
     * Gap between carousel items, set to half the item width on entry to "y", "w", "x" or "b".
     */
    private int slideGap;
    /**
     * helpListLayout[0] is the y of the first help button and [1] the gap added between buttons.
     */
    private final int[] helpListLayout;
    /**
     * Eleven {x, y, 0} positions from layoutMarkers(), handed to UiPanel.itemPositions for drawing
     * on the pitch.
     */
    private int[][] markers;
    private int[] pitchSize;
    private int[] markerSize;
    /**
     * tactics[0] indexes GameScreen.formations and tactics[1] indexes styleNames. In "r" and
     * "s", selection picks which one the arrow keys change, and onCommand() writes both back to
     * the canvas.
     */
    private int[] tactics;
    /**
     * Second kit colour, drawn at random from the player team's pair; it becomes playerColors[1]
     * when the kit is confirmed.
     */
    private int kitColor;
    /**
     * Frame columns and rows of each skill image, paired with skillImageIds by index. Only
     * skillCount + 2 images load, so with five entries skillCount may be at most 3.
     */
    private final int[][] skillGrid;
    private final int[] skillImageIds;
    /**
     * Intro frames shown before a skill clip. update() advances one entry per step and starts the
     * clip on reaching the last index, so that last entry is never shown.
     */
    private final int[] skillIntroFrames;
    private int introFrame;
    /**
     * Marks a change to stored game data; switchState() and dispose() call saveState() while it is
     * set.
     */
    private boolean dirty;
    /**
     * Count of trophies rows whose first value is positive; the gallery uses it for wrap-around
     * and for its counter.
     */
    private int cupCount;
    /**
     * 0 while the intro plays. A positive value k plays skillAnimations[k + 1], the clip for skill
     * k - 1.
     */
    private int playingSkill;
    /**
     * x offset of a help title too wide for its button; all long titles share this one offset.
     */
    private int helpScroll;
    /**
     * Width of the clip window for team abbreviations in the result table: twice the width of a
     * fixed two-character sample.
     */
    private int abbreviationWidth;
    /**
     * Scroll offsets for long home and away abbreviations. The flags below let each offset advance
     * only once per paint, however many rows show a long name.
     */
    private int homeScroll;
    private int awayScroll;
    private boolean homeScrolled;
    private boolean awayScrolled;

    /**
     * Fixes the layout tables, picks the start state from message and borrows the panel and font
     * from the canvas; images and texts load later in load(). The casts require the owner to be a
     * GameScreen.
     */
    public MenuScreen(BaseCanvas owner, Message2 message) {
        super("c", null, null, owner);
        startStates = new String[]{"m", "l", "c"};
        logoTimeline = new int[]{4, 7, 13, 40, 46, 50};
        logoParts = new int[]{0, 0, 0};
        logoRegions = new int[][]{{0, 0, 56, 56, 0, 0}, {0, 56, 12, 56, 0, 0}, {12, 56, 12, 56, 12, 0},
                {24, 56, 20, 56, 16, 0}, {44, 56, 12, 56, 32, 0}, {56, 56, 12, 56, 36, 0}, {68, 56, 12, 56, 44, 0},
                {0, 112, 76, 10, -6, 62}};
        logoSpeed = 20;
        logoPosition = new int[]{-4, 156};
        cursorAnimating = true;
        titlePosition = new int[]{95, 20};
        menuOrigin = new int[]{118, 75};
        dialogSize = new int[]{200, 70};
        textArea = new int[]{106, 69, 115, 215};
        cursorFrames = new int[][]{{0, 1, 2, 3, 4, 5}, {5, 4, 3, 2, 1}};
        cursorFrame = new int[2];
        cursorStep = new int[2];
        rowHeight = 0;
        tableBox = new int[]{64, 217};
        teamIconPosition = new int[]{117, 113};
        kitPosition = new int[]{174, 104};
        kitColors = new int[][]{{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}, {10, 11}, {12, 13}, {14, 15}};
        pitchPosition = new int[]{94, 125};
        formationRows = new int[]{65, 93, 123};
        // Needs the canvas set by the super constructor, so it must follow that call.
        tickerLift = 320 - canvas.getHeight();
        opponentTeams = new int[]{1, 2, 3, 4, 5, 6, 7};
        resultColumns = new int[]{18, 94, 155, 197};
        cupRows = new int[]{68, 76, 155};
        cupTextBox = new int[]{100, 173, 128, 116};
        cupTextPadding = new int[]{8, 7};
        helpListLayout = new int[]{90, 27};
        tactics = new int[2];
        skillGrid = new int[][]{{5, 2}, {5, 2}, {3, 2}, {3, 2}, {3, 2}};
        skillImageIds = new int[]{200, 210, 233, 232, 231};
        skillIntroFrames = new int[]{0, 1, 2, 3, 6, 7};
        helpScroll = 5;
        homeScroll = 0;
        awayScroll = 0;
        homeScrolled = false;
        awayScrolled = false;
        // parseState() falls back on startStates[0], so this call must come after startStates is
        // filled.
        state = parseState(message);
        // enterState("n") works out the same mode again, so a change of firstRun in between is
        // taken into account.
        newGameMode = ((GameScreen) owner).firstRun ? (byte) 0 : (byte) 1;
        panel = ((GameScreen) owner).panel;
        music = new SoundSettings();
        font = ((GameScreen) owner).textRenderer;
        // Must follow the font assignment above. Both scroll offsets start at this width, which
        // places a scrolling name just right of its clip window.
        abbreviationWidth = font.stringWidth("\u00a4@") * 2;
        homeScroll = awayScroll = abbreviationWidth;
        // With SoundManager disabled, the main menu gains entry 6 with icon 15 just before the
        // last entry, and entry 2 is drawn locked.
        if (!SoundManager.isEnabled()) {
            menuItems = new byte[][]{{1, 2, 4, 5, 3, 6, 7}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3}, {0, 1, 6}};
            menuIcons = new byte[][]{{0, 1, 6, 8, 5, 15, 7}, {9, 10, 11, 12, 3, 4, 13}, {9, 10, 14, 13}, {9, 10, 13}};
        }
    }

    /**
     * Reads a state message laid out as the state name, a count and that many strings; a null
     * message yields startStates[0]. For "b", 2, "q", "x" it returns "b" and leaves {"q", "x"} in
     * stateArgs. Every non-null message replaces stateArgs, so the arguments always belong to the
     * latest message.
     */
    public final String parseState(Message2 message) {
        String result = startStates[0];
        if (message != null) {
            message.rewind();
            result = message.readString();
            // Cleared first so that a failure in readInt() leaves no arguments from an older
            // message. A failure part way through the loop leaves the later entries null.
            stateArgs = null;
            try {
                stateArgs = new String[message.readInt()];
                for (int i = 0; i < stateArgs.length; i++) {
                    stateArgs[i] = message.readString();
                }
            } catch (Exception e) {
                // the message may carry no arguments
            }
        }
        return result;
    }

    /**
     * Loads the images and texts for the group the state belongs to, advancing loadProgress as it
     * goes. It then prepares that state and blocks in 200 ms sleeps until canvas.introDone turns true.
     * Sprites are loaded only here, so later switches must stay within the starting group.
     */
    public final void load() {
        ((GameScreen) canvas).introDone = false;
        UiPanel.loadFrameCorners((GameScreen) canvas);
        // yesNo holds labelNo, then labelYes. In the sound dialog, selection 1 is the second
        // line, the one that calls setMusicOn(true).
        yesNo = new String[2];
        yesNo[0] = GameScreen.labelNo;
        yesNo[1] = GameScreen.labelYes;
        // The logo state also prepares the splash and the dialog button, because the logo leads to
        // "l" and then "c" without another load().
        if (state.equals(startStates[0])) {
            loadProgress = 20;
            splashImage = ((GameScreen) canvas).loadSpriteFile("001", ".jpg");
            int top;
            // The splash is moved only when it is taller than the canvas: a negative top centres
            // it vertically, while a shorter image keeps its default position.
            if ((top = (canvas.getHeight() - splashImage.height) / 2) < 0) {
                splashImage.setPosition(0, top);
            }
            pressKeyBar = ((GameScreen) canvas).loadSpriteFile("003", ".png");
            // Centred horizontally, two pixels above the bottom edge.
            pressKeyBar.setPosition((canvas.getWidth() - pressKeyBar.width) / 2, canvas.getHeight() - 2 - pressKeyBar.height);
            pressKeyText = ((GameScreen) canvas).getText("SP");
            loadProgress = 40;
            logo = ((GameScreen) canvas).loadSpriteFile("logo", ".png");
            logoPosition[0] += canvas.getWidth();
            // drawChoice() in state "l" draws this button, so it has to be ready before the logo
            // ends.
            button = ((GameScreen) canvas).loadSpriteWithSize("009", ".png", 1, 2);
            soundQuestion = font.wrapText(((GameScreen) canvas).getText("C1"), dialogSize[0]);
        } else if (state.equals("a") || state.equals("q") || state.equals("4") || state.equals("3") || state.equals("w")
                || state.equals("x") || state.equals("y") || state.equals("r") || state.equals("s") || state.equals("v")
                || state.equals("u") || state.equals("2")) {
            loadProgress = 20;
            sideTile = ((GameScreen) canvas).loadSpriteFile("000", ".png");
            lockIcon = ((GameScreen) canvas).loadSpriteWithSize("d", ".png", 1, 1);
            menuButtons = ((GameScreen) canvas).loadSpriteWithSize("b", ".png", 2, 16);
            titles = ((GameScreen) canvas).loadSpriteWithSize("c", ".png", 1, 14);
            // Centres the title in the area right of the 90-pixel column when it fits there,
            // otherwise aligns it to the right edge. With a 240-pixel canvas and a 120-pixel
            // title, x is 90 + (150 - 120) / 2 = 105.
            if (titles.width < canvas.getWidth() - 90) {
                titles.setPosition(90 + (canvas.getWidth() - 90 - titles.width) / 2, titlePosition[1]);
            } else {
                titles.setPosition(canvas.getWidth() - titles.width, titlePosition[1]);
            }
            cornerImage = ((GameScreen) canvas).loadSpriteFile("013", ".png");
            cornerImage.setPosition(canvas.getWidth() - cornerImage.width, 0);
            highlight = ((GameScreen) canvas).loadSpriteWithSize("014", ".png", 1, 6);
            footerImage = ((GameScreen) canvas).loadSpriteFile("005", ".png");
            footerImage.setPosition(90, canvas.getHeight() - footerImage.height);
            loadProgress = 30;
            // Only these states draw the generic button, either directly or through drawChoice().
            if (state.equals("a") || state.equals("q") || state.equals("4") || state.equals("3") || state.equals("v")
                    || state.equals("r") || state.equals("s")) {
                button = ((GameScreen) canvas).loadSpriteWithSize("009", ".png", 1, 2);
            }
            // States a, q, 4, 3, y, v, u and 2 show a mascot. States w and x get a kit and a
            // player figure; r and s get a player figure and formation names.
            if (!state.equals("a") && !state.equals("q") && !state.equals("4") && !state.equals("3") && !state.equals("y")
                    && !state.equals("v") && !state.equals("u") && !state.equals("2")) {
                if (state.equals("w") || state.equals("x") || state.equals("r") || state.equals("s")) {
                    if (!state.equals("w") && !state.equals("x")) {
                        styleNames = new String[3];
                        for (int i = 0; i < styleNames.length; i++) {
                            styleNames[i] = ((GameScreen) canvas).getText("C" + (28 + i));
                        }
                        AnimatedSprite.setLoader((GameScreen) canvas);
                        player = new AnimatedSprite("011", (byte) 0, (byte) 0, false, ((GameScreen) canvas).playerColors[0]);
                        // Centres the figure in the 90-pixel left column, at y 137.
                        player.posX = (90 - player.getFrameWidth()) / 2;
                        player.posY = 137;
                    } else {
                        // Picks one of the two palette colours of the player's team at random; it
                        // tints the kit image and later becomes the second team colour.
                        kitColor = GameScreen.playerPalette[kitColors[((GameScreen) canvas).getOpponentTeam()][GameScreen.randomInt(2)]];
                        kitImage = ((GameScreen) canvas).loadTintedSprite("010", ".png", kitColor);
                        kitImage.setPosition(kitPosition[0], kitPosition[1]);
                        selection = 0;
                        AnimatedSprite.setLoader((GameScreen) canvas);
                        // Starts on kit 0; enterState() then switches to the kit matching
                        // playerColors[0], if there is one.
                        player = new AnimatedSprite("011", (byte) 0, (byte) 0, false, GameScreen.playerPalette[kitColors[0][selection]]);
                        player.posX = (90 - player.getFrameWidth()) / 2;
                        player.posY = 137;
                    }
                }
            } else {
                // One of four mascot images. It starts wholly left of the screen so
                // slideMascotIn() can bring it in.
                int mascotId = 17 + GameScreen.randomInt(4);
                mascot = ((GameScreen) canvas).loadSpriteFile("0" + mascotId, ".png");
                mascot.setPosition(-mascot.width, canvas.getHeight() - mascot.height);
            }
            loadProgress = 40;
            if (state.equals("a")) {
                menuSet = 0;
                try {
                    String title = ((GameScreen) canvas).getText("AC");
                    // The about text is the "AC" title followed by the MIDlet-Version property
                    // from the application descriptor.
                    aboutText = new StringBuffer().append(title).append(" ")
                            .append(canvas.midlet.getAppProperty("MIDlet-Version")).toString();
                    helpTitles = new String[3];
                    helpTexts = new String[3];
                    helpTitles[0] = ((GameScreen) canvas).getText("G");
                    helpTitles[1] = ((GameScreen) canvas).getText("HTP");
                    helpTitles[2] = ((GameScreen) canvas).getText("FH");
                    helpTexts[0] = ((GameScreen) canvas).getText("GC");
                    helpTexts[1] = ((GameScreen) canvas).getText("HTPC");
                    helpTexts[2] = ((GameScreen) canvas).getText("FHC");
                    loadProgress = 50;
                    newSeasonQuestion = font.wrapText(((GameScreen) canvas).getText("C8"), dialogSize[0]);
                    deleteQuestion = font.wrapText(((GameScreen) canvas).getText("C34"), dialogSize[0]);
                    // Option labels follow optionIds, so reordering optionIds reorders the labels
                    // without touching this switch.
                    optionNames = new String[optionIds.length];
                    for (int i = 0; i < optionIds.length; i++) {
                        switch (optionIds[i]) {
                            case 0:
                                optionNames[i] = ((GameScreen) canvas).getText("C2");
                                break;
                            case 1:
                                optionNames[i] = ((GameScreen) canvas).getText("C3");
                                break;
                            case 2:
                                optionNames[i] = ((GameScreen) canvas).getText("C31");
                                break;
                            default:
                                break;
                        }
                    }
                    onOffTexts = new String[2];
                    for (int i = 0; i < onOffTexts.length; i++) {
                        onOffTexts[i] = ((GameScreen) canvas).getText("C" + (4 + i));
                    }
                } catch (Exception e) {
                    // texts that fail to load stay empty
                }
            } else if (!state.equals("q") && !state.equals("4") && !state.equals("w") && !state.equals("y")
                    && !state.equals("x") && !state.equals("u") && !state.equals("2")) {
                // Of the states reaching this branch (3, r, s and v), only v loads more: record
                // titles, skill names, the ticker and the skill animations.
                if (state.equals("v")) {
                    recordTitles = new String[3];
                    for (int i = 0; i < recordTitles.length; i++) {
                        recordTitles[i] = ((GameScreen) canvas).getText("C" + (24 + i));
                    }
                    loadProgress = 50;
                    // One name per unlocked skill; handleKeys() cycles selection through them.
                    skillNames = new String[((GameScreen) canvas).skillCount];
                    for (int i = 0; i < skillNames.length; i++) {
                        skillNames[i] = ((GameScreen) canvas).getText("SK" + i);
                    }
                    tickerText = ((GameScreen) canvas).getText("C27");
                    // Here the mascot starts fully visible, because update() never slides it in
                    // for state "v".
                    mascot.setPosition(0, canvas.getHeight() - mascot.height);
                    if (((GameScreen) canvas).skillCount > 0) {
                        // Two intro slots plus one clip per unlocked skill, so two unlocked skills
                        // give four sprites.
                        skillAnimations = new Sprite[((GameScreen) canvas).skillCount + 2];
                        for (int i = 0; i < skillAnimations.length; i++) {
                            if (i == 0) {
                                skillAnimations[0] = ((GameScreen) canvas).loadTintedFrames("" + skillImageIds[i], ".png",
                                        skillGrid[i][0], skillGrid[i][1], ((GameScreen) canvas).playerColors[0]);
                            } else if (i == 1) {
                                skillAnimations[1] = ((GameScreen) canvas).loadSpriteWithSize("" + skillImageIds[i], ".png",
                                        skillGrid[i][0], skillGrid[i][1]);
                            } else {
                                skillAnimations[i] = ((GameScreen) canvas).loadTintedFrames("" + skillImageIds[i], ".png",
                                        skillGrid[i][0], skillGrid[i][1], ((GameScreen) canvas).playerColors[0]);
                            }
                            if (i == 1) {
                                // Slot 1 is placed using slot 0's size, 16 pixels to the right, so
                                // the two intro layers stay aligned with each other.
                                skillAnimations[i].setPosition(90 + (canvas.getWidth() - 90 - skillAnimations[0].width) / 2 + 16,
                                        260 - skillAnimations[0].height - tickerLift);
                            } else {
                                skillAnimations[i].setPosition(90 + (canvas.getWidth() - 90 - skillAnimations[i].width) / 2,
                                        260 - skillAnimations[i].height - tickerLift);
                            }
                        }
                    }
                }
            } else {
                // The team states q, 4, w, y, x, u and 2 start on menu row 1 and need the team
                // icon sheet.
                menuSet = 1;
                teamIcons = ((GameScreen) canvas).loadSpriteWithSize("004", ".png", 4, 2);
                if (state.equals("q") || state.equals("u") || state.equals("2")) {
                    cups = ((GameScreen) canvas).loadSpriteWithSize("007", ".png", 3, 1);
                    cupBase = ((GameScreen) canvas).loadSpriteFile("006", ".png");
                    cupFrame = ((GameScreen) canvas).loadSpriteFile("008", ".png");
                    tableHeaders = new String[6];
                    for (int i = 0; i < tableHeaders.length; i++) {
                        tableHeaders[i] = ((GameScreen) canvas).getText("C" + (9 + i));
                    }
                }
                teamNames = new String[8];
                for (int i = 0; i < teamNames.length; i++) {
                    teamNames[i] = ((GameScreen) canvas).getText("T" + i);
                }
                if (state.equals("q") || state.equals("u") || state.equals("2")) {
                    teamAbbreviations = new String[8];
                    for (int i = 0; i < teamAbbreviations.length; i++) {
                        teamAbbreviations[i] = ((GameScreen) canvas).getText("A" + i);
                    }
                }
                versusTexts = new String[3];
                for (int i = 0; i < versusTexts.length; i++) {
                    versusTexts[i] = ((GameScreen) canvas).getText("C" + (19 + i));
                }
                loadProgress = 50;
                resultHeaders = new String[2];
                for (int i = 0; i < resultHeaders.length; i++) {
                    resultHeaders[i] = ((GameScreen) canvas).getText("C" + (22 + i));
                }
                // Cup texts come in halves: entries 0 to 2 are first lines and entries 3 to 5
                // second lines, as cupText() reads them.
                if (state.equals("q") || state.equals("u") || state.equals("2")) {
                    cupTexts = new String[6];
                    for (int i = 0; i < cupTexts.length; i++) {
                        cupTexts[i] = ((GameScreen) canvas).getText("CU" + i);
                    }
                    noCupText = ((GameScreen) canvas).getText("CU");
                }
                // Inner text box: the box {100, 173, 128, 116} with padding {8, 7} gives {108,
                // 180, 112, 102}.
                cupTextArea = new int[4];
                cupTextArea[0] = cupTextBox[0] + cupTextPadding[0];
                cupTextArea[1] = cupTextBox[1] + cupTextPadding[1];
                cupTextArea[2] = cupTextBox[2] - cupTextPadding[0] * 2;
                cupTextArea[3] = cupTextBox[3] - cupTextPadding[1] * 2;
                loadProgress = 50;
                // Loads the stat labels of the opponent that carousel slot 1 shows first,
                // opponentTeams[1].
                if (state.equals("y")) {
                    currentIndex = 0;
                    selection = 0;
                    UiPanel.loadLabels((GameScreen) canvas,
                            ((GameScreen) canvas).getStatRow(opponentTeams[(selection + 1) % opponentTeams.length]));
                    // The mascot sits on the bottom edge unless that would overlap the content
                    // above; in that case it is pushed lower.
                    mascot.setPosition(0, Math.max(canvas.getHeight() - mascot.height,
                            teamIcons.height + 12 + font.lineHeight() + 50 + UiPanel.shadowColors.length));
                }
            }
            // Menu music starts only for this group; the logo and splash stay silent.
            music.load("a.mid", null, true);
            music.play("a.mid", -1);
        }
        loadProgress = 70;
        // The loading steps are done, so the state being entered finds its sprites and texts in
        // place.
        enterState(state);
        loadProgress = 80;
        loadProgress = 100;
        // Blocks the loading thread until canvas.introDone is true. Nothing in this class sets it, so
        // the canvas must.
        do {
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
            }
        } while (!((GameScreen) canvas).introDone);
    }

    /**
     * Prepares fields and soft commands for a state just switched to; many states need nothing
     * beyond resetting selection. Any exception is printed and swallowed, leaving the state partly
     * set up. The stateArgs check at the end replaces every state's right command with
     * labelOk.
     */
    private void enterState(String newState) {
        try {
            if (newState.equals("l")) {
                selection = 0;
            } else if (!newState.equals("c")) {
                if (!newState.equals("a") && !newState.equals("q") && !newState.equals("4") && !newState.equals("3")) {
                    if (newState.equals("j")) {
                        selection = 0;
                    } else if (newState.equals("k")) {
                        selection = 0;
                    } else if (newState.equals("d")) {
                        // menuOpen lets update() slide the mascot in; labelMenu later closes this
                        // text screen the same way and returns to "a".
                        menuOpen = true;
                        panel.setItems(aboutText, textArea, ((GameScreen) canvas).margins, false);
                        setLabels(GameScreen.labelMenu, null);
                    } else if (newState.equals("buy")) {
                        menuOpen = true;
                        int credits;
                        // With credits above zero the text is "bpibillc1", otherwise "bpibillc2".
                        // Either way "(x)" is replaced by the credit count, so with 3 credits
                        // "(x)" reads 3.
                        if ((credits = ((GameScreen) canvas).loadBpic()) > 0) {
                            buyText = ((GameScreen) canvas).getText("bpibillc1");
                            // The left command is labelTry only when the buy screen was reached
                            // from the locked first main-menu entry.
                            if (buyRequested) {
                                setLabels(GameScreen.labelTry, GameScreen.labelBuy);
                            } else {
                                setLabels(GameScreen.labelBack, GameScreen.labelBuy);
                            }
                            buyRequested = false;
                        } else {
                            buyText = ((GameScreen) canvas).getText("bpibillc2");
                            setLabels(GameScreen.labelBack, GameScreen.labelBuy);
                        }
                        buyText = canvas.replace(buyText, "(x)", String.valueOf(credits));
                        panel.setItems(buyText, textArea, ((GameScreen) canvas).margins, false);
                    } else if (newState.equals("e")) {
                        selection = 0;
                        menuOpen = true;
                        setLabels(GameScreen.labelMenu, null);
                    } else if (newState.equals("f")) {
                        panel.setItems(helpTexts[0], textArea, ((GameScreen) canvas).margins, false);
                        setLabels(GameScreen.labelMenu, GameScreen.labelBack);
                    } else if (newState.equals("g")) {
                        panel.setItems(helpTexts[1], textArea, ((GameScreen) canvas).margins, false);
                        setLabels(GameScreen.labelMenu, GameScreen.labelBack);
                    } else if (newState.equals("h")) {
                        panel.setItems(helpTexts[2], textArea, ((GameScreen) canvas).margins, false);
                        setLabels(GameScreen.labelMenu, GameScreen.labelBack);
                    } else if (newState.equals("i")) {
                        menuOpen = true;
                        selection = 0;
                        setLabels(GameScreen.labelMenu, null);
                    } else if (newState.equals("b")) {
                        menuOpen = false;
                        selection = 0;
                        currentIndex = 0;
                        setLabels(GameScreen.labelMenu, null);
                        // Slides move a third of the cup width per tick and stop one width plus
                        // this gap away.
                        slideGap = cups.width / 2;
                        cupCount = 0;
                        // A row counts as a won cup when its first value is positive. The first
                        // value is the round and the second the cup index, as cupText() reads
                        // them.
                        int[][] trophies = ((GameScreen) canvas).trophies;
                        for (int i = 0; i < trophies.length; i++) {
                            if (trophies[i][0] > 0) {
                                cupCount++;
                            }
                        }
                        if (cupCount > 0) {
                            panel.setItems(cupText(currentIndex), cupTextArea, cupTextArea, false);
                        } else {
                            panel.setItems(noCupText, cupTextArea, cupTextArea, false);
                        }
                    } else if (newState.equals("1")) {
                        int[][] trophies = ((GameScreen) canvas).trophies;
                        int[] won = {-1, -1, -1};
                        int count = 0;
                        for (int row = 0; row < trophies.length; row++) {
                            if (trophies[row][0] == ((GameScreen) canvas).seasonNumber) {
                                won[count] = trophies[row][1];
                                if (count < won.length - 1) {
                                    count++;
                                }
                            }
                        }
                        // Reloads the six cup texts with "(1)" replaced by the current round
                        // number, for the list below.
                        cupTexts = new String[6];
                        for (int k = 0; k < cupTexts.length; k++) {
                            cupTexts[k] = canvas.replace(((GameScreen) canvas).getText("CU" + k), "(1)",
                                    String.valueOf(((GameScreen) canvas).seasonNumber));
                        }
                        // Joins the first lines of the won cups, adding a newline after each entry
                        // except one in the last slot. With {2, 4, -1} the result is text 2, a
                        // newline, text 4 and another newline.
                        String list = "";
                        for (int k = 0; k < won.length; k++) {
                            if (won[k] != -1) {
                                list = new StringBuffer().append(list).append(cupTexts[won[k]])
                                        .append(k < won.length - 1 ? "\n" : "").toString();
                            }
                        }
                        UiPanel.loadFrameCorners((GameScreen) canvas);
                        // "C32" heads the list when anything was won; otherwise "C33" is shown
                        // alone.
                        panel.setItems(list.length() > 0
                                ? new StringBuffer().append(((GameScreen) canvas).getText("C32")).append(list).toString()
                                : ((GameScreen) canvas).getText("C33"), GameScreen.popupBounds, ((GameScreen) canvas).margins, false);
                        setLabels(null, GameScreen.labelOk);
                    } else if (newState.equals("n")) {
                        selection = 0;
                        newGameMode = ((GameScreen) canvas).firstRun ? (byte) 0 : (byte) 1;
                        setLabels(GameScreen.labelMenu, null);
                        // Mode 0 offers only "C6"; mode 1 offers "C7" then "C6". This matches
                        // newGameChoices, so "C6" always leads to choice 1 and "C7" to choice 0.
                        newGameOptions = new String[newGameMode == 0 ? 1 : 2];
                        if (newGameOptions.length > 1) {
                            newGameOptions[0] = ((GameScreen) canvas).getText("C7");
                            newGameOptions[1] = ((GameScreen) canvas).getText("C6");
                        } else {
                            newGameOptions[0] = ((GameScreen) canvas).getText("C6");
                        }
                    } else if (!newState.equals("o") && !newState.equals("p")) {
                        if (!newState.equals("u") && !newState.equals("t")) {
                            if (newState.equals("v")) {
                                selection = 0;
                                setLabels(GameScreen.labelMenu, null);
                            } else if (!newState.equals("r") && !newState.equals("s")) {
                                if (newState.equals("y")) {
                                    slideGap = teamIcons.width / 2;
                                    setLabels(null, GameScreen.labelOk);
                                } else if (newState.equals("w") || newState.equals("x")) {
                                    slideGap = teamIcons.width / 2;
                                    selection = 0;
                                    // preselect the kit that matches the current team colour
                                    for (int i = 0; i < GameScreen.playerPalette.length; i++) {
                                        if (GameScreen.playerPalette[i] == ((GameScreen) canvas).playerColors[0]) {
                                            int kit = 0;
                                            while (true) {
                                                if (kit >= kitColors[0].length) {
                                                    break;
                                                }
                                                if (kitColors[0][kit] == i) {
                                                    if (kit != selection) {
                                                        selection = kit;
                                                        player.clearImageCache();
                                                        player.loadImages("011", false, false, GameScreen.playerPalette[kitColors[0][selection]]);
                                                    }
                                                    break;
                                                }
                                                kit++;
                                            }
                                            break;
                                        }
                                    }
                                    // "w" puts reset on the right command and "x" puts
                                    // labelOk. onCommand() accepts either and then chooses
                                    // between "3" and startMatch() by state.
                                    if (newState.equals("w")) {
                                        setLabels(null, GameScreen.labelDone);
                                    } else {
                                        setLabels(null, GameScreen.labelOk);
                                    }
                                } else if (newState.equals("0")) {
                                    ((GameScreen) canvas).nextSeason();
                                    // The round has just been advanced; the "NSL" message fills
                                    // the popup.
                                    UiPanel.loadFrameCorners((GameScreen) canvas);
                                    panel.setItems(((GameScreen) canvas).getText("NSL"), GameScreen.popupBounds, ((GameScreen) canvas).margins, true);
                                } else if (newState.equals("2")) {
                                    int[] place = new int[2];
                                    // Finds the player's row, the one whose team id is 0, and
                                    // keeps its rank position and column 5. If it leads, "E1" gets
                                    // that value for "(2)". Otherwise "E2" gets the rank plus a
                                    // suffix for "(1)", its own value for "(2)" and the leader's
                                    // column 5 for "(3)".
                                    tableRows = ((GameScreen) canvas).rankTeams();
                                    for (int i = 0; i < tableRows.length; i++) {
                                        if (tableRows[i][0] == 0) {
                                            place[0] = i;
                                            place[1] = tableRows[i][5];
                                        }
                                    }
                                    String summary;
                                    if (place[0] == 0) {
                                        summary = canvas.replace(((GameScreen) canvas).getText("E1"), "(2)",
                                                new StringBuffer().append("").append(place[1]).toString());
                                    } else {
                                        // Ranks 1 to 3 take the suffix texts "V1" to "V3" and
                                        // every lower rank takes "V4", so place[0] 4 gives "5"
                                        // followed by the "V4" text.
                                        String withPlace = canvas.replace(((GameScreen) canvas).getText("E2"), "(1)",
                                                new StringBuffer().append(place[0] + 1)
                                                .append(place[0] + 1 < 4
                                                ? ((GameScreen) canvas).getText("V" + (place[0] + 1))
                                                : ((GameScreen) canvas).getText("V4")).toString());
                                        String withPoints = canvas.replace(withPlace, "(2)",
                                                new StringBuffer().append("").append(place[1]).toString());
                                        summary = canvas.replace(withPoints, "(3)",
                                                new StringBuffer().append("").append(tableRows[0][5]).toString());
                                    }
                                    UiPanel.loadFrameCorners((GameScreen) canvas);
                                    panel.setItems(summary, GameScreen.popupBounds, ((GameScreen) canvas).margins, true);
                                }
                            } else {
                                // Both tactics states put reset on the right command; onCommand()
                                // then tells "r" from "s".
                                selection = 0;
                                if (newState.equals("r")) {
                                    setLabels(null, GameScreen.labelDone);
                                } else {
                                    setLabels(null, GameScreen.labelDone);
                                }
                                pitchSize = new int[2];
                                // layoutMetrics[1] and [5] serve as the pitch width and height in
                                // markerPosition().
                                pitchSize[0] = UiPanel.layoutMetrics[1];
                                pitchSize[1] = UiPanel.layoutMetrics[5];
                                // markerSize must be set before layoutMarkers() runs, because the
                                // style shift and role 3 read markerSize[1].
                                markerSize = new int[2];
                                markerSize[0] = 8;
                                markerSize[1] = 12;
                                markers = new int[11][3];
                                // Current formation and style from the canvas; onCommand() writes
                                // them back on confirm.
                                tactics[0] = ((GameScreen) canvas).getSelection()[0];
                                tactics[1] = ((GameScreen) canvas).getChoices()[0];
                                // The origin's x places the pitch against the right edge of the
                                // canvas, and its y is the base line formationRows[2].
                                markers = layoutMarkers(GameScreen.formations[tactics[0]],
                                        new int[]{90 + (canvas.getWidth() - 90 - UiPanel.layoutMetrics[1]), formationRows[2]},
                                        tactics[1]);
                                UiPanel.layoutItems((GameScreen) canvas, null, pitchSize, tactics[1], true);
                                UiPanel.itemPositions = markers;
                            }
                        } else {
                            selection = 0;
                            // Result rows need room for abbreviations under the icons, so they are
                            // taller than league rows.
                            if (newState.equals("t")) {
                                rowHeight = teamIcons.height + 12 + font.lineHeight();
                            } else {
                                rowHeight = teamIcons.height + 8;
                            }
                            // With lineHeight 12 and 20-pixel icons, a league row is 28 pixels,
                            // giving 196 / 28 = 7 rows and tableHeight 20 + 196 = 216. A result
                            // row is 44 pixels, giving 4 rows and tableHeight 196.
                            rowsPerPage = (200 - font.lineHeight() + 8) / rowHeight;
                            tableHeight = font.lineHeight() + 8 + rowsPerPage * rowHeight;
                            setLabels(GameScreen.labelMenu, null);
                            if (!newState.equals("u")) {
                                tableRows = ((GameScreen) canvas).getTeamResults(0);
                                // scroll to the first match that has not been played yet
                                int row = 0;
                                while (true) {
                                    if (row >= tableRows.length) {
                                        break;
                                    }
                                    if (tableRows[row][2] == 999) {
                                        // Shows one finished match above the first unplayed one,
                                        // kept within 0 to length - rowsPerPage. An unplayed row 5
                                        // of 14 with 4 rows per page gives selection 4. With no
                                        // unplayed row, selection stays 0.
                                        selection = Math.max(0, Math.min(row - 1, tableRows.length - rowsPerPage));
                                        break;
                                    }
                                    row++;
                                }
                            } else {
                                tableRows = ((GameScreen) canvas).rankTeams();
                            }
                        }
                    } else {
                        // Difficulty states "o" and "p": difficultyTexts[0] is the heading and
                        // entries 1 to 3 are the options, matching selection 0 to 2.
                        selection = 0;
                        setLabels(GameScreen.labelMenu, GameScreen.labelOk);
                        difficultyTexts = new String[4];
                        for (int i = 0; i < difficultyTexts.length; i++) {
                            difficultyTexts[i] = ((GameScreen) canvas).getText("C" + (15 + i));
                        }
                    }
                } else {
                    // Menu states reopen their buttons: menuOpen starts the slide-in in update(),
                    // and menuSet picks the row of menuItems.
                    menuOpen = true;
                    if (newState.equals("a")) {
                        menuSet = 0;
                    } else if (newState.equals("3")) {
                        menuSet = 2;
                    } else if (newState.equals("q")) {
                        menuSet = 1;
                    } else {
                        menuSet = 3;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any state entered with arguments offers labelOk on the right key; the states that
        // handle it answer with returnToCaller().
        if (stateArgs != null) {
            setLabels(null, GameScreen.labelOk);
        }
    }

    /**
     * Advances one tick of animation for the current state. Once a closing slide ends, it also
     * runs the pending menu action. Each branch returns as soon as its step for this tick is done.
     */
    public final void update() {
        if (state.equals("m")) {
            // Wraps at 1000 ticks, well past the 100 ticks that the logo phases use.
            logoTicks = (logoTicks + 1) % 1000;
            return;
        }
        if (state.equals("c")) {
            if (!leaving) {
                // The press-key offset first drops to -(lineHeight + 6) in steps of 2; only then
                // does the blinking start.
                if (pressKeyOffset > -font.lineHeight() - 6) {
                    pressKeyOffset -= 2;
                    return;
                }
                blinkTicks++;
                return;
            }
            // After a key, the offset climbs back to 0 before the screen moves to "a".
            if (pressKeyOffset < 0) {
                pressKeyOffset += 2;
                return;
            }
            canvas.handleEvent(Message2.create("cup", new byte[][]{"a".getBytes()}));
            canvas.dispatch(name);
            return;
        }
        if (state.equals("y")) {
            if (transition) {
                // A right slide moves a third of an icon per tick until it reaches one icon plus
                // the gap, then snaps to 0 on the next tick. With icon 30 and gap 15, scrollX runs
                // 0, -10, -20, -30, -40, -45, then 0. The check comes after the move, so a slide
                // starting at 0 moves before it can end.
                if (slideDirection == 1) {
                    scrollX = scrollX <= -(teamIcons.width + slideGap) ? 0
                            : Math.max(scrollX - teamIcons.width / 3, -(teamIcons.width + slideGap));
                } else if (slideDirection == -1) {
                    scrollX = scrollX >= teamIcons.width + slideGap ? 0
                            : Math.min(scrollX + teamIcons.width / 3, teamIcons.width + slideGap);
                }
                // At rest the target becomes current, and the stat labels follow the opponent now
                // in slot 1.
                if (scrollX == 0) {
                    transition = false;
                    currentIndex = selection;
                    UiPanel.loadLabels((GameScreen) canvas,
                            ((GameScreen) canvas).getStatRow(opponentTeams[(selection + 1) % opponentTeams.length]));
                    return;
                }
            }
        } else if (state.equals("b")) {
            // The gallery's mascot keeps sliding in while the cups slide.
            slideMascotIn();
            if (transition) {
                if (slideDirection == 1) {
                    scrollX = scrollX <= -(cups.width + slideGap) ? 0 : Math.max(scrollX - cups.width / 3, -(cups.width + slideGap));
                } else if (slideDirection == -1) {
                    scrollX = scrollX >= cups.width + slideGap ? 0 : Math.min(scrollX + cups.width / 3, cups.width + slideGap);
                }
                if (scrollX == 0) {
                    transition = false;
                    // Steps currentIndex the same way handleKeys() stepped selection: from 0 to
                    // cupCount - 1 on a left slide, and past the end back to 0 on a right one.
                    if (currentIndex == 0 && slideDirection == -1) {
                        currentIndex = cupCount - 1;
                    } else {
                        int next;
                        if (currentIndex >= 0) {
                            next = (currentIndex + slideDirection) % cupCount;
                        } else {
                            currentIndex = next = currentIndex - 1;
                        }
                        currentIndex = next;
                    }
                    // The text box changes only when the new row holds a cup; otherwise the old
                    // text stays.
                    if (((GameScreen) canvas).trophies[currentIndex][0] > 0) {
                        panel.setItems(cupText(currentIndex), cupTextArea, cupTextArea, false);
                        return;
                    }
                }
            }
        } else if (state.equals("v")) {
            // Animates only when scrollX, which paint() raises by one each time, is a multiple of
            // three; this slows the skill animation to a third of the paint rate.
            if (((GameScreen) canvas).skillCount > 0 && scrollX % 3 == 0) {
                // Intro trace: introFrame 0 to 4 shows frames 0, 1, 2, 3 and 6. When introFrame
                // reaches 5, the selected skill's clip starts and the intro resets to frame 0.
                if (playingSkill == 0) {
                    skillAnimations[0].setFrame(skillIntroFrames[introFrame]);
                    skillAnimations[1].setFrame(skillIntroFrames[introFrame]);
                    int next;
                    if (introFrame < skillIntroFrames.length - 1) {
                        introFrame = next = introFrame + 1;
                    } else {
                        next = skillIntroFrames.length - 1;
                    }
                    introFrame = next;
                    if (introFrame == skillIntroFrames.length - 1) {
                        playingSkill = selection + 1;
                        introFrame = 0;
                        skillAnimations[0].setFrame(introFrame);
                        skillAnimations[1].setFrame(introFrame);
                        return;
                    }
                } else if (playingSkill > 0) {
                    skillAnimations[playingSkill + 1].nextFrame();
                    if (skillAnimations[playingSkill + 1].frame == skillAnimations[playingSkill + 1].getFrameCount() - 1) {
                        playingSkill = 0;
                        return;
                    }
                }
            }
        } else if (!state.equals("l") && !state.equals("w") && !state.equals("x") && !state.equals("r") && !state.equals("s")) {
            // Menu states, text screens and dialogs all share the slide logic below; the cursor
            // animation applies only to the four menu states, and only once every button is shown.
            if ((state.equals("a") || state.equals("q") || state.equals("4") || state.equals("3"))
                    && visibleItems == Math.min(8, menuItems[menuSet].length)) {
                cursorTicks++;
                if (cursorTicks % 2 == 0 && cursorAnimating) {
                    // Row 0 steps every second tick and row 1 every tick; both stop at their last
                    // entry until resetCursor().
                    cursorFrame[0] = cursorFrames[0][Math.min(cursorFrames[0].length - 1, ++cursorStep[0])];
                }
                if (cursorAnimating) {
                    cursorFrame[1] = cursorFrames[1][Math.min(cursorFrames[1].length - 1, ++cursorStep[1])];
                }
            }
            if (menuOpen) {
                // Buttons move only once the mascot is fully in. Each button raises slideOffset by
                // 10 up to height + 10; if more remain, the offset restarts at 0 and visibleItems
                // grows by one. With 30-pixel buttons each takes four ticks.
                if (slideMascotIn() && slideOffset < menuButtons.height + 10) {
                    slideOffset = Math.min(menuButtons.height + 10, slideOffset + 10);
                    if (slideOffset == menuButtons.height + 10) {
                        if (visibleItems < Math.min(8, menuItems[menuSet].length)) {
                            slideOffset = 0;
                        }
                        visibleItems = Math.min(Math.min(8, menuItems[menuSet].length), ++visibleItems);
                        return;
                    }
                }
            } else if (slideOffset >= 0 && visibleItems > 0) {
                slideOffset = Math.max(0, slideOffset - 10);
                if (slideOffset == 0) {
                    visibleItems = Math.max(0, --visibleItems);
                    return;
                }
            } else if (visibleItems == 0 && slideMascotOut()) {
                // A transition set by a labelMenu command means returning to the main menu
                // instead of running the action of menuIndex.
                if (transition) {
                    canvas.handleEvent(new Message2(2, "cup", "a".getBytes(), new String[]{name}));
                    transition = false;
                    return;
                }
                if (state.equals("a")) {
                    // Main-menu ids: 1 goes to "p", or to "buy" while SoundManager is disabled; 2
                    // goes to "o" or "n"; 3 to "d"; 4 to "i"; 5 to "e"; 6 to "buy"; 7 shuts the
                    // sound manager down and exits the application.
                    switch (menuItems[menuSet][menuIndex]) {
                        case 1:
                            if (!SoundManager.isEnabled()) {
                                buyRequested = true;
                                canvas.handleEvent(new Message2(2, "cup", "buy".getBytes(), new String[]{name}));
                                return;
                            }
                            GameScreen.secondHalf = false;
                            canvas.handleEvent(new Message2(2, "cup", "p".getBytes(), new String[]{name}));
                            return;
                        case 2:
                            // While SoundManager is disabled this entry does nothing here, and
                            // handleKeys() never closes the menu on it in that case.
                            if (SoundManager.isEnabled()) {
                                ((GameScreen) canvas).setSeasonMode(true);
                                if (((GameScreen) canvas).firstRun) {
                                    canvas.handleEvent(new Message2(2, "cup", "o".getBytes(), new String[]{name}));
                                } else {
                                    canvas.handleEvent(new Message2(2, "cup", "n".getBytes(), new String[]{name}));
                                }
                                GameScreen.secondHalf = false;
                                // setSeasonMode changes data that saveState() keeps, so dirty
                                // makes the next switch save it.
                                dirty = true;
                                return;
                            }
                            break;
                        case 3:
                            canvas.handleEvent(new Message2(2, "cup", "d".getBytes(), new String[]{name}));
                            return;
                        case 4:
                            canvas.handleEvent(new Message2(2, "cup", "i".getBytes(), new String[]{name}));
                            return;
                        case 5:
                            canvas.handleEvent(new Message2(2, "cup", "e".getBytes(), new String[]{name}));
                            return;
                        case 6:
                            canvas.handleEvent(new Message2(2, "cup", "buy".getBytes(), new String[]{name}));
                            break;
                        case 7:
                            SoundManager.shutdown();
                            canvas.midlet.exitApp();
                            return;
                        default:
                            break;
                    }
                    return;
                }
                if (state.equals("q") || state.equals("4")) {
                    // Ids of rows 1 and 3: 0 starts a match when secondHalf is set and otherwise goes
                    // to "x"; 1 goes to "r", 2 to "t", 3 to "u", 4 to "v", 5 to "b", and 6 back to
                    // "a".
                    switch (menuItems[menuSet][menuIndex]) {
                        case 0:
                            if (!GameScreen.secondHalf) {
                                canvas.handleEvent(Message2.create("cup", new byte[][]{"x".getBytes()}));
                                canvas.dispatch(name);
                                return;
                            }
                            startMatch();
                            return;
                        case 1:
                            canvas.handleEvent(Message2.create("cup", new byte[][]{"r".getBytes()}));
                            canvas.dispatch(name);
                            return;
                        case 2:
                            canvas.handleEvent(new Message2(2, "cup", "t".getBytes(), new String[]{name}));
                            return;
                        case 3:
                            canvas.handleEvent(new Message2(2, "cup", "u".getBytes(), new String[]{name}));
                            return;
                        case 4:
                            canvas.handleEvent(Message2.create("cup", new byte[][]{"v".getBytes()}));
                            canvas.dispatch(name);
                            return;
                        case 5:
                            canvas.handleEvent(new Message2(2, "cup", "b".getBytes(), new String[]{name}));
                            return;
                        case 6:
                            canvas.handleEvent(Message2.create("cup", new byte[][]{"a".getBytes()}));
                            canvas.dispatch(name);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (state.equals("3")) {
                    switch (menuItems[menuSet][menuIndex]) {
                        case 0:
                            // While SoundManager is disabled, each match started from this menu
                            // uses up one credit.
                            if (!SoundManager.isEnabled()) {
                                ((GameScreen) canvas).saveBpic(((GameScreen) canvas).loadBpic() - 1);
                            }
                            startMatch();
                            return;
                        case 1:
                            canvas.handleEvent(Message2.create("cup", new byte[][]{"s".getBytes()}));
                            canvas.dispatch(name);
                            return;
                        case 2:
                            canvas.handleEvent(Message2.create("cup", new byte[][]{"w".getBytes()}));
                            canvas.dispatch(name);
                            return;
                        case 3:
                            canvas.handleEvent(Message2.create("cup", new byte[][]{"a".getBytes()}));
                            canvas.dispatch(name);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the two-line gallery text for trophies row index: the first-half text of cup [1]
     * with "(1)" set to [0], then the matching second-half text. Row {4, 1} gives text 1 with
     * "(1)" as 4, a newline, then text 4. Cup numbers must be 0 to 2 for six texts.
     */
    private String cupText(int index) {
        String template = cupTexts[((GameScreen) canvas).trophies[index][1]];
        String filled = canvas.replace(template, "(1)", String.valueOf(((GameScreen) canvas).trophies[index][0]));
        String firstLine = new StringBuffer().append(filled).append('\n').toString();
        return new StringBuffer().append(firstLine).append(cupTexts[((GameScreen) canvas).trophies[index][1] + cupTexts.length / 2]).toString();
    }

    /**
     * Before the first half the stats are reset. Before the second, when goals[0] exceeds goals[1]
     * by at least two, slot 1 of selection and choice get new values and dirty is set. Either way
     * the "le" message is sent and dispatched.
     */
    private void startMatch() {
        if (!GameScreen.secondHalf) {
            ((GameScreen) canvas).resetStats();
        } else if (((GameScreen) canvas).goals[0] > ((GameScreen) canvas).goals[1] + 1) {
            ((GameScreen) canvas).setSelection(GameScreen.randomInt(2), 1);
            ((GameScreen) canvas).setChoice(1, 1);
            dirty = true;
        }
        canvas.handleEvent(new Message2(2, "le", null, null));
        canvas.dispatch(name);
    }

    /**
     * Moves the mascot right by a third of its width per call, never past 0. It returns true only
     * on a call that finds it already at 0 or beyond: a 60-pixel mascot at -60 goes to -40, -20,
     * 0, and the fourth call returns true.
     */
    private boolean slideMascotIn() {
        if (mascot.x < 0) {
            mascot.setPosition(Math.min(0, mascot.x + mascot.width / 3), canvas.getHeight() - mascot.height);
            return false;
        }
        return true;
    }

    /**
     * Mirror of slideMascotIn(): moves left a third of the width per call until fully off-screen
     * at -width, and returns true only once it is there.
     */
    private boolean slideMascotOut() {
        if (mascot.x > -mascot.width) {
            mascot.setPosition(Math.max(-mascot.width, mascot.x - mascot.width / 3), canvas.getHeight() - mascot.height);
            return false;
        }
        return true;
    }

    /**
     * Handles one key in keys[0] for the current state. Codes -1 and -2 move between rows, -3 and
     * -4 change a value or slide a carousel, and -5 confirms. Many confirms go through
     * onCommand(), so keys and soft commands share one path.
     */
    public final void handleKeys(int[] keys) {
        if (state.equals("m")) {
            // Only -5 skips the logo, jumping straight to "l" just as the end of the logo does.
            if (keys[0] == -5) {
                canvas.handleEvent(new Message2(2, "cup", startStates[1].getBytes(), new String[]{name}));
                return;
            }
        } else {
            if (state.equals("c")) {
                // Any key on the splash starts the exit; update() finishes it.
                leaving = true;
                return;
            }
            if (state.equals("l")) {
                // selection 1 passes true to setMusicOn() and 0 passes false; either answer
                // continues to "c".
                moveSelection(keys[0], 1, -1, -2, false);
                if (keys[0] == -5) {
                    ((GameScreen) canvas).setMusicOn(selection == 1);
                    canvas.handleEvent(new Message2(2, "cup", "c".getBytes(), new String[]{name}));
                    dirty = true;
                    return;
                }
            } else if (state.equals("k")) {
                moveSelection(keys[0], 1, -1, -2, false);
                if (keys[0] == -5) {
                    // Selection 0 resets stored state and stops the music; both answers return to
                    // the options state "i".
                    if (selection == 0) {
                        ((GameScreen) canvas).resetState(true);
                        music.stop(true);
                    }
                    canvas.handleEvent(new Message2(2, "cup", "i".getBytes(), new String[]{name}));
                    return;
                }
            } else if (state.equals("j")) {
                moveSelection(keys[0], 1, -1, -2, false);
                if (keys[0] == -5) {
                    // Selection 0 goes to "o" and sets firstRun; selection 1 goes to "n".
                    if (selection == 0) {
                        canvas.handleEvent(new Message2(2, "cup", "o".getBytes(), new String[]{name}));
                        ((GameScreen) canvas).firstRun = true;
                        return;
                    }
                    canvas.handleEvent(new Message2(2, "cup", "n".getBytes(), new String[]{name}));
                    return;
                }
            } else if (!state.equals("a") && !state.equals("q") && !state.equals("4") && !state.equals("3")) {
                if (state.equals("n")) {
                    // Up and down wrap within the choices of the current mode.
                    if (keys[0] == -1) {
                        newGameIndex = newGameIndex == 0 ? (int) (byte) (newGameChoices[newGameMode].length - 1) : (byte) newGameIndex - 1;
                        return;
                    }
                    if (keys[0] == -2) {
                        newGameIndex = newGameIndex == newGameChoices[newGameMode].length - 1 ? 0 : (byte) newGameIndex + 1;
                        return;
                    }
                    if (keys[0] == -5) {
                        switch (newGameChoices[newGameMode][newGameIndex]) {
                            case 0:
                                canvas.handleEvent(Message2.create("cup", new byte[][]{"q".getBytes()}));
                                canvas.dispatch(name);
                                break;
                            case 1:
                                canvas.handleEvent(new Message2(2, "cup", "j".getBytes(), new String[]{name}));
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                } else if (state.equals("b")) {
                    panel.moveCursor(keys);
                    // Slides start only when none is running and at least one cup exists.
                    // selection becomes the target with wrap: with 3 cups, a left press from 0
                    // gives (0 + 3 - 1) % 3 = 2.
                    if (!transition && cupCount > 0) {
                        if (keys[0] == -3) {
                            slideDirection = -1;
                        } else if (keys[0] == -4) {
                            slideDirection = 1;
                        } else {
                            slideDirection = 0;
                        }
                        if (Math.abs(slideDirection) == 1) {
                            transition = true;
                            selection = (selection + cupCount + slideDirection) % cupCount;
                            return;
                        }
                    }
                } else {
                    if (state.equals("1")) {
                        panel.moveCursor(keys);
                        return;
                    }
                    if (state.equals("i")) {
                        // Rows 0 to 2 without wrap. Left and right toggle the music or effects
                        // row, and confirm on row id 2 opens "k".
                        moveSelection(keys[0], optionIds.length - 1, -1, -2, false);
                        if (keys[0] != -3 && keys[0] != -4) {
                            if (keys[0] == -5 && optionIds[selection] == 2) {
                                canvas.handleEvent(new Message2(2, "cup", "k".getBytes(), new String[]{name}));
                                return;
                            }
                        } else {
                            if (optionIds[selection] == 0) {
                                ((GameScreen) canvas).setMusicOn(!((GameScreen) canvas).musicOn);
                                // The music follows the new musicOn value at once, and dirty keeps
                                // the setting for saving.
                                if (((GameScreen) canvas).musicOn) {
                                    music.play("a.mid", -1);
                                } else {
                                    music.stop(true);
                                }
                                dirty = true;
                                return;
                            }
                            if (optionIds[selection] == 1) {
                                ((GameScreen) canvas).vibrationOn = !((GameScreen) canvas).vibrationOn;
                                dirty = true;
                                return;
                            }
                        }
                    } else {
                        if (state.equals("d") || state.equals("f") || state.equals("g") || state.equals("h")) {
                            panel.moveCursor(keys);
                            return;
                        }
                        if (state.equals("buy")) {
                            panel.moveCursor(keys);
                            return;
                        }
                        if (state.equals("e")) {
                            moveSelection(keys[0], helpTitles.length - 1, -1, -2, false);
                            if (keys[0] == -5) {
                                if (selection == 0) {
                                    canvas.handleEvent(new Message2(2, "cup", "f".getBytes(), new String[]{name}));
                                    return;
                                }
                                if (selection == 1) {
                                    canvas.handleEvent(new Message2(2, "cup", "g".getBytes(), new String[]{name}));
                                    return;
                                }
                                if (selection == 2) {
                                    canvas.handleEvent(new Message2(2, "cup", "h".getBytes(), new String[]{name}));
                                    return;
                                }
                            }
                        } else if (!state.equals("o") && !state.equals("p")) {
                            if (!state.equals("u") && !state.equals("t")) {
                                if (!state.equals("w") && !state.equals("x")) {
                                    if (state.equals("y")) {
                                        if (!transition) {
                                            // Left and right step the target opponent with wrap
                                            // over 0 to 6 and start a slide; update() moves
                                            // currentIndex once the slide ends.
                                            if (keys[0] == -3) {
                                                int next;
                                                if (selection == 0) {
                                                    next = opponentTeams.length - 1;
                                                } else {
                                                    selection = next = selection - 1;
                                                }
                                                selection = next;
                                                slideDirection = -1;
                                                transition = true;
                                            } else if (keys[0] == -4) {
                                                int next;
                                                if (selection == opponentTeams.length - 1) {
                                                    next = 0;
                                                } else {
                                                    selection = next = selection + 1;
                                                }
                                                selection = next;
                                                slideDirection = 1;
                                                transition = true;
                                            }
                                        }
                                        if (keys[0] == -5) {
                                            // Confirm acts like the labelOk command and picks
                                            // the opponent shown in slot 1.
                                            onCommand(-7, GameScreen.labelOk);
                                            return;
                                        }
                                    } else {
                                        if (state.equals("v")) {
                                            // Left and right wrap through the unlocked skill
                                            // names; update() picks up the new skill at the next
                                            // clip.
                                            moveSelection(keys[0], skillNames.length - 1, -3, -4, true);
                                            return;
                                        }
                                        if (state.equals("r") || state.equals("s")) {
                                            // Up and down choose which tactic the arrows change: 0
                                            // the formation, 1 the style.
                                            if (keys[0] == -1) {
                                                selection = 0;
                                                return;
                                            }
                                            if (keys[0] == -2) {
                                                selection = 1;
                                                return;
                                            }
                                            if (keys[0] == -3) {
                                                // Left and right wrap the chosen tactic, over all
                                                // formations or over the three style names, then
                                                // place the markers afresh so the pitch shows the
                                                // change at once.
                                                int last = selection == 0 ? GameScreen.formations.length - 1 : styleNames.length - 1;
                                                tactics[selection] = tactics[selection] > 0 ? tactics[selection] - 1 : last;
                                                markers = layoutMarkers(GameScreen.formations[tactics[0]],
                                                        new int[]{90 + (canvas.getWidth() - 90 - UiPanel.layoutMetrics[1]), formationRows[2]},
                                                        tactics[1]);
                                                UiPanel.itemPositions = markers;
                                                if (selection == 1) {
                                                    UiPanel.layoutButtons(tactics[1], true);
                                                }
                                                return;
                                            }
                                            if (keys[0] == -4) {
                                                int last = selection == 0 ? GameScreen.formations.length - 1 : styleNames.length - 1;
                                                tactics[selection] = tactics[selection] < last ? tactics[selection] + 1 : 0;
                                                markers = layoutMarkers(GameScreen.formations[tactics[0]],
                                                        new int[]{90 + (canvas.getWidth() - 90 - UiPanel.layoutMetrics[1]), formationRows[2]},
                                                        tactics[1]);
                                                UiPanel.itemPositions = markers;
                                                if (selection == 1) {
                                                    UiPanel.layoutButtons(tactics[1], true);
                                                }
                                                return;
                                            }
                                            if (keys[0] == -5) {
                                                // Confirm behaves like the reset command: the
                                                // tactics are stored and the screen moves on.
                                                onCommand(-4, GameScreen.labelDone);
                                            }
                                        }
                                    }
                                } else {
                                    // In the kit states, confirm calls onCommand() with the
                                    // command this state offers on its right key.
                                    if (keys[0] == -5) {
                                        if (state.equals("w")) {
                                            onCommand(-4, GameScreen.labelDone);
                                            return;
                                        }
                                        onCommand(-4, GameScreen.labelOk);
                                        return;
                                    }
                                    // Left and right wrap over the two kits and retint the player
                                    // figure with the new colour.
                                    moveSelection(keys[0], kitColors[0].length - 1, -3, -4, true);
                                    if (keys[0] == -3 || keys[0] == -4) {
                                        player.clearImageCache();
                                        player.loadImages("011", false, false, GameScreen.playerPalette[kitColors[0][selection]]);
                                        return;
                                    }
                                }
                            } else if (keys[0] == -1) {
                                // Scrolling a table restarts both abbreviation scrolls, so names
                                // in the new rows start at the clip edge.
                                if (selection > 0) {
                                    homeScroll = awayScroll = abbreviationWidth;
                                    selection--;
                                    return;
                                }
                            } else if (keys[0] == -2) {
                                // The last page ends on the last row, because selection stops at
                                // tableRows.length - rowsPerPage.
                                if (selection < tableRows.length - rowsPerPage) {
                                    homeScroll = awayScroll = abbreviationWidth;
                                    selection++;
                                    return;
                                }
                            } else {
                                if (keys[0] == -3) {
                                    columnOffset = 0;
                                    return;
                                }
                                // The right key shows the later columns only when there are more
                                // than seven headers.
                                if (keys[0] == -4 && 7 < tableHeaders.length) {
                                    columnOffset = 5;
                                    return;
                                }
                            }
                        } else {
                            // Left and right wrap over difficulty options 0 to 2.
                            moveSelection(keys[0], 2, -3, -4, true);
                            if (keys[0] == -5) {
                                // "o" starts a new season: state reset, difficulty set, season set up,
                                // season mode on and firstRun cleared, then "q". "p" sets the
                                // difficulty with season mode off and goes to "y".
                                if (state.equals("o")) {
                                    ((GameScreen) canvas).resetState(false);
                                    ((GameScreen) canvas).setDifficulty((byte) selection);
                                    ((GameScreen) canvas).resetStats();
                                    ((GameScreen) canvas).setSeasonMode(true);
                                    ((GameScreen) canvas).firstRun = false;
                                    dirty = true;
                                    canvas.handleEvent(Message2.create("cup", new byte[][]{"q".getBytes()}));
                                } else {
                                    ((GameScreen) canvas).setDifficulty((byte) selection);
                                    ((GameScreen) canvas).setSeasonMode(false);
                                    canvas.handleEvent(Message2.create("cup", new byte[][]{"y".getBytes()}));
                                }
                                canvas.dispatch(name);
                                return;
                            }
                        }
                    }
                }
            } else if (visibleItems == Math.min(8, menuItems[menuSet].length)) {
                if (keys[0] == -1) {
                    // Up wraps from the first entry to the last. menuScroll keeps its value while
                    // menuIndex stays inside the visible window and otherwise moves to show it; a
                    // row of nine would show entry 8 with menuScroll 1.
                    menuIndex = menuIndex == 0 ? (int) (byte) (menuItems[menuSet].length - 1) : (byte) menuIndex - 1;
                    menuScroll = menuIndex >= menuScroll && menuIndex < menuScroll + visibleItems ? menuScroll
                            : menuScroll == 0 ? menuItems[menuSet].length - 8 <= 0 ? 0 : Math.min(menuItems[menuSet].length - 8, menuIndex) : menuScroll - 1;
                    cursorAnimating = true;
                    resetCursor();
                    return;
                }
                if (keys[0] == -2) {
                    menuIndex = menuIndex == menuItems[menuSet].length - 1 ? 0 : (byte) menuIndex + 1;
                    menuScroll = menuIndex >= menuScroll && menuIndex < menuScroll + visibleItems ? menuScroll
                            : menuItems[menuSet].length - 8 <= 0 ? 0 : Math.min(menuItems[menuSet].length - 8, menuIndex);
                    cursorAnimating = true;
                    resetCursor();
                    return;
                }
                // Confirm closes the menu, so update() runs the action once the slide ends.
                // Main-menu id 2 keeps the menu open while SoundManager is disabled, matching the
                // lock drawn on it.
                if (keys[0] == -5) {
                    if (state.equals("a") && menuItems[menuSet][menuIndex] == 2) {
                        if (SoundManager.isEnabled()) {
                            menuOpen = false;
                            return;
                        }
                        menuOpen = true;
                        return;
                    }
                    menuOpen = false;
                    return;
                }
            }
        }
    }

    private int[][] layoutMarkers(int[] lineCounts, int[] origin, int style) {
        int[][] result = new int[11][3];
        int slot = 0;
        for (int line = 0; line < lineCounts.length; line++) {
            int role;
            if (line == 0) {
                role = 2;
            } else if (line == 1) {
                role = 1;
            } else {
                role = 0;
            }
            for (int k = 0; k < lineCounts[line]; k++) {
                result[slot] = markerPosition((byte) role, k, lineCounts[line], origin, style);
                slot++;
            }
        }
        result[10] = markerPosition((byte) 3, 1, 1, origin, style);
        return result;
    }

    /**
     * x is the centre of column index when the pitch width is split into count equal columns:
     * width 60, count 4, index 1 gives 60 / 8 + 60 * 1 / 4 = 7 + 15 = 22. y rises from the origin
     * by 5/7, 1/2 or 1/7 of the pitch height for roles 0, 1 and 2. Role 3 sits centred, one marker
     * height above the pitch height.
     */
    private int[] markerPosition(byte role, int index, int count, int[] origin, int style) {
        int[] position = new int[3];
        position[0] = UiPanel.layoutMetrics[1] / (count * 2) + UiPanel.layoutMetrics[1] * index / count;
        position[1] = origin[1];
        position[2] = 0;
        int shift = 0;
        // Style 2 lifts every marker by half a marker height, style 1 lowers it by the same
        // amount, and other styles leave it alone.
        if (style == 2) {
            shift = markerSize[1] / 2;
        } else if (style == 1) {
            shift = -markerSize[1] / 2;
        }
        switch (role) {
            case 0:
                position[1] -= UiPanel.layoutMetrics[5] / 7 * 5 + shift;
                break;
            case 1:
                position[1] -= UiPanel.layoutMetrics[5] / 2 + shift;
                break;
            case 2:
                position[1] -= UiPanel.layoutMetrics[5] / 7 + shift;
                break;
            case 3:
                position[0] = UiPanel.layoutMetrics[1] / 2;
                position[1] = UiPanel.layoutMetrics[5] - markerSize[1];
                break;
            default:
                break;
        }
        return position;
    }

    /**
     * Moves selection within 0 to last for the given previous and next keys. With wrap it cycles,
     * so previous from 0 gives last; without wrap it clamps, so previous from 0 stays 0. Other
     * keys leave it unchanged.
     */
    private void moveSelection(int key, int last, int previousKey, int nextKey, boolean wrap) {
        if (key == previousKey) {
            if (wrap) {
                int next;
                if (selection == 0) {
                    next = last;
                } else {
                    selection = next = selection - 1;
                }
                selection = next;
                return;
            }
            selection = Math.max(0, --selection);
            return;
        }
        if (key == nextKey) {
            if (wrap) {
                int next;
                if (selection == last) {
                    next = 0;
                } else {
                    selection = next = selection + 1;
                }
                selection = next;
                return;
            }
            selection = Math.min(last, ++selection);
        }
    }

    /**
     * Restarts both highlight sequences at their first frames and clears the tick count.
     */
    private void resetCursor() {
        cursorStep[0] = 0;
        cursorStep[1] = 0;
        cursorTicks = 0;
        cursorFrame[0] = cursorFrames[0][cursorStep[0]];
        cursorFrame[1] = cursorFrames[1][cursorStep[1]];
    }

    public final void handleKeyReleases(int[] keys) {
    }

    /**
     * Answers soft commands by comparing label with the canvas labels. Most branches send the
     * next state or return to the state named in stateArgs. For labelMenu in text and option
     * screens, they close the menu with transition set, so update() returns to "a" afterwards.
     */
    public final void onCommand(int keyCode, String label) {
        if (!state.equals("f") && !state.equals("g") && !state.equals("h")) {
            if (!state.equals("o") && !state.equals("p")) {
                if (!state.equals("w") && !state.equals("x")) {
                    if (state.equals("y")) {
                        // setOpponentTeam() gets the id in carousel slot 1: currentIndex 0 gives 2,
                        // and currentIndex 6 wraps to 1, matching opponentTeams[(currentIndex + 1)
                        // % 7].
                        if (GameScreen.labelOk.equals(label)) {
                            ((GameScreen) canvas).setOpponentTeam(currentIndex + 2 > 7 ? 1 : currentIndex + 2);
                            canvas.handleEvent(Message2.create("cup", new byte[][]{"3".getBytes()}));
                            canvas.dispatch(name);
                        }
                    } else if (!state.equals("r") && !state.equals("s") && !state.equals("v")) {
                        if (state.equals("b")) {
                            // Any command resets the menu fields, so a later menu state starts its
                            // slide from nothing.
                            if (label != null) {
                                menuOpen = false;
                                resetCursor();
                                visibleItems = 0;
                            }
                            if (GameScreen.labelOk.equals(label)) {
                                returnToCaller();
                            } else if (GameScreen.labelMenu.equals(label)) {
                                canvas.handleEvent(new Message2(2, "cup", "q".getBytes(), new String[]{name}));
                            }
                        } else if (state.equals("1")) {
                            if (GameScreen.labelOk.equals(label)) {
                                returnToCaller();
                            }
                        } else if (!state.equals("u") && !state.equals("t")) {
                            if (!state.equals("0") && !state.equals("2")) {
                                if (state.equals("buy")) {
                                    // labelTry goes to "p". labelBuy hands over to
                                    // SoundManager.play() and offers labelMenu. labelBack or
                                    // labelMenu goes to "a".
                                    if (GameScreen.labelTry.equals(label)) {
                                        GameScreen.secondHalf = false;
                                        canvas.handleEvent(new Message2(2, "cup", "p".getBytes(), new String[]{name}));
                                    } else if (GameScreen.labelBuy.equals(label)) {
                                        setLabels(GameScreen.labelMenu, null);
                                        SoundManager.play();
                                    } else if (GameScreen.labelBack.equals(label) || GameScreen.labelMenu.equals(label)) {
                                        canvas.handleEvent(new Message2(2, "cup", "a".getBytes(), new String[]{name}));
                                    }
                                }
                            } else if (GameScreen.labelOk.equals(label)) {
                                returnToCaller();
                            }
                        } else if (GameScreen.labelMenu.equals(label)) {
                            canvas.handleEvent(new Message2(2, "cup", "q".getBytes(), new String[]{name}));
                        } else if (GameScreen.labelOk.equals(label)) {
                            returnToCaller();
                        }
                    } else if (GameScreen.labelMenu.equals(label)) {
                        // In the tactics screens, labelMenu leaves without storing the tactics:
                        // to "4" at half time, otherwise to "q".
                        if (GameScreen.secondHalf) {
                            canvas.handleEvent(Message2.create("cup", new byte[][]{"4".getBytes()}));
                        } else {
                            canvas.handleEvent(Message2.create("cup", new byte[][]{"q".getBytes()}));
                        }
                        canvas.dispatch(name);
                    } else {
                        ((GameScreen) canvas).setSelection(tactics[0], 0);
                        ((GameScreen) canvas).setChoice(tactics[1], 0);
                        // Any other command has just stored the formation and style on the canvas;
                        // dirty gets them saved at the next switch.
                        dirty = true;
                        // After storing, "s" either starts a match or goes to "3", and "r" returns
                        // to "4" or "q"; both choices depend on secondHalf.
                        if (state.equals("s") && GameScreen.labelDone.equals(label)) {
                            if (GameScreen.secondHalf) {
                                startMatch();
                            } else {
                                canvas.handleEvent(Message2.create("cup", new byte[][]{"3".getBytes()}));
                                canvas.dispatch(name);
                            }
                        } else if (state.equals("r") && GameScreen.labelDone.equals(label)) {
                            if (GameScreen.secondHalf) {
                                canvas.handleEvent(Message2.create("cup", new byte[][]{"4".getBytes()}));
                            } else {
                                canvas.handleEvent(Message2.create("cup", new byte[][]{"q".getBytes()}));
                            }
                            canvas.dispatch(name);
                        }
                    }
                } else if (GameScreen.labelOk.equals(label) || GameScreen.labelDone.equals(label)) {
                    ((GameScreen) canvas).playerColors = new int[]{GameScreen.playerPalette[kitColors[0][selection]], kitColor};
                    // The chosen kit colour and the random second colour have just become the team
                    // colours. "x" starts the match, while "w" goes back to "3".
                    if (state.equals("x")) {
                        startMatch();
                    } else {
                        canvas.handleEvent(Message2.create("cup", new byte[][]{"3".getBytes()}));
                        canvas.dispatch(name);
                    }
                }
            } else if (GameScreen.labelOk.equals(label)) {
                // labelOk in the difficulty dialog acts like the confirm key.
                handleKeys(new int[]{-5});
            } else if (GameScreen.labelMenu.equals(label)) {
                canvas.handleEvent(new Message2(2, "cup", "a".getBytes(), new String[]{name}));
            }
        } else if (GameScreen.labelBack.equals(label)) {
            canvas.handleEvent(new Message2(2, "cup", "e".getBytes(), new String[]{name}));
        } else if (GameScreen.labelMenu.equals(label)) {
            // labelMenu on a help page closes it with the same slide as the menus, then returns
            // to "a".
            menuOpen = false;
            transition = true;
            resetCursor();
            visibleItems = 0;
            slideOffset = 0;
        }
        // These four states close with a slide and then go back to "a".
        if ((state.equals("d") || state.equals("i") || state.equals("e") || state.equals("n")) && GameScreen.labelMenu.equals(label)) {
            menuOpen = false;
            transition = true;
            resetCursor();
            visibleItems = 0;
            slideOffset = 0;
        }
    }

    /**
     * Sends a message back, built from stateArgs in the name, count and strings layout that
     * parseState() reads. One argument gives just the state name; more give the name, the count of
     * the rest and the rest, so {"b", "q", "x"} becomes {"b", "2", "q", "x"}. Without arguments
     * nothing is sent.
     */
    private void returnToCaller() {
        if (stateArgs != null && stateArgs.length > 0) {
            byte[][] parts;
            if (stateArgs.length > 1) {
                parts = new byte[2 + (stateArgs.length - 1)][];
                parts[0] = stateArgs[0].getBytes();
                parts[1] = String.valueOf(stateArgs.length - 1).getBytes();
                for (int i = 0; i < stateArgs.length - 1; i++) {
                    parts[2 + i] = stateArgs[1 + i].getBytes();
                }
            } else {
                parts = new byte[][]{stateArgs[0].getBytes()};
            }
            canvas.handleEvent(new Message2(2, "cup", Message2.pack(parts), new String[]{name}));
        }
    }

    /**
     * Draws the current state and ends with the canvas footer showing the two soft commands. The
     * logo, sound dialog and splash fill the whole canvas. Every other state first draws the left
     * tile column and the right panel, then its own content, with the mascot on top.
     */
    public final void paint(Graphics graphics) {
        if (state.equals("m")) {
            if (logoRegions != null) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                // From unit 46 only the black background shows, and from unit 50 each paint sends
                // the switch to "l".
                if (logoTicks / (logoSpeed / 10) >= logoTimeline[4]) {
                    if (logoTicks / (logoSpeed / 10) >= logoTimeline[5]) {
                        canvas.handleEvent(new Message2(2, "cup", startStates[1].getBytes(), new String[]{this.name}));
                    }
                } else {
                    // Centres the 56-pixel main block horizontally, and the block plus strip
                    // vertically; on a 240 by 320 canvas the origin is (92, 124).
                    int[] origin = {(canvas.getWidth() - logoRegions[0][2]) / 2,
                            (canvas.getHeight() - logoRegions[7][5] - logoRegions[7][3]) / 2};
                    for (int i = 0; i < logoParts.length; i++) {
                        logo.setPosition(origin[0] + logoRegions[logoParts[i]][4], origin[1] + logoRegions[logoParts[i]][5]);
                        logo.paintClipped(graphics, logoRegions[logoParts[i]][0], logoRegions[logoParts[i]][1],
                                logoRegions[logoParts[i]][2], logoRegions[logoParts[i]][3]);
                    }
                    int curtain = 0;
                    // Opening curtain: two black bars of height 28 * (8 - logoTicks) / 8 cover the
                    // logo from top and bottom. At tick 0 they meet in the middle; at tick 4 each
                    // is 14 pixels.
                    if (logoTicks / (logoSpeed / 10) < logoTimeline[0]) {
                        curtain = logoRegions[0][3] / 2 * (logoTimeline[0] * (logoSpeed / 10) - logoTicks) / (logoTimeline[0] * (logoSpeed / 10));
                    } else if (logoTicks / (logoSpeed / 10) < logoTimeline[1]) {
                        // The strip joins the drawn pieces, and a black box hides the part of it
                        // below reveal.
                        logoParts[2] = 7;
                        int reveal = logoRegions[7][3] * (logoTicks - logoTimeline[0] * (logoSpeed / 10)) / ((logoTimeline[1] - logoTimeline[0]) * (logoSpeed / 10));
                        graphics.setColor(0);
                        graphics.fillRect(0, origin[1] + logoRegions[7][5] + reveal, canvas.getWidth(), logoRegions[7][3] - reveal);
                        curtain = 0;
                    } else if (logoTicks / (logoSpeed / 10) < logoTimeline[2]) {
                        // One slice per unit replaces part 1: unit 7 draws region 1 and unit 12
                        // draws region 6.
                        logoParts[1] = 1 + logoTicks / (logoSpeed / 10) - logoTimeline[1];
                    } else if (logoTicks / (logoSpeed / 10) < logoTimeline[3]) {
                        logoParts[1] = 0;
                    } else if (logoTicks / (logoSpeed / 10) < logoTimeline[4]) {
                        // Closing: the strip is hidden from the bottom up while the curtain bars
                        // grow from 0 back to 28 pixels; at tick 86 each is 14.
                        int reveal = logoRegions[7][3] * (logoTimeline[4] * (logoSpeed / 10) - logoTicks) / ((logoTimeline[4] - logoTimeline[3]) * (logoSpeed / 10));
                        graphics.setColor(0);
                        graphics.fillRect(0, origin[1] + logoRegions[7][5] + reveal, canvas.getWidth(), logoRegions[7][3] - reveal);
                        curtain = logoRegions[0][3] / 2 * (logoTicks - logoTimeline[3] * (logoSpeed / 10)) / ((logoTimeline[4] - logoTimeline[3]) * (logoSpeed / 10));
                    }
                    if (curtain > 0) {
                        graphics.setColor(0);
                        graphics.fillRect(0, origin[1], canvas.getWidth(), curtain);
                        graphics.fillRect(0, origin[1] + logoRegions[0][3] - curtain, canvas.getWidth(), curtain);
                    }
                }
            }
        } else if (state.equals("l")) {
            drawChoice(graphics, this.selection, soundQuestion, yesNo);
        } else if (state.equals("c")) {
            this.splashImage.paint(graphics);
            // The text sits on a black box above the bar and shows during half of each ten-tick
            // blink cycle.
            if (blinkTicks % 10 < 5) {
                graphics.setColor(0);
                graphics.fillRect((canvas.getWidth() - font.stringWidth(pressKeyText)) / 2, pressKeyBar.y - font.lineHeight() - 2,
                        font.stringWidth(pressKeyText), font.lineHeight());
                font.drawString(graphics, pressKeyText, (canvas.getWidth() - font.stringWidth(pressKeyText)) / 2,
                        pressKeyBar.y - font.lineHeight() - 2);
            }
            graphics.setColor(0);
            graphics.fillRect(0, pressKeyBar.y, canvas.getWidth(), pressKeyBar.height);
            pressKeyBar.paint(graphics);
        } else {
            // Tiles the 90-pixel left column along the top with as many whole tiles as fit; a
            // 30-pixel tile repeats three times.
            for (int i = 0; i < 90 / sideTile.width; i++) {
                sideTile.setPosition(sideTile.width * i, 0);
                sideTile.paint(graphics);
            }
            graphics.setColor(266305);
            graphics.fillRect(90, 0, canvas.getWidth() - 90, canvas.getHeight());
            cornerImage.paint(graphics);
            footerImage.paint(graphics);
            // Every state except the four menu states draws a title frame and then its own
            // content.
            if (!state.equals("a") && !state.equals("q") && !state.equals("4") && !state.equals("3")) {
                if (state.equals("d")) {
                    titles.setFrame(5);
                    titles.paint(graphics);
                    panel.paint(graphics, true);
                } else if (state.equals("buy")) {
                    titles.setFrame(13);
                    titles.paint(graphics);
                    panel.paint(graphics, true);
                } else if (!state.equals("b") && !state.equals("1")) {
                    if (state.equals("e")) {
                        titles.setFrame(12);
                        titles.paint(graphics);
                        for (int i = 0; i < helpTitles.length; i++) {
                            // The selected help entry uses button frame 0 and the others frame 1.
                            if (i == this.selection) {
                                button.setFrame(0);
                            } else {
                                button.setFrame(1);
                            }
                            button.setPosition(90 + (canvas.getWidth() - 90 - button.width) / 2,
                                    helpListLayout[0] + (button.height + helpListLayout[1]) * i);
                            button.paint(graphics);
                            UiPanel.drawShadow(graphics, 90, button.y, canvas.getWidth() - 90, 0, (byte) -1);
                            if (font.stringWidth(helpTitles[i]) > button.width) {
                                // titles wider than the button scroll inside it
                                if (helpScroll + font.stringWidth(helpTitles[i]) + font.stringWidth(helpTitles[i]) / 2 < button.width) {
                                    // The scroll restarts once helpScroll drops below button width
                                    // minus one and a half title widths; with a 100-pixel button
                                    // and a 120-pixel title that is past -80.
                                    helpScroll = 5;
                                } else {
                                    helpScroll--;
                                }
                                graphics.setClip(button.x, 0, button.width, canvas.getHeight());
                                font.drawString(graphics, helpTitles[i], button.x + helpScroll,
                                        button.y + (button.height - font.lineHeight()) / 2);
                                graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                            } else {
                                font.drawString(graphics, helpTitles[i], 90 + (canvas.getWidth() - 90 - font.stringWidth(helpTitles[i])) / 2,
                                        button.y + (button.height - font.lineHeight()) / 2);
                            }
                            UiPanel.drawShadow(graphics, 90, button.y + button.height, canvas.getWidth() - 90, 0, (byte) 1);
                        }
                    } else if (state.equals("j")) {
                        titles.setFrame(7);
                        titles.paint(graphics);
                        drawChoice(graphics, this.selection, newSeasonQuestion, new String[]{GameScreen.labelYes, GameScreen.labelNo});
                    } else if (!state.equals("f") && !state.equals("g") && !state.equals("h")) {
                        if (state.equals("i")) {
                            titles.setFrame(6);
                            titles.paint(graphics);
                            animateArrows();
                            for (int i = 0; i < optionIds.length; i++) {
                                // Rows are spaced by two text lines plus a button; with lineHeight
                                // 12 and 20-pixel buttons they start at 87, 131 and 175.
                                int top = 75 + font.lineHeight() + (font.lineHeight() + button.height + font.lineHeight()) * i;
                                // The row with id 2 carries its label on the button itself. Toggle
                                // rows put the label above and the on/off value on the button,
                                // between arrows.
                                if (optionIds[i] == 2) {
                                    UiPanel.drawShadow(graphics, 90, top, canvas.getWidth() - 90, 2, (byte) -1);
                                    UiPanel.drawShadow(graphics, 90, top + button.height, canvas.getWidth() - 90, 1, (byte) 1);
                                    button.setFrame(i == this.selection ? 0 : 1);
                                    button.setPosition(90 + (canvas.getWidth() - 90 - button.width) / 2, top);
                                    button.paint(graphics);
                                    font.drawString(graphics, optionNames[i], 90 + (canvas.getWidth() - 90 - font.stringWidth(optionNames[i])) / 2,
                                            button.y - (font.lineHeight() - button.height) / 2);
                                } else {
                                    font.drawString(graphics, optionNames[i], 90 + (canvas.getWidth() - 90 - font.stringWidth(optionNames[i])) / 2,
                                            top - (font.lineHeight() + font.lineHeight() / 2));
                                    UiPanel.drawShadow(graphics, 90, top, canvas.getWidth() - 90, 2, (byte) -1);
                                    UiPanel.drawShadow(graphics, 90, top + button.height, canvas.getWidth() - 90, 1, (byte) 1);
                                    button.setFrame(i == this.selection ? 0 : 1);
                                    button.setPosition(90 + (canvas.getWidth() - 90 - button.width) / 2, top);
                                    button.paint(graphics);
                                    String value = "";
                                    if (optionIds[i] == 0) {
                                        value = onOffTexts[((GameScreen) canvas).musicOn ? 0 : 1];
                                    } else if (optionIds[i] == 1) {
                                        value = onOffTexts[((GameScreen) canvas).vibrationOn ? 0 : 1];
                                    }
                                    font.drawString(graphics, value, 90 + (canvas.getWidth() - 90 - font.stringWidth(value)) / 2,
                                            button.y - (font.lineHeight() - button.height) / 2);
                                    // Only the selected row's arrows bounce.
                                    int offset = this.arrowOffset;
                                    if (i != this.selection) {
                                        offset = 0;
                                    }
                                    drawArrow(graphics, 2, button.x - 2 - ARROW_SIZE[1] - offset, button.y + (button.height - ARROW_SIZE[0]) / 2,
                                            ARROW_SIZE[0], ARROW_SIZE[1]);
                                    drawArrow(graphics, 3, button.x + button.width + 2 + offset, button.y + (button.height - ARROW_SIZE[0]) / 2,
                                            ARROW_SIZE[0], ARROW_SIZE[1]);
                                }
                            }
                        } else if (!state.equals("o") && !state.equals("p")) {
                            if (state.equals("n")) {
                                titles.setFrame(7);
                                titles.paint(graphics);
                                drawChoice(graphics, newGameIndex, null, newGameOptions);
                            } else if (state.equals("u")) {
                                titles.setFrame(11);
                                titles.paint(graphics);
                                // League table: each column is a seventh of the box. Header 0 sits
                                // in column 0, and the other headers skip column 1, which holds
                                // the team icon.
                                int left = (canvas.getWidth() - tableBox[1]) / 2;
                                UiPanel.drawFrame(graphics, left, tableBox[0], tableBox[1], tableHeight);
                                int column = tableBox[1] / 7;
                                for (int header = 0; header < 6; header++) {
                                    if (header + this.columnOffset < this.tableHeaders.length) {
                                        int slot = header == 0 ? header : header + 1;
                                        font.drawString(graphics, this.tableHeaders[header == 0 ? header : header + this.columnOffset],
                                                left + slot * column + (column - font.stringWidth(this.tableHeaders[header])) / 2, tableBox[0] + 4);
                                    }
                                }
                                int line = 0;
                                int top = tableBox[0] + font.lineHeight() + 8;
                                // Draws rowsPerPage rows starting at selection. Stripes alternate
                                // on row parity, so each stripe stays with its row while
                                // scrolling.
                                for (int row = this.selection; row < rowsPerPage + this.selection; row++) {
                                    int rowTop = top + rowHeight * line;
                                    if (row % 2 == 0) {
                                        graphics.setColor(2451639);
                                    } else {
                                        graphics.setColor(10393);
                                    }
                                    graphics.fillRect(left, rowTop, tableBox[1], rowHeight);
                                    font.drawString(graphics, new StringBuffer().append(row + 1).append(".").toString(),
                                            left + (column - font.stringWidth(new StringBuffer().append(row + 1).append(".").toString()))
                                            / 2, rowTop + (rowHeight - font.lineHeight()) / 2);
                                    teamIcons.setFrame(tableRows[row][0]);
                                    teamIcons.setPosition(left + column + (column - teamIcons.width) / 2, rowTop + (rowHeight - teamIcons.height) / 2);
                                    teamIcons.paint(graphics);
                                    // Value columns start at columnOffset and stop after five
                                    // columns or at the last header; value col comes from
                                    // tableRows column col + 1.
                                    for (int col = this.columnOffset; col < Math.min(this.columnOffset + 7 - 2, this.tableHeaders.length - 1); col++) {
                                        font.drawString(graphics,
                                                new StringBuffer().append(tableRows[row][col + 1]).append("").toString(),
                                                left + column * (2 + col - this.columnOffset) + (column - font.stringWidth(new StringBuffer()
                                                .append(tableRows[row][col + 1]).append("").toString())) / 2,
                                                rowTop + (rowHeight - font.lineHeight()) / 2);
                                    }
                                    line++;
                                }
                                // The down arrow shows while more rows lie below the page, counted
                                // against eight; the up arrow shows while selection is above 0.
                                if (rowsPerPage + this.selection < 8) {
                                    drawArrow(graphics, 1, left + tableBox[1] / 2, tableBox[0] + tableHeight + UiPanel.shadowColors.length + 2,
                                            ARROW_SIZE[0], ARROW_SIZE[1]);
                                }
                                if (this.selection > 0) {
                                    drawArrow(graphics, 0, left + tableBox[1] / 2 - ARROW_SIZE[0], tableBox[0] + tableHeight + UiPanel.shadowColors.length + 2,
                                            ARROW_SIZE[0], ARROW_SIZE[1]);
                                }
                                // Column arrows point to the hidden side: right while at offset 0
                                // with more than seven headers, left once shifted.
                                if (this.columnOffset == 0 && 7 < this.tableHeaders.length) {
                                    drawArrow(graphics, 3, left + tableBox[1], tableBox[0] + tableHeight / 2 + UiPanel.shadowColors.length + 2,
                                            ARROW_SIZE[0], ARROW_SIZE[1]);
                                }
                                if (this.columnOffset > 0) {
                                    drawArrow(graphics, 2, left + tableBox[1], tableBox[0] + tableHeight / 2 + UiPanel.shadowColors.length + 2,
                                            ARROW_SIZE[0], ARROW_SIZE[1]);
                                }
                            } else if (!state.equals("w") && !state.equals("y") && !state.equals("x")) {
                                if (!state.equals("r") && !state.equals("s")) {
                                    if (state.equals("t")) {
                                        titles.setFrame(8);
                                        titles.paint(graphics);
                                        int left = (canvas.getWidth() - tableBox[1]) / 2;
                                        UiPanel.drawFrame(graphics, left, tableBox[0], tableBox[1], tableHeight);
                                        int column = tableBox[1] / 7;
                                        // Result table: header 0 sits at the left and header 1 is
                                        // centred on the separator column.
                                        font.drawString(graphics, resultHeaders[0], resultColumns[0], tableBox[0] + 4);
                                        font.drawString(graphics, resultHeaders[1], resultColumns[2] - font.stringWidth(resultHeaders[1]) / 2, tableBox[0] + 4);
                                        int line = 0;
                                        int top = tableBox[0] + font.lineHeight() + 8;
                                        for (int row = this.selection; row < rowsPerPage + this.selection; row++) {
                                            int rowTop = top + rowHeight * line;
                                            if (row % 2 == 0) {
                                                graphics.setColor(2451639);
                                            } else {
                                                graphics.setColor(10393);
                                            }
                                            graphics.fillRect(left, rowTop, tableBox[1], rowHeight);
                                            font.drawString(graphics, new StringBuffer().append(row + 1).append(".").toString(),
                                                    left + (column
                                                    - font.stringWidth(new StringBuffer().append(row + 1).append(".").toString()))
                                                    / 2, rowTop + (rowHeight - font.lineHeight()) / 2);
                                            teamIcons.setFrame(tableRows[row][0]);
                                            teamIcons.setPosition(resultColumns[1], rowTop + 4);
                                            teamIcons.paint(graphics);
                                            // long abbreviations scroll once per frame
                                            if (font.stringWidth(teamAbbreviations[tableRows[row][0]]) > abbreviationWidth) {
                                                // An abbreviation wider than abbreviationWidth
                                                // scrolls left one pixel per paint inside its clip
                                                // window and restarts at abbreviationWidth once
                                                // fully past. Shorter ones are right-aligned under
                                                // the icon.
                                                if (!homeScrolled) {
                                                    if (homeScroll < -font.stringWidth(teamAbbreviations[tableRows[row][0]]) - abbreviationWidth) {
                                                        homeScroll = abbreviationWidth;
                                                        homeScrolled = true;
                                                    } else {
                                                        homeScroll--;
                                                        homeScrolled = true;
                                                    }
                                                }
                                                graphics.setClip(teamIcons.x + (teamIcons.width - abbreviationWidth), teamIcons.y + teamIcons.height + 4,
                                                        abbreviationWidth, font.lineHeight());
                                                font.drawString(graphics, teamAbbreviations[tableRows[row][0]],
                                                        teamIcons.x + (teamIcons.width - abbreviationWidth) + homeScroll,
                                                        teamIcons.y + teamIcons.height + 4);
                                                graphics.setClip(0, 0, canvas.getWidth(),
                                                        canvas.getHeight());
                                            } else {
                                                font.drawString(graphics, teamAbbreviations[tableRows[row][0]],
                                                        teamIcons.x + (teamIcons.width - font.stringWidth(teamAbbreviations[tableRows[row][0]])),
                                                        teamIcons.y + teamIcons.height + 4);
                                            }
                                            teamIcons.setFrame(tableRows[row][1]);
                                            teamIcons.setPosition(resultColumns[3], rowTop + 4);
                                            teamIcons.paint(graphics);
                                            if (font.stringWidth(teamAbbreviations[tableRows[row][1]]) > abbreviationWidth) {
                                                if (!awayScrolled) {
                                                    if (awayScroll < -font.stringWidth(teamAbbreviations[tableRows[row][1]]) - abbreviationWidth) {
                                                        awayScroll = abbreviationWidth;
                                                        awayScrolled = true;
                                                    } else {
                                                        awayScroll--;
                                                        awayScrolled = true;
                                                    }
                                                }
                                                graphics.setClip(teamIcons.x + (teamIcons.width - abbreviationWidth), teamIcons.y + teamIcons.height + 4,
                                                        abbreviationWidth, font.lineHeight());
                                                font.drawString(graphics, teamAbbreviations[tableRows[row][1]],
                                                        teamIcons.x + (teamIcons.width - abbreviationWidth) + awayScroll,
                                                        teamIcons.y + teamIcons.height + 4);
                                                graphics.setClip(0, 0, canvas.getWidth(),
                                                        canvas.getHeight());
                                            } else {
                                                font.drawString(graphics, teamAbbreviations[tableRows[row][1]],
                                                        teamIcons.x + (teamIcons.width - font.stringWidth(teamAbbreviations[tableRows[row][1]])),
                                                        teamIcons.y + teamIcons.height + 4);
                                            }
                                            font.drawString(graphics, " : ", resultColumns[2], rowTop + (rowHeight - font.lineHeight()) / 2);
                                            // 999 marks a match that has not been played yet
                                            if (tableRows[row][2] != 999) {
                                                font.drawString(graphics,
                                                        new StringBuffer().append(tableRows[row][2]).append("").toString(),
                                                        resultColumns[2] - font.stringWidth(new StringBuffer().append(tableRows[row][2])
                                                        .append("").toString()), rowTop + (rowHeight - font.lineHeight()) / 2);
                                                font.drawString(graphics,
                                                        new StringBuffer().append(tableRows[row][3]).append("").toString(),
                                                        resultColumns[2] + font.stringWidth(" : "), rowTop + (rowHeight - font.lineHeight()) / 2);
                                            }
                                            line++;
                                        }
                                        if (rowsPerPage + this.selection < tableRows.length) {
                                            drawArrow(graphics, 1, left + tableBox[1] / 2, tableBox[0] + tableHeight + UiPanel.shadowColors.length + 2,
                                                    ARROW_SIZE[0], ARROW_SIZE[1]);
                                        }
                                        if (this.selection > 0) {
                                            drawArrow(graphics, 0, left + tableBox[1] / 2 - ARROW_SIZE[0], tableBox[0] + tableHeight + UiPanel.shadowColors.length + 2,
                                                    ARROW_SIZE[0], ARROW_SIZE[1]);
                                        }
                                        // Cleared after all rows are drawn, so the next paint can
                                        // advance each scroll by one pixel again.
                                        homeScrolled = false;
                                        awayScrolled = false;
                                    } else if (state.equals("v")) {
                                        titles.setFrame(3);
                                        titles.paint(graphics);
                                        // Three record buttons: the first two show score and
                                        // totalScore, and the third shows the selected skill
                                        // name between bouncing arrows.
                                        for (int i = 0; i < recordTitles.length; i++) {
                                            button.setFrame(0);
                                            if (i == 2 && ((GameScreen) canvas).skillCount - 1 < this.selection) {
                                                button.setFrame(1);
                                            }
                                            button.setPosition(90 + (canvas.getWidth() - 90 - button.width) / 2,
                                                    69 + (button.height + font.lineHeight() + font.lineHeight() / 2) * i);
                                            UiPanel.drawShadow(graphics, 90, button.y, canvas.getWidth() - 90, 0, (byte) -1);
                                            UiPanel.drawShadow(graphics, 90, button.y + button.height, canvas.getWidth() - 90, 0, (byte) 1);
                                            button.paint(graphics);
                                            font.drawString(graphics, recordTitles[i], 90 + (canvas.getWidth() - 90 - font.stringWidth(recordTitles[i])) / 2,
                                                    button.y - UiPanel.shadowColors.length - font.lineHeight());
                                            if (i < 2) {
                                                String value = "";
                                                if (i == 0) {
                                                    value = new StringBuffer().append(((GameScreen) canvas).score).append("")
                                                            .toString();
                                                } else if (i == 1) {
                                                    value = new StringBuffer().append(((GameScreen) canvas).totalScore).append("")
                                                            .toString();
                                                }
                                                font.drawString(graphics, value, button.x + (button.width - font.stringWidth(value)) / 2,
                                                        button.y + (button.height - font.lineHeight()) / 2);
                                            } else if (skillNames.length > 0) {
                                                font.drawString(graphics, skillNames[this.selection],
                                                        button.x + (button.width - font.stringWidth(skillNames[this.selection])) / 2,
                                                        button.y + (button.height - font.lineHeight()) / 2);
                                                animateArrows();
                                                drawArrow(graphics, 2, button.x - ARROW_SIZE[1] - 2 - this.arrowOffset,
                                                        button.y + (button.height - ARROW_SIZE[0]) / 2, ARROW_SIZE[0], ARROW_SIZE[1]);
                                                drawArrow(graphics, 3, button.x + button.width + 2 + this.arrowOffset,
                                                        button.y + (button.height - ARROW_SIZE[0]) / 2, ARROW_SIZE[0], ARROW_SIZE[1]);
                                            }
                                        }
                                        if (((GameScreen) canvas).skillCount > 0) {
                                            if (skillAnimations[0].y == 260 - skillAnimations[0].height) {
                                                skillAnimations[0].setPosition(skillAnimations[0].x, skillAnimations[0].y - tickerLift);
                                                skillAnimations[1].setPosition(skillAnimations[1].x, skillAnimations[1].y - tickerLift);
                                            }
                                            // With more than one skill unlocked the animation
                                            // always shows; with one, only while selection is 0.
                                            // The intro layers show while playingSkill is 0,
                                            // otherwise the running clip.
                                            if (((GameScreen) canvas).skillCount > 1) {
                                                if (playingSkill == 0) {
                                                    skillAnimations[0].paint(graphics);
                                                    skillAnimations[1].paint(graphics);
                                                } else {
                                                    skillAnimations[playingSkill + 1].paint(graphics);
                                                }
                                            } else if (this.selection == 0) {
                                                if (playingSkill == 0) {
                                                    skillAnimations[0].paint(graphics);
                                                    skillAnimations[1].paint(graphics);
                                                } else {
                                                    skillAnimations[playingSkill + 1].paint(graphics);
                                                }
                                            }
                                        }
                                        UiPanel.drawShadow(graphics, 90, 260 - tickerLift, canvas.getWidth() - 90, 0, (byte) -1);
                                        UiPanel.drawShadow(graphics, 90, 260 + font.lineHeight() - tickerLift, canvas.getWidth() - 90, 0, (byte) 1);
                                        // The ticker moves one pixel per paint and wraps after the
                                        // width of the text plus two spaces. The text is drawn
                                        // twice, so with a 108-pixel repeat the second copy lands
                                        // exactly where the first began.
                                        scrollX++;
                                        if (scrollX > font.stringWidth(new StringBuffer().append(tickerText).append("  ").toString())) {
                                            scrollX = 0;
                                        }
                                        graphics.setClip(90, 260 - tickerLift, canvas.getWidth() - 90, font.lineHeight());
                                        font.drawString(graphics,
                                                new StringBuffer().append(tickerText).append("  ").append(tickerText).toString(),
                                                90 - scrollX, 260 - tickerLift);
                                        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                                    } else if (state.equals("0") || state.equals("2")) {
                                        UiPanel.drawFrame(graphics, GameScreen.popupBounds[0], GameScreen.popupBounds[1],
                                                GameScreen.popupBounds[2], GameScreen.popupBounds[3]);
                                        panel.paint(graphics, true);
                                    }
                                } else {
                                    titles.setFrame(9);
                                    titles.paint(graphics);
                                    // The formation screen steps and draws the player animation on
                                    // every paint.
                                    player.update();
                                    player.draw(graphics);
                                    animateArrows();
                                    for (int i = 0; i < 2; i++) {
                                        UiPanel.drawShadow(graphics, 90, formationRows[i], canvas.getWidth() - 90, 0, (byte) -1);
                                        UiPanel.drawShadow(graphics, 90, formationRows[i] + button.height, canvas.getWidth() - 90, 0, (byte) 1);
                                        // Frame |i - selection| gives frame 0 to the selected row,
                                        // and the factor (1 - |i - selection|) lets only that
                                        // row's arrows bounce.
                                        button.setFrame(Math.abs(i - this.selection));
                                        button.setPosition(90 + (canvas.getWidth() - 90 - button.width) / 2, formationRows[i]);
                                        button.paint(graphics);
                                        drawArrow(graphics, 2, button.x - ARROW_SIZE[1] - 2 - (1 - Math.abs(i - this.selection)) * this.arrowOffset,
                                                formationRows[i] + (button.height - ARROW_SIZE[0]) / 2, ARROW_SIZE[0], ARROW_SIZE[1]);
                                        drawArrow(graphics, 3, button.x + button.width + 2 + (1 - Math.abs(i - this.selection)) * this.arrowOffset,
                                                formationRows[i] + (button.height - ARROW_SIZE[0]) / 2, ARROW_SIZE[0], ARROW_SIZE[1]);
                                        if (i == 0) {
                                            // Row 0 shows the first three counts of the formation
                                            // as "a-b-c"; row 1 shows the style name.
                                            String shape = new StringBuffer().append(GameScreen.formations[tactics[0]][0]).append("-")
                                                    .append(GameScreen.formations[tactics[0]][1]).append("-").append(GameScreen.formations[tactics[0]][2])
                                                    .toString();
                                            font.drawString(graphics, shape, 90 + (canvas.getWidth() - 90 - font.stringWidth(shape)) / 2,
                                                    formationRows[i] + (button.height - font.lineHeight()) / 2);
                                        } else {
                                            font.drawString(graphics, styleNames[tactics[1]],
                                                    90 + (canvas.getWidth() - 90 - font.stringWidth(styleNames[tactics[1]])) / 2,
                                                    formationRows[i] + (button.height - font.lineHeight()) / 2);
                                        }
                                    }
                                    UiPanel.drawAll(graphics, pitchPosition[0], pitchPosition[1], this.selection != 0, true);
                                }
                            } else {
                                if (state.equals("y")) {
                                    titles.setFrame(0);
                                } else {
                                    titles.setFrame(10);
                                }
                                titles.paint(graphics);
                                int boxHeight = teamIcons.height + 12 + font.lineHeight();
                                int leftLabel = 0;
                                int rightLabel = 1;
                                // When the first value of getActivePair() is not 0, the two side
                                // labels swap places.
                                if (((GameScreen) canvas).getActivePair()[0] != 0) {
                                    leftLabel = 1;
                                    rightLabel = 0;
                                }
                                font.drawString(graphics, versusTexts[leftLabel], (90 - font.stringWidth(versusTexts[leftLabel])) / 2, 45 - font.lineHeight());
                                font.drawString(graphics, versusTexts[2], (canvas.getWidth() - font.stringWidth(versusTexts[2])) / 2,
                                        50 + (boxHeight - font.lineHeight()) / 2 - font.lineHeight());
                                font.drawString(graphics, versusTexts[rightLabel], 90 + (canvas.getWidth() - 90 - font.stringWidth(versusTexts[rightLabel])) / 2,
                                        50 + (boxHeight - font.lineHeight()) / 2);
                                UiPanel.drawShadow(graphics, 0, 50, 90, 0, (byte) -1);
                                graphics.setColor(6235);
                                graphics.fillRect(0, 50, 90, boxHeight);
                                teamIcons.setFrame(0);
                                teamIcons.setPosition((90 - teamIcons.width) / 2, 54);
                                teamIcons.paint(graphics);
                                int nameTop = teamIcons.y + teamIcons.height + 4;
                                font.drawString(graphics, teamNames[0], (90 - font.stringWidth(teamNames[0])) / 2, nameTop);
                                int divider = 50 + (boxHeight - font.lineHeight()) / 2 + font.lineHeight() + UiPanel.shadowColors.length;
                                UiPanel.drawShadow(graphics, 90, divider, canvas.getWidth() - 90, 0, (byte) -1);
                                highlight.setFrame(highlight.getFrameCount() - 1);
                                if (state.equals("w") || state.equals("x")) {
                                    int team = ((GameScreen) canvas).getOpponentTeam();
                                    teamIcons.setFrame(team);
                                    teamIcons.setPosition(teamIconPosition[0], teamIconPosition[1]);
                                    highlight.setPosition(90, teamIcons.y + 4 + teamIcons.height + teamIcons.y - divider + font.lineHeight());
                                    // A team name wider than the icon plus 10 pixels on each side
                                    // scrolls left one pixel per paint inside a clip window, and
                                    // restarts when its end passes the window's left edge.
                                    if (teamIcons.x + (teamIcons.width - font.stringWidth(teamNames[team])) / 2 < teamIcons.x - 10) {
                                        teamNameScroll++;
                                        if (teamIcons.x + (teamIcons.width - font.stringWidth(teamNames[team])) / 2 - teamNameScroll + font.stringWidth(teamNames[team])
                                                < teamIcons.x - 10) {
                                            teamNameScroll = -teamIcons.x + (teamIcons.width - font.stringWidth(teamNames[team])) / 2 + font.stringWidth(teamNames[team]);
                                        }
                                    }
                                    graphics.setClip(teamIcons.x - 10, teamIcons.y + 4 + teamIcons.height, 10 + teamIcons.width + 10,
                                            canvas.getHeight());
                                    font.drawString(graphics, teamNames[team], teamIcons.x + (teamIcons.width - font.stringWidth(teamNames[team])) / 2 - teamNameScroll,
                                            teamIcons.y + 4 + teamIcons.height);
                                    graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                                    teamIcons.paint(graphics);
                                    highlight.paint(graphics);
                                }
                                UiPanel.drawShadow(graphics, -1, 50 + boxHeight, 90, 0, (byte) 1);
                                int stripeTop = 50 + boxHeight + UiPanel.shadowColors.length + 1;
                                graphics.setColor(19345);
                                graphics.fillRect(0, stripeTop, 90, 2);
                                animateArrows();
                                if (!state.equals("w") && !state.equals("x")) {
                                    UiPanel.drawStatChart(graphics, font, 90 + (canvas.getWidth() - 90) / 2, 185);
                                    // A strip of three icons and two gaps, clipped so a fourth,
                                    // sliding item shows only at the edge.
                                    int stripWidth = teamIcons.width * 3 + slideGap * 2;
                                    int stripLeft = 90 + (canvas.getWidth() - 90 - stripWidth) / 2;
                                    graphics.setClip(stripLeft - 2, 233, stripWidth + 4, teamIcons.height + 4);
                                    int step = 0;
                                    int centre = 0;
                                    // carousel of opponents, the second slot is the current pick
                                    for (int slot = 0; slot < 4; slot++) {
                                        int index;
                                        // At rest the slots show currentIndex and the next three,
                                        // wrapping past 6: currentIndex 5 gives indices 5, 6, 0,
                                        // 1. During a left slide they start from selection and sit
                                        // one slot further left, so the rising scrollX carries
                                        // them into place.
                                        if (slideDirection == -1) {
                                            if (this.selection + step > 6) {
                                                step = -this.selection;
                                            }
                                            index = this.selection + step;
                                            step++;
                                            // Once update() has made the target current, the left
                                            // slide is over and the direction returns to 0.
                                            if (this.selection == currentIndex) {
                                                slideDirection = 0;
                                            }
                                        } else {
                                            if (currentIndex + step > 6) {
                                                step = -currentIndex;
                                            }
                                            index = currentIndex + step;
                                            step++;
                                        }
                                        teamIcons.setFrame(opponentTeams[index]);
                                        teamIcons.setPosition(stripLeft + (teamIcons.width + slideGap) * slot + scrollX
                                                + (slideDirection == -1 ? (teamIcons.width + slideGap) * slideDirection : 0), 235);
                                        teamIcons.paint(graphics);
                                        if (slot == 1) {
                                            centre = index;
                                            // The pick is framed only at rest, when selection
                                            // equals currentIndex.
                                            if (this.selection == currentIndex) {
                                                graphics.setColor(16353025);
                                                graphics.drawRect(stripLeft + (teamIcons.width + slideGap) * slot - 1, teamIcons.y - 1, teamIcons.width + 2,
                                                        teamIcons.height + 2);
                                            }
                                        }
                                    }
                                    graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                                    teamIcons.setFrame(opponentTeams[centre]);
                                    int iconLeft = 90 + (canvas.getWidth() - 90 - teamIcons.width - 40) / 2;
                                    teamIcons.setPosition(iconLeft, 50 + (boxHeight - font.lineHeight()) / 2 + font.lineHeight() + UiPanel.shadowColors.length + 4);
                                    highlight.setPosition(90, 159 - font.lineHeight() - highlight.height / 2);
                                    teamIcons.paint(graphics);
                                    highlight.paint(graphics);
                                    // A new centre team restarts its name scroll at 0.
                                    if (shownTeam != centre) {
                                        shownTeam = centre;
                                        nameScroll = 0;
                                    }
                                    // A long name scrolls left in the space right of the icon and
                                    // restarts from the canvas's right edge once its end passes
                                    // the start of that space.
                                    if (teamIcons.x + teamIcons.width + 10 + font.stringWidth(teamNames[opponentTeams[centre]]) > canvas.getWidth() - 10) {
                                        nameScroll++;
                                        if (teamIcons.x + teamIcons.width + 10 - nameScroll + font.stringWidth(teamNames[opponentTeams[centre]]) < teamIcons.x + teamIcons.width + 10) {
                                            nameScroll = -(canvas.getWidth() - (teamIcons.x + teamIcons.width + 10));
                                        }
                                    }
                                    graphics.setClip(teamIcons.x + teamIcons.width + 5, teamIcons.y + teamIcons.height - font.lineHeight(),
                                            canvas.getWidth() - (teamIcons.x + teamIcons.width + 10),
                                            canvas.getHeight());
                                    font.drawString(graphics, teamNames[opponentTeams[centre]], teamIcons.x + teamIcons.width + 10 - nameScroll,
                                            teamIcons.y + teamIcons.height - font.lineHeight());
                                    graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                                    drawArrow(graphics, 2, stripLeft - ARROW_SIZE[1] - this.arrowOffset, 235 + (teamIcons.height - ARROW_SIZE[0]) / 2, ARROW_SIZE[0],
                                            ARROW_SIZE[1]);
                                    drawArrow(graphics, 3, stripLeft + stripWidth + this.arrowOffset, 235 + (teamIcons.height - ARROW_SIZE[0]) / 2, ARROW_SIZE[0], ARROW_SIZE[1]);
                                } else {
                                    // Kit states draw the tinted kit and the animated player, with
                                    // arrows in the left column.
                                    kitImage.paint(graphics);
                                    player.update();
                                    player.draw(graphics);
                                    drawArrow(graphics, 2, ARROW_SIZE[1] - this.arrowOffset, 201, ARROW_SIZE[0], ARROW_SIZE[1]);
                                    drawArrow(graphics, 3, 90 - ARROW_SIZE[1] * 2 + this.arrowOffset, 201, ARROW_SIZE[0], ARROW_SIZE[1]);
                                }
                            }
                        } else {
                            titles.setFrame(7);
                            titles.paint(graphics);
                            // The difficulty dialog shows heading 0 and option selection + 1 on a
                            // single button, with fixed arrows on either side.
                            drawChoice(graphics, 0, new String[]{difficultyTexts[0]}, new String[]{difficultyTexts[this.selection + 1]});
                            drawArrow(graphics, 2, button.x - 2 - ARROW_SIZE[1], button.y + (button.height - ARROW_SIZE[0]) / 2, ARROW_SIZE[0], ARROW_SIZE[1]);
                            drawArrow(graphics, 3, button.x + button.width + 2, button.y + (button.height - ARROW_SIZE[0]) / 2, ARROW_SIZE[0], ARROW_SIZE[1]);
                        }
                    } else {
                        titles.setFrame(12);
                        titles.paint(graphics);
                        panel.paint(graphics, true);
                    }
                } else {
                    titles.setFrame(4);
                    titles.paint(graphics);
                    if (state.equals("1")) {
                        UiPanel.drawFrame(graphics, GameScreen.popupBounds[0], GameScreen.popupBounds[1],
                                GameScreen.popupBounds[2], GameScreen.popupBounds[3]);
                        panel.paint(graphics, true);
                    } else {
                        UiPanel.drawShadow(graphics, 90, cupRows[0], canvas.getWidth() - 90, 0, (byte) -1);
                        cupFrame.setPosition(90 + (canvas.getWidth() - 90 - cupFrame.width) / 2, cupRows[0]);
                        cupFrame.paint(graphics);
                        cupBase.setPosition(90 + (canvas.getWidth() - 90 - cupBase.width) / 2, cupRows[1] + cups.height - cupBase.height / 2);
                        cupBase.paint(graphics);
                        if (cupCount > 0) {
                            // Counter in the form index/count, such as 2/5.
                            String counter = new StringBuffer().append(currentIndex + 1).append("/").append(cupCount).toString();
                            font.drawString(graphics, counter, cupBase.x + (cupBase.width - font.stringWidth(counter)) / 2, cupBase.y + cupBase.height + 2);
                        }
                        int frameLeft = cupFrame.x;
                        if (cupCount > 0) {
                            graphics.setClip(frameLeft, cupRows[1], cupFrame.width, cupFrame.height + cupBase.height / 2);
                            for (int i = 0; i < 2; i++) {
                                // Draws the current cup at scrollX and the target cup one slot
                                // away in the slide direction, both clipped to the frame, so they
                                // move together.
                                cups.setFrame(((GameScreen) canvas).trophies[i == 0 ? currentIndex : this.selection][1]);
                                cups.setPosition(90 + (canvas.getWidth() - 90 - cups.width) / 2 + scrollX + slideDirection * ((cups.width + slideGap) * i), cupRows[1]);
                                cups.paint(graphics);
                            }
                            graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                        }
                        highlight.setFrame(highlight.getFrameCount() - 1);
                        highlight.setPosition(90, cupRows[2]);
                        highlight.paint(graphics);
                        UiPanel.drawFrame(graphics, cupTextBox[0], cupTextBox[1], cupTextBox[2], cupTextBox[3]);
                        panel.paint(graphics, true);
                        if (cupCount > 0) {
                            drawArrow(graphics, 2, frameLeft - ARROW_SIZE[1], cupFrame.y + (cupFrame.height - ARROW_SIZE[1]) / 2, ARROW_SIZE[0], ARROW_SIZE[1]);
                            drawArrow(graphics, 3, frameLeft + cupFrame.width, cupFrame.y + (cupFrame.height - ARROW_SIZE[1]) / 2, ARROW_SIZE[0], ARROW_SIZE[1]);
                        }
                    }
                }
            } else {
                if (!state.equals("q") && !state.equals("4")) {
                    if (state.equals("3")) {
                        titles.setFrame(0);
                    } else {
                        titles.setFrame(7);
                    }
                } else {
                    titles.setFrame(1);
                }
                titles.paint(graphics);
                if (slideOffset >= 0) {
                    for (int i = 0; i < visibleItems; i++) {
                        if (i + menuScroll == menuIndex) {
                            // The highlighted entry uses frame icon*2 + 1, the others icon*2.
                            menuButtons.setFrame(menuIcons[menuSet][i + menuScroll] * 2 + 1);
                            if (visibleItems - 1 == menuIndex) {
                                // The newest button is drawn one row up plus slideOffset, so it
                                // slides down from the previous button's place. With 30-pixel
                                // buttons, offset 0 puts it one row up and offset 40 puts it in
                                // its own row.
                                menuButtons.setPosition(menuOrigin[0], menuOrigin[1] + (i - 1) * (menuButtons.height + 10) + slideOffset);
                            } else {
                                menuButtons.setPosition(menuOrigin[0], menuOrigin[1] + i * (menuButtons.height + 10));
                            }
                            menuButtons.paint(graphics);
                        } else {
                            menuButtons.setFrame(menuIcons[menuSet][i + menuScroll] * 2);
                            if (i < visibleItems - 1) {
                                menuButtons.setPosition(menuOrigin[0], menuOrigin[1] + i * (menuButtons.height + 10));
                            } else {
                                menuButtons.setPosition(menuOrigin[0], menuOrigin[1] + (i - 1) * (menuButtons.height + 10) + slideOffset);
                            }
                            menuButtons.paint(graphics);
                        }
                        // Dividers and scroll arrows appear only once the newest button is in
                        // place.
                        if (slideOffset >= menuButtons.height + 10) {
                            graphics.setColor(1057877);
                            graphics.fillRect(90, menuButtons.y + menuButtons.height + 3, canvas.getWidth() - 90, 2);
                            if (menuScroll > 0) {
                                drawArrow(graphics, 0, menuOrigin[0] + menuButtons.width / 2 - ARROW_SIZE[0] / 2, menuOrigin[1] - ARROW_SIZE[1], ARROW_SIZE[0], ARROW_SIZE[1]);
                            }
                            if (menuItems[menuSet].length - 8 > 0 && (menuScroll < Math.min(menuItems[menuSet].length - 8, menuIndex) || menuScroll == 0)) {
                                drawArrow(graphics, 1, menuOrigin[0] + menuButtons.width / 2 - ARROW_SIZE[0] / 2, menuOrigin[1] + visibleItems * (menuButtons.height + 10), ARROW_SIZE[0],
                                        ARROW_SIZE[1]);
                            }
                        }
                    }
                }
                // The lock covers the second main-menu row, which holds id 2 in both row layouts.
                if (!SoundManager.isEnabled() && slideOffset == menuButtons.height + 10 && state.equals("a")) {
                    lockIcon.setPosition(menuOrigin[0] + 2, menuOrigin[1] + menuButtons.height + 10);
                    lockIcon.paint(graphics);
                }
                if (visibleItems == Math.min(8, menuItems[menuSet].length)) {
                    highlight.setFrame(cursorFrame[0]);
                    // The highlight bar follows the visible position of menuIndex, one bar height
                    // per row below y 72.
                    highlight.setPosition(90, 72 + highlight.height * (menuIndex - menuScroll));
                    highlight.paint(graphics);
                }
            }
            // The mascot draws over every state that loaded it, except "p".
            if (mascot != null && !state.equals("p")) {
                mascot.paint(graphics);
            }
            // The "k" dialog draws over whatever this state left, listing labelYes first and
            // labelNo second.
            if (state.equals("k")) {
                titles.setFrame(7);
                titles.paint(graphics);
                drawChoice(graphics, this.selection, deleteQuestion, new String[]{GameScreen.labelYes, GameScreen.labelNo});
            }
        }
        ((GameScreen) canvas).drawFooter(graphics, leftLabel, rightLabel);
    }

    /**
     * Raises arrowOffset by 2 on every second call and resets it at 6, giving 0, 2, 4. paint()
     * calls it, so the bounce follows the paint rate.
     */
    private void animateArrows() {
        arrowTicks++;
        if (arrowTicks % 2 == 0) {
            arrowOffset += 2;
            if (arrowOffset == 6) {
                arrowOffset = 0;
                arrowTicks = 0;
            }
        }
    }

    /**
     * Compares by reference, so an equal but separate String still runs the full leave and enter
     * steps. It saves first when dirty, then calls leaveState() on the old state and enterState()
     * on the new one; resources are not reloaded.
     */
    public final void switchState(String newState) {
        if (this.state == newState) {
            return;
        }
        if (dirty) {
            ((GameScreen) canvas).saveState();
            dirty = false;
        }
        leaveState(this.state);
        this.state = newState;
        enterState(newState);
    }

    /**
     * Pauses the base screen and the menu music together; resume() only resumes the music.
     */
    public final void pause() {
        super.pause();
        music.pause();
    }

    public final void resume() {
        music.resume();
    }

    /**
     * Every incoming event is read as a state message, so one without arguments also clears
     * stateArgs.
     */
    public final void handleEvent(Message2 event) {
        switchState(parseState(event));
    }

    /**
     * Frees texts by the state current at disposal, then the sprites of every group that may be
     * loaded, the panel and the music, and saves once more when dirty. Afterwards state is null,
     * so any method that reads it would fail.
     */
    public final void dispose() {
        setLabels(null, null);
        if (state.equals(startStates[startStates.length - 1])) {
            leaveState(state);
            if (splashImage != null || pressKeyBar != null) {
                splashImage.release();
                splashImage = null;
                pressKeyBar.release();
                pressKeyBar = null;
            }
            if (logo != null) {
                logo.release();
                logo = null;
            }
            // Clears the rows of logoRegions; the final array itself stays.
            for (int i = 0; i < logoRegions.length; i++) {
                logoRegions[i] = null;
            }
            logoPosition = null;
            pressKeyText = null;
        } else if (state.equals("a")) {
            leaveState(state);
            aboutText = null;
            free(helpTitles);
            free(helpTexts);
            free(optionNames);
            free(newGameOptions);
            free(newSeasonQuestion);
            free(difficultyTexts);
        } else if (!state.equals("q") && !state.equals("4")) {
            if (!state.equals("r") && !state.equals("s")) {
                if (!state.equals("x") && !state.equals("w")) {
                    if (state.equals("y")) {
                        UiPanel.unloadLabels();
                    } else if (state.equals("v")) {
                        free(recordTitles);
                        free(skillNames);
                        tickerText = null;
                        GameScreen.releaseSprites(skillAnimations);
                        skillAnimations = null;
                    } else if (state.equals("p") || state.equals("o")) {
                        free(difficultyTexts);
                    }
                } else {
                    player.release();
                    player = null;
                }
            } else {
                player.release();
                player = null;
                UiPanel.unload();
                free(styleNames);
                free(difficultyTexts);
            }
        } else {
            free(teamAbbreviations);
            free(newSeasonQuestion);
            free(newGameOptions);
            free(this.tableHeaders);
            free(cupTexts);
            free(noCupText);
        }
        releaseSprite(kitImage);
        releaseSprite(teamIcons);
        releaseSprite(sideTile);
        releaseSprite(footerImage);
        releaseSprite(button);
        releaseSprite(mascot);
        releaseSprite(highlight);
        releaseSprite(titles);
        releaseSprite(cornerImage);
        releaseSprite(menuButtons);
        releaseSprite(cups);
        releaseSprite(cupFrame);
        releaseSprite(cupBase);
        releaseSprite(lockIcon);
        yesNo = null;
        free(onOffTexts);
        free(teamNames);
        free(versusTexts);
        free(deleteQuestion);
        free(resultHeaders);
        panel.clear();
        panel = null;
        music.release();
        music = null;
        if (dirty) {
            ((GameScreen) canvas).saveState();
        }
        state = null;
        free(stateArgs);
        font = null;
        cursorFrame = null;
        cursorStep = null;
        tableRows = null;
        cupTextArea = null;
        markers = null;
        pitchSize = null;
        markerSize = null;
        tactics = null;
    }

    /**
     * Clears both soft commands. The sound question is dropped after "l", and the text states
     * clear the shared panel so the next state starts empty.
     */
    private void leaveState(String oldState) {
        setLabels(null, null);
        if (oldState.equals("l")) {
            soundQuestion = null;
            return;
        }
        if (oldState.equals("d") || oldState.equals("f") || oldState.equals("g") || oldState.equals("h") || oldState.equals("j") || oldState.equals("j")
                || oldState.equals("b") || oldState.equals("1")) {
            panel.clear();
        }
    }

    /**
     * Draws a centred framed dialog: heading lines, then option lines, each a text line plus a
     * 6-pixel gap, with the button behind the selected option. Two heading and two option lines
     * with lineHeight 12 give a 78-pixel box at top 121 on a 320-pixel canvas.
     */
    private void drawChoice(Graphics graphics, int selected, String[] heading, String[] options) {
        int lines = options.length + (heading == null ? 0 : heading.length);
        int top = (canvas.getHeight() - font.lineHeight() * lines - 6 * (lines + 1)) / 2;
        UiPanel.drawFrame(graphics, (canvas.getWidth() - dialogSize[0]) / 2, top, dialogSize[0], font.lineHeight() * lines + 6 * (lines + 1));
        button.setFrame(0);
        // selected counts options only, so the button lands below all heading lines, centred on
        // that option's text line.
        button.setPosition((canvas.getWidth() - button.width) / 2,
                top + 6 + (selected + (heading == null ? 0 : heading.length)) * (font.lineHeight() + 6) + (font.lineHeight() - button.height) / 2);
        button.paint(graphics);
        for (int line = 0; line < lines; line++) {
            if (heading != null) {
                if (line < heading.length) {
                    font.drawString(graphics, heading[line], (canvas.getWidth() - font.stringWidth(heading[line])) / 2, top + 6 + line * (font.lineHeight() + 6));
                } else {
                    font.drawString(graphics, options[line - heading.length], (canvas.getWidth() - font.stringWidth(options[line - heading.length])) / 2,
                            top + 6 + line * (font.lineHeight() + 6));
                }
            } else {
                font.drawString(graphics, options[line], (canvas.getWidth() - font.stringWidth(options[line])) / 2, top + 6 + line * (font.lineHeight() + 6));
            }
        }
    }

    /**
     * Draws a filled triangle pointing up (0), down (1), left (2) or right (3). width is the base
     * length and height the depth, so left and right arrows swap them on screen. An outer triangle
     * in one colour is overlaid by one inset a pixel in another, which leaves an outline.
     */
    public static final void drawArrow(Graphics g, int direction, int x, int y, int width, int height) {
        switch (direction) {
            case 0:
                g.setColor(196864);
                g.fillTriangle(x + width / 2, y, x + width, y + height, x, y + height);
                g.setColor(16777215);
                g.fillTriangle(x + width / 2, y + 1, x + width - 1, y + height - 1, x + 1, y + height - 1);
                return;
            case 1:
                g.setColor(196864);
                g.fillTriangle(x, y, x + width, y, x + width / 2, y + height);
                g.setColor(16777215);
                g.fillTriangle(x + 1, y + 1, x + width - 1, y + 1, x + width / 2, y + height - 1);
                return;
            case 2:
                g.setColor(196864);
                g.fillTriangle(x + height, y, x + height, y + width, x, y + width / 2);
                g.setColor(16777215);
                g.fillTriangle(x + height - 1, y + 1, x + height - 1, y + width - 1, x + 1, y + width / 2);
                return;
            case 3:
                g.setColor(196864);
                g.fillTriangle(x, y, x + height, y + width / 2, x, y + width);
                g.setColor(16777215);
                g.fillTriangle(x + 1, y + 1, x + height - 1, y + width / 2, x + 1, y + width - 1);
                break;
            default:
                break;
        }
    }

    /**
     * Accepts null, since not every sprite is loaded in every state group.
     */
    private void releaseSprite(Sprite sprite) {
        if (sprite != null) {
            sprite.release();
        }
    }

    /**
     * Passes arrays and strings alike to recycle().
     */
    private void free(Object object) {
        recycle(object);
    }
}
