/*
 * Runs one race scene. load() reads images, M3G nodes and track data named by GameConfig.currentTrack,
 * builds the player and rivalCount opponents, then calls resetRace(). update() advances a state
 * machine held in state, while render() draws the 3D world and drawHud() paints the 2D layer for
 * the same state. In the racing state, update() runs physics in fixed 33 ms steps until simTime
 * catches up with elapsed time, then runs AI, input, camera and lap bookkeeping once per frame.
 * The other states drive the pause menu through the Projectiles statics, the intro camera, the
 * countdown spin, the result and info pages, quit confirmation and the unlock message. player,
 * racers, opponents and camera are static, so other classes share them; load() replaces them and
 * unload() drops them.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

/**
 * Uses GameScene members without declaring them here: graphics, graphics3D, background,
 * cameraController, frameCount, frameTime, textFont, numberFont and headingFont. drawTime is static,
 * so graphics must be a static field of the superclass.
 */
public class GameState extends GameScene
{
	private Image		trackImage		= null;
	/**
	 * Orbit camera used only in the intro state once introCameraPhase becomes 1. Being static, it keeps
	 * its last target, offset and direction between races until update() sets them again.
	 */
	static CameraController2		camera			= new CameraController2();
	// 0 racing, 1 pause menu, 2 intro camera, 3 countdown, 4 result, 5 info pages, 6 quit confirmation, 7 unlock message
	protected int		state			= 0;
	/**
	 * Menu page whose input the pause state handles. Only page 0 has handling, and the field keeps
	 * its value after the pause menu closes.
	 */
	private int			menuState;
	/**
	 * Request to build a menu page. Pausing sets it to 0, and the next pause frame consumes it and
	 * sets it to -1, so the item list is filled only once per pause.
	 */
	private int			pendingMenuState;
	private Node		trackNode		= null;
	private Node		envNode			= null;
	TrackData			track			= null;
	private Image		speedoImage		= null;
	private Image		lapImage		= null;
	private Image		posImage		= null;
	private Image		speedoFontImage	= null;
	public Image		bigLapPosFont	= null;
	private Image		smallLapPosFont	= null;
	public Image		timeFont		= null;
	public Image		watchImage		= null;
	private Image		playerImage		= null;
	private Image		enemyImage		= null;
	private Image		finishImage		= null;
	private Image		failImage		= null;
	/**
	 * Milliseconds spent in the result state, advanced by drawHud. update() ignores result input
	 * until it reaches 3000, so update relies on drawHud running every frame.
	 */
	private int			resultShownTime		= 0;
	private float		pi				= 3.14159265f;
	/**
	 * Player rider. load() replaces it and unload() sets it to null.
	 */
	public static Rider			player;
	/**
	 * Index 0 holds the player and indices 1 to rivalCount hold opponents[0] to
	 * opponents[rivalCount - 1]. resolveCollisions and the HUD name labels rely on this order.
	 */
	public static Rider[]			racers;
	public int			rivalCount		= 0;
	public static OpponentBike[]	opponents		= null;
	/**
	 * Racing milliseconds since stateStart. Only the racing state advances frameCount, so time
	 * spent in other states never adds to it.
	 */
	private int			elapsed;
	/**
	 * Milliseconds already simulated, in steps of 33. The racing loop keeps stepping physics until
	 * simTime is no longer behind elapsed.
	 */
	private int			simTime;
	/**
	 * frameCount at the moment the countdown started, also copied to GameConfig.startTime.
	 */
	private int			stateStart;
	/**
	 * Set when the player takes part in a collision. drawHud then draws one spark burst and clears
	 * it.
	 */
	private boolean		sparksPending;
	/**
	 * Screen positions and velocities of the latest spark burst, rebuilt on every emitSparks call.
	 */
	private short[][]	sparkPos;
	private byte[][]	sparkVel;
	private Random		random			= new Random();
	/**
	 * Track point the intro camera sits at while it backs along the track. resetRace starts it at
	 * 20.
	 */
	private int			cameraIndex		= 100;
	/**
	 * Intro camera phase: 0 steps the camera backwards along the track points, and 1 hands it to
	 * the orbit camera and allows the race start.
	 */
	public int			introCameraPhase		= 0;
	/**
	 * Highlighted pause item, kept between 0 and Projectiles.count - 1.
	 */
	private int			menuSel;
	private ParticleSystem flare			= null;
	/**
	 * Countdown spin state: spinAngle is the total degrees turned for the current light, and
	 * spinStep is the turn applied this frame.
	 */
	private float		spinAngle		= 0;
	private float		spinStep		= 0;
	/**
	 * Countdown model child now shown, from 0 to 3. When child 3 finishes its spin, the race
	 * begins.
	 */
	private int			countdownLight	= 0;
	private SpriteAnimation	countdownModel;
	public boolean		playerWon;
	/**
	 * Milliseconds the lap-3 hint has been shown. drawHud stops showing it after about 2000.
	 */
	private int			lap3Timer;
	private int			pauseTimer;
	/**
	 * Blink phase for the wrong-way warning and the start prompt: visible for the first 500 ms of
	 * each 1000 ms cycle.
	 */
	private int			flashTimer;
	private Image		wrongWayImage	= null;
	private Image		leftArrowImage	= null;
	private Image		rightArrowImage	= null;
	private SpriteAnimation	startGate		= null;
	private Node		treesNode		= null;
	private SpriteAnimation	pointer			= null;
	/**
	 * Score shown in the HUD. It climbs toward jumpPoints + trickPoints by at most 30 per racing frame.
	 */
	private int			displayedScore;
	private int			lap2Timer;
	/**
	 * Milliseconds lastJumpPoints has been on screen. The number shows until this passes 1000.
	 */
	private int			messageTimer;
	public int			lastJumpPoints	= 0;
	//snow effects variables          
	private int			visibleFlakes;
	/**
	 * Number of flake slots, equal to the snow area width set in resetRace. visibleFlakes grows by
	 * flakeSpeed per drawn frame and caps which slots may appear.
	 */
	private int			flakeCount;
	private int			flakeSpeed;
	/**
	 * Per-flake arrays indexed 0 to flakeCount - 1. They hold x inside the snow area, y on screen,
	 * horizontal drift clamped to plus or minus flakeSpeed, an opaque grey color, and whether the
	 * flake is drawn.
	 */
	private int[]		flakeX;
	private int[]		flakeY;
	private int[]		flakeDrift;
	private int[]		flakeColor;
	private boolean[]	flakeVisible;
	private Image		bgImage			= null;
	private Image		gaugeCapImage;
	private Image		gaugeBarImage;
	private Image		gaugeMarkerImage;
	/**
	 * The track, environment and tree nodes have one child per chunk, so there are
	 * chunkBounds.length - 1 chunks. Chunk seg covers player.segment values from chunkBounds[seg] to
	 * chunkBounds[seg + 1].
	 */
	private int[]		chunkBounds;																	//segment boundaries of the track chunks
	/**
	 * Spawn heading passed to restart() for every rider. resetRace chooses it per track.
	 */
	float				trackYaw;
	/**
	 * Two score parts summed for the HUD score and the result total. In this class only resetRace
	 * writes them, setting both to 0.
	 */
	int					jumpPoints			= 0;
	int					trickPoints			= 0;
	/**
	 * When trickId is above 0 and trickResult is 1, drawHud shows the trick panel for 1000 ms
	 * and then resets both.
	 */
	public int			trickId		= -1;
	int					trickResult		= 0;
	/**
	 * lapTimer runs during the current lap. bestLapTime ends up holding the shortest completed
	 * lap, currentLap is the lap shown in the HUD, and handledLap is the highest lap already handled.
	 */
	private int			lapTimer;
	private int			bestLapTime;
	private int			currentLap;
	private int			handledLap;
	private int			unlockTimer		= 0;
	public boolean		flyByActive			= false;
	private int			resultBlinkTimer		= 0;
	Image				scoreImage		= null;
	/**
	 * Info-page scroll flag. It holds the return value of the last drawScrollable call, and while
	 * set, scrolling down stops.
	 */
	private boolean		infoScrollEnd;
	/**
	 * Scroll step passed to drawScrollable on info page 1. It never goes below 0.
	 */
	private int			infoScrollLine		= 0;
	private int			arrowTimer		= 0;
	/**
	 * While true, the start gate is not rendered. resetRace clears it.
	 */
	boolean				slowMotion	= false;
	/**
	 * Info page number, 1 or 2, cycled by the page inputs in state 5.
	 */
	private int			infoPage		= 1;
	private Image		oopsImage		= null;
	private Image		winFlagImage	= null;
	private Image		failFlagImage	= null;
	private Image		modelImage		= null;
	private Image		pauseImage		= null;
	/**
	 * Left margin and wrap width for result and info text, set to 100 by resetRace. Right-hand
	 * values are drawn at screenWidth - columnX.
	 */
	private int			columnX;
	Image				stuntButtonsImage		= null;
	/**
	 * Pixel buffer drawn with drawRGB as the backdrop of the pause and quit screens. load()
	 * resizes it to 150 by 150.
	 */
	private int			backdropWidth		= 50;
	private int			backdropHeight		= 50;
	private int[]		backdropPixels		= null;

	/**
	 * Horizontal dot product of the track at the player and 20 points ahead. drawHud shows the
	 * left arrow below -0.1 and the right arrow above 0.1.
	 */
	private static float		turnAmount;

	/**
	 * Whether snow is drawn. resetRace sets a default per track, and drawHud turns it off over
	 * fixed segment ranges on tracks 5 and 6.
	 */
	private boolean		snowEnabled		= false;

	/**
	 * Racing milliseconds accumulated while the pointer is shown. Dividing by 200 inside the sine
	 * gives a bob period of about 1257 ms.
	 */
	private float		swayPhase; //sway the pointer

	/**
	 * Left edges of the big-font glyphs plus one final end edge. Digit d is cut from X[d - 1] to
	 * X[d], so '2' starts at x 12 and is 17 pixels wide; only digits 1 to 4 have entries.
	 */
	private int[]		bigDigitX		= {0, 12, 29, 47, 65};
	/**
	 * Same layout for the small font: '3' is cut from x 26 and is 15 pixels wide.
	 */
	private int[]		smallDigitX		= {0, 11, 26, 41, 58};
	/**
	 * Character count of the last number drawn by drawText or drawNumber, including the leading
	 * space. drawHud uses it to place the suffix glyph.
	 */
	private int			numberLength		= 0;
	/**
	 * Screen position from projectToScreen, reused for each opponent's name label.
	 */
	private int[]		labelPos		= new int[2];
	/**
	 * World X and Z extents (minX, minZ, maxX, maxZ) that setMapPosition scales into the 150-pixel
	 * mini map.
	 */
	private int[]		mapBounds		= {-2283, -1898, 2269, 1692};
	/**
	 * Mini-map screen coordinates, one x,y pair per row.
	 */
	private int[][]		racerMapPos		= new int[4][2];

	/**
	 * Sum of a tenth of each jump's peak height, added when the player lands.
	 */
	int					gaugeScore		= 0;
	/**
	 * Highest height above take-off seen in the current jump. It is reset to 0 when the jump is
	 * scored.
	 */
	private int			gaugePeak		= 0;
	/**
	 * Current height above the take-off point while airborne. The gauge bar height is computed
	 * from it.
	 */
	private int			airHeight;
	/**
	 * Advances by frameTime each racing frame and drops back by 100 once past 100.
	 */
	private float		scrollOffset	= 0;
	private int			barHeight		= 0;
	/**
	 * How far the finish or fail banner has slid in from the right edge, growing by 25 pixels per
	 * result frame.
	 */
	private int			bannerX			= 0;
	/**
	 * Y positions of the scroll-up and scroll-down buttons on info page 1, computed in resetRace
	 * around the screen middle.
	 */
	private int			scrollUpY;
	private int			scrollDownY;
	/**
	 * Camera yaw in degrees taken from its matrix, used to scroll the background image.
	 */
	private float		heading;

	/**
	 * Snow density, only ever 4 or 8 in this class. drawSnow takes its loop strides and fall speed
	 * from it.
	 */
	private int			snowDensity		= 4;
	/**
	 * Chunk index that render() found for the player's segment. It also decides whether the start
	 * gate is drawn.
	 */
	int					currentChunk	= 0;
	/**
	 * One shared transform for rendering every chunk node, instead of a new Transform per call.
	 */
	private Transform	identityTransform	= new Transform();
	/**
	 * Set together with wrongWay while the player goes backwards. It lets respawnTimer run toward
	 * the respawn.
	 */
	private boolean		respawning		= false;
	/**
	 * Grows by 30 per wrong-way frame. Past 2000, the player is placed back on the track and the
	 * timer returns to 0.
	 */
	private float		respawnTimer	= 0;
	private boolean		wrongWay		= false;

	/**
	 * Stores the opponent count, starts sound 2, enters the intro state and registers this scene
	 * as GameConfig.currentScene. load() must run before update or render, because they read what
	 * load creates.
	 */
	GameState(int rivalCount)
	{
		super();
		GameConfig.soundManager.stop();
		GameConfig.soundManager.play(2);
		this.rivalCount = rivalCount;
		state = 2;
		GameConfig.currentScene = this;

		// The tilt sensor feeds GameView.midlet only when MainMIDlet.tiltEnabled is set and a
		// sensor is open; otherwise any listener is removed.
		if (MainMIDlet.tiltEnabled && MainMIDlet.sensor != null)
		{
			MainMIDlet.sensor.setDataListener(GameView.midlet, 3);

		}
		else if (MainMIDlet.sensor != null)
		{
			//disable tilt sensor
			MainMIDlet.sensor.removeDataListener();
		}

	}

