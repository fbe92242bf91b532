package unnamed;

import java.util.Vector;

public final class GameModel extends GameBase {
	
	public static final int[] screenSize = new int[] { 10200, 15400 };					// 対戦台のX, Zサイズ
	/**
	 * Works out to 5610 by 2310.
	 */
	public static final int[] panelSize = 
		new int[] { screenSize[0] * 11 / 20, screenSize[1] * 3 / 20 };		// 対戦台の0.55(11/20), 0.15(3/20)
	/**
	 * Works out to 7650 by 4620.
	 */
	private final int[] barSize = 
		new int[] { screenSize[0] * 15 / 20, screenSize[1] * 6 / 20 };		// 対戦台の0.75(15/20), 0.3(6/20)
	public static final int[] timings = new int[] { 2000, 600, 250 };
	// 四隅のオフセット
	private final int[][] cornerOffsets = new int[][] {
			new int[] { -700, -200 }, 
			new int[] {  700, -200 },
			new int[] { -700,  200 },
			new int[] {  700,  200 },
	};
	/**
	 * Gives {-700, 0, -200}, {9500, 0, -200}, {-700, 0, 15200} and {9500, 0, 15200}, one just
	 * outside each corner.
	 */
	private final int[][] spawnPoints = new int[][] {
			new int[] { cornerOffsets[0][0], 0, cornerOffsets[0][1] },
			new int[] { screenSize[0] + cornerOffsets[1][0], 0, cornerOffsets[1][1] }, 
			new int[] { cornerOffsets[2][0], 0, screenSize[1] + cornerOffsets[2][1]  },
			new int[] { screenSize[0] + cornerOffsets[3][0], 0, screenSize[1] + cornerOffsets[3][1] },
	};
	/**
	 * Gives {5100, 0, 15200} and {5100, 0, 200}.
	 */
	private final int[][] spawnPoints2 = new int[][] {
			new int[] { screenSize[0] / 2, 0, screenSize[1] - 200 }, 
			new int[] { screenSize[0] / 2, 0, 200 },
	};
	/**
	 * Gives {5100, 90, 7700}, the centre of the table.
	 */
	private final int[] startPosition = new int[] { screenSize[0] / 2, 90, screenSize[1] / 2 }; 
	public Trajectory camera;
	public Agent[] units = new Agent[20];
	private Player[] players = new Player[2];
		
	public Hero cursor;
	
	public int[] order = new int[20];
	private GameState gameState;
	private boolean dirty;
	public int activeIndex;

	/**
	 * Starts as {7700, 0}.
	 */
	private int[] cameraOffsets = new int[] { screenSize[1] / 2, 0 };
	private int[] scratch = new int[2];
	private final int[] stepSizes = new int[] { 10, 5 };
	
	public int aiAction = 0;
	private int[] powerBarRect = new int[] { 70, 307, 100, 11 };
	public int decision;
	private int focusUnit = -1;
	private boolean attackDone;
	private boolean alarmOn;
	private boolean cursorHidden;
	private int activeIndex2;
	private int[] lastPosition = new int[3];
	private final int[] effectValues = new int[] { 100, -100, -10, 30, -20, -30 };
	private int blink;
	private long holdStart = 0;
	private int idleTicks = 0; private byte effect = 0;
	private int dropCount = 0; private int hitCount = 0;
	private int activeUnit;
	private int flashTime; private int bonusScore;
	
