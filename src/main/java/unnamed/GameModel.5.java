package unnamed;

import java.util.Vector;

public final class GameModel extends GameBase {
    public static final int[] worldSize = {10200, 15400};
    /**
     * 5610 by 2310, that is 11/20 and 3/20 of the world.
     */
    public static final int[] screenSize = {worldSize[0] * 11 / 20, worldSize[1] * 3 / 20};
    /**
     * x 5100 and 5400, z 7700 and 7800. startRound places the two kick-off units here.
     */
    private final int[][] cornerZones = {{worldSize[0] / 2, worldSize[0] / 2 + 300},
                                         {worldSize[1] / 2, worldSize[1] / 2 + 100}};
    public static final int[] timings = {2000, 600, 250};
    private final int[][] spawnPoints = {{cornerOffsets[0][0], 0, cornerOffsets[0][1]},
                                         {worldSize[0] + cornerOffsets[1][0], 0, cornerOffsets[1][1]},
                                         {cornerOffsets[2][0], 0, worldSize[1] + cornerOffsets[2][1]},
                                         {worldSize[0] + cornerOffsets[3][0], 0, worldSize[1] + cornerOffsets[3][1]}};
    /**
     * Each row is x, y, z. The player positions are (5100, 0, 15200) and (5100, 0, 200), one near
     * each z end.
     */
    private final int[][] spawnPoints2 = {{worldSize[0] / 2, 0, worldSize[1] - 200},
                                          {worldSize[0] / 2, 0, 200}};
    private final int[] startPosition = {worldSize[0] / 2, 90, worldSize[1] / 2};
    private MapRenderer background2;
    public Agent[] units = new Agent[20];
    private OpponentBrain[] players = new OpponentBrain[2];
    public Hero cursor;
    /**
     * Indexes into units kept sorted by position[2]; each unit's waitCounter holds its own slot
     * here. The neighbour scans below rely on this ordering to stop early.
     */
    public int[] order = new int[20];
    private GameState gameState;
    private int animTick;
    private boolean paused;
    public int levelIndex;
    public int activeIndex;
    private boolean hintShown = false;
    private int[] cue = {worldSize[1] / 2, 0};
    private int[] scratch = new int[2];
    private final int[] moveSpeed = {10, 5};
    private final int[] animFrames = {88, 6, 66, 14};
    private final int[] iconSize = {43, 4};
    private int focusUnit = -1;
    private boolean attackDone;
    private boolean cuePlaced;
    private boolean alarmOn;
    private byte lastCursorTarget;
    private boolean cursorHidden;
    private int activeIndex3;
    public byte actionPoints;
    private int animTick3;
    private int blink = -1;
    private byte focus = -1;
    private int gameTick = 0;
    private boolean[] canSpawn;
    private int incomeTicks;
    private int[] guardCooldowns = new int[2];
    private long holdStart = 0L;
    private boolean aggressive = false;
    private long deadline;
    private int bonusScore;
    private int bonusDelay;


