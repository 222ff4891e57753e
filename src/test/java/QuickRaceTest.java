/*
 * Follows the quick race path: picking among four bikes by keys and taps with wraparound, paging
 * through the chosen event's info, and confirming into that bike's race scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quick race: the garage with the four bikes, the event info pages, then the race scene of that bike. */
public class QuickRaceTest extends GameHarness {



	@Test
	public void fourBikesByKeysAndTouchTheirInfoPagesAndOkStartsTheirRace() throws Exception {
		toGarage();
		at(0);
		key(FIRE);
		at(1);
		assertEquals(4, ((Object[]) garage("bikeModels")).length);
		assertEquals(1, garage("bikeIndex"));
		key(LEFT);
		assertEquals("left of the first is the last", 4, garage("bikeIndex"));
		// Taps at 600,180 and 30,180 step the bike right and left; from bike 4, a right step wraps
		// to 1.
		tap(600, 180);
		assertEquals(1, garage("bikeIndex"));
		key(RIGHT);
		tap(600, 180);
		tap(30, 180);
		assertEquals(2, garage("bikeIndex"));
		key(SOFT_RIGHT);
		at(12);
		assertTrue(GameConfig.freePlay);
		assertEquals(1, GameConfig.currentEvent);
		assertEquals("track", 3, GameConfig.currentTrack);
		assertEquals("its rules text", 32, ((int[]) garage("itemIds"))[0]);
		assertEquals(1, garage("pageNumber"));
		key(DOWN);
		assertEquals("the text fits: no scrolling", 0, garage("scrollOffset"));
		key(RIGHT);
		assertEquals(2, garage("pageNumber"));
		tap(30, 180);
		assertEquals(1, garage("pageNumber"));
		key(SOFT_LEFT);
		at(1);
		assertEquals(2, garage("bikeIndex"));
		// A tap at 585,335 acts as OK, first to the info pages, then into the race.
		tap(585, 335);
		at(12);
		tap(585, 335);
		waitFor("the race of bike 2", 20000, showing(StageTwo.class));
	}
}
