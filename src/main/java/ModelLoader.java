/*
 * Loads M3G scene graphs and raw resource bytes from the JAR, and swaps the texture image on a
 * model's mesh. Failures are printed and become a null result or no change, so callers must handle
 * null. The node passed to setWorld is kept in a public static field for other code to read.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;

public final class ModelLoader {

	// the scene the garage shows
	public static Node world;

	// Loads the first root of an M3G file; read anew each call so that every rider gets its own nodes.
	public static Node load(String path) {
		try {
			return (Node) Loader.load(path)[0];
		} catch (Exception e) {
			System.out.println("load " + path + ": " + e);
			return null;
		}
	}

	/**
	 * Copies the whole resource through a 4096-byte buffer until read stops returning bytes. A
	 * missing resource gives a null stream, and the exception that follows is caught, so the
	 * result is null.
	 */
	public static byte[] loadData(String path) {
		try {
			InputStream in = ModelLoader.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			System.out.println("loadData " + path + ": " + e);
			return null;
		}
	}

	public static void setWorld(Node node) {
		world = node;
	}

	public static void applyTexture(Node node, String path, int depth) {
		try {
			applyTexture(node, Image.createImage(path), depth);
		} catch (Exception e) {
			System.out.println("texture " + path + ": " + e);
		}
	}

	/**
	 * depth says where the mesh sits: 1 is the first child of the first child, 2 is the first
	 * child, and any other value is the node itself. Any exception is swallowed without a message.
	 */
	public static void applyTexture(Node node, Image image, int depth) {
		try {
			if (depth == 1) {
				node = ((Group) ((Group) node).getChild(0)).getChild(0);
			}

			if (depth == 2) {
				node = ((Group) node).getChild(0);
			}

			// Using the M3G constants, 99 is Image2D.RGB, 228 is Texture2D.FUNC_REPLACE, and 208
			// and 209 are base-level and linear filtering.
			Image2D image2D = new Image2D(99, image);
			Appearance appearance = ((Mesh)node).getAppearance(0);
			Texture2D texture;
			(texture = appearance.getTexture(0)).setImage(image2D);
			texture.setBlending(228);
			texture.setFiltering(208, 209);
			appearance.setTexture(0, texture);
			((Mesh)node).setAppearance(0, appearance);
		} catch (Exception e) {
		}
	}
}
