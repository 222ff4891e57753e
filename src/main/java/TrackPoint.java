public final class TrackPoint {
	// centre-line point, y is the ground height
	public Vector3 position;
	// horizontal unit drive direction
	public Vector3 forward;
	// horizontal unit vector across the track
	public Vector3 right;
	// ground normal
	public Vector3 normal;
}
