// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Graphics3D, for running the game on
// MicroEmulator without a 3D renderer. Rendering draws nothing; the target, viewport, camera and
// camera transform are kept.
package javax.microedition.m3g;

public class Graphics3D {

    private static Graphics3D instance;

    Object target;
    int viewportX, viewportY, viewportWidth, viewportHeight;
    Camera camera;
    final Transform cameraTransform = new Transform();

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** target: a javax.microedition.lcdui.Graphics (or an Image2D). The viewport becomes the whole clip. */
    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException("target");
        }
        if (target instanceof javax.microedition.lcdui.Graphics) {
            javax.microedition.lcdui.Graphics g = (javax.microedition.lcdui.Graphics) target;
            viewportX = g.getTranslateX() + g.getClipX();
            viewportY = g.getTranslateY() + g.getClipY();
            viewportWidth = g.getClipWidth();
            viewportHeight = g.getClipHeight();
        } else if (target instanceof Image2D) {
            Image2D img = (Image2D) target;
            viewportX = 0;
            viewportY = 0;
            viewportWidth = img.width;
            viewportHeight = img.height;
        } else {
            throw new IllegalArgumentException("target is not a Graphics or an Image2D");
        }
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    /** Draws nothing. */
    public void clear(Background background) {
    }

    /** Width and height must be positive. */
    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("viewport " + width + "x" + height);
        }
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Keeps the camera and a copy of its transform (null = identity); the transform must be invertible. */
    public void setCamera(Camera camera, Transform transform) {
        if (transform != null) {
            Transform check = new Transform();
            check.set(transform);
            check.invert(); // ArithmeticException if it cannot be inverted, as in M3G
            cameraTransform.set(transform);
        } else {
            cameraTransform.setIdentity();
        }
        this.camera = camera;
    }

    /** Draws nothing. node must be a Mesh or a Group. */
    public void render(Node node, Transform transform) {
        if (node == null) {
            throw new NullPointerException("node");
        }
        if (!(node instanceof Mesh) && !(node instanceof Group)) {
            throw new IllegalArgumentException("node is not a Mesh or a Group");
        }
    }
}