    public final void render() {
	 int dist = 0;

	 int target = -1;

	 int bestDistance = 0;
	 
	 boolean shouldCheck = false;

	 
	 // A pending hint forces one search right away. Otherwise a search runs only once at least
	 // 1000 ms have passed since deadline was last set.
	 if (this.hintShown) {
	    shouldCheck = true;
	    this.hintShown = false;
	 } else if (System.currentTimeMillis() - this.deadline >= 1000L) {
	    if (this.activeIndex >= 0 && this.cursor.facing == 1 && this.cursor.lastMove >= 0) {
	       if (Math.abs(this.units[this.activeIndex].position[2] - this.units[this.cursor.lastMove].position[2]) > 1200) {
		  shouldCheck = true;
	       }
	    } else if (this.activeIndex < 0) {
	       shouldCheck = true;
	    } else if (this.cursor.facing < 0) {
	       shouldCheck = true;
	    }
	 }

	 this.cursorHidden = this.cursor.moved;
	 
	 if (!this.paused) {
	    if (this.gameState.phase == 10 && (
		((GameScreen)super.canvas).getDefaultUnlocks()[GameScreen.STATE_IDLE] || 
		((GameScreen)super.canvas).getDefaultUnlocks()[GameScreen.STATE_FIRST] || 
		((GameScreen)super.canvas).getDefaultUnlocks()[GameScreen.STATE_SECOND])) {
	    
	       if (((GameScreen)super.canvas).getDefaultUnlocks()[GameScreen.STATE_IDLE] && ((GameScreen)super.canvas).progress == 100) {
		  ((GameScreen)super.canvas).getDefaultUnlocks()[GameScreen.STATE_IDLE] = false;
		  this.gameState.setHold(true);
		  this.gameState.setPhase((byte)21);
	       } else if (((GameScreen)super.canvas).getDefaultUnlocks()[GameScreen.STATE_FIRST] && ((GameScreen)super.canvas).progress >= 40) {
		  ((GameScreen)super.canvas).getDefaultUnlocks()[GameScreen.STATE_FIRST] = false;
		  this.gameState.setHold(true);
		  this.gameState.setPhase((byte)22);
	       } else if (((GameScreen)super.canvas).getDefaultUnlocks()[GameScreen.STATE_SECOND] && this.canAimCue()) {
		  ((GameScreen)super.canvas).getDefaultUnlocks()[GameScreen.STATE_SECOND] = false;
		  this.gameState.setHold(true);
		  this.gameState.setPhase((byte)23);
	       }
	    }
	    
	    if (this.gameState.phase == 10) {
	       if (this.activeIndex >= 0) {
		  if (this.units[this.activeIndex].getState() == 0 || this.units[this.activeIndex].getState() == 1 || this.units[this.activeIndex].getState() == 13 || this.units[this.activeIndex].getState() == 14) {
		 for (int variant = 0; variant <= 3; variant++) {
		    if (this.canSpawn[variant]) {
			   this.units[this.activeIndex].setState((byte)1);
			   this.units[this.activeIndex].moveRequested = true;
			   this.units[this.activeIndex].direction = (byte)variant;
			   this.units[this.activeIndex].growing = false;
			   break;
		    }
		 }
		  }

		  if (this.units[this.activeIndex].alpha && this.units[this.activeIndex].getState() == 0) {
		     this.units[this.activeIndex].setAlpha(false);
		  }
	       }

	       // Post-increment: blink starts at -1, so the first step fires on the third qualifying
	       // frame and then every second one. blink only advances while the earlier conditions
	       // hold.
	       if (this.cursor.lastMove == 0 && this.cursor.state == 6 && this.actionPoints == 0 && this.blink++ == 1) {
		  this.blink = 0;
		  this.gameTick = ((GameScreen)super.canvas).progress;
		  ((GameScreen)super.canvas).setProgress(((GameScreen)super.canvas).progress + ((GameScreen)super.canvas).getStatRow(0)[1] / 20);
		  // Clamps to exactly 40 the first time progress crosses 40 while focus is 0, so the
		  // STATE_FIRST unlock check sees 40.
		  if (((GameScreen)super.canvas).progress >= 40 && gameTick < 40 && this.focus == 0) {
		     ((GameScreen)super.canvas).setProgress(40);
		  }
	       }

	       if (this.cursor.state == 0 || this.cursor.state == 6 || this.cursor.state == 7 || this.cursor.state == 10) {
		  // Splits the world depth into six bands of 15400 / 6 = 2566. For example z 7700 gives
		  // band 3, and only z at or beyond 15400 reaches 6.
		  int pos1 = this.cursor.position[2] / (worldSize[1] / 6);

		  if (this.focusUnit != -1 && this.cursor.lastMove != -1) {
		     this.units[this.focusUnit].targetDirection = this.units[this.cursor.lastMove].direction;
		  }
	       
		  for (int unit = 0; unit < 20; unit++) {
		     if (shouldCheck) {
			// Only units 0..9 are candidates here.
			if (this.cursor.facing == 1 && this.cursor.lastMove != -1 && unit < 10 && this.units[unit].pauseTimer == -1 && !units[unit].isKnockedBack()) {
			   if (unit == 0) {
			      // Unit 0 wins if it lies within 10200 / 8 = 1275 in x and 15400 / 12 = 1283 in z
			      // of the cursor's unit. The search then stops.
			      if (Math.abs(this.units[0].position[0] - this.units[this.cursor.lastMove].position[0]) <= worldSize[0] / 8 && Math.abs(this.units[0].position[2] - this.units[this.cursor.lastMove].position[2]) <= worldSize[1] / 12) {
			    target = 0;
			    shouldCheck = false;
			      }
			   } else if (this.activeIndex == -2 || this.units[unit].waitCounter > this.units[this.cursor.lastMove].waitCounter) {
			      dist = Math.abs(this.units[this.cursor.lastMove].position[0] - this.units[unit].position[0]) + Math.abs(this.units[this.cursor.lastMove].position[2] - this.units[unit].position[2]);
			      if (target == -1) {
			    bestDistance = dist;
			    target = unit;
			      } else if (bestDistance > dist) {
			    bestDistance = dist;
			    target = unit;
			      }
			   }
			} else if (this.cursor.facing == -1 && this.cursor.state == 10 && unit < 10 && this.units[unit].pauseTimer == -1 && !this.units[unit].isKnockedBack()) {
			   dist = Math.abs(this.cursor.position[0] - this.units[unit].position[0]) + Math.abs(this.cursor.position[2] - this.units[unit].position[2]);
			   if (target == -1) {
			      bestDistance = dist;
			      target = unit;
			   } else if (bestDistance > dist) {
			      bestDistance = dist;
			      target = unit;
			   }
			}
		     }

		     this.setOffsets(unit, pos1);
		     // && binds tighter than ||, so this means state 0, or state 7 with a different unit
		     // and not fast.
		     if (this.cursor.facing == -1 && (this.cursor.state == 0 || this.cursor.state == 7 && this.cursor.lastMove != unit && !this.cursor.fast) && hitsBox(new int[]{this.units[unit].speed[0], this.units[unit].speed[1]}, this.cursor.hitSize, this.units[unit].position, this.cursor.position)) {
			if (this.cursor.state == 7) {
			   this.units[this.cursor.lastMove].setState((byte)0);
			   if (this.cursor.requestedLane != -1) {
			      this.units[this.cursor.requestedLane].setState((byte)0);
			   }
			}

			this.cursor.lastMove = (byte)unit;
			this.cursor.facing = this.units[unit].ownerSide;
			this.cursor.state = 6;
		     } else if (unit == this.cursor.lastMove) {
			if (this.units[unit].getState() != 0 && this.units[unit].getState() != 1) {
			   this.tryLaneChange(this.units[unit], this.units[unit].waitCounter);
			}

			this.cursor.setTarget(this.units[unit].position, this.units[unit].direction, this.units[unit].getState());
			this.selectTarget();
		     }
		  }

		  if (this.cursor.facing == 1 || this.cursor.facing == -1) {
		     if (target != -1) {
			this.activeIndex = target;
			this.deadline = System.currentTimeMillis();
		     } else if (shouldCheck) {
			this.activeIndex = -2;
		     }
		  } else if (this.cursor.facing == 0 && this.cursor.lastMove != -1) {
		     this.activeIndex = this.cursor.lastMove;
		  }
	       } else if (this.cursor.state == 2 || this.cursor.state == 1) {
		  for (int i = 0; i < units.length; i++) {
		     if (units[i].getState() != 19 && units[i].getState() != 4 && units[i].getState() != 3 && units[i].canTurn) {
		    if (hitsBox(units[i].bounds, new int[]{100, 100}, units[i].position, this.cursor.position)) {
		       // The push distance is 1000 plus randomInt(250). Each step is the sign of cursor
		       // minus unit on that axis, or 0 when they are aligned, so the cursor is pushed away
		       // from the unit.
		       int tankImpactIntensity = 1000 + GameScreen.randomInt(250);
		       int stepX = 1;
		       int stepZ = 1;
		       if (cursor.position[2] < units[i].position[2]) {
			  stepZ = -1;
		       } else if (cursor.position[2] == units[i].position[2]) {
			  stepZ = 0;
		       }

		       if (cursor.position[0] < units[i].position[0]) {
			  stepX = -1;
		       } else if (cursor.position[0] == units[i].position[0]) {
			  stepX = 0;
		       }

		       this.cursor.difficulty = this.units[i].ownerSide;
		       this.cursor.state = 7;
		       this.cursor.moveTo(new int[]{this.cursor.position[0] + tankImpactIntensity * stepX, 0, this.cursor.position[2] + tankImpactIntensity * stepZ}, -1, (byte)10, 125);
		       this.cursor.facing = -1;
		       this.cursor.canAct = false;

		       for (int other = 0; other < this.units.length; other++) {
			  if (this.units[other].getState() == 3 || this.units[other].getState() == 4 || this.units[other].getState() == 19) {
			     this.cursor.lastMove = (byte)other;
			     this.units[other].setState((byte)0);
			     break;
			  }
		       }
		       // Only the first unit hit deflects the cursor in a frame.
		       break;
		    }
			}
		 }
	      }
	   
	      for (int brain = 0; brain < 2; brain++) {
		 this.players[brain].think();
	      }
	  } else if (this.gameState.phase == 12) {
	      // Assumes both cursor.lastMove and cursor.requestedLane are valid unit indexes.
	      this.units[this.cursor.lastMove].setState((byte)9);
	      this.cursor.state = 7;
	      this.units[this.cursor.requestedLane].setState((byte)10);
	      this.gameState.setPhase((byte)10);
	      this.gameState.setReady(false);
	   }
	
	   this.updateMode();
	   this.updateTimers();
	   this.updateAgents();
	   this.updatePlayer();
	   // the cursor entered one of the players' areas
	   if (this.gameState.phase == 10 && (this.cursor.state == 10 || this.cursor.state == 6)) {
	      for (int brain = 0; brain < this.players.length; brain++) {
		 if (Math.abs(this.cursor.position[0] - this.players[brain].position[0]) <= this.players[brain].bounds[0]
			 && Math.abs(this.cursor.position[2] - this.players[brain].position[2]) <= this.players[brain].bounds[1]) {
		    if (brain == 0) {
		       // Player 0's area hands the round to unit 10, and player 1's area hands it to unit
		       // 0.
		       this.activeIndex3 = 10;
		    } else {
		       this.activeIndex3 = 0;
		    }

		    this.cursor.difficulty = this.units[this.activeIndex3].ownerSide;
		    this.gameState.setPhase((byte)13);
		    this.cursor.lastMove = -1;
		    this.cursor.facing = -1;
		    this.cursor.speed = 0;
		    this.cursor.state = 0;
		    this.selectUnit(-2);
		 }
	      }
	   }

	       // The background stays frozen while one of the unlock phases 21 to 23 is showing.
	       if (this.gameState.phase != 21 && this.gameState.phase != 22 && this.gameState.phase != 23) {
		  this.background2.update();
	       }

	       boolean alarmDuration = this.incomeTicks > 0;

		  int lightMode = 0;
	       if (alarmDuration) {
		  lightMode = 1;
	       }

	       if (this.gameState.phase != 10) {
		  lightMode = -1;
	       } else if (this.activeIndex == 0 && lightMode == 0) {
		  lightMode = 5;
	       } else if (this.levelIndex != 0 && this.activeIndex != 0) {
		  lightMode = 0;
	       }

	       if (this.units[this.levelIndex].ownerSide == 0) {
		  this.background2.updateLighting(this.levelIndex, lightMode);
	       } else {
		  this.background2.updateLighting(this.activeIndex, lightMode);
	       }

	       this.gameState.advance();
	       if (this.gameState.phase != 19) {
		  this.syncViewToCursor();
	       }

	       if (this.incomeTicks > 0) {
			  this.incomeTicks++;
		  ((GameScreen)super.canvas).setProgress(((GameScreen)super.canvas).progress - 3 * (10 + this.incomeTicks) / 10);
		  if (((GameScreen)super.canvas).progress <= 40) {
		     if (((GameScreen)super.canvas).progress < 0) {
			((GameScreen)super.canvas).setProgress(0);
		     }

		     this.incomeTicks = 0;
		     this.units[0].setAlpha(false);
		  }
	       }

	       this.animTick3++;
	       // The hold must last over 125 ms before the held unit switches to state 3.
	       if (holdStart > 0L && System.currentTimeMillis() - holdStart > 125L && this.canAimCue() && this.cursor.lastMove >= 0 && cursor.facing == 0) {
		  this.units[this.cursor.lastMove].setState((byte)3);
		  this.units[this.cursor.lastMove].moveRequested = false;
		  this.units[this.cursor.lastMove].direction = 0;
	       }
	   }
      
	   // Cleared on every call, paused or not.
	   this.aggressive = false;
    }

