import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

/**
 * Shared steps of the career event tests: from the garage through the career menus into an event,
 * the race start, and shortcuts of long drives that put riders where driving would bring them.
 */
public abstract class EventHarness extends GameHarness {

	static GameState race() {
		return GameConfig.currentScene;
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/**
	 * Career: new game, play, the area (bike class), the event, its rules page, then the race start.
	 * The progress a player would have won so far (areas and events unlocked) is set first.
	 */
	static void play(int area, int event) throws Exception {
		GameConfig.unlockedArea = area;
		GameConfig.areaProgress[area] = event;
		at(0);
		key(DOWN);
		key(FIRE);
		at(13);
		key(FIRE);
		at(8);
		for (int i = 0; i < area; i++) {
			key(DOWN);
		}
		key(FIRE);
		at(9);
		for (int i = 0; i < event; i++) {
			key(DOWN);
		}
		key(FIRE);
		at(12);
		key(FIRE);
		start();
	}

	/** The intro camera orbits until the start is accepted; then the countdown runs into the race. */
	static void start() throws Exception {
		waitFor("the intro orbit", 20000, new Condition() {
			public boolean holds() throws Exception {
				return race() != null && showing(race().getClass()).holds() && race().state == 2
						&& race().introCameraPhase == 1;
			}
		});
		while (race().state == 2) {
			key(FIRE);
		}
		waitFor("the race", 10000, new Condition() {
			public boolean holds() {
				return race().state == 0;
			}
		});
	}

	/** Puts a rider on track point seg of its lap (seg counts on over laps), as driving there would. */
	static void place(Rider r, int seg) {
		Vector3 p = race().track.segments[seg % points()].position;
		place(r, p.x, p.y, p.z, seg);
	}

	/** Puts a rider at x, y, z on track point seg: its lap count, distance and track slab. */
	static void place(Rider r, float x, float y, float z, int seg) {
		Vector3 f = race().track.segments[seg % points()].forward;
		r.placeAt(x, y, z, MathUtil.angle(f.x, f.z));
		r.segmentIndex = seg;
		r.distanceCovered = 10 * (seg - 10);
		r.segment = seg % points();
	}

	static int points() {
		return race().track.segments.length;
	}

	/** The player drives into lap `lap`. */
	static void newLap(final int lap) throws Exception {
		place(GameState.player, (lap - 1) * points() - 8);
		waitFor("lap " + lap, 10000, new Condition() {
			public boolean holds() {
				return GameState.player.segmentIndex > (lap - 1) * points();
			}
		});
		pause(200);
	}

	/** The player drives over the line that ends lap `lap` and stops: the result shows. */
	static void finish(int lap) throws Exception {
		place(GameState.player, lap * points() - 20);
		result();
	}

	static void result() throws Exception {
		waitFor("the result", 15000, new Condition() {
			public boolean holds() {
				return race().state == 4;
			}
		});
	}

	/** A lost event: the result, then the info pages, then the retry from the intro. */
	static void retry() throws Exception {
		assertFalse(race().playerWon);
		waitFor("the result takes input", 10000, new Condition() {
			public boolean holds() throws Exception {
				return ((Integer) field(race(), "resultShownTime")).intValue() >= 3000;
			}
		});
		key(FIRE);
		assertEquals("info pages", 5, race().state);
		key(FIRE);
		start();
	}

	/** A won event pays points, trick points and the event's prize into the career scores. */
	static void assertPaid() {
		int paid = race().jumpPoints + race().trickPoints + GameConfig.eventPrizes[GameConfig.currentEvent];
		assertEquals(paid, Settings.scores[0]);
		assertEquals(paid, Settings.scores[1 + 6 * GameConfig.currentArea + GameConfig.currentEvent]);
	}
}
