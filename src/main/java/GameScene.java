/*
 * Abstract base for game scenes: subclasses supply the update, render, HUD, load and unload steps.
 * Static fields hold the shared graphics contexts, fonts, camera controller and frame timer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

public abstract class GameScene
{

	public static Graphics graphics = null;

	public static Graphics3D graphics3D = null;

	public static Background background = new Background();

	public abstract void update();

	public abstract void render();

	public abstract void drawHud();

	public abstract void load();

	public abstract void unload();

	public static int frameTime = 0;
	public static int frameCount = 0;
	public static long currentTime = 0;

	private static long lastTime = 0;

	public static ImageFont textFont;
	public static ImageFont numberFont;

	public static BitmapFont headingFont;

	public static CameraController cameraController;

	public final void updateTimer()
	{
		// Call resetTimer first: currentTime starts at 0, so the first gap would otherwise be the
		// whole clock value.
		lastTime = currentTime;
		currentTime = System.currentTimeMillis();
		frameTime = (int)(currentTime - lastTime);

		// frame rate counter
		fpsAccum += frameTime;
		++fpsFrames;
		if (fpsAccum >= 1000)
		{
			// Subtracting rather than zeroing keeps the overshoot, e.g. 1030 ms leaves 30.
			fpsAccum -= 1000;
			fpsFrames = 0;
		}
	}
	
	private int fpsFrames = 0;
	private int fpsAccum = 0;

	public static void resetTimer()
	{
		currentTime = System.currentTimeMillis();
		lastTime = currentTime;
		frameTime = 0;
	}

}
