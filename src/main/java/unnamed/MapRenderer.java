package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rendering magician. Displays the map, actors, hud and catches attention widgets
 * 
 */
public final class MapRenderer {

    private final int[] cellSizes = new int[]{10, 10, 10};
    public Camera camera; //Screen positioner for larger arenas
    
    //Known sprite names
    private final String[] playerImageNames = new String[]{"200", 
                                                         "201", 
                                                         "202", 
                                                         "204", 
                                                         "205", 
                                                         "206", 
                                                         "207", 
                                                         "208", 
                                                         "209", 
                                                         "240", 
                                                         "241"};
    private final String[][] starImageNames = new String[][]{{"200", 
                                                              "201", 
                                                              "202", 
                                                              "204", 
                                                              "205", 
                                                              "206", 
                                                              "207", 
                                                              "208", 
                                                              "209", 
                                                              "233", 
                                                              "232", 
                                                              "230", 
                                                              "231"},
                                                              {"210", 
                                                              "211", 
                                                              "212", 
                                                              "214", 
                                                              "215", 
                                                              "216", 
                                                              "217", 
                                                              "218", 
                                                              "219"}};
    private final int[][][] frameGrid = new int[][][]{{{5, 2}, 
                                                      {5, 2}, 
                                                      {5, 2}, 
                                                      {3, 2}, 
                                                      {3, 2}, 
                                                      {3, 2}, 
                                                      {1, 3}, 
                                                      {3, 2}, 
                                                      {3, 2}, 
                                                      {2, 2}, 
                                                      {3, 1}},
                                                      {{5, 2}, 
                                                      {5, 2}, 
                                                      {5, 2}, 
                                                      {3, 2}, 
                                                      {3, 2}, 
                                                      {3, 2}, 
                                                      {1, 3}, 
                                                      {3, 2}, 
                                                      {3, 2}, 
                                                      {3, 2}, 
                                                      {3, 2}, 
                                                      {4, 3}, 
                                                      {3, 2}}};
    private final int[][] overlayOffsets = new int[][]{{16, 0}, 
                                                    {16, 5}, 
                                                    {25, 0}, 
                                                    {15, 0}, 
                                                    {7, 0}, 
                                                    {13, 10}, 
                                                    {35, 0}, 
                                                    {15, 0}, 
                                                    {10, 0}};
    private final int[][][] animationSequences = new int[][][]{{{8}, 
                                                               {7}, 
                                                               {0, 1, 2, 3, 5, 6}, 
                                                               {0, 1, 2, 3, 5, 6}, 
                                                               {7, 6}, 
                                                               {8, 7}, 
                                                               {8, 7}, 
                                                               {0, 1}, 
                                                               {3, 4, 5},
                                                               {0, 1, 2},
                                                               {4},
                                                               {9},
                                                               {4, 9, 4},
                                                               {3, 4, 5},
                                                               {0, 1, 2}, 
                                                               {0, 1, 2, 3, 4, 5}, 
                                                               {0}, 
                                                               {1, 2, 3},
                                                               {0},
                                                               {1, 2}},
                                                               {{8}, 
                                                               {7}, 
                                                               {0, 1, 2, 3, 5, 6}, 
                                                               {0, 1, 2, 3, 5, 6}, 
                                                               {7, 6}, 
                                                               {8, 7}, 
                                                               {8, 7}, 
                                                               {0, 1}, 
                                                               {3, 4, 5},
                                                               {0, 1, 2},
                                                               {4},
                                                               {9},
                                                               {4, 9, 4},
                                                               {3, 4, 5},
                                                               {0, 1, 2}, 
                                                               {0, 1, 2, 3, 4, 5}, 
                                                               {0, 1, 2, 3, 4, 5}, 
                                                               {0, 1, 2, 3, 4, 5}, 
                                                               {4, 5, 6, 7}, 
                                                               {0, 1, 2, 3}, 
                                                               {8, 9, 10}, 
                                                               {0, 1, 2, 3, 4, 5}}};
    private final int[][] ballSequences = new int[][]{{0}, 
                                                        {0, 1, 2, 3}, 
                                                        {4, 5, 6, 7}};
    private final String[][] keeperImageNames = new String[][]{{"222", "223"}, {"220", "221"}};
    private final int[] keeperGrid = new int[]{2, 2};
    private final int[][] keeperSequences = new int[][]{{0}, {0, 2}, {0, 3}, {0, 1}, {0, 2}, {3}, {0, 1}};
    
    //Actor sprites
    private Sprite standSprite;
    private Sprite[] photographerSprites;
    private final int[][] flashOffsets = new int[][]{{3, 1}, {3, 1}, {7, 1}, {7, 1}};
    private int[][] photographers;
    private Sprite flashSprite;
    private final int[] boardMargins = new int[]{118, 40};
    private Sprite[] boardTiles;
    private Sprite goalSprite;
    private Sprite cornerFlagSprite;
    private Sprite[] lowObstacleSprites;
    private int[][] lowObstacles;
    private Sprite[] pitSprites;
    private int[][] pitPositions;
    private Sprite hintSprite;
    private Sprite[][] playerSprites;
    private Sprite[][] characterLayers;
    private Sprite[][] keeperSprites;
    private Sprite ballSprite;
    private final int[] ballGrid = new int[]{4, 2, 8};
    private Sprite ballShadowSprite;
    private Sprite shadowSprite;
    private Sprite nameTagSprite;
    private Sprite bubbleSprite;
    
    //Drawable actors
    private Actor[] actors;
    private Actor playerOverlay; //Used for overlay animations on character
    private int currentSlot; //Slot number the playerOverlay is currently on
    /**
     * Arena size in screen pixels: the model size divided per axis by cellSizes, with cellSizes[2]
     * used for the height to match scaleComponent(2, ...) on vertical bounds. For example, a model
     * size of 2400 gives 240.
     */
    private final int pitchPixels[] = new int[]{GameModel.pitchSize[0] / cellSizes[0], GameModel.pitchSize[1] / cellSizes[2]};
    private final int[] stripeColors = new int[]{8177153, 6532352};
    /**
     * Must be at least 1 for drawBackground to work, which needs pitchPixels[1] of 40 or more; for
     * example, a height of 240 gives 6 px stripes.
     */
    private final int stripeHeight = pitchPixels[1] / 40;
    private GameScreen canvas;
    private GameModel model;
    private int frameCounter;
    private int shownKeeper = 1; //Keeper to display in vicinity
    private boolean ballDrawn;
    private int hintTimer;
    private final byte cameraPercent[] = new byte[]{50, 50};
    private Sprite[] effectSprites = new Sprite[4];
    private int[] effectPos = new int[2];
    private int effectType = 0;
    private int effectCooldown = 0;
    private int effectInterval = 20; //Frames to wait for effects
    private boolean effectFlip = false;
    private int effectDrop = 13; //Used for the "sluggish effect" animation
    private int effectFrames = 0;
    private int[] effectCounts = new int[]{-1, 2, 1, 2}; //Remaining uses per effect type
    private int markerSize = 28;
    private int markerColor = 0;
    private final int[] markerSteps = new int[]{1, 3, 3, 3, 3, 1};
    private final int[] markerRange = new int[]{28, 38};    
    
    /**
     * Constructor for MapRenderer
     *
     * @param model A reference to the model layer
     */
    public MapRenderer(GameModel model) {
        this.canvas = (GameScreen)model.canvas; //Reference to the canvas manager
        this.model = model; //Reference to the model layer
        // The camera anchor is cameraPercent of the canvas size, so a 240 px wide canvas gives
        // 120.
        camera = new Camera(this, canvas.getWidth() * cameraPercent[0] / 100, canvas.getHeight() * cameraPercent[1] / 100); //Offset calculator
        // Runs after canvas, model and camera are set, because loadImages reads the model palettes
        // and writes camera.topLimit.
        initActors(); //Prepares the state of all actors sprites
    }
    
    /**
     * Releases the renderer resources
     */
    public final void release() {
        GameScreen.releaseSprites(hintSprite); //Drop the hint sprite
        hintSprite = null; //Discard the reference to the hint sprite
        GameScreen.clearArrays(playerImageNames); //Uncache the player sheets
        GameScreen.clearArrays(starImageNames); //Uncache the star sheets
        GameScreen.clearArrays(keeperImageNames); //Uncache the keeper sheets
        GameScreen.clearArrays(frameGrid); //Uncache the frame details
        GameScreen.clearArrays(overlayOffsets); //Uncache the overlay details
        GameScreen.clearArrays(animationSequences); //Uncache the animation data
        GameScreen.clearArrays(keeperSequences); //Uncache the animation data
        GameScreen.clearArrays(ballSequences); //Uncache the animation data
        GameScreen.clearArrays(flashOffsets); //Uncache the flash offsets
        GameScreen.clearArrays(photographers); //Uncache the photographers
        photographers = null; //Drop the photographers
        GameScreen.clearArrays(lowObstacles); //Uncache the obstacles
        lowObstacles = null; //Drop the obstacles
        GameScreen.clearArrays(pitPositions); //Uncache the pit items list
        pitPositions = null; //Drop the pit items list
        canvas = null; //Drop the canvas manager
        model = null; //Discard the reference to the model layer
        camera.dispose(); //Drop the screen positioner
        camera = null; //Discard the reference to the screen positioner
        GameScreen.releaseSprites(standSprite); //Drop the stand image
        standSprite = null; //Discard the reference to the stand image
        GameScreen.releaseSprites(photographerSprites); //Drop the photographers
        photographerSprites = null; //Discard the reference to the photographers
        GameScreen.releaseSprites(flashSprite); //Drop the flash
        flashSprite = null; //Discard the reference to the flash
        GameScreen.releaseSprites(goalSprite); //Drop the goals
        goalSprite = null; //Discard the reference to the goals
        GameScreen.releaseSprites(cornerFlagSprite); //Drop the flags
        cornerFlagSprite = null; //Discard the reference to the flags
        GameScreen.releaseSprites(lowObstacleSprites); //Drop the obstacle sprites
        lowObstacleSprites = null; //Discard the reference to the obstacle sprites
        GameScreen.releaseSprites(pitSprites); //Drop the pit items
        pitSprites = null; //Discard the reference to the pit items
        playerOverlay.dispose(); //Drop the player overlay
        playerOverlay = null; //Discard the reference to the player overlay
        for (int a = 0; a < actors.length; a++) { //Handle the actors collection
            actors[a].dispose(); //Drop the actor
            actors[a] = null; //Discard the reference to the actor
        } //Done handling the actors collection
        actors = null; //Discard the reference to the actors collection
        GameScreen.releaseSprites(playerSprites); //Drop the standard characters
        playerSprites = null; //Discard the reference to the standard characters
        GameScreen.releaseSprites(characterLayers); //Drop the character image layers
        characterLayers = null; //Discard the reference to the character image layers
        GameScreen.releaseSprites(keeperSprites); //Drop the keeper sprites
        keeperSprites = null; //Discard the reference to the keeper sprites
        GameScreen.releaseSprites(boardTiles); //Drop the board sprites
        boardTiles = null; //Discard the reference to the board sprites
        GameScreen.releaseSprites(shadowSprite); //Drop the shadow image
        shadowSprite = null; //Discard the reference to the shadow image
        GameScreen.releaseSprites(nameTagSprite); //Drop the text sprite
        nameTagSprite = null; //Discard the reference to the text sprite
        GameScreen.releaseSprites(bubbleSprite); //Drop the effect sprite
        bubbleSprite = null; //Discard the reference to the effect sprite
        GameScreen.releaseSprites(ballSprite); //Drop the ball sprite
        ballSprite = null; //Discard the reference to the ball sprite
        GameScreen.releaseSprites(ballShadowSprite); //Drop the ball shadow
        ballShadowSprite = null; //Discard the reference to the ball shadow
        GameScreen.releaseSprites(effectSprites); //Drop the effect sprites
        effectSprites = null; //Discard the reference to the effect sprites
    }
    
