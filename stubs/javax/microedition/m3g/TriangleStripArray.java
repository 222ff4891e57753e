// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.TriangleStripArray, for running the game on
// MicroEmulator without a 3D renderer.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

    final int[] indices;
    final int[] stripLengths;

    /** Explicit indices (0..65535); each strip at least 3 long; indices.length >= sum of the lengths. */
    public TriangleStripArray(int[] indices, int[] stripLengths) {
        if (indices == null) {
            throw new NullPointerException("indices");
        }
        if (stripLengths == null) {
            throw new NullPointerException("stripLengths");
        }
        if (stripLengths.length == 0) {
            throw new IllegalArgumentException("stripLengths is empty");
        }
        int total = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            if (stripLengths[i] < 3) {
                throw new IllegalArgumentException("strip " + i + " is shorter than 3");
            }
            total += stripLengths[i];
        }
        if (indices.length < total) {
            throw new IllegalArgumentException("indices.length < sum of strip lengths");
        }
        for (int i = 0; i < total; i++) {
            if (indices[i] < 0 || indices[i] > 65535) {
                throw new IllegalArgumentException("index " + indices[i] + " out of 0..65535");
            }
        }
        this.indices = new int[total];
        System.arraycopy(indices, 0, this.indices, 0, total);
        this.stripLengths = stripLengths.clone();
    }
}
