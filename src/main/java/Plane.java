/**
 * A plane given by its normal and a point on it.
 */
public final class Plane {
	public Vector3 normal;
	public Vector3 origin;
}
