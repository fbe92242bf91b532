package unnamed;

public class Agent {

    /**
     * Eight key codes in direction order; negative values are not character codes.
     */
    public static final int[] keyCodes = {
            -1, -2, -4, -3, '1', '3', '7', '9'
    };
    /**
     * Row of the agent, in sixths of the screen height *
     */
    private int row;
    /**
     * Default agent sides *
     */
    public byte side = 0,
            otherSide = 1;
    /**
     * Agent state-machine *
     */
    private byte state = 0;
    /**
     * Direction: 0 up, 1 down, 2 right, 3 left, 4 to 7 the diagonals *
     */
    public byte direction = 0,
    /**
     * Side facing *
     */
    facing = 0;
    /**
     * Backups of facing before and after operations *
     */
    private byte lastDirection = direction,
            lastState = state;
    public byte
    /**
     * side of the owner-agent *
     */
    ownerSide,
    /**
     * Corresponding to the kind of Agent *
     */
    kind = 2;
    //-------------------------------------------------------------------------
    /**
     * Tunes the "stuckness" *
     */
    private byte stuckLimit = 30,
    /**
     * Counter of "stuckness" *
     */
    stuckCounter;
    /**
     * Check if stuckness occurred *
     */
    private boolean blocked;

    //---- Logic ---------------------------------------------------------------
    /**
     * Agent status *
     */
    public boolean active = true;
    /**
     * Primary agent coordinate X,Y,Z *
     */
    public int[] position = {0, 0, 0},
    /**
     * Future agent coordinate X,Y,Z after move operation *
     */
    nextPosition = {0, 0, 0},
    /**
     * Initial spawn position *
     */
    startPosition = {0, 0, 0};
    /**
     * Speed before any ramp or sprint *
     */
    private int[] baseSpeed = new int[3];
    /**
     * Computed speed *
     */
    public int[] speed = new int[3];
    /**
     * Speed when running *
     */
    private int[] fastSpeed = new int[3];
    /**
     * Chosen direction *
     */
    public byte queuedDirection = -1;
    /**
     * Constant size (width, height) *
     */
    public final int[] size = {100, 100},
    /**
     * Reach for taking the ball (width, height) *
     */
    reach = {180, 180};
    /**
     * Origin of the agent's zone *
     */
    private int[] zoneOffset = new int[2],
    /**
     * Size of the agent's zone *
     */
    zoneSize = new int[2];
    /**
     * Offsets (used by conditionals) *
     */
    public int[] offset = new int[2],
    /**
     * extents (used by conditionals) *
     */
    extent = new int[2];
    /**
     * Index of the agent in the model's depth order *
     */
    public int orderIndex;
    /**
     * Whether to perform move operation or not *
     */
    public boolean moveRequested;
    /**
     * Pause limit end frame *
     */
    private int pauseFrames;
    /**
     * Pause time delays *
     */
    private final byte[] delays = {(byte) (1.f / 3.f * 60),
            (byte) (1.f / 2.f * 60)};
    /**
     * Counter to pause agent to same frame *
     */
    public int pauseTimer = -1;
    /**
     * Whether chasing or not target *
     */
    private boolean chasing = false;
    /**
     * Deciding the escape way *
     */
    private byte preferredSide = 2;
    private int verticalSign = 1;
    /**
     * False while the agent passes through others *
     */
    public boolean solid = true;
    /**
     * Frames since the agent stopped colliding *
     */
    private int solidCooldown;
    /**
     * Frames without collisions, and the factors of safeGap *
     */
    private int solidCooldownMax = 15,
    patrolRange = 35,//pixels
    jitter = 10;//pixels
    /**
     * Agent's space needed to move around other agents *
     */
    private int safeGap = 0;
    /**
     * True while the agent breaks away after winning the ball *
     */
    private boolean breakingAway;
    private int[] breakawayFrom = new int[3],
            breakawayRange = new int[2];
    private byte breakawaySide = -1;
    private int[] sightRange = {2000, 2000};
    public boolean[] collisions = {false, false, false};
    private boolean pressing;
    private int actionType = 0;
    private boolean actionActive;
    private byte actionFrames;
    private byte[] routeModes = new byte[2];
    private int[] routePoints = new int[3];
    private byte routeIndex;
    private boolean routeActive;
    private boolean nearLimit;
    private int turnMargin, sideMargin, shotLine;
    private byte subState = 0;
    public int[] stats = new int[2];
    public byte trick = 0;
    private int idleCounter;
    private int stepSize = 30;
    public boolean sprinting;
    private int[] push = {0, 0};
    private byte pushFrames = -1;
    private int rampStep = 0;
    public boolean slowingDown = false;
    private int[] goal = {0, 0, 0};
    private int chancePercent;
    private boolean wantsAction = false;
    private int actionCounter = 0;
    private byte difficulty = 0;
    private boolean slowed = false;
    private int slowedFrames = 0;

    /**
     * Halves all speeds for the slowdown; updateSlowdown keeps reapplying the half each frame
     * because refreshSpeeds may otherwise restore full speed.
     */
    public void startSlowdown() {
        speed[0] = fastSpeed[0] = baseSpeed[0] / 2;
        speed[1] = fastSpeed[1] = baseSpeed[1] / 2;
        speed[2] = fastSpeed[2] = baseSpeed[2] / 2;
        slowedFrames = 0;
        slowed = true;
    }

    /**
     * The slowdown lasts 31 calls: slowedFrames is compared before its post-increment, so values
     * 0..30 pass, then speeds return to base. Note it can be called more than once per frame by
     * different update paths, shortening the real time.
     */
    private void updateSlowdown() {
        if (slowed) {
            if (slowedFrames++ >= 30) {
                slowedFrames = 0;
                slowed = false;
                speed[0] = fastSpeed[0] = baseSpeed[0];
                speed[1] = fastSpeed[1] = baseSpeed[1];
                speed[2] = fastSpeed[2] = baseSpeed[2];
            } else {
                speed[0] = fastSpeed[0] = baseSpeed[0] / 2;
                speed[1] = fastSpeed[1] = baseSpeed[1] / 2;
                speed[2] = fastSpeed[2] = baseSpeed[2] / 2;
            }
        }
    }

