// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Group, for running the game on
// MicroEmulator without a 3D renderer.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    final Vector<Node> children = new Vector<Node>();

    public Group() {
    }

    /**
     * Adds a child. IllegalArgumentException if it is this group, already has another parent, or is an
     * ancestor of this group; adding a node that is already a child of this group changes nothing.
     */
    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException("child");
        }
        if (child == this) {
            throw new IllegalArgumentException("child is this Group");
        }
        if (child.parent == this) {
            return;
        }
        if (child.parent != null) {
            throw new IllegalArgumentException("child already has a parent");
        }
        for (Node n = parent; n != null; n = n.parent) {
            if (n == child) {
                throw new IllegalArgumentException("child is an ancestor of this Group");
            }
        }
        children.addElement(child);
        child.parent = this;
    }

    /** IndexOutOfBoundsException if index < 0 or index >= the child count. */
    public Node getChild(int index) {
        if (index < 0 || index >= children.size()) {
            throw new IndexOutOfBoundsException("child index " + index + " of " + children.size());
        }
        return children.elementAt(index);
    }
}
