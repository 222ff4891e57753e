// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.PolygonMode, for running the game on
// MicroEmulator without a 3D renderer. Only holds the values the game sets.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {

    int culling = 160; // CULL_BACK
    int shading = 165; // SHADE_SMOOTH
    boolean perspectiveCorrection;

    public PolygonMode() {
    }

    /** CULL_BACK 160, CULL_FRONT 161, CULL_NONE 162. */
    public void setCulling(int mode) {
        if (mode < 160 || mode > 162) {
            throw new IllegalArgumentException("culling mode " + mode);
        }
        culling = mode;
    }

    /** SHADE_FLAT 164, SHADE_SMOOTH 165. */
    public void setShading(int mode) {
        if (mode != 164 && mode != 165) {
            throw new IllegalArgumentException("shading mode " + mode);
        }
        shading = mode;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }
}