    /**
     * Returns a flat 25 when i <= j, otherwise grows by 100/480 per unit of i - j, e.g. i - j =
     * 480 gives 125. The result is then scaled by percent, which depends on difficulty and
     * ownerSide: e.g. difficulty 2 with ownerSide 1 gives 125 * 175 / 100 = 218. Integer division
     * truncates at each step.
     */
    public int shotBandWidth(int i, int j) {
        int percent = 100;
        if (difficulty == 1) {
            percent = ownerSide == 0 ? 80 : 150;
        } else if (difficulty == 2) {
            percent = ownerSide == 0 ? 60 : 175;
        }
        if (i <= j) {
            return 25 * percent / 100;
        }
        return ((i - j) * 100 / 480 + 25) * percent / 100;
    }

    public void startBreakaway(int[] from, int[] range) {
        breakingAway = true;
        breakawaySide = -1;
        breakawayFrom = from;
        breakawayRange = range;
    }

    /**
     * Only kinds other than 3 get a zone, speeds, margins and timing set up; kind 3 keeps zero
     * speeds and an empty zone. teamStats is the team's stat row, and the difficulty field
     * takes the stage.
     */
    public Agent(int[] spawn, byte kind, byte side, int[] extent, int[] offset,
                 int[] stats, int[] speed, int[] teamStats, byte stage) {
        this.kind = kind;
        setPosition(spawn);
        this.side = side;
        otherSide = side == 1 ? (byte) 0 : (byte) 1;
        // Kind 2 has no side gap; other kinds get (random(jitter) + 10) * patrolRange pixels, made
        // negative for side 0 so it pushes the other way in returnToZone.
        this.safeGap = kind == 2 ? 0 : (GameScreen.randomInt(jitter) + 10) * patrolRange;
        if (side == 1) {
            preferredSide = 2;
            verticalSign = -1;
        } else {
            safeGap *= -1;
            preferredSide = 3;
        }
        startPosition[0] = nextPosition[0] = spawn[0];
        startPosition[1] = nextPosition[1] = spawn[1];
        startPosition[2] = nextPosition[2] = spawn[2];
        //-------------------------------------------------------------
        if (kind != 3) {
            this.difficulty = stage;
            zoneOffset[0] = this.offset[0] = offset[0];
            zoneOffset[1] = this.offset[1] = offset[1];
            zoneSize[0] = this.extent[0] = extent[0];
            zoneSize[1] = this.extent[1] = extent[1];
            // Margins are random multiples of 50 below extent[1] rounded down to hundreds;
            // extent[1] under 100 gives random bound 0, whose result depends on GameScreen.randomInt.
            this.turnMargin = GameScreen.randomInt(extent[1] / 100) * 50;
            this.sideMargin = GameScreen.randomInt(extent[1] / 100) * 50;
            // row is in sixths of the screen height, 0..5; GameModel.pitchSize[1] must be at least 6
            // or this divides by zero.
            this.row = spawn[2] / (GameModel.pitchSize[1] / 6);
            this.stats[0] = stats[0];
            this.stats[1] = stats[1];
            for (int i = 0; i < speed.length; i++) {
                // Base speed is 4/5 of the given speed, e.g. 25 becomes 20; fastSpeed is 3/2 of
                // that, e.g. 30.
                baseSpeed[i] = speed[i] * 4 / 5;
            }
            System.arraycopy(baseSpeed, 0, this.speed, 0, this.speed.length);
            fastSpeed[0] = this.speed[0] * 3 / 2;
            fastSpeed[1] = this.speed[1] * 3 / 2;
            fastSpeed[2] = this.speed[2] * 3 / 2;
            // Higher teamStats[0] lowers stuckLimit from 30 by one per 10 points, so the agent is
            // declared blocked sooner.
            stuckLimit -= teamStats[0] / 10;
            // Pause length interpolates between delays[0] and delays[1] by teamStats[2] percent,
            // then is scaled by 15/20; e.g. delays 20 and 30 at 50 percent give (20 + 5) * 15 / 20
            // = 18 frames.
            pauseFrames = (delays[0] + (delays[1] - delays[0]) * teamStats[2] / 100) * 15 / 20;
            this.shotLine = (side == 1 ? GameModel.penaltyArea[1] / 2 + GameModel.pitchSize[1] / 20 : GameModel.pitchSize[1] - GameModel.penaltyArea[1]
                    - GameModel.pitchSize[1] / 40) + GameScreen.randomInt(GameModel.penaltyArea[1] / 2);
            this.chancePercent = 100 - stats[1];
        }
    }

    public void setPosition(int[] coords) {
        for (int i = 0; i < coords.length; i++) {
            position[i] = nextPosition[i] = coords[i];
        }
    }

    public void setCoordinate(int coord, int value) {
        position[coord] = value;
        nextPosition[coord] = value;
    }

    /**
     * Places the agent centred on a tile at coords (X, Z); Y is taken from the spawn height. Near
     * the agent's own edge row (top sixth for side 1, bottom sixth for side 0) it is shifted by
     * half the extent instead of the full extent so it stays on screen. Also clears every
     * behaviour flag, like reset.
     */
    public void placeAt(int[] coords) {
        position[0] = nextPosition[0] = coords[0] + offset[0] + extent[0] / 2;
        position[1] = nextPosition[1] = startPosition[1];
        if ((side == 1 && coords[1] < GameModel.pitchSize[1] / 6)
                || (side == 0 && coords[1] > GameModel.pitchSize[1] * 5 / 6)) {
            position[2] = nextPosition[2] = coords[1] + offset[1] + extent[1] / 2 * verticalSign;
        } else {
            position[2] = nextPosition[2] = coords[1] + offset[1] + extent[1] * verticalSign;
        }
        state = 0;
        pauseTimer = -1;
        subState = 0;
        actionActive = false;
        breakingAway = false;
        blocked = false;
        solid = true;
        direction = ownerSide == 0 ? (byte) 0 : (byte) 1;
    }

    public void reset() {
        for (int i = 0; i < position.length; i++) {
            position[i] = nextPosition[i] = startPosition[i];
        }
        state = 0;
        pauseTimer = -1;
        subState = 0;
        actionActive = false;
        breakingAway = false;
        solid = true;
        blocked = false;
        direction = ownerSide == 0 ? (byte) 0 : (byte) 1;
    }

    public void setGoal(int[] point) {
        for (int i = 0; i < point.length; i++) {
            goal[i] = point[i];
        }
    }