    /**
     * Initializes the match actors
     */
    public final void initActors() {
        frameCounter = 0; //Reset the frame counter
        loadImages(); //Load the image resources
        randomizeLayout(); //Arrange background decorations
        // The first effect sheet has 3x1 frames. The following ones are built as "60" + (a + 1),
        // giving "602" to "604", with 4x1 frames each.
        effectSprites[0] = canvas.loadSpriteWithSize("601", ".png", 3, 1); //Prepare the sluggish effect hit animation 1
        for (int a = 1; a < effectSprites.length; a++) { //Handle delayed impact effects
            effectSprites[a] = canvas.loadSpriteWithSize("60" + (a + 1), ".png", 4, 1); //Prepare the sluggish effect hit animation 2
        } //Done handling delayed impact effects
        // Layout is 0 for the star body, 1 to 19 for standard bodies, 20 and 21 for the two keeper
        // actors, and 22 for the ball. The later code indexes these through length - 3, length - 2
        // and length - 1.
        actors = new Actor[23]; //List of ready actors
        // The frame count is the column count times the row count of the grid, so 5 * 2 = 10.
        actors[0] = new Actor(characterLayers[0][0], frameGrid[1][0][0] * frameGrid[1][0][1], (byte)0, (byte)0, shadowSprite); //Standard actor overlay body
        actors[0].setSequence(animationSequences[1][0]); //Define the actor sequence
        actors[0].setDelay((byte)1); //Define the actor delay
        playerOverlay = new Actor(characterLayers[1][0], frameGrid[1][0][0] * frameGrid[1][0][1], (byte)0, (byte)0, shadowSprite); //Standard actor overlay details
        playerOverlay.setSequence(animationSequences[1][0]); //Define the overlay's sequence
        playerOverlay.setDelay((byte)1); //Define the overlay's delay
        currentSlot = 0; //Reset the overlay slot
        for (int a = 1; a < actors.length - 3; a++) { //Handle the body actors
            // The model actor's team selects the palette row of playerSprites.
            actors[a] = new Actor(playerSprites[model.fieldPlayers[a].ownerSide][0], frameGrid[0][0][0] * frameGrid[0][0][1], (byte)0, (byte)0, shadowSprite); //Standard actor body
            actors[a].setSequence(animationSequences[0][0]); //Define the actor sequence
            actors[a].setDelay((byte)1); //Define the actor delay
        } //Done handling the body actors
        for (int a = actors.length - 3; a < actors.length - 1; a++) { //Handle the keeper body actors
            // a % 2 maps actor 20 to tint row 0 and actor 21 to tint row 1.
            actors[a] = new Actor(keeperSprites[a % 2][0], keeperGrid[0] * keeperGrid[1], (byte)0, (byte)0, shadowSprite); //Keeper actor body
            actors[a].setSequence(keeperSequences[0]); //Define the actor sequence
            actors[a].setDelay((byte)1); //Define the actor delay
            actors[a].wrap = 1; //Allow the selection to wrap
        } //Done handling the keeper body actors
        // ballGrid[2] is the frame count of the 4x2 ball sheet (4 * 2 = 8).
        actors[actors.length - 1] = new Actor(ballSprite, ballGrid[2], (byte)0, (byte)0, ballShadowSprite); //Ball body details
        actors[actors.length - 1].setDelay((byte)1); //Define the ball body delay
        actors[actors.length - 1].setSequence(ballSequences[0]); //Define the ball body sequence
    }
    
    /**
     * Updates the renderer state
     */
    public final void update() {
        if (!model.paused) { //Normal rendering
            frameCounter++; //Advance the counter
            // Photographer animation advances only on every fourth frame.
            if (frameCounter % 4 == 0) { //Handle the background animations
                for (int a = 0; a < photographers.length; a++) { //Handle the photographers and flashes
                    // An idle photographer (frame 0) leaves idle with a 50% chance per tick. Adding
                    // frameCount before the modulo keeps the result non-negative.
                    if (photographers[a][3] == 0 && GameScreen.randomInt(100) < 50) { //Frame is unplaced for a coin flip
                        photographers[a][3] = (photographers[a][3] + photographerSprites[0].getFrameCount() + 1) % photographerSprites[0].getFrameCount(); //Display the next frame
                    } //Done handling flipped photographers and flashes
                    // Middle frames advance every tick. The last frame holds while the flash
                    // plays.
                    if (photographers[a][3] != photographerSprites[0].getFrameCount() - 1 && photographers[a][3] != 0) { //Not the border case
                        photographers[a][3] = (photographers[a][3] + photographerSprites[0].getFrameCount() + 1) % photographerSprites[0].getFrameCount(); //Display the next frame
                    } //Done handling non-border photographers and flashes
                    // This is checked before the flash advance below, so a finished flash
                    // resets both fields instead of wrapping the flash back to frame 0. In
                    // photographers[a][4], -1 means no flash.
                    if (photographers[a][3] == photographerSprites[0].getFrameCount() - 1 && photographers[a][4] == flashSprite.getFrameCount() - 1) { //Done flashing
                        photographers[a][3] = 0; //Go back to not being flashed
                        photographers[a][4] = -1; //Alter the flash sprite parameters
                    } //Done checking end of flash animation
                    if (photographers[a][3] == photographerSprites[0].getFrameCount() - 1) { //Time to flash
                        photographers[a][4] = (photographers[a][4] + flashSprite.getFrameCount() + 1) % flashSprite.getFrameCount(); //Display the next frame
                    } //Done checking flash start
                } //Done handling the photographers and flashes
            } //Done handling the background animations
            updateEffects(); //Update special effects
            camera.update(); //Update the camera sizing
            // Covers actors 0 to 19 only. The keeper actors and the ball are updated by
            // placeKeeper and placeBall.
            for (int a = 0; a < actors.length - 3; a++) { //Handle the standard characters
                // Shot actions fire only on the last frame of the shooter's animation, in phase 6
                // and while nothing blocks the model.
                if (model.ball.state == 6 && model.shotBar == 0 && (model.fieldPlayers[a].getState() == 3 || model.fieldPlayers[a].getState() == 19) && actors[a].index == actors[a].frameCount() - 1) { //Time to shoot
                    if (model.ball.possession == 0) { //Shot belongs to us
                        if (model.fieldPlayers[a].getState() == 3) { //Single target shot
                            if (model.getPhase() == 18 || model.getPhase() == 19) { //Handle competitive mode
                                model.setPhase((byte)3); //Move on to the next actor
                            } else { //Normal shot
                                model.setShotBar((byte)2); //Direct aim at the lead target
                            } //Done handling normal shot
                        } else { //Wave shot
                            model.aimedKickMode = 3; //switch to direction mode
                            model.shoot(a); //Select the shooter
                        } //Done handling the wave option
                    } else if (a != 0 && model.ball.holder == a) { //Auxiliary shot
                        model.shoot(a); //Select the shooter
                    } //Done checking for auxiliary shot
                } else if (a == 0 && model.ball.state == 6 && model.fieldPlayers[a].getState() == 18 && actors[a].state == 18 && actors[a].index == actors[a].frameCount() - 1) { //Star trick
                    model.getStar().setState((byte)1); //Have the star player start its run
                    model.getStar().slowingDown = true; //Then slow down
                } else if (actors[a].state == 20 || actors[a].state == 21) { //Straight tackle
                    if (actors[a].index == actors[a].frameCount() - 1) { //End of tackle
                        model.fieldPlayers[a].setState((byte)0); //Drop the model object's state
                        model.fieldPlayers[a].active = false; //Drop the actor
                    } else {
                        model.fieldPlayers[a].setState(actors[a].state); //Adjust the model object's tackle state
                    } //End animation handling
                } else if (actors[a].state == 22 || actors[a].state == 23 || actors[a].state == 24 || actors[a].state == 26) { //Other tackles
                    if (actors[a].index == actors[a].frameCount() - 1) { //End of tackle
                        model.fieldPlayers[a].setState((byte)0); //Drop the model object's state
                        model.fieldPlayers[a].active = false; //Drop the actor
                    } else {
                        model.fieldPlayers[a].setState(actors[a].state); //Adjust the model object's tackle state
                    } //End animation handling
                } else if (actors[a].state == 25 && actors[a].index == actors[a].frameCount() - 1) { //Move incoming
                    model.fieldPlayers[a].setState((byte)26); //Adjust the model object's state to move outgoing
                } else if (actors[a].state == 27 && actors[a].index == actors[a].frameCount() - 1) { //Flash incoming
                    model.fieldPlayers[a].setState((byte)28); //Adjust the model object's state to flash outgoing
                } else if (actors[a].state == 28 && actors[a].index == actors[a].frameCount() - 1) { //Flash outgoing
                    model.fieldPlayers[a].setState((byte)0); //Adjust the model object's state to reset the state
                } //Done handling special states
                // The visuals are set before next() so the new sequence is the one advanced.
                updateActorAnimation(a); //Update the actor visual details
                actors[a].next(); //Update the actor
            } //Done handling the standard characters
            placeKeeper(); //Position the shown keeper
            placeBall(actors.length - 1); //Position the ball body
        } //Done handling normal rendering
    }
    
    /**
     * Updates the special effects
     */
    private void updateEffects() {
        // Effects run only in phase 10, and only when the camera touches the left or right edge of
        // the arena.
        if (model.getPhase() == 10 && (camera.getOffset(0) <= 0 || camera.getOffset(0) + canvas.getWidth() >= scaleComponent(0, GameModel.pitchSize))) { //Good conditions to show effects
            // effectCooldown only counts while no effect is active, because the && short-circuits.
            // After 20 frames, each frame has a 50% chance to pick an effect.
            if (effectType == 0 && effectCooldown++ >= effectInterval && GameScreen.randomInt(2) == 0) { //Add a new effect
                if (canvas.goals[0] < canvas.goals[1]) { //Show defensive effect
                    // randomInt(4) yields 0 to 3, and 0 means no effect. The narrower randomInt(3)
                    // never picks type 3.
                    effectType = GameScreen.randomInt(4); //Include sluggish forward
                } else { //Don't show defensive effect
                    effectType = GameScreen.randomInt(3); //All but sluggish forward
                } //Done determining effect list
                if (effectType != 0) { //Show an effect
                    if (camera.getOffset(0) <= 0) { //Effect on left
                        effectFlip = true; //Flip the animation
                        effectPos[0] = -30; //Off left side
                    } else { //Effect on right
                        effectFlip = false; //Keep the animation unflipped
                        effectPos[0] = scaleComponent(0, GameModel.pitchSize) + 30; //Off right side
                    } //Done placing effect on left or right
                    // The effect starts 20 px above the camera's top offset, 30 px outside the
                    // arena edge on the side the camera touches.
                    effectPos[1] = camera.getOffset(1) - 20; //On top
                    // effectCounts limits how many times each type can appear. Index 0 is never
                    // decremented, because type 0 never reaches this check.
                    if (effectCounts[effectType] != 0) { //Still effects available
                        if (effectType == 2 && !GameScreen.secondHalf) { //Player not on defense
                            effectType = 0; //Don't show effect
                        } else { //All but sluggish effect
                            effectCounts[effectType]--; //Count the effect
                        } //Done checking forward sluggishness conditions
                    } else { //No more effect
                        effectType = 0; //Don't show effect
                    } //done checking type count
                } //Done showing an effect
                effectCooldown = 0; //Reset the cooldown
                // With effectFrames at 1, the first update below moves the effect at once. After
                // that it moves every other frame.
                effectFrames = 1; //Reset the delay 
            } //Done adding a new effect
            switch (effectType) { //Cheap emulation of union
                case 1 : { //Sluggish backward
                    if (effectFrames++ >= 1) { //Time to move
                        effectFrames = 0; //Reset the delay
                        effectSprites[1].setMirrored(effectFlip); //Flip the display
                        effectSprites[1].setPosition(effectPos[0] - camera.getOffset(0), effectPos[1] - camera.getOffset(1)); //Update the position
                        effectSprites[1].nextFrame(); //Start the cycle
                    } //Done handling the movement
                    break; //Done with this one
                } //Done handling sluggish backward
                case 2 : { //Sluggish forward
                    if (effectFrames++ >= 1) { //Time to move
                        effectFrames = 0; //Reset the delay
                        // The second sprite sits 60 px above the first. Both drop by effectDrop
                        // (13 px) on each move.
                        effectSprites[3].setPosition(effectPos[0] - camera.getOffset(0), effectPos[1] - 60 - camera.getOffset(1)); //Update the position
                        effectSprites[2].setPosition(effectPos[0] - camera.getOffset(0), effectPos[1] - camera.getOffset(1)); //Update the position
                        effectSprites[2].nextFrame(); //Start the cycle
                        effectSprites[3].nextFrame(); //Start the cycle
                        effectPos[1] += effectDrop; //Increment the drop
                    } //Done handling the movement
                    break; //Done with this one
                } //Done handling sluggish forward
                case 3 : { //Sluggish laser
                    if (effectFrames++ >= 1) { //Time to move
                        effectFrames = 0; //Reset the delay
                        effectSprites[0].setMirrored(effectFlip); //Flip the display
                        effectSprites[0].setPosition(effectPos[0] - camera.getOffset(0), effectPos[1] - camera.getOffset(1)); //Update the position
                        effectSprites[0].nextFrame(); //Start the cycle
                    } //Done handling the movement
                    break; //Done with this one
                } //Done handling sluggish laser
            } //Done using the current effect
        } else { //Stop the effect
            effectType = 0; //Set no effects
            effectFrames = 0; //Reset the delay
        } //Done checking for effects
    }
    
