package unnamed;

public final class OpponentBrain
	extends Agent
{

	public OpponentBrain(GameModel game, int[] position, byte agentSide, int team, int baseMissChance)
 {
		super(position,
                       (byte) 3,
                       agentSide, null, null, null, null, null, (byte) 1);

		this.game = game;
  this.team = team;

  this.baseMissChance = baseMissChance;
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
  int targetX = 0, roll = 0;

  if (game.ball.state != 0
                       && game.ball.state != 6
                       && game.ball.state != 7
                       && game.ball.state != 10)
		{
   if (game.getPhase() != 26
                       && game.getPhase() != 24
                       && (state == 9 || state == 10
                       || (game.ball.state != 8
                       && ((team == 1 && game.ball.position[0] >= zone[0]
                       && game.ball.position[0] <= zone[1]
                       && game.ball.position[2] <= zone[2])
                       || (team == 0 && game.ball.position[0] >= zone[0]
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
      // Example with missChance 60: rolls 0 to 29 take the first entry of the row, 30 to 59 the second,
      // and 60 or more the shotTarget itself.
      roll = GameScreen.randomInt(100);

      if (roll < missChance / 2)
      {
       choice = wrongGuesses[game.shotTarget][0];
      }
      else
      {
       if (roll < missChance)
       {
        choice = wrongGuesses[game.shotTarget][1];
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
     // Leaves a 500-unit dead zone either side of the centre point, so the keeper does not jitter
     // around it.
     if (position[0] - 500 > GameModel.shotTargets[team][1][0])
     {
      stepDirection = -1;
     }
     else if (position[0] + 500 < GameModel.shotTargets[team][1][0])
     {
      stepDirection = 1;
     }
     else
     {
      stepDirection = 0;
     }

     // Moves at most 500 units per think call and returns, so the approach spreads over several
     // frames.
     if (position[0] * stepDirection + margin < GameModel.shotTargets[team][1][0] * stepDirection)
     {
      setCoordinate(0, position[0] + 500 * stepDirection);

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

     setCoordinate(0, diveTargets[1][0]);

     attemptSave((byte) 2);

     return;
    }

    if (choice == 0 || choice == 3)
    {
     stepDirection = -1;
    }
    else
    {
     stepDirection = 1;
    }

    // stepDirection is -1 or 1, so diveTargets[stepDirection + 1] selects row 0 for the left side or row 2
    // for the right side.
    if (position[0] * stepDirection + 500 <
                       diveTargets[stepDirection + 1][0] * stepDirection)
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

     setCoordinate(0, position[0] + 500 * stepDirection);

     return;
    }

    // With shotOutcome 0 the keeper stops at the first target and attempts a save; otherwise it goes on to
    // the farther point.
    if (game.ball.shotOutcome == 0)
    {
     setCoordinate(0, diveTargets[stepDirection + 1][0]);

     attemptSave((byte) 1);

     return;
    }

    if (position[0] * stepDirection + 400 <
                        diveTargets[stepDirection + 1][1] * stepDirection)
    {
     if (choice == 0 || choice == 3)
     {
      state = 9;
     }
     else
     {
      state = 10;
     }

     setCoordinate(0, position[0] + 400 * stepDirection);

     return;
    }

    setCoordinate(0, diveTargets[stepDirection + 1][1]);

    return;
   }

   if (game.ball.state == 1 || game.ball.state == 2)
   {
    // step back to the middle of the arena while the ball is in flight
    if (position[0] != GameModel.pitchSize[0] / 2)
    {
     state = 8;

     setGoal(new int[] { GameModel.pitchSize[0] / 2, position[1], position[2] });

     moveTowardGoal();

     // Calls moveTowardGoal twice per frame so the return to the centre runs at double speed.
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
   targetX = game.ball.position[0];

   // The x target is clamped to the goalSize span, which is centred in the arena.
   if (game.ball.position[0] < (GameModel.pitchSize[0] - GameModel.goalSize[0]) / 2)
   {
    targetX = (GameModel.pitchSize[0] - GameModel.goalSize[0]) / 2;
   }
   else if (game.ball.position[0] > ((GameModel.pitchSize[0] - GameModel.goalSize[0]) / 2)
                       + GameModel.goalSize[0])
   {
    targetX = (((GameModel.pitchSize[0] - GameModel.goalSize[0]) / 2)
                       + GameModel.goalSize[0]);
   }
   else
   {
    if (game.ball.holder != -1
                       && game.fieldPlayers[game.ball.holder].getState() == 3)
    {
     targetX = GameModel.pitchSize[0] / 2;
    }
   }

   if (position[0] != targetX)
   {
    state = 8;

    setGoal(new int[] { targetX, position[1], position[2] });

    moveTowardGoal();

    if (targetX == GameModel.pitchSize[0] / 2 && position[0] != targetX)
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

	public final void attemptSave(byte outcome)
 {
		int flightSpeed, targetRow;
  
  int roll = GameScreen.randomInt(100);

  // A save is only made when the keeper picked the shot's own target; any other choice
  // leaves the ball on shotOutcome 3.
  if (choice == game.shotTarget)
  {
   game.ball.shotOutcome = outcome;

                game.ball.setPosition(game.ballPath.target);

   if (roll >= 50 && choice != 1 && choice != 4)
   {
    game.ball.setPosition(game.ballPath.target);

    game.ball.state = 2;

    game.ball.parriedOut = true;

    // Example: targetRow 1 gives a flightSpeed of 400, and a ball in the far half of the arena with x at or
    // past the centre gives targetRow 1+4+2 = 7, the last parryTargets row.
    flightSpeed = (targetRow = GameScreen.randomInt(2)) == 0 ? 100 : 400;

    if (game.ball.position[2] >= GameModel.pitchSize[1] / 2)
    {
     targetRow += 4;
    }

    if (game.ball.position[0] >= GameModel.pitchSize[0] / 2)
    {
     targetRow += 2;
    }

    game.ballPath.initTowards(new int[]
                       { game.ball.position[0],
      team == 0 ? parryHeights[0] : parryHeights[1], game.ball.position[2] },
                       parryTargets[targetRow], flightSpeed, true);
   }
   else
   {
    if (outcome == 1)
    {
     game.ball.state = 2;
     
     game.ballPath.initTowards(new int[]
                        {
       game.ball.position[0],
       team == 0 ? parryHeights[0] : parryHeights[1],
       game.ball.position[2]
      },

                        new int[]
                        {
       diveTargets[choice == 0 ? 0 :
                        (choice == 3 ? 0 : 2)][2],
       team == 0 ? parryHeights[0] : parryHeights[1],
       team == 0 ? game.ball.position[2] : position[2]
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
		for (int i = 0; i < wrongGuesses.length; i++)
  {
   wrongGuesses[i] = null;
  }

  game = null;
 }

	/**
	 * Has one row per shotTarget, so shotTarget must stay below 8.
	 */
	private final int[][] wrongGuesses =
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

	public int baseMissChance;

 public int missChance;

 private int choice = -1;
 public int pending = -1;

 private final int parryHeights[] =
  { 50, 50 };

 private final int diveTargets[][] =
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

 private final int parryTargets[][] =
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

 private int team;

 private int stepDirection;
 private int margin = 25;
}