	/***********************************
	 * Load resource
	 ***********************************/
	public void load()
	{
		// Loads in a fixed order: HUD images, per-track images and nodes, the track data, the
		// player and opponents, the countdown model and the flare. It then calls resetRace, which
		// needs all of them.
		try
		{
			// Turns off the background image and, below, its color clear, because render() paints
			// bgImage by hand before the 3D pass. The depth buffer is still cleared.
			background.setImage(null);
			GameConfig.soundManager.stop();

			cameraController.setProjection(90.0f, 1.0f, 800.0f);

			// If any image fails to load, the rest of this try block is skipped. The exception is
			// only printed, so the images after it keep their earlier values.
			scoreImage = Image.createImage("/7s_score.png");
			wrongWayImage = Image.createImage("/worngWay.png");
			speedoImage = Image.createImage("/7s_SpeedoMeter.png");
			posImage = Image.createImage("/7s_Pos.png");
			lapImage = Image.createImage("/7s_Lap.png");
			speedoFontImage = Image.createImage("/7s_SpeedoMeterFont.png");
			bigLapPosFont = Image.createImage("/7s_LapPosFontBig.png");
			smallLapPosFont = Image.createImage("/7s_LapPosFontSmall.png");
			timeFont = Image.createImage("/7s_TimeFont.png");
			watchImage = Image.createImage("/7s_Watch.png");
			leftArrowImage = Image.createImage("/left.png");
			rightArrowImage = Image.createImage("/right.png");

			// Per-track assets add GameConfig.currentTrack to the name, so currentTrack 3 loads
			// "/7s_Track3.png", "/trees3.m3g", "/bg3.png" and so on.
			trackImage = Image.createImage("/7s_Track" + GameConfig.currentTrack + ".png");

			playerImage = Image.createImage("/7s_PlayerImage.png");
			enemyImage = Image.createImage("/7s_EnemyImage.png");
			finishImage = Image.createImage("/7s_Finish.png");
			failImage = Image.createImage("/7s_Failed.png");

			// Stops any running menu animation and drops a spark request left over from an earlier
			// race.
			Projectiles.running = false;
			sparksPending = false;

			startGate = new SpriteAnimation(ModelLoader.load("/7s_StartGate.m3g"));
			treesNode = ModelLoader.load("/trees" + GameConfig.currentTrack + ".m3g");
			pointer = new SpriteAnimation(ModelLoader.load("/pointer.m3g"));

			bgImage = Image.createImage("/bg" + GameConfig.currentTrack + ".png");

			gaugeCapImage = Image.createImage("/1.png");
			gaugeBarImage = Image.createImage("/2.png");
			gaugeMarkerImage = Image.createImage("/3.png");

			oopsImage = Image.createImage("/7s_oops.png");
			winFlagImage = Image.createImage("/7s_winFlag.png");
			failFlagImage = Image.createImage("/7s_failFlag.png");

			modelImage = Image.createImage("/7s_model.png");
			pauseImage = Image.createImage("/7s_Pause.png");

			stuntButtonsImage = Image.createImage("/7s_Stunts.png");

			background.setColorClearEnable(false);

		}
		catch (Exception e)
		{
			System.out.println("game " + e);
		}

		lastJumpPoints = 0;

		// These loads sit outside the try block, so a failure here reaches the caller instead of
		// being printed.
		trackNode = ModelLoader.load("/track" + GameConfig.currentTrack + ".m3g");

		// Track points, each with a position, tangent and direction, come from the ".sp" file with
		// the same number. Everything that walks the track indexes track.segments.
		track = new TrackData(ModelLoader.loadData("/" + GameConfig.currentTrack + ".sp"));

		//Spawn player
		System.gc();
		// The player's bike variant is selectedBike - 1. The same value picks its bike texture from
		// GameConfig.bikeImagePaths and its rider texture from "/rider/".
		player = new ShadowSprite(GameConfig.selectedBike - 1);

		// Child 0 of each rider model gets the bike texture and child 1 gets the rider texture.
		ModelLoader.applyTexture((Group) player.model.getChild(0), GameConfig.bikeImagePaths
				[GameConfig.selectedBike - 1] + ".png", 1);
		ModelLoader.applyTexture((Group) player.model.getChild(1), "/rider/" + GameConfig.selectedBike
				+ ".png", 2);

		player.track = track;

		envNode = ModelLoader.load("/env" + GameConfig.currentTrack + ".m3g");
		// Places the start gate at the first track point. resetRace later resets it and turns it
		// per track.
		startGate.setPosition(track.segments[0].position.x, track.segments[0].position.y,
				track.segments[0].position.z);
		startGate.rotate(0.0f, 0.0f, 1.0f, 0.0f);

		// racers has one extra slot so the player can sit at index 0.
		opponents = new OpponentBike[rivalCount];
		racers = new Rider[rivalCount + 1];

		System.gc();

		for (int i = 0; i < rivalCount; ++i)
		{
			// Opponent variants cycle through 0 to 3, so a fifth opponent reuses variant 0.
			opponents[i] = new OpponentBike(i % 4);
			opponents[i].track = track;
			racers[i + 1] = opponents[i];
		}

		racers[0] = player;

		// Gives out the four bike and rider texture sets to opponents in order, skipping the
		// player's set. With selectedBike 2, opponents 0, 1 and 2 get sets 1, 3 and 4.
		int opponentIndex = 0;

		if (rivalCount > 0)
		{
			for (int j = 0; j < 4 && opponentIndex < rivalCount; j++)
			{

				if (j != (GameConfig.selectedBike - 1))
				{
					ModelLoader.applyTexture((Group) opponents[opponentIndex].model.getChild(0), "/bike" + (j + 1) + ".png", 1);
					ModelLoader.applyTexture((Group) opponents[opponentIndex++].model.getChild(1), "/rider/" + (j + 1) + ".png", 2);
				}
			}
		}

		// Four-child countdown model scaled by 1.5. showCountdown enables one child at a time.
		countdownModel = new SpriteAnimation(ModelLoader.load("/7s_321go.m3g"));
		countdownModel.scale(1.5f, 1.5f, 1.5f);

		// Tracks below 5 use the mud flare texture, and tracks 5 and up use the snow one.
		if (GameConfig.currentTrack < 5)
		{
			flare = new ParticleSystem("/flare_mud.png");
		}
		else
		{
			flare = new ParticleSystem("/flare_snow.png");
		}

		resetRace();

		unlockTimer = 0;
		resultBlinkTimer = 0;

		// Every pixel of the 150 by 150 backdrop gets the same ARGB value.
		backdropWidth = 150;
		backdropHeight = 150;
		backdropPixels = new int[backdropWidth * backdropHeight];

		for (int i = 0; i < backdropPixels.length; i++)
		{
			backdropPixels[i] = 0x44000088;
		}

		Image.createRGBImage(backdropPixels, backdropWidth, backdropHeight, true);
	}

