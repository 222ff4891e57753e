// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.IndexBuffer, for running the game on
// MicroEmulator without a 3D renderer.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {

    IndexBuffer() {
    }
}
