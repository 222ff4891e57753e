// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Appearance, for running the game on
// MicroEmulator without a 3D renderer.
package javax.microedition.m3g;

public class Appearance extends Object3D {

    /** Texture units of this implementation. */
    static final int TEXTURE_UNITS = 2;

    CompositingMode compositingMode;
    PolygonMode polygonMode;
    final Texture2D[] textures = new Texture2D[TEXTURE_UNITS];

    public Appearance() {
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public void setTexture(int index, Texture2D texture) {
        checkUnit(index);
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        checkUnit(index);
        return textures[index];
    }

    private static void checkUnit(int index) {
        if (index < 0 || index >= TEXTURE_UNITS) {
            throw new IndexOutOfBoundsException("texture unit " + index);
        }
    }
}