   public final byte getPhaseState() {
      return this.gameState.phase;
   }
   
   /**
    * lastCursorTarget caches what the camera is on: -1 means following the cursor, -2 means
    * snapped or free, and any other value is a unit index. The camera is only told again when this
    * changes.
    */
   private void syncViewToCursor() {
	switch (cursor.state) {
	   case 0, 1, 2, 7:
	      if (lastCursorTarget != -1) {
		 lastCursorTarget = -1;
		 background2.camera.follow(cursor.position, true);
	      }
	      break;
			
	   case 4:
	      if (lastCursorTarget != -2) {
		 lastCursorTarget = -2;
		 background2.camera.snapTo(cursor.position);
	      }
	      break;
			
	   case 6:
	      if (lastCursorTarget != cursor.lastMove) {
		 lastCursorTarget = cursor.lastMove;
		 if (units[cursor.lastMove].ownerSide == 0) activeIndex = cursor.lastMove;
		 levelIndex = cursor.lastMove;
		 background2.camera.follow(units[cursor.lastMove].position, false);
	      }
	      break;
			
	   case 10:
	      if (cursor.available) {
		 // Re-follows every frame while available. Setting -2 makes a later switch to states 0, 1,
		 // 2 or 7 follow again.
		 lastCursorTarget = -2;
		 background2.camera.follow(new int[]{cursor.position[0], 0, cursor.position[2]}, true);
	      }
	      break;

	   default:
	      break;
	}
   }

