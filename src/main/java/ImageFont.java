/*
 * Draws text and numbers from a bitmap font image onto a Graphics target, working with glyph
 * indices rather than characters. A static block fills per-glyph source coordinates and widths.
 * The constructor loads the font PNG and one language table of 129 strings, each a sequence of
 * glyph indices, and later draw calls pick a string by its index. Layout advances by glyph width
 * plus one pixel and lines are 22 pixels tall. The wrapping methods share the static fits check,
 * which breaks a line only after glyph 0 and only when the next word would pass the right edge
 * left of the side strip.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {
    /**
     * Source image holding the glyph cells; stays null if the resource fails to load, since that
     * failure is only printed.
     */
    private Image fontImage = null;
    /**
     * Left edge of each glyph's cell in fontImage, indexed by glyph number.
     */
    private static short[] glyphX;
    /**
     * Top edge of each glyph's cell in fontImage, indexed by glyph number.
     */
    private static short[] glyphY;
    /**
     * Pixel width drawn for each glyph; the pen also adds one gap pixel after it.
     */
    private static byte[] glyphWidths;
    /**
     * Loaded strings, indexed by string number, each inner array holding glyph indices. The field
     * is static, so building a new ImageFont replaces the strings seen by every instance and by
     * fits and measure.
     */
    private static short[][] strings;
    /**
     * Target every draw method paints into, set once at construction.
     */
    private Graphics graphics = null;
    /**
     * Read only by drawJittered for per-glyph vertical offsets.
     */
    private Random random = new Random();

    static {
        // Glyph i sits in column i % 7, 20 pixels apart, so x is 20 * (i % 7); first-column
        // entries are left at 0. For example, glyph 16 gets x 40.
        short[] xTable = new short[144];
        xTable[1] = 20;
        xTable[2] = 40;
        xTable[3] = 60;
        xTable[4] = 80;
        xTable[5] = 100;
        xTable[6] = 120;
        xTable[8] = 20;
        xTable[9] = 40;
        xTable[10] = 60;
        xTable[11] = 80;
        xTable[12] = 100;
        xTable[13] = 120;
        xTable[15] = 20;
        xTable[16] = 40;
        xTable[17] = 60;
        xTable[18] = 80;
        xTable[19] = 100;
        xTable[20] = 120;
        xTable[22] = 20;
        xTable[23] = 40;
        xTable[24] = 60;
        xTable[25] = 80;
        xTable[26] = 100;
        xTable[27] = 120;
        xTable[29] = 20;
        xTable[30] = 40;
        xTable[31] = 60;
        xTable[32] = 80;
        xTable[33] = 100;
        xTable[34] = 120;
        xTable[36] = 20;
        xTable[37] = 40;
        xTable[38] = 60;
        xTable[39] = 80;
        xTable[40] = 100;
        xTable[41] = 120;
        xTable[43] = 20;
        xTable[44] = 40;
        xTable[45] = 60;
        xTable[46] = 80;
        xTable[47] = 100;
        xTable[48] = 120;
        xTable[50] = 20;
        xTable[51] = 40;
        xTable[52] = 60;
        xTable[53] = 80;
        xTable[54] = 100;
        xTable[55] = 120;
        xTable[57] = 20;
        xTable[58] = 40;
        xTable[59] = 60;
        xTable[60] = 80;
        xTable[61] = 100;
        xTable[62] = 120;
        xTable[64] = 20;
        xTable[65] = 40;
        xTable[66] = 60;
        xTable[67] = 80;
        xTable[68] = 100;
        xTable[69] = 120;
        xTable[71] = 20;
        xTable[72] = 40;
        xTable[73] = 60;
        xTable[74] = 80;
        xTable[75] = 100;
        xTable[76] = 120;
        xTable[78] = 20;
        xTable[79] = 40;
        xTable[80] = 60;
        xTable[81] = 80;
        xTable[82] = 100;
        xTable[83] = 120;
        xTable[85] = 20;
        xTable[86] = 40;
        xTable[87] = 60;
        xTable[88] = 80;
        xTable[89] = 100;
        xTable[90] = 120;
        xTable[92] = 20;
        xTable[93] = 40;
        xTable[94] = 60;
        xTable[95] = 80;
        xTable[96] = 100;
        xTable[97] = 120;
        xTable[99] = 20;
        xTable[100] = 40;
        xTable[101] = 60;
        xTable[102] = 80;
        xTable[103] = 100;
        xTable[104] = 120;
        xTable[106] = 20;
        xTable[107] = 40;
        xTable[108] = 60;
        xTable[109] = 80;
        xTable[110] = 100;
        xTable[111] = 120;
        xTable[113] = 20;
        xTable[114] = 40;
        xTable[115] = 60;
        xTable[116] = 80;
        xTable[117] = 100;
        xTable[118] = 120;
        xTable[120] = 20;
        xTable[121] = 40;
        xTable[122] = 60;
        xTable[123] = 80;
        xTable[124] = 100;
        xTable[125] = 120;
        xTable[127] = 20;
        xTable[128] = 40;
        xTable[129] = 60;
        xTable[130] = 80;
        xTable[131] = 100;
        xTable[132] = 120;
        xTable[134] = 20;
        xTable[135] = 40;
        xTable[136] = 60;
        xTable[137] = 80;
        xTable[138] = 100;
        xTable[139] = 120;
        xTable[141] = 20;
        xTable[142] = 40;
        xTable[143] = 60;
        glyphX = xTable;

        // Row is i / 7, 23 pixels apart, so y is 23 * (i / 7); glyph 16 is in row 2 at y 46, and
        // 144 glyphs fill rows 0 to 20.
        short[] yTable = new short[144];
        yTable[7] = 23;
        yTable[8] = 23;
        yTable[9] = 23;
        yTable[10] = 23;
        yTable[11] = 23;
        yTable[12] = 23;
        yTable[13] = 23;
        yTable[14] = 46;
        yTable[15] = 46;
        yTable[16] = 46;
        yTable[17] = 46;
        yTable[18] = 46;
        yTable[19] = 46;
        yTable[20] = 46;
        yTable[21] = 69;
        yTable[22] = 69;
        yTable[23] = 69;
        yTable[24] = 69;
        yTable[25] = 69;
        yTable[26] = 69;
        yTable[27] = 69;
        yTable[28] = 92;
        yTable[29] = 92;
        yTable[30] = 92;
        yTable[31] = 92;
        yTable[32] = 92;
        yTable[33] = 92;
        yTable[34] = 92;
        yTable[35] = 115;
        yTable[36] = 115;
        yTable[37] = 115;
        yTable[38] = 115;
        yTable[39] = 115;
        yTable[40] = 115;
        yTable[41] = 115;
        yTable[42] = 138;
        yTable[43] = 138;
        yTable[44] = 138;
        yTable[45] = 138;
        yTable[46] = 138;
        yTable[47] = 138;
        yTable[48] = 138;
        yTable[49] = 161;
        yTable[50] = 161;
        yTable[51] = 161;
        yTable[52] = 161;
        yTable[53] = 161;
        yTable[54] = 161;
        yTable[55] = 161;
        yTable[56] = 184;
        yTable[57] = 184;
        yTable[58] = 184;
        yTable[59] = 184;
        yTable[60] = 184;
        yTable[61] = 184;
        yTable[62] = 184;
        yTable[63] = 207;
        yTable[64] = 207;
        yTable[65] = 207;
        yTable[66] = 207;
        yTable[67] = 207;
        yTable[68] = 207;
        yTable[69] = 207;
        yTable[70] = 230;
        yTable[71] = 230;
        yTable[72] = 230;
        yTable[73] = 230;
        yTable[74] = 230;
        yTable[75] = 230;
        yTable[76] = 230;
        yTable[77] = 253;
        yTable[78] = 253;
        yTable[79] = 253;
        yTable[80] = 253;
        yTable[81] = 253;
        yTable[82] = 253;
        yTable[83] = 253;
        yTable[84] = 276;
        yTable[85] = 276;
        yTable[86] = 276;
        yTable[87] = 276;
        yTable[88] = 276;
        yTable[89] = 276;
        yTable[90] = 276;
        yTable[91] = 299;
        yTable[92] = 299;
        yTable[93] = 299;
        yTable[94] = 299;
        yTable[95] = 299;
        yTable[96] = 299;
        yTable[97] = 299;
        yTable[98] = 322;
        yTable[99] = 322;
        yTable[100] = 322;
        yTable[101] = 322;
        yTable[102] = 322;
        yTable[103] = 322;
        yTable[104] = 322;
        yTable[105] = 345;
        yTable[106] = 345;
        yTable[107] = 345;
        yTable[108] = 345;
        yTable[109] = 345;
        yTable[110] = 345;
        yTable[111] = 345;
        yTable[112] = 368;
        yTable[113] = 368;
        yTable[114] = 368;
        yTable[115] = 368;
        yTable[116] = 368;
        yTable[117] = 368;
        yTable[118] = 368;
        yTable[119] = 391;
        yTable[120] = 391;
        yTable[121] = 391;
        yTable[122] = 391;
        yTable[123] = 391;
        yTable[124] = 391;
        yTable[125] = 391;
        yTable[126] = 414;
        yTable[127] = 414;
        yTable[128] = 414;
        yTable[129] = 414;
        yTable[130] = 414;
        yTable[131] = 414;
        yTable[132] = 414;
        yTable[133] = 437;
        yTable[134] = 437;
        yTable[135] = 437;
        yTable[136] = 437;
        yTable[137] = 437;
        yTable[138] = 437;
        yTable[139] = 437;
        yTable[140] = 460;
        yTable[141] = 460;
        yTable[142] = 460;
        yTable[143] = 460;
        glyphY = yTable;

        // Glyph 0 is 3 pixels wide; it is the index drawNumber derives for a space and the glyph
        // the wrapping code breaks after.
        glyphWidths = new byte[]{3, 6, 8, 17, 16, 19, 16, 6, 8, 8, 10, 14, 6, 10, 6, 11, 16, 14, 15, 14, 16, 15, 16, 15, 16, 16, 6, 6, 14, 14, 14, 15, 20, 17, 15, 14, 15, 14, 14, 15, 14, 6, 12, 15, 12, 18, 15, 16, 15, 17, 15, 16, 14, 15, 18, 23, 15, 16, 14, 8, 11, 9, 13, 13, 13, 11, 13, 11, 10, 13, 12, 6, 8, 13, 6, 16, 12, 14, 13, 13, 10, 13, 11, 12, 14, 19, 13, 12, 12, 10, 6, 10, 16, 16, 15, 17, 17, 17, 17, 14, 14, 14, 14, 14, 8, 8, 8, 9, 15, 16, 16, 16, 16, 15, 15, 15, 15, 16, 15, 13, 13, 13, 13, 13, 11, 11, 11, 12, 8, 8, 8, 8, 12, 14, 14, 14, 14, 12, 12, 12, 12, 12, 12, 8};

        // Stays null until a constructor runs, so fits, measure and every draw method need an
        // ImageFont built first.
        strings = null;
    }

    public ImageFont(Graphics g, String name) {
        // A fresh table with 129 slots, the number of strings loadLanguage reads.
        strings = new short[129][];
        try {
            // Resource path is the given name with a leading slash and a .png suffix; on failure
            // the image stays null and construction carries on.
            fontImage = Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            System.out.println("ImageFont loading" + e);
        }
        // Settings.language 0 and 1 both load table 0; any higher value n loads table n - 1, so 3
        // loads table 2.
        if (Settings.language == 0) {
            loadLanguage(0);
        } else {
            loadLanguage(Settings.language - 1);
        }
        graphics = g;
    }

    /**
     * Reads 129 strings from the chosen table into strings, in order; each string is a run of
     * big-endian shorts ended by -1, and the -1 is not stored. A lang outside 0 to 4 leaves the
     * stream null, so the first read fails and the catch only prints. A failure part way leaves
     * the earlier slots replaced and the later ones as they were.
     */
    public final void loadLanguage(int lang) {
        InputStream is = null;
        try {
            switch (lang) {
                case 0:
                    is = getClass().getResourceAsStream("/7s_En.dat");
                    break;
                case 1:
                    is = getClass().getResourceAsStream("/7s_De.dat");
                    break;
                case 2:
                    is = getClass().getResourceAsStream("/7s_Fr.dat");
                    break;
                case 3:
                    is = getClass().getResourceAsStream("/7s_It.dat");
                    break;
                case 4:
                    is = getClass().getResourceAsStream("/7s_Esp.dat");
                    break;
            }
            DataInputStream ds = new DataInputStream(is);
            // Scratch space reused for every string; a string longer than 900 shorts overruns it
            // and ends the load through the catch.
            short[] buffer = new short[900];
            for (int i = 0; i < strings.length; i++) {
                int len = 0;
                short ch;
                // readShort throws at end of stream, so a table with fewer than 129 terminators
                // also ends the load through the catch.
                while ((ch = ds.readShort()) != -1) {
                    buffer[len++] = ch;
                }
                // Copying to an exact-length array lets the draw loops use length as the glyph
                // count.
                strings[i] = new short[len];
                System.arraycopy(buffer, 0, strings[i], 0, len);
            }
            ds.close();
        } catch (Exception e) {
            System.out.println("loading strings error");
            e.printStackTrace();
        }
    }

    /**
     * Draws string index from (x, y); after a wrap the pen returns to x 100, not to the starting
     * x. The string must hold only glyph indices below 144, because codes 300 and 301 get no
     * special handling here.
     */
    public final void drawLine(int index, int x, int y) {
        for (int c = 0; c < strings[index].length; c++) {
            short ch = strings[index][c];
            try {
                graphics.drawRegion(fontImage, glyphX[ch], glyphY[ch], glyphWidths[ch], 22, 0, x, y, 0);
            } catch (Exception e) {
                System.out.println("drawRegion   " + e);
            }
            // Advancing before the wrap test means fits measures the next word from the pen
            // position after this glyph.
            x += glyphWidths[ch] + 1;
            // A wrap can only follow glyph 0: if the next word, measured by fits up to the next 0
            // or 300, would end past the right limit, a new line starts 22 pixels lower.
            if (ch == 0 && !fits(index, c + 1, x)) {
                x = 100;
                y += 22;
            }
        }
    }

    /**
     * Same loop as drawLine, but a wrap returns the pen to originX, so the text keeps its left
     * margin; with originX 30, a wrap moves the pen to (30, y + 22).
     */
    public final void drawStringWrapped(int index, int x, int y, int originX) {
        for (int c = 0; c < strings[index].length; c++) {
            short ch = strings[index][c];
            try {
                graphics.drawRegion(fontImage, glyphX[ch], glyphY[ch], glyphWidths[ch], 22, 0, x, y, 0);
            } catch (Exception e) {
                System.out.println("drawRegion   " + e);
            }
            x += glyphWidths[ch] + 1;
            if (ch == 0 && !fits(index, c + 1, x)) {
                x = originX;
                y += 22;
            }
        }
    }

    /**
     * Lays out string 17 from (originX, originY). Code 300 starts a new line at originX and code
     * 301 moves the pen to the column given by width. Returns false as soon as a new line would
     * start below y 265, and true once every glyph is drawn.
     */
    public final boolean drawBlock(int ignoredBlock, int originX, int originY, int ignoredBottomLimit, int ignoredLinesToSkip, int width) {
        int curX = originX;
        int curY = originY;
        for (int c = 0; c < strings[17].length; c++) {
            short ch;
            if ((ch = strings[17][c]) == 300) {
                curX = originX;
                curY += 22;
                // The test runs before anything is drawn on the new line, so no line starts below
                // 265.
                if (265 < curY) {
                    return false;
                }
                continue;
            }
            if (ch == 301) {
                curX = width;
                continue;
            }
            graphics.drawRegion(fontImage, glyphX[ch], glyphY[ch], glyphWidths[ch], 22, 0, curX, curY, 0);
            curX += glyphWidths[ch] + 1;
            if (ch == 0 && !fits(17, c + 1, curX)) {
                curX = originX;
                curY += 22;
                if (265 < curY) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Draws string block starting from line linesToSkip. A first pass walks the text without
     * painting and counts both 300 breaks and word wraps as lines. The second pass draws the rest
     * from originY. Returns false when the text runs past bottomLimit and true when it ends
     * inside.
     */
    public final boolean drawFromLine(int block, int originX, int originY, int bottomLimit, int linesToSkip) {
        int c = 0;
        int curX;
        int curY = originY;
        // Skipping repeats the drawing pass's width and wrap tests without painting. With
        // linesToSkip 2, c ends just past the second break found; a count larger than the number
        // of lines leaves c at the end, so nothing is drawn and the result is true.
        if (linesToSkip > 0) {
            curX = originX;
            c = 0;
            while (c < strings[block].length) {
                short ch;
                if ((ch = strings[block][c]) == 300) {
                    curX = originX;
                    if (--linesToSkip <= 0) {
                        // Steps past the break itself, because the break statement skips the
                        // loop's own increment.
                        c++;
                        break;
                    }
                } else if (ch == 301) {
                    // ignore
                } else {
                    curX += glyphWidths[ch] + 1;
                    if (ch == 0 && !fits(block, c + 1, curX)) {
                        curX = originX;
                        if (--linesToSkip <= 0) {
                            c++;
                            break;
                        }
                    }
                }
                c++;
            }
        }
        // Drawing restarts at the left margin and curY is still originY, so the first kept line
        // appears at the top.
        curX = originX;
        while (c < strings[block].length) {
            short ch;
            if ((ch = strings[block][c]) == 300) {
                curX = originX;
                curY += 22;
                // An explicit break stops 10 pixels sooner than a wrap does. With bottomLimit 200,
                // a 300 code that moves curY to 195 ends drawing, while a wrap stops only once
                // curY passes 200.
                if (bottomLimit - 10 < curY) {
                    return false;
                }
            } else if (ch == 301) {
                // Unlike the skip pass, 301 here returns the pen to originX.
                curX = originX;
            } else {
                graphics.drawRegion(fontImage, glyphX[ch], glyphY[ch], glyphWidths[ch], 22, 0, curX, curY, 0);
                curX += glyphWidths[ch] + 1;
                if (ch == 0 && !fits(block, c + 1, curX)) {
                    curX = originX;
                    curY += 22;
                    if (bottomLimit < curY) {
                        return false;
                    }
                }
            }
            c++;
        }
        return true;
    }

    /**
     * Adds the width of the word starting at start, up to the next glyph 0 or code 300, to x.
     * Reports whether the result stays left of screen width minus side strip width minus 5.
     * Example: with screenWidth 240 and a strip 20 wide the limit is 215; a pen at 190 with glyph
     * widths 14 and 15 reaches 221, so the word does not fit.
     */
    private static boolean fits(int block, int start, int x) {
        for (int c = start; c < strings[block].length; c++) {
            if (strings[block][c] == 0 || strings[block][c] == 300) {
                break;
            }
            x += glyphWidths[strings[block][c]] + 1;
        }
        return x < GameConfig.screenWidth - (GameConfig.sideStripImage.getWidth() + 5);
    }

    /**
     * Width of the whole string as drawPlain lays it out, counting one gap pixel after every
     * glyph, including the last; widths 3 and 6 give 11. Works only on plain glyph indices.
     */
    public static int measure(int block) {
        int width = 0;
        for (int c = strings[block].length - 1; c >= 0; c--) {
            width += glyphWidths[strings[block][c]] + 1;
        }
        return width;
    }

    /**
     * Draws value right-aligned, so its last glyph ends one pixel left of originX. Each character
     * maps to glyph index code minus 32, so '0' is glyph 16 and '-' is glyph 13. Example: 42 draws
     * '2' (width 15) at originX - 16, then '4' (width 16) at originX - 33.
     */
    public final void drawNumber(int value, int originX, int y) {
        // The leading space sits at index 0, which the loop never reaches, so it is never drawn.
        String text = new StringBuffer(" ").append(value).toString();
        int x = originX;
        for (int i = text.length() - 1; i > 0; i--) {
            int ch = text.charAt(i) - 32;
            x -= glyphWidths[ch] + 1;
            try {
                graphics.drawRegion(fontImage, glyphX[ch], glyphY[ch], glyphWidths[ch], 22, 0, x, y, 0);
            } catch (Exception e) {
                System.out.println("drawRegion   " + e);
            }
        }
    }

    /**
     * Height that laying out string block from originX would take, starting at 22 for the first
     * line and adding 22 per line; one 300 break plus one wrap gives 66. Code 301 is passed over
     * here without moving the pen.
     */
    public final int measureHeight(int block, int originX) {
        int height = 22;
        int curX = originX;
        for (int c = 0; c < strings[block].length; c++) {
            short ch;
            if ((ch = strings[block][c]) == 300) {
                curX = originX;
                height += 22;
                continue;
            }
            if (ch == 301) {
                continue;
            }
            curX += glyphWidths[ch] + 1;
            if (ch == 0 && !fits(block, c + 1, curX)) {
                curX = originX;
                height += 22;
            }
        }
        return height;
    }

    /**
     * Draws millis as two-digit minutes and seconds, right to left with fixed steps. Digits use
     * glyph 16 + digit, following the drawNumber mapping, and glyph 26 marks the separator.
     * Example: 125000 gives 2 min 5 s, drawn with seconds units at originX - 20, seconds tens at
     * originX - 35, separator at originX - 45 and minute digits at originX - 60 and originX - 75,
     * all at originY - 5. Only the last two minute digits appear, so 100 minutes shows as 00.
     */
    public final void drawTime(int millis, int originX, int originY) {
        int sec = millis / 1000;
        int min = sec / 60;
        sec %= 60;
        int secondDigit = sec % 10;
        sec /= 10;
        int x = originX - 10;
        graphics.drawRegion(fontImage, glyphX[16 + secondDigit], glyphY[16 + secondDigit], glyphWidths[16 + secondDigit], 22, 0, x - 10, originY - 5, 0);
        secondDigit = sec % 10;
        x -= 15;
        graphics.drawRegion(fontImage, glyphX[16 + secondDigit], glyphY[16 + secondDigit], glyphWidths[16 + secondDigit], 22, 0, x - 10, originY - 5, 0);
        x -= 10;
        graphics.drawRegion(fontImage, glyphX[26], glyphY[26], glyphWidths[26], 22, 0, x - 10, originY - 5, 0);
        int minuteDigit = min % 10;
        min /= 10;
        x -= 15;
        graphics.drawRegion(fontImage, glyphX[16 + minuteDigit], glyphY[16 + minuteDigit], glyphWidths[16 + minuteDigit], 22, 0, x - 10, originY - 5, 0);
        minuteDigit = min % 10;
        x -= 15;
        graphics.drawRegion(fontImage, glyphX[16 + minuteDigit], glyphY[16 + minuteDigit], glyphWidths[16 + minuteDigit], 22, 0, x - 10, originY - 5, 0);
    }

    /**
     * Draws string block on one line, with no wrapping and no layout codes; the pen advances by
     * width plus one per glyph.
     */
    public final void drawPlain(int block, int originX, int originY) {
        int x = originX;
        for (int c = 0; c < strings[block].length; c++) {
            short ch = strings[block][c];
            try {
                graphics.drawRegion(fontImage, glyphX[ch], glyphY[ch], glyphWidths[ch], 22, 0, x, originY, 0);
            } catch (Exception e) {
                System.out.println("drawRegion   " + e);
            }
            x += glyphWidths[ch] + 1;
        }
    }

    public final void drawJittered(int block, int originX, int originY) {
        int x = originX;
        for (int c = 0; c < strings[block].length; c++) {
            short ch = strings[block][c];
            try {
                // Each glyph gets a fresh offset of nextInt(2) - nextInt(2), that is -1, 0 or 1
                // pixel, so the text shifts slightly from one call to the next.
                graphics.drawRegion(fontImage, glyphX[ch], glyphY[ch], glyphWidths[ch], 22, 0, x, originY + random.nextInt(2) - random.nextInt(2), 0);
            } catch (Exception e) {
                System.out.println(e);
            }
            x += glyphWidths[ch] + 1;
        }
    }
}
