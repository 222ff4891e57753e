/*
 * Draws text from a single glyph atlas image: per-glyph tables give each glyph's source x, y and
 * width, and every glyph is 30 pixels tall. The constructor fills the tables, loads the atlas and
 * reads sixteen lines of glyph indices for the current language, then keeps the target Graphics.
 * drawLine renders one of those lines left to right, while drawNumber and drawTime render digits
 * right-aligned so they end at the given x. The tables, the lines and the Graphics are static, so
 * constructing another instance replaces them for every instance.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {
	private Image fontImage = null;
	private static short[] glyphX = null;
	private static short[] glyphY = null;
	private static byte[] glyphWidth = null;

	private static short[][] lines = null;
	private static Graphics graphics = null;

	public BitmapFont(Graphics screenGraphics) {
		// The atlas is a grid of seven columns 35 pixels apart, and glyph k sits in column k % 7,
		// so glyph 9 starts at x 70.
		this.glyphX = new short[] { 0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35, 70, 105, 140, 175, 210,
				0, 35 };

		// Rows are 30 pixels apart and glyph k sits in row k / 7, so glyph 9 is at y 30.
		this.glyphY = new short[] { 0, 0, 0, 0, 0, 0, 0, 30, 30, 30, 30, 30,
				30, 30, 60, 60, 60, 60, 60, 60, 60, 90, 90, 90, 90, 90, 90, 90,
				120, 120, 120, 120, 120, 120, 120, 150, 150, 150, 150, 150, 150,
				150, 180, 180, 180, 180, 180, 180, 180, 210, 210, 210, 210, 210,
				210, 210, 240, 240, 240, 240, 240, 240, 240, 270, 270, 270, 270,
				270, 270, 270, 300, 300, 300, 300, 300, 300, 300, 330, 330, 330,
				330, 330, 330, 330, 360, 360, 360, 360, 360, 360, 360, 390, 390,
				390, 390, 390, 390, 390, 420, 420, 420, 420, 420, 420, 420, 450,
				450, 450, 450, 450, 450, 450, 480, 480 };

		// Drawn width of each glyph in pixels; the draw methods also use it as the horizontal
		// advance, plus one pixel of spacing.
		this.glyphWidth = new byte[] { 3, 3, 18, 14, 19, 19, 20, 17, 18, 18,
				17, 18, 7, 27, 21, 26, 28, 21, 19, 28, 28, 13, 13, 25, 21, 33,
				30, 27, 21, 28, 25, 17, 25, 28, 27, 35, 26, 25, 25, 18, 19, 17,
				20, 18, 14, 18, 22, 12, 9, 21, 12, 32, 22, 19, 20, 20, 15, 14,
				14, 22, 21, 29, 21, 21, 18, 12, 27, 27, 27, 27, 27, 26, 21, 21,
				21, 21, 13, 13, 13, 13, 30, 27, 27, 27, 28, 28, 28, 28, 21, 18,
				18, 18, 18, 18, 17, 18, 18, 18, 18, 13, 12, 13, 13, 22, 19, 19,
				19, 19, 22, 22, 22, 22, 21, 7 };

		this.lines = new short[16][];

		try {
			fontImage = Image.createImage("/7s_headingFont.png");
		} catch (Exception e) {
			System.out.println("ImageFont loading" + e);
		}

		// Languages 0 and 1 both load region 0, and any higher language k loads region k - 1.
		if (Settings.language == 0)
			loadLines(0);
		else
			loadLines(Settings.language - 1);

		this.graphics = screenGraphics;
	}

	public final void loadLines(int region) {
		InputStream is = null;

		try {
			switch (region) {
			case 0:

				is = getClass().getResourceAsStream("/7s_En_Head.dat");
				break;

			case 1:

				is = getClass().getResourceAsStream("7s_De_Head.dat");
				break;

			case 2:

				is = getClass().getResourceAsStream("7s_Fr_Head.dat");
				break;

			case 3:

				is = getClass().getResourceAsStream("7s_It_Head.dat");
				break;

			case 4:

				is = getClass().getResourceAsStream("7s_Esp_Head.dat");
				break;
			}

			DataInputStream dis = new DataInputStream(is);
			short data = 0;
			int lineIndex = 0;
			int i = 0;
			// This scratch buffer is reused for every line, so a line may hold at most 35 glyph
			// indices.
			short[] stringData = new short[35];
			// each of the 16 lines is a list of glyph indices terminated by -1
			while (lineIndex < 16) {

				i = 0;
				while ((data = dis.readShort()) != -1) {
					stringData[i] = data;

					i++;
				}
				// Only the i indices read are copied, so each stored line has exactly its glyph
				// count, and an empty line gives a zero-length array.
				lines[lineIndex] = new short[i];
				System.arraycopy(stringData, 0, lines[lineIndex], 0, i);
				lineIndex++;
			}
			dis.close();

		} catch (Exception e) {

			System.out.println("loading strings error");
			e.printStackTrace();
		}
	}

	/**
	 * Draws stored line number line with its first glyph's top-left corner at (xp, yp); line must
	 * be 0 to 15.
	 */
	public final void drawLine(int line, int xp, int yp) {

		short g = 0;
		for (int i = 0; i < lines[line].length; i++) {
			g = lines[line][i];
			try {

				graphics.drawRegion(fontImage, glyphX[g], glyphY[g],
						glyphWidth[g], 30, Sprite.TRANS_NONE, xp, yp, 0);

			} catch (Exception e) {

				System.out.println("drawRegion   " + e);
			}

			// The advance is applied even if the draw failed, so later glyphs keep their
			// positions.
			xp = xp + glyphWidth[g] + 1;

		}

	}

	public final void drawNumber(int number, int xp, int yp) {

		// The leading space lets the loop stop at index 1; characters are read from the last one
		// backwards so the number ends at xp.
		String sNum = " " + number;
		int n = 0;

		for (int i = sNum.length() - 1; i > 0; i--) {

			// Character codes map to glyphs by subtracting 46, so '0' (48) becomes glyph 2 and '7'
			// becomes glyph 9.
			n = sNum.charAt(i) - 46;

			// The position moves left before drawing: for 42 at xp 100, '2' (glyph 4, width 19) is
			// drawn at 80, then '4' (glyph 6, width 20) at 59.
			xp = xp - glyphWidth[n] - 1;
			try {

				// Numbers are drawn 8 pixels lower than text given the same yp.
				graphics.drawRegion(fontImage, glyphX[n], glyphY[n],
						glyphWidth[n], 30, Sprite.TRANS_NONE, xp, yp + 8, 0);

			} catch (Exception e) {

				System.out.println("drawRegion   " + e);
			}

		}

	}

	// draws mm:ss right-aligned at xp; digit glyphs start at index 2, glyph 12 is the colon
	public final void drawTime(int millis, int xp, int yp) {

		// For 75000 ms this gives 75 seconds, minutes 1 and secs 15, so the first glyph drawn is 2
		// + 5 = 7.
		int seconds = millis / 1000;
		int minutes = seconds / 60;
		int secs = seconds % 60;
		int n = 2 + secs % 10;
		int tens = secs / 10;

		// Steps use fixed offsets rather than glyph widths, so each digit keeps a fixed column.
		xp -= 10;
		graphics.drawRegion(fontImage, glyphX[n], glyphY[n], glyphWidth[n],
				30, Sprite.TRANS_NONE, xp, yp, 0);

		n = 2 + tens % 10;
		xp -= 15;
		graphics.drawRegion(fontImage, glyphX[n], glyphY[n], glyphWidth[n],
				30, Sprite.TRANS_NONE, xp, yp, 0);

		xp -= 10;
		// The colon is drawn 3 pixels right of its slot.
		graphics.drawRegion(fontImage, glyphX[12], glyphY[12], glyphWidth[12],
				30, Sprite.TRANS_NONE, xp + 3, yp, 0);

		n = 2 + minutes % 10;
		// Only the last two digits of minutes are drawn, so 125 minutes shows as 25.
		tens = minutes / 10;
		xp -= 15;
		graphics.drawRegion(fontImage, glyphX[n], glyphY[n], glyphWidth[n],
				30, Sprite.TRANS_NONE, xp, yp, 0);

		n = 2 + tens % 10;
		xp -= 15;
		graphics.drawRegion(fontImage, glyphX[n], glyphY[n], glyphWidth[n],
				30, Sprite.TRANS_NONE, xp, yp, 0);

	}

}