    /**
     * Draws the special effects
     * 
     * @param canvas The canvas to display to
     */
    private void drawEffects(Graphics canvas) {
        // Uses the same condition as updateEffects, so nothing is drawn once the update has
        // stopped the effect.
        if (model.getPhase() == 10 && (camera.getOffset(0) <= 0 || camera.getOffset(0) + this.canvas.getWidth() >= scaleComponent(0, GameModel.pitchSize))) { //Good conditions to show effects
            switch (effectType) { //Cheap emulation of union
                case 1 : { //Sluggish backward
                    effectSprites[1].paint(canvas); //Show the effect
                    break; //Done with this one
                } //Done handling sluggish backward
                case 2 : { //Sluggish forward
                    effectSprites[3].paint(canvas); //Show the effect
                    effectSprites[2].paint(canvas); //Show the effect
                    break; //Done with this one
                } //Done handling sluggish forward
                case 3 : { //Sluggish laser
                    effectSprites[0].paint(canvas); //Show the effect
                    break; //Done with this one
                } //Done handling sluggish laser
            } //Done using the current effect
        } //Done checking for effects
    }

    /**
     * Defines the keeper actor to display at any given time
     */
    private void placeKeeper() {
        // If the ball is in the upper half, the bottom keeper actor is shown; otherwise the top one
        // is. The boundary line counts as upper.
        if (model.ball.position[2] <= GameModel.pitchSize[1] / 2) { //Upper field
            shownKeeper = 1; //Show the bottom slot
        } else { //Lower field
            shownKeeper = 0; //Show the top slot
        } //Done checking for section
        // The keeper actor's index is 20 + shownKeeper.
        setKeeperState(actors.length - 3 + shownKeeper , model.getKeeper(shownKeeper).state, model.getKeeper(shownKeeper).direction); //Position the shown keeper actor
        // Bound 0 is the left x, centered on the scaled position. Bound 1 is the raw scaled
        // height, which drawing uses to hide anything below 0. Bound 2 is the screen y with the
        // sprite's bottom on the position.
        actors[actors.length - 3 + shownKeeper].setBound(0, scaleComponent(0, model.getKeeper(shownKeeper).position) - actors[actors.length- 3 + shownKeeper].getWidth() / 2 - camera.getOffset(0)); //Center to top
        actors[actors.length - 3 + shownKeeper].setBound(1, scaleComponent(1, model.getKeeper(shownKeeper).position)); //Top to top
        actors[actors.length - 3 + shownKeeper].setBound(2, scaleComponent(2, model.getKeeper(shownKeeper).position) - actors[actors.length- 3 + shownKeeper].getHeight() - camera.getOffset(1)); //Bottom on top
        actors[actors.length - 3 + shownKeeper].next(); //Advance the animation
    }

    /**
     * Updates the state of the specified keeper
     * 
     * @param index The index of the actor to update
     * @param state The code for the new actor state
     * @param direction The direction given with the state
     */
    private void setKeeperState(int index, byte state, byte direction) {
        // State is only rebuilt when the state changes, so the running animation is not restarted
        // every frame.
        if (state != actors[index].state) { //State has changed
            switch (state) { //Cheap emulation of union
                case 0 : //Static down
                case 1 : //Moving down
                case 2 : //idle down
                case 7 : //shot flying down
                case 8 : { //Attack expired
                    actors[index].setState(state, direction, keeperSprites[shownKeeper][0], keeperGrid[0] * keeperGrid[1], false); //No flip for down
                    break; //Done with this one
                } //Done handling down
                case 3 : //Static up
                case 4 : //Moving up
                case 9 : { //Flying up
                    actors[index].setState(state, direction, keeperSprites[shownKeeper][1], keeperGrid[0] * keeperGrid[1], true); //Flipped for up
                    break; //Done with this one
                } //Done handling up
                case 5 : //Static right
                case 6 : //Moving right
                case 10 : { //Flying right
                    actors[index].setState(state, direction, keeperSprites[shownKeeper][1], keeperGrid[0] * keeperGrid[1], false); //No flip for right
                    break; //Done with this one
                } //Done handling right
            } //Done establishing facing
            switch (state) { //Cheap emulation of union
                case 0 : { //Static default
                    actors[index].setSequence(keeperSequences[0]); //Use the static sequence
                    break; //Done with this one
                } //Done handling static
                case 1 : { //Moving default
                    actors[index].setSequence(keeperSequences[1]); //Use the moving sequence
                    break; //Done with this one
                } //Done handling moving
                case 2 : { //Idle default
                    actors[index].setSequence(keeperSequences[2]); //Use the idle sequence
                    break; //Done with this one
                } //Done handling idle
                case 3 : //Static up
                case 5 : { //Static right
                    actors[index].setSequence(keeperSequences[3]); //Use the static side sequence
                    break; //Done with this one
                } //Done handling static sides
                case 4 : //Moving up
                case 6 : { //Moving right
                    actors[index].setSequence(keeperSequences[4]); //Use the moving side sequence
                    break; //Done with this one
                } //Done handling moving sides
                case 7 : //Flying down
                case 9 : //Flying up
                case 10 : { //Flying right
                    actors[index].setSequence(keeperSequences[5]); //Use the flying sequence
                    break; //Done with this one
                } //Done handling flying
                case 8 : { //Shot down
                    actors[index].setSequence(keeperSequences[6]); //Use the shot down sequence
                    break; //Done with this one
                } //Done handling shot down
            } //Done setting animation
            // The shot-down state 8 plays once. Every other state loops.
            if (state == 8) { //Time to shoot
                actors[index].wrap = 0; //No cycle
            } else { //Normal shot
                actors[index].wrap = 1; //Cycle
            } //Done handling shot
        } //Done checking for state change
    }

    /**
     * Positions the elements of the ball actor based on its parameters
     * 
     * @param index The index of the actor in the actors array
     */
    private void placeBall(int index) {
        actors[index].setBound(0, scaleComponent(0, model.ball.position) - camera.getOffset(0) - actors[index].getWidth() / 2); //Center to top
        actors[index].setBound(1, scaleComponent(1, model.ball.position)); //Top to top
        actors[index].setBound(2, scaleComponent(2, model.ball.position) - camera.getOffset(1) - actors[index].getHeight()); //Bottom on top
        // In phase 6 with an action other than 0, 10, 13 or 17, the ball plays a spinning
        // sequence. Its direction is taken from the active model actor.
        if (model.ball.state == 6 && model.ball.holderState != 0 && model.ball.holderState != 13 && model.ball.holderState != 17 && model.ball.holderState != 10) { // Spinning
            if (model.fieldPlayers[model.ball.holder].direction == 3 || model.fieldPlayers[model.ball.holder].direction == 2) { //Vertical shot
                actors[index].setSequence(ballSequences[2]); //Display the vertical spin
            } else { //Standard spin
                actors[index].setSequence(ballSequences[1]); //Display the standard spin
            } //Done displaying the right collection
            if (model.fieldPlayers[model.ball.holder].direction == 3 || model.fieldPlayers[model.ball.holder].direction == 0 || model.fieldPlayers[model.ball.holder].direction == 4 || model.fieldPlayers[model.ball.holder].direction == 5) {
                actors[index].next(); //Advance the animation
            } else {
                actors[index].prev(); //Reverse the animation
            }
        } else if (model.ball.state == 0  || model.ball.state == 6 || model.ball.state == 8 || model.ball.state == 9 || model.ball.state == 3 || model.ball.state == 4 || model.ball.state == 5) { //Phases without a running ball animation
            actors[index].setSequence(ballSequences[0]); //Display the default sequence
            actors[index].index = 0;
        } else { //Ball in flight
            actors[index].setSequence(ballSequences[1]); //Display the standard spin
            // In state 10, the spin freezes once the ball stops rolling.
            if (model.ball.state == 10 && !model.ball.rolling) { //Hold the spin
                return; //Stop the animation
            } //Done checking if stopped
            if (actors[index].direction == 3 || actors[index].direction == 0 || actors[index].direction == 4 || actors[index].direction == 5) {
                actors[index].next(); //Advance the animation
            } else {
                actors[index].prev(); //Reverse the animation
            }
        } //Done positioning the actor
    }

