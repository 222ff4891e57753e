import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new rival joins at each new lap, shown by a camera fly-by; the player must finish first. */
public class ScoreSceneTest extends EventHarness {

	/** Into the next lap: the race holds while the camera flies to the new rival and back. */
	static void rivalJoins(int lap) throws Exception {
		newLap(lap);
		assertTrue("fly-by", race().flyByActive);
		assertEquals(lap, race().rivalCount);
		Rider rival = GameState.opponents[lap - 1];
		assertEquals(lap, rival.segmentIndex / points() + 1);
		float[] m = GameScene.cameraController.matrix;
		float dx = rival.posX - m[3], dy = rival.posY + 10 - m[7], dz = rival.posZ - m[11];
		assertTrue("the camera looks at the new rival",
				-(dx * m[2] + dy * m[6] + dz * m[10]) / Math.sqrt(dx * dx + dy * dy + dz * dz) > 0.99);
		int seg = GameState.player.segmentIndex;
		waitFor("the fly-by ends", 15000, new Condition() {
			public boolean holds() {
				return !race().flyByActive;
			}
		});
		assertEquals("the player waited", seg, GameState.player.segmentIndex, 1);
	}

	@Test
	public void aRivalJoinsEachLapAndOnlyFinishingFirstWins() throws Exception {
		toGarage();
		play(0, 4);
		assertTrue(race() instanceof ScoreScene);
		assertEquals(1, race().rivalCount);
		rivalJoins(2);
		rivalJoins(3);
		for (int i = 0; i < 3; i++) { // the rivals finish first
			place(GameState.opponents[i], 3 * points() + 2 + i);
		}
		finish(3);
		assertFalse(GameState.player.raceRank == 1);
		assertEquals(0, Settings.scores[0]);

		retry();
		assertEquals(1, race().rivalCount);
		rivalJoins(2);
		rivalJoins(3);
		finish(3);
		assertTrue(race().playerWon);
		assertPaid();
	}
}
