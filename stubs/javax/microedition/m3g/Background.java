// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Background, for running the game on
// MicroEmulator without a 3D renderer. clear() draws nothing, so these values are only kept.
package javax.microedition.m3g;

public class Background extends Object3D {

    Image2D image;
    boolean colorClearEnabled = true;

    public Background() {
    }

    /** null means no background image. */
    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }
}
