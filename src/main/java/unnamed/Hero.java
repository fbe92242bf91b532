/*
 * Moves and animates the ball: it holds a three-part position (x, height, z) and a state number
 * that each call to step advances through flight, bounce, held and coasting phases. moveTo sets up
 * a pass on the shared Trajectory, and step then walks that path in state 7 until the exact target
 * is reached, where it hands the ball to the receiver or lets it coast. update filters each point
 * of a shot's path, clamping it at the net depth or the wide limits and starting a bounce.
 * applyOffset pins a held ball to its holder in state 6. release drops the arrays, after which any
 * method that touches position fails.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class Hero
{
	/**
	 * Copies origin into the ball's own array, so later changes to the caller's array do not move
	 * the ball; the Trajectory is kept and reused for every flight.
	 */
	public Hero(int[] origin, Trajectory trajectory)
 {
		setPosition(origin);

  mover = trajectory;
 }

	/**
	 * Copies element by element into the existing array; coords with more than three entries throw
	 * ArrayIndexOutOfBoundsException, and shorter ones leave the remaining entries unchanged.
	 */
	public final void setPosition(int[] coords)
 {
	 for (int i = 0; i < coords.length; i++)
		{
			position[i] = coords[i];
		}
	}

	/**
	 * Prepares a pass from the current position: flight 10 sets a straight path, 17 an arc built
	 * with a fifth of the x plus z distance (dx 1000 and dz 1500 give 500), and any other flight
	 * keeps the previous path. state is not changed here, and arrived stays false until step
	 * reaches the target.
	 */
	public final void moveTo(int[] target, int receiverIndex, byte flight, int speed)
 {
		// Remembers who held the ball before this pass.
		lastHolder = holder;

		System.arraycopy(position, 0, origin, 0, origin.length);

  receiver = receiverIndex;

  if (flight == 10)
  {
   // initTowards counts on from the last flight; the roll after a pass divides by this flight's ticks.
   mover.tick = 0;
   mover.initTowards(position, target, speed, true);

   lofted = false;
  }
  else
  {
   if (flight == 17)
   {
    mover.initArc(position, target, (Math.abs(position[0] - target[0]) + Math.abs(position[2] - target[2]))
                       / 5, 90, true);

    lofted = true;
   }
  }

  arrived = false;
 }

	/**
	 * Takes the next point of a shot's path and decides where the ball really goes; outside the z
	 * band the result depends on shotOutcome, and outcomes other than 0, 3 and 4 no longer follow
	 * coords at all.
	 */
	public final void update(int[] coords)
 {
		// Inside the band between the two side z limits, the ball simply follows the path.
		if (coords[2] > GameModel.shotTargets[1][0][2]
                       && coords[2] < GameModel.shotTargets[0][0][2])
		{
			setPosition(coords);
		}
  else
  {
   if (shotOutcome == 0
                       || shotOutcome == 3)
   {
    // wide of the goal mouth: carry on to the depth of the net behind the line
    if (!mover.snapToTarget
                       && (coords[0] <= (GameModel.pitchSize[0] - GameModel.goalSize[0]) / 2
                       || coords[0] >= (GameModel.pitchSize[0] + GameModel.goalSize[0]) / 2
                       || coords[1] >= GameModel.goalSize[1] || coords[1] <= 0))
    {
     // The end is picked by comparing z with side 1's limit: past it the path is re-aimed behind
     // the far line at pitchSize[1] plus the net depth, otherwise behind the near line at minus
     // the net depth, keeping the old target's x and height at speed 500. With pitch width 1000
     // and goal width 200 the mouth is x 401 to 599.
     if (coords[2] > GameModel.shotTargets[1][0][2])
     {

      mover.initTowards(coords,

                        new int[]
                        {
       mover.target[0],
       mover.target[1],
       GameModel.pitchSize[1] + GameModel.goalSize[2]
      }

      , 500, true);
     }
     else
     {
      mover.initTowards(coords,

                        new int[]
                        {
       mover.target[0],
       mover.target[1],
       - GameModel.goalSize[2]
      }, 500, true);
     }
    }
    else
    {
     // Inside the mouth the ball runs on until its depth passes the net at either end, where it is
     // snapped back and state 3 starts the bounce.
     if (coords[2] <= - GameModel.goalSize[2])
     {
      state = 3;

      // Snaps to where the path crosses the edge, so the ball never shows beyond it.
      setPosition(mover.positionAtZ(- GameModel.goalSize[2]));

      // vibrate takes milliseconds, so this buzzes for half a second when the screen's vibration
      // option is on.
      if (((GameScreen) game.canvas).vibrationOn)
      {
       Display.getDisplay(game.canvas.midlet).vibrate(500);
      }

      // The net shakes: sound 1 when side 0 kicked it, sound 7 when side 1 did.
      if (kickerSide == 0)
      {
       game.playNetSound(1);
      }
      else
      {
       game.playNetSound(7);
      }
     }
     else
     {
      if (coords[2] >= GameModel.pitchSize[1] + GameModel.goalSize[2])
      {
       state = 3;

       setPosition(mover.positionAtZ(GameModel.pitchSize[1] + GameModel.goalSize[2]));
      }
      else
      {
       setPosition(coords);
      }
     }
    }
   }
   else if (shotOutcome == 4)
   {
    // Outcome 4 is checked on depth first, then on x, against margins of 350 behind each line and
    // 200 beyond each side; only the first limit crossed snaps the ball.
    if (coords[2] <= - wideLimits[1])
    {
     state = 3;

     setPosition(mover.positionAtZ(- wideLimits[1]));
    }
    else if (coords[2] >= GameModel.pitchSize[1] + wideLimits[1])
    {
     state = 3;

     setPosition(mover.positionAtZ(GameModel.pitchSize[1] + wideLimits[1]));
    }
    else if (coords[0] <= - wideLimits[0])
    {
     state = 3;

     setPosition(mover.positionAtX(- wideLimits[0]));
    }
    else if (coords[0] >= GameModel.pitchSize[0] + wideLimits[0])
    {
     state = 3;

     setPosition(mover.positionAtX(GameModel.pitchSize[0] + wideLimits[0]));
    }
    else
    {
     setPosition(coords);
    }
   }
   else
   {
    // Here position stays where the previous call left it.
    if (shotOutcome == 1)
    {
     state = 9;
    }
    else
    {
     state = 8;
    }

    if ((position[0] == GameModel.shotTargets[1][1][0]
                       && position[1] == GameModel.shotTargets[1][1][1]
                       && position[2] == GameModel.shotTargets[1][1][2])
                       || (position[0] == GameModel.shotTargets[0][1][0]
                       && position[1] == GameModel.shotTargets[0][1][1]
                       && position[2] == GameModel.shotTargets[0][1][2]))
    {
     // The ball is lifted by 350 when it stops exactly on either side's second shotTargets point.
     position[1] += 350;
    }
   }
  }
 }

	/**
	 * Each call puts a held ball at the holder's position plus the offset for direction, and while
	 * the holder is in a state other than 0 or 13 it may add a slip.
	 */
	public final void applyOffset(int[] holderPosition, byte direction, byte stateOfHolder)
 {
  if (state != 6)
  {
   return;
  }

		for (int i = 0; i < holderPosition.length; i++)
  {
   // direction indexes moveOffsets, so it must lie between 0 and 7.
   position[i] = holderPosition[i] + moveOffsets[direction][i];
  }

  holderState = stateOfHolder;

  if (stateOfHolder != 0 && stateOfHolder != 13)
  {
   if (slipping)
   {
    // A slip pushes the ball 80 units per call along the direction's axis for five calls, because
    // stepCount runs from 0 to 4 before slipping clears, and the push still applies on the call
    // that clears it.
    shift:
    {
     if (stepCount++ > 3)
     {
      stepCount = 0;
      slipping = false;
     }

     switch (direction)
     {
     case 2:
      position[0] += 80;
      break shift;
     case 3:
      position[0] -= 80;
      break shift;
     case 0:
     case 4:
     case 5:
      position[2] -= 80;
      break shift;
     case 1:
     case 6:
     case 7:
      position[2] += 80;
      break shift;
     }
    }
   }
   else
   {
    // Every fifth call without a slip draws randomInt(3), and a result of at most 1 starts one.
    if (stepCount++ > 3)
    {
     stepCount = 0;
     slipping = GameScreen.randomInt(3) <= 1;
    }
   }
  }
 }

	/**
	 * takeable, once cleared, comes back on the thirteenth call: untakeableTicks counts up from 0
	 * to 11, and the call that sees 12 restores it.
	 */
	public final void step(Agent[] units)
 {
  if (takeable == false)
  {
   if (untakeableTicks >= 12)
   {
    takeable = true;
    untakeableTicks = 0;
   }
   else
   {
    untakeableTicks++;
   }
  }

		switch (state)
  {
  case 1:
   update(mover.stepArc());
   return;

  case 2:
   update(mover.stepTowards());
   return;

		// Example from height 900: bounceHeight 300, a fall in steps of 100, a rise to 300, then
		// peaks of 100, 33, 11, 3, 1 and finally 0.
		case 3:
    state = 5;
    // The bounce falls to zero and rises to a third of the previous height each time, until that
    // height reaches 0 and the ball settles in state 8.
    bounceHeight = position[1] / 3;
    return;
   case 4:
    // Rises 100 per tick and ends exactly on bounceHeight, which state 3 then divides for the next
    // fall.
    if (position[1] + 100 < bounceHeight)
    {
     position[1] += 100;
    }
    else
    {
     state = 3;
     position[1] = bounceHeight;
    }
    return;
   case 5:
    // When bounceHeight is 0 the ball moves to state 8 at its current height, which is at most 100
    // here.
    if (position[1] - 100 > 0)
    {
     position[1] -= 100;
    }
    else
    {
     if (bounceHeight > 0)
     {
      state = 4;
      position[1] = 0;
     }
     else
     {
      state = 8;
     }
    }
    return;
		// Only an exact match on all three target coordinates ends the pass.
		case 7:
   if (lofted)
   {
    setPosition(mover.stepArc());
   }
   else
   {
    setPosition(mover.stepTowards());
   }

   if (Math.abs(position[2] - mover.target[2]) < 700)
   {
    Math.abs(position[0] - mover.target[0]);
   }

   if (position[0] == mover.target[0]
      && position[1] == mover.target[1]
      && position[2] == mover.target[2])
   {
    // A receiver of -1 means there is no receiver, so the ball keeps coasting in state 10 along
    // its last heading.
    if (receiver == -1)
    {
     state = 10;
    }
    else
    {
     // The receiver becomes holder, so applyOffset starts pinning the ball to that player.
     state = 6;

     holder = (byte) receiver;
    }

    arrived = true;

    if (receiver != -1)
    {
     // Ends the game's set-piece panel; volleyRequested, read below, is left as it is.
     game.clearPending();

     if (game.volleyRequested)
     {
      game.takeVolley(receiver);

      game.recordPosition(position);
      game.volleyRequested = false;
     }
     else
     {

      if (game.getPhase() == 26)
      {
       game.setPhase((byte) 10);
      }
      else
      {
       if (game.getPhase() == 27)
       {
        game.endThrowIn();
       }
      }

      if (units[receiver].getState() == 10)
      {
       units[receiver].
                          setState((byte) 15);
      }
      else
      {
       units[receiver].
                          setState((byte) 16);
      }
     }
    }
    else
    {
     if (game.getPhase() == 26)
     {
      game.setPhase((byte) 10);
     }

     // The coast keeps the pass's heading: the x and z travelled since the path's origin and the
     // ticks the flight took are handed to initLinear.
     mover.initLinear(position,
                        position[0] - mover.origin[0],
                        position[2] - mover.origin[2], mover.tick);
    }
   }
   return;
  // Set by update for shot outcome 1: the ball runs straight on and settles only when it sits
  // exactly on the path's target.
  case 9:
   setPosition(mover.stepTowards());
   if (position[0] == mover.target[0] &&
      position[1] == mover.target[1] &&
      position[2] == mover.target[2])
   {
    state = 8;
   }

   return;
  case 10:
  {
   int[] rolled;

   // stepLinear returning null ends the coast; the ball drops to height 0 and stops rolling.
   if ((rolled = mover.stepLinear()) != null)
   {
    position[0] = rolled[0];
    position[1] = rolled[1];
    position[2] = rolled[2];

    rolling = true;

    return;
   }

   position[1] = 0;

   rolling = false;

   return;
  }
  default:
  }
 }

	/**
	 * Only the arrays and the path are dropped; the game reference is left as it is.
	 */
	public final void release()
 {
		position = null;

  mover = null;

  origin = null;
 }

	public int state = 0;

 public int[] position = new int[3];

 public byte possession = - 1;
 public byte holder = - 1;

 public byte holderState;

 public boolean takeable = true;

 public boolean arrived;

	/**
	 * One row per direction from 0 to 7, each giving x, height and z offsets from the holder;
	 * directions 2 and 3 put the ball 125 to either side.
	 */
	public static final int[][] moveOffsets =
 {
  { 0, 0, -45 },
  { 0, 0, 20 },
  { 125, 0, -30 },
  { -125, 0, -30 },
  { 0, 0, -45 },
  { 0, 0, -20 },
  { 0, 0, -20 },
  { 0, 0, -45 }
 };

 public final int hitSize[] =
 {
  50, 50
 };

 private int stepCount;
 private boolean slipping;

 public int receiver;

 public boolean lofted = false;

	private int[] origin = new int[3];

 public byte shotOutcome;

 /**
  * Chooses the net sound in update; starts at 1.
  */
 public byte kickerSide = 1;

 private int untakeableTicks;
 public boolean parriedOut = false;

	/**
	 * Margins beyond the side lines (x) and beyond the end lines (z) used for shot outcome 4.
	 */
	private final int[] wideLimits =
 {
  200,
  350
 };

	public GameModel game = null;

 public boolean rolling = true;

	private int bounceHeight;

 public int lastHolder;

 private Trajectory mover;
}
