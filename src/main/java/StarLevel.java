/*
 * Runs a star-collecting level on top of GameState. setupLevel picks, by area, the star positions,
 * the checkpoint indices and the required hit count, and resetRace turns the positions into a
 * MeshRenderer. Each update moves a window of star indices along the checkpoints.
 * resolveCollisions and render work only inside that window, counting the stars the player touches
 * and playing a sprite effect. Once the player has finished and nearly stopped, the level is won
 * if enough stars were hit, and the score tables are credited.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;

public final class StarLevel extends GameState
{
	private SpriteAnimation effect = null;

	/**
	 * Stars collected this run; it is compared with requiredHits[levelIndex] at the end.
	 */
	private int hitCount;

	/**
	 * Half-open range [startIndex, endIndex) of star indices (not float offsets) that are drawn
	 * and tested for hits.
	 */
	private int startIndex, endIndex;

	private boolean effectPlaying;

	private MeshRenderer track;

	private float[] vertices;

	/**
	 * Star indices that split the track into chunks; element 0 stays 0 from array initialisation.
	 */
	private int[] checkpoints;

	/**
	 * Indexed by levelIndex, which setupLevel sets equal to the area, so area 1 needs 30 stars.
	 */
	private int[] requiredHits =
	{
		25, 30, 25
	};

	private int levelIndex = 0;
	private Image starImage = null;


	public StarLevel(int unusedArg)
	{
		super(0);

		GameConfig.totalLaps = 1;
		try
		{
			// If the image fails to load, the error is printed and starImage stays null.
			starImage = Image.createImage("/7s_Star.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void resetRace()
	{
		// Runs first so that vertices exists before the renderer is sized at one star per three
		// floats; setupLevel allocates a fresh array on each call.
		setupLevel();
		try
		{
			Node node = ModelLoader.load("/star.m3g");
			track = new MeshRenderer((Mesh)node, (vertices.length / 3));
			track.setVertices(vertices);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println("initLevel:" + ex);
		}

		super.resetRace();

		// Set after super.resetRace so this value is the one kept.
		GameState.player.raceRank = 1;

		hitCount = 0;

		hitCount = 0;

		GameConfig.totalLaps = 1;
		effectPlaying = false;
		startIndex = 0;
		// The first window covers the first chunk, e.g. stars 0 to 3 in area 0.
		endIndex = checkpoints[1];
	}

	public final void load()
	{
		setupLevel();

		super.load();
		// The level data must be set up before super.load and the window below are used.
		effect = new SpriteAnimation(ModelLoader.load("/stareffect.m3g"));

		startIndex = 0;
		endIndex = checkpoints[1];
	}

	public final void resolveCollisions()
	{
		super.resolveCollisions();

		boolean hit = false;

		float dx;
		float dy;
		float dz;

		MeshRenderer starMesh = track;
		float posX = player.posX;
		// The player's point is raised by 10 units before the distance test.
		float posY = player.posY + 10;
		float posZ = player.posZ;
		int limit = endIndex;
		int first = startIndex;
		// Three floats per star, so star i starts at float offset i * 3.
		int offset = first * 3;
		for (int i = first; i < limit; i++)
		{
			dx = (starMesh.vertices[offset] - posX);
			dy = (starMesh.vertices[offset + 1] - posY);
			dz = (starMesh.vertices[offset + 2] - posZ);
			// The squared distance is compared with 400, i.e. within 20 units. For example, dx 12
			// and dz 15 give 369, a hit, while dx 16 and dz 13 give 425, a miss.
			hit = ((dx * dx) + (dz * dz) + (dy * dy)) < 400;

			if (hit)
			{
				// The collected star is moved to the origin so it is not drawn in place or hit
				// there again; at most one star is taken per call.
				starMesh.vertices[offset] = 0;
				starMesh.vertices[offset + 1] = 0;
				starMesh.vertices[offset + 2] = 0;
				break;
			}

			offset += 3;
		}

		if (hit)
		{
			hitCount ++;
			// Restarts the sprite effect from its first frame; render plays it while effectPlaying
			// holds.
			effect.rewind();
			// boa, acertou um ponto
			effectPlaying = true;
		}
	}

	public final void update()
	{
		super.update();

		switch (state)
		{
			case 0:

				//faz trecho para a frente
				if (currentChunk < checkpoints.length - 1)
				{
					// The window spans the current chunk and the next one. For example,
					// currentChunk 3 in area 0 gives stars 14 to 20 (end 21). The bounds checks
					// keep the last valid values near the end of the track.
					startIndex = checkpoints[currentChunk];
				}

				if (currentChunk + 2 < checkpoints.length)
				{
					endIndex = checkpoints[currentChunk + 2];
				}

				//moto parada: fim da fase
				if (GameState.player.finishTime >= 0 && GameState.player.speed <= 1.0f)
				{
					if (hitCount >= requiredHits[levelIndex])
					{
						playerWon = true;
						if (!GameConfig.freePlay)
						{
							// Only scored outside free play: jump and trick points plus the prize
							// for the current event.
							int earned = jumpPoints + trickPoints + GameConfig.eventPrizes[GameConfig.currentEvent];
							GameConfig.totalScore += earned;
							Settings.scores[0] += earned;
							//pontos por moto e pista
							if (GameConfig.currentArea == 0)
							{
								// Per-area blocks of scores start at 1, 7 and 13, each offset by
								// the event, e.g. area 1 with event 2 credits scores[9].
								Settings.scores[1 + GameConfig.currentEvent] += earned;
							}
							else if (GameConfig.currentArea == 1)
							{
								Settings.scores[7 + GameConfig.currentEvent] += earned;
							}
							else if (GameConfig.currentArea == 2)
							{
								Settings.scores[13 + GameConfig.currentEvent] += earned;
							}
						}
					}
					else
					{
						playerWon = false;
					}

					GameConfig.soundManager.stop();
					// The state changes after the sound stops; update acts only while state is 0.
					state = 4;
				}
				break;
		}
	}

	public final void render()
	{
		super.render();

		// Draws only the stars inside the current window.
		track.render(startIndex, endIndex);


		if (effectPlaying)
		{
			// Copying the camera transform first makes the sprite turn the same way as the camera
			// before it is scaled and moved above the player.
			CameraController.transform.get(effect.matrix);

			effect.scale(3.0f, 3.0f, 3.0f);
			effect.setPosition(player.posX, player.posY + 12, player.posZ);

			// Playback continues while advance returns true.
			effectPlaying = effect.advance(1000);
		}

		// Ends 3D drawing for the frame, after the track and the effect have been drawn.
		GameScene.graphics3D.releaseTarget();
	}

	public final void drawHud()
	{
		super.drawHud();

		if (state == 0)
		{

			// HUD counters are drawn only while the level is running, placed to the left of the
			// side strip image: the hit count, the required count and the star icon.
			GameScene.graphics.drawRegion(bigLapPosFont, 65, 0, 23, 25, 0,
								 (GameConfig.screenWidth - 47) - GameConfig.sideStripImage.getWidth(),
								 scoreImage.getHeight() + 2, 0);
			drawText(hitCount, (GameConfig.screenWidth - 50) - GameConfig.sideStripImage.getWidth(),
					  scoreImage.getHeight() + 2, 3);

			GameScene.numberFont.drawNumber(requiredHits[levelIndex], (GameConfig.screenWidth) - GameConfig.sideStripImage.getWidth(),
										 scoreImage.getHeight() + 5);
			
			GameScene.graphics.drawImage(starImage,GameConfig.screenWidth-150  - GameConfig.sideStripImage.getWidth(), scoreImage.getHeight() + 2, 0);
		}
	}

	public final void unload()
	{
		super.unload();
		// Drops the level's renderer, effect and image so they can be collected.
		effect = null;
		track = null;

		starImage = null;
	}

	private void setupLevel()
	{
		hitCount = 0;
		effectPlaying = false;

		// currentArea must be 0, 1 or 2; any other value leaves checkpoints and vertices as they
		// were, which is null on the first call.
		switch (GameConfig.currentArea)
		{

			// Area 0: twelve checkpoints ending at star 54, played on track 1.
			case 0:
				levelIndex = 0;

				checkpoints = new int[12];
				checkpoints[1] = 4;
				checkpoints[2] = 10;
				checkpoints[3] = 14;
				checkpoints[4] = 18;
				checkpoints[5] = 21;
				checkpoints[6] = 25;
				checkpoints[7] = 32;
				checkpoints[8] = 38;
				checkpoints[9] = 45;
				checkpoints[10] = 51;
				checkpoints[11] = 54;
				// x, y, z triples, one star each.
				vertices = new float[]
				{
					-396.0f,
					13.0f,
					-938.5f,
					-526.13f,
					13.0f,
					-938.5f,
					-709.10516f,
					42.06197f,
					-938.52954f,
					-773.7103f,
					68.17576f,
					-938.52954f,
					-820.91785f,
					23.248564f,
					-938.52954f,
					-983.4547f,
					50.247463f,
					-938.52954f,
					-1031.3694f,
					18.86068f,
					-938.52954f,
					-1122.8287f,
					13.0f,
					-938.52954f,
					-1431.0391f,
					13.0f,
					-821.9394f,
					-1452.6061f,
					13.0f,
					-648.0856f,
					-1386.7637f,
					13.0f,
					-496.55215f,
					-1196.607f,
					13.0f,
					-339.18936f,
					-872.6333f,
					44.903652f,
					-375.20612f,
					-787.54626f,
					81.17157f,
					-386.58008f,
					-733.62366f,
					26.37028f,
					-392.3232f,
					-573.7523f,
					65.20455f,
					-405.75525f,
					-533.1111f,
					30.086891f,
					-409.04022f,
					-347.1881f,
					30.086891f,
					-427.75565f,
					-347.1881f,
					30.086891f,
					-427.75565f,
					-0.153506f,
					13.0f,
					-310.55273f,
					110.973206f,
					13.0f,
					-32.05001f,
					-116.76795f,
					13.0f,
					212.15436f,
					-356.85654f,
					13.0f,
					128.46635f,
					-555.78705f,
					13.0f,
					109.25926f,
					-577.73804f,
					13.0f,
					312.3056f,
					-424.08133f,
					67.67755f,
					498.8887f,
					-371.1088f,
					89.75975f,
					560.1382f,
					-333.36972f,
					37.952805f,
					594.85516f,
					-259.25f,
					53.031487f,
					688.21826f,
					-219.1657f,
					13.0f,
					729.1313f,
					-125.2262f,
					13.0f,
					835.77875f,
					71.6071f,
					13.0f,
					932.60803f,
					198.59633f,
					13.0f,
					772.2841f,
					231.931f,
					13.0f,
					607.1981f,
					381.14334f,
					13.0f,
					438.9374f,
					595.4377f,
					13.0f,
					377.03015f,
					723.36096f,
					13.0f,
					352.1562f,
					807.1221f,
					13.0f,
					426.4349f,
					963.5815f,
					13.0f,
					453.30167f,
					1107.3977f,
					13.0f,
					603.4395f,
					1230.6688f,
					13.0f,
					775.7029f,
					1409.2538f,
					13.0f,
					804.1501f,
					1466.1482f,
					13.0f,
					597.1179f,
					1372.9047f,
					38.81579f,
					381.34927f,
					1363.2484f,
					72.25162f,
					314.19122f,
					1342.2421f,
					18.638203f,
					259.22287f,
					1307.1322f,
					43.748028f,
					137.74623f,
					1271.1847f,
					13.0f,
					-16.598415f,
					1213.0487f,
					53.61619f,
					-239.10188f,
					1189.527f,
					85.68779f,
					-319.13596f,
					1175.1493f,
					30.532183f,
					-366.68506f,
					1142.394f,
					13.0f,
					-455.35278f,
					1055.725f,
					13.0f,
					-727.37854f,
					841.716f,
					13.0f,
					-898.16345f,
					626.9969f,
					13.0f,
					-935.18976f
				};
				GameConfig.currentTrack = 1;

				break;
			// Area 1: fifteen checkpoints ending at star 64, played on track 3.
			case 1:
				levelIndex = 1;
				checkpoints = new int[15];

				checkpoints[1] = 2;
				checkpoints[2] = 6;
				checkpoints[3] = 12;
				checkpoints[4] = 21;
				checkpoints[5] = 28;
				checkpoints[6] = 33;
				checkpoints[7] = 41;
				checkpoints[8] = 46;
				checkpoints[9] = 49;
				checkpoints[10] = 52;
				checkpoints[11] = 55;
				checkpoints[12] = 60;
				checkpoints[13] = 63;
				checkpoints[14] = 64;
				vertices = new float[]
				{
					-536.5f,
					13.0f,
					-1566.0f,
					-725.3883f,
					13.0f,
					-1565.9485f,
					-976.1898f,
					13.0f,
					-1565.9485f,
					-1160.7245f,
					88.33598f,
					-1571.785f,
					-1235.8284f,
					13.0f,
					-1575.7316f,
					-1483.4426f,
					13.0f,
					-1453.0793f,
					-1486.1317f,
					13.0f,
					-1172.073f,
					-1346.081f,
					13.0f,
					-1056.5107f,
					-1206.859f,
					25.218674f,
					-990.49457f,
					-1102.4147f,
					68.32961f,
					-945.88086f,
					-958.0636f,
					38.09458f,
					-876.296f,
					-842.6002f,
					13.0f,
					-807.369f,
					-687.803f,
					31.0f,
					-748.5506f,
					-638.65656f,
					31.0f,
					-735.6902f,
					-554.4986f,
					71.012886f,
					-687.55853f,
					-455.71725f,
					15.0f,
					-631.8156f,
					-350.13022f,
					13.0f,
					-537.57465f,
					-289.06088f,
					13.0f,
					-404.65903f,
					-362.7033f,
					13.0f,
					-306.7685f,
					-381.8702f,
					28.989803f,
					-172.09737f,
					-436.74057f,
					56.952866f,
					-78.02168f,
					-531.4232f,
					23.115028f,
					116.110176f,
					-602.05566f,
					13.0f,
					262.76233f,
					-661.01373f,
					30.762083f,
					367.46185f,
					-736.93854f,
					96.5993f,
					501.8004f,
					-793.76294f,
					13.0f,
					618.35333f,
					-867.0541f,
					60.082363f,
					809.5779f,
					-939.5439f,
					15.0f,
					915.25977f,
					-946.1339f,
					13.0f,
					1077.185f,
					-946.3272f,
					13.0f,
					1220.028f,
					-880.2739f,
					13.0f,
					1371.3438f,
					-738.1053f,
					13.0f,
					1480.9697f,
					-506.74078f,
					13.0f,
					1532.6708f,
					-429.5229f,
					24.182768f,
					1532.7057f,
					-354.59543f,
					63.37405f,
					1532.7057f,
					-272.1926f,
					30.37333f,
					1532.7057f,
					-111.91804f,
					21.85893f,
					1532.7057f,
					9.825942f,
					51.857857f,
					1532.7057f,
					60.177235f,
					13.0f,
					1535.4995f,
					250.61769f,
					13.0f,
					1491.2112f,
					433.3453f,
					13.0f,
					1369.4542f,
					519.245f,
					13.0f,
					1111.7552f,
					490.47464f,
					30.43278f,
					974.402f,
					490.47464f,
					75.22735f,
					869.9967f,
					473.8475f,
					14.994694f,
					803.43695f,
					472.7633f,
					30.610626f,
					683.2176f,
					471.28802f,
					13.0f,
					497.89972f,
					587.31104f,
					13.0f,
					299.21744f,
					790.14294f,
					13.0f,
					228.8711f,
					940.7545f,
					42.46547f,
					228.8711f,
					1051.8367f,
					83.06637f,
					232.06004f,
					1334.3944f,
					13.0f,
					230.8876f,
					1546.6058f,
					13.0f,
					-31.738697f,
					1257.0134f,
					13.0f,
					-301.39963f,
					974.9244f,
					80.13978f,
					-272.41016f,
					875.9222f,
					13.0f,
					-266.9355f,
					586.823f,
					13.0f,
					-314.07724f,
					471.24777f,
					13.0f,
					-544.91064f,
					480.7628f,
					34.939037f,
					-741.2736f,
					490.81024f,
					84.44176f,
					-843.94006f,
					490.81024f,
					15.832435f,
					-971.07086f,
					490.81024f,
					29.094965f,
					-1131.2266f,
					462.38516f,
					13.0f,
					-1434.4617f,
					145.36383f,
					13.0f,
					-1583.7227f
				};

				GameConfig.currentTrack = 3;

				break;
			// Area 2: fifteen checkpoints ending at star 52, played on track 6.
			case 2:
				levelIndex = 2;
				checkpoints = new int[15];
				checkpoints[1] = 3;
				checkpoints[2] = 7;
				checkpoints[3] = 11;
				checkpoints[4] = 14;
				checkpoints[5] = 17;
				checkpoints[6] = 21;
				checkpoints[7] = 25;
				checkpoints[8] = 30;
				checkpoints[9] = 34;
				checkpoints[10] = 37;
				checkpoints[11] = 41;
				checkpoints[12] = 43;
				checkpoints[13] = 47;
				checkpoints[14] = 52;

				vertices = new float[]
				{
					-380.4222f,
					13.0f,
					-765.2916f,
					-197.28679f,
					13.0f,
					-779.97394f,
					-6.280228f,
					13.0f,
					-775.31525f,
					394.3836f,
					13.0f,
					-757.4719f,
					548.4851f,
					13.0f,
					-397.3611f,
					396.78735f,
					44.95185f,
					-276.69504f,
					330.64902f,
					55.054897f,
					-219.56158f,
					145.3112f,
					42.516647f,
					-72.31668f,
					-1.842876f,
					20.496529f,
					26.351261f,
					-86.12575f,
					51.80662f,
					89.91551f,
					-269.4729f,
					11.567465f,
					258.5842f,
					-14.416136f,
					13.0f,
					667.41516f,
					315.45688f,
					77.73218f,
					446.1262f,
					453.52704f,
					28.186604f,
					303.2996f,
					678.1777f,
					57.043785f,
					140.96617f,
					824.07794f,
					17.535452f,
					22.291725f,
					1011.3527f,
					21.36144f,
					-136.20021f,
					1223.9694f,
					13.0f,
					-159.76952f,
					1355.018f,
					19.289625f,
					69.76039f,
					1358.4995f,
					47.657913f,
					216.31491f,
					1356.8508f,
					35.923252f,
					364.0589f,
					1362.6547f,
					59.291798f,
					466.9993f,
					1375.2349f,
					14.0f,
					583.18713f,
					1375.2349f,
					54.985886f,
					779.6026f,
					1157.0604f,
					13.0f,
					1014.742f,
					868.05396f,
					34.20813f,
					1014.742f,
					741.11993f,
					67.97881f,
					1014.742f,
					81.77902f,
					92.05046f,
					1014.742f,
					206.99808f,
					32.046455f,
					1014.742f,
					491.89893f,
					54.19269f,
					1014.742f,
					-165.15111f,
					13.0f,
					1007.8665f,
					-419.22812f,
					13.0f,
					898.8927f,
					-555.4967f,
					13.0f,
					702.4041f,
					-617.89874f,
					18.94568f,
					501.808f,
					-636.4741f,
					58.066963f,
					360.27817f,
					-677.9092f,
					31.689241f,
					161.41306f,
					-691.867f,
					51.026848f,
					-37.271835f,
					-866.1168f,
					9.933926f,
					-245.3443f,
					-1144.273f,
					13.0f,
					-93.01098f,
					-1134.5273f,
					53.96067f,
					154.99811f,
					-1134.3284f,
					25.542673f,
					408.63345f,
					-1127.6047f,
					13.0f,
					594.8538f,
					-1409.9739f,
					13.0f,
					594.8538f,
					-1383.3715f,
					77.707504f,
					352.90445f,
					-1443.9235f,
					33.760284f,
					59.89998f,
					-1425.4924f,
					75.56535f,
					-48.95551f,
					-1410.9567f,
					13.0f,
					-219.65204f,
					-1410.9567f,
					26.770864f,
					-392.23434f,
					-1410.9567f,
					38.46719f,
					-504.80246f,
					-1324.3474f,
					13.0f,
					-774.3557f,
					-986.96075f,
					43.002853f,
					-774.3557f,
					-879.9717f,
					81.51679f,
					-774.3557f
				};
				GameConfig.currentTrack = 6;

				break;
		}
	}
}