    /**
     * Updates the slots of the specified actor
     * 
     * @param index The index of the actor in the actors array
     */
    private void updateActorAnimation(int index) {
        // Actor 0 uses the second set of frame, sequence and layer tables plus the overlay. Every
        // other actor uses playerSprites and the first set.
        int tableSet = (index == 0 ? 1 : 0); //Tables to use
        int gridSlot = 1; //Frames to use as default
        int itemSlot = 0; //Sequence to use as default
        byte direction = model.fieldPlayers[index].direction; //Actor direction
        boolean flipped = model.fieldPlayers[index].direction == 3; //Default flip setting
        // Looping is cleared every frame. Only the state cases below turn it back on.
        actors[index].wrap = 0; //Don't cycle the animation on the standard actor
        playerOverlay.wrap = 0; //Don't cycle the animation on the overlay
        // A turning animation is chosen when the stored facing (direction) differs from the model
        // direction, the stored facing is not 4 to 7, and the state is 0, 1, 13 or 14.
        if (actors[index].direction != model.fieldPlayers[index].direction && actors[index].direction != 5 && actors[index].direction != 4 && actors[index].direction != 6 && actors[index].direction != 7 && (model.fieldPlayers[index].getState() == 0 || model.fieldPlayers[index].getState() == 1 || model.fieldPlayers[index].getState() == 13 || model.fieldPlayers[index].getState() == 14)) { //Shifting face
            if ((direction == 3 || direction == 2) && (actors[index].direction == 3 || actors[index].direction == 2)) { //Stand still
                // Half the time the actor picks the grid 0 pose with direction 5, otherwise grid 1
                // with direction 7.
                gridSlot = (GameScreen.randomInt(2) == 0 ? 0 : 1); //Pick a random action
                itemSlot = 0; //Stay still
                direction = (gridSlot == 0 ? (byte)5 : (byte)7); //Right or left
                flipped = false; //No flip
            } else if ((direction == 0 || direction == 1) && (actors[index].direction == 0 || actors[index].direction == 1)) { //Change direction
                gridSlot = 2; //Turning frames
                direction = (GameScreen.randomInt(2) == 0 ? (byte)5 : (byte)7); //Right or left
                itemSlot = 1; //Turning sequence
                flipped = GameScreen.randomInt(2) == 0; //Random flip
            } else if ((direction == 0 || direction == 1) && (actors[index].direction == 3 || actors[index].direction == 2)) { //Reverse
                gridSlot = 2; //Turning frames
                // Uses sequence 10 for direction 0 and sequence 11 otherwise. The direction code
                // then becomes 4/5 or 6/7, depending on the old facing.
                itemSlot = (direction == 0 ? 10 : 11); //Left or right
                direction = (actors[index].direction == 3 ? //Up/Down
                                (direction == 0 ? (byte)4 : (byte)6) ://Up
                                (direction == 0 ? (byte)5 : (byte)7));//Down
                flipped = (actors[index].direction == 3);
            } else { //Go forward
                gridSlot = 2; //Turning frames
                flipped = (direction == 3); //General rule
                direction = (actors[index].direction == 0 ? //Left/Right
                                (direction == 3 ? (byte)4 : (byte)5) ://Up
                                (direction == 3 ? (byte)6 : (byte)7));//Down
                itemSlot = (actors[index].direction == 0 ? 10 : 11); //Sequence is reverse
            } //Done checking face shift
        } else { //Turn forward
            switch (model.fieldPlayers[index].direction) { //Check movement type
                case 0 :
                case 4 :
                case 5 : {
                    gridSlot = 0; //Static
                    break; //Done with this one
                } //Done with static
                case 2 :
                case 3 : {
                    gridSlot = 2; //Shooting
                    break; //Done with this one
                } //Done with shooting
            } //Done checking movement type
            switch (model.fieldPlayers[index].getState()) { //Cheap emulation of union
                case 0 :
                case 10 :
                case 13 :
                case 17 : {
                    itemSlot  = (0) + ((model.fieldPlayers[index].direction == 2 || model.fieldPlayers[index].direction == 3) ? 1 : 0); //Check the direction
                    break; //Done with this one
                }
                case 1 :
                case 14 : {
                    itemSlot  = (2) + ((model.fieldPlayers[index].direction == 2 || model.fieldPlayers[index].direction == 3) ? 1 : 0); //Check the direction
                    // The reversed sequence is used only if layer slot 11 was loaded. Sequences 18
                    // and 19 are for directions 0 and 1; anything else uses 20.
                    if (model.fieldPlayers[index].sprinting && characterLayers[0][11] != null) { //Time to rewind
                        gridSlot = 11; //Reversed sprite
                        itemSlot = (model.fieldPlayers[index].direction == 0 ? //Left/Right
                                    18 ://Left
                                    (model.fieldPlayers[index].direction == 1 ? 19 ://Right
                                     20 //Down
                                    )
                                   );
                    } //Done checking for reverse animation
                    break; //Done with this one
                }
                case 2 : {
                    itemSlot = 4; //Flying
                    break; //Done with this one
                }
                case 3 : 
                case 19 : {
                    actors[index].wrap = 1; //Cycle the animation
                    gridSlot += 3; //Check the attack slot
                    // Kick grid is the movement grid plus 3, capped at 4. For example, 0 gives
                    // 3, 1 gives 4, and 2 also gives 4.
                    gridSlot = Math.min(gridSlot, 4); //Check for sprite not found
                    if (characterLayers[1][gridSlot] != null) { //Visual layer found
                        playerOverlay.wrap = 1; //Cycle the overlay
                    } //Done checking for overlay
                    itemSlot = (7);
                    break; //Done with this one
                }
                case 4 : {
                    actors[index].wrap = 1; //Cycle the animation
                    gridSlot += 3; //Check the attack slot
                    gridSlot = Math.min(gridSlot, 4); //Check for sprite not found
                    if (characterLayers[1][gridSlot] != null) { //Visual layer found
                        playerOverlay.wrap = 1; //Cycle the overlay
                    } //Done checking for overlay
                    itemSlot = (8);
                    break; //Done with this one
                }
                case 5 :
                case 6 :
                case 7 :
                case 8 :
                case 9 :
                case 11 : {
                    actors[index].wrap = 1; //Cycle the animation
                    gridSlot += 3; //Check the attack slot
                    gridSlot = Math.min(gridSlot, 4); //Check for sprite not found
                    if (characterLayers[1][gridSlot] != null) { //Visual layer found
                        playerOverlay.wrap = 1; //Cycle the overlay
                    } //Done checking for overlay
                    itemSlot = (9);
                    break; //Done with this one
                }
                case 15 :
                case 16 : {
                    actors[index].wrap = 1; //Cycle the animation
                    gridSlot = 2; //Shot slot
                    if (characterLayers[1][gridSlot] != null) { //Visual layer found
                        playerOverlay.wrap = 1; //Cycle the overlay
                    } //Done checking for overlay
                    itemSlot = (model.fieldPlayers[index].getState() == 15 ? 5 : 6); //Use the right sequence
                    break; //Done with this one
                }
                case 18 : { //Trick
                    if (model.fieldPlayers[index].trick == 1) {
                        actors[index].wrap = 1; //Cycle the animation
                        gridSlot = 10;
                        if (characterLayers[1][gridSlot] != null) { //Visual layer found
                            playerOverlay.wrap = 1; //Cycle the overlay
                        } //Done checking for overlay
                        itemSlot = (17);
                    } else if (model.fieldPlayers[index].trick == 2) {
                        actors[index].wrap = 1; //Cycle the animation
                        gridSlot = 9;
                        if (characterLayers[1][gridSlot] != null) { //Visual layer found
                            playerOverlay.wrap = 1; //Cycle the overlay
                        } //Done checking for overlay
                        itemSlot = (16);
                    } else if (model.fieldPlayers[index].trick == 3) {
                        actors[index].wrap = 1; //Cycle the animation
                        gridSlot = 12;
                        if (characterLayers[1][gridSlot] != null) { //Visual layer found
                            playerOverlay.wrap = 1; //Cycle the overlay
                        } //Done checking for overlay
                        itemSlot = (21);
                    } //Done handling the various trick kinds
                    break; //Done with this one
                } //Done handling trick
                case 20 : {
                    flipped = true; //Always flipped
                    actors[index].wrap = 1; //Cycle the animation
                    gridSlot = (model.fieldPlayers[index].direction == 0 ? 0 : 1); //Check direction
                    itemSlot  = (12); //Shot sequence
                    break; //Done with this one
                }
                case 21 : {
                    actors[index].wrap = 1; //Cycle the animation
                    gridSlot = (model.fieldPlayers[index].direction == 0 ? 0 : 1); //Check direction
                    itemSlot  = (12); //Shot sequence
                    break; //Done with this one
                }
                case 22 : {
                    actors[index].wrap = 1; //Cycle the animation
                    gridSlot = (model.fieldPlayers[index].direction != 0 && model.fieldPlayers[index].direction != 1 ? 6 : 5); //Check direction
                    itemSlot = (model.fieldPlayers[index].direction == 0 ? 13 : 14); //Check direction
                    break; //Done with this one
                }
                case 23 :
                case 24 : {
                    actors[index].wrap = 1; //Cycle the animation
                    gridSlot = (model.fieldPlayers[index].direction == 0 ? //Check direction
                                8 : //Left
                                7 //Other
                               );
                    flipped = model.fieldPlayers[index].getState() != 23;
                    itemSlot = (15);
                    break; //Done with this one
                }
                case 25 :
                case 26 : {
                    actors[index].wrap = 1; //Cycle the animation
                    gridSlot = (9);
                    itemSlot = (model.fieldPlayers[index].getState() == 25 ? 16 : 17);
                    break; //Done with this one
                }
                case 27 :
                case 28 : {
                    actors[index].wrap = 1; //Cycle the animation
                    gridSlot = (10);
                    itemSlot = (model.fieldPlayers[index].getState() == 27 ? 18 : 19);
                    break; //Done with this one
                }
            } //Done adjusting slots based on state
        } //Done checking for movement
        if (tableSet == 1) { //Updated actor
            // States 18 and 2 take their flip from model.flipSide instead of from direction.
            if (model.fieldPlayers[index].getState() == 18 || model.fieldPlayers[index].getState() == 2) { //Always use the flip
                actors[index].setState(model.fieldPlayers[index].getState(), direction, characterLayers[0][gridSlot], frameGrid[tableSet][gridSlot][0] * frameGrid[tableSet][gridSlot][1], model.flipSide); //Update the actor state
            } else if (model.fieldPlayers[index].sprinting && (model.fieldPlayers[index].getState() == 1 || model.fieldPlayers[index].getState() == 14)) {
                // State -1 marks the reversed animation, so it differs from state 1 or 14 and forces
                // setState to apply the change.
                actors[index].setState((byte)-1, direction, characterLayers[0][gridSlot], frameGrid[tableSet][gridSlot][0] * frameGrid[tableSet][gridSlot][1], flipped); //Update the actor state
            } else {
                actors[index].setState(model.fieldPlayers[index].getState(), direction, characterLayers[0][gridSlot], frameGrid[tableSet][gridSlot][0] * frameGrid[tableSet][gridSlot][1], flipped); //Update the actor state
            }
            if (characterLayers[1][gridSlot] != null) { //Visual layer found
                if (model.fieldPlayers[index].getState() == 18 || model.fieldPlayers[index].getState() == 2) { //Always use the flip
                    playerOverlay.setState(model.fieldPlayers[index].getState(), direction, characterLayers[1][gridSlot], frameGrid[tableSet][gridSlot][0] * frameGrid[tableSet][gridSlot][1], model.flipSide); //Update the actor state
                } else {
                    playerOverlay.setState(model.fieldPlayers[index].getState(), direction, characterLayers[1][gridSlot], frameGrid[tableSet][gridSlot][0] * frameGrid[tableSet][gridSlot][1], flipped); //Update the actor state
                }
                playerOverlay.setSequence(animationSequences[tableSet][itemSlot]); //Update the actor sequence
                playerOverlay.next(); //Advance the animation
            } else {
                if (model.fieldPlayers[index].sprinting) {
                    // With no overlay layer, the overlay state only mirrors the actor. Setting it
                    // to -1 keeps the next real state change from being skipped.
                    playerOverlay.state = -1; //Break visual link
                } else {
                    playerOverlay.state = model.fieldPlayers[index].getState(); //Follow the actor state
                }
            } //Done checking if formatting is needed
            // currentSlot is the grid used this frame. drawActor and the overlayOffsets placement
            // below read it.
            currentSlot = gridSlot;
        } else { //Default actor
            if (model.fieldPlayers[index].getState() == 2) { //Always use the flip
                actors[index].setState(model.fieldPlayers[index].getState(), direction, playerSprites[model.fieldPlayers[index].ownerSide][gridSlot], frameGrid[tableSet][gridSlot][0] * frameGrid[tableSet][gridSlot][1], !model.flipSide); //Update the actor state
            } else {
                actors[index].setState(model.fieldPlayers[index].getState(), direction, playerSprites[model.fieldPlayers[index].ownerSide][gridSlot], frameGrid[tableSet][gridSlot][0] * frameGrid[tableSet][gridSlot][1], flipped); //Update the actor state
            }
        } //Done checking for alternate actor update
        // Bounds are set after setState, so width and height come from the newly selected sheet.
        actors[index].setSequence(animationSequences[tableSet][itemSlot]); //Update the actor sequence
        actors[index].setBound(0, scaleComponent(0, model.fieldPlayers[index].position) - actors[index].getWidth() / 2 - camera.getOffset(0)); //Center to top
        actors[index].setBound(1, scaleComponent(1, model.fieldPlayers[index].position)); //Top to top
        actors[index].setBound(2, scaleComponent(2, model.fieldPlayers[index].position) - actors[index].getHeight() - camera.getOffset(1)); //Bottom on top
        if (tableSet == 1 && characterLayers[1][gridSlot] != null) { //Player overlay
            if (model.flipSide && (model.fieldPlayers[index].getState() == 2 || model.fieldPlayers[index].getState() == 18)) { //Flip the overlay
                // When mirrored, the overlay is measured from the actor's right edge: right edge
                // minus the overlay x offset minus the overlay width.
                playerOverlay.setBound(0, (actors[index].getBound(0) + actors[index].getWidth() - overlayOffsets[currentSlot][0] - playerOverlay.getWidth())); //Place on screen
            } else { //Normal placement
                playerOverlay.setBound(0, (flipped ? actors[index].getBound(0) + actors[index].getWidth() - overlayOffsets[currentSlot][0] - playerOverlay.getWidth() : actors[index].getBound(0) + overlayOffsets[currentSlot][0])); //Place on screen
            } //Done checking if flipped
            // The overlay's y is the body's y plus the overlay's y offset.
            playerOverlay.setBound(2, (actors[index].getBound(2) + overlayOffsets[currentSlot][1])); //Place on floor
        } //Done handling player overlay
    }

    /**
     * Update the color of the marker
     * 
     * @param index The index of the marked actor
     * @param colorRow The row of colorTable to use, -1 for none
     */
    public final void updateMarker(int index, int colorRow) {
        if (colorRow != -1) {
            // markerSize cycles through [28, 38) by markerSteps[colorRow], then restarts at 28. For
            // example, with step 3 the sizes are 28, 31, 34, 37, 40, and then back to 28.
            if (markerSize < markerRange[1] && markerSize >= markerRange[0]) { //Still growing
                markerSize += markerSteps[colorRow]; //Increase the magnitude
            } else { //Max value reached
                markerSize = markerRange[0];
            } //Done checking magnitude
            // The color is picked from equal bands across the 10 px range. With 4 colors, the band
            // limits are 2, 5, 7 and 10.
            for (int a = 0; a < GameModel.colorTable[colorRow].length; a++) {
                if (markerSize - markerRange[0] <= ((markerRange[1] - markerRange[0]) * (a + 1) / GameModel.colorTable[colorRow].length)) {
                    markerColor = GameModel.colorTable[colorRow][a]; //Use the color
                    break; //Stop checking
                } //Done checking for color
            } //Done checking on colors
        } //Done checking for other setup rules
    }

    /**
     * Generates a scaled version of the given dimension vector
     * 
     * @param original The original dimension vector
     */
    public final int[] scaleVector(int[] original) {
        // Uses integer division, so 125 / 10 = 12 and each component is truncated toward zero.
        return new int[]{original[0] / cellSizes[0], original[1] / cellSizes[1], original[2] / cellSizes[2]};
    }

