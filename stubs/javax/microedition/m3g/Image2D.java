// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Image2D, for running the game on
// MicroEmulator without a 3D renderer. Keeps the format and size only; no pixels.
package javax.microedition.m3g;

public class Image2D extends Object3D {

    final int format;
    final int width;
    final int height;
    final boolean mutable;

    /**
     * An immutable image copied from a javax.microedition.lcdui.Image. Formats: ALPHA 96, LUMINANCE 97,
     * LUMINANCE_ALPHA 98, RGB 99, RGBA 100.
     */
    public Image2D(int format, Object image) {
        checkFormat(format);
        if (image == null) {
            throw new NullPointerException("image");
        }
        if (!(image instanceof javax.microedition.lcdui.Image)) {
            throw new IllegalArgumentException("image is not a javax.microedition.lcdui.Image");
        }
        javax.microedition.lcdui.Image img = (javax.microedition.lcdui.Image) image;
        this.format = format;
        this.width = img.getWidth();
        this.height = img.getHeight();
        this.mutable = false;
    }

    /** Used by Loader. */
    Image2D(int format, int width, int height, boolean mutable) {
        checkFormat(format);
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("image size " + width + "x" + height);
        }
        this.format = format;
        this.width = width;
        this.height = height;
        this.mutable = mutable;
    }

    static void checkFormat(int format) {
        if (format < 96 || format > 100) {
            throw new IllegalArgumentException("image format " + format);
        }
    }

    /** Bytes per pixel of a format. */
    static int bytesPerPixel(int format) {
        switch (format) {
        case 98: return 2;
        case 99: return 3;
        case 100: return 4;
        default: return 1;
        }
    }
}
