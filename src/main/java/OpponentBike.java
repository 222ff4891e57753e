/**
 * Drives a computer-controlled rider by writing the inherited steer, maxLean, throttle and braking
 * fields once per updateAI call. Each call first moves segmentIndex past the track segments the
 * bike has passed and records a finish time once the lap count goes past the race length. It then
 * steers toward points seven segments ahead and away from close riders it is closing on. throttle
 * is set from the currentSpeed kept from the previous call, and only after that is currentSpeed
 * adjusted: rubber-banded to the player's throttle by how far this bike leads, clamped to 1 to 3,
 * and lowered for sharp turns. Braking is flagged when speed is well above a limit that shrinks on
 * bends.
 */
public final class OpponentBike extends Rider {
	/**
	 * Kept between calls. It starts at 0, so the first throttle is 0, and it is clamped to 1 to 3
	 * at the end of each call.
	 */
	private float currentSpeed = 0.0f;
	private static int instanceCount = 0;
	private float maxSpeed = 3.0f;

	public OpponentBike(int modelIndex) {
		super(modelIndex);
	}

	public final void updateAI(Rider[] opponents) {
		// Advance to the segment the bike has reached and measure the offset from its centreline
		float offset;
		// Moves on one segment, counting 10 distance units, for as long as the bike's offset
		// projected on the negated forward vector is negative. It stops at the first segment where
		// that projection is zero or more. segmentIndex keeps growing across laps, and the modulo
		// is applied only when it is used as an index.
		while (true) {
			int segmentIdx = segmentIndex % track.segments.length;
			Vector3 segmentPos = track.segments[segmentIdx].position;
			Vector3 toBotPos = new Vector3(posX - segmentPos.x, 0.0f, posZ - segmentPos.z);
			if ((offset = Vector3.dot(toBotPos, track.segments[segmentIdx].forward.negated())) >= 0.0f) {
				break;
			}
			distanceCovered += 10.0f;
			segmentIndex++;
		}
		distanceToNextPoint = offset;

		// Check lap completion
		int currentLap = ((segmentIndex - 1) / track.segments.length) + 1;
		if (currentLap > GameConfig.getTotalLaps() && finishTime < 0) {
			finishTime = GameConfig.getElapsedTime();
		}

		// AI variables
		Vector3 backDirection = track.segments[(segmentIndex + 7) % track.segments.length].forward.negated();
		Vector3 groundNormal = track.segments[segmentIndex % track.segments.length].normal;
		// Falls as the segment seven ahead bends away from this one's normal: a planar dot of 0
		// gives 200 and 0.5 gives 100. It is squared so it can be compared with squared speed.
		float speedLimit = 200.0f * (1.0f - (backDirection.x * groundNormal.x + backDirection.z * groundNormal.z));
		float speedLimitSq = speedLimit * speedLimit;

		// Steering towards a point seven segments ahead
		Vector3 aimPoint = backDirection;
		// The target lies along the segment seven ahead, shifted forward by 500 minus the current
		// offset; an offset of 100 puts it 400 units along that segment's forward vector.
		aimPoint.scale(distanceToNextPoint - 500.0f);
		aimPoint.add(track.segments[(segmentIndex + 7) % track.segments.length].position);

		float dx = aimPoint.x - posX;
		float dz = aimPoint.z - posZ;
		float magnitude = (float) Math.sqrt(dx * dx + dz * dz);
		// Elements 2 and 10 are the x and z of the bike's heading axis. The cross term divided by
		// the distance is the sine of the angle to the aim point (when that axis has unit length),
		// and a positive dot means the aim point is in front.
		float aimSine1 = (dz * worldMatrix[2] - dx * worldMatrix[10]) / magnitude;
		boolean aimAhead = dx * worldMatrix[2] + dz * worldMatrix[10] > 0.0f;

		// Second aim point on the same segment
		aimPoint = track.segments[(segmentIndex + 7) % track.segments.length].forward.negated();
		// The second point is set back from the same segment by the distance to the first point
		// minus 1500. It is used only for the turn speed caps further down.
		aimPoint.scale(magnitude - 1500.0f);
		aimPoint.add(track.segments[(segmentIndex + 7) % track.segments.length].position);

		dx = aimPoint.x - posX;
		dz = aimPoint.z - posZ;
		magnitude = (float) Math.sqrt(dx * dx + dz * dz);
		float aimSine2 = (dz * worldMatrix[2] - dx * worldMatrix[10]) / magnitude;

		if (!aimAhead) {
			// Steering override for wrong direction
			if (aimSine1 >= 0.0f) {
				steer = -1.0f;
			} else {
				steer = 1.0f;
			}
			maxLean = 45.0f;
		} else {
			// A dead band of ±0.05 around −aimSine1: inside it, steer and maxLean keep the values
			// from the previous call.
			float adjustmentFactor = -aimSine1;
			if (sinLean > adjustmentFactor + 0.05f) {
				maxLean = Math.abs(MathUtil.angle(aimSine1, 1.0f));
				steer = -1.0f;
			} else if (sinLean < adjustmentFactor - 0.05f) {
				maxLean = Math.abs(MathUtil.angle(aimSine1, 1.0f));
				steer = 1.0f;
			}
		}

		// Default to the current speed
		throttle = currentSpeed;

		// Collision avoidance
		int botCount = (opponents != null) ? opponents.length : 0;
		while (botCount-- > 0) {
			Rider otherBot = opponents[botCount];
			if (otherBot == this)
				continue;

			// Check distance
			float botDx = otherBot.posX - posX;
			float botDz = otherBot.posZ - posZ;
			float distanceToBot = (float) Math.sqrt(botDx * botDx + botDz * botDz);
			if (distanceToBot >= 300.0f)
				continue;

			// Calculate closing speed along the direction from this bike to the other one and
			// this bike's orientation relative to that direction
			float normBotDx = botDx / distanceToBot;
			float normBotDz = botDz / distanceToBot;
			float closingVelocity = (velX - otherBot.velX) * normBotDx + (velZ - otherBot.velZ) * normBotDz;

			boolean sameDirection = normBotDx * worldMatrix[2] + normBotDz * worldMatrix[10] > 0.0f;
			float relativeOrientation = normBotDz * worldMatrix[2] - normBotDx * worldMatrix[10];

			// Only riders in front of the bike's heading that it is closing on count.
			if (!sameDirection || closingVelocity <= 0.0f)
				continue;
			if (!(relativeOrientation < 0.3f && relativeOrientation > -0.3f))
				continue;

			float safetyBuffer = 12;
			// The square root of the square is just 12, so the threshold is 12 / distance; a rider
			// 120 away gives 0.1.
			float collisionThreshold = (float) Math.sqrt(safetyBuffer * safetyBuffer) / distanceToBot;

			// Steer away from a rider close ahead
			if (sinLean + relativeOrientation < collisionThreshold && normBotDz * worldMatrix[2]
					- normBotDx * worldMatrix[10] > 0.0f) {
				maxLean = Math.abs(MathUtil.angle(normBotDz * worldMatrix[2] - normBotDx * worldMatrix[10], 1.0f));
				steer = 1.0f;
				throttle = currentSpeed + 0.3f;
			}

			if (sinLean + relativeOrientation > -collisionThreshold && normBotDz * worldMatrix[2]
					- normBotDx * worldMatrix[10] < 0.0f) {
				maxLean = Math.abs(MathUtil.angle(normBotDz * worldMatrix[2] - normBotDx * worldMatrix[10], 1.0f));
				steer = -1.0f;
				throttle = currentSpeed + 0.3f;
			}
		}

		// Cap turning angle
		if (maxLean > 45.0f) {
			maxLean = 45.0f;
		}

		// Adjust speed based on player position
		if (GameState.player != null) {
			// Lead over the player in steps of 50 units, truncated toward zero: 120 ahead gives 2
			// and 120 behind gives −2.
			int leadOverPlayer = (int) ((distanceCovered - distanceToNextPoint
					- (GameState.player.distanceCovered - (GameState.player.distanceToNextPoint))) / 50.0f);

			float playerThrottle = GameState.player.throttle;

			// Speed adjustment based on position
			if (leadOverPlayer > 1) {
				currentSpeed = playerThrottle - 1.5f;
			} else if (leadOverPlayer == 0 && currentSpeed < playerThrottle) {
				currentSpeed = playerThrottle;
			} else if (leadOverPlayer <= 0) {
				if (leadOverPlayer < -2) {
					currentSpeed = playerThrottle + 2.0f;
				} else if (leadOverPlayer < -1) {
					currentSpeed = playerThrottle + 1.0f;
				} else if (leadOverPlayer < 0) {
					currentSpeed = playerThrottle;
				}
			} else if (leadOverPlayer == 1) {
				currentSpeed = playerThrottle - 1.0f;
			}
		}

		// Speed constraints
		if (currentSpeed < 1.0f) {
			currentSpeed = 1.0f;
		}
		if (currentSpeed > maxSpeed) {
			currentSpeed = maxSpeed;
		}

		// Extra turn speed constraints
		if (Math.abs(aimSine1) > 0.2f || Math.abs(aimSine2) > 0.2f) {
			if (currentSpeed > 2.0f) {
				currentSpeed = 2.0f;
			}
		}
		if (Math.abs(aimSine1) > 0.3f || Math.abs(aimSine2) > 0.3f) {
			if (currentSpeed > 1.0f) {
				currentSpeed = 1.0f;
			}
		}

		// Check for braking state
		braking = velX * velX + velZ * velZ > speedLimitSq * 1.5f;

		// Special handling for bikers that have finished the race
		if (finishTime >= 0) {
			throttle = 0.0f;
		}
	}
}
