// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Camera, for running the game on
// MicroEmulator without a 3D renderer. Keeps the projection; getProjection gives the real M3G matrix.
package javax.microedition.m3g;

public class Camera extends Node {

    static final int GENERIC = 48;
    static final int PERSPECTIVE = 50;

    int projectionType = GENERIC;
    final Transform generic = new Transform(); // identity
    float fovy, aspectRatio, near, far;

    public Camera() {
    }

    /** fovy in degrees, 0 < fovy < 180; aspectRatio, near and far > 0. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (!(fovy > 0.0f && fovy < 180.0f) || !(aspectRatio > 0.0f) || !(near > 0.0f) || !(far > 0.0f)) {
            throw new IllegalArgumentException("setPerspective(" + fovy + ", " + aspectRatio + ", " + near
                    + ", " + far + ")");
        }
        this.projectionType = PERSPECTIVE;
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    /**
     * Writes the projection matrix into transform (if not null) and returns the projection type. For a
     * perspective camera, with h = tan(fovy / 2):
     * [1/(a h) 0 0 0; 0 1/h 0 0; 0 0 (n+f)/(n-f) 2nf/(n-f); 0 0 -1 0].
     */
    public int getProjection(Transform transform) {
        if (transform != null) {
            if (projectionType == PERSPECTIVE) {
                float h = (float) Math.tan(Math.toRadians(fovy) / 2.0);
                float[] p = new float[16];
                p[0] = 1.0f / (aspectRatio * h);
                p[5] = 1.0f / h;
                p[10] = (near + far) / (near - far);
                p[11] = 2.0f * near * far / (near - far);
                p[14] = -1.0f;
                transform.set(p);
            } else {
                transform.set(generic);
            }
        }
        return projectionType;
    }
}
