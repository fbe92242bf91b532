package unnamed;

import javax.microedition.lcdui.Display;

public final class Hero
{
	public Hero(int[] origin, Trajectory trajectory)
 {
		setPosition(origin);

  mover = trajectory;
 }

	public final void setPosition(int[] postcon)
 {
	 for (int i = 0; i < postcon.length; i++)
		{
			position[i] = postcon[i];
		}
	}

	public final void moveTo(int[] pos, int token, byte pat, int jumpspd)
 {
		tokenlast = lastMove;

		System.arraycopy(position, 0, origin, 0, origin.length);

  tokenindex = token;

  if (pat == 10)
  {
   // initTowards counts on from the last flight; the roll after a pass divides by this flight's ticks.
   mover.tick = 0;
   mover.initTowards(position, pos, jumpspd, true);

   fast = false;
  }
  else
  {
   if (pat == 17)
   {
    mover.initArc(position, pos, (Math.abs(position[0] - pos[0]) + Math.abs(position[2] - pos[2]))
                       / 5, 90, true);

    fast = true;
   }
  }

  stopped = false;
 }

	public final void update(int[] coords)
 {
		// Inside the band between the two side z limits, the hero simply follows the path.
		if (coords[2] > GameModel.shotTargets[1][0][2]
                       && coords[2] < GameModel.shotTargets[0][0][2])
		{
			setPosition(coords);
		}
  else
  {
   if (pattern == 0
                       || pattern == 3)
   {
    // off the landing area: redirect towards the nearest edge
    if (!mover.snapToTarget
                       && (coords[0] <= (GameModel.pitchSize[0] - GameModel.goalSize[0]) / 2
                       || coords[0] >= (GameModel.pitchSize[0] + GameModel.goalSize[0]) / 2
                       || coords[1] >= GameModel.goalSize[1] || coords[1] <= 0))
    {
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
     if (coords[2] <= - GameModel.goalSize[2])
     {
      state = 3;

      // Snaps to where the path crosses the edge, so the hero never shows beyond it.
      setPosition(mover.positionAtY(- GameModel.goalSize[2]));

      if (((GameScreen) ((GameBase) game).canvas).vibrationOn)
      {
       Display.getDisplay(((BaseCanvas) ((GameBase) game).canvas).midlet).vibrate(500);
      }

      // Difficulty 0 moves the game to state 1; any other value moves it to state 7.
      if (difficulty == 0)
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

       setPosition(mover.positionAtY(GameModel.pitchSize[1] + GameModel.goalSize[2]));
      }
      else
      {
       setPosition(coords);
      }
     }
    }
   }
   else if (pattern == 4)
   {
    if (coords[2] <= - leaplim[1])
    {
     state = 3;

     setPosition(mover.positionAtY(- leaplim[1]));
    }
    else if (coords[2] >= GameModel.pitchSize[1] + leaplim[1])
    {
     state = 3;

     setPosition(mover.positionAtY(GameModel.pitchSize[1] + leaplim[1]));
    }
    else if (coords[0] <= - leaplim[0])
    {
     state = 3;

     setPosition(mover.positionAtX(- leaplim[0]));
    }
    else if (coords[0] >= GameModel.pitchSize[0] + leaplim[0])
    {
     state = 3;

     setPosition(mover.positionAtX(GameModel.pitchSize[0] + leaplim[0]));
    }
    else
    {
     setPosition(coords);
    }
   }
   else
   {
    if (pattern == 1)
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
     // The hero is lifted by 350 when it stops exactly on either side's second shotTargets point.
     position[1] += 350;
    }
   }
  }
 }

	public final void applyOffset(int[] agentcoords, byte action, byte label)
 {
  if (state != 6)
  {
   return;
  }

		for (int i = 0; i < agentcoords.length; i++)
  {
   // action indexes moveOffsets, so it must lie between 0 and 7.
   position[i] = agentcoords[i] + moveOffsets[action][i];
  }

  lastInput = label;

  if (label != 0 && label != 13)
  {
   if (slipping)
   {
    shift:
    {
     // Slipping lasts for about five steps and then clears; another roll then starts slipping
     // again with 2 in 3 odds.
     if (stepCount++ > 3)
     {
      stepCount = 0;
      slipping = false;
     }

     switch (action)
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
    if (stepCount++ > 3)
    {
     stepCount = 0;
     slipping = GameScreen.randomInt(3) <= 1 ? true : false;
    }
   }
  }
 }

	public final void step(Agent[] perceivers)
 {
  if (capable == false)
  {
   if (caretime >= 12)
   {
    capable = true;
    caretime = 0;
   }
   else
   {
    caretime++;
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

		case 3:
    state = 5;
    // The bounce falls to zero and rises to a third of the previous height each time, until that
    // height reaches 0 and the hero settles in state 8.
    basey = position[1] / 3;
    return;
   case 4:
    if (position[1] + 100 < basey)
    {
     position[1] += 100;
    }
    else
    {
     state = 3;
     position[1] = basey;
    }
    return;
   case 5:
    if (position[1] - 100 > 0)
    {
     position[1] -= 100;
    }
    else
    {
     if (basey > 0)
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
		case 7:
   if (fast)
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
    // A tokenindex of -1 means there is no receiver, so the hero keeps coasting in state 10 along
    // its last heading.
    if (tokenindex == -1)
    {
     state = 10;
    }
    else
    {
     state = 6;

     lastMove = (byte) tokenindex;
    }

    stopped = true;

    if (tokenindex != -1)
    {
     // Ends the game's set-piece panel; volleyRequested, read below, is left as it is.
     game.clearPending();

     if (game.volleyRequested)
     {
      game.takeVolley(tokenindex);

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

      // The receiving agent moves to state 15 when it was in state 10, and to state 16 otherwise.
      if (perceivers[tokenindex].getState() == 10)
      {
       perceivers[tokenindex].
                          setState((byte) 15);
      }
      else
      {
       perceivers[tokenindex].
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

     mover.initLinear(position,
                        position[0] - mover.origin[0],
                        position[2] - mover.origin[2], mover.tick);
    }
   }
   return;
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
   int[] clearance;

   // stepLinear returning null ends the coast; the hero drops to height 0 and becomes unavailable.
   if ((clearance = mover.stepLinear()) != null)
   {
    position[0] = clearance[0];
    position[1] = clearance[1];
    position[2] = clearance[2];

    availability = true;

    return;
   }

   position[1] = 0;

   availability = false;

   return;
  }
  default:
  }
 }

	public final void release()
 {
		position = null;

  mover = null;

  origin = null;
 }

	public int state = 0;

 public int[] position = new int[3];

 public byte facing = - 1;
 public byte lastMove = - 1;

 public byte lastInput;

 public boolean capable = true;

 public boolean stopped;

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

 public int tokenindex;

 public boolean fast = false;

	private int[] origin = new int[3];

 public byte pattern;

 public byte difficulty = 1;

 private int caretime;
 public boolean flag = false;

	private final int[] leaplim =
 {
  200,
  350
 };

	public GameModel game = null;

 public boolean availability = true;

	private int basey;

 public int tokenlast;

 private Trajectory mover;
}
