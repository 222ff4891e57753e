/**
 * A mutable three-float vector. Methods that return a Vector3 build a new one and leave their
 * operands unchanged. The void methods change this vector in place, most of them through
 * translate.
 */
public final class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3(Vector3 v) {
		this(v.x, v.y, v.z);
	}

	public static float dot(Vector3 a, Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public static Vector3 cross(Vector3 a, Vector3 b) {
		return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public final Vector3 copy() {
		return new Vector3(this);
	}

	public final Vector3 plus(Vector3 v) {
		return new Vector3(x + v.x, y + v.y, z + v.z);
	}

	public final Vector3 subtract(Vector3 v) {
		return new Vector3(x - v.x, y - v.y, z - v.z);
	}

	public final Vector3 scaled(float k) {
		return new Vector3(x * k, y * k, z * k);
	}

	public final Vector3 negated() {
		return new Vector3(-x, -y, -z);
	}

	// horizontal unit vector at a right angle to this one
	public final Vector3 perpendicular() {
		// Only x and z are used. For example, (1, 5, 0) gives (0, 0, 1). When both x and z are
		// zero, len is zero and the result is NaN.
		float len = (float) Math.sqrt(x * x + z * z);
		return new Vector3(-z / len, 0.0f, x / len);
	}

	public final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void translate(float dx, float dy, float dz) {
		x += dx;
		y += dy;
		z += dz;
	}

	public final void add(Vector3 v) {
		translate(v.x, v.y, v.z);
	}

	public final void addScaled(Vector3 v, float k) {
		translate(v.x * k, v.y * k, v.z * k);
	}

	public final void scale(float k) {
		x *= k;
		y *= k;
		z *= k;
	}

	public final void normalize() {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		// A zero vector is left unchanged rather than divided by zero.
		if (len > 0.0f) {
			scale(1.0f / len);
		}
	}

	public final void lerp(Vector3 to, float t) {
		// Moves this vector the fraction t of the way toward the target. For example, from (0,0,0)
		// toward (10,0,0) with t 0.25 gives (2.5,0,0).
		translate((to.x - x) * t, (to.y - y) * t, (to.z - z) * t);
	}
}
