import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Star hunt: one lap, collect the class's number of stars (25 on track 1); a collected star is gone. */
public class StarLevelTest extends EventHarness {

	static int hits() throws Exception {
		return ((Integer) field(race(), "hitCount")).intValue();
	}

	/** The player rides through star k, 13 above the ground, then on along the track. */
	static void collect(int k, float[] stars) throws Exception {
		Vector3 star = new Vector3(stars[3 * k], stars[3 * k + 1] - 13, stars[3 * k + 2]);
		int before = hits();
		place(GameState.player, star.x, star.y, star.z, race().track.findSegment(star, GameState.player.segment));
		long end = System.currentTimeMillis() + 1000;
		while (hits() == before && System.currentTimeMillis() < end) {
			pause(5);
		}
	}

	@Test
	public void oneStarShortLosesAndTheRequiredStarsWin() throws Exception {
		toGarage();
		play(0, 5);
		assertTrue(race() instanceof StarLevel);
		float[] stars = ((float[]) field(race(), "vertices")).clone();
		collect(0, stars);
		assertEquals(1, hits());
		collect(0, stars);
		assertEquals("a collected star is gone", 1, hits());
		for (int k = 1; k < 24; k++) {
			collect(k, stars);
		}
		assertEquals(24, hits());
		finish(1);
		assertEquals(0, Settings.scores[0]);

		retry();
		assertEquals(0, hits());
		for (int k = 0; k < 25; k++) {
			collect(k, stars);
		}
		assertEquals(25, hits());
		finish(1);
		assertTrue(race().playerWon);
		assertPaid();
	}
}