	public final void chooseNextMove(int index) {
		activeIndex = -1;
		resetBalls(index);
		gameState.setState((byte) 10);
		if (effect == 2 && getActiveBall().ownerSide == 0) {
			// Each bar segment is (100 - 6) / 5 = 18 units of dropCount and (100 - 6) / 4 = 23
			// units of hitCount; for example, dropCount 40 and hitCount 30 give index2 2 and
			// index3 1.
			int index2 = dropCount / ((powerBarRect[2] - 6) / 5), index3 = hitCount / ((powerBarRect[2] - 6) / 4);
			// Clamps index2 - 1 to 0..2 and adds 3 when index3 is at most 1, so decision is 0..5;
			// the example above gives 1 + 3 = 4.
			decision = Math.min(Math.max(index2 - 1, 0), 2) + (index3 <= 1 ? 3 : 0);
			if (index2 == 0 || index2 == 4 || index3 == 3 || index3 == 4)
				aiAction = 3;
			else if(index3 == 0)
				aiAction = 0;
			else
				aiAction = 2;
		}
		else if (effect == 2 && getActiveBall().ownerSide == 1) {
			switch (players[0].pendingChoice) {
				case 0: if (decision == 3) players[0].pendingChoice = 3; break;
				case 1: if (decision == 4) players[0].pendingChoice = 4; break;
				case 2: if (decision == 5) players[0].pendingChoice = 5; break;
			}
		}
		else
		{
			decision = GameScreen.randomInt(6);
			if (index != 0) {
				if (cursor.difficulty == 0 && GameScreen.randomInt(100) < 60) 	
					aiAction = 3;
				else
					chooseAiAction(GameScreen.randomInt(100), index);
			} else if ((aiAction == 0 || aiAction == 3 || aiAction == 5) && 
					(units[0].position[0] < (screenSize[0] - panelSize[0]) / 2 || units[0].position[0] > screenSize[0] - (screenSize[0] - panelSize[0]) / 2)) {
				// The edge band is x below (10200 - 5610) / 2 = 2295 or above 7905. The left side
				// picks from 6..13 (6..9 for action 5), the right from 14..21 (14..17).
				if (units[0].position[0] < screenSize[0] / 2)
					decision = GameScreen.randomInt(aiAction == 5 ? 4 : 8) + 6;
				else
					decision = GameScreen.randomInt(aiAction == 5 ? 4 : 8) + 14;
				aiAction = 3;
			}
			if (gameState.state != 18 && aiAction == 1)
				aiAction = 2;
		}
		
		if (effect != 0) effect = 3;
		playSound(5); activeIndex2 = index;
		units[activeIndex2].direction = (units[activeIndex2].side == 1) ? (byte) 0 : (byte) 1;
		// Copies facing into difficulty before facing is cleared; the branches below choose the
		// player by difficulty.
		units[activeIndex2].setState((byte) 4); cursor.difficulty = cursor.facing; cursor.lastMove = -1;
		cursor.facing = -1; units[activeIndex2].moveRequested = false; dirty = false;
		if (aiAction == 0) {
			// Always sets the player opposite the difficulty side.
			players[cursor.difficulty == 0 ? 1 : 0].pivot = 0;
			camera.initTowards(cursor.position, trackData[units[activeIndex2].side == 1 ? 1 : 0][decision], 500, false);
			cursor.state = 2;
		} 
		else if (aiAction == 1) {
			players[cursor.difficulty == 0 ? 1 : 0].pivot = players[cursor.difficulty == 0 ? 1 : 0].laneIndex;
			// The arc height is a third of the Manhattan distance to the track point; the angle is
			// 140..169 on the right half, 50..79 on the left.
			if (cursor.position[0] > screenSize[0] / 2)
				camera.initArcTowards(cursor.position, trackData[units[activeIndex2].side == 1 ? 1 : 0][decision], 
					(Math.abs(units[activeIndex2].position[0] - trackData[units[activeIndex2].side == 1 ? 1 : 0][decision][0]) + Math.abs(units[activeIndex2].position[2] - trackData[units[activeIndex2].side == 1 ? 1 : 0][decision][2])) / 3, 
					GameScreen.randomInt(30) + 140, false);
			else
				camera.initArcTowards(cursor.position, trackData[units[activeIndex2].side == 1 ? 1 : 0][decision], 
					(Math.abs(units[activeIndex2].position[0] - trackData[units[activeIndex2].side == 1 ? 1 : 0][decision][0]) + Math.abs(units[activeIndex2].position[2] - trackData[units[activeIndex2].side == 1 ? 1 : 0][decision][2])) / 3, 
					GameScreen.randomInt(30) + 50, false);
			cursor.state = 1;
		}
		else if (aiAction == 2) {
			players[cursor.difficulty == 0 ? 1 : 0].pivot = players[cursor.difficulty == 0 ? 1 : 0].laneIndex;
			camera.initTowards(cursor.position, trackData[units[activeIndex2].side == 1 ? 1 : 0][decision], 500, false);
			cursor.state = 2;
		} else if (aiAction == 3 || aiAction == 5) {
			players[cursor.difficulty == 0 ? 1 : 0].pivot = 100;
			camera.initTowards(cursor.position, obstacleData[units[activeIndex2].side == 1 ? 1 : 0][decision], 500, false);
			cursor.state = 2;
			cursor.pattern = 4;   
		} else if (aiAction == 4) {
			players[cursor.difficulty == 0 ? 1 : 0].pivot = 100;
			camera.initTowards(cursor.position, trackData[units[activeIndex2].side == 1 ? 1 : 0][decision], 500, false);
			cursor.state = 2;
		} 
	}

