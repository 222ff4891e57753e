/*
 * Runs RaceScene races in the emulator and checks them as a player would see them: the intro
 * camera and countdown, the bike's own driving, steering by keys, drag and tilt, braking, the
 * walls, and the HUD. The helpers load a race straight from garage statics, move riders to chosen
 * track points, and read headings from world matrices and colours from the display. The garage is
 * reached once for the class. Each test loads its own race, and the tilt test switches tilt off
 * again in finally.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * A race of RaceScene (three laps against three rivals) as a player drives it: the intro, driving,
 * the HUD and tilt steering. Its static helpers serve the other race tests too.
 */
public class RaceDriveTest extends GameHarness {

	@BeforeClass
	public static void garage() throws Exception {
		toGarage();
	}


	/** Keys one by one, each read by a frame of its own before the next. */
	static void keys(int... ks) throws Exception {
		for (int k : ks) {
			key(k);
			// Two changes of GameScene.currentTime are awaited because the first may end a frame
			// already under way. The second ensures a whole frame has run after the key.
			for (int i = 0; i < 2; i++) {
				final long t = GameScene.currentTime;
				waitFor("a frame", 10000, () -> GameScene.currentTime != t);
			}
		}
	}

	/** Back to the garage main menu, the way a quick race leaves for it. */
	static void toMainMenu() throws Exception {
		// menuState is set before the request so the garage opens on its main page.
		GarageMenu.menuState = 0;
		view().requestScene(1);
		at(0);
	}

	/** Sets what the garage sets for a quick race or a career race of an area, then loads RaceScene. */
	static GameState race(boolean career, int area) throws Exception {
		// The old scene is kept so the new race can be told apart from a race already showing.
		final Object old = scene();
		GameConfig.freePlay = !career;
		GameConfig.currentArea = area;
		GameConfig.currentEvent = 0;
		GameConfig.selectedBike = 1;
		// The statics above choose what scene 2 loads, so they must be set before the request.
		view().requestScene(2);
		waitFor("the race", 20000, () -> scene() != old && showing(RaceScene.class).holds());
		return (GameState) scene();
	}

	/** OK once the intro orbit lets the race start, then the countdown. */
	static void go(final GameState s) throws Exception {
		// FIRE is pressed on every poll until state 3, since presses before the orbit lets the
		// start through do not begin the countdown.
		waitFor("the countdown", 15000, () -> {
			key(FIRE);
			return s.state == 3;
		});
		waitFor("the start", 6000, () -> s.state == 0);
	}

	/** Puts a rider on track point index (laps counted in), turned by turn degrees from the drive direction. */
	static void put(Rider r, int index, float turn) {
		// The position uses index modulo the point count, while segmentIndex keeps the full index
		// so laps stay counted. y + 1 lifts the rider one unit above the ground. distanceCovered
		// follows 10 × (index − 10), so index 30 gives 200.
		TrackPoint t = r.track.segments[index % r.track.segments.length];
		r.placeAt(t.position.x, t.position.y + 1, t.position.z, MathUtil.angle(t.forward.x, t.forward.z) + turn);
		r.segmentIndex = index;
		r.distanceCovered = 10 * (index - 10);
	}

	static float heading(Rider r) {
		// Elements 2 and 10 of the world matrix are read as the x and z of the rider's facing.
		return MathUtil.angle(r.worldMatrix[2], r.worldMatrix[10]);
	}

	/** Heading of the track where the rider is. */
	static float trackHeading(Rider r) {
		Vector3 f = r.track.segments[r.segment].forward;
		return MathUtil.angle(f.x, f.z);
	}

	/** Distance from the centre line across the track. */
	static float across(Rider r) {
		TrackPoint t = r.track.segments[r.segment];
		// Dot product of the rider's offset from the point with the point's right vector; the sign
		// tells the side.
		return (r.posX - t.position.x) * t.right.x + (r.posZ - t.position.z) * t.right.z;
	}

	static int pixel(int x, int y) {
		J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		// The mask drops the alpha byte, leaving 0xRRGGBB for comparison.
		return ((BufferedImage) ((J2SEMutableImage) d.getDisplayImage()).getImage()).getRGB(x, y) & 0xffffff;
	}

	static Condition shows(final int x, final int y, final int rgb) {
		return () -> pixel(x, y) == rgb;
	}

	@Test
	public void quickRaceIntroFliesBackOrbitsBehindTheRiderAndATouchStartsTheCountdown() throws Exception {
		toMainMenu();
		keys(FIRE);
		at(1);
		keys(FIRE);
		at(12);
		keys(FIRE);
		waitFor("the race", 20000, showing(RaceScene.class));
		final GameState s = (GameState) scene();
		final Rider p = GameState.player;
		final float[] eye = GameScene.cameraController.matrix;
		// Projects the camera's offset from the rider onto the rider's facing; below −15 means
		// more than 15 units behind.
		final Condition behind = () -> (eye[3] - p.posX) * p.worldMatrix[2] + (eye[11] - p.posZ) * p.worldMatrix[10] < -15;
		waitFor("the orbit", 5000, () -> s.introCameraPhase == 1);
		assertTrue("the fly-back along the track ends ahead of the rider", !behind.holds() && s.state == 2);
		waitFor("the orbit behind the rider", 10000, behind);
		pause(300);
		tap(320, 180);
		waitFor("a touch on the 3D view starts the countdown", 1000, () -> s.state == 3);
		int[] lights = new int[4];
		long start = System.currentTimeMillis();
		// Every light index seen while state is 3 is marked, with samples every 5 ms.
		while (s.state == 3) {
			lights[(Integer) field(s, "countdownLight")] = 1;
			pause(5);
		}
		assertArrayEquals("3, 2, 1, go", new int[] { 1, 1, 1, 1 }, lights);
		assertEquals(0, s.state);
		assertTrue(System.currentTimeMillis() - start > 2000);
	}

