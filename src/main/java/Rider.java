/*
 * Simulates one motorbike and rider as a rigid body on a segmented track, and drives its tricks,
 * animation, rendering and camera. handleInput and updateLean turn input into the steer, braking
 * and lean values that simulate reads. simulate integrates position, quaternion orientation and
 * velocities in fixed steps, then gathers wheel contact, grip, drive and side-wall responses from
 * the two wheel points in particles. updateTrackPosition turns the position into segment, lap and
 * finish progress and scores jumps and tricks. collideWith tests another rider's body points
 * against this rider's box using the previous poses that simulate saves, and render plays the clip
 * chosen by setAnimState and draws the model from bodyTransform.
 */
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;

public class Rider {

    /**
     * Starts at 10 and grows by one per segment centre passed; the lap is (segmentIndex - 1) /
     * segment count + 1, so with 200 segments index 10 is lap 1 and index 201 is lap 2.
     */
    public int segmentIndex = 10;
    /**
     * Signed distance to the current segment centre from the last updateTrackPosition call; a
     * negative value stops the advance loop there.
     */
    public float distanceToNextPoint = 0.0F;
    public float distanceCovered = 0.0F;
    /**
     * -1 until the lap total is exceeded; then it holds the elapsed time, and a positive value
     * switches simulate to its finishing behaviour.
     */
    public int finishTime = -1;
    public float posX, posY, posZ;
    /**
     * Position before the latest step, read by collideWith to place the previous body points.
     */
    private float prevX, prevY, prevZ;
    private VertexArray vertexData = null;
    public Transform bodyTransform = null;
    private Transform worldInverseInertia = null;
    private Transform bodyInverseInertia = null;
    private Transform rotationTransform = null;
    public Group model = null;
    private float mass;
    /**
     * World positions of the collision points, four floats (x, y, z, w) per point for twelve
     * slots; points 0 and 1 are the wheels used for ground contact.
     */
    public float[] particles = null;
    /**
     * Copy of particles taken before the latest step.
     */
    private float[] prevBodyPoints = null;
    private float quatX, quatY, quatZ, quatW;
    private float prevQuatX, prevQuatY, prevQuatZ, prevQuatW;
    private float rollAccel, yawAccel, pitchAccel;
    private float spinX, spinY, spinZ;
    public float rollRate, yawRate, pitchRate;
    private float accX, accY, accZ;
    public float velX, velY, velZ;
    /**
     * Scratch 4-vector used to turn the rates into the world angular velocity spinX..spinZ.
     */
    private float[] spinVector = {0.0F, 0.0F, 0.0F, 1.0F};
    public TrackData track = null;
    int segment;
    static float lookAhead;
    float speed;
    /**
     * Static, so it counts impulses from all riders together.
     */
    public static int collisionCount;
    public boolean falling = false;
    /**
     * +1 or -1; render multiplies the model's x axis by it while the rider is down.
     */
    private int facing = 1;
    /**
     * Grows by 30 per simulate call while falling; past 2000 the rider respawns.
     */
    private int fallTimer = 0;
    private float[] steerVector = {0.0F, 0.0F, 0.0F, 1.0F};
    float[] worldMatrix;
    float throttle = 3.0F;
    boolean braking;
    /**
     * Static cross-product buffer shared by every Rider instance.
     */
    private static float[] scratch = new float[4];
    /**
     * Per-wheel normal impulse from the latest step; only slots 0 and 1 are written.
     */
    private float[] contactForce;
    float impulseX, impulseY, impulseZ;
    float torqueX, torqueY, torqueZ;
    float steer = 0.0F;
    float lean;
    private int leanRate;
    float maxLean;
    private float cosLean;
    float sinLean;
    /**
     * Per-wheel penetration depth clamped to [-0.5, 1.5], used by render to offset the wheels.
     */
    private float[] suspension = new float[2];
    private float[] wheelAngle = new float[2];
    private float[] wheelSpin = new float[2];
    boolean hitPending;
    boolean grounded = false;
    public float jumpHeight;
    public float jumpStartY;
    boolean inJump = false;
    boolean active = true;
    private Group riderGroup;
    private Node frontWheel;
    private Group swingArm;
    private int animFrame;
    private int animMin;
    private int animMax;
    private int animState;
    private boolean animating;
    public float speedThreshold = 200F;
    public int enginePower = 30;
    private int steerDirection;
    /**
     * Start and end keyframe times for each animation state, indexed by state number; a negated
     * state plays its range backwards.
     */
    private static int animRanges[][] = {
            {
                    0, 0
            }, {
                    0, 510
            }, {
                    801, 1000
            }, {
                    1600, 2000
            }, {
                    2501, 4000
            }, {
                    4001, 5500
            }, {
                    5501, 8000
            }, {
                    8001, 10000
            }, {
                    10001, 12000
            }, {
                    12001, 14000
            }, {
                    14001, 15500
            }, {
                    15501, 16000
            }, {
                    16001, 16500
            }, {
                    17001, 17600
            }
    };
    /**
     * 0 while standing, 1 while riding, 2 while a trick clip runs; render switches between 0 and 1
     * by speed and updateTrackPosition sets 2.
     */
    public int jumpState = 0;
    public int raceRank = 4;
    public boolean gaugeFull = false;

