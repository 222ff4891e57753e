/*
 * Plays the first start by touch. It goes through the loading screen, the language choice, the
 * sound prompt, two timed logos and the poster into the garage, then hides and reshows the app.
 * The methods run in name order because each continues from the screen the previous one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first start, by touch: loading screen, languages, sound prompt, logos, poster, garage; then hiding. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {

	static void menuAt(final int state) throws Exception {
		// A screen counts as reached only with no change pending (-1) and no item still sliding
		// in.
		waitFor("start screen " + state, 10000, () -> MenuScene.state == state && MenuScene.pendingState == -1
				&& !Projectiles.running);
	}

	static Player music() throws Exception {
		// Reads the sound manager's player by reflection; after hiding it is null.
		return (Player) field(GameConfig.soundManager, "player");
	}

	@Test
	public void a_loadingScreenThenTheFiveLanguagesAndATappedOneLoadsItsTexts() throws Exception {
		waitFor("the loading screen draws", 5000, () -> {
			Object loading = field(view(), "preloader");
			return loading != null && ((Integer) field(loading, "frame")) > 0;
		});
		menuAt(0);
		assertEquals(5, Projectiles.count);
		assertEquals(15, ((int[]) field(scene(), "itemIds"))[4]);
		// Row 0 of the texts is copied before the tap so the reload into that same row can be
		// detected.
		short[] english = ((short[][]) field(ImageFont.class, "strings"))[0];
		tap(110, Projectiles.yPositions[1] + 5);
		menuAt(1);
		assertEquals("German", 2, Settings.language);
		assertFalse(java.util.Arrays.equals(english, ((short[][]) field(ImageFont.class, "strings"))[0]));
	}

	@Test
	public void b_okTurnsSoundOnThenTwoLogosOfThreeSecondsThePosterAndATouchOpensTheGarage() throws Exception {
		tap(585, 335);
		assertTrue(SoundManager.enabled);
		menuAt(2);
		long shown = System.currentTimeMillis();
		menuAt(3);
		menuAt(4);
		long logos = System.currentTimeMillis() - shown;
		// The window from 5900 to 9000 ms leaves slack for timing around two logos of three
		// seconds each.
		assertTrue("two logos of 3 s: " + logos, logos >= 5900 && logos < 9000);
		tap(320, 180);
		waitFor("the garage main menu", 10000, showing(GarageMenu.class));
		assertEquals(0, GarageMenu.menuState);
		assertEquals("menu music", Player.STARTED, music().getState());
	}

	@Test
	public void c_hidingShowsThePauseScreenAndStopsTheMusicUntilATouch() throws Exception {
		view().hideNotify();
		assertEquals(3, field(view(), "state"));
		assertEquals(null, music());
		// While hidden, only a tap resumes.
		key(FIRE);
		assertEquals("keys do not resume", 3, field(view(), "state"));
		tap(320, 180);
		waitFor("the menu runs again", 2000, showing(GarageMenu.class));
		assertEquals(Player.STARTED, music().getState());
		// A key pressed and released while hidden must not stay in the held-key mask.
		assertEquals("a key pressed and released while hidden is not held", 0, GameView.heldKeys);
	}
}
