/**
 * Runs a follow camera that keeps a scalar distance, eases it toward targetDistance and places the
 * camera along a normalized direction at that distance. Each update call works out a target point,
 * moves smoothedPosition toward it with a blend of deltaTime times blendScale (capped at 1), and
 * then calls lookAt on the shared GameScene.cameraController. updateCamera adds lookOffset only
 * when it calls lookAt, updateCameraSmooth adds the lookOffset x and z to the target and can snap
 * straight to it, and updateCameraFixed starts from the camera's current matrix translation and
 * heads toward a target set by setTargetPosition. The setters only take effect on the next update
 * call. direction starts as a zero vector, so until setDirection is called the computed x and z
 * offsets are zero.
 */
public final class CameraController2 {
	float distance;
	/**
	 * Kept within minDistance to maxDistance by setTargetDistance, but the constructor sets it to
	 * 20 directly.
	 */
	float targetDistance;
	private float followSpeed = 1.0F;
	private float blendScale = 1.0F;
	private float minDistance = 2.0F;
	private float maxDistance = 30.0F;
	private Vector3 targetPosition;
	private Vector3 lookOffset = new Vector3();
	private Vector3 desiredOffset;
	private Vector3 direction = new Vector3();
	private Vector3 smoothedPosition;
	private float velocity;
	private float blend;

	// If true, instantly set smoothedPosition to desired values (eliminates lag
	// smoothing)
	public boolean snapToTarget = true;

	public CameraController2() {
		targetDistance = 20.0F;
		targetPosition = new Vector3();
		desiredOffset = new Vector3();
		smoothedPosition = new Vector3();
		// distance starts at minDistance (2), so the first updates pull it outward toward the
		// target of 20.
		distance = minDistance;
	}

	/**
	 * Clamps to the range 2 to 30: a request of 50 gives 30, 1 gives 2 and 12 stays 12.
	 */
	public final void setTargetDistance(float target) {
		if (target > maxDistance) {
			targetDistance = maxDistance;
		} else if (target < minDistance) {
			targetDistance = minDistance;
		} else {
			targetDistance = target;
		}
	}

	/**
	 * Scales the per-frame blend: with deltaTime 0.05 and a scale of 10 the blend is 0.5, and any
	 * product of 1 or more makes the lerp land on the target.
	 */
	public final void setDamping(float scale) {
		blendScale = scale;
	}

	public final void setLookOffset(float a, float b, float c) {
		lookOffset.set(a, b, c);
	}

	/**
	 * Replaces distance with the straight-line distance from smoothedPosition to the given point,
	 * so the next update eases from that measured value.
	 */
	public final void updateDistance(float targetX, float targetY, float targetZ) {
		float deltaX = targetX - smoothedPosition.x;
		float deltaY = targetY - smoothedPosition.y;
		float deltaZ = targetZ - smoothedPosition.z;

		distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
	}

	public final void setSmoothedPosition(float x, float y, float z) {
		smoothedPosition.x = x;
		smoothedPosition.y = y;
		smoothedPosition.z = z;
	}

	public final void setTargetPosition(float a, float b, float c) {
		targetPosition.x = a;
		targetPosition.y = b;
		targetPosition.z = c;
	}

	/**
	 * Normalized so that distance times direction has a length of exactly distance.
	 */
	public final void setDirection(float a, float b, float c) {
		direction.set(a, b, c);
		direction.normalize();
	}

	public final void updateCamera(float deltaTime) {
		// Capping at 1 keeps the lerp from going past targetPosition on a long frame.
		blend = deltaTime * blendScale;
		if (blend > 1.0f) {
			blend = 1.0f;
		}

		// A proportional step: with targetDistance 20, distance 2, deltaTime 0.1 and followSpeed
		// 1, velocity is 18 × 0.1 = 1.8, so distance becomes 3.8.
		velocity = targetDistance - distance;
		velocity *= deltaTime * followSpeed;

		// Update distance
		distance += velocity;

		// Calculate desired position
		desiredOffset.x = distance * direction.x;
		desiredOffset.y = distance * direction.y;
		desiredOffset.z = distance * direction.z;

		// Set target position
		targetPosition.x = desiredOffset.x;
		// Height ignores desiredOffset.y and uses a fixed 8 plus the look offset's y.
		targetPosition.y = 8.0f + lookOffset.y;
		targetPosition.z = desiredOffset.z;

		// Smoothly interpolate to target position
		smoothedPosition.lerp(targetPosition, blend);

		// Set camera position and look-at
		GameScene.cameraController.lookAt(smoothedPosition.x + lookOffset.x, 5.0f + lookOffset.y,
				smoothedPosition.z + lookOffset.z, lookOffset.x, lookOffset.y, lookOffset.z, 0.0f, 1.0f, 0.0f);
	}

	public final void updateCameraSmooth(float deltaTime) {
		blend = deltaTime * blendScale;
		if (blend > 1.0f) {
			blend = 1.0f;
		}

		velocity = targetDistance - distance;
		velocity *= deltaTime * followSpeed;

		// Update distance
		distance += velocity;

		// Calculate desired position
		desiredOffset.x = distance * direction.x;
		desiredOffset.y = distance * direction.y;
		desiredOffset.z = distance * direction.z;

		// Set target position
		targetPosition.x = desiredOffset.x + this.lookOffset.x;
		// As in updateCamera, y is fixed at 8 plus lookOffset.y rather than taken from the
		// direction.
		targetPosition.y = 8.0f + lookOffset.y;
		targetPosition.z = desiredOffset.z + this.lookOffset.z;

		// Option: instantly copy target if you want to remove smoothing lag
		if (snapToTarget) {
			// Copying the target removes all smoothing lag, so blend has no effect in this branch.
			smoothedPosition.set(targetPosition.x, targetPosition.y, targetPosition.z);
		} else {
			smoothedPosition.lerp(targetPosition, blend);
		}

		// Set camera position and look-at
		GameScene.cameraController.lookAt(smoothedPosition.x, smoothedPosition.y, smoothedPosition.z,
			lookOffset.x, lookOffset.y, lookOffset.z, 0.0f, 1.0f, 0.0f);
	}

	/**
	 * Skips the distance and direction work and moves only toward whatever setTargetPosition last
	 * stored.
	 */
	public final void updateCameraFixed(float deltaTime) {
		blend = deltaTime * blendScale;
		if (blend > 1.0f) {
			blend = 1.0f;
		}

		// Use previous camera position
		smoothedPosition.set(GameScene.cameraController.matrix[3], GameScene.cameraController.matrix[7],
				GameScene.cameraController.matrix[11]);

		// Smoothly interpolate to target position
		smoothedPosition.lerp(targetPosition, blend);

		// Set camera position and look-at
		GameScene.cameraController.lookAt(smoothedPosition.x, smoothedPosition.y, smoothedPosition.z,
				lookOffset.x, lookOffset.y, lookOffset.z, 0.0f, 1.0f, 0.0f);
	}
}
