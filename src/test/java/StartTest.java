import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHarness {

	@Test
	public void firstStartAsksTheLanguageThenTheSoundAndReachesTheGarage() throws Exception {
		assertEquals("first start shows the language menu", 0, MenuScene.state);
		toGarage();
		assertEquals(1, Settings.language);
		assertTrue("back at the sound prompt turns sound off", !SoundManager.enabled);
	}
}
