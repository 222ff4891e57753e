/*
 * Plays one looping MIDI track at a time and remembers its id, so resume can start it again and
 * release forgets it. enabled only decides whether a player is created; the id is remembered even
 * with sound off.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {

	public static boolean enabled = false;

	private static final String[] TRACKS = { null, "/menu.mid", "/race.mid" };

	private Player player;

	private int current = 0;

	// 1 = menu music, 2 = race music
	public final void play(int id) {
		// Closing any current player first means at most one Player exists.
		stop();
		current = id;
		if (!enabled) {
			return;
		}
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(TRACKS[id]), "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			System.out.println("sound: " + e);
			player = null;
		}
	}

	public final void stop() {
		if (player != null) {
			try {
				player.stop();
				player.close();
			} catch (Exception e) {
				System.out.println("sound: " + e);
			}
			player = null;
		}
	}

	// Plays the remembered music again.
	public final void resume() {
		if (current != 0) {
			play(current);
		}
	}

	public final void release() {
		stop();
		current = 0;
	}
}
