import javax.microedition.m3g.Group;

public final class RaceStage extends GameState {

	private int position = 0;

	private boolean messageActive;
	private int messageTimer;

	private int lapCount = 1;

	public RaceStage(int count) {
		super(3);
		GameConfig.totalLaps = 3;

	}

	
	public final void prepare() {
		if (GameConfig.bikeType == 0) {
			GameConfig.maxGear = 2;
		} else if (GameConfig.bikeType == 1) {
			GameConfig.maxGear = 4;
		} else {
			GameConfig.maxGear = 6;
		}

		super.prepare();
	}

	public final void reset() {
		lapCount = 1;
		position = 0;

		messageTimer = 0;
		opponentCount = 3;
		messageActive = false;

		if (GameConfig.bikeType == 0) {
			GameConfig.maxGear = 2;
		} else if (GameConfig.bikeType == 1) {
			GameConfig.maxGear = 4;
		} else {
			GameConfig.maxGear = 6;
		}
		opponents = null;
		opponents = new OpponentBike[opponentCount];
		bikes[1] = null;
		bikes[2] = null;
		bikes[3] = null;

		for (int i = 0; i < opponentCount; i++) {

			opponents[i] = new OpponentBike(i % 4);

			opponents[i].track = track;
			bikes[i + 1] = opponents[i];
		}
		super.reset();
		int o = 0;
		if (opponentCount > 0) {
			for (int i = 0; i < 4; i++) {
				if (i != GameConfig.difficulty - 1) {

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

			if (player.cooldown >= 0 && player.speed <= 1.0f) {
				if (player.spareCounter == 1) {
					raceFinished = true;

					if (!GameConfig.freePlay) {
						int award = timeBonus + speedBonus
								+ GameConfig.prices[GameConfig.selectedBikeIndex];

						GameConfig.totalScore += award;
						Settings.scores[0] += award;

						if (GameConfig.bikeType == 0) {
							Settings.scores[1 + GameConfig.selectedBikeIndex] += award;
						} else if (GameConfig.bikeType == 1) {
							Settings.scores[7 + GameConfig.selectedBikeIndex] += award;
						} else if (GameConfig.bikeType == 2) {
							Settings.scores[13 + GameConfig.selectedBikeIndex] += award;
						}

					}

				}
				GameConfig.soundManager.stop();

				
				state = 4;
				
				return;
			}

			position = ((player.segmentIndex - 1) / track.segments.length) + 1;

			if (position > 3) {
				position = 3;
				return;
			}

			if (position <= lapCount || position > 3)
				return;

			messageActive = true;

			lapCount = position;

			if (player.spareCounter > opponentCount) {
				
				GameConfig.soundManager.stop();

				state = 4;
				
				return;
			}

			int slowest = 0;

			for (int i = 0; i < opponentCount; i++) {
				if (opponents[slowest].offsetAhead
						- opponents[slowest].lateralOffset > opponents[i].offsetAhead
						- opponents[i].lateralOffset)
					slowest = i;
			}

			if (slowest != opponentCount - 1) {
				opponents[slowest] = opponents[opponentCount - 1];
				bikes[slowest + 1] = opponents[slowest];
			}

			opponentCount--;

			break;
		}
	}

	public final void dispose() {
		super.dispose();
		GameScene.graphics3D.releaseTarget();
	}

	public final void drawOverlay() {
		super.drawOverlay();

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

	public final void onExit() {
		super.onExit();
	}
}