	public final void tryLaneChange(Agent p1, int start) {
		if(cursor.state == 7) return;
		int side2 = -1, index2 = 0;
		// Cases 5, 6 and 7 fall through; index2 only marks that side2 is set, so later cases keep
		// it. States 9 and 11 leave side2 at -1, which matches any kind.
		switch (p1.getState()) {
			case 8: 
				playSound(5); updateVehicleDirection(0, cursor.position, p1.position[0], true);
				// Faces 1 when behind units[0] in Z and 0 when ahead; on a Z tie, it faces 2 when
				// to the left and 3 otherwise.
				int intoRect = (p1.position[2] < units[0].position[2]) ? 1 : ((p1.position[2] > units[0].position[2]) ? 0 : ((p1.position[0] < units[0].position[0]) ? 2 : 3));
				p1.direction = (byte) intoRect;
				return;
			case 5: side2 = 0; index2 = 1;
			case 6: if (index2 == 0) { side2 = 1; index2 = 1; }
			case 7: if (index2 == 0) side2 = 2;
			case 9: case 11: break;
			default: return;
		}
		// startの両側を交互に探索する
		int track = start; int change = (p1.side == 1) ? -1 : 1; int delta = (change == -1 ? 1 : -1);
		int[] dif = new int[] { change, delta }; Vector rectMixtures = new Vector();
		for (int i = 0; i < order.length; i++) {
			int other = track + dif[i % 2]; dif[i % 2] += (i % 2 == 0) ? change : delta;
			if (other < 0 || other >= order.length) continue;
			if (matchesLane(p1.position[2], p1.ownerSide, side2, other)) rectMixtures.addElement(new Integer(other));
		}
		// State 9 drops the kind filter, so the retry matches on ownerSide alone.
		if (rectMixtures.size() == 0) {
			p1.setState((byte) 9); tryLaneChange(p1, start); 
		} else {
			// The pick is uniform over every match, so probe order only sets list order, not the
			// odds.
			int chosen = ((Integer) rectMixtures.elementAt(GameScreen.randomInt(rectMixtures.size()))).intValue();
			if(separateFromCue(order[chosen])) { updateVehicleDirection(order[chosen], cursor.position, p1.position[0], true);
				cursor.facing = units[order[chosen]].ownerSide;
				cursor.moveTo(units[order[chosen]].position, order[chosen], units[order[chosen]].getState(), 250);
			}
			cursor.state = 7;
			p1.direction = (p1.position[2] <= units[order[chosen]].position[2]) ? (byte) 1 : (byte) 0;
			playSound(5);
		}
		rectMixtures.removeAllElements();
	}

