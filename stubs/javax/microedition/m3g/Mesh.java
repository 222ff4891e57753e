// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Mesh, for running the game on
// MicroEmulator without a 3D renderer.
package javax.microedition.m3g;

public class Mesh extends Node {

    VertexBuffer vertexBuffer;
    IndexBuffer[] submeshes;
    Appearance[] appearances;

    /** A mesh of one submesh. NullPointerException if vertices or submesh is null. */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this(vertices, new IndexBuffer[] { submesh }, new Appearance[] { appearance });
    }

    /** Used by Loader (the M3G constructor of the same shape is not called by the game). */
    Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
        if (vertices == null) {
            throw new NullPointerException("vertices");
        }
        if (submeshes.length == 0 || appearances.length < submeshes.length) {
            throw new IllegalArgumentException("submesh count");
        }
        for (int i = 0; i < submeshes.length; i++) {
            if (submeshes[i] == null) {
                throw new NullPointerException("submesh " + i);
            }
        }
        this.vertexBuffer = vertices;
        this.submeshes = submeshes.clone();
        this.appearances = new Appearance[submeshes.length];
        System.arraycopy(appearances, 0, this.appearances, 0, submeshes.length);
    }

    public VertexBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public Appearance getAppearance(int index) {
        checkIndex(index);
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        checkIndex(index);
        appearances[index] = appearance;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= submeshes.length) {
            throw new IndexOutOfBoundsException("submesh index " + index + " of " + submeshes.length);
        }
    }
}