    /**
     * Generates a scaled version of the given dimension
     * 
     * @param index the critical point in the dimension vector
     * @param original The original dimension
     */
    public final int scaleComponent(int index, int[] original) {
        return original[index] / cellSizes[index];
    }

    /**
     * Renders the map arena
     * 
     * @param canvas The canvas on which to draw
     */
    public final void render(Graphics canvas) {
        // Order: the background, then field lines, then the selection ellipse, then the bodies,
        // then the actors in y order. The keeper actor and ball body are inserted when they pass in
        // depth. ballDrawn makes sure the ball body is painted only once.
        ballDrawn = false; //No ball body drawn yet
        if (model.fieldPlayers[0].getState() == 18) { //Star doing trick
            // While actor 0 is kind 18, the ball body is marked as drawn, so it is skipped this
            // frame.
            ballDrawn = true; //Ball not added
        } //Done checking for ball drawing
        drawBackground(canvas); //Draw the background elements
        drawDecorations(canvas); //Draw the decoration elements
        if (model.activeIndex >= 0) { //Active actor
            // A negative bounds[1] hides the ellipse, just as it hides actors.
            if (model.fieldPlayers[0].position[1] >= 0 && model.activeIndex == 0) {
                canvas.setColor(markerColor); //Set the marker color
                canvas.fillArc(actors[0].getFeetPosition()[0] - (markerSize) / 2, actors[0].getFeetPosition()[1] - (markerSize) / 4, markerSize, markerSize / 2, 0, 360); //Draw the marker range
            } else if (model.fieldPlayers[model.activeIndex].position[1] >= 0) {
                canvas.setColor(GameModel.colorTable[0][0]); //Set the marker color
                // Fixed ellipse at the middle of the marker range: 28 + 10 / 2 = 33 px wide and 16
                // px high.
                canvas.fillArc(actors[model.activeIndex].getFeetPosition()[0] - (markerRange[0] + (markerRange[1] - markerRange[0]) / 2) / 2, actors[model.activeIndex].getFeetPosition()[1] - (markerRange[0] + (markerRange[1] - markerRange[0]) / 2) / 4, (markerRange[0] + (markerRange[1] - markerRange[0]) / 2), (markerRange[0] + (markerRange[1] - markerRange[0]) / 2) / 2, 0, 360); //Draw the shadow range
            }
        } //Done ckecking for active actor
        for (int a = 0; a < model.order.length; a++) { //Ordered list actor shadows
            drawActorShadow(canvas, actors[model.order[a]]); //Draw actor shadows
        } //Done checking ordered list shadows
        // Only the shown keeper actor is drawn: index 21 for the bottom slot, 20 for the top.
        drawActorShadow(canvas, (shownKeeper == 1 ? actors[actors.length - 2] : actors[actors.length - 3])); //Select bottom or top
        drawActorShadow(canvas, actors[actors.length - 1]); //Draw the ball shadow
        if (!ballDrawn && model.ball.position[2] < model.getKeeper(1).position[2]) { //No ball body drawn yet
            actors[actors.length - 1].paint(canvas, false); //Draw the ball body
            ballDrawn = true; //The ball has been drawn
        } //Done drawing the ball
        int keeperDrawn = 0; //Keeper actor not drawn yet
        for (int a = 0; a < model.order.length; a++) { //Draw the screen actors by order
            // The keeper actor is drawn just before the first actor lying below it, so nearer
            // sprites cover it.
            if (keeperDrawn == 0 && model.getKeeper(shownKeeper).position[2] < model.fieldPlayers[model.order[a]].position[2]) { //Keeper actor not drawn yet
                keeperDrawn = 1; //Set the flag
                // With 23 actors the flag compares 20 or 21 with 0 and is false, so keeper actors
                // get no overlay or name tag.
                drawActor(canvas, (shownKeeper == 1 ? actors[actors.length - 2] : actors[actors.length - 3]), (shownKeeper == 1 ? actors.length - 2 == 0 : actors.length - 3 == 0)); //Select bottom or top
            } //Done drawing a conditional keeper actor
            if (!ballDrawn && model.ball.position[2] < model.fieldPlayers[model.order[a]].position[2]) { //No ball body drawn yet
                actors[actors.length - 1].paint(canvas, false); //Draw the ball body
                ballDrawn = true; //The ball has been drawn
            } //Done drawing the ball
            drawActor(canvas, actors[model.order[a]], model.order[a] == 0); //Draw the current actor
        } //Done drawing the screen actors
        if (!ballDrawn && model.ball.position[2] <= model.getKeeper(0).position[2]) { //No ball body drawn yet
            actors[actors.length - 1].paint(canvas, false); //Draw the ball body
            ballDrawn = true; //The ball has been drawn
        } //Done drawing the ball
        // If no actor lay below it, the top keeper actor is drawn after all the others.
        if (keeperDrawn == 0 && shownKeeper == 0 && model.getKeeper(shownKeeper).position[2] >= model.fieldPlayers[model.order[model.order.length - 1]].position[2]) { //Draw it last
            drawActor(canvas, actors[actors.length - 3], actors.length - 3 == 0); //Draw  the top actor
        } //Done drawing a conditional keeper actor
        if (!ballDrawn && model.ball.shotOutcome != 4) { //No ball body drawn yet
            actors[actors.length - 1].paint(canvas, false); //Draw the ball body
            ballDrawn = true; //The ball has been drawn
        } //Done drawing the ball
        // Hint rules: if the focused actor is in team 0, point at actor 0; else point at the
        // selected actor; else track the star when in team 1 or state 10.
        if (model.fieldPlayers[model.lastHolder].ownerSide == 0 && model.activeIndex != 0) { //Lost camera
            drawHint(canvas, model.lastHolder, 0); //Draw the hint
        } else if (model.activeIndex >= 0 && model.activeIndex != 0) { //Selection active
            drawHint(canvas, model.lastHolder, model.activeIndex); //Draw the hint
        } else if ((model.fieldPlayers[model.lastHolder].ownerSide == 1 || model.ball.state == 10) && model.activeIndex == 0) { //Track star
            drawHint(canvas, model.lastHolder, 0); //Draw the hint
        } //Done checking for hint drawing
        drawForeground(canvas); //Draw the foreground elements
        drawEffects(canvas); //Draw the special effects
    }
    
    /**
     * Draws the hint arrow to point at the specified actor
     * 
     * @param canvas The canvas to display to
     * @param focusIndex The focused actor index, 0 skips the hint
     * @param index The index of the actor to point it
     */
    private void drawHint(Graphics canvas, int focusIndex, int index) {
        // A hint is drawn only when the focusIndex argument is nonzero and the target is fully off
        // screen.
        if (focusIndex != 0 && !isOnScreen(actors[index].getBound(0), actors[index].getBound(2), actors[index].getWidth(), actors[index].getHeight())) { //Hint isn't on the current screen
            if (index == 0) { //Attention grabber
                // The target center is clamped to [30, width - 30]. Which edge was hit picks the
                // sign position and direction code.
                int x = (actors[index].getBound(0) + actors[index].getWidth() / 2 < 30 ? 30 : (actors[index].getBound(0) + actors[index].getWidth() / 2 >= this.canvas.getWidth() - 30 ? this.canvas.getWidth() - 30 : actors[index].getBound(0) + actors[index].getWidth() / 2)); //Clamp to the screen edges
                // The bottom clamp leaves room for the height of registry sprite 0 plus 7 px. The
                // top clamp is 33.
                int y = (actors[index].getBound(2) + actors[index].getHeight() < 33 ? 33 : (actors[index].getBound(2) + actors[index].getHeight() >= this.canvas.getHeight() - SpriteRegistry.get(0).lineHeight() - 7 ? this.canvas.getHeight() - SpriteRegistry.get(0).lineHeight() - 7 : actors[index].getBound(2) + actors[index].getHeight())); //Clamp to the screen edges
                if (x == this.canvas.getWidth() - 30) {
                    model.drawSign(canvas, this.canvas.getWidth(), Math.max(y, GameModel.miniMapRect[1] + GameModel.miniMapRect[3] + 30), (byte)2);
                } else if (x == 30) {
                    model.drawSign(canvas, 0, y, (byte)-2);
                } else if (y == this.canvas.getHeight() - SpriteRegistry.get(0).lineHeight() - 7) {
                    model.drawSign(canvas, x, this.canvas.getHeight() - SpriteRegistry.get(0).lineHeight() - 5, (byte)1);
                } else if (y == 33) {
                    model.drawSign(canvas, Math.min(x, GameModel.miniMapRect[0] - 7), 26, (byte)(-1));
                }
            } else {
                int x = (actors[index].getBound(0) + actors[index].getWidth() / 2 < 0 ? 0 : (actors[index].getBound(0) + actors[index].getWidth() / 2 >= this.canvas.getWidth() - hintSprite.width ? this.canvas.getWidth() - hintSprite.width : actors[index].getBound(0) + actors[index].getWidth() / 2 - hintSprite.width / 2)); //Clamp to the screen edges
                int y = (actors[index].getBound(2) + actors[index].getHeight() < 26 ? 26 : (actors[index].getBound(2) + actors[index].getHeight() >= this.canvas.getHeight() - SpriteRegistry.get(0).lineHeight() - hintSprite.height - 5 ?  this.canvas.getHeight() - SpriteRegistry.get(0).lineHeight() - hintSprite.height - 5 : actors[index].getBound(2) + actors[index].getHeight() - hintSprite.height / 2)); //Clamp to the screen edges
                // The hint animation restarts on every third call.
                if (hintTimer >= 2) {
                    hintSprite.nextFrame();
                    hintTimer = 0;
                } else {
                    hintTimer++;
                }
                hintSprite.setMirrored(false);
                if (x == 0) {
                    // Frames 0 to 2 are the side arrows, 3 to 5 point up, and 6 to 8 point down.
                    // The frame is reset only if the current one belongs to another group.
                    if (hintSprite.frame != 0 && hintSprite.frame != 1 && hintSprite.frame != 2) {
                        hintSprite.setFrame(0);
                    }
                    hintSprite.setPosition(x, y);
                } else if (x == this.canvas.getWidth() - hintSprite.width) {
                    if (hintSprite.frame != 0 && hintSprite.frame != 1 && hintSprite.frame != 2) {
                        hintSprite.setFrame(0);
                    }
                    hintSprite.setMirrored(true);
                    hintSprite.setPosition(x, y);
                } else if (y == 26) {
                    if (hintSprite.frame != 3 && hintSprite.frame != 4 && hintSprite.frame != 5) {
                        hintSprite.setFrame(3);
                    }
                    hintSprite.setPosition(x, y);
                } else if (y == this.canvas.getHeight() - SpriteRegistry.get(0).lineHeight() - hintSprite.height - 5) {
                    if (hintSprite.frame != 6 && hintSprite.frame != 7 && hintSprite.frame != 8) {
                        hintSprite.setFrame(6);
                    }
                    hintSprite.setPosition(x, y);
                }
                hintSprite.paint(canvas);
            }
        }
    }

