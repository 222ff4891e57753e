// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Texture2D, for running the game on
// MicroEmulator without a 3D renderer. Checks the image as M3G does (non-null, power-of-two sides).
package javax.microedition.m3g;

public class Texture2D extends Transformable {

    Image2D image;
    int blending = 227;     // FUNC_MODULATE
    int levelFilter = 208;  // FILTER_BASE_LEVEL
    int imageFilter = 210;  // FILTER_NEAREST

    public Texture2D(Image2D image) {
        setImage(image);
    }

    public void setImage(Image2D image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        if (!powerOfTwo(image.width) || !powerOfTwo(image.height)) {
            throw new IllegalArgumentException("texture image " + image.width + "x" + image.height
                    + " is not power-of-two sized");
        }
        this.image = image;
    }

    /** FUNC_ADD 224, FUNC_BLEND 225, FUNC_DECAL 226, FUNC_MODULATE 227, FUNC_REPLACE 228. */
    public void setBlending(int func) {
        if (func < 224 || func > 228) {
            throw new IllegalArgumentException("blending function " + func);
        }
        blending = func;
    }

    /** levelFilter: FILTER_BASE_LEVEL 208, FILTER_LINEAR 209, FILTER_NEAREST 210; imageFilter: 209 or 210. */
    public void setFiltering(int levelFilter, int imageFilter) {
        if (levelFilter < 208 || levelFilter > 210 || imageFilter < 209 || imageFilter > 210) {
            throw new IllegalArgumentException("filtering " + levelFilter + ", " + imageFilter);
        }
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    private static boolean powerOfTwo(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }
}
