import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public class MeshRenderer {
    private Mesh mesh;
    private Transform transform;
    private int vertexCount;
    private float[] matrix;
    float[] vertices;
  
    private float  angle;
    
    public MeshRenderer(Mesh mesh, int count) {
    	this.mesh = mesh;
    	vertexCount = count;
		matrix = new float[16];
		matrix[10] = matrix[5] = matrix[0] = 2.0f;
		matrix[15] = 1.0f;
		vertices = new float[vertexCount * 3];
		transform = new Transform();
	}

    final void setVertices(float[] fArr) {
        vertices = fArr;
        vertexCount = vertices.length / 3;
    }

    public final void render(int startVertex, int endVertex) {
    	GameScene.graphics3D.setViewport(GameConfig.roadStripImage.getWidth(), 0,
    			GameConfig.screenWidth - 2 * GameConfig.roadStripImage.getWidth(), 360);
    	int dataIndex = startVertex * 3;
		angle += GameScene.frameTime;
		float scale = 2.0f * (float)Math.abs(Math.sin(angle));
    	if (scale < 1.0f) scale = 1.0f;
		for (int i = startVertex; i < endVertex; i++) {
            CameraController.transform.get(matrix);
            matrix[3] = vertices[dataIndex];
            matrix[7] = vertices[dataIndex + 1];
            matrix[11] = vertices[dataIndex + 2];
            matrix[15] = 1.0F;
            dataIndex += 3;
            transform.set(matrix);
            transform.postScale(scale, scale, scale);
            transform.get(matrix);
            GameScene.graphics3D.render(mesh, transform);
        }
    }
    
    public MeshRenderer() {}

    // Rational approximation of arctan for a reduced argument.
    private static double atanCore(double z) {
        double zSq = z * z;
        double numerator = (((zSq * 16.15364129822302 + 268.42548195503974) * zSq + 1153.029351540485) * zSq
                + 1780.406316433197) * zSq + 896.7859740366387;
        double denominator = ((((zSq + 58.95697050844462) * zSq + 536.2653740312153) * zSq + 1666.7838148816338)
                * zSq + 2079.33497444541) * zSq + 896.7859740366387;
        return (numerator / denominator) * z;
    }

    // Reduces a non-negative argument to the range where atanCore is accurate.
    private static double atanRange(double t) {
        if (t < 0.41421356237309503)
            return atanCore(t);
        else if (t > 2.414213562373095)
            return 1.5707963267948966 - atanCore(1.0 / t);
        else
            return 0.7853981633974483 + atanCore((t - 1.0) / (t + 1.0));
    }

    public static double atan(double t) {
        return t > 0.0 ? atanRange(t) : -atanRange(-t);
    }
}