	private void updateVehicleDirection(int index, int[] target, int x, boolean check) {
		// More than 2500 away on either axis gives state 17; otherwise, state 10.
		if(check && (Math.abs(target[2] - units[index].position[2]) > 2500 || Math.abs(target[0] - units[index].position[0]) > 2500)) 
			units[index].setState((byte) 17);
		else units[index].setState((byte) 10);
		if (x < units[index].position[0])
			units[index].direction = 3;
		else units[index].direction = 2;
	}

	private boolean matchesLane(int z, byte side, int mc, int other) {
		// An mc of -1 skips the kind check.
		if (side != units[order[other]].ownerSide || !(mc == -1 || mc == ((Agent)units[order[other]]).kind)) return false;
		return true;
	}

	private void updateVehicle(int index, int frame) {
		if (!dirty) {
			if (index == activeIndex) {
				if ((units[activeIndex].getState() == 16 || units[activeIndex].getState() == 15) && cursorHidden) units[activeIndex].setState((byte) 0);
				// Offset slot 0 is for units on units[0]'s side and slot 1 for the other side.
				if (units[activeIndex].growing) units[activeIndex].updateGrowth(cursor.facing);
				else units[activeIndex].tick(new int[] { 0, cameraOffsets[(units[index].ownerSide == units[0].ownerSide) ? 0 : 1] }, cursor.facing);
				if (index != 0 && index == cursor.lastMove && units[index].getState() != 3 && units[index].getState() != 4 && units[index].getState() != 19) {
					units[index].updateAi(); units[0].setScaled(false); blink = 0;
				}
				if (index == 0 && units[index].getState() == 3 && cursor.lastMove != index) {
					units[index].setState((byte) 0); holdStart = 0;
				}
			} else {
				switch (units[index].getState()) {
					case 1: case 2: case 0: case 13: case 14: case 23: case 24:
						// A true result from updateFrame makes this unit the focus; otherwise
						// focusUnit keeps its value.
						if (index == 0)
							units[0].pursue(cursor.position, new int[] { 0, cameraOffsets[(units[index].ownerSide == units[0].ownerSide) ? 0 : 1] }, cursor.state);
						else focusUnit = units[index].updateFrame(cursor.state, index == cursor.lastMove, cursor.facing, 
							cursor.position, frame, new int[] { 0, cameraOffsets[(units[index].ownerSide == units[0].ownerSide) ? 0 : 1] }, 
							focusUnit == -1 ? new int[] { -1 } : units[focusUnit].position, cursor.state == 6) ? index : focusUnit;
						break;
					case 3:
					if (index == 0) { units[index].setState((byte) 0); holdStart = 0; }
					else if (cursor.lastMove != index) { units[index].setState((byte) 0); holdStart = 0; }
					break;
					case 5: case 6: case 7: case 9: case 16: case 15:
					if (cursorHidden) {
						finish(false, false); units[index].setState((byte) 0);
						gameState.setState((gameState.state == 13) ? (byte) 10 : gameState.state);
					}
					break;
					case 8:
					if (cursorHidden) units[index].setState((byte) 0);
					break;
					case 11:
					finish(false, alarmOn);
					if (cursorHidden) units[index].setState((byte) 0);
				}
			}
			// attackDone lets finish(true, false) run once per contact; it is cleared again only
			// when a new contact starts below.
			if (!attackDone && (units[index].getState() == 13 || units[index].getState() == 14) 
					&& index != 0 && cursor.state == 6 && cursor.lastMove == index) {
				attackDone = true; finish(true, false);
			}
			if ((units[index].getState() == 1 || units[index].getState() == 0 || units[index].getState() == 18 
					|| units[index].getState() == 2 || units[index].getState() == 13 || units[index].getState() == 14) && (gameState.state == 10 || gameState.state == 18 || gameState.state == 19)
					|| (units[index].getState() == 23 || units[index].getState() == 24)) tryLaneChange(units[index], ((Agent)units[index]).queuedDirection);
			else units[index].applyInput(false, false, false);
		}
		if(units[index].scaled && units[index].getState() == 0) units[index].setScaled(false);
		// Contact is taken only while the cursor is in state 10 and can act; it then moves to
		// state 6 owned by this unit.
		if(cursor.state == 10 && cursor.canAct && rectsOverlap(units[index].bounds, new int[] { 100, 100 }, units[index].position, cursor.position)) {
			cursor.lastMove = (byte) index;
			cursor.facing = units[index].ownerSide; cursor.state = 6;
			attackDone = false;
		}
		units[index].refreshSpeeds(); units[index].clearSignals(); units[index].clearQueued();
	}

