// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.CompositingMode, for running the game on
// MicroEmulator without a 3D renderer. Only holds the values the game sets.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

    int blending = 68; // REPLACE
    boolean depthWriteEnabled = true;
    boolean depthTestEnabled = true;

    public CompositingMode() {
    }

    /** ALPHA 64, ALPHA_ADD 65, MODULATE 66, MODULATE_X2 67, REPLACE 68. */
    public void setBlending(int mode) {
        if (mode < 64 || mode > 68) {
            throw new IllegalArgumentException("blending mode " + mode);
        }
        blending = mode;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWriteEnabled = enable;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTestEnabled = enable;
    }
}
