import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.BeforeClass;

/**
 * Starts the game once per test class (each class runs in a fresh JVM) inside MicroEmulator's
 * headless host, as a player's phone would, and drives it through GameView's key and pointer
 * handlers while MainMIDlet's own loop runs the frames.
 */
public abstract class GameHarness {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds() throws Exception;
	}

	@BeforeClass
	public static void startGame() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Thread host = new Thread(new Runnable() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
						"--device", "device/device.xml", "MainMIDlet" });
			}
		});
		host.setDaemon(true);
		host.start();
		// GameConfig loads its images in its static block: touch it only once the MIDlet exists
		waitFor("the MIDlet starts", 20000, new Condition() {
			public boolean holds() {
				return GameView.midlet != null;
			}
		});
		waitFor("the fonts load", 20000, new Condition() {
			public boolean holds() {
				return GameScene.textFont != null && GameScene.headingFont != null;
			}
		});
	}

	static void waitFor(String what, long millis, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			Thread.sleep(10);
		}
	}

	static void pause(long millis) throws InterruptedException {
		Thread.sleep(millis);
	}

	static GameView view() {
		return GameConfig.gameScreen;
	}

	static void key(int code) throws InterruptedException {
		view().keyPressed(code);
		pause(60);
		view().keyReleased(code);
		pause(60);
	}

	static void tap(int x, int y) throws InterruptedException {
		view().pointerPressed(x, y);
		pause(60);
		view().pointerReleased(x, y);
		pause(60);
	}

	/** A private field of the game, read the way a debugger would. */
	static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		while (true) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	static GameScene scene() throws Exception {
		return (GameScene) field(view(), "scene");
	}

	/** The scene running its frames (GameView state 0) is of the given type. */
	static Condition showing(final Class<?> type) {
		return new Condition() {
			public boolean holds() throws Exception {
				return type.isInstance(scene()) && ((Integer) field(view(), "state")).intValue() == 0;
			}
		};
	}

	/** The garage shows page state, its items in place and ready for input. */
	static void at(final int state) throws Exception {
		waitFor("garage page " + state, 20000, new Condition() {
			public boolean holds() throws Exception {
				return showing(GarageMenu.class).holds() && GarageMenu.menuState == state && !Projectiles.running
						&& ((Integer) garage("pendingState")).intValue() == -1;
			}
		});
	}

	static Object garage(String name) throws Exception {
		return field(scene(), name);
	}

	/** A tap on garage menu item i. */
	static void item(int i) throws InterruptedException {
		tap(110, Projectiles.yPositions[i] + 5);
	}

	/** First start: English, sound off, the logos and the poster, then the garage main menu. */
	static void toGarage() throws Exception {
		waitFor("the language menu", 10000, showing(MenuScene.class));
		waitFor("the menu items stop", 5000, new Condition() {
			public boolean holds() {
				return MenuScene.pendingState == -1 && !Projectiles.running;
			}
		});
		key(FIRE);
		waitFor("the sound prompt", 5000, new Condition() {
			public boolean holds() {
				return MenuScene.state == 1 && MenuScene.pendingState == -1 && !Projectiles.running;
			}
		});
		key(SOFT_LEFT);
		waitFor("the poster", 15000, new Condition() {
			public boolean holds() {
				return MenuScene.state == 4;
			}
		});
		key(FIRE);
		waitFor("the garage", 10000, showing(GarageMenu.class));
		at(0);
	}
}
