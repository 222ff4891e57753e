/*
 * Drives area-0 races to their end and checks what follows. Career wins add prizes to the saved
 * scores and unlock events or areas, while quick-race wins save nothing. A loss offers info pages
 * and a restart, and the pause menu resumes, toggles, restarts and quits. Game state is static and
 * shared across tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The end of a RaceScene race (result, career progress, info pages) and its pause menu. */
public class RaceEndTest extends GameHarness {

	@BeforeClass
	public static void garage() throws Exception {
		toGarage();
	}

	/** A race of area 0 won: the rider a few points before the end of lap 3, far ahead. */
	static GameState win(boolean career) throws Exception {
		final GameState s = RaceDriveTest.race(career, 0);
		RaceDriveTest.go(s);
		// Three laps of segments minus five: with 100 segments the rider goes to 295 while the
		// rivals stay behind, so the player wins.
		RaceDriveTest.put(GameState.player, 3 * GameState.player.track.segments.length - 5, 0);
		waitFor("the result", 10000, () -> s.state == 4);
		assertTrue(s.playerWon);
		// Keys are sent only once the result counter reaches 3000, when the points page is up.
		waitFor("the points page", 5000, () -> (Integer) field(s, "resultShownTime") >= 3000);
		return s;
	}

	@Test
	public void aCareerWinAddsTheScoresUnlocksTheNextEventAndReturnsToTheEventPage() throws Exception {
		// Progress is left over from other tests, so it is reset to make this win move area 0 from
		// 0 to 1.
		GameConfig.areaProgress[0] = 0;
		GameConfig.unlockedArea = 0;
		int total = Settings.scores[0];
		int event = Settings.scores[1];
		GameState s = win(true);
		// For example, 120 jump + 80 trick + a 500 event prize gives 700, which is added to both
		// the total and the event score.
		int prize = s.jumpPoints + s.trickPoints + GameConfig.eventPrizes[0];
		assertEquals(total + prize, Settings.scores[0]);
		assertEquals(event + prize, Settings.scores[1]);
		RaceDriveTest.keys(FIRE);
		assertEquals("next event unlocked", 7, s.state);
		assertEquals(1, GameConfig.areaProgress[0]);
		RaceDriveTest.keys(FIRE);
		at(9);
	}

	@Test
	public void aWinThatCompletesAnAreaWithEnoughPointsUnlocksTheNextArea() throws Exception {
		// Six events done and the score exactly at the unlock threshold, so an equal score must
		// unlock area 1.
		GameConfig.areaProgress[0] = 6;
		GameConfig.unlockedArea = 0;
		Settings.scores[2] = GameConfig.areaUnlockScores[0];
		GameState s = win(true);
		RaceDriveTest.keys(FIRE);
		assertEquals("area unlocked", 7, s.state);
		assertEquals(1, GameConfig.unlockedArea);
		RaceDriveTest.keys(FIRE);
		at(8);
	}

	@Test
	public void aQuickRaceWinSavesNoPointsAndOkReturnsToTheMainMenu() throws Exception {
		int total = Settings.scores[0];
		win(false);
		RaceDriveTest.keys(FIRE);
		at(0);
		assertEquals(total, Settings.scores[0]);
	}

	@Test
	public void aLossOffersTheInfoPagesAndARestart() throws Exception {
		final GameState s = RaceDriveTest.race(false, 0);
		RaceDriveTest.go(s);
		int end = 3 * GameState.player.track.segments.length;
		for (int i = 0; i < 3; i++) {
			// Rivals one, three and five segments before the line, all ahead of the player 20
			// back.
			RaceDriveTest.put(GameState.opponents[i], end - 1 - 2 * i, 0);
		}
		RaceDriveTest.put(GameState.player, end - 20, 0);
		waitFor("the result", 10000, () -> s.state == 4);
		assertFalse(s.playerWon);
		waitFor("the points page", 5000, () -> (Integer) field(s, "resultShownTime") >= 3000);
		RaceDriveTest.keys(FIRE);
		assertEquals("info pages", 5, s.state);
		RaceDriveTest.keys(RIGHT);
		assertEquals(2, field(s, "infoPage"));
		RaceDriveTest.keys(FIRE);
		assertEquals("restart from the intro", 2, s.state);
		assertEquals(10, GameState.player.segmentIndex);
		assertEquals(-1, GameState.player.finishTime);
	}

	@Test
	public void pauseMenuResumesRestartsTogglesSoundAndVibrationAndQuitsWithConfirmation() throws Exception {
		final GameState s = RaceDriveTest.race(false, 0);
		RaceDriveTest.go(s);
		tap(600, 335); // the pause button
		RaceRivalsTest.menuKeys(s, FIRE);
		pause(300);
		assertEquals("resumed", 0, s.state);
		RaceDriveTest.keys(SOFT_RIGHT);
		boolean sound = SoundManager.enabled;
		boolean vibration = GameConfig.vibrationOn;
		// Each FIRE flips the setting under the cursor, checked against the values read before.
		RaceRivalsTest.menuKeys(s, DOWN, DOWN, FIRE, DOWN, FIRE);
		assertEquals(!sound, SoundManager.enabled);
		assertEquals(!vibration, GameConfig.vibrationOn);
		RaceRivalsTest.menuKeys(s, UP, UP, FIRE);
		assertEquals("restart from the intro", 2, s.state);
		assertEquals(10, GameState.player.segmentIndex);

		RaceDriveTest.go(s);
		RaceDriveTest.keys(SOFT_RIGHT);
		RaceRivalsTest.menuKeys(s, UP, FIRE);
		assertEquals("quit?", 6, s.state);
		// SOFT_LEFT leaves the quit prompt, and menuKeys waits for the pause menu before the next
		// FIRE.
		RaceDriveTest.keys(SOFT_LEFT);
		RaceRivalsTest.menuKeys(s, FIRE);
		RaceDriveTest.keys(FIRE);
		at(0);
	}
}