    /**
     * Renders the background elements in the arena
     * 
     * @param canvas The canvas on which to draw
     */
    private void drawBackground(Graphics canvas) {
        int stripe = 0; //Alternating stripe colors
        // Starts at the stripe that holds the camera's top, so the colors stay fixed to arena rows
        // as the camera scrolls. For example, an offset of 95 with 6 px stripes gives stripe 15 at
        // y = -5.
        stripe = Math.max(camera.getOffset(1) / stripeHeight, 0); //Center the stripe
        int y = stripeHeight * stripe - camera.getOffset(1); //Default height
        while (y > 0) { //Adjust the stripe offset
            y -= stripeHeight; //Adjust the stripe offset
            stripe++; //Increment the stripe
        } //Done adjusting the stripe offset
        while (y < this.canvas.getHeight()) { //Alternate stripes
            canvas.setColor(stripeColors[stripe % 2]); //Set the background color
            fillScreenRect(canvas, 0, y, this.canvas.getWidth(), stripeHeight); //Draw the stripe
            y += stripeHeight; //Advance the bar
            stripe++; //Advance the stripe
        } //Done alternating stripes
        int t = 0; //Grid count
        // The stand row is drawn only when the camera is scrolled above the top of the arena.
        if (camera.getOffset(1) < -boardMargins[1] - 40) {//Draw stand grid
            t = Math.max(camera.getOffset(0) / standSprite.width, 0); //Center the grid
            int x = standSprite.width * t - camera.getOffset(0); //Default width
            while (x > 0) { //Adjust the grid offset
                x -= standSprite.width; //Adjust the grid width
                t++; //Advance the grid
            } //Done adjusting the grid offset
            while (x < this.canvas.getWidth()) { //Alternate grid
                standSprite.setPosition(x, -boardMargins[1] - 40 - standSprite.height - camera.getOffset(1)); //Position the grid tile
                // (frameCounter % n) / n is always 0, so the frame alternates with the tile parity
                // t % 2.
                standSprite.setFrame(((frameCounter % (standSprite.getFrameCount() * 1)) / standSprite.getFrameCount() + standSprite.getFrameCount() + t % 2) % standSprite.getFrameCount()); //Define the frame
                standSprite.paint(canvas); //Draw the grid
                x += standSprite.width; //Advance the tile
                t++; //Advance the grid
            } //Done alternating grid
        } //Done drawing the stand
        if (camera.getOffset(1) < -boardMargins[1] - boardTiles[0].height) {//Approx draw
            for (int i = 0; i < photographers.length; i++) { //Render the photographers
                if (isOnScreen(photographers[i][0] - camera.getOffset(0), photographers[i][1] - camera.getOffset(1), photographerSprites[photographers[i][2]].width, photographerSprites[photographers[i][2]].height)) { //Visible photographer
                    photographerSprites[photographers[i][2]].setPosition(photographers[i][0] - camera.getOffset(0), photographers[i][1] - camera.getOffset(1));
                    photographerSprites[photographers[i][2]].setFrame(photographers[i][3]);
                    photographerSprites[photographers[i][2]].paint(canvas);
                    if (photographers[i][4] != -1) {
                        drawFlash(canvas, photographers[i][0] - camera.getOffset(0), photographers[i][1] - camera.getOffset(1), photographers[i][2], photographers[i][4]);
                    }
                } //Done checking for visible photographer
            } //Done rendering the photographers
        } //Done approx drawing
        if (camera.getOffset(1) < -boardMargins[1]) {//Draw board tile corner pieces
            // One repeat is two corner tiles around one middle piece, and t counts repeats for the
            // tile frames.
            t = Math.max((camera.getOffset(0) + boardMargins[0]) / (boardTiles[0].width * 2 + boardTiles[2].width), 0); //Center the grid
            int x = (boardTiles[0].width * 2 + boardTiles[2].width) * t - camera.getOffset(0) - boardMargins[0]; //Default width
            // Remaining width to the right end of the boards. Tiles are cut where it runs out.
            int width = pitchPixels[0] + boardMargins[0] - camera.getOffset(0) - x; //Total width of the boards
            while (x < this.canvas.getWidth() && width > 0) { //Alternate grid
                if (width > 0) {
                    drawRollingBoard(canvas, x, -boardMargins[1] - boardTiles[0].height - camera.getOffset(1), boardTiles[0], t, 0, width); //left corner
                    x += boardTiles[0].width; //Advance the tile
                    width -= boardTiles[0].width; //Advance the footprint
                }
                if (width > 0) {
                    boardTiles[2].setPosition(x, -boardMargins[1] - boardTiles[0].height - camera.getOffset(1));
                    if (width > boardTiles[2].width) { //Full draw
                        boardTiles[2].paint(canvas); //board tile corner piece
                    } else { //partial draw
                        boardTiles[2].paintClipped(canvas, 0, 0, width, boardTiles[2].height); //board tile corner piece
                    } //done checking for lengths
                    x += boardTiles[2].width; //Advance the tile
                    width -= boardTiles[2].width; //Advance the footprint
                }
                if (width > 0) {
                    drawRollingBoard(canvas, x, -boardMargins[1] - boardTiles[0].height - camera.getOffset(1), boardTiles[0], t, 1, width); //right corner
                    x += boardTiles[0].width; //Advance the tile
                    width -= boardTiles[0].width; //Advance the footprint
                }
                t++; //Advance the grid
            } //Done alternating grid
        } //Done drawing corner board tiles
        if (model.ball.position[2] < 0 && model.ball.shotOutcome == 4) { //ball going wide
            actors[actors.length - 1].paint(canvas, false); //Draw the ball body
            ballDrawn = true; //The ball has been drawn
        } //Done drawing the ball
        if (camera.getOffset(1) < 0) { //Draw the top goal
            drawGoals(canvas, true); //Draw the goals
        } //Done checking for top side
        // Side boards are needed only when the camera shows the area past the left or right edge
        // of the arena.
        if (camera.getOffset(0) < -boardMargins[0] + boardTiles[1].width || camera.getOffset(0) + this.canvas.getWidth() > pitchPixels[0] + boardMargins[0] - boardTiles[1].width - camera.getOffset(0)) {//Draw side board tiles
            // Side tiles overlap by the corner tile height, so each step is the difference of the
            // two heights.
            t = Math.max((camera.getOffset(1) + boardMargins[1] + boardTiles[0].height) / (boardTiles[1].height - boardTiles[0].height), 0); //Center the grid
            y = (boardTiles[1].height - boardTiles[0].height) * t - camera.getOffset(1) - boardMargins[1] - boardTiles[0].height; //Default width
            if (camera.getOffset(0) < -boardMargins[0] + boardTiles[1].width) { //Left side
                boardTiles[1].setFrame(0); //Default frame
            } else { //Right side
                boardTiles[1].setFrame(1); //Raised frame
            } //Done checking for right side
            while (y < this.canvas.getHeight()) { //Alternate grid
                if (camera.getOffset(0) < -boardMargins[0] + boardTiles[1].width) { //Left side
                    boardTiles[1].setPosition(-boardMargins[0] - camera.getOffset(0), y); //Draw the image
                } else { //Right side
                    boardTiles[1].setPosition(pitchPixels[0] + boardMargins[0] - boardTiles[1].width - camera.getOffset(0), y); //Draw the image
                } //Done checking for right side
                // The last tile is cut at the bottom edge of the boards.
                if (y + (boardTiles[1].height - boardTiles[0].height) > pitchPixels[1] + boardMargins[1] - camera.getOffset(1)) { //Partial draw
                    boardTiles[1].paintClipped(canvas, 0, 0, boardTiles[0].width, pitchPixels[1] + boardMargins[1] - camera.getOffset(1) - y); //Draw only the relevant part
                } else { //Regular draw
                    boardTiles[1].paint(canvas);
                }
                y += (boardTiles[1].height - boardTiles[0].height); //Advance the tile
            } //Done alternating grid
        } //Done drawing side board tiles
        // Side obstacles are placed outside the boards, so they are drawn only when the view
        // passes the arena sides.
        if (camera.getOffset(0) < -boardMargins[0] || camera.getOffset(0) + this.canvas.getWidth() > pitchPixels[0] + boardMargins[0] - camera.getOffset(0)) {//Approx draw
            for (int i = 0; i < lowObstacles.length; i++) { //Render the obstacle
                if (isOnScreen(lowObstacles[i][0] - camera.getOffset(0), lowObstacles[i][1] - camera.getOffset(1), lowObstacleSprites[lowObstacles[i][2]].width, lowObstacleSprites[lowObstacles[i][2]].height)) { //Visible obstacle
                    lowObstacleSprites[lowObstacles[i][2]].setMirrored(lowObstacles[i][4] != 0); //Flip the obstacle
                    lowObstacleSprites[lowObstacles[i][2]].setPosition(lowObstacles[i][0] - camera.getOffset(0), lowObstacles[i][1] - camera.getOffset(1)); //Converge the position
                    lowObstacleSprites[lowObstacles[i][2]].setFrame(lowObstacles[i][3]); //Converge the animation
                    lowObstacleSprites[lowObstacles[i][2]].paint(canvas); //Converge the obstacle
                } //Done checking for visible obstacle
            } //Done rendering the obstacle
        } //Done approx drawing
    }
    
    /**
     * Draws one rolling advertising board tile
     * 
     * @param canvas The canvas on which to display
     * @param x The x point of the top left corner
     * @param y The y point of the top left corner
     * @param tile The tile used for drawing
     * @param index The index to track the sheet frame used
     * @param corner The corner being drawn, 0 for left, !0 for right
     * @param width The width to clip the tiles to
     */
    private void drawRollingBoard(Graphics canvas, int x, int y, Sprite tile, int index, int corner, int width) {
        // The cycle lasts 12 frames, and the tile frame moves on once per cycle.
        int t = frameCounter % 12; //Animation loop
        int frame = (index * 2 + frameCounter / 12 + corner) % tile.getFrameCount(); //Frame used
        // t / 12 is always 0, so height is (tile.height / 7) * (t % 6). For example, a 21 px tile
        // at t = 8 gives 6 px.
        int height = (t / 12 == 0 ? (tile.height / 7) * (t % 6) : (tile.height / 7) * (7 - t % 6)); //Animation value
        if (t < 6) { //First half of the loop
            tile.setFrame(frame); //Update the frame
            tile.setPosition(x , y); //Place the image
            tile.paintClipped(canvas, 0, 0, Math.min(width, tile.width), tile.height); //Show only current tile
        } else {
            tile.setFrame((frame + 1 + tile.getFrameCount()) % tile.getFrameCount());
            tile.setPosition(x , y); //Place the image
            tile.paintClipped(canvas, 0, 0, Math.min(width, tile.width), height); //Show only current tile
            tile.setFrame(frame);
            tile.setPosition(x , y + height); //Place the image
            tile.paintClipped(canvas, 0, height, Math.min(width, tile.width), tile.height - height); //Show only current tile
        }
    }
    
    /**
     * Draws the flash of a photographer
     * 
     * @param canvas The canvas to display on
     * @param x The x origin
     * @param y The y origin
     * @param spriteIndex The sprite index of the photographer
     * @param frame The frame of the flash
     */
    private void drawFlash(Graphics canvas, int x, int y, int spriteIndex, int frame) {
        flashSprite.setFrame(frame); //Set the animation
        // flashOffsets is indexed by the photographer's sprite index, so it needs one row for each of
        // the 4 photographer sprites.
        flashSprite.setPosition(x + flashOffsets[spriteIndex][0], y + flashOffsets[spriteIndex][1]); //Set the position
        flashSprite.paint(canvas); //Draw the flash
    }

