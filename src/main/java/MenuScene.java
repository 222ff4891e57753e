/*
 * Runs the intro sequence as a state machine: 0 picks a language, 1 asks whether sound should be
 * on, 2 and 3 are logo screens that advance on a timer, and 4 shows a poster until a key or tap
 * requests scene 1. Handlers never change state directly. They set pendingState and usually start
 * a Projectiles transition, and the next update that finds no transition running applies the
 * change and lays out the item ids for the new state. The static Projectiles arrays hold the
 * on-screen item positions that update uses for touch hit tests and drawHud uses for drawing.
 */
import javax.microedition.lcdui.Image;

public final class MenuScene extends GameScene {
	/**
	 * Collects frameTime only while no items are shown (count 0 in states 2 to 4). It is zeroed on
	 * every frame that shows items, so the logo timers always start from 0.
	 */
	private int stateTimer = 0;
	private int elapsedTime = 0;

	private int[] itemIds;

	private Image mobiLogoImage = null;
	private Image logoImage = null;
	private Image posterImage = null;

	private int posterTimer = 0;

	public static int state = 0;
	private int selectedIndex = 0;

	/**
	 * −1 means no change is pending. Its default of 0 makes the first update build the language
	 * list, unless the constructor has already picked state 1 because a language was chosen
	 * earlier.
	 */
	public static int pendingState;

	public MenuScene() {
		// Five slots, one for each language item.
		Projectiles.xPositions = new int[5];
		Projectiles.yPositions = new int[5];
		Projectiles.targetX = new int[5];
		Projectiles.speeds = new int[5];
		itemIds = new int[5];
		Projectiles.running = false;
		elapsedTime = 0;

		try {
			mobiLogoImage = Image.createImage("/7s_Mobi3D.png");
			logoImage = Image.createImage("/7s_Logo.png");
			posterImage = Image.createImage("/7s_poster.png");

			// Skipped if any image fails to load, because it sits after the loads inside the try
			// block.
			if (Settings.language > 0) {
				pendingState = 1;
			}

		} catch (Exception exception) {
			System.out.println(new StringBuffer().append("Image Drawing Problem  :\t").append(exception).toString());
		}

		currentTime = System.currentTimeMillis();
	}

	public final void update() {
		// While a transition is animating, input is ignored and only the animation advances.
		if (Projectiles.running) {
			Projectiles.update();
			return;
		}

		if (pendingState != -1) {
			switch (pendingState) {
			case 0:
				for (int i = 0; i < 5; i++) {
					// Text ids 11 to 15, one per language, in the same order as selectedIndex.
					itemIds[i] = i + 11;
				}

				Projectiles.count = 5;
				Projectiles.start(-1);
				break;

			case 1:
				// The sound prompt shows a single item, text 54.
				itemIds[0] = 54;
				Projectiles.count = 1;
				Projectiles.start(-1);
				break;

			case 2:
			case 3:
			case 4:
				// Leaving count at 0 is what lets stateTimer run in these states.
				Projectiles.count = 0;
				break;
			}

			selectedIndex = 0;
			state = pendingState;
			pendingState = -1;
			// Returning here keeps the new state from handling input in the same frame it was
			// applied.
			return;
		}

		// With a frameTime of 50, the 3000 ms logo timer passes 3000 on the 61st frame, because
		// the check is strictly greater.
		if (Projectiles.count == 0) {
			stateTimer += frameTime;
		} else {
			elapsedTime += frameTime;
			stateTimer = 0;
		}

		switch (state) {
		case 0:
			// Key bit 1 moves the selection back and bit 2 moves it forward, wrapping between 0
			// and 4.
			if ((GameView.pressedKeys & 1) != 0) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = 4;
					return;
				}
			} else if ((GameView.pressedKeys & 2) != 0) {
				selectedIndex++;
				if (selectedIndex > 4) {
					selectedIndex = 0;
					return;
				}
			} else {
				if ((GameView.pressedKeys & 0x10) != 0 || (GameView.pressedKeys & 0x40) != 0) {
					// Stored as index plus 1 so that 0 can stay the value the constructor treats
					// as no language chosen.
					Settings.language = selectedIndex + 1;
					textFont.loadLanguage(selectedIndex);
					headingFont.loadLines(selectedIndex);
					pendingState = 1;
					Projectiles.start(1);
					return;
				}

				// The hit box covers the item's text width and runs from 10 px above its y to 27
				// px below it.
				for (int i = 0; i < Projectiles.count; i++) {
					if (GameView.pointerX >= Projectiles.xPositions[i]
							&& GameView.pointerX <= Projectiles.xPositions[i] + ImageFont.measure(itemIds[i])
							&& GameView.pointerY >= Projectiles.yPositions[i] - 10
							&& GameView.pointerY <= Projectiles.yPositions[i] + 17 + 10) {
						selectedIndex = i;

						// A choice is committed only on touch code 10 when no drag is in progress.
						// Moving the pointer off-screen and setting dragging to true keeps the
						// same touch from firing again.
						if (GameView.lastTouchCode == 10 && !GameView.dragging) {
							GameView.pointerX = -1;
							GameView.pointerY = -1;
							Settings.language = selectedIndex + 1;
							textFont.loadLanguage(selectedIndex);
							headingFont.loadLines(selectedIndex);
							pendingState = 1;
							Projectiles.start(1);
							GameView.dragging = true;
						}
					}
				}
			}
			break;

