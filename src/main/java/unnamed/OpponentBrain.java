package unnamed;

public final class OpponentBrain
	extends Agent
{

	public OpponentBrain(GameModel game, int[] position, byte order, int side, int laneIndex)
 {
		super(position,
                       (byte) 3,
                       order, null, null, null, null, null, (byte) 1);

		this.game = game;
  this.side = side;

  this.laneIndex = laneIndex;
 }

	public final void setState(byte state)
 {
		this.state = state;

  choice = -1;
 }

	public final void reset()
 {
		super.reset();

  choice = -1;
 }

	public final byte getState()
 {
		return state;
	}

	public final void think()
 {
  int tx = 0, mr = 0;

  if (game.ball.state != 0
                       && game.ball.state != 6
                       && game.ball.state != 7
                       && game.ball.state != 10)
		{
   if (game.getPhase() != 26
                       && game.getPhase() != 24
                       && (state == 9 || state == 10
                       || (game.ball.state != 8
                       && ((side == 1 && game.ball.position[0] >= zone[0]
                       && game.ball.position[0] <= zone[1]
                       && game.ball.position[2] <= zone[2])
                       || (side == 0 && game.ball.position[0] >= zone[0]
                       && game.ball.position[0] <= zone[1]
                       && game.ball.position[2] >= GameModel.pitchSize[1] - zone[2])))))
   {
    // A new choice is made only once per rally; setState and reset clear it back to -1.
    if (choice == -1)
    {
     if (pending != -1)
     {
      choice = pending;
      pending = -1;
     }
     else
     {
      // Example with mp 60: rolls 0 to 29 take the first entry of the row, 30 to 59 the second,
      // and 60 or more the player index.
      mr = GameScreen.randomInt(100);

      if (mr < mp / 2)
      {
       choice = modeTable[game.shotTarget][0];
      }
      else
      {
       if (mr < mp)
       {
        choice = modeTable[game.shotTarget][1];
       }
       else
       {
        choice = game.shotTarget;
       }
      }
     }

     setCoordinate(0, GameModel.pitchSize[0] / 2);
    }

    // Choices 1 and 4 go to the centre target; 0 and 3 go to the left, and 2 and 5 go to the
    // right.
    if (choice != 0 && choice != 3 && choice != 2 && choice != 5)
    {
     // Leaves a 500-unit dead zone either side of the lane point, so the agent does not jitter
     // around it.
     if (position[0] - 500 > GameModel.shotTargets[side][1][0])
     {
      direction = -1;
     }
     else if (position[0] + 500 < GameModel.shotTargets[side][1][0])
     {
      direction = 1;
     }
     else
     {
      direction = 0;
     }

     // Moves at most 500 units per think call and returns, so the approach spreads over several
     // frames.
     if (position[0] * direction + margin < GameModel.shotTargets[side][1][0] * direction)
     {
      setCoordinate(0, position[0] + 500 * direction);

      return;
     }

     if (choice == 1)
     {
      state = 1;
     }
     else
     {
      state = 2;
     }

     setCoordinate(0, targetTable[1][0]);

     planMove((byte) 2);

     return;
    }

    if (choice == 0 || choice == 3)
    {
     direction = -1;
    }
    else
    {
     direction = 1;
    }

    // direction is -1 or 1, so targetTable[direction + 1] selects row 0 for the left side or row 2
    // for the right side.
    if (position[0] * direction + 500 <
                       targetTable[direction + 1][0] * direction)
    {
     if (choice == 0)
     {
      state = 3;
     }
     else if (choice == 3)
     {
      state = 4;
     }
     else
     {
      if (choice == 2)
      {
       state = 5;
      }
      else
      {
       state = 6;
      }
     }

     setCoordinate(0, position[0] + 500 * direction);

     return;
    }

    // With shotOutcome 0 the agent stops at the first target and plans a move; otherwise it goes on to
    // the farther point.
    if (game.ball.shotOutcome == 0)
    {
     setCoordinate(0, targetTable[direction + 1][0]);

     planMove((byte) 1);

     return;
    }

    if (position[0] * direction + 400 <
                        targetTable[direction + 1][1] * direction)
    {
     if (choice == 0 || choice == 3)
     {
      state = 9;
     }
     else
     {
      state = 10;
     }

     setCoordinate(0, position[0] + 400 * direction);

     return;
    }

    setCoordinate(0, targetTable[direction + 1][1]);

    return;
   }

   if (game.ball.state == 1 || game.ball.state == 2)
   {
    // step back to the middle of the arena while the hero is in flight
    if (position[0] != GameModel.pitchSize[0] / 2)
    {
     state = 8;

     setGoal(new int[] { GameModel.pitchSize[0] / 2, position[1], position[2] });

     moveTowardGoal();

     // Calls moveAlong twice per frame so the return to the centre runs at double speed.
     if (position[0] != GameModel.pitchSize[0] / 2)
     {
      moveTowardGoal();

      return;
     }
    }
    else
    {
     state = 0;
    }
   }
  }
  else
  {
   tx = game.ball.position[0];

   // The x target is clamped to the goalSize span, which is centred in the arena.
   if (game.ball.position[0] < (GameModel.pitchSize[0] - GameModel.goalSize[0]) / 2)
   {
    tx = (GameModel.pitchSize[0] - GameModel.goalSize[0]) / 2;
   }
   else if (game.ball.position[0] > ((GameModel.pitchSize[0] - GameModel.goalSize[0]) / 2)
                       + GameModel.goalSize[0])
   {
    tx = (((GameModel.pitchSize[0] - GameModel.goalSize[0]) / 2)
                       + GameModel.goalSize[0]);
   }
   else
   {
    if (game.ball.holder != -1
                       && game.fieldPlayers[game.ball.holder].getState() == 3)
    {
     tx = GameModel.pitchSize[0] / 2;
    }
   }

   if (position[0] != tx)
   {
    state = 8;

    setGoal(new int[] { tx, position[1], position[2] });

    moveTowardGoal();

    if (tx == GameModel.pitchSize[0] / 2 && position[0] != tx)
    {
     moveTowardGoal();
    }
   }
   else
   {
    state = 0;
   }
   
  }
 }

	public final void planMove(byte pat)
 {
		int rangeadd, alter;
  
  int roll = GameScreen.randomInt(100);

  // A planned move is only acted on when the agent picked the player's own index; any other choice
  // leaves the hero on shotOutcome 3.
  if (choice == game.shotTarget)
  {
   game.ball.shotOutcome = pat;

                game.ball.setPosition(game.ballPath.target);

   if (roll >= 50 && choice != 1 && choice != 4)
   {
    game.ball.setPosition(game.ballPath.target);

    game.ball.state = 2;

    game.ball.parriedOut = true;

    // Example: alter 1 gives a range of 400, and a hero in the far half of the arena with x at or
    // past the centre gives alter 1+4+2 = 7, the last positionTable row.
    rangeadd = (alter = GameScreen.randomInt(2)) == 0 ? 100 : 400;

    if (game.ball.position[2] >= GameModel.pitchSize[1] / 2)
    {
     alter += 4;
    }

    if (game.ball.position[0] >= GameModel.pitchSize[0] / 2)
    {
     alter += 2;
    }

    game.ballPath.initTowards(new int[]
                       { game.ball.position[0],
      side == 0 ? speeds[0] : speeds[1], game.ball.position[2] },
                       positionTable[alter], rangeadd, true);
   }
   else
   {
    if (pat == 1)
    {
     game.ball.state = 2;
     
     game.ballPath.initTowards(new int[]
                        {
       game.ball.position[0],
       side == 0 ? speeds[0] : speeds[1],
       game.ball.position[2]
      },

                        new int[]
                        {
       targetTable[choice == 0 ? 0 :
                        (choice == 3 ? 0 : 2)][2],
       side == 0 ? speeds[0] : speeds[1],
       side == 0 ? game.ball.position[2] : position[2]
      }, 200, true);
    }
   }
  }
  else
  {
   game.ball.shotOutcome = 3;
  }
 }

	public final void release()
 {
		for (int i = 0; i < modeTable.length; i++)
  {
   modeTable[i] = null;
  }

  game = null;
 }

	/**
	 * Has one row per shotTarget, so shotTarget must stay below 8.
	 */
	private final int[][] modeTable =
 {
  { 2, 3 },
  { 0, 2 },
  { 0, 5 },
  { 0, 5 },
  { 3, 5 },
  { 2, 3 },
  { 0, 3 },
  { 2, 5 }
 };

	public int laneIndex;

 public int mp;

 private int choice = -1;
 public int pending = -1;

 private final int speeds[] =
  { 50, 50 };

 private final int targetTable[][] =
 {
  {
   4650,
   3950,
   3600
  },
  {
   5100
  },
  {
   5550,
   6250,
   6600
  }
 };

 private final int zone[] =
 {
  GameModel.pitchSize[0] / 2 - 1000,
  GameModel.pitchSize[0] / 2 + 1000,
  1000
 };

 private final int positionTable[][] =
 {
  {
   (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) * 3 / 4,
   0,
   -100
  },

  {
   (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) * 3 / 4,
   1000, -100
  },

  {
   GameModel.pitchSize[0] - (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) * 3 / 4,
   0, -100
  },

  {
   GameModel.pitchSize[0] - (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) * 3 / 4,
   1000, -100
  },

  {
   (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) * 3 / 4,
   0, GameModel.pitchSize[1] + 200
  },

  {
   (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) / 2,
   700, GameModel.pitchSize[1] + 500
  },

  {
   GameModel.pitchSize[0] - (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) * 3 / 4,
   0, GameModel.pitchSize[1] + 200
  },

  {
   GameModel.pitchSize[0] - (GameModel.pitchSize[0] - GameModel.penaltyArea[0]) / 2,
   700, GameModel.pitchSize[1] + 500
  }
 };

 public byte state;

 private GameModel game;

 private int side;

 private int direction;
 private int margin = 25;
}
