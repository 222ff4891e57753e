// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Object3D, for running the game on
// MicroEmulator without a 3D renderer. Holds no animation tracks, so animate changes nothing.
package javax.microedition.m3g;

public abstract class Object3D {

    Object3D() {
    }

    /** Applies the animation tracks for the given world time; there are none, so nothing changes. */
    public final int animate(int worldTime) {
        return Integer.MAX_VALUE; // valid for ever: nothing is animated
    }
}
