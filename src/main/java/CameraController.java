/*
 * Places the M3G camera for the scene. The constructor starts from an identity matrix, and
 * setProjection binds the camera with a perspective projection. lookAt or orbit rebuild the
 * transform and bind the camera again to GameScene.graphics3D. The transform is static so other
 * code can read the latest camera placement, and matrix mirrors it for getMatrixValue.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class CameraController
{

	Camera camera = null;

	/**
	 * Shared by all instances: StarLevel copies it into its effect matrix so the sprite turns the
	 * same way as the camera.
	 */
	static Transform transform = null;

	//camera transform matrix
	float[] matrix = null;
	/**
	 * Orbit angle in degrees; it starts at 15 and grows with frame time.
	 */
	private float angle = 15;

	public CameraController()
	{
		camera = new Camera();
		transform = new Transform();
		matrix = new float[16];

		// The diagonal ones make an identity matrix, so binding before any lookAt puts the camera
		// at the origin with its default orientation.
		matrix[0] = 1;
		matrix[5] = 1;
		matrix[10] = 1;
		matrix[15] = 1;
	} // End constructor

	public final void setProjection(float zoomFactor, float clipNear, float clipFar)
	{
		// set the camera projection
		camera.setPerspective(
			zoomFactor, // field of view
			(GameConfig.screenWidth - 160.0f ) / GameConfig.screenHeight, // aspect ratio
			clipNear, // near clipping plane
			clipFar);
		transform.set(matrix);
		GameScene.graphics3D.setCamera(camera, transform);
	} // End setProjection

	public final float getMatrixValue(int index)
	{
		return matrix[index];
	}
	
	public final void lookAt(float eyeX, float eyeY, float eyeZ, float targetX, float targetY, float targetZ, float upX, float upY, float upZ)
	{
		// Eye must differ from target and up must not be parallel to the view direction; otherwise
		// a length here or below is zero and the division gives infinity or NaN.
		float temp = 1.0f / (float)Math.sqrt((targetX - eyeX) * (targetX - eyeX) + (targetY - eyeY) * (targetY - eyeY) + (targetZ - eyeZ) * (targetZ - eyeZ));

		float fwdX = (targetX - eyeX) * temp;
		float fwdY = (targetY - eyeY) * temp;
		float fwdZ = (targetZ - eyeZ) * temp;

		float sideX = (fwdY * upZ) - (fwdZ * upY);
		float sideY = (fwdZ * upX) - (fwdX * upZ);
		float sideZ = (fwdX * upY) - (fwdY * upX);

		temp = 1.0f / (float)Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);

		sideX *= temp;
		sideY *= temp;
		sideZ *= temp;

		float upVecX = (sideY * fwdZ) - (sideZ * fwdY);
		float upVecY = (sideZ * fwdX) - (sideX * fwdZ);
		float upVecZ = (sideX * fwdY) - (sideY * fwdX);


		// Row-major camera-to-world matrix: the columns hold the side, up and negated forward
		// axes, and the fourth column holds the eye, so indices 3, 7 and 11 return eyeX, eyeY and
		// eyeZ.
		matrix[0] = sideX;
		matrix[1] = upVecX;
		matrix[2] = -fwdX;
		matrix[3] = eyeX;

		matrix[4] = sideY;
		matrix[5] = upVecY;
		matrix[6] = -fwdY;
		matrix[7] = eyeY;

		matrix[8] = sideZ;
		matrix[9] = upVecZ;
		matrix[10] = -fwdZ;
		matrix[11] = eyeZ;

		matrix[12] = 0.0f;
		matrix[13] = 0.0f;
		matrix[14] = 0.0f;
		matrix[15] = 1.0f;

		transform.set(matrix);
		GameScene.graphics3D.setCamera(camera, transform);
	}

	public final void orbit(float centerX, float centerY, float centerZ)
	{
		// wrap the rotation angle
		if (angle >= 360.0f)
		{
			angle = 0.0f;
		}
		// frameTime is in milliseconds, so a 50 ms frame adds 1 degree.
		angle += GameScene.frameTime * 0.02f;

		// find first point
		float camX = centerX + 25.0f * (float)Math.cos((angle / 180.0f) * Math.PI);
		float camY = centerY;
		float camZ = centerZ  + 25.0f * (float)Math.sin((angle / 180.0f) * Math.PI);

		// Only a translation is set, so the camera keeps its default orientation while it circles
		// 25 units from the centre in the XZ plane.
		transform.setIdentity();

		transform.postTranslate(camX, camY, camZ);
		transform.get(matrix);

		GameScene.graphics3D.setCamera(camera, transform);
	}
	
	
}
