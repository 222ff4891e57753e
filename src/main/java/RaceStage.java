/*
 * Runs an elimination race against three rival bikes over three laps. resetRace rebuilds the
 * rivals, links them into racers slots 1 to 3 and textures them with the bikes the player did not
 * pick. In state 0, each update works out the player's lap; when a new lap begins, the race ends
 * in state 4 if the player ranks below the remaining rivals, otherwise the rearmost rival is
 * dropped and drawHud shows message 43 for two seconds. When the player has finished and slowed to
 * speed 1 or less, a first place adds the award to the scores before switching to state 4.
 */
import javax.microedition.m3g.Group;

public final class RaceStage extends GameState {

	private int playerLap = 0;

	private boolean messageActive;
	private int messageTimer;

	/**
	 * Last lap already handled; starting at 1 means the first elimination happens when the player
	 * reaches lap 2.
	 */
	private int handledLap = 1;

	public RaceStage(int count) {
		super(3);
		GameConfig.totalLaps = 3;

	}

	
	public final void load() {
		if (GameConfig.currentArea == 0) {
			GameConfig.currentTrack = 2;
		} else if (GameConfig.currentArea == 1) {
			GameConfig.currentTrack = 4;
		} else {
			GameConfig.currentTrack = 6;
		}

		super.load();
	}

	public final void resetRace() {
		handledLap = 1;
		playerLap = 0;

		messageTimer = 0;
		rivalCount = 3;
		messageActive = false;

		if (GameConfig.currentArea == 0) {
			GameConfig.currentTrack = 2;
		} else if (GameConfig.currentArea == 1) {
			GameConfig.currentTrack = 4;
		} else {
			GameConfig.currentTrack = 6;
		}
		opponents = null;
		opponents = new OpponentBike[rivalCount];
		racers[1] = null;
		racers[2] = null;
		racers[3] = null;

		for (int i = 0; i < rivalCount; i++) {

			opponents[i] = new OpponentBike(i % 4);

			opponents[i].track = track;
			racers[i + 1] = opponents[i];
		}
		super.resetRace();
		int o = 0;
		if (rivalCount > 0) {
			for (int i = 0; i < 4; i++) {
				// Texture number i + 1 runs over the four bikes and skips the selected one, so
				// with selectedBike 2 the rivals get textures 1, 3 and 4.
				if (i != GameConfig.selectedBike - 1) {

					ModelLoader.applyTexture((Group) opponents[o].model
							.getChild(0), "/bike"+ (i + 1)+".png", 1);

					ModelLoader.applyTexture((Group) opponents[o].model
							.getChild(1), "/rider/" + (i + 1) + ".png", 2);
					o++;
				}
			}
		}

		System.gc();

	}

	public final void update() {
		super.update();
		switch (state) {
		case 0:

			if (player.finishTime >= 0 && player.speed <= 1.0f) {
				if (player.raceRank == 1) {
					playerWon = true;

					if (!GameConfig.freePlay) {
						int award = jumpPoints + trickPoints
								+ GameConfig.eventPrizes[GameConfig.currentEvent];

						GameConfig.totalScore += award;
						Settings.scores[0] += award;

						if (GameConfig.currentArea == 0) {
							// Per-area score blocks start at 1, 7 and 13, offset by the event.
							Settings.scores[1 + GameConfig.currentEvent] += award;
						} else if (GameConfig.currentArea == 1) {
							Settings.scores[7 + GameConfig.currentEvent] += award;
						} else if (GameConfig.currentArea == 2) {
							Settings.scores[13 + GameConfig.currentEvent] += award;
						}

					}

				}
				GameConfig.soundManager.stop();

				
				state = 4;
				
				return;
			}

			// With 100 segments and segmentIndex 150, (149 / 100) + 1 gives lap 2.
			playerLap = ((player.segmentIndex - 1) / track.segments.length) + 1;

			if (playerLap > 3) {
				playerLap = 3;
				return;
			}

			if (playerLap <= handledLap || playerLap > 3)
				return;

			messageActive = true;

			handledLap = playerLap;

			if (player.raceRank > rivalCount) {
				
				GameConfig.soundManager.stop();

				state = 4;
				
				return;
			}

			int slowest = 0;

			// The rearmost rival is the one with the smallest distanceCovered minus
			// distanceToNextPoint; ties keep the earlier index.
			for (int i = 0; i < rivalCount; i++) {
				if (opponents[slowest].distanceCovered
						- opponents[slowest].distanceToNextPoint > opponents[i].distanceCovered
						- opponents[i].distanceToNextPoint)
					slowest = i;
			}

			// The last rival moves into the freed slot, so the remaining rivals stay packed at the
			// front of opponents.
			if (slowest != rivalCount - 1) {
				opponents[slowest] = opponents[rivalCount - 1];
				racers[slowest + 1] = opponents[slowest];
			}

			rivalCount--;

			break;
		}
	}

	public final void render() {
		super.render();
		GameScene.graphics3D.releaseTarget();
	}

	public final void drawHud() {
		super.drawHud();

		switch (state) {
		case 0:

			if (messageActive) {
				messageTimer += GameScene.frameTime;

				if (messageTimer < 2000) {
					GameScene.numberFont.drawJittered(43,
							(GameConfig.screenWidth >> 1) - (ImageFont.measure(43) >> 1),
							(GameConfig.screenHeight >> 2) + 10);
				} else {
					messageActive = false;
					messageTimer = 0;
				}
			}

			break;

		default:
		}
	}

	public final void unload() {
		super.unload();
	}
}
