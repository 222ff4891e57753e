/*
 * Wraps an M3G node with its own 4x4 row-major transform and draws it through the game's
 * Graphics3D. setPosition and resetMatrix edit that transform in place; scale, rotate and
 * translate post-multiply it through one static scratch Transform. advance plays the node's
 * animation once over its first second of time, drawing each frame until it ends, and rewind
 * restarts it.
 */
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public final class SpriteAnimation {
    private static Transform tempTransform = new Transform();
    /**
     * Row-major matrix in the form Transform.set takes. Elements 3, 7 and 11 hold the translation,
     * and it starts as the identity.
     */
    protected float[] matrix = new float[16];
    protected Node node = null;
    private int animTime = 0;

    public SpriteAnimation(Node node) {
        this.node = node;
        this.matrix[0] = 1.0F;
        this.matrix[5] = 1.0F;
        this.matrix[10] = 1.0F;
        this.matrix[15] = 1.0F;
    }

    public SpriteAnimation() {
        this.matrix[0] = 1.0F;
        this.matrix[5] = 1.0F;
        this.matrix[10] = 1.0F;
        this.matrix[15] = 1.0F;
    }

    public final void render() {
        try {
            tempTransform.set(this.matrix);
            GameScene.graphics3D.render(this.node, tempTransform);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Render Exception ").append(e).toString());
        }
    }

    /**
     * Time advances by GameScene.frameTime and stops at 1000 ms. The call that passes 1000 returns
     * false without drawing, e.g. 980 + 40 clamps to 1000, and later calls keep returning false
     * until rewind.
     */
    public final boolean advance(int delta) {
        this.animTime += GameScene.frameTime;
        if (this.animTime > 1000) {
            this.animTime = 1000;
            return false;
        } else {
            try {
                this.node.animate(this.animTime);
                tempTransform.set(this.matrix);
                GameScene.graphics3D.render(this.node, tempTransform);
            } catch (Exception e) {
                System.out.println(new StringBuffer("Render Exception ").append(e).toString());
            }
            return true;
        }
    }

    public final void rewind() {
        this.node.animate(0);
        this.animTime = 0;
    }

    /**
     * Post-multiplying applies the change in the node's local frame, so the stored position is
     * kept.
     */
    public final void scale(float sx, float sy, float sz) {
        tempTransform.set(this.matrix);
        tempTransform.postScale(sx, sy, sz);
        tempTransform.get(this.matrix);
    }

    public final void rotate(float angle, float axisX, float axisY, float axisZ) {
        tempTransform.set(this.matrix);
        // M3G takes the angle in degrees.
        tempTransform.postRotate(angle, axisX, axisY, axisZ);
        tempTransform.get(this.matrix);
    }

    public final void translate(float tx, float ty, float tz) {
        tempTransform.set(this.matrix);
        tempTransform.postTranslate(tx, ty, tz);
        tempTransform.get(this.matrix);
    }

    public final void setPosition(float x, float y, float z) {
        this.matrix[3] = x;
        this.matrix[7] = y;
        this.matrix[11] = z;
    }

    /**
     * Only the rotation and scale part is reset to identity; the translation and the bottom row
     * keep their values.
     */
    public final void resetMatrix() {
        this.matrix[0] = 1.0F;
        this.matrix[5] = 1.0F;
        this.matrix[10] = 1.0F;
        this.matrix[1] = 0.0F;
        this.matrix[2] = 0.0F;
        this.matrix[4] = 0.0F;
        this.matrix[6] = 0.0F;
        this.matrix[8] = 0.0F;
        this.matrix[9] = 0.0F;
    }
}