		case 1:
			// Confirm keys or a release on the 0x40 area turn sound on, and key or release bit
			// 0x20 turns it off. Either way the state moves to 2.
			if ((GameView.pressedKeys & 0x10) != 0 || (GameView.pressedKeys & 0x40) != 0) {
				SoundManager.enabled = true;
				pendingState = 2;
				Projectiles.start(1);
			} else {
				if ((GameView.releasedFlags & 0x40) != 0 && !GameView.dragging) {
					SoundManager.enabled = true;
					pendingState = 2;
					Projectiles.start(1);
					GameView.dragging = true;
					return;
				}

				if ((GameView.pressedKeys & 0x20) != 0) {
					SoundManager.enabled = false;
					pendingState = 2;
					Projectiles.start(1);
					return;
				}

				if ((GameView.releasedFlags & 0x20) != 0 && !GameView.dragging) {
					SoundManager.enabled = false;
					pendingState = 2;
					Projectiles.start(1);
					GameView.dragging = true;
					return;
				}
			}
			break;

		case 2:
			if (stateTimer > 3000) {
				stateTimer = 0;
				pendingState = 3;
			}
			break;

		case 3:
			if (stateTimer > 3000) {
				stateTimer = 0;
				pendingState = 4;
			}
			break;

		case 4:
			// Any key, or a touch release flagged 0x8000, leaves the menu for scene 1.
			if (GameView.pressedKeys != 0) {
				stateTimer = 0;
				GameConfig.gameScreen.requestScene(1);
			} else if ((GameView.releasedFlags & 0x8000) != 0 && !GameView.dragging) {
				stateTimer = 0;
				GameConfig.gameScreen.requestScene(1);
				GameView.dragging = true;
			}
			break;
		}
	}

	public final void render() {
		// Only clears the 3D target to the background; all of the menu is drawn in 2D by drawHud.
		graphics3D.bindTarget(graphics);
		graphics3D.clear(background);
		graphics3D.releaseTarget();
	}

	public final void drawHud() {
		switch (state) {
		case 0:
		case 1:
			graphics.setColor(3551021);
			graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.drawImage(GameConfig.sideStripImage, 0, 0, 0);
			// The selected item is drawn in numberFont and the rest in textFont.
			if (Projectiles.count > 0) {
				for (int i = 0; i < Projectiles.count; i++) {
					if (selectedIndex == i) {
						numberFont.drawPlain(itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
						// While a drag is tracked under touch code 0, a boxed copy of the selected
						// item is drawn shifted by the drag offset and raised 22 px.
						if (GameView.lastTouchCode == 0 && GameView.dragPosX > 0) {
							graphics.setColor(8323072);
							graphics.fillRoundRect(
									Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX),
									Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY)
											- 22,
									ImageFont.measure(itemIds[i]) + 4, 25, 15, 15);

							graphics.setColor(16777215);
							graphics.drawRoundRect(
									Projectiles.xPositions[i] - 2 + (GameView.dragPosX - GameView.pointerX),
									Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY)
											- 22,
									ImageFont.measure(itemIds[i]) + 4, 25, 15, 15);

							numberFont.drawPlain(itemIds[i],
									Projectiles.xPositions[i] + (GameView.dragPosX - GameView.pointerX),
									Projectiles.yPositions[i] + (GameView.dragPosY - GameView.pointerY) - 22);
						}
					} else {
						textFont.drawPlain(itemIds[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
					}
				}
			}
			// The right-hand strip is drawn after the items so that it covers any item text that
			// reaches into it.
			graphics.drawImage(GameConfig.sideStripImage,
					GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), 0, 0);
			break;

		case 2:
			graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.drawImage(mobiLogoImage, (GameConfig.screenWidth >> 1) - (mobiLogoImage.getWidth() >> 1),
					(GameConfig.screenHeight >> 1) - (mobiLogoImage.getHeight() >> 1), 0);
			break;

		case 3:
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.drawImage(logoImage, (GameConfig.screenWidth >> 1) - (logoImage.getWidth() >> 1),
					(GameConfig.screenHeight >> 1) - (logoImage.getHeight() >> 1), 0);
			break;

		case 4:
			// posterTimer makes text 39 blink: it is shown below 500, hidden from 500 to 1000, and
			// the timer goes back to 0 after 1000.
			posterTimer += frameTime;
			graphics.setColor(1842245);
			graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.drawImage(posterImage, (GameConfig.screenWidth >> 1) - (posterImage.getWidth() >> 1),
					(GameConfig.screenHeight >> 1) - (posterImage.getHeight() >> 1), 0);

			if (posterTimer < 500) {
				// Centred on one line if it fits; otherwise wrapped with a margin of a sixteenth
				// of the width, which is 15 px on a 240 px screen.
				if (ImageFont.measure(39) < GameConfig.screenWidth) {
					textFont.drawPlain(39, (GameConfig.screenWidth >> 1) - (ImageFont.measure(39) >> 1),
							(GameConfig.screenHeight >> 1) - (GameConfig.screenHeight >> 3));
				} else {
					int textHeight = textFont.measureHeight(39, GameConfig.screenWidth >> 4);
					textFont.drawStringWrapped(39, GameConfig.screenWidth >> 4,
							(GameConfig.screenHeight >> 1) - (textHeight >> 1), GameConfig.screenWidth >> 4);
				}
			} else if (posterTimer > 1000) {
				posterTimer = 0;
			}
			break;
		}

		// Draws the exit button centred on the left strip and the OK button centred on the right
		// strip, 7 px above the bottom edge. While touch code 32 or 64 marks one of them held, a
		// copy follows the drag offset, raised by the exit button's height, and transitionImage is
		// drawn at the bottom under that strip.
		if (state == 1) {
			// Draw exit button
			graphics.drawImage(GameConfig.exitButtonImage,
					(GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.exitButtonImage.getWidth() >> 1),
					GameConfig.screenHeight - (GameConfig.exitButtonImage.getHeight() + 7), 0);

			if (GameView.lastTouchCode == 32) {
				graphics.drawImage(GameConfig.exitButtonImage,
						(GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.exitButtonImage.getWidth() >> 1)
								+ (GameView.dragPosX - GameView.pointerX),
						GameConfig.screenHeight - (GameConfig.exitButtonImage.getHeight() + 7)
								+ (GameView.dragPosY - GameView.pointerY) - GameConfig.exitButtonImage.getHeight(),
						0);

				graphics.drawImage(GameConfig.transitionImage,
						(GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1),
						GameConfig.screenHeight - GameConfig.transitionImage.getHeight(), 0);
			}

			// Draw OK/Next button
			graphics.drawImage(GameConfig.okButtonImage,
					GameConfig.screenWidth - (((GameConfig.sideStripImage.getWidth() >> 1)
							+ (GameConfig.okButtonImage.getWidth() >> 1))),
					GameConfig.screenHeight - (GameConfig.okButtonImage.getHeight() + 7), 0);

			if (GameView.lastTouchCode == 64) {
				graphics.drawImage(GameConfig.okButtonImage,
						GameConfig.screenWidth - (((GameConfig.sideStripImage.getWidth() >> 1)
								+ (GameConfig.okButtonImage.getWidth() >> 1)))
								+ (GameView.dragPosX - GameView.pointerX),
						GameConfig.screenHeight - (GameConfig.okButtonImage.getHeight() + 7)
								+ (GameView.dragPosY - GameView.pointerY) - GameConfig.exitButtonImage.getHeight(),
						0);

				graphics.drawImage(GameConfig.transitionImage,
						GameConfig.screenWidth - (((GameConfig.sideStripImage.getWidth() >> 1)
								+ (GameConfig.transitionImage.getWidth() >> 1))),
						GameConfig.screenHeight - GameConfig.transitionImage.getHeight(), 0);
			}
		}
	}

	/**
	 * Does nothing; the constructor has already loaded the images.
	 */
	public final void load() {
	}

	/**
	 * Drops the scene's own images; the shared GameConfig images are kept.
	 */
	public final void unload() {
		mobiLogoImage = null;
		posterImage = null;
		logoImage = null;
	}
}
