// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.VertexArray, for running the game on
// MicroEmulator without a 3D renderer. Keeps the values (Transform.transform reads them).
package javax.microedition.m3g;

public class VertexArray extends Object3D {

    final int numVertices;
    final int numComponents;
    final int componentSize;
    final int[] values;

    /** numVertices 1..65535, numComponents 2..4, componentSize 1 (byte) or 2 (short). */
    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException("VertexArray(" + numVertices + ", " + numComponents + ", "
                    + componentSize + ")");
        }
        this.numVertices = numVertices;
        this.numComponents = numComponents;
        this.componentSize = componentSize;
        this.values = new int[numVertices * numComponents];
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        if (values == null) {
            throw new NullPointerException("values");
        }
        if (componentSize != 1) {
            throw new IllegalStateException("this VertexArray holds 16-bit components");
        }
        int start = checkRange(firstVertex, numVertices, values.length);
        for (int i = 0; i < numVertices * numComponents; i++) {
            this.values[start + i] = values[i];
        }
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        if (values == null) {
            throw new NullPointerException("values");
        }
        if (componentSize != 2) {
            throw new IllegalStateException("this VertexArray holds 8-bit components");
        }
        int start = checkRange(firstVertex, numVertices, values.length);
        for (int i = 0; i < numVertices * numComponents; i++) {
            this.values[start + i] = values[i];
        }
    }

    private int checkRange(int firstVertex, int count, int length) {
        if (count < 0) {
            throw new IllegalArgumentException("numVertices < 0");
        }
        if (length < count * numComponents) {
            throw new IllegalArgumentException("values.length < numVertices * componentCount");
        }
        if (firstVertex < 0 || firstVertex + count > this.numVertices) {
            throw new IndexOutOfBoundsException("vertices " + firstVertex + ".." + (firstVertex + count)
                    + " of " + this.numVertices);
        }
        return firstVertex * numComponents;
    }
}
