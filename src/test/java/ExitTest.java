import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The exit confirmation quits through MainMIDlet.shutdown, which saves what the next start reads back. */
public class ExitTest extends GameHarness {

	@Test
	public void okAtTheQuitQuestionSavesLanguageScoresAndCareerForTheNextStart() throws Exception {
		toGarage();
		Settings.scores[1] = 1234;
		Settings.scores[19] = 1234;
		GameConfig.areaProgress[0] = 6;
		GameConfig.unlockedArea = 1;
		GameConfig.careerStarted = true;
		tap(40, 335);
		waitFor("the quit question", 5000, () -> GarageMenu.menuState == 11 && !Projectiles.running);
		tap(585, 335);
		waitFor("the game ends", 5000, () -> GameConfig.gameScreen == null);
		assertNull(GameView.midlet);

		// what the next start finds: the statics of a fresh program, then the saved record
		Settings.language = 0;
		Settings.scores = new int[22];
		GameConfig.areaProgress = new int[3];
		GameConfig.unlockedArea = 0;
		GameConfig.careerStarted = false;
		new Settings();
		assertEquals("English", 1, Settings.language);
		assertEquals(1234, Settings.scores[1]);
		assertEquals(1234, Settings.scores[19]);
		assertEquals(6, GameConfig.areaProgress[0]);
		assertEquals(1, GameConfig.unlockedArea);
		assertTrue("continue is open", GameConfig.careerStarted);
		new MenuScene();
		assertEquals("the start skips to the sound prompt", 1, MenuScene.pendingState);
	}
}
