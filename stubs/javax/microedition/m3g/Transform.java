// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Transform, for running the game on
// MicroEmulator without a 3D renderer. A real 4x4 float matrix, row-major, acting on column vectors
// (v' = M v), with the M3G meaning of every call: postX(...) means this = this * X.
package javax.microedition.m3g;

public class Transform {

    /** Row-major: element (row r, column c) is m[r * 4 + c]. */
    final float[] m = new float[16];

    /** Constructs an identity transform. */
    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void set(Transform transform) {
        if (transform == null) {
            throw new NullPointerException("transform");
        }
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void set(float[] matrix) {
        if (matrix == null) {
            throw new NullPointerException("matrix");
        }
        if (matrix.length < 16) {
            throw new IllegalArgumentException("matrix.length < 16");
        }
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        if (matrix == null) {
            throw new NullPointerException("matrix");
        }
        if (matrix.length < 16) {
            throw new IllegalArgumentException("matrix.length < 16");
        }
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** Inverts this matrix; ArithmeticException if it cannot be inverted. */
    public void invert() {
        // Gauss-Jordan elimination with partial pivoting, in double precision.
        double[] a = new double[16];
        double[] inv = new double[16];
        for (int i = 0; i < 16; i++) {
            a[i] = m[i];
            inv[i] = (i % 5 == 0) ? 1.0 : 0.0;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int r = col + 1; r < 4; r++) {
                if (Math.abs(a[r * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
                    pivot = r;
                }
            }
            double p = a[pivot * 4 + col];
            if (p == 0.0 || Double.isNaN(p)) {
                throw new ArithmeticException("Transform is not invertible");
            }
            if (pivot != col) {
                for (int c = 0; c < 4; c++) {
                    double t = a[col * 4 + c];
                    a[col * 4 + c] = a[pivot * 4 + c];
                    a[pivot * 4 + c] = t;
                    t = inv[col * 4 + c];
                    inv[col * 4 + c] = inv[pivot * 4 + c];
                    inv[pivot * 4 + c] = t;
                }
            }
            for (int c = 0; c < 4; c++) {
                a[col * 4 + c] /= p;
                inv[col * 4 + c] /= p;
            }
            for (int r = 0; r < 4; r++) {
                if (r != col) {
                    double f = a[r * 4 + col];
                    if (f != 0.0) {
                        for (int c = 0; c < 4; c++) {
                            a[r * 4 + c] -= f * a[col * 4 + c];
                            inv[r * 4 + c] -= f * inv[col * 4 + c];
                        }
                    }
                }
            }
        }
        for (int i = 0; i < 16; i++) {
            m[i] = (float) inv[i];
        }
    }

    public void transpose() {
        for (int r = 0; r < 4; r++) {
            for (int c = r + 1; c < 4; c++) {
                float t = m[r * 4 + c];
                m[r * 4 + c] = m[c * 4 + r];
                m[c * 4 + r] = t;
            }
        }
    }

    /** this = this * transform */
    public void postMultiply(Transform transform) {
        if (transform == null) {
            throw new NullPointerException("transform");
        }
        multiply(transform.m);
    }

    /** this = this * S(sx, sy, sz) */
    public void postScale(float sx, float sy, float sz) {
        for (int r = 0; r < 4; r++) {
            m[r * 4] *= sx;
            m[r * 4 + 1] *= sy;
            m[r * 4 + 2] *= sz;
        }
    }

    /** this = this * T(tx, ty, tz) */
    public void postTranslate(float tx, float ty, float tz) {
        for (int r = 0; r < 4; r++) {
            m[r * 4 + 3] += m[r * 4] * tx + m[r * 4 + 1] * ty + m[r * 4 + 2] * tz;
        }
    }

    /** this = this * R(angle degrees, counter-clockwise about the axis (ax, ay, az)) */
    public void postRotate(float angle, float ax, float ay, float az) {
        multiply(rotation(angle, ax, ay, az));
    }

    /** this = this * R(quaternion (qx, qy, qz, qw), normalized first) */
    public void postRotateQuat(float qx, float qy, float qz, float qw) {
        multiply(quatRotation(qx, qy, qz, qw));
    }

    /** Multiplies each 4-vector of the array in place: v = this * v. */
    public void transform(float[] vectorArray) {
        if (vectorArray == null) {
            throw new NullPointerException("vectorArray");
        }
        if (vectorArray.length % 4 != 0) {
            throw new IllegalArgumentException("vectorArray.length is not a multiple of 4");
        }
        for (int i = 0; i < vectorArray.length; i += 4) {
            float x = vectorArray[i], y = vectorArray[i + 1], z = vectorArray[i + 2], w = vectorArray[i + 3];
            for (int r = 0; r < 4; r++) {
                vectorArray[i + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
            }
        }
    }

    /**
     * Transforms the vertices of a 2- or 3-component array into out (4 floats per vertex). A missing z is
     * 0; w is 1 when W is true, else 0. Scale and bias of any VertexBuffer are not applied.
     */
    public void transform(VertexArray in, float[] out, boolean W) {
        if (in == null) {
            throw new NullPointerException("in");
        }
        if (out == null) {
            throw new NullPointerException("out");
        }
        int n = in.numVertices;
        int comps = in.numComponents;
        if (comps == 4) {
            throw new IllegalArgumentException("in has 4 components per vertex");
        }
        if (out.length < 4 * n) {
            throw new IllegalArgumentException("out.length < 4 * vertex count");
        }
        float w = W ? 1.0f : 0.0f;
        for (int v = 0; v < n; v++) {
            float x = in.values[v * comps];
            float y = in.values[v * comps + 1];
            float z = comps == 3 ? in.values[v * comps + 2] : 0.0f;
            for (int r = 0; r < 4; r++) {
                out[v * 4 + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
            }
        }
    }

    // ---- helpers (not M3G API) ----

    /** this = this * b, with b row-major. */
    void multiply(float[] b) {
        float[] res = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                res[r * 4 + c] = m[r * 4] * b[c] + m[r * 4 + 1] * b[4 + c] + m[r * 4 + 2] * b[8 + c]
                        + m[r * 4 + 3] * b[12 + c];
            }
        }
        System.arraycopy(res, 0, m, 0, 16);
    }

    static float[] rotation(float angle, float ax, float ay, float az) {
        float[] r = new float[16];
        r[0] = r[5] = r[10] = r[15] = 1.0f;
        if (angle == 0.0f) {
            return r;
        }
        double len = Math.sqrt((double) ax * ax + (double) ay * ay + (double) az * az);
        if (len == 0.0) {
            throw new IllegalArgumentException("rotation axis is zero and angle is nonzero");
        }
        double x = ax / len, y = ay / len, z = az / len;
        double rad = Math.toRadians(angle);
        double c = Math.cos(rad), s = Math.sin(rad), t = 1.0 - c;
        r[0] = (float) (t * x * x + c);
        r[1] = (float) (t * x * y - s * z);
        r[2] = (float) (t * x * z + s * y);
        r[4] = (float) (t * x * y + s * z);
        r[5] = (float) (t * y * y + c);
        r[6] = (float) (t * y * z - s * x);
        r[8] = (float) (t * x * z - s * y);
        r[9] = (float) (t * y * z + s * x);
        r[10] = (float) (t * z * z + c);
        return r;
    }

    static float[] quatRotation(float qx, float qy, float qz, float qw) {
        double len = Math.sqrt((double) qx * qx + (double) qy * qy + (double) qz * qz + (double) qw * qw);
        if (len == 0.0) {
            throw new IllegalArgumentException("quaternion is zero");
        }
        double x = qx / len, y = qy / len, z = qz / len, w = qw / len;
        float[] r = new float[16];
        r[0] = (float) (1 - 2 * (y * y + z * z));
        r[1] = (float) (2 * (x * y - z * w));
        r[2] = (float) (2 * (x * z + y * w));
        r[4] = (float) (2 * (x * y + z * w));
        r[5] = (float) (1 - 2 * (x * x + z * z));
        r[6] = (float) (2 * (y * z - x * w));
        r[8] = (float) (2 * (x * z - y * w));
        r[9] = (float) (2 * (y * z + x * w));
        r[10] = (float) (1 - 2 * (x * x + y * y));
        r[15] = 1.0f;
        return r;
    }
}
