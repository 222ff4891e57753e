/*
 * Swaps the emulator's device for a proxy that counts vibrate calls. It then checks that rivals
 * drive and rank on their own and that a collision shows sparks and vibrates. It also checks that
 * riding the wrong way is warned and turned round, and that a fall puts the rider back on the
 * centre line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The three rivals of a RaceScene race, going the wrong way and falling. */
public class RaceRivalsTest extends GameHarness {

	/**
	 * Written from the emulator's thread and read by the test thread, hence volatile.
	 */
	static volatile int vibrations;

	@BeforeClass
	public static void garage() throws Exception {
		toGarage();
		// the phone: MicroEmulator's device, counting the vibrations asked of it
		final Device phone = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, (proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						vibrations++;
					}
					// Every call, vibrate included, still reaches the real device, so the emulator
					// behaves as before.
					return method.invoke(phone, args);
				}));
	}

	@Test
	public void rivalsDriveTheTrackOnTheirOwnAreRankedAndCollideWithSparksAndVibration() throws Exception {
		final GameState s = RaceDriveTest.race(false, 0);
		RaceDriveTest.go(s);
		final Rider p = GameState.player;
		// Holding DOWN for four seconds keeps the player near the start while the rivals move on.
		view().keyPressed(DOWN);
		pause(4000);
		view().keyReleased(DOWN);
		int ranks = 0;
		for (OpponentBike o : GameState.opponents) {
			assertTrue("a rival drives on: " + o.segmentIndex, o.segmentIndex > 30);
			assertTrue("between the walls", Math.abs(RaceDriveTest.across(o)) < 50);
			// One bit per rank: ranks 1, 2 and 3 give 2 + 4 + 8 = 0xe, and a shared rank would
			// leave a bit unset.
			ranks |= 1 << o.raceRank;
		}
		assertEquals("the waiting rider is last", 4, p.raceRank);
		assertEquals("the rivals rank 1 to 3", 0xe, ranks);

		// vibration on in the pause menu, then a rival alongside
		RaceDriveTest.keys(SOFT_RIGHT);
		// The fourth item, reached by three DOWNs, toggles vibration; three UPs and FIRE then
		// return to racing.
		menuKeys(s, DOWN, DOWN, DOWN, FIRE, UP, UP, UP, FIRE);
		assertTrue(GameConfig.vibrationOn);
		waitFor("racing", 1000, () -> s.state == 0);
		int before = vibrations;
		OpponentBike o = GameState.opponents[0];
		// worldMatrix[0] and [8] are the x and z of the rider's sideways axis, so the rival lands
		// three units beside him with the same heading.
		o.placeAt(p.posX + 3 * p.worldMatrix[0], p.posY, p.posZ + 3 * p.worldMatrix[8], RaceDriveTest.heading(p));
		waitFor("sparks", 2000, () -> field(s, "sparkPos") != null);
		waitFor("the phone vibrates", 1000, () -> vibrations > before);
	}

	/** Keys in the pause menu, each once its items have slid in. */
	static void menuKeys(final GameState s, int... keys) throws Exception {
		for (int k : keys) {
			// The menu counts as ready only in state 1 with no item still sliding.
			waitFor("the pause menu", 3000, () -> s.state == 1 && !Projectiles.running);
			RaceDriveTest.keys(k);
		}
	}

	@Test
	public void wrongWayWarnsThenTurnsTheRiderRoundAndAFallPutsHimBackOnTheTrack() throws Exception {
		final GameState s = RaceDriveTest.race(false, 0);
		RaceDriveTest.go(s);
		final Rider p = GameState.player;
		pause(500);
		// The same segment with the heading turned by 180, so the rider faces backwards.
		RaceDriveTest.put(p, p.segmentIndex, 180);
		int x = GameConfig.screenWidth / 2 - ImageFont.measure(66) / 2 - GameConfig.screenWidth / 16 - 26;
		waitFor("the wrong-way warning", 3000, RaceDriveTest.shows(x + 5, 85, 0xd04040));
		waitFor("facing forward again", 5000, () -> !(Boolean) field(s, "wrongWay")
				&& Math.abs(RaceDriveTest.heading(p) - RaceDriveTest.trackHeading(p)) < 5);

		waitFor("up to speed", 3000, () -> p.speed > 100);
		view().keyPressed(LEFT);
		pause(600);
		view().keyReleased(LEFT);
		// More than 10 units off centre, so the return to the centre line after the fall is
		// measurable.
		assertTrue(Math.abs(RaceDriveTest.across(p)) > 10);
		p.falling = true; // as a crash landing sets it
		waitFor("back on the track", 4000, () -> !p.falling);
		// Within one unit of the centre line.
		assertEquals("on the centre line", 0, RaceDriveTest.across(p), 1);
		assertEquals("facing forward", RaceDriveTest.trackHeading(p), RaceDriveTest.heading(p), 5);
	}
}