	/***********************************
	 * Update any state (if applicable)
	 ***********************************/
	public void update()
	{
		// Advances whichever state is active. States 0 and 1 do work every frame; the rest mostly
		// wait for input, then change state or leave for the garage through
		// GameConfig.gameScreen.requestScene(1).
		switch (state)
		{

			case 0:
			{
				// frameCount grows only here, so time spent in the pause menu, in the intro or in the
				// countdown never reaches elapsed. The race clock starts at zero because
				// stateStart was taken from the same unchanged frameCount.
				frameCount += frameTime;
				elapsed = frameCount - stateStart;
				
				// stepTime gains 0.055 per physics step, so it is 0 when no step ran and, for example,
				// 0.11 after two steps. The lean updates use it as their time scale.
				float stepTime = 0;

				// Calls MainMIDlet.onHit() on every frame that player.hitPending is set while
				// GameConfig.vibrationOn is on. resolveCollisions sets that flag on player collisions.
				if (player.hitPending && GameConfig.vibrationOn)
				{
					MainMIDlet.onHit();

				}

				int i = 0;

				// Runs fixed 33 ms steps. With simTime 0 and elapsed 70, the loop steps three
				// times and leaves simTime at 99, so the next frame steps only once elapsed
				// exceeds 99.
				while (elapsed - simTime > 0)
				{
					player.simulate();

					for (i = 0; i < rivalCount; i++)
					{
						opponents[i].simulate();
					}

					// Collisions are resolved inside each step, but only while player.finishTime is
					// zero or less.
					if (player.finishTime <= 0)
					{
						resolveCollisions();
					}

					simTime += 33;
					stepTime += 0.055f;

					flare.step();

				}

				// The flare emits only while the player is grounded, not falling and faster than
				// 20. start() is called only when it is not already emitting, so the effect is not
				// restarted every frame.
				if (player.grounded && !player.falling && player.speed > 20)
				{
					if (!flare.emitting)
					{
						flare.start();
					}
				}
				else
				{
					flare.stop();
				}

				// AI, lean, input, track position and camera run once per frame, and only on
				// frames where at least one physics step ran.
				if (stepTime > 0)
				{
					for (i = 0; i < rivalCount; i++)
					{
						opponents[i].updateAI(racers);
						opponents[i].updateLean(stepTime);
						opponents[i].updateVisibility();
					}

					player.handleInput();
					player.updateLean(stepTime);
					player.updateTrackPosition();

					// Uses the chase camera while player.finishTime is zero or less, and the top
					// camera otherwise.
					if (player.finishTime <= 0)
					{
						player.updateChaseCamera();

					}
					else
					{
						player.updateFinishCamera();
					}

					//turn direction for the arrow hints
					if (!wrongWay)
					{
						// Compares the tangent at the player's point with the direction 20 points
						// ahead, wrapping past the last point. Skipped while going the wrong way,
						// so the last value stays.
						Vector3 acrossHere = player.track.segments[player.segment].right;
						Vector3 forwardAhead = player.track.segments[(player.segment + 20) % player.track.segments.length].forward;

						turnAmount = forwardAhead.x * acrossHere.x + forwardAhead.z * acrossHere.z;
					}
				}

				// The shown score counts up: a gap of 75 becomes +30, +30 and +15 over three
				// frames.
				if (jumpPoints + trickPoints > displayedScore)
				{
					if ((jumpPoints + trickPoints) - displayedScore < 30)
					{
						displayedScore += (jumpPoints + trickPoints) - displayedScore;
					}
					else
					{
						displayedScore += 30;
					}
				}

				// open the pause menu
				if ((GameView.pressedKeys & 0x40) != 0
						|| (GameView.releasedFlags & 0x40) != 0)
				{
					// The pause bit, held or released, opens the pause menu. Projectiles.count is
					// zeroed and the pointer set to -1, so a stale touch can't pick an item.
					state = 1;
					pendingMenuState = 0;
					menuSel = 0;
					Projectiles.running = false;
					Projectiles.count = 0;
					GameView.pointerX = -1;
					GameView.pointerY = -1;
					GameView.releasedFlags = 0;
				}

				// With one lap, lapTimer simply copies player.finishTime; with more laps, it adds up
				// frame time.
				if (GameConfig.totalLaps == 1)
				{
					lapTimer = player.finishTime;
				}
				else
				{
					lapTimer += frameTime;

					if (player.finishTime <= 0)
					{
						// Lap number from the total segment count: with 900 points, segmentIndex
						// 900 gives lap 1 and 1801 gives lap 3.
						currentLap = ((player.segmentIndex - 1) / track.segments.length) + 1;
					}
					else if (currentLap > GameConfig.totalLaps)
					{
						// While player.finishTime is positive the lap is not recomputed, only kept
						// from going above totalLaps.
						currentLap = GameConfig.totalLaps;
					}

					if (currentLap == 1)
					{
						bestLapTime = lapTimer; //first laptime assign
					}

					// Runs once per newly reached lap and pulls lapTimer and bestLapTime to the
					// smaller of the two. For example, a 40000 ms first lap followed by a 35000 ms
					// second lap leaves bestLapTime at 35000.
					if (currentLap > handledLap)
					{
						handledLap = currentLap;

						if (lapTimer > bestLapTime)
						{
							lapTimer = bestLapTime;

						}
						else
						{
							bestLapTime = lapTimer;
						}

						// The timer restarts on every lap except the finish. After the last lap,
						// lapTimer keeps the shortest-lap value that the result screen draws.
						if ((currentLap - 1) < GameConfig.totalLaps)
						{
							//mid-laps,reset laptimer
							lapTimer = 0;
						}
					}
				}

				// Going backwards (isWrongWay with no finishTime) sets the wrong-way flag each
				// frame. Any other frame clears it and returns before the respawn code.
				if (player.finishTime <= 0 && player.isWrongWay())
				{
					wrongWay = true;
					respawning = true;

				}
				else
				{
					wrongWay = false;

					return;
				}

				if (respawning)
				{
					// Adds a fixed 30 per frame rather than frameTime, so the respawn fires after
					// 67 wrong-way frames whatever the frame rate.
					respawnTimer += 30;

					if (respawnTimer > 2000)
					{
						// Respawn puts the player on its current track point (segmentIndex wrapped
						// by the point count), facing that point's direction. Held and released
						// keys and lean are then cleared so old input doesn't carry over.
						Vector3 dirVec = player.track.segments[player.segmentIndex % player.track.segments.length].forward;
						float dir = MathUtil.angle(dirVec.x, dirVec.z);
						Vector3 pos = player.track.segments[player.segmentIndex % player.track.segments.length].position;
						player.placeAt(pos.x, pos.y, pos.z, dir);
						respawning = false;

						wrongWay = false;

						GameView.pressedKeys = 0;
						GameView.releasedFlags = 0;

						player.lean = 0;
						respawnTimer = 0;
					}
				}

				return;
			}

			case 1:
			{
				// Pause state. It stops the sound each frame, lets a running Projectiles animation
				// finish, builds the menu once, then handles key and touch selection.
				pauseTimer += frameTime;

				GameConfig.soundManager.stop();

				// While the menu animation runs, only the animation advances and input waits.
				if (Projectiles.running)
				{
					Projectiles.update();
					break;
				}

				if (pendingMenuState != -1)
				{
					switch (pendingMenuState)
					{
						case 0:
							// Five items. Slots hold text ids, and slots 2 and 3 each pick one of
							// two ids to show the current sound and GameConfig.vibrationOn settings.
							Projectiles.count = 5;

							Projectiles.slots[0] = 44;
							Projectiles.slots[1] = 45;
							Projectiles.slots[4] = 46;

							if (SoundManager.enabled)
							{
								Projectiles.slots[2] = 6;
							}
							else
							{
								Projectiles.slots[2] = 9;
							}

							if (GameConfig.vibrationOn)
							{
								Projectiles.slots[3] = 7;
							}
							else
							{
								Projectiles.slots[3] = 10;
							}

							Projectiles.start(-1);
							break;

						default:
							break;
					}

					menuState = pendingMenuState;
					pendingMenuState = -1;
				}
				switch (menuState)
				{
					case 0:

						// The up and down bits move the selection with wrap-around: moving up from
						// 0 with five items selects 4.
						if ((GameView.pressedKeys & 1) != 0)
						{
							menuSel--;

							if (menuSel < 0)
							{
								menuSel = Projectiles.count - 1;
							}
							else
							{
								return;
							}
						}
						else if ((GameView.pressedKeys & 2) != 0)
						{
							menuSel++;

							if (menuSel >= Projectiles.count)
							{
								menuSel = 0;
							}
							else
							{
								return;
							}
						}
						else if ((GameView.pressedKeys & 0x10) != 0
								|| (GameView.pressedKeys & 0x40) != 0)
						{
							// Confirm on item 0 resumes racing. Sound restarts only if enabled,
							// and Projectiles.start(1) runs the menu animation before racing
							// continues where it stopped.
							if (menuSel == 0)
							{
								if (SoundManager.enabled)
								{
									GameConfig.soundManager.resume();
								}
								else
								{
									GameConfig.soundManager.stop();
								}

								Projectiles.start(1);

								state = 0;
								return;

							}

							// Item 1 restarts through resetRace, which also returns to the intro
							// state, and clears the flare's particles.
							if (menuSel == 1)
							{

								state = 2;
								resetRace();
								flare.clear();
								return;
							}

							// Items 2 and 3 toggle a setting and swap the item's text id to match.
							// Turning GameConfig.vibrationOn on also calls onHit once.
							if (menuSel == 2)
							{
								SoundManager.enabled = !SoundManager.enabled;

								if (SoundManager.enabled)
								{
									Projectiles.slots[2] = 6;
								}
								else
								{
									Projectiles.slots[2] = 9;
								}
								return;
							}

							if (menuSel == 3)
							{
								GameConfig.vibrationOn = !GameConfig.vibrationOn;

								if (GameConfig.vibrationOn)
								{
									Projectiles.slots[3] = 7;
									MainMIDlet.onHit();

								}
								else
								{
									Projectiles.slots[3] = 10;
								}
								return;
							}

							// Item 4 opens the quit confirmation.
							if (menuSel == 4)
							{
								state = 6;
							}
							else
							{
								return;
							}
						}
						else
						{
							// Touch selection. An item's hit box spans its text width from
							// xPositions, and from 10 above to 32 below yPositions, so an item at
							// y 200 accepts pointer y 190 to 232. Touching only highlights; an
							// action needs lastTouchCode 10.
							int menuAction = 0;

							if (Projectiles.count > 1)
							{
								for (int i = 0; i < Projectiles.count; i++)
								{
									if (GameView.pointerX >= Projectiles.xPositions[i]
											&& GameView.pointerX <= Projectiles.xPositions[i]
											+ ImageFont.measure(Projectiles.slots[i])
											&& GameView.pointerY >= Projectiles.yPositions[i]
											- 10
											&& GameView.pointerY <= Projectiles.yPositions[i]
											+ 22
											+ 10)
									{
										menuSel = i;

										if (GameView.lastTouchCode == 10)
										{
											GameView.pointerX = -1;
											GameView.pointerY = -1;
											menuAction = 1;
											break;
										}
									}
								}
							}

							if (menuAction == 1)
							{
								switch (menuSel)
								{
									// Touch actions match the key actions, but the two toggles
									// fire only when their own bit is set in
									// GameView.releasedFlags.
									case 0:

										if (SoundManager.enabled)
										{
											GameConfig.soundManager.resume();
										}
										else
										{
											GameConfig.soundManager.stop();
										}
										state = 0;
										return;

									case 1:

										state = 2;
										resetRace();
										flare.clear();
										return;

									case 2:

										if ((GameView.releasedFlags & 0x10000) != 0)
										{

											SoundManager.enabled = !SoundManager.enabled;

											if (SoundManager.enabled)
											{
												Projectiles.slots[2] = 6;
											}
											else
											{
												Projectiles.slots[2] = 9;
											}
											return;

										}
										else
										{
											return;
										}

									case 3:

										if ((GameView.releasedFlags & 0x20000) != 0)
										{

											GameConfig.vibrationOn = !GameConfig.vibrationOn;

											if (GameConfig.vibrationOn)
											{
												Projectiles.slots[3] = 7;
												MainMIDlet.onHit();

											}
											else
											{
												Projectiles.slots[3] = 10;
											}
											return;

										}
										else
										{
											return;
										}

									case 4:

										state = 6;
										return;

									default:
										return;
								}

							}
							else
							{
								return;
							}
						}
						break;
					default:
						break;
				}

				break;
			}

			// Intro state. introCameraPhase 0 flies the camera backwards along the track, introCameraPhase 1
			// orbits the player, and the race can start only from the orbit.
			case 2:
			{
				if (introCameraPhase == 1)
				{
					// Sum of products of matrix elements 0 and 8 of the player and camera. Start
					// input counts only below -0.95, while drawHud already shows the prompt below
					// -0.9.
					float dot = player.worldMatrix[0]
							* cameraController.matrix[0] + player.worldMatrix[8]
							* cameraController.matrix[8];

					if (dot < -0.95f)
					{
						if (((GameView.releasedFlags & 0x8000) != 0)
								|| ((GameView.pressedKeys & 0x10) != 0))
						{
							// Starting the countdown records frameCount as the race start and
							// zeroes simTime, so physics starts fresh when racing begins.
							stateStart = frameCount;
							GameConfig.startTime = stateStart;
							simTime = 0;
							state = 3;
							spinAngle = 0;
							spinStep = 0;

							GameConfig.soundManager.play(2);

							// Clears the input bits so the same press isn't read again by the next
							// state.
							showCountdown(countdownLight);

							GameView.pressedKeys = 0;
							GameView.releasedFlags = 0;
						}
					}
				}

				Vector3 camPos = track.segments[cameraIndex].position;

				float diffX = player.posX - camPos.x;
				// The camera aims 10 units above the player, so diffY subtracts that height.
				float diffY = player.posY - camPos.y - 10;
				float diffZ = player.posZ - camPos.z;

				switch (introCameraPhase)
				{

					case 0:
						// Steps back one track point per frame, wrapping from -1 to the last
						// point. Starting at 20, it passes 0, wraps, and hands over at length -
						// 11: after 31 frames with 914 points.
						cameraIndex--;

						if (cameraIndex == -1)
						{
							cameraIndex = track.segments.length - 1;
						}

						// The camera sits 20 units above its track point and looks at a spot 10
						// units above the player.
						cameraController.lookAt(camPos.x, camPos.y
								+ 20, camPos.z, player.posX, player.posY + 10, player.posZ, 0, 1, 0);

						if (cameraIndex > 300 && cameraIndex < track.segments.length - 10)
						{
							// The orbit starts from the fly-back pose: offset and distance match
							// where the camera stands, the target is 10 above the player, and the
							// direction is the negated player matrix elements 2, 6 and 10, raised
							// by 0.5.
							introCameraPhase = 1;
							camera.setSmoothedPosition(camPos.x - player.posX, (camPos.y + 20) - player.posY, camPos.z - player.posZ);

							camera.distance = (float) Math.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ);
							camera.setLookOffset(player.posX, player.posY + 10, player.posZ);
							camera.setDirection(-player.worldMatrix[2], -player.worldMatrix[6]
									+ 0.5f, -player.worldMatrix[10]);
						}
						break;
					case 1:
						// The orbit update takes seconds, hence 0.001 times the frame's
						// milliseconds.
						camera.updateCamera(0.001f * frameTime);
						break;
					default:
						break;
				}

				break;
			}

			// Countdown state. Each light turns 180 degrees at 0.25 degrees per millisecond, 720
			// ms per light, then the next is shown; after the fourth the race starts.
			case 3:
			{
				if (spinAngle <= 180 && countdownLight < 4)
				{
					// spinStep ends as the new spinAngle minus the old one, for example 10 degrees
					// for a 40 ms frame, so each postRotate adds only this frame's turn.
					spinStep = spinAngle;
					spinAngle += 0.25f * frameTime;
					spinStep -= spinAngle;
					spinStep = -spinStep;

					((Transformable) ((Group) countdownModel.node).getChild(countdownLight)).setTranslation(0, 0, 0);

					((Transformable) ((Group) countdownModel.node).getChild(countdownLight)).postRotate(spinStep, 0, 1, 0);

					if (spinAngle > 180)
					{
						spinAngle = 0;
						spinStep = 0;

						// When light 3 hands over to racing, countdownLight stays at 3; resetRace
						// sets it back to 0.
						if (countdownLight < 3)
						{
							countdownLight++;
						}
						else
						{
							state = 0;
						}

						showCountdown(countdownLight);
					}
				}
				break;
			}

			// Result state. Input is ignored until drawHud has shown the banner for 3000 ms.
			case 4:
			{
				if (resultShownTime >= 3000)
				{
					GameConfig.soundManager.stop();

					// Without a confirm bit, the back bits leave for the garage, except after a
					// first-place win, where they only reset the pointer.
					if ((GameView.pressedKeys & 0x10) == 0
							&& (GameView.pressedKeys & 0x40) == 0
							&& (GameView.releasedFlags & 0x40) == 0)
					{
						if ((GameView.pressedKeys & 0x20) == 0
								&& (GameView.releasedFlags & 0x20) == 0)
						{
							break;
						}

						// raceRank is the race position computed by resolveCollisions, so 1
						// together with playerWon means a first-place win.
						if (player.raceRank != 1 || !playerWon)
						{
							// back to garage menu
							GameConfig.gameScreen.lineStartX = -1;
							GameConfig.gameScreen.lineStartY = -1;
							GameConfig.gameScreen.lineEndX = -1;
							GameConfig.gameScreen.lineEndX = -1;
							GameView.angle = 0;

							// Free play returns to garage page 0 and resets selectedBike to 1.
							// Career mode goes to page 9.
							if (GameConfig.freePlay)
							{
								GarageMenu.menuState = 0;
								GameConfig.selectedBike = 1;
							}
							else
							{
								GarageMenu.menuState = 9;
							}

							GameConfig.gameScreen.requestScene(1);
						}

						GameView.pointerX = -1;
						GameView.pointerY = -1;
						return;
					}

					GameConfig.gameScreen.lineStartX = -1;
					GameConfig.gameScreen.lineStartY = -1;
					GameConfig.gameScreen.lineEndX = -1;
					GameConfig.gameScreen.lineEndX = -1;
					GameView.angle = 0;

					// Confirm after a first-place win updates career progress before picking the
					// next screen. Every other finish goes to the info pages in state 5.
					if (player.raceRank == 1 && playerWon)
					{
						if (GameConfig.freePlay)
						{
							GarageMenu.menuState = 0;
							GameConfig.selectedBike = 1;
							GameConfig.gameScreen.requestScene(1);
						}
						else
						{
							// Winning the next event of the current area advances the area's progress, up
							// to 6, and sets GameConfig.careerStarted.
							if (GameConfig.currentEvent == GameConfig.areaProgress[GameConfig.currentArea])
							{
								if ((GameConfig.areaProgress[GameConfig.currentArea]) < 6)
								{
									GameConfig.areaProgress[GameConfig.currentArea]++;
								}

								/*****************
								 *record games
								 *****************/
								GameConfig.careerStarted = true;
							}

							// When that progress is a non-zero multiple of 6, the six event scores of
							// the current area are summed into index 19 + currentArea: area 0 sums 1 to
							// 6, area 1 sums 7 to 12, area 2 sums 13 to 18.
							if (GameConfig.areaProgress[GameConfig.currentArea] != 0 && GameConfig.areaProgress[GameConfig.currentArea] % 6 == 0)
							{

								if (GameConfig.currentArea == 0)
								{
									Settings.scores[19] = Settings.scores[1]
											+ Settings.scores[2] + Settings.scores[3]
											+ Settings.scores[4] + Settings.scores[5]
											+ Settings.scores[6];
								}
								else if (GameConfig.currentArea == 1)
								{
									Settings.scores[20] = Settings.scores[7]
											+ Settings.scores[8] + Settings.scores[9]
											+ Settings.scores[10] + Settings.scores[11]
											+ Settings.scores[12];
								}
								else if (GameConfig.currentArea == 2)
								{
									Settings.scores[21] = Settings.scores[13]
											+ Settings.scores[14] + Settings.scores[15]
											+ Settings.scores[16] + Settings.scores[17]
											+ Settings.scores[18];
								}

								// With unlockedArea below 2, the sum at 19 + unlockedArea is checked
								// against areaUnlockScores[unlockedArea]. Meeting it shows state 7 and
								// increments unlockedArea; falling short goes to garage page 8 when
								// currentArea < unlockedArea, otherwise to state 7.
								if (GameConfig.unlockedArea < 2)
								{
									if (Settings.scores[19 + GameConfig.unlockedArea] >= GameConfig.areaUnlockScores[GameConfig.unlockedArea])
									{
										state = 7;

										System.out.println(GameConfig.currentArea + "    area unlocked    " + GameConfig.unlockedArea);
										GameConfig.unlockedArea++;
									}
									else
									{
										if (GameConfig.currentArea < GameConfig.unlockedArea)
										{
											// repeat game
											System.out.println("repeat");

											GarageMenu.menuState = 8;
											GameConfig.gameScreen.requestScene(1);
										}
										else
										{
											state = 7;
										}

									}
								}
								else
								{
									// With unlockedArea at 2 or more, GameConfig.careerComplete records that
									// the final message was shown. The first time shows state 7
									// and sets the flag; later times go straight to garage page 0.
									if (GameConfig.careerComplete)
									{
										GarageMenu.menuState = 0;
										GameConfig.gameScreen.requestScene(1);
									}
									else
									{
										// fully unlocked
										state = 7;

										GameConfig.careerComplete = true;
									}
								}
							}
							else
							{
								state = 7;
							}
						}

					}
					else
					{

						state = 5;
					}

					// Clears the release flags so the release that confirmed here isn't read again
					// in the next state.
					GameView.releasedFlags = 0;

					return;
				}
				break;
			}

			// Info pages: up and down scroll page 1, left and right switch pages, and confirm
			// restarts the race. Each input can arrive as a held bit or a release bit, and
			// GameView.dragging makes a release count only once.
			case 5:
			{
				// scroll the text
				if ((GameView.pressedKeys & 1) == 0
						&& ((GameView.releasedFlags & 2) == 0 || GameView.dragging))
				{
					// Scrolling down is refused while infoScrollEnd is set by the last
					// drawScrollable call.
					if ((GameView.pressedKeys & 2) != 0
							|| (GameView.releasedFlags & 1) != 0 && !GameView.dragging)
					{
						if (infoPage == 1 && !infoScrollEnd)
						{
							infoScrollLine++;
						}

						if (!GameView.dragging)
						{
							GameView.dragging = true;
						}
					}
				}
				else
				{
					// Scrolling up first unlocks a locked page, then lowers infoScrollLine while it is
					// above 0, so page 1 never scrolls above its start.
					if (infoPage == 1)
					{
						if (infoScrollEnd && infoScrollLine > 0)
						{
							infoScrollEnd = false;
						}

						if (!infoScrollEnd && infoScrollLine > 0)
						{
							infoScrollLine--;
						}
					}

					if (!GameView.dragging)
					{
						GameView.dragging = true;
					}
				}

				// switch between the two pages
				if ((GameView.pressedKeys & 4) == 0
						&& ((GameView.releasedFlags & 4) == 0 || GameView.dragging))
				{
					// Switching pages wraps between 1 and 2 and restarts scrolling from the top.
					if ((GameView.pressedKeys & 8) != 0
							|| (GameView.releasedFlags & 8) != 0 && !GameView.dragging)
					{
						infoPage++;

						if (infoPage > 2)
						{
							infoPage = 1;
						}

						infoScrollEnd = false;
						infoScrollLine = 0;

						if (!GameView.dragging)
						{
							GameView.dragging = true;
						}
					}
				}
				else
				{
					infoPage--;

					if (infoPage < 1)
					{
						infoPage = 2;
					}

					infoScrollEnd = false;
					infoScrollLine = 0;

					if (!GameView.dragging)
					{
						GameView.dragging = true;
					}
				}

				// Without a confirm bit nothing happens. With one, the race restarts from the
				// intro camera.
				if ((GameView.pressedKeys & 0x10) == 0
						&& (GameView.pressedKeys & 0x40) == 0
						&& (GameView.releasedFlags & 0x40) == 0)
				{
					break;
				}

				// restart the race
				GameConfig.gameScreen.lineStartX = -1;
				GameConfig.gameScreen.lineStartY = -1;
				GameConfig.gameScreen.lineEndX = -1;
				GameConfig.gameScreen.lineEndX = -1;
				GameView.angle = 0;
				// resetRace sets state 2 again and rebuilds the grid, timers and snow arrays.
				state = 2;
				resetRace();
				return;
			}

			// Quit confirmation. Back returns to the pause menu, which still has its items because
			// pendingMenuState stays -1. Confirm runs the menu animation and leaves for the
			// garage.
			case 6:
			{
				if ((GameView.pressedKeys & 0x10) == 0
						&& (GameView.pressedKeys & 0x40) == 0
						&& (GameView.releasedFlags & 0x40) == 0)
				{
					if ((GameView.pressedKeys & 0x20) == 0
							&& (GameView.releasedFlags & 0x20) == 0)
					{
						break;
					}

					// back to the pause menu
					state = 1;
					break;
				}

				Projectiles.start(1);

				if (GameConfig.freePlay)
				{
					GarageMenu.menuState = 0;
					GameConfig.selectedBike = 1;
				}
				else
				{
					GarageMenu.menuState = 9;
				}
				GameConfig.gameScreen.requestScene(1);
				return;
			}

			// Unlock message. Confirm, ignored in free play, picks garage page 8 or 9 from
			// GameConfig.areaProgress[unlockedArea]; only progress 6 with unlockedArea 2 leads to page 0.
			case 7:
			{
				if ((GameView.pressedKeys & 0x10) == 0
						&& (GameView.pressedKeys & 0x40) == 0
						&& (GameView.releasedFlags & 0x40) == 0
						|| GameConfig.freePlay)
				{
					break;
				}

				if (GameConfig.areaProgress[GameConfig.unlockedArea] % 6 == 0)
				{

					if (GameConfig.areaProgress[GameConfig.unlockedArea] == 0 && GameConfig.unlockedArea <= 2)
					{
						GarageMenu.menuState = 8;
					}
					else
					{
						if (GameConfig.areaProgress[GameConfig.unlockedArea] == 6 && GameConfig.unlockedArea == 2)
						{
							//end game;
							GarageMenu.menuState = 0;
						}
						else
						{
							GarageMenu.menuState = 8;
						}
					}
				}
				else
				{
					GarageMenu.menuState = 9;
				}

				GameConfig.gameScreen.requestScene(1);
				return;
			}

			default:
				break;
		}
	}

	/*******************************
	 * Update race positions and resolve collisions
	 ********************************/
	public void resolveCollisions()
	{
		// Computes positions and collisions in one pass. Every counter starts at 1, and for each
		// pair the rider with the smaller distanceCovered - distanceToNextPoint gains 1. Values 50, 30 and
		// 10 end at 1, 2 and 3, and a tie counts against the lower index.
		int i = rivalCount + 1;

		while (i-- > 0)
		{
			racers[i].raceRank = 1;
		}

		float threshold;
		i = rivalCount + 1;

		while (i-- > 0)
		{
			Rider p = racers[i];
			int k = i;

			// Each pair is visited once, with k below i. The player, at index 0, only ever appears
			// as q with k equal to 0.
			while (k-- > 0)
			{
				Rider q = racers[k];

				if ((p.distanceCovered - p.distanceToNextPoint) < (q.distanceCovered - q.distanceToNextPoint))
				{
					p.raceRank++;
				}
				else
				{
					q.raceRank++;
				}

				threshold = 10.0f;

				// Each pair of tests means |p - q| <= 10 on one axis, so riders collide when they
				// are within a 10-unit box on all three axes.
				if ((p.posX <= q.posX || p.posX - q.posX <= threshold)
						&& (p.posX >= q.posX || q.posX - p.posX <= threshold)
						&& (p.posY <= q.posY || p.posY - q.posY <= threshold)
						&& (p.posY >= q.posY || q.posY - p.posY <= threshold)
						&& (p.posZ <= q.posZ || p.posZ - q.posZ <= threshold)
						&& (p.posZ >= q.posZ || q.posZ - p.posZ <= threshold))
				{
					// Zeroes the shared counter and both riders' impulse and torque sums before
					// the two collideWith calls.
					Rider.collisionCount = 0;
					q.torqueZ = 0;
					q.torqueY = 0;

					q.torqueX = 0;
					q.impulseZ = 0;
					q.impulseY = 0;
					q.impulseX = 0;

					p.torqueZ = 0;
					p.torqueY = 0;
					p.torqueX = 0;
					p.impulseZ = 0;
					p.impulseY = 0;
					p.impulseX = 0;

					p.collideWith(q);
					q.collideWith(p);

					// If the counter is non-zero, each sum is divided by it and added to velocity
					// and spin rates; otherwise the riders are left unchanged.
					if (Rider.collisionCount > 0)
					{
						p.velX += p.impulseX
								/ Rider.collisionCount;
						p.velY += p.impulseY
								/ Rider.collisionCount;
						p.velZ += p.impulseZ
								/ Rider.collisionCount;

						p.rollRate += p.torqueX
								/ Rider.collisionCount;
						p.yawRate += p.torqueY
								/ Rider.collisionCount;
						p.pitchRate += p.torqueZ
								/ Rider.collisionCount;

						q.velX += q.impulseX
								/ Rider.collisionCount;
						q.velY += q.impulseY
								/ Rider.collisionCount;
						q.velZ += q.impulseZ
								/ Rider.collisionCount;

						q.rollRate += q.torqueX
								/ Rider.collisionCount;
						q.yawRate += q.torqueY
								/ Rider.collisionCount;
						q.pitchRate += q.torqueZ
								/ Rider.collisionCount;

						// k equal to 0 means the player took part. Sparks are requested and
						// hitPending is set, which makes update() call onHit.
						if (k == 0)
						{
							sparksPending = true;
							player.hitPending = true;
						}
					}
				}
			}
		}
	}

	/************************************
	 * Render 3D scene (during game loop)
	 ****************************************/
	public void render()
	{
		// Draws the scrolling background by hand, then the 3D pass: start gate near the start,
		// nearby chunks while racing or the whole track otherwise, countdown, riders, pointer and
		// flare.
		Graphics g = graphics;

		heading = MathUtil.angle(cameraController.matrix[2], cameraController.matrix[10]);

		int viewportHeight = 360;

		// The background scrolls one screen width per 90 degrees of heading, wrapped by the image
		// width. With heading 0, screen 360 and image 1000, startX is 720: the copy at -280 covers
		// the screen and the loop adds none.
		int startX = ((int) ((heading + 180) * GameConfig.screenWidth / 90) % bgImage.getWidth());
		g.drawImage(bgImage, startX - bgImage.getWidth(), 0, Graphics.LEFT | Graphics.TOP);

		while (startX < GameConfig.screenWidth)
		{
			g.drawImage(bgImage, startX, 0, Graphics.LEFT | Graphics.TOP);
			startX += bgImage.getWidth();
		}

		graphics3D.bindTarget(graphics);
		// Only depth is cleared, since load() disabled the color clear, so the background image
		// stays under the 3D scene.
		graphics3D.clear(background);
		// The 3D viewport leaves out the side strips and is 360 pixels tall.
		graphics3D.setViewport(GameConfig.sideStripImage.getWidth(), 0, GameConfig.screenWidth - 2
				* GameConfig.sideStripImage.getWidth(), viewportHeight);

		// The start gate is drawn only in the first two chunks or the last three, and only while
		// player.finishTime is zero or less.
		if (player.finishTime <= 0 && (currentChunk < 2 || currentChunk >= (chunkBounds.length - 3)) && !slowMotion)
		{
			startGate.render();
		}

		if (state == 0)
		{

			// Finds the chunk holding player.segment. A boundary value belongs to the lower chunk
			// (on track 1, segment 177 is in chunk 1); with no match, currentChunk keeps its
			// previous value.
			for (int seg = 0; seg < chunkBounds.length - 1; seg++)
			{
				if (player.segment >= chunkBounds[seg] && player.segment <= chunkBounds[seg + 1])
				{
					currentChunk = seg;
					break;
				}
			}

			// Draws only the current, next and previous chunks of track, environment and trees. On
			// track 1, with 11 chunks, chunk 10's next chunk wraps to 0.
			int currentIndex = wrapChunkIndex(currentChunk);
			int nextIndex = wrapChunkIndex(currentChunk + 1);
			int prevIndex = wrapChunkIndex(currentChunk - 1);

			graphics3D.render(((Group) trackNode).getChild(currentIndex),
					identityTransform);
			graphics3D.render(((Group) trackNode).getChild(nextIndex),
					identityTransform);
			graphics3D.render(((Group) trackNode).getChild(prevIndex),
					identityTransform);

			graphics3D.render(((Group) envNode).getChild(currentIndex),
					identityTransform);
			graphics3D.render(((Group) envNode).getChild(nextIndex),
					identityTransform);
			graphics3D.render(((Group) envNode).getChild(prevIndex),
					identityTransform);

			graphics3D.render(((Group) treesNode).getChild(currentIndex),
					identityTransform);
			graphics3D.render(((Group) treesNode).getChild(prevIndex),
					identityTransform);
			graphics3D.render(((Group) treesNode).getChild(nextIndex),
					identityTransform);
		}
		else
		{
			// Outside racing the whole track is drawn, so the intro camera sees everything.
			graphics3D.render(trackNode, new Transform());
			graphics3D.render(envNode, new Transform());
			graphics3D.render(treesNode, new Transform());
		}

		if (state == 3)
		{
			countdownModel.render();
		}

		player.render();

		for (int i = 0; i < rivalCount; i++)
		{
			opponents[i].render();
		}

		// pointer above the player
		pointer.setPosition(player.posX, player.posY + 14, player.posZ);
		// The pointer hovers 14 units above the player and shows only while racing against
		// opponents. Each frame it gets a 33-degree turn and a vertical nudge of a quarter of a
		// sine.
		if (state == 0 && rivalCount != 0)
		{
			swayPhase += frameTime;
			float offset = (float) Math.sin(swayPhase / 200);
			pointer.rotate(33, 0, -1, 0);
			pointer.translate(0, offset / 4, 0);

			pointer.render();
		}

		if (state == 0)
		{
			flare.render();
		}

	}

	/********************************************
	 * Draw lap time
	 ********************************************/
	public static void drawTime(Image image, int time, int x1, int y1)
	{
		// Draws a millisecond time as mm:ss, right to left, ending at x1. Digits are 18 by 24
		// pixels on a 19-pixel pitch, with a 7-pixel separator at x 189; 125000 ms gives 02:05.
		// Minutes above 99 keep only their last two digits.
		int seconds = time / 1000;
		int minutes = seconds / 60;

		seconds %= 60;

		int x = (seconds % 10);
		int y = seconds / 10;
		x1 -= 17;
		graphics.drawRegion(image, 19 * x, 0, 18, 24, 0, x1, y1
				, Graphics.TOP | Graphics.LEFT);

		y %= 10;
		x1 -= 17;
		graphics.drawRegion(image, 19 * y, 0, 18, 24, 0, x1, y1
				, Graphics.TOP | Graphics.LEFT);

		x1 -= 17;
		graphics.drawRegion(image, 189, 0, 7, 24, 0, x1, y1
				, Graphics.TOP | Graphics.LEFT);

		x = (minutes % 10);
		y = minutes / 10;

		x1 -= 19;
		graphics.drawRegion(image, 19 * x, 0, 18, 24, 0, x1, y1
				, Graphics.TOP | Graphics.LEFT);

		y %= 10;

		x1 -= 19;
		graphics
				.drawRegion(image, 19 * y, 0, 18, 24, 0, x1, y1, Graphics.TOP
						| Graphics.LEFT);
	}

	/*********************************************
	 * Draw number with a small jitter
	 *********************************************/
	private void drawNumber(int number, int x, int y)
	{
		// Draws digits right-aligned ending at x on a 19-pixel pitch, each nudged by at most one
		// pixel up or down. The leading space stops the loop before index 0 and leaves numberLength
		// at the digit count plus one.
		int temp = x;
		String str = " " + number;
		numberLength = str.length();

		for (int i = str.length() - 1; i > 0; i--)
		{
			temp -= 19;
			int n = (str.charAt(i) - 48);

			graphics.drawRegion(timeFont, 19 * n, 0, 18, 24, 0, temp, y + random.nextInt(2)
					- random.nextInt(2), 0);
		}
	}

	/*********************************************
	 * Draw Number Text
	 *********************************************/
	public final void drawText(int number, int x, int y, int font)
	{
		// Draws a number right-aligned ending at x in font 1 (big lap/position), 2 (small
		// lap/position), 3 (time) or 4 (speedometer). The loops skip the leading space.
		int temp = x;
		String str = " " + number;
		numberLength = str.length();

		/**************
		 *lap and position
		 *************/
		if (font == 1)
		{
			for (int i = str.length() - 1; i > 0; i--)
			{
				int n = str.charAt(i) - 49; // 49='1'
				// Big digits step left by their width plus one pixel: '3' is cut from x 29 to 47
				// and moves the pen 19 pixels left.
				temp -= (bigDigitX[n + 1] - bigDigitX[n] + 1);
				graphics.drawRegion(bigLapPosFont, bigDigitX[n], 0, bigDigitX[n + 1]
						- bigDigitX[n], 25, 0, temp, y, 0);
			}
		}

		if (font == 2)
		{
			for (int i = str.length() - 1; i > 0; i--)
			{
				int n = str.charAt(i) - 49; // 49='1'
				// Small digits step left by their exact width, with no gap.
				temp -= (smallDigitX[n + 1] - smallDigitX[n]);
				graphics.drawRegion(smallLapPosFont, smallDigitX[n], 0, smallDigitX[n + 1]
						- smallDigitX[n], 20, 0, temp, y, 0);
			}
		}

		/**************
		 * Stop watch
		 *************/
		if (font == 3)
		{
			for (int i = str.length() - 1; i > 0; i--)
			{
				temp -= 19;
				int n = (str.charAt(i) - 48);

				graphics.drawRegion(timeFont, 19 * n, 0, 18, 24, 0, temp, y, 0);
			}
		}

		/*************
		 * speedometer
		 *************/
		if (font == 4)
		{
			for (int i = str.length() - 1; i > 0; i--)
			{
				// Speedometer digits are 15 pixels wide with no gap: speed 85 draws '5' at x - 15
				// and '8' at x - 30.
				temp -= 15;
				int n = (str.charAt(i) - 48);

				graphics.drawRegion(speedoFontImage, 15 * n, 0, 15, 25, 0, temp, y, 0);
			}
		}
	}

	/*******************************************************
	 * Map a world position onto the track mini map
	 *******************************************************/
	private void setMapPosition(int idx, float x, float z)
	{
		// Maps world X and Z linearly onto 0 to 150. With these bounds, world x 0 becomes 75. The
		// z result is measured down from the top of the 150-pixel map drawn at the bottom of the
		// screen.
		float minX = mapBounds[0];
		float minZ = mapBounds[1];

		float maxX = mapBounds[2];
		float maxZ = mapBounds[3];

		int x1, y1;
		int padX = 0, padY = 0;

		x1 = (int) (((x - minX) * 150.0f / (maxX - minX)));
		y1 = (int) (((z - minZ) * 150.0f / (maxZ - minZ)));

		// Per-track pads shift the dot to line up with each track image. A currentTrack outside 1 to 6
		// leaves both pads at 0.
		switch (GameConfig.currentTrack)
		{
			case 1:
				padX = 30;
				padY = 30;
				break;

			case 2:
				padX = 8;
				padY = 40;
				break;

			case 3:
				padX = 25;
				padY = 8;
				break;

			case 4:
				padX = 42;
				padY = 32;
				break;

			case 5:
				padX = 10;
				padY = 10;
				break;

			case 6:
				padX = 30;
				padY = 26;
				break;
		}

		// The x pad is subtracted and the y pad added. drawHud adds the strip width to x when it
		// draws.
		racerMapPos[idx][0] = x1 - padX;
		racerMapPos[idx][1] = (GameConfig.screenHeight - 150) + padY + y1;
	}

	/**
	 * Paints the 2D layer for the current state over the rendered frame. Racing draws touch
	 * controls, gauges, speedometer, position, lap, score, mini map and hints; the other states
	 * draw menus and result pages.
	 */
	public void drawHud()
	{
		// draw tiled strip on left and right of screen
		graphics.drawImage(GameConfig.sideStripImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

		switch (state)
		{
			case 0:

				// The touch steering line is drawn only when both ends lie between the two side
				// strips.
				if (GameConfig.gameScreen.lineEndX >= GameConfig.sideStripImage.getWidth()
						&& GameConfig.gameScreen.lineEndX <= GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()
						&& GameConfig.gameScreen.lineStartX >= GameConfig.sideStripImage.getWidth()
						&& GameConfig.gameScreen.lineStartX <= GameConfig.screenWidth - GameConfig.sideStripImage.getWidth())
				{

					graphics.setColor(0xffe973);
					graphics.drawLine(GameConfig.gameScreen.lineStartX, GameConfig.gameScreen.lineStartY, GameConfig.gameScreen.lineEndX, GameConfig.gameScreen.lineEndY);

					graphics.setColor(0);
					//thickness
					graphics.setStrokeStyle(Graphics.SOLID);

					// Thickness comes from two extra black lines: shifted 2 pixels up and down
					// when the angle is within 50 to 130 degrees either way, otherwise 2 pixels
					// left and right.
					if ((GameView.angle >= 50 && GameView.angle <= 130)
							|| (GameView.angle >= -130 && GameView.angle <= -50))
					{
						graphics.drawLine(GameConfig.gameScreen.lineStartX, GameConfig.gameScreen.lineStartY
								- 2, GameConfig.gameScreen.lineEndX, GameConfig.gameScreen.lineEndY - 2);
						graphics.drawLine(GameConfig.gameScreen.lineStartX, GameConfig.gameScreen.lineStartY
								+ 2, GameConfig.gameScreen.lineEndX, GameConfig.gameScreen.lineEndY + 2);
					}
					else if ((GameView.angle == 0 || GameView.angle == 180))
					{
						graphics.drawLine(GameConfig.gameScreen.lineStartX - 2, GameConfig.gameScreen.lineStartY, GameConfig.gameScreen.lineEndX - 2, GameConfig.gameScreen.lineEndY);
						graphics.drawLine(GameConfig.gameScreen.lineStartX + 2, GameConfig.gameScreen.lineStartY, GameConfig.gameScreen.lineEndX + 2, GameConfig.gameScreen.lineEndY);
					}
					else
					{
						//draw thickness
						int thickness = 2;

						// cos(0) is 1 and sin(0) is 0, so this branch also shifts by exactly 2
						// pixels in x.
						int[] rect = new int[8];

						//top
						rect[0] = (int) ((GameConfig.gameScreen.lineStartX + thickness * (float) Math.cos(0 * pi)));
						rect[1] = (int) ((GameConfig.gameScreen.lineStartY + thickness * (float) Math.sin(0 * pi)));
						rect[2] = (int) (GameConfig.gameScreen.lineEndX + thickness * (float) Math.cos(0 * pi));
						rect[3] = (int) (GameConfig.gameScreen.lineEndY + thickness * (float) Math.sin(0 * pi));

						//bottom
						rect[4] = (int) ((GameConfig.gameScreen.lineStartX + (-thickness * (float) Math.cos(0 * pi))));
						rect[5] = (int) ((GameConfig.gameScreen.lineStartY + (-thickness * (float) Math.sin(0 * pi))));
						rect[6] = (int) (GameConfig.gameScreen.lineEndX + (-thickness * (float) Math.cos(0 * pi)));
						rect[7] = (int) (GameConfig.gameScreen.lineEndY + (-thickness * (float) Math.sin(0 * pi)));

						graphics.drawLine(rect[0], rect[1], rect[2], rect[3]);
						graphics.drawLine(rect[4], rect[5], rect[6], rect[7]);
					}

					graphics.setColor(0xffe973);
					// Each endpoint gets a 10-pixel disc, filled and then outlined.
					graphics.fillArc(GameConfig.gameScreen.lineStartX - 5, GameConfig.gameScreen.lineStartY - 5, 10, 10, 0, 360);
					graphics.fillArc(GameConfig.gameScreen.lineEndX - 5, GameConfig.gameScreen.lineEndY - 5, 10, 10, 0, 360);

					graphics.setColor(0);
					graphics.drawArc(GameConfig.gameScreen.lineStartX - 5, GameConfig.gameScreen.lineStartY - 5, 10, 10, 0, 360);
					graphics.drawArc(GameConfig.gameScreen.lineEndX - 5, GameConfig.gameScreen.lineEndY - 5, 10, 10, 0, 360);
				}
				//pause
				graphics.drawImage(pauseImage, GameConfig.screenWidth
						- ((GameConfig.sideStripImage.getWidth() >> 1) + (pauseImage.getWidth() >> 1)),
						GameConfig.screenHeight - (pauseImage.getHeight() + 7), Graphics.TOP | Graphics.LEFT);

				// A button gets the transition image on top while GameView.lastTouchCode holds
				// that button's code.
				if (GameView.lastTouchCode == 64)
				{
					graphics.drawImage(GameConfig.transitionImage, GameConfig.screenWidth
							- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.transitionImage.getWidth() >> 1)),
							GameConfig.screenHeight - (GameConfig.transitionImage.getHeight()), Graphics.TOP | Graphics.LEFT);
				}

				// stuntButtonsImage holds six equal frames. Pairs 0-1, 2-3 and 4-5 go in the left and
				// right strips at 120 above, 30 above and 60 below the screen middle.
				for (int i = 0; i < 2; i++)
				{
					graphics.drawRegion(stuntButtonsImage, (stuntButtonsImage.getWidth() / 6) * i, 0
							, stuntButtonsImage.getWidth() / 6, stuntButtonsImage.getHeight(), 0, (i * (GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()))
									+ ((GameConfig.sideStripImage.getWidth() >> 1) - (stuntButtonsImage.getWidth() / 6 >> 1)), (GameConfig.screenHeight >> 1) - (stuntButtonsImage.getHeight() >> 1) - 120, 0);

					if (i == 0)
					{
						if (GameView.lastTouchCode == 1024)
						{
							graphics.drawImage(GameConfig.transitionImage, (i * (GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()))
									+ ((GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1)),
									(GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1) - 120, Graphics.TOP | Graphics.LEFT);

						}
					}
					else if (GameView.lastTouchCode == 2048)
					{
						graphics.drawImage(GameConfig.transitionImage, (i * (GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()))
								+ ((GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1)),
								(GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1) - 120, Graphics.TOP | Graphics.LEFT);
					}

				}

				for (int i = 0; i < 2; i++)
				{
					graphics.drawRegion(stuntButtonsImage, (stuntButtonsImage.getWidth() / 6) * (i + 2), 0
							, stuntButtonsImage.getWidth() / 6, stuntButtonsImage.getHeight(), 0, (i * (GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()))
									+ ((GameConfig.sideStripImage.getWidth() >> 1) - (stuntButtonsImage.getWidth() / 6 >> 1)), (GameConfig.screenHeight >> 1) - (stuntButtonsImage.getHeight() >> 1) - 30, 0);

					if (i == 0)
					{
						if (GameView.lastTouchCode == 4096)
						{
							graphics.drawImage(GameConfig.transitionImage, (i * (GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()))
									+ ((GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1)),
									(GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1) - 30, Graphics.TOP | Graphics.LEFT);
						}
					}
					else if (GameView.lastTouchCode == 8192)
					{
						graphics.drawImage(GameConfig.transitionImage, (i * (GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()))
								+ ((GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1)),
								(GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1) - 30, Graphics.TOP | Graphics.LEFT);
					}
				}

				for (int i = 0; i < 2; i++)
				{
					graphics.drawRegion(stuntButtonsImage, (stuntButtonsImage.getWidth() / 6) * (i + 4), 0
							, stuntButtonsImage.getWidth() / 6, stuntButtonsImage.getHeight(), 0, (i * (GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()))
									+ ((GameConfig.sideStripImage.getWidth() >> 1) - (stuntButtonsImage.getWidth() / 6 >> 1)), (GameConfig.screenHeight >> 1) - (stuntButtonsImage.getHeight() >> 1) + 60, 0);

					if (i == 0)
					{
						if (GameView.lastTouchCode == 128)
						{
							graphics.drawImage(GameConfig.transitionImage, (i * (GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()))
									+ ((GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1)),
									(GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1) + 60, Graphics.TOP | Graphics.LEFT);
						}
					}
					else if (GameView.lastTouchCode == 256)
					{
						graphics.drawImage(GameConfig.transitionImage, (i * (GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()))
								+ ((GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1)),
								(GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1) + 60, Graphics.TOP | Graphics.LEFT);
					}
				}

				scrollOffset += frameTime;

				if (scrollOffset > 100)
				{
					scrollOffset -= 100;
				}

				// Any exception in the racing HUD is printed, and the rest of the HUD is skipped
				// for that frame.
				try
				{
					if (player.inJump)
					{
						// The height gauge shows 3.5 pixels per unit above take-off, clamped to 0
						// to 172. It is cut from the bottom of gaugeBarImage so it grows upward
						// from middle + 80; 20 units give 70 pixels.
						airHeight = (int) (player.posY - player.jumpStartY);

						barHeight = (int) (airHeight * 3.5f);

						if (barHeight < 0)
						{
							barHeight = 0;
						}
						else if (barHeight > 172)
						{
							barHeight = 172;
						}

						graphics.drawRegion(gaugeBarImage, 0, 173 - barHeight, 9
								, barHeight, 0, GameConfig.screenWidth - (13) - GameConfig.sideStripImage.getWidth()
								, (GameConfig.screenHeight >> 1) + 80 - barHeight, Graphics.TOP | Graphics.LEFT);

						// Once the height stops rising and player.grounded is set, a tenth of the
						// peak goes to gaugeScore: a 45-unit jump adds 4. This check runs only
						// inside the inAir branch.
						if (airHeight > gaugePeak)
						{
							gaugePeak = airHeight;
						}
						else
						{
							if (gaugePeak > 0)
							{
								if (player.grounded)
								{
									gaugeScore += gaugePeak / 10;

									gaugePeak = 0;

									player.grounded = false;
								}
							}
						}
					}

					graphics.drawImage(gaugeCapImage, GameConfig.screenWidth - (14)
							- GameConfig.sideStripImage.getWidth(), (GameConfig.screenHeight >> 1) - 96, Graphics.TOP | Graphics.LEFT);
					// The marker sits at the top of the bar. Zeroing barHeight afterwards drops it
					// back to the base on frames without a jump.
					graphics.drawImage(gaugeMarkerImage, GameConfig.screenWidth - (19)
							- GameConfig.sideStripImage.getWidth(), (GameConfig.screenHeight >> 1) + 74 - barHeight, Graphics.TOP
							| Graphics.LEFT);

					barHeight = 0;

					/*****************************
					 * snow
					 *****************************/
					switch (GameConfig.currentTrack)
					{
						// On tracks 5 and 6 snow is off over fixed segment ranges. Other tracks
						// keep the default set by resetRace.
						case 5:
							if ((player.segment >= 19 && player.segment <= 94)
									|| (player.segment >= 151 && player.segment <= 178))
							{
								snowEnabled = false;
							}
							else
							{
								snowEnabled = true;
							}
							break;
						case 6:
							if ((player.segment >= 584 && player.segment <= 612)
									|| (player.segment >= 736 && player.segment <= 776))
							{
								snowEnabled = false;
							}
							else
							{
								snowEnabled = true;
							}
							break;
					}

					if (snowEnabled)
					{
						// Density is 4 between 1/8 and 1/6 and between 1/3 and 1/2 of the track,
						// and 8 elsewhere. With 1200 points, segments 151 to 199 and 401 to 599
						// use 4.
						if ((player.segment > track.segments.length / 8
								&& player.segment < track.segments.length / 6)
								|| (player.segment > track.segments.length / 3
								&& player.segment < track.segments.length / 2))
						{
							snowDensity = 4;
						}
						else
						{
							snowDensity = 8;
						}

						drawSnow();
					}

					if (sparksPending)
					{
						// Draws two spark bursts at the player's projected screen position, then
						// clears the flag so each collision shows once.
						int[] pos = GameConfig.projectToScreen(player.posX, player.posY, player.posZ);
						emitSparks(pos[0], pos[1], 17, 2, 50);
						emitSparks(pos[0] - 30, pos[1] + 5, 15, 2, 50);
						sparksPending = false;
					}

					graphics.drawImage(speedoImage, GameConfig.screenWidth - speedoImage.getWidth()
							- GameConfig.sideStripImage.getWidth(), GameConfig.screenHeight - speedoImage.getHeight(), Graphics.TOP
							| Graphics.LEFT);

					// Speedometer needle, 20 pixels long at an angle of 180 + speed degrees in
					// screen coordinates: speed 0 points left, 90 straight up, 180 right.
					int x1 = GameConfig.screenWidth - 48 - GameConfig.sideStripImage.getWidth();
					int y1 = GameConfig.screenHeight - (speedoImage.getHeight() >> 1) - 5;

					float angle = 180 + player.speed;
					float x2 = x1 + 20 * (float) Math.cos(angle / 180 * pi);
					float y2 = y1 + 20 * (float) Math.sin(angle / 180 * pi);

					graphics.setColor(255, 0, 0);
					graphics.drawLine(x1, y1, (int) x2, (int) y2);

					graphics.setStrokeStyle(Graphics.SOLID);

					drawText((int) player.speed, GameConfig.screenWidth - 70
							- GameConfig.sideStripImage.getWidth(), GameConfig.screenHeight - 39, 4);

					// Position is shown as raceRank over the rider count, and the lap as
					// currentLap over totalLaps, only when opponents exist. The separator is the
					// big-font region starting at x 65.
					if (rivalCount > 0)
					{
						//position
						graphics.drawImage(posImage, 5 + GameConfig.sideStripImage.getWidth(), 6, Graphics.TOP
								| Graphics.LEFT);

						drawText(player.raceRank, 85
								+ GameConfig.sideStripImage.getWidth(), 3, 1);

						//separator
						graphics.drawRegion(bigLapPosFont, 65, 0, 23, 25, 0, 25 + posImage.getWidth()
								+ GameConfig.sideStripImage.getWidth(), 2, Graphics.TOP | Graphics.LEFT);

						drawText(rivalCount + 1, (2 * posImage.getWidth()) + GameConfig.sideStripImage.getWidth() - 7, 8, 2);
					}

					if (rivalCount > 0)
					{
						//lap
						graphics.drawImage(lapImage, 5 + GameConfig.sideStripImage.getWidth(), 40, Graphics.TOP
								| Graphics.LEFT);

						drawText(currentLap, 85
								+ GameConfig.sideStripImage.getWidth(), 36, 1);

						//separator
						graphics.drawRegion(bigLapPosFont, 65, 0, 23, 25, 0, 25 + posImage.getWidth()
								+ GameConfig.sideStripImage.getWidth(), 36, Graphics.TOP | Graphics.LEFT);

						drawText(GameConfig.totalLaps, (2 * posImage.getWidth()) + 4
								+ GameConfig.sideStripImage.getWidth() - 7, 40, 2);
					}

					//score icon
					graphics.drawImage(scoreImage, GameConfig.screenWidth - 150 - GameConfig.sideStripImage.getWidth()
							, 2, Graphics.TOP | Graphics.LEFT);

					// Score drawn right-aligned to the right edge of the play area.
					drawText(displayedScore, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth(), 2, 3);

					// lastJumpPoints shows for up to 1000 ms with a jitter. The suffix glyph, cut
					// from x 197, is placed numberLength * 20 pixels left of the number's right edge.
					if (lastJumpPoints > 0 && messageTimer <= 1000)
					{
						messageTimer += frameTime;

						drawNumber(lastJumpPoints, (GameConfig.screenWidth >> 1) + 20, (GameConfig.screenHeight >> 2));
						//"k"
						graphics.drawRegion(timeFont, 197, 0, 16, 24, 0, (GameConfig.screenWidth >> 1) + 20
								- (numberLength * 20), (GameConfig.screenHeight >> 2), 0);
					}

					// The message is cleared only once the player is grounded and its time is up.
					if (player.grounded && (messageTimer > 1000 || state == 1))
					{
						lastJumpPoints = messageTimer = 0;
					}

					graphics.drawImage(trackImage, 0
							+ GameConfig.sideStripImage.getWidth(), GameConfig.screenHeight - 150,
							Graphics.TOP | Graphics.LEFT);

					// The player's dot is placed first, then one dot per opponent, on the same
					// mini map.
					setMapPosition(0, player.posX, player.posZ);

					//player
					graphics.drawImage(playerImage, racerMapPos[0][0] + GameConfig.sideStripImage.getWidth()
							, racerMapPos[0][1], Graphics.TOP | Graphics.LEFT);

					//enemy
					for (int i = 0; i < rivalCount; i++)
					{
						setMapPosition(i, opponents[i].posX, opponents[i].posZ);
						graphics.drawImage(enemyImage, racerMapPos[i][0] + GameConfig.sideStripImage.getWidth()
								, racerMapPos[i][1], Graphics.TOP | Graphics.LEFT);
					}

					// The wrong-way text and icon blink, 500 ms on and 500 ms off, while the
					// player is moving.
					if (wrongWay && player.speed > 0)
					{
						flashTimer += frameTime;

						if (flashTimer <= 500)
						{
							numberFont.drawPlain(66, (GameConfig.screenWidth >> 1)
									- (ImageFont.measure(66) >> 1), (GameConfig.screenHeight >> 2));

							graphics.drawImage(wrongWayImage, (GameConfig.screenWidth >> 1)
									- (ImageFont.measure(66) >> 1) - (GameConfig.screenWidth >> 4) - 26, (GameConfig.screenHeight >> 2) - 10, Graphics.TOP | Graphics.LEFT);
						}
						else if (flashTimer >= 1000)
						{
							flashTimer = 0;
						}
					}

					// Lap hints show for about 2000 ms at the start of laps 2 and 3, unless
					// flyByActive is set.
					if (currentLap == 2 && !flyByActive && player.finishTime <= 0)
					{
						if (lap2Timer <= 2000)
						{
							lap2Timer += frameTime;

							textFont.drawJittered(84, (GameConfig.screenWidth >> 1)
									- (ImageFont.measure(84) >> 1), (GameConfig.screenHeight >> 3) + 20);
						}
					}
					else if (currentLap == 3 && !flyByActive && player.finishTime <= 0)
					{
						if (lap3Timer <= 2000)
						{
							lap3Timer += frameTime;

							textFont.drawJittered(69, (GameConfig.screenWidth >> 1)
									- (ImageFont.measure(69) >> 1), (GameConfig.screenHeight >> 3) + 20);
						}
					}

					// Turn arrows blink with the same pattern. Between -0.1 and 0.1 no arrow shows
					// and arrowTimer keeps its value.
					if (turnAmount < -0.1F)
					{
						arrowTimer += frameTime;

						if (arrowTimer < 500)
						{
							graphics.drawImage(leftArrowImage, (GameConfig.screenWidth >> 1) - (leftArrowImage.getWidth() >> 1)
									, (GameConfig.screenHeight >> 3) - 10, Graphics.TOP | Graphics.LEFT);
						}
						else if (arrowTimer > 1000)
						{
							arrowTimer = 0;
						}
					}
					else if (turnAmount > 0.1F)
					{
						arrowTimer += frameTime;

						if (arrowTimer < 500)
						{
							graphics.drawImage(rightArrowImage, (GameConfig.screenWidth >> 1) - (rightArrowImage.getWidth() >> 1)
									, (GameConfig.screenHeight >> 3) - 10, Graphics.TOP | Graphics.LEFT);
						}
						else if (arrowTimer > 1000)
						{
							arrowTimer = 0;
						}
					}

					if (rivalCount > 0)
					{
						for (int i = 0; i < rivalCount; i++)
						{
							// Each active opponent gets its position number and text id 56 + i at
							// the point projected 20 units above it.
							if (racers[i + 1].active)
							{
								labelPos = GameConfig.projectToScreen(racers[i + 1].posX, racers[i + 1].posY + 20
										, racers[i + 1].posZ);
								textFont.drawNumber(racers[i + 1].raceRank, labelPos[0]
										- 45, labelPos[1] - 6);
								textFont.drawPlain(56 + i, labelPos[0] - 40, labelPos[1] - 6);
							}
						}
					}

					// The trick panel shows for 1000 ms, then trickResult, the timer and the index
					// are reset. Otherwise, a falling player brings up the model and oops images
					// and cancels any pending panel.
					if (trickResult == 1 && trickId > 0)
					{
						unlockTimer += frameTime;

						if (unlockTimer <= 1000)
						{
							graphics.drawImage(modelImage, 30 + GameConfig.sideStripImage.getWidth()
									, 75, Graphics.TOP | Graphics.LEFT);
							textFont.drawPlain(trickId + 87, 15
									+ GameConfig.sideStripImage.getWidth(), 150);
							textFont.drawPlain(128, 20 + GameConfig.sideStripImage.getWidth(), 170);
							textFont.drawNumber(GameConfig.trickValues[trickId - 4], 95
									+ GameConfig.sideStripImage.getWidth(), 170);
						}
						else
						{
							trickResult = 0;
							unlockTimer = 0;
							trickId = -1;
						}

					}
					else
					{
						if (player.falling)
						{
							graphics.drawImage(modelImage, 30 + GameConfig.sideStripImage.getWidth()
									, 75, Graphics.TOP | Graphics.LEFT);

							graphics.drawImage(oopsImage, 20 + GameConfig.sideStripImage.getWidth()
									, 150, Graphics.TOP | Graphics.LEFT);

							trickResult = 0;
						}
					}

				}
				catch (Exception ex)
				{
					System.out.println("exception eeeeee:" + ex);
					ex.printStackTrace();
				}
				break;

			// Pause screen: side strips, the backdrop buffer and the item list, with the selected
			// item drawn in numberFont.
			case 1:

				graphics.drawImage(GameConfig.sideStripImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()
						, 0, Graphics.TOP | Graphics.LEFT);

				graphics.drawRGB(backdropPixels, 0, 5, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);

				for (int i = 0; i < Projectiles.count; i++)
				{
					if (menuSel == i)
					{
						numberFont.drawPlain(Projectiles.slots[i], Projectiles.xPositions[i]
								, Projectiles.yPositions[i]);
					}
					else
					{
						textFont.drawPlain(Projectiles.slots[i], Projectiles.xPositions[i], Projectiles.yPositions[i]);
					}
				}

				break;

			case 2:

				// The start prompt blinks with flashTimer. Its measured width decides between one
				// centered line and text wrapped at columnX.
				flashTimer += frameTime;

				if (introCameraPhase == 1)
				{
					float dot = player.worldMatrix[0]
							* cameraController.matrix[0] + player.worldMatrix[8]
							* cameraController.matrix[8];

					if (dot < -0.9f)
					{
						if (flashTimer <= 500)
						{
							if (ImageFont.measure(39) < GameConfig.screenWidth)
							{
								numberFont.drawPlain(39, (GameConfig.screenWidth >> 1)
										- (ImageFont.measure(39) >> 1), (GameConfig.screenHeight >> 1)
										- (GameConfig.screenHeight >> 3));
							}
							else
							{
								numberFont.drawStringWrapped(39, columnX, (GameConfig.screenHeight >> 1)
										- (GameConfig.screenHeight >> 3), columnX);
							}
						}
						else if (flashTimer >= 1000)
						{
							flashTimer = 0;
						}
					}
				}

				if (snowEnabled)
				{
					drawSnow();
				}

				break;

			case 3:

				if (snowEnabled)
				{
					drawSnow();
				}
				break;

			case 4:

				// resultShownTime grows here, which gates result input in update(). The bike model, a
				// win or fail flag and a sliding banner are drawn.
				resultShownTime += frameTime;

				/**********************
				 * rider style    
				 **********************/
				graphics.drawImage(GameConfig.bikeModelImage, 5 + GameConfig.sideStripImage.getWidth()
						, GameConfig.screenHeight - GameConfig.bikeModelImage.getHeight(), Graphics.TOP
						| Graphics.LEFT);

				if (playerWon)
				{
					graphics.drawImage(winFlagImage, GameConfig.bikeModelImage.getWidth()
							+ GameConfig.sideStripImage.getWidth() - 5, GameConfig.screenHeight - winFlagImage.getWidth() + 2, Graphics.TOP | Graphics.LEFT);

					// The banner slides in 25 pixels per frame until bannerX passes half the
					// screen plus half the image. A 360-pixel screen with a 200-pixel image stops
					// at 300, putting the image's left edge at 60.
					if (bannerX <= ((GameConfig.screenWidth >> 1) + (finishImage.getWidth() >> 1)))
					{
						bannerX += 25;
					}

					graphics.drawImage(finishImage, GameConfig.screenWidth - bannerX, (GameConfig.screenHeight >> 2), Graphics.TOP | Graphics.LEFT);

				}
				else
				{
					graphics.drawImage(failFlagImage, GameConfig.bikeModelImage.getWidth()
							+ GameConfig.sideStripImage.getWidth() - 5, GameConfig.screenHeight - winFlagImage.getWidth() + 2, Graphics.TOP | Graphics.LEFT);

					if (bannerX <= ((GameConfig.screenWidth >> 1) + (failImage.getWidth() >> 1)))
					{
						bannerX += 25;
					}

					graphics.drawImage(failImage, GameConfig.screenWidth - bannerX, (GameConfig.screenHeight >> 2) - 4, Graphics.TOP | Graphics.LEFT);
				}

				// After 3000 ms, a summary page is drawn over the banner.
				if (resultShownTime >= 3000)
				{

					graphics.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

					graphics.drawImage(GameConfig.sideStripImage, 0, 0, Graphics.TOP | Graphics.LEFT);

					graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth
							- GameConfig.sideStripImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

					graphics.drawImage(GameConfig.okButtonImage, GameConfig.screenWidth
							- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.okButtonImage.getWidth() >> 1)),
							GameConfig.screenHeight - (GameConfig.okButtonImage.getHeight() + 7), Graphics.TOP | Graphics.LEFT);

					if (GameView.lastTouchCode == 64)
					{
						graphics.drawImage(GameConfig.transitionImage, GameConfig.screenWidth
								- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.transitionImage.getWidth() >> 1)),
								GameConfig.screenHeight - (GameConfig.transitionImage.getHeight()), Graphics.TOP | Graphics.LEFT);
					}

					// First place: five rows 35 pixels apart show jumpPoints, trickPoints, the prize of
					// the selected bike, their sum and lapTimer. For example, 120 + 80 + 500 gives
					// a total of 700.
					if (player.raceRank == 1 && playerWon)
					{
						textFont.drawPlain(63, (GameConfig.screenWidth >> 1) - (ImageFont.measure(63) >> 1), 40);
						headingFont.drawLine(5, 5 + GameConfig.sideStripImage.getWidth(), 2);

						for (int i = 0; i < 5; i++)
						{
							textFont.drawPlain(99 + i, columnX
									, (GameConfig.screenHeight >> 2) - 20 + (35 * i));
						}

						int totalPoint = jumpPoints + trickPoints + GameConfig.eventPrizes[GameConfig.currentEvent];

						headingFont.drawNumber(jumpPoints, GameConfig.screenWidth - columnX
								, (GameConfig.screenHeight >> 2) - 20 - 5);

						headingFont.drawNumber(trickPoints, GameConfig.screenWidth - columnX
								, (GameConfig.screenHeight >> 2) - 20 + 35 - 5);

						headingFont.drawNumber(GameConfig.eventPrizes[GameConfig.currentEvent], GameConfig.screenWidth - columnX
								, (GameConfig.screenHeight >> 2) - 20 + (35 * 2) - 5);

						headingFont.drawNumber(totalPoint, GameConfig.screenWidth - columnX
								, (GameConfig.screenHeight >> 2) - 20 + (35 * 3) - 5);

						headingFont.drawTime(lapTimer, GameConfig.screenWidth - columnX
								, (GameConfig.screenHeight >> 2) - 20 + (35 * 4) + 8 - 5);

						// In free play, text 40 blinks under the totals.
						if (GameConfig.freePlay)
						{
							resultBlinkTimer += frameTime;

							if (resultBlinkTimer < 500)
							{
								textFont.drawPlain(40, (GameConfig.screenWidth >> 1) - (ImageFont.measure(40) >> 1)
										, (GameConfig.screenHeight >> 1) + (GameConfig.screenHeight >> 2) - 5);
							}
							else if (resultBlinkTimer > 1000)
							{
								resultBlinkTimer = 0;
							}
						}
					}
					else
					{
						// Any other finish: lock button, message 16 and blinking message 53, each
						// wrapped at columnX when wider than the screen.
						graphics.drawImage(GameConfig.exitButtonImage, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.exitButtonImage.getWidth() >> 1)
								, GameConfig.screenHeight - (GameConfig.exitButtonImage.getHeight() + 7), Graphics.TOP
								| Graphics.LEFT);

						if (GameView.lastTouchCode == 32)
						{
							graphics.drawImage(GameConfig.transitionImage, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1)
									, GameConfig.screenHeight - (GameConfig.transitionImage.getHeight()), Graphics.TOP | Graphics.LEFT);
						}

						headingFont.drawLine(4, 5 + GameConfig.sideStripImage.getWidth(), 2);

						resultBlinkTimer += frameTime;

						if (ImageFont.measure(16) < GameConfig.screenWidth)
						{
							textFont.drawPlain(16, (GameConfig.screenWidth >> 1) - (ImageFont.measure(16) >> 1)
									, (GameConfig.screenHeight >> 1) - 18);
						}
						else
						{
							int height = textFont.measureHeight(16, columnX);
							textFont.drawStringWrapped(16, columnX, (GameConfig.screenHeight >> 1) - 18 - (height >> 1), columnX);
						}

						if (resultBlinkTimer < 500)
						{
							if (ImageFont.measure(53) < GameConfig.screenWidth)
							{
								textFont.drawPlain(53, (GameConfig.screenWidth >> 1) - (ImageFont.measure(53) >> 1)
										, (GameConfig.screenHeight >> 1) + 20);
							}
							else
							{
								int height = textFont.measureHeight(53, columnX);
								textFont.drawStringWrapped(53, columnX, (GameConfig.screenHeight >> 1) + 20 - (height >> 1), columnX);
							}
						}
						else if (resultBlinkTimer > 1000)
						{
							resultBlinkTimer = 0;
						}
					}
				}
				break;

			// Info pages: header, then page 1's scrolling text or page 2's stunt table, then the
			// page, scroll and ok buttons.
			case 5:

				graphics.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(GameConfig.sideStripImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth - GameConfig.sideStripImage.getWidth()
						, 0, Graphics.TOP | Graphics.LEFT);

				headingFont.drawLine(15, 3 + GameConfig.sideStripImage.getWidth(), 2);

				if (infoPage == 1)
				{

					// Page 1 scrolls text 31 + currentEvent. The returned flag becomes
					// infoScrollEnd, and the wrapped height places the extra figures for bike
					// indices 1, 3 and 5.
					infoScrollEnd = textFont.drawFromLine(31 + GameConfig.currentEvent, columnX, GameConfig.screenHeight >> 2
							, GameConfig.screenHeight - 60, infoScrollLine);

					int height = textFont.measureHeight(31 + GameConfig.currentEvent, columnX);

					if (GameConfig.currentEvent == 1)
					{
						switch (GameConfig.currentArea)
						{
							case 0:
								textFont.drawTime(100000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 60));
								textFont.drawNumber(200, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 20));
								break;
							case 1:
								textFont.drawTime(120000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 60));
								textFont.drawNumber(250, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 20));
								break;
							case 2:
								textFont.drawTime(130000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 60));
								textFont.drawNumber(300, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 20));
								break;

							default:
								break;
						}
					}
					else if (GameConfig.currentEvent == 3)
					{
						switch (GameConfig.currentArea)
						{
							case 0:
								textFont.drawTime(33000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 100));
								textFont.drawTime(65000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 60));
								textFont.drawTime(38000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 20));
								break;
							case 1:
								textFont.drawTime(27000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 100));
								textFont.drawTime(41000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 60));
								textFont.drawTime(30000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 20));
								break;
							case 2:
								textFont.drawTime(59000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 100));
								textFont.drawTime(43000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 60));
								textFont.drawTime(30000, GameConfig.screenWidth - columnX
										, (GameConfig.screenHeight >> 2) - 10 + (height - 20));
								break;
							default:
								break;
						}
					}
					else if (GameConfig.currentEvent == 5)
					{
						textFont.drawPlain(37, (GameConfig.screenWidth >> 2), (GameConfig.screenHeight >> 2)
								- 10 + (height + 50));

						switch (GameConfig.currentArea)
						{
							case 0:

								textFont.drawNumber(25, (GameConfig.screenWidth >> 1) + ImageFont.measure(37)
										, (GameConfig.screenHeight >> 2) - 10 + (height + 50));

								break;

							case 1:
								textFont.drawNumber(30, (GameConfig.screenWidth >> 1) + ImageFont.measure(37)
										, (GameConfig.screenHeight >> 2) - 10 + (height + 50));

								break;

							case 2:

								textFont.drawNumber(25, (GameConfig.screenWidth >> 1) + ImageFont.measure(37)
										, (GameConfig.screenHeight >> 2) - 10 + (height + 50));

								break;
							default:
								break;
						}
					}

					// The up button shows only once scrolled, drawn with MIDP transform 3 (rotate
					// 180) so the down image serves. The down button hides once the text end locks
					// scrolling.
					if (infoScrollLine != 0)
					{
						// scroll up button                       
						graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth()
								, GameConfig.downButtonImage.getHeight(), 3, GameConfig.screenWidth
								- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.downButtonImage.getWidth() >> 1)),
								scrollUpY, Graphics.TOP | Graphics.LEFT);

						if (GameView.lastTouchCode == 2)
						{
							graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth()
									, GameConfig.transitionImage.getHeight(), 3, GameConfig.screenWidth
									- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.transitionImage.getWidth() >> 1)), scrollUpY - 7, Graphics.TOP | Graphics.LEFT);
						}
					}

					if (!infoScrollEnd)
					{
						// scroll down button
						graphics.drawImage(GameConfig.downButtonImage, GameConfig.screenWidth
								- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.downButtonImage.getWidth() >> 1)),
								scrollDownY, Graphics.TOP | Graphics.LEFT);

						if (GameView.lastTouchCode == 1)
						{

							graphics.drawImage(GameConfig.transitionImage, GameConfig.screenWidth
									- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.transitionImage.getWidth() >> 1)),
									scrollDownY - 7, Graphics.TOP | Graphics.LEFT);
						}
					}
				}

				// Page 2 shows two columns of three 60-by-60 icons, cut at x 120*i for the left
				// column and 60 + 120*i for the right, each with a label.
				if (infoPage == 2)
				{
					textFont.drawPlain(30, columnX
							, (GameConfig.screenHeight >> 2) - 10);

					for (int i = 0; i < 3; i++)
					{
						//background color		
						textFont.drawPlain(47, columnX + 60
								, (GameConfig.screenHeight >> 2) + 55 + (60 * i));

						//icons                 
						graphics.drawRegion(stuntButtonsImage, 120 * i, 0, 60
								, 60, 0, columnX
								, (GameConfig.screenHeight >> 2) + 30 + (60 * i), Graphics.TOP | Graphics.LEFT);
					}

					for (int i = 0; i < 3; i++)
					{
						//background color		
						textFont.drawPlain(47, columnX * 4
								, (GameConfig.screenHeight >> 2) + 55 + (60 * i));

						//icons                 
						graphics.drawRegion(stuntButtonsImage, 60 + 120 * i, 0, 60
								, 60, 0, columnX * 4 - 60
								, (GameConfig.screenHeight >> 2) + 30 + (60 * i), Graphics.TOP | Graphics.LEFT);
					}

					//names
					textFont.drawPlain(91, columnX + 60 + 10
							, (GameConfig.screenHeight >> 2) + 55);

					textFont.drawPlain(94, columnX + 60 + 10
							, (GameConfig.screenHeight >> 2) + 115);

					textFont.drawPlain(92, columnX + 60 + 10
							, (GameConfig.screenHeight >> 2) + 175);

					textFont.drawPlain(93, (columnX * 4) + 10
							, (GameConfig.screenHeight >> 2) + 55);

					textFont.drawPlain(96, (columnX * 4) + 10
							, (GameConfig.screenHeight >> 2) + 115);

					textFont.drawPlain(95, (columnX * 4) + 10
							, (GameConfig.screenHeight >> 2) + 175);

					textFont.drawFromLine(51, columnX, GameConfig.screenHeight >> 3
							, GameConfig.screenHeight - 60, infoScrollLine);
				}

				//previous page button                       
				graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth()
						, GameConfig.downButtonImage.getHeight(), 5, (GameConfig.sideStripImage.getWidth() >> 1)
						- (GameConfig.downButtonImage.getWidth() >> 1)
						, (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);

				// Previous and next page buttons sit mid-height in the side strips, made from the
				// same down image with different transforms.
				if (GameView.lastTouchCode == 4)
				{
					graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth()
							, GameConfig.transitionImage.getHeight(), 4, (GameConfig.sideStripImage.getWidth() >> 1)
							- (GameConfig.transitionImage.getWidth() >> 1)
							, (GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				}

				//next page button                       
				graphics.drawRegion(GameConfig.downButtonImage, 0, 0, GameConfig.downButtonImage.getWidth()
						, GameConfig.downButtonImage.getHeight(), 4, GameConfig.screenWidth - ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.downButtonImage.getWidth() >> 1))
						, (GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);

				if (GameView.lastTouchCode == 8)
				{
					graphics.drawRegion(GameConfig.transitionImage, 0, 0, GameConfig.transitionImage.getWidth()
							, GameConfig.transitionImage.getHeight(), 5, GameConfig.screenWidth
							- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.transitionImage.getWidth() >> 1))
							, (GameConfig.screenHeight >> 1) - (GameConfig.transitionImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				}

				//ok button                       
				graphics.drawImage(GameConfig.okButtonImage, GameConfig.screenWidth
						- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.okButtonImage.getWidth() >> 1)),
						GameConfig.screenHeight - (GameConfig.okButtonImage.getHeight() + 7), Graphics.TOP | Graphics.LEFT);

				if (GameView.lastTouchCode == 64)
				{
					graphics.drawImage(GameConfig.transitionImage, GameConfig.screenWidth
							- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.transitionImage.getWidth() >> 1)),
							GameConfig.screenHeight - (GameConfig.transitionImage.getHeight()), Graphics.TOP | Graphics.LEFT);
				}

				break;

			// Quit confirmation over the backdrop, with text 38, the ok button and the lock
			// button.
			case 6:

				graphics.drawRGB(backdropPixels, 0, 5, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);

				textFont.drawPlain(38, (GameConfig.screenWidth >> 1) - (ImageFont.measure(38) >> 1), (GameConfig.screenHeight >> 2));

				//okButton                       
				graphics.drawImage(GameConfig.okButtonImage, GameConfig.screenWidth
						- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.okButtonImage.getWidth() >> 1)),
						GameConfig.screenHeight - (GameConfig.okButtonImage.getHeight() + 7), Graphics.TOP | Graphics.LEFT);

				if (GameView.lastTouchCode == 64)
				{
					graphics.drawImage(GameConfig.transitionImage, GameConfig.screenWidth
							- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.transitionImage.getWidth() >> 1)),
							GameConfig.screenHeight - (GameConfig.transitionImage.getHeight()), Graphics.TOP | Graphics.LEFT);
				}

				graphics.drawImage(GameConfig.exitButtonImage, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.exitButtonImage.getWidth() >> 1)
						, GameConfig.screenHeight - (GameConfig.exitButtonImage.getHeight() + 7), Graphics.TOP | Graphics.LEFT);

				if (GameView.lastTouchCode == 32)
				{
					graphics.drawImage(GameConfig.transitionImage, (GameConfig.sideStripImage.getWidth() >> 1) - (GameConfig.transitionImage.getWidth() >> 1)
							, GameConfig.screenHeight - (GameConfig.transitionImage.getHeight()), Graphics.TOP | Graphics.LEFT);
				}

				break;

			// Unlock message. Text shows only after a career first-place win and blinks the same
			// choice, based on areaProgress[unlockedArea], that update() uses for the garage page.
			case 7:

				graphics.drawImage(GameConfig.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

				graphics.drawImage(GameConfig.sideStripImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				graphics.drawImage(GameConfig.sideStripImage, GameConfig.screenWidth
						- GameConfig.sideStripImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

				//okButton                       
				graphics.drawImage(GameConfig.okButtonImage, GameConfig.screenWidth
						- ((GameConfig.sideStripImage.getWidth() >> 1) + (GameConfig.okButtonImage.getWidth() >> 1)),
						GameConfig.screenHeight - (GameConfig.okButtonImage.getHeight() + 7), Graphics.TOP | Graphics.LEFT);

				if (player.raceRank == 1 && playerWon && !GameConfig.freePlay)
				{

					resultBlinkTimer += frameTime;

					if (resultBlinkTimer < 500)
					{
						if (GameConfig.areaProgress[GameConfig.unlockedArea] % 6 == 0)
						{
							if (GameConfig.areaProgress[GameConfig.unlockedArea] == 0 && GameConfig.unlockedArea <= 2)
							{
								//race unlocked                                                                                                                                         

								if (ImageFont.measure(105) < GameConfig.screenWidth)
								{
									textFont.drawPlain(105, (GameConfig.screenWidth >> 1)
											- (ImageFont.measure(105) >> 1), (GameConfig.screenHeight >> 1));
								}
								else
								{
									int height = textFont.measureHeight(105, GameConfig.screenWidth >> 4);

									textFont.drawStringWrapped(105, GameConfig.screenWidth >> 4, (GameConfig.screenHeight >> 1)
											- (height >> 1), GameConfig.screenWidth >> 4);
								}

								if (ImageFont.measure(106) < GameConfig.screenWidth)
								{
									textFont.drawPlain(106, (GameConfig.screenWidth >> 1)
											- (ImageFont.measure(106) >> 1), (GameConfig.screenHeight >> 1) + 22);
								}
								else
								{
									int height = textFont.measureHeight(106, GameConfig.screenWidth >> 4);

									textFont.drawStringWrapped(106, GameConfig.screenWidth >> 4, (GameConfig.screenHeight >> 1)
											+ 22 - (height >> 1), GameConfig.screenWidth >> 4);
								}
							}
							else if (GameConfig.areaProgress[GameConfig.unlockedArea] == 6 && GameConfig.unlockedArea == 2)
							{
								if (ImageFont.measure(106) < GameConfig.screenWidth)
								{
									textFont.drawPlain(106, (GameConfig.screenWidth >> 1)
											- (ImageFont.measure(106) >> 1), (GameConfig.screenHeight >> 1));
								}
								else
								{
									int height = textFont.measureHeight(106, GameConfig.screenWidth >> 4);

									textFont.drawStringWrapped(106, GameConfig.screenWidth >> 4, (GameConfig.screenHeight >> 1)
											- (height >> 1), GameConfig.screenWidth >> 4);
								}

								if (ImageFont.measure(98) < GameConfig.screenWidth)
								{
									textFont.drawPlain(98, (GameConfig.screenWidth >> 1)
											- (ImageFont.measure(98) >> 1), (GameConfig.screenHeight >> 1) + 22);
								}
								else
								{
									int height = textFont.measureHeight(98, GameConfig.screenWidth >> 4);

									textFont.drawStringWrapped(98, GameConfig.screenWidth >> 4, (GameConfig.screenHeight >> 1)
											+ 22 - (height >> 1), GameConfig.screenWidth >> 4);
								}
							}
							else
							{
								if (ImageFont.measure(107) < GameConfig.screenWidth)
								{
									textFont.drawPlain(107, (GameConfig.screenWidth >> 1)
											- (ImageFont.measure(107) >> 1), (GameConfig.screenHeight >> 1));
								}
								else
								{
									int height = textFont.measureHeight(107, GameConfig.screenWidth >> 4);

									textFont.drawStringWrapped(107, GameConfig.screenWidth >> 4, (GameConfig.screenHeight >> 1)
											- (height >> 1), GameConfig.screenWidth >> 4);
								}
							}

						}
						else
						{

							if (ImageFont.measure(52) < GameConfig.screenWidth)
							{
								textFont.drawPlain(52, (GameConfig.screenWidth >> 1)
										- (ImageFont.measure(52) >> 1), (GameConfig.screenHeight >> 1));
							}
							else
							{
								int height = textFont.measureHeight(52, GameConfig.screenWidth >> 4);

								textFont.drawStringWrapped(52, GameConfig.screenWidth >> 4, (GameConfig.screenHeight >> 1)
										- (height >> 1), GameConfig.screenWidth >> 4);
							}
						}
					}
					else if (resultBlinkTimer > 1000)
					{
						resultBlinkTimer = 0;
					}
				}

				break;

			default:
				break;
		}

	}

	/**********************************************************
	 * random helpers for the collision spark effect
	 **********************************************************/
	private int randomUpTo(int limit)
	{
		// Gives a value from 0 to limit - 1.
		return Math.abs(random.nextInt() % limit);
	}

	private int randomSigned(int limit)
	{
		// Gives a value from -(limit - 1) to limit - 1, sign taken from nextInt.
		return random.nextInt() % limit;
	}

	// spawns, moves and draws a burst of sparks around the given point
	private void emitSparks(int x, int y, int count, int sparkSpeed, int sparkLife)
	{
		// Creates, advances once and draws a whole burst in one call, so the sparks live only for
		// the frame in which the call happens.
		int sparkCount = count;

		sparkPos = new short[sparkCount][2];
		sparkVel = new byte[sparkCount][2];

		for (int u = 0; u < sparkCount; u++)
		{
			// x velocity is -8 to 8 and y velocity -5 to 0. Starting y lands between about 57
			// pixels above and 1 pixel below the given point.
			sparkVel[u][0] = (byte) randomSigned(9);
			sparkVel[u][1] = (byte) -randomUpTo(6);
			sparkPos[u][0] = (short) (x + sparkVel[u][0]);
			sparkPos[u][1] = (short) (y + sparkVel[u][1] + (randomSigned(3) - 1 - randomUpTo(50)));
		}

		// One damping step moves each velocity 1 toward 0. A spark left with zero velocity on both
		// axes doesn't move and is not drawn.
		for (int u = 0; u < sparkPos.length; u++)
		{
			if (sparkVel[u][0] > 0)
			{
				sparkVel[u][0]--;
			}
			else if (sparkVel[u][0] < 0)
			{
				sparkVel[u][0]++;
			}

			if (sparkVel[u][1] > 0)
			{
				sparkVel[u][1]--;
			}
			else if (sparkVel[u][1] < 0)
			{
				sparkVel[u][1]++;
			}

			if (sparkVel[u][0] != 0 || sparkVel[u][1] != 0)
			{
				sparkPos[u][0] += sparkVel[u][0];
				sparkPos[u][1] += sparkVel[u][1];
			}
		}

		for (int u = 0; u < sparkPos.length; u++)
		{
			if (sparkVel[u][0] != 0 || sparkVel[u][1] != 0)
			{
				// Each spark is a streak back along its velocity, drawn as two lines in different
				// colors, the second shifted down one pixel.
				graphics.setColor(0xffffff);
				graphics.drawLine(sparkPos[u][0], sparkPos[u][1], sparkPos[u][0] - sparkVel[u][0],
						sparkPos[u][1] - sparkVel[u][1]);

				graphics.setColor(0xffcc66);
				graphics.drawLine(sparkPos[u][0], sparkPos[u][1] + 1, sparkPos[u][0] - sparkVel[u][0],
						sparkPos[u][1] - sparkVel[u][1]);
			}
		}
	}

	/**************************
	 * show count down
	 **************************/
	private void showCountdown(int light)
	{
		// Enables rendering of the requested child only and resets its translation before its
		// spin.
		Group m3gCountdown = (Group) countdownModel.node;

		for (int i = 0; i < 4; i++)
		{
			Node lightNode = m3gCountdown.getChild(i);

			if (i == light)
			{
				lightNode.setRenderingEnable(true);
			}
			else
			{
				lightNode.setRenderingEnable(false);
			}
		}

		((Transformable) ((Group) countdownModel.node).getChild(countdownLight)).setTranslation(0, 0, 0);
	}

	/**
	 * Animate and draw the snow
	 */
	private void drawSnow()
	{
		// Two passes. The first starts at 0 with a stride of 2 (density 4) or 9 (density 8) and
		// draws one-pixel points; the second starts at 1 with a stride of snowDensity and draws
		// 6-by-6 rounded flakes.
		int step = 0;

		// visibleFlakes grows by flakeSpeed per call, capped at flakeCount. With 200 slots and
		// speed 2, every slot is eligible after 100 calls.
		visibleFlakes += flakeSpeed;

		if (visibleFlakes > flakeCount)
		{
			visibleFlakes = flakeCount;
		}

		// snowDensity is only ever 4 or 8 in this class, so step is never 0.
		if (snowDensity == 4)
		{
			step = snowDensity - 2;
		}
		else if (snowDensity == 8)
		{
			step = snowDensity + 1;
		}

		for (int i = 0; i < flakeCount; i += step)
		{
			// nextInt() % 4 changes drift by -3 to 3 before the clamp to plus or minus flakeSpeed.
			int direction = random.nextInt() % 4;
			flakeDrift[i] += direction;

			if (flakeDrift[i] > flakeSpeed)
			{
				flakeDrift[i] = flakeSpeed;
			}
			else if (flakeDrift[i] < -flakeSpeed)
			{
				flakeDrift[i] = -flakeSpeed;
			}

			//move particle horizontally
			if (flakeX != null)
			{
				// The wrap that follows adds the width before the modulo, so a flake that drifted
				// just past the left edge comes back: width 200 and x -2 become 198.
				flakeX[i] += flakeDrift[i];
			}

			//wrap horizontally
			flakeX[i] = (flakeX[i]
					+ GameConfig.screenWidth - 160) % (GameConfig.screenWidth - 160);

			//move particle vertically
			flakeY[i] += (snowDensity + Math.abs(random.nextInt() % flakeSpeed));

			//check if out of screen
			if (flakeY[i] >= GameConfig.screenHeight)
			{
				// A flake that falls off the bottom returns to the top with its drift reversed.
				// Its visibility is decided here, so snow fills in gradually as visibleFlakes
				// grows.
				if (i < visibleFlakes)
				{
					flakeVisible[i] = true;
				}
				else
				{
					flakeVisible[i] = false;
				}

				flakeY[i] = 0;
				flakeDrift[i] = -flakeDrift[i];
			}

			if (flakeVisible[i])
			{

				graphics.setColor(flakeColor[i]);
				// Identical start and end points draw a single pixel, shifted right by the strip
				// width into the play area.
				graphics.drawLine(flakeX[i]
						+ GameConfig.sideStripImage.getWidth(), flakeY[i], flakeX[i]
								+ GameConfig.sideStripImage.getWidth(), flakeY[i]);
			}
		}

		for (int i = 1; i < flakeCount; i += snowDensity)
		{
			int direction = random.nextInt() % 4;
			flakeDrift[i] += direction;

			if (flakeDrift[i] > flakeSpeed)
			{
				flakeDrift[i] = flakeSpeed;
			}
			else if (flakeDrift[i] < -flakeSpeed)
			{
				flakeDrift[i] = -flakeSpeed;
			}

			//move particle horizontally
			if (flakeX != null)
			{
				flakeX[i] += flakeDrift[i];
			}

			//wrap horizontally
			flakeX[i] = (flakeX[i]
					+ GameConfig.screenWidth - 160) % (GameConfig.screenWidth - 160);

			//move particle vertically
			flakeY[i] += (snowDensity + Math.abs(random.nextInt() % flakeSpeed));

			//check if out of screen
			if (flakeY[i] >= GameConfig.screenHeight)
			{
				if (i < visibleFlakes)
				{
					flakeVisible[i] = true;
				}
				else
				{
					flakeVisible[i] = false;
				}

				flakeY[i] = 0;
				flakeDrift[i] = -flakeDrift[i];
			}

			if (flakeVisible[i])
			{

				graphics.setColor(flakeColor[i]);
				// Big flakes fall by snowDensity plus 0 to flakeSpeed - 1 pixels per frame, like
				// the points, and get the same strip offset.
				graphics.fillRoundRect(flakeX[i]
						+ GameConfig.sideStripImage.getWidth(), flakeY[i], 6, 6, 5, 5);
			}
		}

	}

	/***********************************
	 * Dereference all resources
	 ***********************************/
	public void unload()
	{
		// Disposes the track, releases the flare and drops references, including the static
		// player, racers and opponents. load() must run again before the scene is used.
		if (track != null)
		{
			track.dispose();
		}

		track = null;
		trackImage = null;
		trackNode = null;

		envNode = null;

		speedoImage = null;
		lapImage = null;
		posImage = null;
		speedoFontImage = null;
		bigLapPosFont = null;
		timeFont = null;
		watchImage = null;
		playerImage = null;
		enemyImage = null;
		finishImage = null;
		failImage = null;

		countdownModel = null;

		wrongWayImage = null;
		leftArrowImage = null;
		rightArrowImage = null;

		startGate = null;
		treesNode = null;
		pointer = null;

		bgImage = null;

		if (flare != null)
		{
			flare.release();
		}

		flare = null;

		player = null;
		racers = null;
		opponents = null;
		scoreImage = null;
		smallLapPosFont = null;
		winFlagImage = null;
		failFlagImage = null;
		
		oopsImage = null;
		modelImage = null;
		
	}

	/*****************************************
	 * Reset position of all active entities
	 *****************************************/
	public void resetRace()
	{
		// Puts the race back at its start: timers, grid spawn, per-track setup, intro camera
		// state, scores, laps, snow arrays and layout. It needs the objects that load() creates.
		resultShownTime = 0;
		lap3Timer = 0;
		lap2Timer = 0;
		messageTimer = 0;
		sparksPending = false;
		currentChunk = 0;
		displayedScore = 0; //score looper
		lastJumpPoints = 0; //message looper

		// The grid forms across the track at point length - 10, along the perpendicular of its
		// tangent. The player sits at -5; the opponents at -17, 7, 19 and 31 as offset changes by
		// -12, +24 and +12.
		Vector3 basePos = new Vector3(track.segments[track.segments.length - 10].position);
		Vector3 sideDir = track.segments[track.segments.length - 10].forward.perpendicular();
		int offset = -5;
		Vector3 spawnPos = basePos.plus(sideDir.scaled(-5));

		// The gate is reset, scaled to 0.8 in Y, and then turned per track below.
		startGate.resetMatrix();
		startGate.scale(1, .8f, 1);

		// Per track, this sets the gate turn, spawn heading, countdown model turn, chunk
		// boundaries and snow default. Track 1's 12 bounds make 11 chunks.
		switch (GameConfig.currentTrack)
		{
			case 1:
				startGate.rotate(180f, 0, 1, 0);
				trackYaw = -90.0f;
				countdownModel.rotate(90.0f, 0.0f, 1.0f, 0.0f);
				chunkBounds = new int[]
				{
					0, 96, 177, 257, 315, 389, 463, 553, 643, 740, 815, 914
				};
				snowEnabled = false;
				break;

			case 2:
				startGate.rotate(0, 0, 1, 0);
				trackYaw = 90.0f;
				countdownModel.rotate(270.0f, 0.0f, 1.0f, 0.0f);

				chunkBounds = new int[]
				{
					0, 114, 240, 401, 543, 672, 849, 973, 1129, 1263, 1391
				};
				snowEnabled = false;
				break;

			case 3:
				startGate.rotate(180f, 0, 1, 0);
				trackYaw = -90.0f;
				countdownModel.rotate(90.0f, 0.0f, 1.0f, 0.0f);

				chunkBounds = new int[]
				{
					0, 46, 129, 220, 328, 435, 522, 647, 711, 757, 823, 890, 970, 1047, 1097
				};
				snowEnabled = false;
				break;

			case 4:
				startGate.rotate(90, 0, 1, 0);
				trackYaw = 180.0f;
				countdownModel.rotate(0.0f, 0.0f, 1.0f, 0.0f);
				chunkBounds = new int[]
				{
					0, 97, 149, 221, 283, 391, 454, 525, 615, 645, 708, 736, 833, 883, 922
				};
				snowEnabled = false;
				break;

			case 5:
				startGate.rotate(120f, 0, 1, 0);
				trackYaw = 210.0f;
				countdownModel.rotate(20.0f, 0.0f, 1.0f, 0.0f);
				chunkBounds = new int[]
				{
					0, 88, 175, 274, 384, 466, 536, 600, 692, 797, 882, 942, 1001, 1072, 1152
				};
				snowEnabled = true;
				break;

			case 6:
				startGate.rotate(0, 0, 1, 0);
				trackYaw = 90.0f;
				countdownModel.rotate(-90.0f, 0.0f, 1.0f, 0.0f);
				chunkBounds = new int[]
				{
					0, 74, 197, 297, 378, 454, 522, 609, 706, 796, 877, 962, 1025, 1104, 1210
				};
				snowEnabled = true;
				break;
		}

		// Gives the player grip 50 and each opponent grip 45.
		player.restart(spawnPos.x, spawnPos.y, spawnPos.z, trackYaw);
		player.enginePower = 50;

		for (int i = 0; i < rivalCount; i++)
		{
			if (i == 0)
			{
				offset -= 12;
			}
			else if (i == 1)
			{
				offset += 24;
			}
			else
			{
				offset += 12;
			}

			spawnPos = basePos.plus(sideDir.scaled(offset));
			opponents[i].restart(spawnPos.x, spawnPos.y, spawnPos.z, trackYaw);
			opponents[i].enginePower = 45;
		}

		// Places the countdown model 10 units along the player's matrix elements 2 and 10, and
		// 15.5 units above the player.
		countdownModel.setPosition(player.posX + (10) * player.worldMatrix[2], player.posY + (15.5f), player.posZ + (10) * player.worldMatrix[10]);
		// The intro restarts from point 20 in camera mode 0, with the orbit target 10 units above
		// the player.
		cameraIndex = 20;
		spinAngle = 0;
		countdownLight = 0;
		menuSel = 0;
		state = 2;
		introCameraPhase = 0;
		camera.setLookOffset(player.posX, player.posY + 10, player.posZ);
		jumpPoints = 0;
		trickPoints = 0;
		player.jumpHeight = 0;
		trickId = -1;
		trickResult = 0;
		unlockTimer = 0;
		lapTimer = 0;
		bestLapTime = 0;
		currentLap = 1;
		handledLap = 0;
		resultBlinkTimer = 0;
		respawning = false;
		wrongWay = false;
		respawnTimer = 0;
		infoScrollLine = 0;
		arrowTimer = 0;
		numberLength = 0;
		player.jumpState = 0;
		snowDensity = 4;
		visibleFlakes = 0;
		// One flake slot per column of the snow area, so a 360-pixel screen gives 200 slots. Every
		// array is reallocated on each reset.
		flakeCount = GameConfig.screenWidth - 160;
		flakeSpeed = 2;
		flakeX = new int[flakeCount];
		flakeDrift = new int[flakeCount];
		flakeY = new int[flakeCount];
		flakeColor = new int[flakeCount];
		flakeVisible = new boolean[flakeCount];

		// Drift starts at -2 to 2, from abs(nextInt % 5) - 2. The color multiplies 154 to 253 by
		// 65793, which copies that value into the red, green and blue bytes to make a grey, and OR
		// 0xff000000 makes it opaque.
		for (int index = 0; index < flakeCount; index++)
		{
			flakeDrift[index] = Math.abs(random.nextInt() % ((flakeSpeed << 1) + 1)) - flakeSpeed;
			flakeX[index] = Math.abs(random.nextInt() % (GameConfig.screenWidth - 160));
			flakeY[index] = Math.abs(random.nextInt() % GameConfig.screenHeight);

			//used variation in flakeColor to make snow look nicer..  
			flakeColor[index] = ((154 + Math.abs(random.nextInt() % 100)) * 65793) | 0xff000000;

			// Every flake starts hidden and appears only after its first wrap.
			flakeVisible[index] = false;
		}

		slowMotion = false;
		infoPage = 1;
		bannerX = 0;
		columnX = 100;

		// Scroll buttons sit one button height plus 20 above and below the vertically centered
		// position.
		scrollUpY = ((GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1))
				- (GameConfig.downButtonImage.getHeight() + 20);
		scrollDownY = ((GameConfig.screenHeight >> 1) - (GameConfig.downButtonImage.getHeight() >> 1))
				+ (GameConfig.downButtonImage.getHeight() + 20);
	}

	/*****************************************************
	 * Wrap track segment index within valid range
	 *****************************************************/
	private int wrapChunkIndex(int index)
	{
		//wrap the index
		if (index < 0)
		{
			// Valid chunk indices run from 0 to chunkBounds.length - 2. A negative index becomes the
			// last chunk, and one past the end becomes 0.
			index = chunkBounds.length - 2;
		}
		else if (index > chunkBounds.length - 2)
		{
			index = 0;
		}

		return index;
	}
}
