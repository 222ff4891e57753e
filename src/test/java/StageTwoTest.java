import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stunt event: one lap against the clock, the trick points must reach the class threshold. */
public class StageTwoTest extends EventHarness {

	@Test
	public void losesWhenTheClockRunsOutAndWinsWithEnoughTrickPoints() throws Exception {
		toGarage();
		play(0, 1);
		assertTrue(race() instanceof StageTwo);
		set(race(), "target", Integer.valueOf(1500)); // 98.5 s of the 100 s gone
		result();
		assertEquals(0, Settings.scores[0]);

		retry();
		assertEquals(0, race().trickPoints);
		race().trickPoints = 150; // the stunt points of the lap so far; a last trick of 50 reaches 200
		waitFor("the jump", 20000, new Condition() {
			public boolean holds() {
				return GameState.player.inJump && GameState.player.jumpHeight > 5;
			}
		});
		key('*');
		waitFor("the landing", 10000, new Condition() {
			public boolean holds() {
				return !GameState.player.inJump;
			}
		});
		assertEquals(200, race().trickPoints);
		finish(1);
		assertTrue(race().playerWon);
		assertPaid();
	}
}
