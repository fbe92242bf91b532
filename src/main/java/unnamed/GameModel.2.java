package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameModel extends GameBase {
   public static final int[] screenSize = {10200, 15400};
   /**
    * Computed: 5610 by 2310.
    */
   public static final int[] panelSize = {screenSize[0] * 11 / 20, screenSize[1] * 3 / 20};
   /**
    * Computed: x 5100..5400, z 7700..7800.
    */
   private final int[][] cornerZones = {{screenSize[0] / 2, screenSize[0] / 2 + 300},
         {screenSize[1] / 2, screenSize[1] / 2 + 100}};
   /**
    * Computed: 7650 by 4620.
    */
   private final int[] barSize = {screenSize[0] * 15 / 20, screenSize[1] * 6 / 20};
   public static final int[] timings = {2000, 600, 250};
   private final int[][] spawnPoints = {{cornerOffsets[0][0], 0, cornerOffsets[0][1]},
         {screenSize[0] + cornerOffsets[1][0], 0, cornerOffsets[1][1]},
         {cornerOffsets[2][0], 0, screenSize[1] + cornerOffsets[2][1]},
         {screenSize[0] + cornerOffsets[3][0], 0, screenSize[1] + cornerOffsets[3][1]}};
   private final int[][] spawnPoints2 = {{screenSize[0] / 2, 0, screenSize[1] - 200}, {screenSize[0] / 2, 0, 200}};
   private final int[] startPosition = {screenSize[0] / 2, 90, screenSize[1] / 2};
   private String[] labels = new String[22];
   private GameView background2;
   public Steering camera;
   public RacerAgent[] units = new RacerAgent[20];
   private OpponentBrain[] brains = new OpponentBrain[2];
   public Hero cursor;
   public int[] order = new int[20];
   private GameState gameState;
   private UiPanel background;
   private int animTick;
   private String[] hints;
   private String musicName;
   private String messageText;
   private boolean dirty;
   private int[] cameraOffsets = {screenSize[1] / 2, 0};
   private SpriteRegistry font;
   private int[] ballSpeeds = new int[2];
   private int[] deltas = new int[2];
   private int[] scratch = new int[2];
   private String[][] textTable;
   private int[][] gridCells;
   private final int[] stepSizes = {10, 5};
   private Sprite[] sprites = new Sprite[3];
   private String[] buttonLabels = new String[3];
   private int[] powerBarRect = {70, 307, 100, 11};
   private final int[] iconSize = {43, 4};
   private int selectedIndex;
   private Sprite ballSprite;
   private boolean attackDone;
   private boolean cuePlaced;
   public byte actionPoints;
   private int scrollOffset;
   private Sprite[] buttons;
   private String[] lines;
   private int[] lastPosition = new int[3];
   private int[] activeBalls = {-1, -1};
   private byte lastKey = 0;
   private Sprite backSprite;
   private Sprite nextSprite;
   private Sprite[] iconSprites = new Sprite[3];
   private Sprite[] arrowSprites = new Sprite[2];
   private boolean[] digitLit = new boolean[4];
   private boolean[] canSpawn;
   private String[] soundFiles = {"0.wav", "1.wav", "2.wav", "4.wav", "5.wav", "6.wav", "7.wav", "8.wav"};
   private SoundSettings music;
   private int[] guardCooldowns = new int[2];
   private int idleTicks = 0;
   private int aimTimer = -1;
   private byte effect = 0;
   private int dropCount = 0;
   private int hitCount = 0;
   private int maxLives = 8;
   private boolean actionTaken = false;
   private Sprite aimSprite;
   private Sprite buttonCenter;

   /**
    * This releases everything and nulls the fields, so a second call would throw. All 20 units,
    * both brains, the icon sprites, aimSprite and buttonCenter must be non-null here. Only the
    * arrow sprites may be null.
    */
   public final void init() {
      ((Game) super.canvas).setFrameRate(20);
      lastPosition = null;
      Game.releaseSprite(backSprite);
      backSprite = null;
      Game.releaseSprite(nextSprite);
      nextSprite = null;
      canSpawn = null;
      activeBalls = null;
      Game.clearIntTable(gridCells);
      gridCells = null;
      Game.clearStringTable(textTable);
      textTable = null;
      Game.clearArrays(buttonLabels);
      buttonLabels = null;
      for (int i = 0; i < labels.length; i++) {
         labels[i] = null;
      }

      labels = null;
      for (int i = 0; i < cornerZones.length; i++) {
         cornerZones[i] = null;
      }

      Game.releaseSprites(sprites);
      sprites = null;
      for (int i = 0; i < 20; i++) {
         units[i].release();
         units[i] = null;
      }

      units = null;
      for (int i = 0; i < 2; i++) {
         brains[i].release();
         brains[i] = null;
      }

      brains = null;
      cursor.release();
      cursor = null;
      background.clear();
      background = null;
      for (int i = 0; i < spawnPoints2.length; i++) {
         spawnPoints2[i] = null;
      }

      background2.release();
      background2 = null;
      camera.dispose();
      camera = null;
      order = null;
      gameState.release();
      gameState = null;
      for (int i = 0; i < hints.length; i++) {
         hints[i] = null;
      }

      hints = null;
      musicName = null;
      messageText = null;
      cameraOffsets = null;
      font = null;
      ballSpeeds = null;
      deltas = null;
      scratch = null;
      guardCooldowns = null;
      Game.releaseSprite(ballSprite);
      ballSprite = null;
      releaseTableSprites();
      for (int i = 0; i < soundFiles.length; i++) {
         soundFiles[i] = null;
      }

      soundFiles = null;
      powerBarRect = null;
      for (int i = 0; i < arrowSprites.length; i++) {
         if (arrowSprites[i] != null) {
            arrowSprites[i].releaseBitmap();
            arrowSprites[i] = null;
         }
      }

      arrowSprites = null;
      for (int i = 0; i < iconSprites.length; i++) {
         iconSprites[i].releaseBitmap();
         iconSprites[i] = null;
      }

      iconSprites = null;
      digitLit = null;
      aimSprite.releaseBitmap();
      aimSprite = null;
      buttonCenter.releaseBitmap();
      buttonCenter = null;
      // stop() is called only while music is on, but close() is always called.
      if (((Game) super.canvas).musicOn) {
         music.stop();
      }

      music.close();
      music = null;
      System.gc();
   }

   public final void releaseTableSprites() {
      Game.releaseSprites(buttons);
      buttons = null;
      Game.clearArrays(lines);
      lines = null;
   }

   public final void resetBalls(int keep) {
      for (int i = 0; i < units.length; i++) {
         units[i].moveRequested = false;
         // With keep == -2, no index matches i, so the exclusion works only through the state
         // test.
         if (i != keep && (keep != -2 || units[i].getState() != 20 && units[i].getState() != 21 && units[i].getState() != 22)) {
            units[i].setState((byte) 0);
            units[i].random();
         }
      }

      // This runs after the resets, so a unit just reset to state 0 also returns the cursor to
      // state 0.
      if (cursor.lastMove != -1 && cursor.facing != -1 && units[cursor.lastMove].getState() == 0) {
         cursor.state = 0;
      }
   }

   public final RacerAgent getCueBall() {
      return units[0];
   }

   public final void beginShot() {
      // Team 0 starts with the drop sweep (mode 4). Other teams get their goal and wait in mode 5.
      if (getActiveBall().team != 0) {
         getActiveBall().setGoal(cursor.position);
         effect = 5;
         return;
      }
      effect = 4;
   }

   public final byte resolveBallHit() {
      int index = activeBalls[selectedIndex == 0 ? 1 : 0];
      // lastKey 18 comes from the bar zone in shootCue, and lastKey 5 from the panel zone.
      if (lastKey == 18) {
         cursor.lastMove = (byte) index;
         cursor.facing = units[index].team;
         if (cursor.facing == 0) {
            effect = 4;
         } else {
            getActiveBall().setGoal(cursor.position);
            effect = 5;
         }
      } else if (units[index].team == units[0].team) {
         // The target is made to face the cue ball: direction 1 when the cue ball has the larger
         // z.
         units[cursor.lastMove].setState((byte) 8);
         if (units[0].position[2] > units[cursor.lastMove].position[2]) {
            units[cursor.lastMove].direction = 1;
         } else {
            units[cursor.lastMove].direction = 0;
         }

         updateVehicleDirection(0, cursor.position, units[0].position[0], true);
         cursor.moveTo(units[0].position, 0, units[0].getState(), 250);
         cursor.moved = false;
         cursor.state = 7;
      } else {
         cursor.lastMove = (byte) index;
         units[index].setState((byte) 9);
         cursor.moved = false;
      }

      return lastKey;
   }

   public final RacerAgent getActiveBall() {
      // activeBalls must hold a unit index at the chosen slot. After mode 3 both entries are -1,
      // and this throws until they are reassigned.
      return units[activeBalls[selectedIndex == 0 ? 1 : 0]];
   }

   private void paintPowerBar(Graphics graphics) {
      // Draw order matters: each layer overpaints the last, from base and outlines to highlight,
      // hit fill, then ball marker.
      if (getActiveBall().team == 0) {
         graphics.setColor(9612283);
         graphics.fillRect(powerBarRect[0] + 1, powerBarRect[1] + 1, powerBarRect[2] - 2, powerBarRect[3] - 2);
         graphics.setColor(1454726);
         drawRectOutline(graphics, new int[]{powerBarRect[0], powerBarRect[1], powerBarRect[2], powerBarRect[3]});
         graphics.setColor(2572580);
         drawRectOutline(graphics, new int[]{powerBarRect[0] + 2, powerBarRect[1] + 2, powerBarRect[2] - 4, powerBarRect[3] - 4});
         graphics.setColor(70231);
         graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, powerBarRect[2] - 6, powerBarRect[3] - 6);
         if (effect == 1) {
            graphics.setColor(16241664);
            // The highlight band spans the middle half of the 94-pixel inner bar: it starts at 23
            // and is 46 wide.
            graphics.fillRect(powerBarRect[0] + 3 + (powerBarRect[2] - 6) / 4, powerBarRect[1] + 3, (powerBarRect[2] - 6) / 4 * 2, powerBarRect[3] - 6);
         } else if (effect == 4) {
            graphics.setColor(16241664);
            // The highlight band spans the middle three fifths: it starts at 18 and is 54 wide.
            graphics.fillRect(powerBarRect[0] + 3 + (powerBarRect[2] - 6) / 5, powerBarRect[1] + 3, (powerBarRect[2] - 6) / 5 * 3, powerBarRect[3] - 6);
         }

         graphics.setColor(43690);
         graphics.fillRect(powerBarRect[0] + 3, powerBarRect[1] + 3, hitCount, powerBarRect[3] - 6);
         // The ball marker is centred on dropCount, both horizontally and vertically, within the
         // 11-pixel bar.
         ballSprite.setPosition2(dropCount + powerBarRect[0] + 3 - ballSprite.width / 2, powerBarRect[1] + (powerBarRect[3] - ballSprite.height) / 2);
         ballSprite.paint(graphics);
         return;
      }
      if (effect == 2 && aimTimer >= 0) {
         int frame = 0;
         // The aim animation advances every other tick.
         if (aimTimer % 2 == 0) {
            aimSprite.nextFrame();
         }

         // the aim arrows are drawn on both sides of the screen, the left one mirrored
         aimSprite.setMirrored(false);
         aimSprite.setPosition2(super.canvas.getWidth() * 5 / 6 - aimSprite.width / 2, super.canvas.getHeight() / 2 - aimSprite.height / 2);
         aimSprite.paint(graphics);
         aimSprite.setMirrored(true);
         aimSprite.setPosition2(super.canvas.getWidth() / 6 - aimSprite.width / 2, super.canvas.getHeight() / 2 - aimSprite.height / 2);
         aimSprite.paint(graphics);
      }
   }

   private void handleKey(int key) {
      if (key == -5) {
         switch (effect) {
            case 1:
               // maxLives changes sign to reverse a sweep, so the abs() restores it as a positive
               // step.
               maxLives = Math.abs(maxLives);
               effect = 2;
               getActiveBall().setGoal(cursor.position);
               getActiveBall().setState((byte) 1);
               break;
            case 4:
               idleTicks = 0;
               effect = 1;
               maxLives = Math.abs(maxLives);
               // Starting at +8 keeps the mode 1 check for hitCount <= 0 from firing on the first
               // tick.
               hitCount += maxLives;
               return;
            default:
               break;
         }
         return;
      }
      // actionTaken lets only one choice through per shot. It is cleared only by mode 3.
      if (effect == 2 && getActiveBall().team == 1 && !actionTaken) {
         switch (key) {
            case -4:
               brains[0].pendingChoice = 2;
               actionTaken = true;
               break;
            case -3:
               brains[0].pendingChoice = 0;
               actionTaken = true;
               break;
            case 10000:
               brains[0].pendingChoice = 1;
               actionTaken = true;
               break;
            default:
               break;
         }

         if (actionTaken) {
            aimTimer = -1;
            gameState.deactivate(false);
            getActiveBall().setState((byte) 1);
            background2.camera.track(cursor.position);
         }
      }
   }

   private void updateMode() {
      // Modes: 4 sweeps the drop marker, 1 sweeps the hit fill, 5 waits before aiming, 2 runs the
      // shot, 3 clears shot state. The sweep step is |maxLives| (8) and the bar's inner width is
      // powerBarRect[2] - 6 = 94.
      switch (effect) {
         case 1:
            // The hit fill bounces off 94 and fires on its own the tick after it is back at 0.
            // From 0 it runs 8, 16 … 88, then 94 (clamped), reverses, falls 86 … 6, then 0
            // (clamped), and the next tick calls handleKey(-5).
            if (hitCount >= powerBarRect[2] - 6) {
               maxLives = Math.abs(maxLives) * -1;
            } else if (hitCount <= 0) {
               handleKey(-5);
               return;
            }

            hitCount += maxLives;
            if (hitCount >= powerBarRect[2] - 6) {
               hitCount = powerBarRect[2] - 6;
               return;
            }
            if (hitCount <= 0) {
               hitCount = 0;
               return;
            }
            break;
         case 2:
            if (getActiveBall().team == 1 && aimTimer >= 0) {
               // For team 1 the choice window is 30 ticks from aimTimer = 0. Key 10000 is not a
               // device key; it is the timeout choice and maps to pendingChoice 1. handleKey then
               // sets aimTimer to -1, so this fires only once.
               if (aimTimer++ < 30) {
                  return;
               }
               // no choice was made in time
               handleKey(10000);
            }

            if (getActiveBall().moveTowardGoal()) {
               getActiveBall().setState((byte) 3);
               return;
            }
            break;
         case 3: {
            int[] balls = activeBalls;
            activeBalls[1] = -1;
            balls[0] = -1;
            hitCount = 0;
            dropCount = 0;
            effect = 0;
            actionPoints = 0;
            actionTaken = false;
            break;
         }
         case 4:
            if (dropCount >= powerBarRect[2] - 6) {
               maxLives = Math.abs(maxLives) * -1;
            } else if (dropCount <= 0) {
               maxLives = Math.abs(maxLives);
               idleTicks++;
            }

            // idleTicks counts returns to 0, and the first tick from 0 already counts one. The
            // player therefore gets one full round trip before mode 4 fires itself into mode 1.
            if (idleTicks >= 2) {
               idleTicks = 0;
               handleKey(-5);
            }

            dropCount += maxLives;
            if (dropCount >= powerBarRect[2] - 6) {
               dropCount = powerBarRect[2] - 6;
               return;
            }
            if (dropCount <= 0) {
               dropCount = 0;
               return;
            }
            break;
         case 5:
            // The post-increment makes this fire on the sixth call (idleTicks 0..5). Setting
            // aimTimer to 0 then starts the team-1 choice countdown in mode 2.
            if (idleTicks++ >= 5) {
               idleTicks = 0;
               effect = 2;
               aimTimer = 0;
               background2.camera.focus(brains[0].position, true);
               gameState.activate(true);
               return;
            }
            break;
         default:
            break;
      }
   }

   public final void setMode(byte effect) {
      // The next move is chosen before the mode changes.
      chooseNextMove(activeBalls[selectedIndex == 0 ? 1 : 0]);
      this.effect = effect;
   }

   public final byte shootCue() {
      int index = activeBalls[selectedIndex == 0 ? 1 : 0];
      // -2 keeps units in states 20–22 as they are; every other unit is reset and randomised
      // before the zone tests.
      resetBalls(-2);
      // A team-0 shooter other than unit 0 is replaced so that unit 0 shoots. The matching
      // activeBalls slot is set to 0 so getActiveBall agrees.
      if (units[index].team == 0 && index != 0) {
         if (selectedIndex == 0) {
            swapCar(activeBalls[1]);
            activeBalls[1] = 0;
         } else {
            swapCar(activeBalls[0]);
            activeBalls[0] = 0;
         }

         index = 0;
      }

      units[index].direction = units[index].otherSide;
      // Panel zone: a centred strip 5610 wide (x 2295..7905) and 2310 deep at the end given by
      // side (side 1 near z = 0, side 0 near z = 15400). It is tested first, so it wins over the
      // bar zone.
      if (units[index].position[0] >= (screenSize[0] - panelSize[0]) / 2 && units[index].position[0] <= screenSize[0] - (screenSize[0] - panelSize[0]) / 2
            && (units[index].position[2] <= panelSize[1] && units[index].side == 1
            || units[index].position[2] >= screenSize[1] - panelSize[1] && units[index].side == 0)) {
         cursor.state = 6;
         cursor.placeAt(units[index].position, units[index].direction, units[index].getState());
         lastKey = 5;
      } else if (units[index].position[0] >= (screenSize[0] - barSize[0]) / 2 && (units[index].position[2] <= barSize[1] && units[index].side == 1
            || units[index].position[2] >= screenSize[1] - barSize[1] && units[index].side == 0)) {
         cursor.state = 6;
         cursor.placeAt(units[index].position, units[index].direction, units[index].getState());
         lastKey = 18;
         cursor.lastMove = (byte) index;
      } else {
         lastKey = 10;
      }

      if (lastKey == 5) {
         // push the other units out of the panel area
         int[] area = new int[4];
         area[0] = (screenSize[0] - panelSize[0]) / 2;
         area[1] = units[index].side == 1 ? 0 : screenSize[1] - panelSize[1];
         area[2] = panelSize[0];
         area[3] = panelSize[1];

         for (int other = 0; other < units.length; other++) {
            if (other != index && units[other].position[0] >= area[0] && units[other].position[0] <= area[0] + area[2]
                  && units[other].position[2] >= area[1] && units[other].position[2] <= area[1] + area[3]) {
               if (units[other].position[0] <= screenSize[0] / 2) {
                  units[other].setCoordinate(0, area[0] - units[other].bounds[0]);
               } else {
                  units[other].setCoordinate(0, area[0] + area[2] + units[other].bounds[0]);
               }

               // Units in the near half go just past the area's far edge. Units in the far half go
               // to area[1] - area[3] - bounds[1], a full panel depth before the area's start, not
               // just past its edge.
               if (units[other].position[2] <= screenSize[1] / 2) {
                  units[other].setCoordinate(2, area[1] + area[3] + units[other].bounds[1]);
               } else {
                  units[other].setCoordinate(2, area[1] - area[3] - units[other].bounds[1]);
               }
            }
         }

         cursor.lastMove = (byte) index;
         cursor.facing = units[index].team;
      } else {
         // push the other units away from the shooting unit
         for (int other = 0; other < units.length; other++) {
            if (other != index && units[other].position[0] >= units[index].position[0] - 1275 && units[other].position[0] <= units[index].position[0] + 1275
                  && units[other].position[2] >= units[index].position[2] - 1275 && units[other].position[2] <= units[index].position[2] + 1275) {
               // Each axis moves by 1275 away from the shooter, not out to the edge of the 1275
               // square. A coordinate equal to the shooter's moves +1275. For example, a unit 1000
               // to the right ends 2275 to the right, then is clamped to [0, screen - bounds].
               if (units[other].position[0] - units[index].position[0] != 0) {
                  units[other].setCoordinate(0, units[other].position[0]
                        + (units[other].position[0] - units[index].position[0]) * 1275 / Math.abs(units[other].position[0] - units[index].position[0]));
               } else {
                  units[other].setCoordinate(0, units[other].position[0] + 1275);
               }

               if (units[other].position[0] < 0) {
                  units[other].setCoordinate(0, 0);
               } else if (units[other].position[0] > screenSize[0] - units[other].bounds[0]) {
                  units[other].setCoordinate(0, screenSize[0] - units[other].bounds[0]);
               }

               if (units[other].position[2] - units[index].position[2] != 0) {
                  units[other].setCoordinate(2, units[other].position[2]
                        + (units[other].position[2] - units[index].position[2]) * 1275 / Math.abs(units[other].position[2] - units[index].position[2]));
               } else {
                  units[other].setCoordinate(2, units[other].position[2] + 1275);
               }

               if (units[other].position[2] < 0) {
                  units[other].setCoordinate(2, 0);
               } else if (units[other].position[2] > screenSize[1] - units[other].bounds[1]) {
                  units[other].setCoordinate(2, screenSize[1] - units[other].bounds[1]);
               }
            }
         }
      }

      // Depth order is rebuilt after the pushes because units may have moved.
      sortUnitsByDepth();
      return lastKey;
   }

   // squared distance between two points minus the squared radius; positive when farther apart than the radius
   private int collisionDistance(int x1, int z1, int x2, int z2, int radius) {
      // Coordinates up to 15400 square to about 2.37e8, so the sum stays within int range.
      return Math.abs((x1 - x2) * (x1 - x2)) + Math.abs((z1 - z2) * (z1 - z2)) - radius * radius;
   }

   private boolean separateFromCue(int index) {
      int[] spread = new int[2];
      // Spread is added only when the cursor is more than 2000 away. Otherwise it stays 0 and the
      // method returns true.
      if (collisionDistance(cursor.position[0], cursor.position[2], units[index].position[0], units[index].position[2], 2000) > 0) {
         spread[0] = camera.scale(Game.randomInt(1000) - 500);
         spread[1] = camera.scale(Game.randomInt(1000) - 500);
         // Pushes each offset 125 further from zero, keeping its sign. For example, 300 and -400
         // become 425 and -525, a mean of 475 > 280, so the cursor is moved.
         spread[0] += 500 * (spread[0] / Math.abs(spread[0])) / 4;
         spread[1] += 500 * (spread[1] / Math.abs(spread[1])) / 4;
      }

      if ((Math.abs(spread[0]) + Math.abs(spread[1])) / 2 > 280) {
         cursor.moveTo(new int[]{units[index].position[0] + spread[0], units[index].position[1], units[index].position[2] + spread[1]}, -1, (byte) 17, 250);
         cursor.facing = -1;
         return false;
      }
      return true;
   }

   public final void handleFire(int[] keys) {
      // This fires only once per attack: attackDone is cleared at the end.
      if (keys[0] == -5 && attackDone && cursor.facing == 0 && cuePlaced) {
         units[cursor.lastMove].setState((byte) 8);
         boolean redirected = false;
         // If the cue ball lies on the side the target faces, the cursor is sent off diagonally by
         // 1000–1249 on both axes instead of to the cue ball.
         switch (units[cursor.lastMove].direction) {
            case 0:
               if (units[0].position[2] > units[cursor.lastMove].position[2]) {
                  int offset = 1000 + Game.randomInt(250);
                  cursor.moveTo(new int[]{units[cursor.lastMove].position[0] - offset, 0, units[cursor.lastMove].position[2] - offset}, -1, (byte) 10, 125);
                  cursor.facing = -1;
                  redirected = true;
               }
               break;
            case 1:
               if (units[0].position[2] < units[cursor.lastMove].position[2]) {
                  int offset = 1000 + Game.randomInt(250);
                  cursor.moveTo(new int[]{units[cursor.lastMove].position[0] + offset, 0, units[cursor.lastMove].position[2] + offset}, -1, (byte) 10, 125);
                  cursor.facing = -1;
                  redirected = true;
               }
               break;
            default:
               break;
         }

         if (!redirected) {
            if (units[0].position[2] > units[cursor.lastMove].position[2]) {
               units[cursor.lastMove].direction = 1;
            } else {
               units[cursor.lastMove].direction = 0;
            }

            if (separateFromCue(0)) {
               updateVehicleDirection(0, cursor.position, units[0].position[0], true);
               cursor.moveTo(new int[]{units[0].position[0], units[0].position[1], units[0].position[2]}, 0, units[0].getState(), 250);
            }
         }

         cursor.state = 7;
         cursor.moved = false;
         finish(false, false);
         attackDone = false;
      }
   }

   public final void setState(byte actionPoints) {
      this.actionPoints = actionPoints;
      scrollOffset = 0;
   }

   // outline of a rectangle with cut corners
   private void drawRectOutline(Graphics graphics, int[] rect) {
      // The corner pixels are skipped. A width of rect[2] covers x .. x + rect[2] - 1.
      graphics.drawLine(rect[0] + 1, rect[1], rect[0] + rect[2] - 2, rect[1]);
      graphics.drawLine(rect[0] + 1, rect[1] + rect[3] - 1, rect[0] + rect[2] - 2, rect[1] + rect[3] - 1);
      graphics.drawLine(rect[0], rect[1] + 1, rect[0], rect[1] + rect[3] - 2);
      graphics.drawLine(rect[0] + rect[2] - 1, rect[1] + 1, rect[0] + rect[2] - 1, rect[1] + rect[3] - 2);
   }

   private boolean canAimCue() {
      // guardCooldowns holds zone limits: [0] is the x margin from each side and [1] is the z
      // limit. Phases 18 and 19 skip the position test.
      if (cursor.state == 6 && actionPoints == 0 && cursor.facing == 0 && (cursor.position[2] > 0 && cursor.position[2] < guardCooldowns[1]
            && cursor.position[0] > guardCooldowns[0] && cursor.position[0] < screenSize[0] - guardCooldowns[0]
            || gameState.phase == 18 || gameState.phase == 19)) {
         return true;
      }
      return false;
   }
}
