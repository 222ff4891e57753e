/**
 * Runs a three-lap race on top of GameState. Before the base load or reset it picks track 1, 3 or
 * 5 from the current area. After each base update it checks whether the player has finished and
 * slowed to a speed of 1 or less. It then records whether the player won and, outside free play,
 * adds jump points, trick points and the event prize to the total score and to the per-area score
 * slots. Finally it stops the sound and moves to state 4.
 */
public final class RaceScene extends GameState {
	public RaceScene(int unusedArg) {
		super(3);
		GameConfig.totalLaps = 3;
	}

	public final void load() {
		// The area picks the track
		if (GameConfig.currentArea == 0) {
			GameConfig.currentTrack = 1;
		} else if (GameConfig.currentArea == 1) {
			GameConfig.currentTrack = 3;
		} else {
			GameConfig.currentTrack = 5;
		}

		// Called after currentTrack is set so that the base load uses the chosen track.
		super.load();
	}

	public final void resetRace() {
		// The area picks the track
		if (GameConfig.currentArea == 0) {
			GameConfig.currentTrack = 1;
		} else if (GameConfig.currentArea == 1) {
			GameConfig.currentTrack = 3;
		} else {
			GameConfig.currentTrack = 5;
		}

		// As in load, the track must be chosen before the base reset.
		super.resetRace();
	}

	public final void update() {
		super.update();

		switch (state) {
		case 0: // Racing
			// Check for race completion
			if (player.finishTime >= 0 && player.speed <= 1.0f) {
				if (player.raceRank == 1) {
					playerWon = true;
					if (!GameConfig.freePlay) {
						// Example: 150 jump points, 90 trick points and event 2's prize of 400
						// earn 640.
						int earnings = jumpPoints + trickPoints + GameConfig.eventPrizes[GameConfig.currentEvent];
						GameConfig.totalScore += earnings;
						Settings.scores[0] += earnings;

						if (GameConfig.currentArea == 0) {
							// Each area has a block of six event slots after slot 0, which holds
							// the overall total: area 0 starts at slot 1, area 1 at slot 7 and
							// area 2 at slot 13.
							Settings.scores[1 + GameConfig.currentEvent] += earnings;
						} else if (GameConfig.currentArea == 1) {
							Settings.scores[7 + GameConfig.currentEvent] += earnings;
						} else if (GameConfig.currentArea == 2) {
							Settings.scores[13 + GameConfig.currentEvent] += earnings;
						}
					}
				} else {
					playerWon = false;
				}

				GameConfig.soundManager.stop();
				// Changed only once the finish check passes, so the payout happens a single time.
				state = 4;
			}
			break;
		default:
			break;
		}
	}

	public final void render() {
		super.render();
		GameScene.graphics3D.releaseTarget();
	}

	public final void drawHud() {
		super.drawHud();
	}

	public final void unload() {
		super.unload();
	}
}
