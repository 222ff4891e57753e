import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Checkpoints: three gates on the lap, each with its own time limit counted down from the last. */
public class CheckpointStageTest extends EventHarness {

	static int limit() throws Exception {
		return ((Integer) field(race(), "timeLimit")).intValue();
	}

	/** The player drives through checkpoint i; the next limit is counted down from then on. */
	static void pass(final int i) throws Exception {
		place(GameState.player, ((int[]) field(race(), "checkpointSegments"))[i] - 10);
		waitFor("checkpoint " + (i + 1), 10000, new Condition() {
			public boolean holds() throws Exception {
				return ((Integer) field(race(), "currentIndex")).intValue() == Math.min(i + 1, 2)
						&& GameState.player.segmentIndex > ((int[]) field(race(), "checkpointSegments"))[i];
			}
		});
	}

	@Test
	public void missingATimeLimitLosesAndMakingAllThreeWins() throws Exception {
		toGarage();
		play(0, 3);
		assertTrue(race() instanceof CheckpointStage);
		int first = limit();
		pause(1500);
		assertTrue("counted down", limit() < first - 1000);
		pass(0);
		assertTrue("the second limit, 65 s", limit() > 60000);
		set(race(), "timeLimit", Integer.valueOf(1500)); // 63.5 s on without reaching checkpoint 2
		result();
		assertEquals(0, Settings.scores[0]);

		retry();
		assertEquals(33000, limit(), 1000);
		pass(0);
		pass(1);
		pass(2); // just before the line: the lap ends
		result();
		assertTrue(race().playerWon);
		assertPaid();
	}
}