    public Rider(int modelIndex) {
		maxLean = 60F;
		leanRate = 100;
		// Room for 12 vertices of three byte components; vertices.length / 3 = 10 points are
		// written, and particles keeps four floats for each of the 12 slots.
		vertexData = new VertexArray(12, 3, 1);
		// collision points of the bike body: wheels first, then the box corners
		byte vertices[] = {
				0, 0, 5, 0, 0, -5, 0, 3, 5, 0, 3, -5,
				-2, -2, 7, 2, -2, 7, 2, -2, -7, -2, -2, -7,
				-3, 0, 0, 3, 0, 0
		};
		vertexData.set(0, vertices.length / 3, vertices);
		mass = 2.0F;
		bodyInverseInertia = new Transform();
		worldInverseInertia = new Transform();
		rotationTransform = new Transform();
		bodyTransform = new Transform();
		float depth = 10F;
		float height = 10F;
		float width = 6F;
		// inverse inertia tensor of a solid box
		float inverseInertia[] = new float[16];
		float halfWidth = width / 2F;
		float halfHeight = height / 2F;
		float halfDepth = depth / 2F;
		// Box formula 12 / (m(h² + d²)) written with half sizes; with mass 2 this gives 3 / (2·50)
		// = 0.03 about x and 3 / (2·34) ≈ 0.044 about y and z.
		inverseInertia[0] = 3F / (mass * (halfHeight * halfHeight + halfDepth * halfDepth));
		inverseInertia[5] = 3F / (mass * (halfWidth * halfWidth + halfDepth * halfDepth));
		inverseInertia[10] = 3F / (mass * (halfWidth * halfWidth + halfHeight * halfHeight));
		inverseInertia[3] = 0.0F;
		inverseInertia[2] = 0.0F;
		inverseInertia[1] = 0.0F;
		inverseInertia[7] = 0.0F;
		inverseInertia[6] = 0.0F;
		inverseInertia[4] = 0.0F;
		inverseInertia[11] = 0.0F;
		inverseInertia[9] = 0.0F;
		inverseInertia[8] = 0.0F;
		inverseInertia[14] = 0.0F;
		inverseInertia[13] = 0.0F;
		inverseInertia[12] = 0.0F;
		inverseInertia[15] = 1.0F;
		bodyInverseInertia.set(inverseInertia);
		model = new Group();
		Group bikeModel = (Group) ModelLoader.load((new StringBuffer())
							.append(GameConfig.bikeImagePaths[modelIndex])
							.append(".m3g").toString());
		riderGroup = (Group) ModelLoader.load("/7s_rider.m3g");
		// Fixed scene-graph positions: child 1 of the bike's first child is the front wheel node,
		// and the bike's second child is the swing arm that render animates.
		frontWheel = ((Group) bikeModel.getChild(0)).getChild(1);
		swingArm = (Group) bikeModel.getChild(1);
		model.addChild(bikeModel);
		model.addChild(riderGroup);
		particles = new float[48];
		prevBodyPoints = new float[48];
		worldMatrix = new float[16];
		contactForce = new float[8];
		quatX = 0.0F;
		quatY = 0.0F;
		quatZ = 0.0F;
		quatW = 1.0F;
		// World inverse inertia is R·I⁻¹·Rᵀ; the transpose is applied and then undone so
		// rotationTransform still holds R. With identity rotation and zero rates the starting spin
		// is zero.
		worldInverseInertia.set(rotationTransform);
		worldInverseInertia.postMultiply(bodyInverseInertia);
		rotationTransform.transpose();
		worldInverseInertia.postMultiply(rotationTransform);
		rotationTransform.transpose();
		spinVector[0] = rollRate;
		spinVector[1] = yawRate;
		spinVector[2] = pitchRate;
		worldInverseInertia.transform(spinVector);
		spinX = spinVector[0];
		spinY = spinVector[1];
		spinZ = spinVector[2];
		segmentIndex = 10;
		distanceToNextPoint = 0.0F;
		distanceCovered = 0.0F;
    }

    /**
     * Clears all linear and angular motion and sets a pure yaw quaternion, so heading 90 gives w =
     * y ≈ 0.707; worldMatrix and bodyTransform are rebuilt at once, so cameras and render see the
     * new pose before the next simulate.
     */
    public final void placeAt(float x, float y, float z, float heading) {
		pitchRate = 0.0F;
		yawRate = 0.0F;
		rollRate = 0.0F;
		velZ = 0.0F;
		velY = 0.0F;
		velX = 0.0F;
		spinZ = 0.0F;
		spinY = 0.0F;
		spinX = 0.0F;
		accZ = 0.0F;
		accY = 0.0F;
		accX = 0.0F;
		pitchAccel = 0.0F;
		yawAccel = 0.0F;
		rollAccel = 0.0F;
		quatZ = 0.0F;
		quatX = 0.0F;
		quatW = (float) Math.cos(Math.toRadians(heading) / 2D);
		quatY = (float) Math.sin(Math.toRadians(heading) / 2D);
		lean = 0.0F;
		rotationTransform.setIdentity();
		rotationTransform.postRotateQuat(quatX, quatY, quatZ, quatW);
		rotationTransform.get(worldMatrix);
		finishTime = -1;
		posX = x;
		posY = y;
		posZ = z;
		bodyTransform.setIdentity();
		bodyTransform.postTranslate(posX, posY, posZ);
		bodyTransform.postMultiply(rotationTransform);
    }

    /**
     * Also resets lap progress and the animation to frame 0; segmentIndex returns to 10 to match
     * the lap formula.
     */
    public final void restart(float x, float y, float z, float heading) {
		placeAt(x, y, z, heading);
		segmentIndex = 10;
		distanceToNextPoint = 0.0F;
		distanceCovered = 0.0F;
		segment = 0;
		throttle = 3.0F;
		model.animate(0);
		falling = false;
		facing = 1;
		animFrame = 0;
		animMin = 0;
		animMax = 0;
		animating = false;
    }

    /**
     * Each call moves steer by 0.25 towards +1 or -1, so full steer takes four calls; letting go
     * snaps it to 0 and plays the steering clip backwards through a negated state.
     */
    public final void handleInput() {
		if (falling)
		    return;
	
		if (MainMIDlet.tiltEnabled) {
		    float absX = GameConfig.tiltX;
		    float absY = GameConfig.tiltY;
		    if (absX < 0.0F)
				absX = -absX;
		    if (absY < 0.0F)
				absY = -absY;
		    // In tilt mode the larger tilt axis wins: tiltY steers, otherwise tiltX sets braking
		    // and steering is released. braking keeps its old value while tilt steers.
		    if (!(absX > absY)) {
				if (GameConfig.tiltY < -GameConfig.tiltLimitY) {
				    if (steer < 1.0F)
						steer += 0.25F;
				    if (animState != 11)
						setAnimState(11);
				    steerDirection = 1;
				    return;
				}
				if (GameConfig.tiltY > GameConfig.tiltLimitY) {
				    if (steer > -1.0F)
						steer -= 0.25F;
				    if (animState != 12)
						setAnimState(12);
				    steerDirection = 2;
				    return;
				}
				if (animState == 11 || animState == 12)
				    setAnimState(-animState);
				steer = 0.0F;
				steerDirection = 0;
				return;
		    }
		    braking = GameConfig.tiltX > GameConfig.tiltLimitX;
		    if (animState == 11 || animState == 12)
				setAnimState(-animState);
		    steer = 0.0F;
		    steerDirection = 0;
		    return;
		}
		// Steering is blocked while a trick clip runs (jumpState 2); heldKeys bits 4 and 8 act
		// like the matching angle ranges.
		if ((GameView.angle > 40F && GameView.angle < 140F
			|| (GameView.heldKeys & 4) != 0) && jumpState != 2) {
		    if (steer < 1.0F)
				steer += 0.25F;
		    if (animState != 11)
				setAnimState(11);
		    steerDirection = 1;
		} else if ((GameView.angle < -40F && GameView.angle > -140F
			|| (GameView.heldKeys & 8) != 0) && jumpState != 2) {
		    if (steer > -1.0F)
				steer -= 0.25F;
		    if (animState != 12)
				setAnimState(12);
		    steerDirection = 2;
		} else {
		    if (animState == 11 || animState == 12)
				setAnimState(-animState);
		    steer = 0.0F;
		    steerDirection = 0;
		}
		// Angles beyond ±140 or heldKeys bit 2 brake; in this mode braking is rewritten on every
		// call.
		if (GameView.angle > 140F && GameView.angle <= 180F
			|| GameView.angle < -140F && GameView.angle > -179F
			|| (GameView.heldKeys & 2) != 0) {
		    braking = true;
		    return;
		} else {
		    braking = false;
		    return;
		}
	}

