/*
 * Draws a rider together with a shadow model that follows the rider's body transform but is held
 * at the track height.
 */
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public final class ShadowSprite extends Rider {
	private Group shadowGroup = null;

	ShadowSprite(int modelIndex) {
		super(modelIndex);

		shadowGroup = (Group) ModelLoader.load("/shadow.m3g");
		((Transformable) shadowGroup.getChild(0)).translate(0, 1, 0);

	}

	public final void render() {
		super.render();
		if (!active)
			return;

		final Transform transform = new Transform();

		final float[] matrix = new float[16];

		bodyTransform.get(matrix);

		// Index 7 of the row-major matrix is the y translation, pinned 2 units above the current
		// segment's height.
		matrix[7] = track.segments[segment].position.y + 2.0f;

		transform.set(matrix);
		transform.postScale(matrix[8], 1, matrix[8]);
		GameScene.graphics3D.render(shadowGroup, transform);

	}

}
