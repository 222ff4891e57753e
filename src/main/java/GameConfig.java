/*
 * Holds global static state shared by the scenes: screen size, the current view and scene, sound,
 * race settings, career progress, tables of prizes, trick values and area unlock scores, and UI
 * images that the static initializer loads once. It also has two helpers. projectToScreen maps a
 * world point to pixel coordinates through the shared camera, and createSpriteMesh builds a
 * textured quad mesh.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class GameConfig {
	public static int screenWidth;
	public static int screenHeight;
	public static GameView gameScreen = null;
	public static GameState currentScene;
	public static SoundManager soundManager = null;
	public static boolean vibrationOn = false;
	public static Settings gameData;
	public static long startTime = 0;
	public static int totalLaps = 3;
	public static int selectedBike = 1;
	public static javax.microedition.lcdui.Image okButtonImage;
	public static javax.microedition.lcdui.Image exitButtonImage;
	public static javax.microedition.lcdui.Image backgroundImage = null;
	public static javax.microedition.lcdui.Image sideStripImage = null;
	public static boolean careerStarted;
	public static int currentArea;
	public static int currentEvent;
	public static int unlockedArea;
	/**
	 * Three slots, the same number as the areaUnlockScores entries.
	 */
	public static int[] areaProgress = new int[3];
	public static boolean freePlay;

	// Available bike image paths
	public static String[] bikeImagePaths;

	public static int currentTrack;
	public static int totalScore;
	/**
	 * Indexed by currentEvent when RaceScene pays out a win; there are six entries.
	 */
	public static int[] eventPrizes;
	public static int[] trickValues;
	public static int[] areaUnlockScores;
	public static javax.microedition.lcdui.Image bikeModelImage;
	public static boolean careerComplete;
	public static javax.microedition.lcdui.Image downButtonImage;
	public static float tiltX;
	public static float tiltY;
	public static float tiltLimitX;
	public static float tiltLimitY;
	public static javax.microedition.lcdui.Image transitionImage;

	// Getter for totalLaps
	public static int getTotalLaps() {
		return totalLaps;
	}

	/**
	 * Counts in the same units as GameScene.frameCount, measured from startTime, and truncated to
	 * int.
	 */
	public static int getElapsedTime() {
		return (int) (GameScene.frameCount - startTime);
	}

	/**
	 * Multiplies the point by projection × inverse camera matrix, divides by w, and maps the
	 * resulting [-1, 1] range to pixels with y flipped because screen y grows downward. On a
	 * 240x320 screen, clipX 0.5 and clipY 0.5 give x = 0.5 × 120 + 120 = 180 and y = −0.5 × 160 +
	 * 160 = 80.
	 */
	public static int[] projectToScreen(float worldX, float worldY, float worldZ) {
		// The division is done in integers before the conversion, so an odd width of 241 gives a
		// centre of 120.
		float centerX = screenWidth / 2;
		float centerY = screenHeight / 2;

		Transform projTransform = new Transform();
		Transform viewTransform = new Transform();
		viewTransform.set(GameScene.cameraController.matrix);
		// The camera matrix places the camera in the world; its inverse takes world points into
		// view space.
		viewTransform.invert();
		GameScene.cameraController.camera.getProjection(projTransform);
		// postMultiply gives P·V, so the vertex is moved into view space first and then projected.
		projTransform.postMultiply(viewTransform);

		float[] vertex = new float[] { worldX, worldY, worldZ, 1.0f };
		projTransform.transform(vertex);

		float invW = 1.0f / vertex[3];
		float clipX = vertex[0] * invW;
		float clipY = vertex[1] * invW;

		int[] screenPos = new int[2];
		screenPos[0] = (int) (clipX * centerX + centerX);
		screenPos[1] = (int) (-clipY * centerY + centerY);

		return screenPos;
	}

	/**
	 * Builds a two-triangle quad from −1 to 1 in the XY plane at z 0, with the whole image as its
	 * texture. Of the arguments only textureImage is read by the body.
	 */
	public static final Mesh createSpriteMesh(int textureWidth, boolean isHorizontal, boolean isLoop, int frameCount,
			int xOffset, boolean isTransparent, Image2D textureImage) {
		VertexBuffer vertexBuffer = new VertexBuffer();
		CompositingMode compositingMode = new CompositingMode();
		compositingMode.setBlending(64);
		// With depth writes on and depth testing off, the sprite draws over whatever is already
		// there but still writes depth for geometry drawn after it.
		compositingMode.setDepthWriteEnable(true);
		compositingMode.setDepthTestEnable(false);

		Appearance appearance = new Appearance();
		appearance.setCompositingMode(compositingMode);

		Texture2D texture = new Texture2D(textureImage);
		appearance.setTexture(0, texture);

		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setCulling(160);
		polygonMode.setShading(164);
		polygonMode.setPerspectiveCorrectionEnable(false);
		appearance.setPolygonMode(polygonMode);

		// Four vertices of three components each, stored as single bytes; a scale of 1 and a zero
		// bias keep the byte values as they are.
		VertexArray positionArray = new VertexArray(4, 3, 1);
		byte[] vertices = new byte[12];
		vertices[0] = -1; // Top-left (x, y, z)
		vertices[1] = 1;
		vertices[2] = 0;
		vertices[3] = 1; // Top-right
		vertices[4] = 1;
		vertices[5] = 0;
		vertices[6] = 1; // Bottom-right
		vertices[7] = -1;
		vertices[8] = 0;
		vertices[9] = -1; // Bottom-left
		vertices[10] = -1;
		vertices[11] = 0;
		positionArray.set(0, 4, vertices);
		vertexBuffer.setPositions(positionArray, 1.0f, new float[] { 0, 0, 0 });

		VertexArray texCoordArray = new VertexArray(4, 2, 2);
		// Short values from 0 to 32 scaled by 1/32 give 0 to 1: top-left (0,0), top-right (1,0),
		// bottom-right (1,1), bottom-left (0,1).
		short[] texCoords = new short[] { 0, 0, 32, 0, 32, 32, 0, 32 };
		texCoordArray.set(0, 4, texCoords);
		vertexBuffer.setTexCoords(0, texCoordArray, 1.0f / 32, new float[] { 0, 0 });

		// Two strips of three indices each make one triangle apiece: 0-2-1 and 3-2-0.
		int[] indices = new int[] { 0, 2, 1, 3, 2, 0 };
		TriangleStripArray triangleStripArray = new TriangleStripArray(indices, new int[] { 3, 3 });

		return new Mesh(vertexBuffer, triangleStripArray, appearance);
	}

	// Static initializer block
	static {
		// Initialize arrays
		bikeImagePaths = new String[] { "/bike1", "/bike2", "/bike3", "/bike4" };
		currentTrack = 1;
		totalScore = 0;
		eventPrizes = (new int[] { 200, 200, 400, 300, 400, 500 });
		trickValues = (new int[] { 30, 50, 35, 30, 40, 20 });
		areaUnlockScores = (new int[] { 7000, 11000, 12000 });

		// Initialize images
		bikeModelImage = null;
		downButtonImage = null;
		transitionImage = null;

		// Every image is loaded inside one try block, so the first load that throws skips all
		// later ones and leaves them null, while those already loaded stay set.
		try {
			// Load all images
			okButtonImage = Image.createImage("/7s_ok.png");
			exitButtonImage = Image.createImage("/7s_exit.png");
			backgroundImage = Image.createImage("/7s_Background.png");
			bikeModelImage = Image.createImage("/7s_model1.png");
			downButtonImage = Image.createImage("/7s_down.png");
			sideStripImage = Image.createImage("/7s_verticalStrip.png");
			transitionImage = Image.createImage("/7s_Trans.png");
		} catch (Exception imageException) {
			// Images that fail to load are left as they are
		}
	}
}