    public final void startRound(byte team) {
    byte base = (byte)(team == 0 ? 0 : 10);
    // Each side owns ten consecutive units, starting at 0 or 10. The holder is the second of them
    // and the receiver the first.
    byte holder = (byte)(base + 1), receiver = base;
    
    for (int i = 0; i < this.units.length; i++) {
       // Resets come first so that the placements below are not overwritten.
       this.units[i].reset();
    }
    
    
    if (team == 0) {
       this.units[holder].direction = 0;
       this.units[holder].setCoordinate(0, this.cornerZones[0][0]);
       this.units[holder].setCoordinate(1, this.units[holder].position[1]);
       // Team 0 starts at z 7800 and the other team at 7700. The holder sits at x 5100 and the
       // receiver at 5400.
       this.units[holder].setCoordinate(2, this.cornerZones[1][1]);
       this.units[receiver].direction = 0;
       this.units[receiver].setCoordinate(0, this.cornerZones[0][1]);
       this.units[receiver].setCoordinate(1, this.units[receiver].position[1]);
       this.units[receiver].setCoordinate(2, this.cornerZones[1][1]);
    } else {
       this.units[holder].direction = 1;
       this.units[holder].setCoordinate(0, this.cornerZones[0][0]);
       this.units[holder].setCoordinate(1, this.units[holder].position[1]);
       this.units[holder].setCoordinate(2, this.cornerZones[1][0]);
       this.units[receiver].direction = 1;
       this.units[receiver].setCoordinate(0, this.cornerZones[0][1]);
       this.units[receiver].setCoordinate(1, this.units[receiver].position[1]);
       this.units[receiver].setCoordinate(2, this.cornerZones[1][0]);
    }
    
    for (int i = 0; i < 2; i++) {
       this.players[i].setState((byte)0);
       this.players[i].setPosition(this.spawnPoints2[i]);
    }
    
    this.units[receiver].setState((byte)10);
    
    this.cursor.state = 6;
    this.cursor.setTarget(this.units[holder].position, this.units[holder].direction, this.units[holder].getState());
    this.cursor.lastMove = holder;
    this.cursor.facing = team;
    this.cursor.moveTo(this.units[receiver].position, receiver, this.units[receiver].getState(), 250);
    this.finish(false, false);
    this.actionPoints = 0;
    this.attackDone = false;
    this.cuePlaced = false;
    this.alarmOn = false;
    this.getMap().snapTo(this.cursor.position);
    this.getMap().follow(this.cursor.position, true);
    // Re-sorts so that order and waitCounter match the new positions before any collision scan.
    this.sortUnitsByDepth();
    }

