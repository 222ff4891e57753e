// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Transformable, for running the game on
// MicroEmulator without a 3D renderer. Keeps the real node transform state: translation T, orientation R, scale S
// and general matrix M; the composite transform is T * R * S * M.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    final float[] translation = new float[3];
    final float[] scale = { 1.0f, 1.0f, 1.0f };
    final Transform orientation = new Transform();
    final Transform matrix = new Transform();

    Transformable() {
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void translate(float tx, float ty, float tz) {
        translation[0] += tx;
        translation[1] += ty;
        translation[2] += tz;
    }

    /** R = R * rotation(angle degrees, axis) */
    public void postRotate(float angle, float ax, float ay, float az) {
        orientation.postRotate(angle, ax, ay, az);
    }

    /** Sets the general matrix M (null means identity). */
    public void setTransform(Transform transform) {
        if (transform == null) {
            matrix.setIdentity();
        } else {
            matrix.set(transform);
        }
    }

    // ---- helpers (not called by the game; used by Loader and checks) ----

    void setScaleValues(float sx, float sy, float sz) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }

    void setOrientationValues(float angle, float ax, float ay, float az) {
        orientation.setIdentity();
        orientation.postRotate(angle, ax, ay, az);
    }

    /** Writes T * R * S * M into transform. */
    void compositeTransform(Transform transform) {
        transform.setIdentity();
        transform.postTranslate(translation[0], translation[1], translation[2]);
        transform.postMultiply(orientation);
        transform.postScale(scale[0], scale[1], scale[2]);
        transform.postMultiply(matrix);
    }
}