	private void updatePlayer() {
		cursor.step(units); 
		if(cursor.state == 8) {
			switch(cursor.pattern) {
				case 1: case 2:
					// Post-increment waits 10 calls, then acts on the 11th and resets to 0.
					if(idleTicks++ < 10) break;
					if(gameState.state != 13 && gameState.state != 24) {
						if(cursor.flag) {                  
							resetBalls(-1); cursor.flag = false;
							activeUnit = (cursor.difficulty == 0) ? 1 : 11;
							// Zones follow spawnPoints: 0 and 1 are the near corners, 2 and 3 the
							// far ones, with odd zones on the right half.
							int zone = (cursor.position[2] < screenSize[1] / 2) ? 0 : 2;
							if(cursor.position[0] < screenSize[0] / 2) units[activeUnit].direction = 2;
							else { zone++; units[activeUnit].direction = 3; }
							units[activeUnit].setPosition(spawnPoints[zone]);
							// Subtracting the corner offset puts the cursor exactly on the table
							// corner, such as (0, 0, 0) for zone 0 or (10200, 0, 15400) for zone
							// 3.
							cursor.setPosition(new int[] {
								(spawnPoints[zone][0] - cornerOffsets[zone][0]), spawnPoints[zone][1],
								(spawnPoints[zone][2] - cornerOffsets[zone][1]) });
							resetBalls(-1);
							gameState.setState((byte) 24);
						} else gameState.setState((byte) 13);
					}
					idleTicks = 0;
					break;   
				case 3: ((GameScreen) super.canvas).addLogEntry(cursor.difficulty, activeIndex2, gameState.detail);
					if (units[activeIndex2].ownerSide == 0) { gameState.setState((byte) 7); applyScore(effectValues[0]); }
					else { applyScore(effectValues[1]); gameState.setState((byte) 8); }
					cursor.pattern = 0; break;
				case 4:
					if(idleTicks++ < 10) break; 
					if(gameState.state != 20 && gameState.state != 13 && gameState.state != 24) {
						gameState.setState((byte) 20);
						if(activeIndex2 == 0) applyScore(effectValues[4]);
					}
					idleTicks = 0;
					break;
				default: break;
			}
		} 
		// X方向に場外
		if((cursor.position[0] < 0 || cursor.position[0] > screenSize[0]) &&
				(cursor.state == 6 || cursor.state == 10 || cursor.state == 7 || cursor.state == 0)
				&& gameState.state == 10) {
			flashTime = (cursor.lastMove != -1) ? cursor.lastMove : cursor.previousLane;
			resetBalls(-1); gameState.setState((byte) 25);
			lastPosition[0] = cursor.position[0]; lastPosition[1] = cursor.position[1]; lastPosition[2] = cursor.position[2];
		}
		// Z方向に場外
		else if ((cursor.position[2] < 0 || cursor.position[2] > screenSize[1]) &&
				(cursor.state == 6 || cursor.state == 10 || cursor.state == 7 || cursor.state == 0) 
				&& gameState.state == 10) {
			activeIndex2 = (cursor.lastMove != -1) ? cursor.lastMove : cursor.previousLane;
			cursor.difficulty = units[activeIndex2].ownerSide; cursor.lastMove = -1;
			cursor.facing = -1; cursor.pattern = 0; cursor.state = 0;
			resetBalls(-2);
			// The goal window in X is (10200 - 2000) / 2 = 4100 up to 6100.
			if(cursor.position[0] >= (screenSize[0] - timings[0]) / 2 &&
					cursor.position[0] <= (screenSize[0] - timings[0]) / 2 + timings[0]) {
				((GameScreen) super.canvas).addLogEntry((cursor.position[2] < 0) ? 0 : 1, activeIndex2, gameState.detail);
				// Past z < 0, owner 0 gives 7 and owner 1 gives 29; past the far end, owner 0
				// gives 28 and owner 1 gives 8.
				gameState.setState((cursor.position[2] < 0) ? (units[activeIndex2].ownerSide == 0) ? (byte) 7 : (byte) 29
																: (units[activeIndex2].ownerSide == 0) ? (byte) 28 : (byte) 8);
			}
			else if(cursor.position[2] < 0) gameState.setState(
				(units[activeIndex2].ownerSide == 0) ? (byte) 13 : (byte) 24);
			else gameState.setState((units[activeIndex2].ownerSide == 1) ? (byte) 13 : (byte) 24);
			if(gameState.state == 24) {
				cursor.difficulty = (units[activeIndex2].ownerSide == 0) ? (byte) 1 : (byte) 0;
				activeUnit = (cursor.difficulty == 0) ? 1 : 11;
				// Here the zone comes from the new difficulty, not the cursor's Z; the right half
				// still adds 1.
				int zone = (cursor.difficulty == 0) ? 0 : 2;
				if(cursor.position[0] < screenSize[0] / 2) units[activeUnit].direction = 2;
				else { zone++; units[activeUnit].direction = 3; }
				units[activeUnit].setPosition(spawnPoints[zone]);
				cursor.setPosition(new int[] {
					(spawnPoints[zone][0] - cornerOffsets[zone][0]), spawnPoints[zone][1],
					(spawnPoints[zone][2] - cornerOffsets[zone][1]) });
			} else if(gameState.state == 7) applyScore(effectValues[0]);
			else if(gameState.state == 8) applyScore(effectValues[1]);
		}
	}