    public final void resetUnits() {
	for (int i = 0; i < 20; i++)
	    this.units[i].reset();
	sortUnitsByDepth();
    }

   /**
    * Bubble sort of order by ascending z, with equal z never swapped. Only swapped units get
    * waitCounter rewritten, so waitCounter matches a unit's slot in order afterwards only if it
    * already did for every unit before the sort.
    */
   public final void sortUnitsByDepth() {
	for (int pass = 1; pass < this.order.length; ++pass) {
	    for (int i = 0; i < this.order.length - pass; ++i) {
		if (this.units[this.order[i]].position[2] > this.units[this.order[i + 1]].position[2]) {
		    this.units[this.order[i]].waitCounter = i + 1;
		    this.units[this.order[i + 1]].waitCounter = i;
		    int temp = this.order[i + 1];
		    this.order[i + 1] = this.order[i];
		    this.order[i] = temp;
		}
	    }
	}
    }

    public final void pickNewTarget(int playerSelected) {
	int count = 0;
	Vector vector = new Vector();
	int start;
	if (this.units[0].ownerSide == playerSelected) {
	    start = 0;
	} else {
	    start = 10;
	}

	// The scan runs to the end of units, not just ten entries.
	for (int i = start; i < this.units.length; i++) {
	    if (this.units[i].ownerSide == playerSelected && this.units[i].kind == 0) {
		vector.addElement(new Integer(i));
	    }
	}

	// Needs at least one matching unit with kind 0; an empty vector makes elementAt throw.
	int picked = ((Integer) vector.elementAt(GameScreen.randomInt(vector.size()))).intValue();
	this.cursor.state = 7;
	this.cursor.moveTo(this.units[picked].position, picked, (byte) 10, 250);
	this.cursor.facing = this.units[picked].ownerSide;
	// Passes the x of the player opposite to cursor.difficulty.
	this.updateVehicleDirection(picked, this.cursor.position, this.players[this.cursor.difficulty == 0 ? 1 : 0].position[0], false);
	this.gameState.setPhase((byte) 10);
	vector.removeAllElements();
    }