    /**
     * Only the sign of steer matters: lean moves by leanRate·dt towards ±maxLean. With steer 0 it
     * halves each call and snaps to 0 below 1, so 60 becomes 30, 15, 7.5, 3.75, 1.875 and then 0
     * on the sixth call. sinLean and cosLean feed the front-wheel direction in simulate.
     */
    public final void updateLean(float dt) {
		if (falling)
		    return;
		if (steer <= 0.0F) {
		    if (steer >= 0.0F) {
			    if (lean != 0.0F) {
			        lean /= 2.0F;
			        if (!(Math.abs(lean) >= 1.0F))
			            lean = 0.0F;
			    }
		    } else {
			    lean -= leanRate * dt;
			    if (!(lean >= -maxLean))
				lean = -maxLean;
		    }
		} else {
		    lean += leanRate * dt;
		    if (!(lean <= maxLean))
			    lean = maxLean;
		}
		float radians = (float) ((3.1415926535897931D * lean) / 180D);
		sinLean = (float) Math.sin(radians);
		cosLean = (float) Math.cos(radians);
	}

    /**
     * True when horizontal velocity points against the segment's forward vector yet along the
     * bike's own forward axis (worldMatrix column 2); a bike rolling backwards with its nose
     * forward gives false.
     */
    public final boolean isWrongWay() {
		Vector3 forward = track.segments[segment]
			    .forward;
		if (velX * forward.x + velZ * forward.z < 0.0F
			&& velX * worldMatrix[2] + velZ
			    * worldMatrix[10] > 0.0F)
		    return true;
		return false;
    }

    public final void updateTrackPosition() {
		try {
			float along;
			float distSq;
			// advance past every segment centre the rider has already passed
			while (true) {
				int i = segmentIndex % track.segments.length;
				Vector3 center = track.segments[i].position;
				Vector3 offset = new Vector3(posX
							    - center.x, 0.0F, posZ
							    - center.z);
				along = Vector3.dot(
							    offset,
							    track.segments[i].forward
								    .negated());
				distSq = offset.x
						* offset.x
						+ offset.z
						* offset.z;
				// along is the offset projected on the reversed forward vector, so it turns
				// negative once the rider passes the centre; the index advances only while that
				// holds, the previous distance is not negative and the rider is within 100 units
				// (distSq < 10000). Each advance adds 10 to distanceCovered.
				if (along >= 0.0F || distanceToNextPoint < 0.0F || distSq >= 10000F)
					break;
				distanceCovered += 10F;
				segmentIndex++;
			}
			// Draws along, the previous distance and distSq as numbers near the top centre of the
			// screen.
			GameScene.textFont.drawNumber((int) along,
						    GameConfig.screenWidth >> 1,
						    10);
			GameScene.textFont.drawNumber((int) distanceToNextPoint,
						    GameConfig.screenWidth >> 1,
						    50);
			GameScene.textFont.drawNumber((int) distSq,
						    GameConfig.screenWidth >> 1,
						    30);
			distanceToNextPoint = along;
			// The first time the current lap exceeds the lap total, finishTime is recorded and
			// horizontal speed is set to 10 along the current direction, so (30, 40) becomes (6,
			// 8).
			if ((segmentIndex - 1) / track.segments.length + 1 > GameConfig
					.getTotalLaps() && finishTime <= 0) {
			    finishTime = GameConfig.getElapsedTime();
			    float magnitude;
			    if ((magnitude = (float) Math.sqrt(velX * velX + velZ
					    * velZ)) > 0.0F) {
					velX /= magnitude;
					velZ /= magnitude;
			    }
			    velX *= 10F;
			    velZ *= 10F;
			}
			if (inJump) {
				// trick keys 1, 3, 7, 9, # and * count as the touch buttons
				GameView.releasedFlags |= GameView.heldKeys & 0x3D80;
		        // jumpHeight keeps the highest rise above the take-off height.
		        if (posY - jumpStartY > jumpHeight)
		            jumpHeight = posY - jumpStartY;
		        // A trick starts only after a rise above 5 while riding (jumpState 1); the first
		        // matching released key picks the clip and a trickId from 4 to 9. With no key,
		        // clip 13 is set on each call with trickId -1.
		        if (jumpHeight > 5F && jumpState == 1)
		            if ((GameView.releasedFlags & 0x400) != 0) {
		                setAnimState(4);
			            jumpState = 2;
		                GameConfig.currentScene.trickId = 4;
		                GameView.releasedFlags = 0;
		            } else if ((GameView.releasedFlags & 0x800) != 0) {
		                setAnimState(6);
		                jumpState = 2;
		                GameConfig.currentScene.trickId = 6;
			            GameView.releasedFlags = 0;
		            } else if ((GameView.releasedFlags & 0x1000) != 0) {
		                setAnimState(7);
		                jumpState = 2;
		                GameConfig.currentScene.trickId = 7;
		                GameView.releasedFlags = 0;
		            } else if ((GameView.releasedFlags & 0x2000) != 0) {
		                setAnimState(9);
			            jumpState = 2;
			            GameConfig.currentScene.trickId = 9;
		                GameView.releasedFlags = 0;
		            } else if ((GameView.releasedFlags & 0x80) != 0) {
		                setAnimState(8);
			            jumpState = 2;
		                GameConfig.currentScene.trickId = 8;
			            GameView.releasedFlags = 0;
		            } else if ((GameView.releasedFlags & 0x100) != 0) {
		                setAnimState(5);
			            jumpState = 2;
		                GameConfig.currentScene.trickId = 5;
		                GameView.releasedFlags = 0;
		            } else {
		                setAnimState(13);
			            GameConfig.currentScene.trickId = -1;
		            }
				// On landing, a trick clip that is still playing makes the rider fall with
				// trickResult 2; otherwise trickResult 1 scores trickValues[trickId - 4], which is
				// why trickIds start at 4.
				if (grounded) {
			        inJump = false;
				    if (jumpState == 2) {
				        if (animating) {
				            falling = true;
				            GameConfig.currentScene.trickResult = 2;
				        } else {
				            GameConfig.currentScene.trickResult = 1;
				            GameConfig.currentScene.trickPoints += 
					                GameConfig.trickValues[GameConfig.currentScene.trickId - 4];
				        }
				        jumpState = 1;
				    }
				    // A jump higher than 5 in the right direction adds half its height to the
				    // gauge, capped at 100, so a 12-unit jump adds 6. The (int) cast applies to
				    // jumpHeight before halving, so 13.7 adds 6.5 to jumpPoints.
				    if (jumpHeight > 5F && !isWrongWay()) {
					    GameConfig.currentScene.gaugeScore += jumpHeight / 2F;
				        if (GameConfig.currentScene.gaugeScore >= 100) {
						    GameConfig.currentScene.gaugeScore = 100;
				            gaugeFull = true;
				        }
					    GameConfig.currentScene.lastJumpPoints = (int) (jumpHeight * 0.5F);
					    GameConfig.currentScene.jumpPoints += (int) jumpHeight * 0.5F;
					    return;
				    }
				}
				return;
			}
			// Leaving the ground starts a jump and records the take-off height; later calls take
			// the inJump branch.
			if (!grounded) {
				inJump = true;
			    jumpStartY = posY;
			    jumpHeight = 0.0F;
			}
	    } catch (Exception _ex) {
			// Any exception ends the call silently, keeping whatever was updated before it.
			return;
		}
	}