    /**
     * Draws terrain related objects in the arena
     * 
     * @param canvas The canvas on which to draw
     */
    private void drawDecorations(Graphics canvas) {
        //Draw touch lines
        canvas.setColor(0xFFFFFF); //Line color
        // Lines are 3 px wide and drawn in arena coordinates, and fillScreenRect clips them to the
        // screen.
        fillScreenRect(canvas, -camera.getOffset(0), -camera.getOffset(1), 3, pitchPixels[1]); //Left line
        fillScreenRect(canvas, pitchPixels[0] - 3 - camera.getOffset(0), -camera.getOffset(1), 3, pitchPixels[1]); //Right line
        fillScreenRect(canvas, -camera.getOffset(0), -camera.getOffset(1), pitchPixels[0], 3); //Top line
        fillScreenRect(canvas, -camera.getOffset(0), pitchPixels[1]  - 3 - camera.getOffset(1), pitchPixels[0], 3); //Bottom line
        //Draw halfway line
        fillScreenRect(canvas, -camera.getOffset(0), pitchPixels[1] / 2 - 1 - camera.getOffset(1), pitchPixels[0], 3); //Middle line
        //Draw goal areas
        drawBorders(canvas, pitchPixels[0] * 3 / 8, pitchPixels[0] * 5 / 8, 1, pitchPixels[1] / 20 - 1, pitchPixels[0] / 4, pitchPixels[1] / 20); //Top goal
        // The bottom box has the same y for minY and maxY. drawBorders then places the posts below
        // its base bar.
        drawBorders(canvas, pitchPixels[0] * 3 / 8, pitchPixels[0] * 5 / 8, pitchPixels[1] - pitchPixels[1] / 20 - 1, pitchPixels[1] - pitchPixels[1] / 20 - 1, pitchPixels[0] / 4, pitchPixels[1] / 20); //Bottom goal
        //Draw penalty areas
        drawBorders(canvas, pitchPixels[0] * 9 / 40, pitchPixels[0] * 31 / 40, 1, pitchPixels[1] * 3 / 20 - 1, pitchPixels[0] * 11 / 20, pitchPixels[1] * 3 / 20); //Top side
        drawBorders(canvas, pitchPixels[0] * 9 / 40, pitchPixels[0] * 31 / 40, pitchPixels[1] - pitchPixels[1] * 3 / 20 - 1, pitchPixels[1] - pitchPixels[1] * 3 / 20 - 1, pitchPixels[0] * 11 / 20, pitchPixels[1] * 3 / 20); //Bottom side
        //Draw the arcs in front of the goal areas
        if (camera.getOffset(0) + this.canvas.getWidth() >= pitchPixels[0] * 3 / 8 - 1 && camera.getOffset(0) < pitchPixels[0] * 5 / 8 + 1) { //On screen
            if (camera.getOffset(1) + this.canvas.getHeight() >= pitchPixels[1] * 9 / 60 - 1 && camera.getOffset(1) < pitchPixels[1] * 11 / 60 + 1) { //On screen
                for (int v = -1; v < 1; v++) {
                    // Two passes one pixel apart thicken the arc in front of the goal.
                    canvas.drawArc(pitchPixels[0] / 2 - pitchPixels[0] / 8 - camera.getOffset(0), pitchPixels[1] / 60 - camera.getOffset(1) - v, (pitchPixels[0] / 8) * 2, (pitchPixels[1] / 12) * 2, 217, 106);
                }
            } else if (camera.getOffset(1) + this.canvas.getHeight() >= pitchPixels[1] * 49 / 60 - 1 && camera.getOffset(1) < pitchPixels[1] * 51 / 60 + 1) { //On screen
                for (int v = -1; v < 1; v++) {
                    canvas.drawArc(pitchPixels[0] / 2 - pitchPixels[0] / 8 - camera.getOffset(0) - v, pitchPixels[1] * 49 / 60 - camera.getOffset(1) - v, (pitchPixels[0] / 8 + v) * 2, (pitchPixels[1] / 12 + v) * 2, 37, 106);
                }
            }
        }
        if (camera.getOffset(0) + this.canvas.getWidth() >= pitchPixels[0] / 2 - 3 && camera.getOffset(0) < pitchPixels[0] / 2 + 3) { //On screen
            if (camera.getOffset(1) + this.canvas.getHeight() >= pitchPixels[1] / 10 - 3 && camera.getOffset(1) < pitchPixels[1] / 10 + 3) { //On screen
                canvas.fillArc(pitchPixels[0] / 2 - 3 - camera.getOffset(0), pitchPixels[1] / 10 - 3 - camera.getOffset(1), 6, 6, 0, 360);
            }
            if (camera.getOffset(1) + this.canvas.getHeight() >= pitchPixels[1] * 9 / 10 - 3 && camera.getOffset(1) < pitchPixels[1] * 9 / 10 + 3) { //On screen
                canvas.fillArc(pitchPixels[0] / 2 - 3 - camera.getOffset(0), pitchPixels[1] * 9 / 10 - 3 - camera.getOffset(1), 6, 6, 0, 360);
            }
        }
        //Draw center circle
        if (camera.getOffset(1) + this.canvas.getHeight() >= pitchPixels[1] / 2 - pitchPixels[1] / 12 - 1 && camera.getOffset(1) < pitchPixels[1] / 2 + pitchPixels[1] / 12 + 1) { //On screen
            if (camera.getOffset(0) + this.canvas.getWidth() >= pitchPixels[0] / 2 - pitchPixels[0] / 8 - 1 && camera.getOffset(0) < pitchPixels[0] / 2 + pitchPixels[0] / 8 + 1) { //On screen
                for (int v = 0; v < 3; v++) {
                    canvas.drawArc(pitchPixels[0] / 2 - pitchPixels[0] / 8 - camera.getOffset(0) - v, pitchPixels[1] / 2 - pitchPixels[1] / 12 - camera.getOffset(1) - v, (pitchPixels[0] / 8 + v) * 2, (pitchPixels[1] / 12 + v) * 2, 0, 360);
                }
            }
        }
        //Top left
        if (camera.getOffset(1) + this.canvas.getHeight() >= 0 && camera.getOffset(1) < pitchPixels[1] / 90 + 1) { //On screen
            if (camera.getOffset(0) + this.canvas.getWidth() >= 0 && camera.getOffset(0) < pitchPixels[0] / 60 + 1) { //On screen
                for (int v = 0; v < 3; v++) {
                    canvas.drawArc(0 - pitchPixels[0] / 60 - camera.getOffset(0) - v + 1, -pitchPixels[1] / 90 - camera.getOffset(1) - v + 1, (pitchPixels[0] / 60 + v) * 2, (pitchPixels[1] / 90 + v) * 2, 270, 90);
                }
            }
        }
        //Top right
        if (camera.getOffset(1) + this.canvas.getHeight() >= 0 && camera.getOffset(1) < pitchPixels[1] / 90 + 1) { //On screen
            if (camera.getOffset(0) + this.canvas.getWidth() >= pitchPixels[0] - pitchPixels[0] / 60 - 1 && camera.getOffset(0) < pitchPixels[0]) { //On screen
                for (int v = 0; v < 3; v++) {
                    canvas.drawArc(pitchPixels[0] - pitchPixels[0] / 60 - camera.getOffset(0) - v - 1, -pitchPixels[1] / 90 - camera.getOffset(1) - v + 1, (pitchPixels[0] / 60 + v) * 2, (pitchPixels[1] / 90 + v) * 2, 180, 90);
                }
            }
        }
        //Bottom right
        if (camera.getOffset(1) + this.canvas.getHeight() >= pitchPixels[1] - pitchPixels[1] / 90 - 1 && camera.getOffset(1) < pitchPixels[1]) { //On screen
            if (camera.getOffset(0) + this.canvas.getWidth() >= pitchPixels[0] - pitchPixels[0] / 60 - 1 && camera.getOffset(0) < pitchPixels[0]) { //On screen
                for (int v = 0; v < 3; v++) {
                    canvas.drawArc(pitchPixels[0] - pitchPixels[0] / 60 - camera.getOffset(0) - v - 1, pitchPixels[1] - pitchPixels[1] / 90 - camera.getOffset(1) - v - 1, (pitchPixels[0] / 60 + v) * 2, (pitchPixels[1] / 90 + v) * 2, 90, 90);
                }
            }
        }
        //Bottom left
        if (camera.getOffset(1) + this.canvas.getHeight() >= pitchPixels[1] - pitchPixels[1] / 90 - 1 && camera.getOffset(1) < pitchPixels[1]) { //On screen
            if (camera.getOffset(0) + this.canvas.getWidth() >= 0 && camera.getOffset(0) < pitchPixels[0] / 60 + 1) { //On screen
                for (int v = 0; v < 3; v++) {
                    canvas.drawArc(-pitchPixels[0] / 60 - camera.getOffset(0) - v + 1, pitchPixels[1] - pitchPixels[1] / 90 - camera.getOffset(1) - v - 1, (pitchPixels[0] / 60 + v) * 2, (pitchPixels[1] / 90 + v) * 2, 0, 90);
                }
            }
        }
    }

    /**
     * Renders the foreground elements in the arena
     * 
     * @param canvas The canvas on which to draw
     */
    private void drawForeground(Graphics canvas) {
        // The bottom goal is checked against the last 100 px of the arena, which matches yS in
        // drawGoals.
        if (camera.getOffset(1) + this.canvas.getHeight() > pitchPixels[1] - 100) { //Draw the bottom goal
            drawGoals(canvas, false); //Draw the goals
        } //Done checking for bottom side
        if (!ballDrawn) { //Ball body not yet drawn
            actors[actors.length - 1].paint(canvas, false); //Draw the ball body
        } //Done drawing the ball
        if (camera.getOffset(1) + this.canvas.getHeight() > pitchPixels[1] + boardMargins[1] - boardTiles[3].height) {//Approx draw
            // Same tiling scheme as the upper boards, with a single tile.
            int t = Math.max((camera.getOffset(0) + boardMargins[0]) / boardTiles[3].width, 0); //Center the grid
            int x = boardTiles[3].width * t - camera.getOffset(0) - boardMargins[0]; //Default width
            int width = pitchPixels[0] + boardMargins[0] - camera.getOffset(0) - x; //Total width of the boards
            while (x < this.canvas.getWidth() && width > 0) { //Alternate grid
                if (width > 0) {
                    boardTiles[3].setPosition(x, pitchPixels[1] + boardMargins[1] - boardTiles[3].height - camera.getOffset(1));
                    if (width > boardTiles[3].width) { //Full draw
                        boardTiles[3].paint(canvas); //board tile piece
                    } else { //partial draw
                        boardTiles[3].paintClipped(canvas, 0, 0, width, boardTiles[3].height); //board tile piece
                    } //done checking for lengths
                    x += boardTiles[3].width; //Advance the tile
                    width -= boardTiles[3].width; //Advance the footprint
                }
            } //Done alternating grid
        } //Done approx drawing
        if (camera.getOffset(1) + this.canvas.getHeight() > pitchPixels[1]) { //Draw the bottom pit items
            for (int i = 0; i < pitPositions.length; i++) { //Draw pit items
                if (isOnScreen(pitPositions[i][0] - camera.getOffset(0), pitPositions[i][1] - camera.getOffset(1), pitSprites[pitPositions[i][2]].width, pitSprites[pitPositions[i][2]].height)) { //Visible pit item
                    pitSprites[pitPositions[i][2]].setPosition(pitPositions[i][0] - camera.getOffset(0), pitPositions[i][1] - camera.getOffset(1));
                    pitSprites[pitPositions[i][2]].setFrame(pitPositions[i][3]);
                    pitSprites[pitPositions[i][2]].paint(canvas);
                } //Done checking for visible pit item
            }
        } //Done checking for bottom side
    }

    /**
     * Renders the goals and corner flags
     * 
     * @param canvas The canvas on which to draw
     * @param top Draw the top ones, otherwise draw the bottom
     */
    private void drawGoals(Graphics canvas, boolean top) {
        int y = top ? 0 : pitchPixels[1]; //Reference height
        // The top goal sits directly above the arena. The bottom one starts 100 px above the
        // arena bottom.
        int yS = (top ? goalSprite.height : 100); //Offset
        // The visibility box also covers a bubble-sprite width on each side of the goal, because
        // the bubble is placed beside it.
        if (isOnScreen((pitchPixels[0]- goalSprite.width) / 2 - bubbleSprite.width - camera.getOffset(0), y - yS - camera.getOffset(1), goalSprite.width + bubbleSprite.width * 2, goalSprite.height)) { //Visible goal
            goalSprite.setFrame(top ? 0 : 1); //Converge the animation
            goalSprite.setPosition((pitchPixels[0]- goalSprite.width) / 2 - camera.getOffset(0), y - yS - camera.getOffset(1)); //Converge the position
            goalSprite.paint(canvas); //Converge the goal
            if (top) { //Top goal
                bubbleSprite.setPosition((pitchPixels[0]- goalSprite.width) / 2 + goalSprite.width - camera.getOffset(0), -bubbleSprite.height - camera.getOffset(1)); //Converge the position
            } else {
                bubbleSprite.setPosition((pitchPixels[0]- goalSprite.width) / 2 - bubbleSprite.width - camera.getOffset(0), pitchPixels[1] - camera.getOffset(1)); //Converge the position
            }
            bubbleSprite.paint(canvas); //Converge the obstacle
        } //Done checking for visible goal
        if (isOnScreen( -camera.getOffset(0) - 1, y - cornerFlagSprite.height - camera.getOffset(1), cornerFlagSprite.width, cornerFlagSprite.height)) { //Visible flag
            // Frames cycle from 1 to frameCount - 1, so frame 0 is never shown.
            cornerFlagSprite.setFrame((frameCounter / 1) % (cornerFlagSprite.getFrameCount() - 1) + 1); //Converge the animation
            cornerFlagSprite.setPosition( -camera.getOffset(0) - 1, y - cornerFlagSprite.height - camera.getOffset(1)); //Converge the position
            cornerFlagSprite.paint(canvas); //Converge the flag
        } //Done checking for visible flag
        if (isOnScreen(pitchPixels[0] - camera.getOffset(0), y - cornerFlagSprite.height - camera.getOffset(1), cornerFlagSprite.width, cornerFlagSprite.height)) { //Visible flag
            cornerFlagSprite.setFrame((frameCounter / 1) % (cornerFlagSprite.getFrameCount() - 1) + 1); //Converge the animation
            cornerFlagSprite.setPosition(pitchPixels[0] - camera.getOffset(0), y - cornerFlagSprite.height - camera.getOffset(1)); //Converge the position
            cornerFlagSprite.paint(canvas); //Converge the flag
        } //Done checking for visible flag
    }
    
    /**
     * Fills a rectangle according to the screen edges
     * 
     * @param canvas The canvas on which to draw
     * @param x The x point of the top left corner
     * @param y The y point of the top left corner
     * @param width The width of the rectangle
     * @param height The height of the rectangle
     */
    private void fillScreenRect(Graphics canvas, int x, int y, int width, int height) {
        // Clips to the canvas. A rectangle that ends up empty is skipped, so fillRect only gets
        // positive sizes.
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        if (x + width > this.canvas.getWidth()) {
            width = this.canvas.getWidth() - x;
        }
        if (y + height > this.canvas.getHeight()) {
            height = this.canvas.getHeight() - y;
        }
        //evaluate values
        if (width <= 0) { return; }
        if (height <= 0) { return; }
        canvas.fillRect(x, y, width, height);
    }