    private boolean resolveCollision(Agent vehicle, int queueIndex, int laneIndex) {
	boolean blocked = false;
	if (vehicle.pauseTimer == -1) {
	    byte aheadDir = this.units[this.order[queueIndex]].direction;
	    byte vehicleDirection = vehicle.direction;
	    // Skips the vehicle meeting its own slot. Otherwise the result is always true, even when
	    // neither branch below knocks the vehicle back.
	    if (this.order[vehicle.waitCounter] != this.order[queueIndex]) {
		// Attack only if the other unit is the one the cursor is on, the two directions fall in
		// opposite groups (0/1 against 2/3), the sides differ, the other unit's state is outside
		// 5..12, and the cursor is in state 6 and may act.
		if (this.order[queueIndex] == this.cursor.lastMove
			&& ((aheadDir == 0 || aheadDir == 1) && (vehicleDirection == 3 || vehicleDirection == 2)
				|| (aheadDir == 3 || aheadDir == 2) && (vehicleDirection == 0 || vehicleDirection == 1))
			&& vehicle.ownerSide != this.units[this.order[queueIndex]].ownerSide
			&& (this.units[this.order[queueIndex]].getState() < 5 || this.units[this.order[queueIndex]].getState() > 12)
			&& this.cursor.state == 6 && this.cursor.canAct) {
		    blocked = true;
		    vehicle.setSignal(laneIndex, true);
		    this.resolveAttack(vehicle, this.units[this.order[queueIndex]], this.order[vehicle.waitCounter],
			    (byte) 1);
		} else {
		    blocked = true;
		    vehicle.setSignal(laneIndex, true);
		    if (this.order[vehicle.waitCounter] != this.cursor.lastMove
			    && this.order[queueIndex] != this.cursor.lastMove) {
			if (this.cursor.facing == vehicle.ownerSide) {
			    // Knockback direction is 2 when the vehicle lies at greater x than the other unit,
			    // otherwise 3. Which side value is passed depends on whether the cursor's facing
			    // matches the vehicle's owner.
			    vehicle.startKnockback(vehicle.otherSide,
				    vehicle.position[0] > this.units[this.order[queueIndex]].position[0] ? (byte) 2 : (byte) 3);
			} else {
			    vehicle.startKnockback(vehicle.side,
				    vehicle.position[0] > this.units[this.order[queueIndex]].position[0] ? (byte) 2 : (byte) 3);
			}
		    } else if (this.cursor.lastMove == this.order[queueIndex] && this.cursor.facing == vehicle.ownerSide) {
			vehicle.startKnockback(vehicle.otherSide,
				vehicle.position[0] > this.units[this.order[queueIndex]].position[0] ? (byte) 2 : (byte) 3);
		    }

		    if (this.cursor.canAct && this.order[queueIndex] == this.cursor.lastMove) {
			this.tryFlank(vehicle, this.units[this.order[queueIndex]],
				this.order[vehicle.waitCounter]);
		    }
		}
	    }
	}

	return blocked;
    }

