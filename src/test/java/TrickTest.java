import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tricks in the air, started by the keypad or the stunt buttons in the side strips. */
public class TrickTest extends EventHarness {

	/** The career's first race (track 1), the player run up to its first jump. */
	static void toTheJump() throws Exception {
		if (race() == null) {
			toGarage();
			play(0, 0);
		}
		place(GameState.player, 10);
		waitFor("the jump", 20000, new Condition() {
			public boolean holds() {
				return GameState.player.inJump && GameState.player.jumpHeight > 5;
			}
		});
	}

	static void landing() throws Exception {
		waitFor("the landing", 10000, new Condition() {
			public boolean holds() {
				return !GameState.player.inJump;
			}
		});
	}

	@Test
	public void keyOneInTheAirIsATrickThatLandsWithItsPanelAndPoints() throws Exception {
		toTheJump();
		int points = race().trickPoints;
		key('1');
		assertEquals("trick 1 runs", 4, race().trickId);
		landing();
		assertEquals("trick panel", 1, race().trickResult);
		assertEquals(points + GameConfig.trickValues[0], race().trickPoints);
		waitFor("the panel closes", 3000, new Condition() {
			public boolean holds() {
				return race().trickResult == 0 && race().trickId == -1;
			}
		});
	}

	@Test
	public void landingMidTrickCrashesWithoutPointsAndPutsTheRiderBack() throws Exception {
		toTheJump();
		int points = race().trickPoints;
		tap(600, 60); // top of the right strip: trick 3, the longest
		assertEquals("trick 3 runs", 6, race().trickId);
		landing();
		assertTrue("oops", GameState.player.falling);
		assertEquals(points, race().trickPoints);
		waitFor("the rider is back on the track", 5000, new Condition() {
			public boolean holds() {
				return !GameState.player.falling;
			}
		});
		assertEquals(0, race().trickResult);
		Rider p = GameState.player;
		Vector3 centre = race().track.segments[p.segment].position;
		assertTrue(Math.abs(p.posX - centre.x) + Math.abs(p.posZ - centre.z) < 42);
	}
}
