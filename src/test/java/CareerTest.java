/*
 * Checks that continuing a saved career reaches an open area, and that a new game clears the
 * progress and brings back the locks. The progress is seeded straight into GameConfig and Settings
 * rather than won in races. After that only keys and taps drive the game, and at() waits for each
 * page to settle before the next input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Continue and new game: the career menu, the area map, the events, the bike class pick, locks by progress. */
public class CareerTest extends GameHarness {




	@Test
	public void continueThenNewGameClearsTheCareerAndAnUnlockedEventStartsItsRace() throws Exception {
		toGarage();
		at(0);
		// a career as won races leave it: area 2 open, two events of area 1 won
		GameConfig.areaProgress[0] = 2;
		GameConfig.unlockedArea = 1;
		Settings.scores[1] = 500;
		GameConfig.careerStarted = true;
		key(DOWN);
		key(FIRE);
		at(2);
		assertEquals("career menu: play, garage", 20, ((int[]) garage("itemIds"))[1]);
		key(FIRE);
		at(8);
		item(1);
		at(9);
		assertEquals("area 2 is open", 1, GameConfig.currentArea);
		key(DOWN);
		// Area index 1 has progress 0, so DOWN finds no second unlocked event and the selection
		// stays at 0.
		assertEquals("its second event is locked", 0, garage("selectedIndex"));
		key(SOFT_LEFT);
		at(8);
		key(SOFT_LEFT);
		at(13);
		key(SOFT_LEFT);
		at(0);

		item(2);
		at(3);
		key(SOFT_LEFT);
		at(0);
		assertTrue("back keeps the career", GameConfig.careerStarted);
		assertEquals(2, GameConfig.areaProgress[0]);
		item(2);
		at(3);
		// Back from page 3 keeps the career, while a tap at 585,335 confirms the new game and
		// leads to page 13.
		tap(585, 335);
		at(13);
		assertFalse(GameConfig.careerStarted);
		assertEquals(0, GameConfig.unlockedArea + GameConfig.areaProgress[0] + Settings.scores[1]);

		key(DOWN);
		key(FIRE);
		at(10);
		key(RIGHT);
		key(FIRE);
		// FIRE on a locked class leaves the page unchanged.
		assertEquals("bike class 2 is locked", 10, GarageMenu.menuState);
		key(LEFT);
		key(FIRE);
		at(13);
		assertEquals(1, GameConfig.selectedBike);
		key(FIRE);
		at(8);
		key(DOWN);
		key(FIRE);
		assertEquals("area 2 is locked again", 8, GarageMenu.menuState);
		key(UP);
		key(FIRE);
		at(9);
		item(1);
		assertEquals("event 2 is locked", 9, GarageMenu.menuState);
		item(0);
		at(12);
		assertEquals(0, GameConfig.currentEvent);
		assertEquals(31, ((int[]) garage("itemIds"))[0]);
		key(FIRE);
		waitFor("the first race", 20000, showing(RaceScene.class));
	}
}