    /**
     * One fixed step. While falling only the respawn timer runs. Otherwise motion is integrated
     * with the accelerations collected at the end of the previous call; those are then cleared and
     * rebuilt from damping, wheel contact, drive and walls for the next call.
     */
    public final void simulate() {
		if (falling) {
		    if (animState != 3)
				setAnimState(3);
		    // At 30 per call the respawn comes after 67 calls (2010 > 2000); facing is -1 when the
		    // segment centre lies in the segment's right direction from the rider.
		    fallTimer += 30;
		    Vector3 toCenter = track.segments[segment].position.copy();
		    toCenter.translate(-posX, -posY, -posZ);
		    lean = 0.0F;
		    if (Vector3.dot(track.segments[segment].right,
				    toCenter) > 0.0F)
				facing = -1;
		    else
				facing = 1;
		    if (fallTimer > 2000) {
				Vector3 forward;
				float heading = MathUtil
					    .angle((forward = track.segments[segment].forward).x,
						    forward.z);
				Vector3 center = track.segments[segment].position;
				// Respawns at the segment centre, pointing along the segment, with key state
				// cleared so no old input carries over.
				placeAt(center.x, center.y, center.z, heading);
				falling = false;
				GameView.pressedKeys = 0;
				GameView.releasedFlags = 0;
				lean = 0.0F;
				fallTimer = 0;
				facing = 1;
				setAnimState(1);
		    }
		    return;
		}
		// Yaw is cleared when not steering or when airborne, so the bike turns only by steering on
		// the ground. Values within 0.0001 of zero are then snapped to 0.
		if (steer == 0.0F || !grounded)
		    yawAccel = yawRate = 0.0F;
		if (rollRate < 0.0001F && rollRate > -0.0001F)
		    rollRate = 0.0F;
		if (yawRate < 0.0001F && yawRate > -0.0001F)
		    yawRate = 0.0F;
		if (pitchRate < 0.0001F && pitchRate > -0.0001F)
		    pitchRate = 0.0F;
		if (velX < 0.0001F && velX > -0.0001F)
		    velX = 0.0F;
		if (velY < 0.0001F && velY > -0.0001F)
		    velY = 0.0F;
		if (velZ < 0.0001F && velZ > -0.0001F)
		    velZ = 0.0F;
		// The pose before this step is kept for collideWith.
		prevX = posX;
		prevY = posY;
		prevZ = posZ;
		for (int i = particles.length; i-- > 0;)
		    prevBodyPoints[i] = particles[i];
	
		speed = (float) Math.sqrt(velX * velX + velZ * velZ);
		// Slow motion moves by 0.013 of the velocity instead of 0.033; the velocity update below
		// uses 0.0165 in both cases.
		if (GameConfig.currentScene.slowMotion) {
		    posX += velX * 0.013F;
		    posY += velY * 0.013F;
		    posZ += velZ * 0.013F;
		} else {
		    posX += velX * 0.033F;
		    posY += velY * 0.033F;
		    posZ += velZ * 0.033F;
		}
		// findSegment searches from the last segment; -1 falls back to segment 0.
		if ((segment = track.findSegment(new Vector3(posX, posY, posZ),
			    segment)) == -1)
		    segment = 0;
		bodyTransform.setIdentity();
		bodyTransform.postTranslate(posX, posY, posZ);
		bodyTransform.postMultiply(rotationTransform);
		// Collision points get the new position but the orientation left by the previous call.
		bodyTransform.transform(vertexData, particles, true);
		wheelAngle[0] += wheelSpin[0];
		wheelAngle[1] += wheelSpin[1];
		// After finishing, a heading within about 45 degrees of the first segment's direction (dot
		// > 0.7) turns on slow motion and adds a large yaw push; otherwise the bike brakes.
		if (finishTime > 0) {
		    braking = false;
		    throttle = 0.0F;
	
		    if (track.segments[0].forward.z * worldMatrix[10]
			    + track.segments[0].forward.x * worldMatrix[2] > 0.7F) {
		        GameConfig.currentScene.slowMotion = true;
		        yawAccel += 60000F;
		    } else {
		        GameConfig.currentScene.slowMotion = false;
		        braking = true;
			}
		}
		// gravity and quadratic drag
		accY -= 100F;
		rollAccel -= ((rollRate >= 0.0F ? rollRate : -rollRate) * rollRate) * 0.001F;
		yawAccel -= ((yawRate >= 0.0F ? yawRate : -yawRate) * yawRate) * 0.001F;
		pitchAccel -= ((pitchRate >= 0.0F ? pitchRate
			    : -pitchRate)
			    * pitchRate) * 0.001F;
		// Drag is rate·|rate|, so it keeps the sign and opposes motion: velX 50 gives 50·50·0.002
		// = 5 of deceleration.
		accX -= ((velX >= 0.0F ? velX : -velX) * velX) * 0.002F;
		accY -= ((velY >= 0.0F ? velY : -velY) * velY) * 0.002F;
		accZ -= ((velZ >= 0.0F ? velZ : -velZ) * velZ)
			* 0.002F;
		velX += 0.0165F * accX;
		velY += 0.0165F * accY;
		velZ += 0.0165F * accZ;
		prevQuatX = quatX;
		prevQuatY = quatY;
		prevQuatZ = quatZ;
		prevQuatW = quatW;
		// integrate the orientation quaternion with the angular velocity
		float crossX = spinY * quatZ - quatY * spinZ;
		float crossY = spinZ * quatX - quatZ * spinX;
		float crossZ = spinX * quatY - quatX * spinY;
		quatX = quatX
			    + 0.01F
			    * (crossX + spinX * quatW);
		quatY = quatY
			    + 0.01F
			    * (crossY + spinY * quatW);
		quatZ = quatZ
			    + 0.01F
			    * (crossZ + spinZ * quatW);
		quatW = quatW
			    - 0.01F
			    * (spinX * quatX + spinY * quatY + spinZ * quatZ);
		rotationTransform.setIdentity();
		rotationTransform.postRotateQuat(quatX, quatY, quatZ, quatW);
		// Rates advance by 0.033 of their accelerations, and yawRate is clamped to ±100.
		rollRate += 0.033F * rollAccel;
		yawRate += 0.033F * yawAccel;
		pitchRate += 0.033F * pitchAccel;
		if (yawRate > 100F)
		    yawRate = 100F;
		if (yawRate < -100.0F)
		    yawRate = -100F;
		// World inverse inertia is recomputed for the new orientation before any impulse uses it.
		worldInverseInertia.set(rotationTransform);
		worldInverseInertia.postMultiply(bodyInverseInertia);
		rotationTransform.transpose();
		worldInverseInertia.postMultiply(rotationTransform);
		rotationTransform.transpose();
		rotationTransform.get(worldMatrix);
		if (grounded) {
		    // tilt the up axis towards the track surface normal
		    Vector3 normal = track.surfaceNormal(segment,
				lookAhead, this);
		    // up moves towards the surface normal by 0.13 of it, and forward is rebuilt as right ×
		    // up; both are written to columns 1 and 2, and the right column is left as it was.
		    Vector3 up = new Vector3(worldMatrix[1], worldMatrix[5],
				    worldMatrix[9]);
		    up.addScaled(normal, 0.13F);
		    up.normalize();
		    Vector3 right = new Vector3(worldMatrix[0], worldMatrix[4],
				    worldMatrix[8]);
		    Vector3 forward = Vector3.cross(right, up);
		    forward.normalize();
		    worldMatrix[2] = forward.x;
		    worldMatrix[6] = forward.y;
		    worldMatrix[10] = forward.z;
		    worldMatrix[1] = up.x;
		    worldMatrix[5] = up.y;
		    worldMatrix[9] = up.z;
		    rotationTransform.set(worldMatrix);
		}
		// Only yawRate feeds the angular velocity; roll and pitch rates change through their own
		// accelerations and impulses but are not fed into spin here.
		spinVector[0] = 0.0F;
		spinVector[1] = yawRate;
		spinVector[2] = 0.0F;
		worldInverseInertia.transform(spinVector);
		spinX = spinVector[0];
		spinY = spinVector[1];
		spinZ = spinVector[2];
		// Accelerations are saved for the airborne control below, then cleared so this call's
		// contributions act in the next call.
		float savedAccX = accX;
		float savedAccZ = accZ;
		pitchAccel = 0.0F;
		yawAccel = 0.0F;
		rollAccel = 0.0F;
		accZ = 0.0F;
		accY = 0.0F;
		accX = 0.0F;
		// Each pair of comparisons holds whenever the difference is not exactly rate·0.01, and
		// then damps the rate by 1.32 times itself.
		if (particles[8] - particles[0] > pitchRate * 0.01F
			|| particles[8] - particles[0] < pitchRate * 0.01F)
		    pitchAccel -= 1.32F * pitchRate;
		if (particles[2] - particles[10] > rollRate * 0.01F
			|| particles[2] - particles[10] < rollRate * 0.01F)
		    rollAccel -= 1.32F * rollRate;
		// Front-wheel heading is (sin lean, 0, cos lean) in body space rotated into world space,
		// so leaning also turns the front wheel.
		steerVector[0] = sinLean;
		steerVector[1] = 0.0F;
		steerVector[2] = cosLean;
		rotationTransform.transform(steerVector);
		int wheel = 2;
		torqueZ = 0.0F;
		torqueY = 0.0F;
		torqueX = 0.0F;
		impulseZ = 0.0F;
		impulseY = 0.0F;
		impulseX = 0.0F;
		int contacts = 0;
		grounded = false;
		// Runs for wheel 1 (rear, z = -5) then wheel 0 (front, z = 5); each wheel point is four
		// floats at wheel·4 in particles.
		while (wheel-- > 0) {
		    int base = wheel << 2;
		    float px = particles[base];
		    float py = particles[base + 1];
		    float pz = particles[base + 2];
		    int wheelSegment = track.findSegment(
				new Vector3(px, py, pz), segment);
		    Plane plane = track.planeAt(wheelSegment, lookAhead);
		    float planeDistance = Vector3.dot(
				plane.normal,
				plane.origin);
		    // height of the track plane below the wheel
		    float groundY = planeDistance / plane.normal.y - plane.normal.x / plane.normal.y
			    * px - plane.normal.z / plane.normal.y * pz;
		    // Positive depth means the wheel is below the plane, and any depth ≥ 0 counts as
		    // grounded.
		    float depth = groundY - particles[base + 1];
		    suspension[wheel] = depth;
		    if (depth >= 0.0F)
		        grounded = true;
		    if (depth > 1.5F)
		        suspension[wheel] = 1.5F;
		    if (depth < -0.5F)
				suspension[wheel] = -0.5F;
		    if (depth > 0.0F) {
				Vector3 normal = track.segments[wheelSegment].normal;
				float nx = normal.x;
				float ny = normal.y;
				float nz = normal.z;
				float rx = particles[wheel << 2]
					    - posX;
				float ry = particles[(wheel << 2) + 1]
					    - posY;
				float rz = particles[(wheel << 2) + 2]
					    - posZ;
				// Velocity of the contact point is spin × r plus the linear velocity.
				float vx = spinY * rz - ry * spinZ + velX;
				float vy = spinZ * rx - rz * spinX + velY;
				float vz = spinX * ry - rx * spinY + velZ;
				float dirX;
				float dirZ;
				// The rear wheel pushes along the bike's forward axis, and the front wheel along
				// the leaned steer direction.
				if (wheel >= 1) {
				    dirX = worldMatrix[2];
				    dirZ = worldMatrix[10];
				} else {
				    dirX = steerVector[0];
				    dirZ = steerVector[2];
				}
				if (wheel >= 4) {
				    float fx = -vx * 5F;
				    float fz = -vz * 5F;
				    rollAccel += ry * fz;
				    yawAccel += rz * fx - fz * rx;
				    pitchAccel -= fx * ry;
				    accX += fx;
				    accZ += fz;
				} else {
				    // wheelSpin drives only the visible wheel rotation and stops while braking.
				    float forwardSpeed = vx * dirX + vz * dirZ;
				    if (braking)
						wheelSpin[wheel] = 0.0F;
				    else
						wheelSpin[wheel] = (forwardSpeed + throttle) * 0.2F;
				    float sideSpeed = vx * dirZ - vz * dirX;
				    // Lateral grip grows with slip up to 5 and then falls off linearly: slip 5
				    // gives factor 5 on either branch, and slip 90 gives 2.5. The result is capped
				    // at 250·ny for the rear and 150·ny for the front.
				    float slip = Math.abs(MathUtil.angle(sideSpeed
							/ (float) Math
							    .sqrt(vx
								    * vx +
								    vz * vz),
							1.0F));
				    float grip = sideSpeed * 2.5F;
				    if (slip >= 5F)
						grip *= (1.0F - (0.5F * (slip - 5F)) / 85F) * 5F;
				    else
						grip *= slip;
				    float maxGrip = (wheel >= 1 ? 250F : 150F) * ny;
				    if (grip > maxGrip)
						grip = maxGrip;
				    if (grip < -maxGrip)
						grip = -maxGrip;
				    // Force combines lateral grip with rolling resistance of 0.2 times the forward
				    // speed.
				    float forceX = -dirZ * grip - (dirX * forwardSpeed) * 0.2F;
				    float forceZ = dirX * grip - (dirZ * forwardSpeed) * 0.2F;
				    // Drive is enginePower·throttle·ny·up.y, so 30·3·1·1 = 90 on flat ground with
				    // the defaults, and it is zero once the bike is upside down. Braking instead
				    // decelerates along the wheel direction by twice the forward speed.
				    if (!braking) {
						float drive = worldMatrix[5] <= 0.0F ? 0.0F
							    : enginePower * throttle
									    * ny *
									    worldMatrix[5];
						forceX += dirX * drive;
						forceZ += dirZ * drive;
				    } else {
						float brake = dirX * vx + dirZ * vz;
						accX += -dirX * brake * 2.0F;
						accZ += -dirZ * brake * 2.0F;
				    }
				    yawAccel += rz * forceX - forceZ * rx;
				    // Above speedThreshold the wheel forces still turn the bike but no longer
				    // accelerate it.
				    if (speed < speedThreshold) {
						accX += forceX;
						accZ += forceZ;
				    }
				}
				float normalSpeed = nx
					    * vx + ny
					    * vy + nz
					    * vz;
				scratch[0] = ry * nz - ny * rz;
				scratch[1] = rz * nx - nz * rx;
				scratch[2] = rx * ny - nx * ry;
				worldInverseInertia.transform(scratch);
				float angularTerm = nx
					    * (scratch[1] * rz - ry * scratch[2])
					    + ny
					    * (scratch[2] * rx - rz * scratch[0])
					    + nz
					    * (scratch[0] * ry - rx * scratch[1]);
				// Normal impulse pushes out 15 per unit of penetration minus 1.3 times the
				// approach speed, divided by inverse mass 0.5 (mass 2) plus the rotational term.
				// Negative values are dropped, so the ground only pushes.
				contactForce[wheel] = (depth * 15F - 1.3F * normalSpeed)
					    / (angularTerm + 0.5F);
				if (contactForce[wheel] < 0.0F) {
				    contactForce[wheel] = 0.0F;
				} else {
				    float forceX = contactForce[wheel] * nx;
				    float forceY = contactForce[wheel] * ny;
				    float forceZ = contactForce[wheel] * nz;
				    // Halving divides by the mass. Impulses are summed here and averaged over the
				    // touching wheels after the loop.
				    impulseX += 0.5F * forceX;
				    impulseY += 0.5F * forceY;
				    impulseZ += 0.5F * forceZ;
				    torqueX += ry * forceZ - forceY * rz;
				    torqueY += rz * forceX - forceZ * rx;
				    torqueZ += rx * forceY - forceX * ry;
				}
				if (contactForce[wheel] > 0.0F)
				    contacts++;
		    } else if (depth < -5F) {
				velX += 0.095F * savedAccX;
				velZ += 0.095F * savedAccZ;
		    }
			// keep the wheel inside the side walls 42 units from the centre line
			Vector3 wallNormal = track.segments[segment].right;
			Vector3 center = track.segments[segment].position;
			// With s as the wheel's offset along the segment's right vector, s ≤ -43 keeps right
			// as the wall normal and s ≥ 43 reverses it; for -43 < s < 43 both tests pass and no
			// wall applies. For example, s = 45 pushes along -right.
			if (Vector3.dot(
					center.plus(wallNormal.scaled(-42F)).subtract(
						    new Vector3(px, py, pz)),
					wallNormal) < 1.0F) {
				wallNormal = wallNormal.negated();
			    if (Vector3.dot(
					    center.plus(wallNormal.scaled(-42F)).subtract(
						        new Vector3(px, py, pz)),
					    wallNormal) < 1.0F)
				    continue;
			}
			float wx = wallNormal.x;
			float wy = wallNormal.y;
			float wz = wallNormal.z;
			float dx = px - posX;
			float dy = py - posY;
			float dz = pz - posZ;
			float approach = wx
				    * (spinY * dz - dy * spinZ + velX) + wy
				    * (spinZ * dx - dz * spinX + velY) + wz
				    * (spinX * dy - dx * spinY + velZ);
			// Responds unless the point already moves away faster than 1. The push aims for a
			// separation speed of 20 minus 1.05 times the approach, and it changes velocity and
			// rates directly instead of joining the averaged impulse.
			if (!(approach > 1.0F)) {
			    scratch[0] = dy * wz - wy * dz;
			    scratch[1] = dz * wx - wz * dx;
			    scratch[2] = dx * wy - wx * dy;
			    worldInverseInertia.transform(scratch);
			    float push;
			    if ((push = (20F - 1.05F * approach) / (wx
					    * (scratch[1] * dz - dy * scratch[2]) + wy
					    * (scratch[2] * dx - dz * scratch[0]) + wz
					    * (scratch[0] * dy - dx * scratch[1]) + 0.5F)) < 0.0F)
					push = 0.0F;
			    float pushX = push * wx;
			    float pushY = push * wy;
			    float pushZ = push * wz;
			    velX += pushX * 0.5F;
			    velY += pushY * 0.5F;
			    velZ += pushZ * 0.5F;
			    rollRate += dy * pushZ - pushY * dz;
			    yawRate += dz * pushX - pushZ * dx;
			    pitchRate += dx * pushY - pushX * dy;
			}
		}
		// Averaging keeps two contacts from doubling the push: with both wheels down, each adds
		// half its impulse.
		if (contacts > 0) {
		    float share = 1.0F / contacts;
		    velY += (impulseY * share);
		    velX += (impulseX * share);
		    velZ += (impulseZ * share);
		    rollRate += (torqueX * share);
		    yawRate += (torqueY * share);
		    pitchRate += (torqueZ * share);
		}
	}

