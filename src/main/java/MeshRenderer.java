/*
 * Renders one mesh at each point of a flat x, y, z array. Each copy is oriented by the camera
 * transform and scaled by a shared pulse that moves between 1 and 2.
 */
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

    final void setVertices(float[] newVertices) {
        vertices = newVertices;
        vertexCount = vertices.length / 3;
    }

    public final void render(int startVertex, int endVertex) {
    	GameScene.graphics3D.setViewport(GameConfig.sideStripImage.getWidth(), 0,
    			GameConfig.screenWidth - 2 * GameConfig.sideStripImage.getWidth(), 360);
    	int dataIndex = startVertex * 3;
		angle += GameScene.frameTime;
		// The pulse 2|sin(angle)| is clamped below at 1: sin 0.3 gives 1 and sin 0.9 gives 1.8.
		float scale = 2.0f * (float)Math.abs(Math.sin(angle));
    	if (scale < 1.0f) scale = 1.0f;
		for (int i = startVertex; i < endVertex; i++) {
            // Copies the camera matrix, then overwrites its row-major translation entries 3, 7 and
            // 11 with this point, keeping the camera's rotation part.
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
}
