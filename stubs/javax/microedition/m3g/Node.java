// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Node, for running the game on
// MicroEmulator without a 3D renderer.
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    Node parent;
    boolean renderingEnabled = true;

    Node() {
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }
}
