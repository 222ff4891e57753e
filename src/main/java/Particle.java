/**
 * Per-particle motion state, lifetime, size and colour.
 */
public final class Particle {
	public Vector3 position = new Vector3();
	public Vector3 velocity = new Vector3();
	public Vector3 acceleration = new Vector3();
	public float age;
	public float lifetime;
	public float scale;
	public int color;
}