    /**
     * Draws the borders for the specified area
     * 
     * @param canvas The canvas on which to draw
     * @param minX The minimum x point to fill the border
     * @param maxX The maximum x point to fill the border
     * @param minY The minimum y point to fill the border
     * @param maxY The maximum y point to fill the border
     * @param cornerSize The size of the side pieces
     * @param edgeSize The size of the top/bottom pieces
     */
    private void drawBorders(Graphics canvas, int minX, int maxX, int minY, int maxY, int cornerSize, int edgeSize) {
        // Draws the left post, the base bar at maxY and the right post, all 3 px thick. Each post
        // extends edgeSize + 1 px down from minY.
        fillScreenRect(canvas, minX - 1 - camera.getOffset(0), minY - camera.getOffset(1), 3, edgeSize + 1);
        fillScreenRect(canvas, minX - camera.getOffset(0), maxY - camera.getOffset(1), cornerSize, 3);
        fillScreenRect(canvas, maxX - 1 - camera.getOffset(0), minY - camera.getOffset(1), 3, edgeSize + 1);
    }
    
    /**
     * Loads to memory the corresponding image(s) when possible
     */
    private void loadImages() {
        //Initialize the individual sprites collection
        playerSprites = new Sprite[model.palettes.length][playerImageNames.length]; //Collection sized accordingly
        //Load full sprites for basic animations
        for (int i = 0; i < playerImageNames.length; i++) { //Check character images
            for (int j = 0; j < model.palettes.length; j++) { //Load non-extras
                // One copy of each body sheet is made per model palette. The grid comes from the
                // first frameGrid table.
                playerSprites[j][i] = canvas.loadTintedFrames(playerImageNames[i], ".png", frameGrid[0][i][0], frameGrid[0][i][1], model.palettes[j]); //Add the subimage
            }
        } //Done checking character images
        //Load all possible combinations for minor visual elements
        characterLayers = new Sprite[2][starImageNames[0].length]; //Collection sized accordingly
        for (int i = 0; i < starImageNames[0].length; i++) {//Handle the layers
            if (i < playerImageNames.length) { //Base image is present as a layer
                // When the variant name matches the base name, the palette 0 sprite is shared
                // instead of loaded a second time.
                if (playerImageNames[i].equals(starImageNames[0][i])) {
                    characterLayers[0][i] = playerSprites[0][i]; //Use a link instead of a separate sprite
                } else {
                    characterLayers[0][i] = canvas.loadTintedFrames(starImageNames[0][i], ".png", frameGrid[1][i][0], frameGrid[1][i][1], model.palettes[0]); //Load a separate sprite for the tile
                }
            } else { //Only secondary image present
                characterLayers[0][i] = canvas.loadTintedFrames(starImageNames[0][i], ".png", frameGrid[1][i][0], frameGrid[1][i][1], model.palettes[0]); //Load a separate sprite for the tile
            } //Done getting primary layer
            // Slots past the second name list have no overlay layer. Overlay code checks for null
            // before using it.
            if (i < starImageNames[1].length) { //Secondary image is present
                characterLayers[1][i] = canvas.loadSpriteWithSize(starImageNames[1][i], ".png", frameGrid[1][i][0], frameGrid[1][i][1]); //Load a separate sprite for the tile
            } else { //Secondary image is absent
                characterLayers[1][i] = null; //Clear the sprite
            } //Done getting secondary layer
        }
      //Load full sprites for the keepers
        keeperSprites = new Sprite[model.tints.length][keeperImageNames[0].length]; //Collection sized accordingly
        for (int i = 0; i < keeperImageNames[0].length; i++) { //Check character images
            for (int j = 0; j < model.tints.length; j++) { //Load non-extras
                // Row j of keeperImageNames is paired with tint j, so there must be no more tints
                // than rows (2).
                keeperSprites[j][i] = canvas.loadTintedFrames(keeperImageNames[j][i], ".png", keeperGrid[0], keeperGrid[1], model.tints[j]); //Add the subimage
            }
        } //Done checking keepers
        // load helper objects
        ballShadowSprite = canvas.loadSpriteFile("418", ".png"); //Ball shadow
        ballSprite = canvas.loadSpriteWithSize("420", ".png", ballGrid[0], ballGrid[1]);
        shadowSprite = canvas.loadSpriteFile("419", ".png");
        bubbleSprite = canvas.loadSpriteFile("415", ".png");
        standSprite = canvas.loadSpriteWithSize("412", ".png", 1, 2);
        // Derived from the stand height, so the stand must be loaded before this line.
        camera.topLimit = -boardMargins[1] - 40 - standSprite.height - 26 + 2;
        photographerSprites = new Sprite[4];
        for (int i = 0; i < photographerSprites.length; i++) {
            // Builds the sheet names from 405 + i, giving 405 to 408.
            photographerSprites[i] = canvas.loadSpriteWithSize(405 + i + "", ".png", 2, 1);
        }
        flashSprite = canvas.loadSpriteWithSize("414", ".png", 3, 1);
        //board tiles
        boardTiles = new Sprite[4];
        boardTiles[0] = canvas.loadSpriteWithSize("402", ".png", 1, 3);
        boardTiles[3] = canvas.loadSpriteFile("404", ".png");
        boardTiles[1] = canvas.loadSpriteWithSize("403", ".png", 2, 1);
        boardTiles[2] = canvas.loadSpriteFile("401", ".png");
        //goals
        goalSprite = canvas.loadSpriteWithSize("400", ".png", 1, 2);
        //Obstacles
        lowObstacleSprites = new Sprite[1];
        for (int i = 0; i < lowObstacleSprites.length; i++) {
            lowObstacleSprites[i] = canvas.loadSpriteWithSize("409", ".png", 1, 1);
        }
        //Pit items
        pitSprites = new Sprite[2];
        for (int i = 0; i < pitSprites.length; i++) {
            pitSprites[i] = canvas.loadSpriteWithSize(410 + i + "", ".png", 2, 1);
        }
        cornerFlagSprite = canvas.loadSpriteWithSize("413", ".png", 2, 2);
        hintSprite = canvas.loadSpriteWithSize("421", ".png", 3, 3);
        nameTagSprite = canvas.loadSpriteFile("mn", ".png");
    }

    /**
     * Randomizes the placement of the ambient sprites
     */
    private void randomizeLayout() {
        //Set up the layout for the photographers and flashes
        photographers = new int[12][5]; //Set up the collection if positions
        for (int h = 0; h < photographers.length; h++) { //Handle the positions
            photographers[h][2] = GameScreen.randomInt(photographerSprites.length); //Sprite index
            // Spreads the 12 photographers over 13 equal columns, each with a random shift of up to
            // half a column.
            photographers[h][0] = (pitchPixels[0] - photographerSprites[2].width) / 13 * h + GameScreen.randomInt((pitchPixels[0] - photographerSprites[2].width) / 13 / 2); //Default width
            // Photographers sit just above the top board margin, raised by up to 29 px more.
            photographers[h][1] = -boardMargins[1] - photographerSprites[photographers[h][2]].height - GameScreen.randomInt(30); //Default height
            photographers[h][3] = GameScreen.randomInt(photographerSprites[0].getFrameCount()); //Animation step
            // Only photographers that start on their flashing frame get a flash frame. All others
            // start with -1.
            photographers[h][4] = (photographers[h][3] == photographerSprites[0].getFrameCount() - 1 ? GameScreen.randomInt(flashSprite.getFrameCount()) : -1); //If the photographer is flashing, randomize its flash animation
        } //Done handling the positions
        //Randomize obstacles based on arena size
        lowObstacles = new int[4][5]; //Random position collection
        for ( int h = 0; h < lowObstacles.length; h++) { //Handle the obstacle positions
            // Odd obstacles go past the right boards, mirrored. Even ones go past the left
            // boards. Each is pushed out by up to 39 px.
            lowObstacles[h][0] = (h % 2 == 1 ? pitchPixels[0] + boardMargins[0] + boardTiles[1].width + GameScreen.randomInt(40) : -boardMargins[0] - lowObstacleSprites[0].width - boardTiles[1].width - GameScreen.randomInt(40)); //Default width
            // The first half of the obstacles go in the upper half of the arena, the rest in the
            // lower half.
            lowObstacles[h][1] = (h < lowObstacles.length / 2 ? //Check halves
                                        GameScreen.randomInt(pitchPixels[1] / 2) - lowObstacleSprites[0].height ://upper
                                        GameScreen.randomInt(pitchPixels[1] / 2) + pitchPixels[1] / 2 - lowObstacleSprites[0].height //Lower
                                 ); //Done checking halves
            lowObstacles[h][2] = GameScreen.randomInt(lowObstacleSprites.length); //Obstacle index
            lowObstacles[h][3] = GameScreen.randomInt(lowObstacleSprites[0].getFrameCount()); //All obstacles are single frame
            lowObstacles[h][4] = (h % 2 == 1 ? 1 : 0); //Check for flipping
        } //Done handling the obstacle positions
        //Randomize pit positions based on arena size
        pitPositions = new int[7][4]; //Random position collection
        for ( int h = 0; h < pitPositions.length; h++) { //Handle the obstacle positions
            pitPositions[h][2] = GameScreen.randomInt(pitSprites.length); //Obstacle index
            // Spreads the 7 pit items over 8 columns, with a random shift of up to half a column.
            pitPositions[h][0] = (pitchPixels[0] - pitSprites[0].width) / 8 * h + GameScreen.randomInt(((pitchPixels[0] - pitSprites[0].width) / 8 / 2)); //Default width
            pitPositions[h][1] = pitchPixels[1] + boardMargins[1] - pitSprites[pitPositions[h][2]].height + GameScreen.randomInt(30) + 10; //Default height
            pitPositions[h][3] = GameScreen.randomInt(pitSprites[0].getFrameCount()); //Animation index
        } //Done handling the obstacle positions
    }
    
    /**
     * Renders the specified actor to the screen
     * 
     * @param canvas The canvas to display in
     * @param isStar Flag indicating if the star overlay should be drawn
     * @param actor The actor to display
     */
    private void drawActor(Graphics canvas, Actor actor, boolean isStar) {
        // A negative bounds[1] hides the actor, even while it is on screen.
        if (isOnScreen(actor.getBound(0), actor.getBound(2), actor.getWidth(), actor.getHeight()) && actor.getBound(1) >= 0) {
            actor.paint(canvas, false); //Show actor's skeleton
            if (isStar) {
                // The overlay and name tag are drawn only for the actor flagged as the star. The
                // overlay also needs a layer in currentSlot.
                if (characterLayers[1][currentSlot] != null) { //Player overlay exists
                    playerOverlay.paint(canvas, false); //Show the overlay
                } //Done checking for active overlay
                nameTagSprite.setPosition(actor.getBound(0) + actor.getWidth() / 2 - nameTagSprite.width / 2, actor.getBound(2) - nameTagSprite.height);
                nameTagSprite.paint(canvas); //Show name on star
            } //Done drawing the star extras
        } //done checking for screen draw
    }

    /**
     * Renders the shadow of the specified actor
     * 
     * @param canvas The canvas to display in
     * @param actor The actor whose shadow to display
     */
    private void drawActorShadow(Graphics canvas, Actor actor) {
        if (isOnScreen(actor.getBound(0), actor.getBound(2), actor.getWidth(), actor.getHeight()) && actor.getBound(1) >= 0) {
            actor.paintShadow(canvas); //Show actor's shadow
        } //done checking for screen draw
    }

    /**
     * Checks whether the given rectangle keeps a visible part once clipped to the screen edges
     * 
     * @param x The x point of the rectangle
     * @param y The y point of the rectangle
     * @param width The width of the rectangle
     * @param height The height of the rectangle
     * @return true when part of the rectangle is on the screen
     */
    private boolean isOnScreen(int x, int y, int width, int height) {
        // Uses the same clipping as fillScreenRect. Returns true if any pixel stays on the canvas.
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        if (x + width > canvas.getWidth()) {
            width = canvas.getWidth() - x;
        }
        if (y + height > canvas.getHeight()) {
            height = canvas.getHeight() - y;
        }
        //evaluate values
        if (width <= 0) { return false; }
        if (height <= 0) { return false; }
        return true;
    }

}