    /**
     * Tests the other rider's body points against this rider's box x ∈ [-3, 3], y ∈ [-2, 6], z ∈
     * [-7, 7]. transform maps world points into this rider's body frame as R⁻¹(p - pos) using the
     * conjugate quaternion, and prevTransform does the same with the previous pose. Only points
     * that were outside last step and are inside now produce a response.
     */
    public final void collideWith(Rider rider) {
		Transform transform;
		(transform = new Transform()).postRotateQuat(
			    -quatX, -quatY, -quatZ, quatW);
		transform.postTranslate(-posX, -posY, -posZ);
		Transform prevTransform;
		(prevTransform = new Transform()).postRotateQuat(
			    -prevQuatX, -prevQuatY, -prevQuatZ, prevQuatW);
		prevTransform.postTranslate(-prevX, -prevY, -prevZ);
		float otherCenter[] = {
		    rider.posX, rider.posY, rider.posZ, 1.0F
		};
		transform.transform(otherCenter);
		float lastPoint[] = {0.0F, 0.0F, 0.0F, 1.0F};
		// i runs from 11 down to 3, so points 0 to 2 are never tested.
		int i = rider.particles.length >> 2;
		while (i-- > 3) {
		    int base = i << 2;
		    float point[] = {
				rider.particles[base],
				rider.particles[base + 1],
				rider.particles[base + 2],
				1.0F
		    };
		    transform.transform(point);
		    float x = point[0];
		    float y = point[1];
		    float z = point[2];
		    // skip points outside this rider's bounding box
		    if (-3F > x || 3F < x || 6F < y || -2F > y || 7F < z
				|| -7F > z)
				continue;
		    float normal[] = {
		        0.0F, 0.0F, 0.0F, 1.0F
		    };
			float depth = 0.0F;
			lastPoint[0] = rider.prevBodyPoints[base];
			lastPoint[1] = rider.prevBodyPoints[base + 1];
			lastPoint[2] = rider.prevBodyPoints[base + 2];
			prevTransform.transform(lastPoint);
			float lastX = lastPoint[0];
		    float lastY = lastPoint[1];
		    float lastZ = lastPoint[2];
		    // A point that was already inside the box in the previous step is skipped.
		    if (-3F > lastX || 3F < lastX || 6F < lastY || -2F > lastY || 7F < lastZ
					|| -7F > lastZ)
                continue;
			// push out along the axis pointing most towards the other rider
			float best = -3.402823E38F;
			float score;
			if ((score = z * otherCenter[2]) > best) {
			    best = score;
			    if (z >= 0.0F) {
					normal[2] = 1.0F;
					depth = 7F - z;
			    } else {
					normal[2] = -1.0F;
					depth = z + 7F;
			    }
			}
			if ((score = x * otherCenter[0]) > best) {
				best = score;
				if (x >= 0.0F) {
				    normal[0] = 1.0F;
				    depth = 3F - x;
				} else {
				    normal[0] = -1.0F;
				    depth = x + 3F;
				}
			}
			if (y * otherCenter[1] > best) {
				if (y < 0.0F) {
				    normal[1] = -1.0F;
				    depth = y - -2F;
			    } else {
			        normal[1] = 1.0F;
					depth = 6F - y;
				}
			}
			// Any face the point crossed since the last step overrides the axis choice and adds to
			// the normal on that axis; the last such face checked sets the depth.
			if (lastX > 3F) {
				depth = 3F - x;
				normal[0] += 1.0F;
			}
			if (lastX < -3F) {
			    depth = x - -3F;
			    normal[0] -= 1.0F;
			}
			if (lastY > 6F) {
			    depth = 6F - y;
			    normal[1] += 1.0F;
			}
			if (lastY < -2F) {
			    depth = y - -2F;
			    normal[1] -= 1.0F;
			}
			if (lastZ > 7F) {
			    depth = 7F - z;
			    normal[2] += 1.0F;
			}
			if (lastZ < -7F) {
			    depth = z - -7F;
			    normal[2] -= 1.0F;
			}
			// The normal is turned into world space. sx..sz and ox..oz are the contact point's
			// arms from each rider's centre, and relativeSpeed is the other rider's point velocity
			// minus this rider's, along the normal.
			if (depth > 0.0F) {
			    rotationTransform.transform(normal);
			    float cx = particles[i << 2];
			    float cy = particles[(i << 2) + 1];
			    float cz = particles[(i << 2) + 2];
			    float nx = normal[0];
			    float ny = normal[1];
			    float nz = normal[2];
			    float sx = cx - posX;
			    float sy = cy - posY;
			    float sz = cz - posZ;
			    float ox = cx - rider.posX;
			    float oy = cy - rider.posY;
			    float oz = cz - rider.posZ;
				float relativeSpeed = -nx * (spinY * sz - sy * spinZ + velX) - ny 
						* (spinZ * sx - sz * spinX + velY) - nz * (spinX * sy - sx * spinY 
						+ velZ) + nx * (rider.spinY * oz - oy * rider.spinZ + rider.velX) + ny * (rider.spinZ * ox - oz 
						* rider.spinX + rider.velY) + nz * (rider.spinX * oy - ox * rider.spinY + rider.velZ);
			    if (!(relativeSpeed > 1.0F)) {
				    scratch[0] = sy * nz - ny * sz;
				    scratch[1] = sz * nx - nz * sx;
				    scratch[2] = sx * ny - nx * sy;
				    worldInverseInertia.transform(scratch);
				    float selfTerm = nx * (scratch[1] * sz - sy * scratch[2])
						    + ny * (scratch[2] * sx - sz * scratch[0])
						    + nz * (scratch[0] * sy - sx * scratch[1]);
				    scratch[0] = oy * nz - ny * oz;
				    scratch[1] = oz * nx - nz * ox;
				    scratch[2] = ox * ny - nx * oy;
				    rider.worldInverseInertia.transform(scratch);
				    float impulse;
				    // The impulse targets 20 minus 1.3 times the relative speed, over 1.0 (two
				    // inverse masses of 0.5) plus both rotational terms. It is added to the other
				    // rider's impulse and torque and subtracted from this rider's.
				    if ((impulse = (20F - 1.3F * relativeSpeed) / (selfTerm + 1.0F
							+ (nx * (scratch[1] * oz - oy * scratch[2])
							+ ny * (scratch[2] * ox - oz * scratch[0])
							+ nz * (scratch[0] * oy - ox * scratch[1])))) < 0.0F)
					    impulse = 0.0F;
				    float ix = impulse * nx;
				    float iy = impulse * ny;
				    float iz = impulse * nz;
				    collisionCount++;
				    rider.impulseX += ix * 0.5F;
				    rider.impulseY += iy * 0.5F;
				    rider.impulseZ += iz * 0.5F;
				    rider.torqueX += oy * iz - iy * oz;
				    rider.torqueY += oz * ix - iz * ox;
				    rider.torqueZ += ox * iy - ix * oy;
				    impulseX -= ix * 0.5F;
				    impulseY -= iy * 0.5F;
				    impulseZ -= iz * 0.5F;
				    torqueX -= sy * iz - iy * sz;
				    torqueY -= sz * ix - iz * sx;
				    torqueZ -= sx * iy - ix * sy;
			    }
			}
		}
    }