   private boolean checkAhead(boolean blocked, Agent vehicle) {
	int aheadIndex = vehicle.waitCounter + 1;
	// Probes with the current x but the next z, so only movement along z is tested here.
	int[] checkPos = new int[]{vehicle.position[0], vehicle.position[1], vehicle.nextPosition[2]};

	// order runs by ascending z, so once a later unit is at least the two size[1] values ahead of
	// the next z, no unit after it can overlap and the scan ends. Only the first overlapping unit
	// is resolved.
	for (; aheadIndex < this.order.length; ++aheadIndex) {
	    if (this.units[this.order[aheadIndex]].canTurn) {
		if (this.units[this.order[aheadIndex]].position[2] - vehicle.nextPosition[2] >= vehicle.size[1]
			+ this.units[this.order[aheadIndex]].size[1]) {
		    return blocked;
		}

		if (hitsBox(vehicle.size, this.units[this.order[aheadIndex]].size, checkPos,
			this.units[this.order[aheadIndex]].position)) {
		    blocked = blocked || this.resolveCollision(vehicle, aheadIndex, 1);
		    return blocked;
		}
	    }
	}

	return blocked;
    }

    private boolean checkBehind(boolean blocked, Agent vehicle) {
	int behindIndex = vehicle.waitCounter - 1;
	int[] checkPos = new int[]{vehicle.position[0], vehicle.position[1], vehicle.nextPosition[2]};

	// Mirror of checkAhead: walks towards smaller z and stops at the first unit far enough behind,
	// or at the first overlap.
	for (; behindIndex >= 0; --behindIndex) {
	    if (this.units[this.order[behindIndex]].canTurn) {
		if (vehicle.nextPosition[2]
			- this.units[this.order[behindIndex]].position[2] >= vehicle.size[1]
				+ this.units[this.order[behindIndex]].size[1]) {
		    return blocked;
		}

		if (hitsBox(vehicle.size, this.units[this.order[behindIndex]].size, checkPos,
			this.units[this.order[behindIndex]].position)) {
		    blocked = blocked || this.resolveCollision(vehicle, behindIndex, 0);
		    return blocked;
		}
	    }
	}

	return blocked;
    }

    private boolean checkNeighbours(Agent vehicle) {
	boolean blocked = false;
	int sideIndex = vehicle.waitCounter - 1;
	int[] checkPos = new int[3];
	// Uses the next x in both cases. When an ahead or behind signal is already set, z stays at the
	// current value so only the sideways move is tested.
	if (!vehicle.signals[0] && !vehicle.signals[1]) {
	    checkPos[0] = vehicle.nextPosition[0];
	    checkPos[1] = vehicle.position[1];
	    checkPos[2] = vehicle.nextPosition[2];
	} else {
	    checkPos[0] = vehicle.nextPosition[0];
	    checkPos[1] = vehicle.position[1];
	    checkPos[2] = vehicle.position[2];
	}

	// queuedDirection 1 skips the behind scan and 0 skips the ahead scan. Any other value runs
	// both, and the ahead scan only runs if the behind scan found no block.
	if (vehicle.queuedDirection != 1) {
	    for (; sideIndex >= 0; --sideIndex) {
		if (this.units[this.order[sideIndex]].canTurn) {
		    if (vehicle.nextPosition[2]
			    - this.units[this.order[sideIndex]].position[2] >= vehicle.size[1]
				    + this.units[this.order[sideIndex]].size[1]) {
			break;
		    }

		    if (hitsBox(vehicle.size, this.units[this.order[sideIndex]].size, checkPos,
			    this.units[this.order[sideIndex]].position)) {
			blocked = this.resolveCollision(vehicle, sideIndex, 2);
			break;
		    }
		}
	    }
	}

	if (vehicle.queuedDirection != 0 && !blocked) {
	    for (int secondarySideIndex = vehicle.waitCounter + 1; secondarySideIndex < this.order.length; ++secondarySideIndex) {
		if (!this.units[this.order[secondarySideIndex]].canTurn) {
		    continue;
		}

		if (this.units[this.order[secondarySideIndex]].position[2]
			- vehicle.nextPosition[2] >= vehicle.size[1]
				+ this.units[this.order[secondarySideIndex]].size[1]) {
		    break;
		}

		if (hitsBox(vehicle.size, this.units[this.order[secondarySideIndex]].size, checkPos,
			this.units[this.order[secondarySideIndex]].position)) {
		    blocked = blocked || this.resolveCollision(vehicle, secondarySideIndex, 2);
		    break;
		}
	    }
	}

	return blocked;
    }

}
