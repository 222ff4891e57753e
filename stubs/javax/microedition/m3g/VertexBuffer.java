// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.VertexBuffer, for running the game on
// MicroEmulator without a 3D renderer. Holds the arrays and values the game sets.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {

    VertexArray positions;
    float positionScale = 1.0f;
    final float[] positionBias = new float[3];
    final VertexArray[] texCoords = new VertexArray[Appearance.TEXTURE_UNITS];
    final float[] texCoordScale = new float[Appearance.TEXTURE_UNITS];
    final float[][] texCoordBias = new float[Appearance.TEXTURE_UNITS][3];
    int defaultColor = 0xFFFFFFFF;

    public VertexBuffer() {
    }

    /** positions must have 3 components; bias (3 floats) may be null (zero). */
    public void setPositions(VertexArray positions, float scale, float[] bias) {
        if (positions != null) {
            if (positions.numComponents != 3) {
                throw new IllegalArgumentException("positions must have 3 components");
            }
            if (bias != null && bias.length < 3) {
                throw new IllegalArgumentException("bias.length < 3");
            }
        }
        this.positions = positions;
        this.positionScale = positions == null ? 1.0f : scale;
        for (int i = 0; i < 3; i++) {
            positionBias[i] = (positions == null || bias == null) ? 0.0f : bias[i];
        }
    }

    /** texCoords must have 2 or 3 components; bias (as many floats) may be null (zero). */
    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        if (index < 0 || index >= Appearance.TEXTURE_UNITS) {
            throw new IndexOutOfBoundsException("texture unit " + index);
        }
        if (texCoords != null) {
            if (texCoords.numComponents < 2 || texCoords.numComponents > 3) {
                throw new IllegalArgumentException("texture coordinates must have 2 or 3 components");
            }
            if (bias != null && bias.length < texCoords.numComponents) {
                throw new IllegalArgumentException("bias.length < component count");
            }
        }
        this.texCoords[index] = texCoords;
        this.texCoordScale[index] = texCoords == null ? 1.0f : scale;
        for (int i = 0; i < 3; i++) {
            texCoordBias[index][i] = (texCoords == null || bias == null || i >= bias.length) ? 0.0f : bias[i];
        }
    }

    /** 0xAARRGGBB */
    public void setDefaultColor(int ARGB) {
        defaultColor = ARGB;
    }
}
