/*
 * Shows an animated loading screen on its own thread. While running is true, each pass clears the
 * screen, draws text 41 centred a quarter of the way down, draws the red, yellow or green light
 * image in the centre, flushes the GameView and sleeps 600 ms. Callers call start(), later clear
 * running to stop the loop, and then call release() to drop the references.
 */
import javax.microedition.lcdui.Image;

public final class LoadingScreen implements Runnable {
	private Thread thread = null;
	private GameView view;
	public boolean running = false;

	private Image redLight = null;
	private Image greenLight = null;
	private Image yellowLight = null;

	private int frame = 0;

	public LoadingScreen(GameView view) {
		this.view = view;
		try {

			redLight = Image.createImage("/7s_red.png");
			yellowLight = Image.createImage("/7s_yellow.png");
			greenLight = Image.createImage("/7s_green.png");
		} catch (Exception exception) {
		}
	}

	public final void start() {
		// Set before the thread starts so the loop does not exit straight away.
		running = true;
		frame = 0;
		thread = new Thread(this);
		thread.start();
	}

	public final void run() {
		while (running) {

			GameScene.graphics.setColor(0);
			GameScene.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			GameScene.textFont.drawPlain(41, (GameConfig.screenWidth >> 1) - (ImageFont.measure(41) >> 1),
					GameConfig.screenHeight >> 2);

			// Wraps frame to 0, 1 or 2, so the lights go red, yellow, green and repeat, one step
			// per 600 ms pass.
			if (frame > 2) {
				frame = 0;
			}
			switch (frame) {
			case 0:
				GameScene.graphics.drawImage(redLight, (GameConfig.screenWidth >> 1) - (redLight.getWidth() >> 1),
						(GameConfig.screenHeight >> 1) - (redLight.getHeight() >> 1), 0);
				break;
			case 1:
				GameScene.graphics.drawImage(yellowLight, (GameConfig.screenWidth >> 1) - (yellowLight.getWidth() >> 1),
						(GameConfig.screenHeight >> 1) - (yellowLight.getHeight() >> 1), 0);
				break;
			case 2:
				GameScene.graphics.drawImage(greenLight, (GameConfig.screenWidth >> 1) - (greenLight.getWidth() >> 1),
						(GameConfig.screenHeight >> 1) - (greenLight.getHeight() >> 1), 0);
				break;
			}

			// An interrupted sleep is only logged, and the loop keeps going for as long as running
			// stays true.
			try {
				frame++;
				view.flushGraphics();
				Thread.sleep(600);
			} catch (Exception err) {
				System.out.println(new StringBuffer().append("loading   ").append(err).toString());
			}
		}
	}

	/**
	 * The loop reads the images and view on every pass, so running should be cleared before these
	 * references are dropped.
	 */
	public final void release() {
		thread = null;
		redLight = null;
		greenLight = null;
		yellowLight = null;
		view = null;
	}
}
