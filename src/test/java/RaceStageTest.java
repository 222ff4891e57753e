import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Elimination: at each new lap the last rider is out; the player must never be the one. */
public class RaceStageTest extends EventHarness {

	@Test
	public void theLastRiderIntoANewLapIsOutAndTheWinnerOutlastsThemAll() throws Exception {
		toGarage();
		play(0, 2);
		assertTrue(race() instanceof RaceStage);
		for (int i = 0; i < 3; i++) { // the rivals crossed the line first
			place(GameState.opponents[i], points() + 4 + i);
		}
		newLap(2);
		result();
		assertEquals(0, Settings.scores[0]);

		retry();
		for (int lap = 2; lap <= 3; lap++) {
			OpponentBike last = GameState.opponents[0];
			for (int i = 0; i < race().rivalCount; i++) { // behind the player, rival 0 the slowest
				place(GameState.opponents[i], (lap - 1) * points() - 100 + 20 * i);
			}
			newLap(lap);
			assertEquals(0, race().state);
			assertEquals(4 - lap, race().rivalCount);
			for (int i = 0; i < race().rivalCount; i++) {
				assertTrue(GameState.opponents[i] != last);
				assertSame(GameState.opponents[i], GameState.racers[i + 1]);
			}
		}
		finish(3);
		assertTrue(race().playerWon);
		assertPaid();
	}
}