	@Test
	public void theBikeDrivesItselfSteersByKeysAndDragBrakesAndStaysBetweenTheWalls() throws Exception {
		GameState s = race(false, 0);
		go(s);
		final Rider p = GameState.player;
		waitFor("driving along the track", 3000, () -> p.segmentIndex > 20 && p.speed > 150);
		assertEquals("physics runs in 33 ms steps", 0, (Integer) field(s, "simTime") % 33);
		final int n = p.track.segments.length;
		// Thirty points before the lap line, the wait for point n − 25 and speed over 150 gives a
		// running start.
		put(p, n - 30, 0);
		waitFor("full speed on the straight", 3000, () -> p.segmentIndex > n - 25 && p.speed > 150);
		float h = heading(p);
		view().keyPressed(LEFT);
		pause(300);
		view().keyReleased(LEFT);
		// MathUtil.angle headings grow to the left, so 300 ms of LEFT must raise the heading by
		// more than 5 degrees.
		assertTrue("left turns left", heading(p) > h + 5);
		pause(400);
		h = heading(p);
		view().keyPressed(RIGHT);
		pause(300);
		view().keyReleased(RIGHT);
		assertTrue("right turns right", heading(p) < h - 5);

		// The drag runs 70 pixels left from x 320, and the steering line is sampled at its
		// midpoint, x 285.
		view().pointerPressed(320, 200);
		view().pointerDragged(250, 200);
		waitFor("the steering line", 1000, shows(285, 200, 0xffe973));
		waitFor("a leftward drag steers left", 500, () -> p.steer > 0);
		view().pointerReleased(250, 200);

		float v = p.speed;
		view().keyPressed(DOWN);
		pause(500);
		view().keyReleased(DOWN);
		assertTrue("down brakes", p.speed < v - 50);
		v = p.speed;
		view().pointerPressed(320, 150);
		view().pointerDragged(320, 250);
		pause(500);
		view().pointerReleased(320, 250);
		assertTrue("a downward drag brakes on", p.speed < v - 50);

		view().keyPressed(LEFT);
		float widest = 0;
		// 150 polls at least 10 ms apart hold LEFT for over 1.5 s and keep the largest distance
		// from the centre line.
		for (int i = 0; i < 150; i++, pause(10)) {
			widest = Math.max(widest, Math.abs(across(p)));
		}
		view().keyReleased(LEFT);
		assertTrue("the wall at 42 holds the bike: " + widest, widest > 35 && widest < 50);
	}

	@Test
	public void hudFollowsPositionLapLapTimerScoreAndBends() throws Exception {
		final GameState s = race(false, 0);
		go(s);
		final Rider p = GameState.player;
		final int n = p.track.segments.length;
		pause(500);
		// Each rank sets the bit of its number, so ranks 1 to 4 together give 0x1e.
		int ranks = 1 << p.raceRank;
		for (OpponentBike o : GameState.opponents) {
			ranks |= 1 << o.raceRank;
		}
		int timer = (Integer) field(s, "lapTimer");
		// Five points before the line puts the player into lap 2 nearly a lap ahead of the rivals.
		put(p, n - 5, 0);
		waitFor("lap 2", 3000, () -> (Integer) field(s, "currentLap") == 2);
		assertTrue("positions 1 to 4", (ranks & 0x1e) == 0x1e);
		assertTrue("the lap timer ran and restarts on the new lap", timer > 0 && (Integer) field(s, "lapTimer") < 1000);
		waitFor("first place after nearly a lap ahead", 1000, () -> p.raceRank == 1);
		waitFor("jump points from the hill", 8000, () -> s.jumpPoints > 0);
		waitFor("the score counts up to them", 1000,
				() -> (Integer) field(s, "displayedScore") == s.jumpPoints + s.trickPoints);

		// n + 95 is point 95 of lap 2. The pixel at 320,67 is read for the HUD arrow's colour, and
		// turnAmount below −0.1 is the left bend.
		put(p, n + 95, 0);
		waitFor("the left arrow before the bend", 1500, shows(320, 67, 0xe0e040));
		assertTrue((Float) field(GameState.class, "turnAmount") < -0.1f);
	}

	@Test
	public void withTiltOnTheAccelerometerSteersAndTheKeysDoNot() throws Exception {
		toMainMenu();
		// DOWN from item 0 skips the locked continue to item 2, and the next DOWN reaches item 3,
		// options (page 4). There, three DOWNs reach the tilt row.
		keys(DOWN, DOWN, FIRE);
		at(4);
		keys(DOWN, DOWN, DOWN, FIRE);
		try {
			assertTrue("tilt on", MainMIDlet.tiltEnabled);
			GameState s = race(false, 0);
			go(s);
			final Rider p = GameState.player;
			// The reading is x, y, z; only y changes between the cases, while 9.8 stays on z.
			System.setProperty("accelerometer", "0,-4,9.8");
			waitFor("tilting left steers left", 2000, () -> p.steer > 0);
			System.setProperty("accelerometer", "0,4,9.8");
			waitFor("tilting right steers right", 2000, () -> p.steer < 0);
			System.setProperty("accelerometer", "0,0,9.8");
			view().keyPressed(LEFT);
			pause(300);
			assertEquals("keys don't steer", 0, p.steer, 0);
			view().keyReleased(LEFT);
		} finally {
			// Clearing the property and tilt even on failure lets the later tests steer by keys.
			System.clearProperty("accelerometer");
			MainMIDlet.tiltEnabled = false;
		}
	}
}