    /**
     * A negative state plays the same range backwards from its end, so -11 starts at 16000 and
     * runs down to 15501; animating is set so render advances it.
     */
    private void setAnimState(int i) {
		animState = i;
		if (i < 0) {
		    i = -i;
		    animFrame = animRanges[i][1];
		} else {
		    animFrame = animRanges[i][0];
		}
		animMin = animRanges[i][0];
		animMax = animRanges[i][1];
		animating = true;
	}

    /**
     * Advances the clip by frameTime per call (state 13 at half speed) and stops at the end of its
     * range. When no clip runs, speed above 20 starts the ride clip 1, and speed below 20 while
     * riding plays it backwards.
     */
    public void render() {
		if (active && animating && GameConfig.currentScene.state == 0) {
		    if (animState >= 0) {
		        if (animMin <= animFrame && animFrame < animMax) {
			        if (animState != 13)
			        	animFrame += GameScene.frameTime;
				    else
						animFrame += 0.5F * GameScene.frameTime;
				    if (animFrame >= animMax) {
						animating = false;
						animFrame = animMax;
				    }
				    model.animate(animFrame);
		        }
		    } else if (animMin < animFrame && animFrame <= animMax) {
		        animFrame -= GameScene.frameTime;
				if (animFrame < animMin) {
				    animating = false;
					animFrame = animMin;
		        }
				model.animate(animFrame);
		    } else if (animMax > animFrame) {
				animFrame = animMax;
		    }
		}
		if (!animating)
		    if (jumpState == 1 && speed < 20F) {
				setAnimState(-1);
				jumpState = 0;
		    } else if (jumpState == 0 && speed > 20F) {
				setAnimState(1);
		        jumpState = 1;
		    }
		float modelMatrix[] = new float[16];
		bodyTransform.get(modelMatrix);
		// A facing of -1 mirrors the model's x axis.
		modelMatrix[0] *= facing;
		modelMatrix[4] *= facing;
		modelMatrix[8] *= facing;
		Transform transform;
		(transform = new Transform()).setIdentity();
		// Wheels move with their suspension depth, and the swing arm pivots 10 degrees per unit of
		// rear depth.
		transform.postTranslate(0.0F, suspension[0], 0.0F);
		if (speed > 1.0F)
		    transform.postRotate(wheelAngle[0], 1.0F, 0.0F, 0.0F);
		frontWheel.setTransform(transform);
		transform.setIdentity();
		transform.postRotate(suspension[1] * 10F, 1.0F, 0.0F, 0.0F);
		swingArm.setTransform(transform);
		Node rearWheel = swingArm.getChild(1);
		transform.setIdentity();
		transform.postTranslate(0.0F, suspension[1], 0.0F);
		if (speed > 1.0F)
		    transform.postRotate(
					    wheelAngle[1], 1.0F, 0.0F,
					    0.0F);
		rearWheel.setTransform(transform);
		// While falling, a model below the segment centre is lifted to 3 above it.
		if (modelMatrix[7] < track.segments[segment].position.y
			    && falling) {
			modelMatrix[7] = track.segments[segment].position.y
			        + 3F;
		}
		transform.set(modelMatrix);
		// The model rolls by half the lean angle.
		transform.postRotate(lean * 0.5F, 0.0F, 0.0F, -1F);
		GameScene.graphics3D.render(model, transform);
	}

