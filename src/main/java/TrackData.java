import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The centre line of a track: a closed loop of points about 10 units apart. The file holds a
 * big-endian point count, then for each point nine floats: position, tangent (unit chord to the
 * next point, with the slope) and direction (unit horizontal heading).
 */
public final class TrackData {

	public TrackPoint[] segments;

	public TrackData(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			segments = new TrackPoint[in.readInt()];
			for (int i = 0; i < segments.length; i++) {
				TrackPoint p = new TrackPoint();
				p.position = new Vector3(in.readFloat(), in.readFloat(), in.readFloat());
				Vector3 tangent = new Vector3(in.readFloat(), in.readFloat(), in.readFloat());
				p.forward = new Vector3(in.readFloat(), in.readFloat(), in.readFloat());
				p.right = p.forward.perpendicular();
				p.normal = Vector3.cross(p.right, tangent);
				p.normal.normalize();
				segments[i] = p;
			}
			in.close();
		} catch (Exception e) {
			System.out.println("track: " + e);
		}
	}

	// true when p lies between point i and the next one
	private boolean inSlab(Vector3 p, int i) {
		TrackPoint a = segments[i];
		TrackPoint b = segments[(i + 1) % segments.length];
		return (p.x - a.position.x) * a.forward.x + (p.z - a.position.z) * a.forward.z >= 0.0f
				&& (p.x - b.position.x) * b.forward.x + (p.z - b.position.z) * b.forward.z < 0.0f;
	}

	// The slab that holds p, searched outwards from hint; else the one starting at the nearest point.
	public final int findSegment(Vector3 p, int hint) {
		int n = segments.length;
		for (int d = 0; d < 30; d++) {
			int i = ((hint + d) % n + n) % n;
			if (inSlab(p, i)) {
				return i;
			}
			i = ((hint - d - 1) % n + n) % n;
			if (inSlab(p, i)) {
				return i;
			}
		}
		int nearest = 0;
		float best = Float.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			float dx = p.x - segments[i].position.x;
			float dz = p.z - segments[i].position.z;
			if (dx * dx + dz * dz < best) {
				best = dx * dx + dz * dz;
				nearest = i;
			}
		}
		return nearest;
	}

	// The ground plane at point i.
	public final Plane planeAt(int i, float lookAhead) {
		Plane plane = new Plane();
		plane.normal = segments[i].normal;
		plane.origin = segments[i].position;
		return plane;
	}

	public final Vector3 surfaceNormal(int i, float lookAhead, Rider rider) {
		return segments[i].normal;
	}

	public final void dispose() {
		segments = null;
	}
}
