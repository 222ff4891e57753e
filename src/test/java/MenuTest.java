/*
 * Exercises the garage main menu by touch and keys. It opens and closes each page, tries the
 * locked continue item and the quit question, toggles each option and checks its label, changes
 * the language, and scrolls and pages through help. Every test starts at page 0, and it passes
 * through toGarage only when another scene is showing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The garage main menu, options, help and about, by keys and touch. */
public class MenuTest extends GameHarness {



	static int shown(int i) throws Exception {
		return ((int[]) field(scene(), "itemIds"))[i];
	}


	/**
	 * Having a Player in the sound manager is the sign that music started, and its absence that it
	 * stopped; the wait lasts at most three seconds.
	 */
	static void music(final boolean playing) throws Exception {
		waitFor("the menu music " + (playing ? "starts" : "stops"), 3000,
				() -> (field(GameConfig.soundManager, "player") != null) == playing);
	}

	@Before
	public void toMainMenu() throws Exception {
		if (!(scene() instanceof GarageMenu)) {
			toGarage();
		}
		at(0);
	}

	@Test
	public void mainMenuOpensEachPageByTouchSkipsTheLockedContinueAndBackAsksToQuit() throws Exception {
		// pages[i] is the page that item i opens. Index 1 maps to 0 because continue has no career
		// to resume and stays on the main page.
		int[] pages = { 1, 0, 13, 4, 5, 6 };
		for (int i : new int[] { 0, 2, 3, 4, 5 }) {
			item(i);
			at(pages[i]);
			key(SOFT_LEFT);
			at(0);
		}
		item(1);
		pause(300);
		assertEquals("continue is locked without a career", 0, GarageMenu.menuState);
		key(UP);
		key(DOWN);
		assertEquals("keys skip the locked continue", 2, garage("selectedIndex"));
		key(UP);
		key(SOFT_LEFT);
		at(11);
		assertEquals("quit?", 38, shown(0));
		// On the quit page, a tap at 40,335 goes back to page 0, and the same spot on page 0 opens
		// the question again.
		tap(40, 335);
		at(0);
		tap(40, 335);
		at(11);
		key(SOFT_LEFT);
		at(0);
	}

	@Test
	public void optionsToggleMusicVibrationTiltAndTheLanguageMenuReloadsTextsAndHeadings() throws Exception {
		item(3);
		at(4);
		assertFalse("back at the sound prompt turned sound off", SoundManager.enabled);
		key(FIRE);
		assertTrue(SoundManager.enabled);
		assertEquals(6, shown(0));
		music(true);
		key(DOWN);
		key(FIRE);
		assertTrue("vibration on", GameConfig.vibrationOn);
		assertEquals(7, shown(1));
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertTrue("tilt on", MainMIDlet.tiltEnabled);
		assertEquals(64, shown(3));
		item(0);
		assertFalse(SoundManager.enabled);
		assertEquals(9, shown(0));
		music(false);
		item(1);
		assertFalse("vibration off", GameConfig.vibrationOn);
		assertEquals(10, shown(1));
		item(3);
		assertFalse("tilt off", MainMIDlet.tiltEnabled);
		assertEquals(65, shown(3));
		// The current first text and heading arrays are kept by reference. The later asserts pass
		// only if the language change puts arrays with different contents in their place.
		short[] text = ((short[][]) field(ImageFont.class, "strings"))[0];
		short[] heading = ((short[][]) field(BitmapFont.class, "lines"))[0];
		// Item 2 opens the language page 7, and choosing item 3 there returns to options.
		item(2);
		at(7);
		item(3);
		at(4);
		assertEquals("Italian", 4, Settings.language);
		assertFalse(java.util.Arrays.equals(text, ((short[][]) field(ImageFont.class, "strings"))[0]));
		assertFalse(java.util.Arrays.equals(heading, ((short[][]) field(BitmapFont.class, "lines"))[0]));
		key(SOFT_LEFT);
	}

	@Test
	public void helpScrollsToItsEndAndSwitchesPagesAboutReturns() throws Exception {
		item(4);
		at(5);
		key(DOWN);
		assertEquals(1, garage("scrollOffset"));
		// A tap at 600,224 scrolls down one step like DOWN. A tap at 600,180 later turns the page
		// and resets the scroll to 0.
		tap(600, 224);
		assertEquals(2, garage("scrollOffset"));
		assertEquals("the end of the help text", true, garage("atTextEnd"));
		key(DOWN);
		assertEquals("no scrolling past the end", 2, garage("scrollOffset"));
		key(UP);
		assertEquals(1, garage("scrollOffset"));
		tap(600, 180);
		assertEquals(2, garage("pageNumber"));
		assertEquals(0, garage("scrollOffset"));
		key(LEFT);
		assertEquals(1, garage("pageNumber"));
		tap(40, 335);
		at(0);
		// Keys skip the locked continue item, so four DOWNs from the first item pass 2, 3 and 4
		// and land on item 5, which opens page 6.
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		at(6);
		tap(40, 335);
	}
}