    /**
     * Moves at most 50 units per call on each of Z and X, snapping to the goal once within 50;
     * returns true only when already on the goal at entry, so the caller sees true one call after
     * arrival.
     */
    public boolean moveTowardGoal() {
        if (position[2] == goal[2] && position[0] == goal[0]) {
            return true;
        }
        if (Math.abs(position[2] - goal[2]) > 50) {
            position[2] = position[2] - 50 * (position[2] - goal[2]) / Math.abs(position[2] - goal[2]);
        } else {
            position[2] = goal[2];
        }
        if (Math.abs(position[0] - goal[0]) > 50) {
            position[0] = position[0] - 50 * (position[0] - goal[0]) / Math.abs(position[0] - goal[0]);
        } else {
            position[0] = goal[0];
        }
        return false;
    }

    /**
     * Checks only one axis: a non-zero deltaZ tests Z against the box rows, otherwise deltaX tests
     * X. Both zero means no move and counts as allowed.
     */
    private boolean canMoveBy(int[] zoneShift, int deltaZ, int deltaX) {
        if (deltaZ != 0) {
            if (position[2] + deltaZ >= zoneShift[1] + offset[1]
                    && position[2] + deltaZ <= zoneShift[1] + offset[1] + extent[1]) {
                return true;
            }
            return false;
        }
        if (deltaX != 0) {
            if (position[0] + deltaX >= zoneShift[0] + offset[0]
                    && position[0] + deltaX <= zoneShift[0] + offset[0] + extent[0]) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * box is {x, z, width, height}; se is an X,Y,Z position, so Y is ignored. Edges count as
     * inside.
     */
    public boolean isInside(int[] point, int[] box) {
        if (box[0] <= point[0] && point[0] <= box[0] + box[2]
                && box[1] <= point[2] && point[2] <= box[1] + box[3]) {
            return true;
        }
        return false;
    }

    /**
     * After this every array is null and any further call on the agent throws
     * NullPointerException.
     */
    public void release() {
        baseSpeed = null;
        speed = null;
        fastSpeed = null;
        position = null;
        nextPosition = null;
        startPosition = null;
        zoneOffset = null;
        zoneSize = null;
        offset = null;
        extent = null;
        breakawayFrom = null;
        breakawayRange = null;
        sightRange = null;
        collisions = null;
        routeModes = null;
        routePoints = null;
        stats = null;
        push = null;
        goal = null;
    }

    private void clearQueuedDirection() {
        queuedDirection = -1;
        if (state == 1) {
            state = 0;
        }
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setCollision(int index, boolean value) {
        collisions[index] = value;
    }

    public void clearCollisions() {
        collisions[1] = collisions[2] = collisions[0] = false;
    }

    /**
     * Picks the next behaviour per kind when the agent is blocked, near a limit or inactive.
     * Inactive agents go to 13 if idle-like (0, 13, 15, 16) or 14 otherwise, except state 8, which
     * is left unchanged. rollChance also clears "blocked".
     */
    private void updateState() {
        switch (kind) {
            case 0:
                if (active) {
                    if (row != 0 && row != 5) {
                        state = rollChance() ? 6 : state;
                        return;
                    }
                } else {
                    if (state != 8) {
                        if (!(state == 0 || state == 13
                                || state == 15 || state == 16)) {
                            state = 14;
                        } else {
                            state = 13;
                        }
                        return;
                    }
                }
                break;

            case 1:
                if (active) {
                    if (side == 0 && row >= 2 || side == 1 && row <= 3) {
                        state = rollChance() ? 7 : state;
                        return;
                    } else {
                        state = rollChance() ? 5 : state;
                        return;
                    }
                } else {
                    if (state != 8) {
                        if (!(state == 0 || state == 13
                                || state == 15 || state == 16)) {
                            state = 14;
                        } else {
                            state = 13;
                        }
                        return;
                    }
                }
                break;
            case 2:
                if (active) {
                    if (row != 2 && row != 3) {
                        // Kind 2 past its shot line and inside the field horizontally switches to
                        // state 3 and draws a fresh random shot line, so the next trigger happens
                        // at a different height.
                        if (nextPosition[2] * verticalSign > shotLine * verticalSign
                                && nextPosition[0] > (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) / 2
                                && nextPosition[0] < GameModel.pitchSize[0] - (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) / 2) {
                            state = 3;
                            shotLine = (side == 1 ? GameModel.penaltyArea[1] / 2 : GameModel.pitchSize[1] - GameModel.penaltyArea[1]) - GameModel.pitchSize[1] / 40 + GameScreen.randomInt(GameModel.penaltyArea[1] / 2);
                            return;
                        }
                    } else {
                        state = rollChance() ? 6 : state;
                        return;
                    }
                } else {
                    if (state != 8) {
                        if (!(state == 0 || state == 13
                                || state == 15 || state == 16)) {
                            state = 14;
                        } else {
                            state = 13;
                        }
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs one frame of the chosen action: 1 left, 2 right, 3 up, 4 down, 5 head toward the ball; 0 does
     * nothing. Leaving the zone cancels the action. Returns true after the 26th frame
     * (actionFrames 0..25), resetting the counter.
     */
    private boolean runAction(int[] ball, int[] zoneShift) {
        switch (actionType) {
            case 1:
                nextPosition[0] -= speed[1];
                faceLeft();
                state = 1;
                break;
            case 2:
                nextPosition[0] += speed[2];
                faceRight();
                state = 1;
                break;
            case 3:
                nextPosition[2] -= speed[0];
                faceUp();
                state = 1;
                break;
            case 4:
                nextPosition[2] += speed[0];
                faceDown();
                state = 1;
                break;
            case 5:
                moveToward(ball);
                break;
        }
        if (!isInside(nextPosition, new int[]{zoneShift[0] + zoneOffset[0], zoneShift[1]
                + zoneOffset[1], zoneSize[0], zoneSize[1]})) {
            actionType = 0;
            state = 0;
        }
        if (actionFrames >= 25) {
            actionActive = false;
            actionFrames = 0;
            return true;
        }
        actionFrames++;
        return false;
    }

    /**
     * Kind 2 drifts back into the field horizontally when outside it; chasing agents drift toward
     * preferredSide. If the sideways step plus safeGap would leave the allowed rows, returnToZone
     * takes over instead, except for kind 2 on the edge rows 0 and 5.
     */
    private void updateMovement(boolean hasBall, int[] ball, int[] zoneShift, int[] focusPosition) {
        int sign = 0;
        if (kind == 2) {
            if (position[0] < (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) / 2) {
                sign = speed[2];
            } else if (position[0] > GameModel.pitchSize[0] - (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) / 2) {
                sign = -speed[1];
            }
        } else if (chasing) {
            sign = preferredSide == 3 ? -speed[1] : speed[2];
        }
        if (!canMoveBy(zoneShift, 0, sign == 0 ? 0 : sign + safeGap)
                && (kind != 2 || (row != 0 && row != 5))) {
            returnToZone(zoneShift);
        } else if (sign != 0) {
            nextPosition[0] += sign;
            setDirectionFromDelta(sign, 0);
        }
        switch (subState) {
            case 0:
                if (kind == 2 && position[2] * verticalSign > shotLine * verticalSign) {
                    if (nearLimit) {
                        chooseAction(zoneShift);
                    }
                } else {
                    // Kind 2 without the ball waits while orderIndex reaches 19 minus the opponent's
                    // forwards, and only when it goes past that starts moving up via action 3.
                    if (kind == 2 && !hasBall && orderIndex >= 20 - GameScreen.getOpponentForwards() - 1) {
                        if (orderIndex > 20 - GameScreen.getOpponentForwards() - 1) {
                            actionType = 3;
                            runAction(ball, zoneShift);
                        }
                    } else {
                        nextPosition[2] += speed[0] * verticalSign;
                        setDirectionFromDelta(0, speed[0] * verticalSign);
                    }
                }
                break;
            case 1:
                nextPosition[2] += speed[0] * verticalSign * -1;
                setDirectionFromDelta(0, speed[0] * verticalSign * -1);
                break;
            case 2:
                if (kind == 2 && !wantsAction) {
                    subState = 0;
                } else {
                    if (runAction(ball, zoneShift)) {
                        chooseAction(zoneShift);
                    }
                }
                break;
        }
        if (tickIdle()) {
            chooseAction(zoneShift);
        }
        // nearLimit is set when the next step would cross the agent's own end of the box (top for
        // side 1, bottom for side 0); it feeds chooseAction and updateAi on the following frame.
        if ((this.side == 1 && nextPosition[2] - speed[0] <= zoneShift[1] + offset[1])
                || (this.side == 0 && nextPosition[2] + speed[0] >= zoneShift[1] + offset[1] + extent[1])) {
            nearLimit = true;
        } else {
            nearLimit = false;
        }
    }

    /**
     * Keeps going forward (subState 0) until within turnMargin of the box end, backs off (1) if
     * past it, otherwise picks a random action 0..4 (2). Note random action 0 makes runAction do
     * no move.
     */
    private void chooseAction(int[] zoneShift) {
        if ((side == 0 && position[2] < zoneShift[1] + offset[1] + extent[1] - turnMargin)
                || (side == 1 && position[2] > zoneShift[1] + offset[1] + turnMargin)) {
            subState = 0;
        } else {
            if (position[2] * verticalSign > (zoneShift[1] + offset[1] + extent[1]) * verticalSign) {
                subState = 1;
            } else {
                actionType = GameScreen.randomInt(5);
                subState = 2;
            }
        }
    }

    /**
     * Returns true every 21st call, used to re-pick an action periodically.
     */
    private boolean tickIdle() {
        if (idleCounter >= 20) {
            idleCounter = 0;
            return true;
        } else {
            idleCounter++;
        }
        return false;
    }

    /**
     * The target side is chosen on the first call of each breakaway and kept for it; the agent moves
     * sideways until twice breakawayRange[0] past the tackled one, then vertically to within breakawayRange[1],
     * then stops by clearing breakingAway.
     */
    private void breakAway() {
        if (breakawaySide == -1) {
            breakawaySide = position[0] > breakawayFrom[0] ? (byte) 2 : (byte) 3;
        }
        if (breakawaySide == 2 && position[0] < breakawayFrom[0] + breakawayRange[0] * 2) {
            nextPosition[0] += speed[1];
            faceRight();
        } else if (breakawaySide == 3 && position[0] > breakawayFrom[0] - breakawayRange[0] * 2) {
            nextPosition[0] -= speed[1];
            faceLeft();
        } else {
            if (side == 0 && position[2] < breakawayFrom[2] + breakawayRange[1]) {
                nextPosition[2] += speed[0];
                faceDown();
            } else if (side == 1 && position[2] > breakawayFrom[2] - breakawayRange[1]) {
                nextPosition[2] -= speed[0];
                faceUp();
            } else {
                breakingAway = false;
                return;
            }
        }
    }

    /**
     * Steps at fastSpeed toward "to" with the Z step proportional to the Z share of the Manhattan
     * distance, and X moved along the same straight line. E.g. fastSpeed 30, dx 30, dz 60 gives a
     * Z step of 30*60/90 = 20 and X step 10. When the Z share rounds to zero it moves on X alone.
     * Snaps to the target when the next step would reach or pass it.
     */
    private void moveToward(int[] to) {
        int zStep, sign, xStep;
        if (position[2] - to[2] != 0) {
            if ((zStep = fastSpeed[0] * Math.abs(position[2] - to[2])
                    / (Math.abs(position[0] - to[0]) + Math.abs(position[2] - to[2]))) != 0) {
                sign = position[2] > to[2] ? -1 : 1;
                if (position[2] > to[2]) {
                    faceUp();
                } else {
                    faceDown();
                }
                if (position[2] * sign + zStep < to[2] * sign) {
                    nextPosition[2] += zStep * sign;
                    nextPosition[0] += (nextPosition[2] - position[2]) * (position[0] - to[0]) / (position[2] - to[2]);
                } else {
                    nextPosition[2] = to[2];
                    nextPosition[0] = to[0];
                }
            } else {
                if (position[0] > to[0]) {
                    sign = -1;
                    xStep = fastSpeed[1];
                    faceLeft();
                } else {
                    sign = 1;
                    xStep = fastSpeed[2];
                    faceRight();
                }
                if (position[0] * sign + xStep < to[0] * sign) {
                    nextPosition[0] += xStep * sign;
                } else {
                    nextPosition[2] = to[2];
                    nextPosition[0] = to[0];
                }
            }
        } else if (position[0] - to[0] != 0) {
            if (position[0] > to[0]) {
                sign = -1;
                xStep = fastSpeed[1];
                faceLeft();
            } else {
                xStep = fastSpeed[2];
                sign = 1;
                faceRight();
            }
            if (position[0] * sign + xStep < to[0] * sign) {
                nextPosition[0] += xStep * sign;
            } else {
                nextPosition[0] = to[0];
            }
        }
        // Without a queued direction the agent is treated as idle.
        if (queuedDirection == -1) {
            state = 0;
        }
    }

    /**
     * row must be refreshed before updateState, which reads it. The stuck counter only advances on
     * frames where no trigger applies.
     */
    public void updateAi() {
        row = position[2] / (GameModel.pitchSize[1] / 6);
        if (blocked || (kind == 2 && nextPosition[2] * verticalSign >= shotLine * verticalSign)
                || nearLimit || !active) {
            updateState();
        } else {
            tickStuck();
        }
    }

    /**
     * Offsets the destination 150 units sideways or vertically away from the agent's facing so it
     * goes around the target instead of through it; the input array is copied, not changed.
     */
    private int[] computeApproach(int[] target) {
        int[] to = new int[3];
        System.arraycopy(target, 0, to, 0, to.length);
        if (position[2] < target[2]) {
            if (facing == 1) {
                if (position[0] < target[0]) {
                    to[0] = to[0] - 150;
                } else {
                    to[0] = to[0] + 150;
                }
            } else if (position[0] > target[0] && facing == 3 || position[0] < target[0] && facing == 2) {
                to[2] = to[2] - 150;
            }
        } else {
            if (facing == 0) {
                if (position[0] < target[0]) {
                    to[0] = to[0] - 150;
                } else {
                    to[0] = to[0] + 150;
                }
            } else if (position[0] > target[0] && facing == 3 || position[0] < target[0] && facing == 2) {
                to[2] = to[2] + 150;
            }
        }
        return to;
    }

    /**
     * The push is scaled by 707/1000 (about 1/sqrt(2)) so each axis carries a diagonal share;
     * e.g. speed[0] = 20 gives 20 * 707 / 1000 = 14. Setting pushFrames to 0 arms
     * stepPush.
     */
    public void startPush(byte zDirection, byte xDirection) {
        push[0] = speed[0] * (zDirection == 0 ? -1 : 1) * 707 / 1000;
        push[1] = xDirection == 2 ? speed[2] : speed[1] * -1;
        push[1] = push[1] * 707 / 1000;
        pushFrames = 0;
    }

    public boolean isPushed() {
        return pushFrames > -1;
    }

    /**
     * Pushes nextPosition one step in the current direction using own speed when whichSide is
     * ownerSide, else fastSpeed. State 2 takes a fixed stepSize move on Z only. Diagonals 4..7
     * move each axis by speed[0]*707/1000 and queue the vertical component's direction.
     */
    public void tick(int[] zoneShift, byte possession) {
        pauseTimer = -1;
        updateSlowdown();
        if (!solid) {
            if (solidCooldown++ >= solidCooldownMax) {
                solidCooldown = 0;
                solid = true;
            }
        }
        int[] speed = null;
        if (possession == ownerSide) {
            speed = this.speed;
        } else {
            speed = fastSpeed;
        }
        {
            if (state == 2) {
                int mul = direction == 1 ? stepSize : -stepSize;
                nextPosition[2] = nextPosition[2] + mul;
                setDirectionFromDelta(0, mul);
                return;
            } else if (moveRequested) {
                slowingDown = false;
                switch (direction) {
                    case 0:
                        nextPosition[2] = nextPosition[2] - speed[0];
                        queuedDirection = direction;
                        return;
                    case 1:
                        nextPosition[2] = nextPosition[2] + speed[0];
                        queuedDirection = direction;
                        return;
                    case 2:
                        nextPosition[0] = nextPosition[0] + speed[2];
                        queuedDirection = direction;
                        return;
                    case 3:
                        nextPosition[0] = nextPosition[0] - speed[1];
                        queuedDirection = direction;
                        break;
                    case 4:
                        nextPosition[2] = nextPosition[2] - speed[0] * 707 / 1000;
                        nextPosition[0] = nextPosition[0] - speed[0] * 707 / 1000;
                        queuedDirection = 0;
                        return;
                    case 5:
                        nextPosition[2] = nextPosition[2] - speed[0] * 707 / 1000;
                        nextPosition[0] = nextPosition[0] + speed[0] * 707 / 1000;
                        queuedDirection = 0;
                        return;
                    case 6:
                        nextPosition[2] = nextPosition[2] + speed[0] * 707 / 1000;
                        nextPosition[0] = nextPosition[0] - speed[0] * 707 / 1000;
                        queuedDirection = 1;
                        return;
                    case 7:
                        nextPosition[2] = nextPosition[2] + speed[0] * 707 / 1000;
                        nextPosition[0] = nextPosition[0] + speed[0] * 707 / 1000;
                        queuedDirection = 1;
                        return;
                }
            }
        }
    }

    /**
     * While pauseTimer runs the agent waits pauseFrames frames. State 10 cancels the push and
     * shrinks the keep-away distance to zero; state 7 freezes after the push. The agent moves
     * toward pos only while it is more than 110 percent of sightRange away on an axis; with
     * nothing to do it steps toward the screen centre via actions 1 or 2.
     */
    public void pursue(int[] ball, int[] zoneShift, int ballState) {
        int deltaX = 0, deltaZ = 0, modifier = 0;
        boolean moved = false;
        queuedDirection = -1;
        updateSlowdown();
        if (pauseTimer >= 0) {
            if (pauseTimer++ < pauseFrames) {
                return;
            } else {
                pauseTimer = -1;
            }
        } else {
            if (ballState == 10) {
                pushFrames = -1;
                modifier = sightRange[0];
            } else {
                if (stepPush()) {
                    return;
                }
                if (ballState == 7) {
                    return;
                }
            }
        }
        if ((ball[0] + (sightRange[0] - modifier) * 11 / 10) < position[0]) {
            if ((ball[0] + (sightRange[0] - modifier) * 11 / 10) < position[0]) {
                deltaX = -speed[1];
                faceLeft();
            }
            moved = true;
        } else if ((ball[0] - (sightRange[0] - modifier) * 11 / 10) > position[0]) {
            if ((ball[0] - (sightRange[0] - modifier) * 11 / 10) > position[0]) {
                deltaX = speed[2];
                faceRight();
            }
            moved = true;
        }
        nextPosition[0] = nextPosition[0] + deltaX;
        if ((ball[2] + (sightRange[1] - modifier) * 11 / 10) < position[2]) {
            if ((ball[2] + (sightRange[1] - modifier)) < position[2]) {
                deltaZ = -1 * speed[0];
                faceUp();
            }
            moved = true;
        } else if ((ball[2] - (sightRange[1] - modifier) * 11 / 10) > position[2]) {
            if ((ball[2] - (sightRange[1] - modifier)) > position[2]) {
                deltaZ = speed[0];
                faceDown();
            }
            moved = true;
        }
        nextPosition[2] = nextPosition[2] + deltaZ;
        if (!moved) {
            if (ball[0] < GameModel.pitchSize[0] / 2) {
                actionType = 2;
            } else {
                actionType = 1;
            }
            runAction(ball, zoneShift);
        }
        if (queuedDirection == -1) {
            moveRequested = false;
            this.state = 0;
        }
    }

    /**
     * Every 21st call rolls whether to start an action, with chance (100 - stats[1]) percent. For
     * ownerSide 1, difficulty 1 allows it only inside the field's lower area and difficulty 2
     * never allows it.
     */
    private void rollAction() {
        if (actionCounter++ >= 20) {
            actionCounter = 0;
            boolean ok = true;
            if (ownerSide == 1) {
                if (difficulty == 1) {
                    ok = (position[2] >= GameModel.pitchSize[1] - GameModel.penaltyArea[1]
                            && position[0] >= (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) / 2
                            && position[0] <= GameModel.pitchSize[0] - (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) / 2);
                } else if (difficulty == 2) {
                    ok = false;
                }
            }
            wantsAction = (GameScreen.randomInt(100) <= chancePercent && ok);
            if (wantsAction) {
                actionActive = true;
                actionType = GameScreen.randomInt(3);
                if (actionType == 0) {
                    state = 0;
                }
                subState = 2;
            } else {
                actionActive = false;
            }
            actionFrames = 0;
        }
    }

    /**
     * Per-frame update; returns true only when the agent is on the opposing side, the ball is inside its
     * zone and it is held. Pause and a push exit early and skip all other
     * behaviour for the frame.
     */
    public boolean updateFrame(int ballState, boolean hasBall, byte possession, int[] ball, int frame, int[] zoneShift, int[] focusPosition, boolean ballHeld) {
        updateSlowdown();
        if (!solid) {
            if (solidCooldown++ >= solidCooldownMax) {
                solidCooldown = 0;
                solid = true;
            }
        }
        boolean pressed = false;
        this.row = this.position[2] / (GameModel.pitchSize[1] / 6);
        if (pauseTimer >= 0) {
            if (pauseTimer++ < pauseFrames) {
                this.state = 0;
                return pressed;
            } else {
                pauseTimer = -1;
            }
        }
        if (stepPush()) {
            return pressed;
        }
        int[] box = new int[]{zoneShift[0] + zoneOffset[0], zoneShift[1]
                    + zoneOffset[1], zoneSize[0], zoneSize[1]};
        if (ballState == 10 && isInside(ball, box)) {
            moveToward(ball);
            return pressed;
        }
        // The owner's side patrols (or breaks away with the ball); the opposing side reacts to the ball: press
        // it in the zone, close in, return inside, hold while pressing, run an action, walk to the hold
        // line, or pick a new action.
        if (possession == ownerSide) {
            rollAction();
            if (hasBall && breakingAway) {
                breakAway();
            } else {
                updateMovement(hasBall, ball, zoneShift, focusPosition);
                if (hasBall) {
                    updateAi();
                }
            }
        } else {
            this.actionCounter = 0;
            this.stuckCounter = 0;
            this.blocked = false;
            if (isInside(ball, box) && ballHeld) {
                pressed = true;
                pressing = true;
                if (routeActive) {
                    followRoute();
                } else {
                    moveToward(this.computeApproach(ball));
                }
            } else if (kind == 2 && box[0] < ball[0] && ball[0] < box[0] + box[2]
                    && ((side == 1 && row < 3) || (side == 0 && row > 2))) {
                moveToward(ball);
            } else if (!isInside(this.position, box)) {
                if ((side == 0 && row > 2) || (side == 1 && row < 3)) {
                    solid = false;
                }
                returnToZone(zoneShift);
            } else if (pressing) {//On-tile
                // Pressing ends only when the ball is more than half an extent away on both axes.
                if (Math.abs(ball[0] - this.position[0]) > this.extent[0] / 2
                        && Math.abs(ball[2] - this.position[2]) > this.extent[1] / 2) {
                    pressing = false;
                }
            } else if (actionActive) {
                if (runAction(ball, zoneShift)) {
                    actionActive = false;
                }
            } else if (isShortOfHoldLine(zoneShift)) { //Goes down and stops at fixed height
                int Z = 0;
                if (side == 1) {
                    Z = fastSpeed[0];
                    faceDown();
                } else {
                    Z = -fastSpeed[0];
                    faceUp();
                }
                nextPosition[2] += Z;
            } else {
                actionActive = true;
                if (Math.abs(position[2] - ball[2]) < extent[1]
                        && Math.abs(position[0] - ball[0]) < extent[0]) {
                    actionType = 5;
                } else {
                    actionType = GameScreen.randomInt(5) + 1;
                }
            }
        }
        return pressed;
    }

    /**
     * True while the next fastSpeed step would still stay short of the hold height, which for side
     * 1 is half the extent plus sideMargin below the box top.
     */
    private boolean isShortOfHoldLine(int[] zoneShift) {
        return ((side == 1 && position[2] + fastSpeed[0] < zoneShift[1] + offset[1] + extent[1] / 2 + sideMargin)
                || (side == 0 && position[2] - fastSpeed[0] > zoneShift[1] + offset[1] + sideMargin));
    }

    private void faceUp() {
        queuedDirection = direction = 0;
    }

    private void faceDown() {
        queuedDirection = direction = 1;
    }

    private void faceLeft() {
        queuedDirection = direction = 3;
    }

    private void faceRight() {
        queuedDirection = direction = 2;
    }

    /**
     * When both deltas are non-zero the vertical facing wins, as it is applied last.
     */
    private void setDirectionFromDelta(int deltaX, int deltaZ) {
        if (deltaX != 0) {
            if (deltaX > 0) {
                faceRight();
            } else {
                faceLeft();
            }
        }
        if (deltaZ != 0) {
            if (deltaZ > 0) {
                faceDown();
            } else {
                faceUp();
            }
        }
    }

    public void resetState() {
        routeActive = false;
        breakingAway = false;
        pushFrames = -1;
        slowingDown = false;
        rampStep = 0;
    }

    /**
     * Modes 2 or 3 build a three-leg route: vertical detour two box heights away, sideways four
     * box widths past a, then back to the starting Z. Other modes build two legs: sideways two box
     * widths away from a, then vertically six box widths toward a's Z, where Math.max(1, ...)
     * avoids division by zero when Z is equal.
     */
    public void startRoute(int[] target, byte mode, int[] targetSize) {
        if (mode == 2 || mode == 3) {
            routeModes = new byte[3];
            routePoints = new int[routeModes.length];

            if (side == 0) {
                if (target[2] <= this.position[2]) {
                    routeModes[0] = 0;
                    routePoints[0] = target[2] - targetSize[1] * 2;
                } else {
                    routeModes[0] = 0;
                    routePoints[0] = this.position[2] - targetSize[1] * 2;
                }
            } else {
                if (target[2] >= this.position[2]) {
                    routeModes[0] = 1;
                    routePoints[0] = target[2] + targetSize[1] * 2;
                } else {
                    routeModes[0] = 1;
                    routePoints[0] = this.position[2] + targetSize[1] * 2;
                }
            }
            routeModes[1] = mode;
            if (routeModes[1] == 2) {
                routePoints[1] = target[0] + targetSize[0] * 4;
            } else {
                routePoints[1] = target[0] - targetSize[0] * 4;
            }
            routeModes[2] = routeModes[0] == 1 ? (byte) 0 : (byte) 1;//inverse of previous
            routePoints[2] = this.position[2];//to the starting y position
        } else {
            this.routeModes = new byte[2];
            if (target[0] > this.position[0]) {
                this.routeModes[0] = 3;//to left
                routePoints[0] = this.position[0] - targetSize[0] * 2;
            } else {
                this.routeModes[0] = 2;//to right
                routePoints[0] = this.position[0] + targetSize[0] * 2;
            }
            this.routeModes[1] = mode;
            routePoints[1] = this.position[2] + ((target[2] - this.position[2])
                    / Math.max(1, Math.abs(target[2] - this.position[2])))
                    * targetSize[0] * 6;
        }
        routeIndex = 0;
        routeActive = true;
    }

    /**
     * Advances one leg per call once its target coordinate is reached; modes 0 up, 1 down, 2
     * right, 3 left. Ends the route when all legs are done.
     */
    private void followRoute() {
        if (routeIndex < routeModes.length) {
            direction = routeModes[routeIndex];
            switch (routeModes[routeIndex]) {
                case 0:
                    if (this.position[2] > routePoints[routeIndex]) {
                        nextPosition[2] -= fastSpeed[0];
                        faceUp();
                    } else {
                        ++routeIndex;
                    }
                    break;
                case 1:
                    if (this.position[2] < routePoints[routeIndex]) {
                        nextPosition[2] += fastSpeed[0];
                        faceDown();
                    } else {
                        ++routeIndex;
                    }
                    break;
                case 2:
                    if (this.position[0] < routePoints[routeIndex]) {
                        nextPosition[0] += fastSpeed[2];
                        faceRight();
                    } else {
                        ++routeIndex;
                    }
                    break;
                case 3:
                    if (this.position[0] > routePoints[routeIndex]) {
                        nextPosition[0] -= fastSpeed[1];
                        faceLeft();
                    } else {
                        ++routeIndex;
                    }
                    break;
            }
        } else {
            routeActive = false;
        }
    }

    /**
     * Pulls the agent back inside the box: X first, then Z. Within bounds it drifts toward
     * preferredSide limited by safeGap. New random margins are drawn only once the next position
     * is inside.
     */
    private void returnToZone(int[] zoneShift) {
        int zStep = 0, xStep = 0;
        if (position[0] < zoneShift[0] + zoneOffset[0]) {
            xStep = fastSpeed[2];
        } else if (position[0] > zoneShift[0] + zoneOffset[0] + zoneSize[0]) {
            xStep = fastSpeed[1] * -1;
        } else {
            if (preferredSide == 2) {
                if (position[0] + fastSpeed[2] <= zoneShift[0] + zoneOffset[0] + zoneSize[0] - safeGap) {
                    xStep = fastSpeed[2];
                }
            } else {
                if (position[0] - fastSpeed[1] >= zoneShift[0] + zoneOffset[0] - safeGap) {
                    xStep = fastSpeed[1] * -1;
                }
            }
        }
        if (xStep != 0) {
            if (xStep > 0) {
                faceRight();
                nextPosition[0] += xStep;
            } else if (xStep < 0) {
                faceLeft();
                nextPosition[0] += xStep;
            }
        } else {
            clearQueuedDirection();
        }
        if (position[2] < zoneShift[1] + zoneOffset[1]) {
            zStep = fastSpeed[0];
            faceDown();
        } else if (position[2] > zoneShift[1] + zoneOffset[1] + extent[1]) {
            zStep = fastSpeed[0] * -1;
            faceUp();
        } else if (queuedDirection == -1) {
            clearQueuedDirection();
        }
        nextPosition[2] += zStep;
        if (isInside(nextPosition, new int[]{zoneShift[0] + zoneOffset[0],
                    zoneShift[1] + zoneOffset[1], zoneSize[0], zoneSize[1]})) {
            turnMargin = GameScreen.randomInt(extent[1] / 100) * 50;
            sideMargin = GameScreen.randomInt(extent[1] / 100) * 50;
        }
    }

    /**
     * For each axis flag set, the pending step is accepted unless it is zero; for each flag clear,
     * nextPosition is rolled back to position. The resulting per-axis "moved" flags then drive
     * state and direction below.
     */
    public void commitAxes(boolean x, boolean y, boolean z) {
        boolean[] moved = {x, y, z};
        for (int i = 0; i < moved.length; i++) {
            if (moved[i]) {
                if (position[i] == nextPosition[i]) {
                    moved[i] = false;
                } else {
                    position[i] = nextPosition[i];
                }
            } else {
                nextPosition[i] = position[i];
            }
        }
        // In moving states, a blocked horizontal axis ends a pure left/right move, and a blocked Z
        // axis ends a pure up/down move; diagonals (4..7) instead collapse to the surviving axis,
        // e.g. 6 (down-left) becomes 1 when X is blocked and 3 when Z is blocked.
        if (state == 1 || state == 14) {
            if (!moved[0]) {
                if (direction == 3 || direction == 2) {
                    moveRequested = false;
                    state = state == 1 ? (byte) 0 : !active ? (byte) 13
                            : (byte) 0;
                } else if (direction == 6 || direction == 7) {
                    direction = 1;
                } else if (direction == 4 || direction == 5) {
                    direction = 0;
                }
            }
            if (!moved[2]) {
                if (direction == 0 || direction == 1) {
                    moveRequested = false;
                    state = state == 1 ? (byte) 0 : !active ? (byte) 13
                            : (byte) 0;
                } else if (direction == 6 || direction == 4) {
                    direction = 3;
                } else if (direction == 7 || direction == 5) {
                    direction = 2;
                }
            }
        }
        // Any accepted movement promotes 0 to 1 and 13 to 14; other states are kept as they are.
        if (moved[0] || moved[1] || moved[2]) {
            state = state == 0 ? 1
                    : state == 13 ? 14 : state;
        }
        // queuedDirection is always cleared here, so it only carries intent for the single frame
        // between choosing a move and applying it.
        queuedDirection = -1;
    }

    /**
     * Must run after nextPosition has been filled for the frame; "collided" is computed before the
     * bonus bump, so a zero step stays zero even with the bonus. With isBonus, each axis step d
     * becomes d + d*3/2, e.g. a step of 10 becomes 25, not 15.
     */
    public void commitMove(boolean isBonus) {
        boolean collided = nextPosition[0] == position[0]
                && nextPosition[2] == position[2];
        if (isBonus) { //A 1.5 speed bump
            nextPosition[0] += (nextPosition[0] - position[0]) * 3 / 2;
            nextPosition[1] += (nextPosition[1] - position[1]) * 3 / 2;
            nextPosition[2] += (nextPosition[2] - position[2]) * 3 / 2;
        }
        // position takes nextPosition wholesale, so all axes are committed together; idle states
        // 0, 13 and 14 switch to 1 only when X or Z actually changed.
        System.arraycopy(nextPosition, 0, position, 0, position.length);
        if (state == 0 || state == 13
                || state == 14) {
            if (!collided) {
                state = 1;
            }
        }
    }

    /**
     * Sets "blocked" once every stuckLimit + 1 calls.
     */
    private void tickStuck() {
        if (stuckCounter++ >= stuckLimit) {
            stuckCounter = 0;
            blocked = true;
        }
    }

    public void clearQueued() {
        queuedDirection = -1;
    }

    /**
     * Always clears "blocked"; returns true about 31 percent of the time if GameScreen.randomInt(100)
     * yields 0..99.
     */
    private boolean rollChance() {
        blocked = false;
        return GameScreen.randomInt(100) <= 30;
    }

    /**
     * A push lasts 12 frames: the counter runs 0..11 (post-increment compared with <= 10), then
     * resets to -1. While active it returns true so callers skip all other movement for that
     * frame. push[0] is added to Z and push[1] to X.
     */
    private boolean stepPush() {
        if (pushFrames > -1) {
            if (pushFrames++ <= 10) {
                nextPosition[2] += push[0];
                nextPosition[0] += push[1];
                setDirectionFromDelta(push[1], push[0]);
            } else {
                pushFrames = -1;
            }
            return true;
        }
        return false;
    }

    /**
     * Counts rampStep down and sets the speed for the facing axis from it, so the ramp decays
     * by the same /7 formula; when it drops below zero the move ends, state 1 returns to 0 and
     * slowingDown is cleared. Only directions 0..3 are handled; diagonal directions move nothing here.
     */
    public void slowDown(byte possession) {
        int[] speed = possession == ownerSide ? this.speed : fastSpeed;
        if (rampStep >= 0) {
            rampStep--;
            switch (direction) {
                case 0:
                    speed[0] = baseSpeed[0] + baseSpeed[0] * (rampStep) / 7;
                    nextPosition[2] -= speed[0];
                    faceUp();
                    break;
                case 1:
                    speed[0] = baseSpeed[0] + baseSpeed[0] * (rampStep) / 7;
                    nextPosition[2] += speed[0];
                    faceDown();
                    break;
                case 2:
                    speed[2] = baseSpeed[2] + baseSpeed[2] * (rampStep) / 7;
                    nextPosition[0] += speed[2];
                    faceRight();
                    break;
                case 3:
                    speed[1] = baseSpeed[1] + baseSpeed[1] * (rampStep) / 7;
                    nextPosition[0] -= speed[1];
                    faceLeft();
                    break;
            }
        } else {
            if (getState() == 1) {
                setState((byte) 0);
                moveRequested = false;
            }
            slowingDown = false;
        }
    }

    /**
     * Speed ramps up while direction and state stay unchanged: each call adds
     * baseSpeed*rampStep/7, for rampStep 0..7, capping at double base speed (e.g. base 10
     * gives 10, 11, 12, ..., 20). Any change of direction or state resets to base speed and
     * fastSpeed to base*3/2. Must run once per frame after direction/state are decided, since the
     * last values are recorded at the end.
     */
    public void refreshSpeeds() {
        if (lastDirection == direction && lastState == state) {
            if (!slowingDown) {
                if (rampStep <= 7) {
                    for (int i = 0; i < speed.length; i++) {
                        speed[i] = baseSpeed[i] + baseSpeed[i] * (rampStep) / 7;
                        fastSpeed[i] = baseSpeed[i] * 3 / 2 + baseSpeed[i] * (rampStep) / 7;
                    }
                    rampStep++;
                }
            }
        } else {
            rampStep = 0;
            for (int i = 0; i < speed.length; i++) {
                speed[i] = baseSpeed[i];
                fastSpeed[i] = baseSpeed[i] * 3 / 2;
            }
        }
        lastDirection = direction;
        lastState = state;
    }

    /**
     * Doubling or halving baseSpeed is applied only on a real change of "sprinting", so repeated
     * calls with the same value do not stack; doubling then halving is exact.
     */
    public void setSprinting(boolean to) {
        if (sprinting != to) {
            sprinting = to;
            if (sprinting) {
                for (int i = 0; i < speed.length; i++) {
                    baseSpeed[i] *= 2;
                    speed[i] = baseSpeed[i] + baseSpeed[i] * (rampStep) / 7;
                    fastSpeed[i] = baseSpeed[i] * 3 / 2 + baseSpeed[i] * (rampStep) / 7;
                }
            } else {
                for (int i = 0; i < speed.length; i++) {
                    baseSpeed[i] /= 2;
                    speed[i] = baseSpeed[i] + baseSpeed[i] * (rampStep) / 7;
                    fastSpeed[i] = baseSpeed[i] * 3 / 2 + baseSpeed[i] * (rampStep) / 7;
                }
            }
        }
    }
}