    /**
     * Camera distance is 20 above speed 40 and 2 below 30, and it stays unchanged in between so it
     * holds steady near one speed; falling backs it off to 40. Steering shifts the view direction
     * by the right vector, of which only the x part is tripled.
     */
    final void updateChaseCamera() {
		GameState.camera.setLookOffset(posX, posY
					+ 10F, posZ);
		if (falling)
		    GameState.camera.setTargetDistance(40F);
		else if (speed > 40F)
		    GameState.camera.setTargetDistance(20F);
		else if (speed < 30F)
		    GameState.camera.setTargetDistance(2.0F);
		Vector3 right = new Vector3(worldMatrix[0], worldMatrix[4], worldMatrix[8]);
		right.x *= 3F;
		if (steerDirection == 1)
		    GameState.camera.setDirection((-worldMatrix[2]) - right.x, 
					(-worldMatrix[6]) - right.y, (-worldMatrix[10]) - 
					right.z);
		else if (steerDirection == 2)
		    GameState.camera.setDirection((-worldMatrix[2]) + right.x, (-
					worldMatrix[6]) + right.y, (-worldMatrix[10]) + 
					right.z);
		else
		    GameState.camera.setDirection(-worldMatrix[2], -worldMatrix[6] + 0.5F, -worldMatrix[10]);
		GameState.camera.updateCameraSmooth(0.001F * GameScene.frameTime);
	}