	public final void updateCamera() {
		if(cursor.facing == -1 || cursor.lastMove == -1) return;
		byte facing = cursor.facing; int other = (facing == 0) ? 1 : 0;
		if ((facing > -1 && cursor.lastMove > -1)) {
			cameraOffsets[facing] = units[cursor.lastMove].position[2] - units[cursor.lastMove].offset[1] - units[cursor.lastMove].extent[1] / 2;
			cameraOffsets[other] = units[cursor.lastMove].position[2] - screenSize[1] / 2 + units[cursor.lastMove].extent[1] / 2;
			// Keeps the facing offset within 1283..6417 (1/12 of Z from each edge of the half) and
			// the other within 0..7700.
			cameraOffsets[facing] = Math.max(screenSize[1] / 12, Math.min(screenSize[1] / 2 - screenSize[1] / 12, cameraOffsets[facing]));
			cameraOffsets[other] = Math.max(0, Math.min(screenSize[1] / 2, cameraOffsets[other]));
			return;
		}   
		// This branch covers z below 7700 and snaps down to a multiple of 15400 / 6 = 2566; for
		// example, z 6000 gives 5132.
		if(cursor.position[2] * 6 / screenSize[1] < 3) {
			cameraOffsets[0] = Math.max(0, cursor.position[2] - cursor.position[2] % (screenSize[1] / 6));
			cameraOffsets[1] = screenSize[1] / 2;
			return;
		}  
		cameraOffsets[0] = screenSize[1] / 2;
		// Snaps up to the next 2566 band; for example, z 10000 gives 10264, capped at 15400.
		cameraOffsets[1] = Math.min(screenSize[1], cursor.position[2] + screenSize[1] / 6 - cursor.position[2] % (screenSize[1] / 6));
	}
}