    /**
     * Only moves the look point 10 above the rider, leaving direction and distance to the camera.
     */
    final void updateOrbitCamera() {
		GameState.camera.setLookOffset(posX, posY
					+ 10F, posZ);
		GameState.camera.updateCameraSmooth(0.001F * GameScene.frameTime);
	}

    /**
     * Watches the rider from a fixed point 18 above the centre of the fifth segment from the end.
     */
    public final void updateFinishCamera() {
		GameState.camera.setLookOffset(posX, posY
					+ 10F, posZ);
		Vector3 center = track.segments[track.segments.length - 5].position;
		GameState.camera.setTargetPosition(center.x, center.y
					+ 18F, center.z);
		GameState.camera.updateCameraFixed(0.001F * GameScene.frameTime);
	}

    /**
     * Camera position comes from translation entries 3 and 11, and the view direction from the
     * negated z column, with the eye pulled back 10 units.
     */
    public final void updateVisibility() {
		float camX = GameScene.cameraController.matrix[3];
		float camZ = GameScene.cameraController.matrix[11];
		float lookX = -GameScene.cameraController.matrix[2];
		float lookZ = -GameScene.cameraController.matrix[10];
		camX -= lookX * 10F;
		camZ -= lookZ * 10F;
		// At distance 0 the division gives NaN and the rider is hidden. With look (0, -1) and
		// offset (0, -100), the cosine is 1 and the distance is 100, so the rider is visible.
		float dx = posX - camX;
		float dz = posZ - camZ;
		float distance = (float) Math.sqrt(dx * dx + dz * dz);
		// visible when within roughly 45 degrees of the view direction and near enough
		if ((lookX * dx + lookZ * dz) / distance > 0.707F && distance < 1000F) {
		    active = true;
		} else {
		    active = false;
		}
	}

}
