// Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Loader, for running the game on
// MicroEmulator without a 3D renderer. Reads the M3G file format (little-endian): the file identifier,
// then sections (compression scheme 0 only, Adler-32 checked), each holding objects. The first object
// must be the header object (type 0). Object types read: Appearance (3), Group (9), Image2D (10),
// TriangleStripArray (11), Mesh (14), Texture2D (17), VertexBuffer (21); any other type, a compressed
// section, an external reference or a malformed object is an IOException. Pixel data is skipped.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.Adler32;

public class Loader {

    private static final byte[] IDENTIFIER = {
        (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A
    };

    private Loader() {
    }

    /**
     * Loads the resource name (a path in the application's jar, e.g. "/track1.m3g") and returns its root
     * objects: those no other object in the file references, in file order.
     */
    public static Object3D[] load(String name) throws IOException {
        if (name == null) {
            throw new NullPointerException("name");
        }
        // The name is only looked up as a class-path resource, so a PNG file gives a
        // bad-identifier IOException; M3G's Loader also accepts URIs and loads PNG images as
        // Image2D objects.
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            if (context != null) {
                in = context.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
            }
        }
        if (in == null) {
            throw new IOException("M3G resource not found: " + name);
        }
        byte[] data;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            data = buf.toByteArray();
        } finally {
            in.close();
        }
        try {
            return new Loader().parse(data);
        } catch (IOException e) {
            throw new IOException(name + ": " + e.getMessage());
        } catch (RuntimeException e) {
            // constructor checks (bad values, shared parents...) mean a bad file
            throw new IOException(name + ": " + e);
        }
    }

    // ---- parser state ----

    private byte[] buf;
    private int pos;
    private int end;
    /** Index 0 = null, 1 = the header object, then each object in file order. */
    private final ArrayList<Object> objects = new ArrayList<Object>();
    private final HashSet<Object> referenced = new HashSet<Object>();

    private Object3D[] parse(byte[] data) throws IOException {
        buf = data;
        if (data.length < IDENTIFIER.length) {
            throw new IOException("not an M3G file (too short)");
        }
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (data[i] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file (bad identifier)");
            }
        }
        objects.add(null);
        pos = IDENTIFIER.length;
        while (pos < data.length) {
            readSection(data.length);
        }
        if (objects.size() < 2) {
            throw new IOException("no header object");
        }
        ArrayList<Object3D> roots = new ArrayList<Object3D>();
        for (int i = 2; i < objects.size(); i++) {
            Object o = objects.get(i);
            if (!referenced.contains(o)) {
                roots.add((Object3D) o);
            }
        }
        return roots.toArray(new Object3D[roots.size()]);
    }

    private void readSection(int fileLength) throws IOException {
        int start = pos;
        end = fileLength;
        int compression = readByte();
        long total = readUInt32();
        long uncompressed = readUInt32();
        // M3G's Loader inflates sections of scheme 1 (zlib); here they fail.
        if (compression != 0) {
            throw new IOException("section compression scheme " + compression + " not supported");
        }
        if (total < 13 || start + total > fileLength) {
            throw new IOException("bad section length " + total);
        }
        if (uncompressed != total - 13) {
            throw new IOException("uncompressed length " + uncompressed + " does not match section length " + total);
        }
        int objectsEnd = (int) (start + total - 4);
        Adler32 adler = new Adler32();
        adler.update(buf, start, objectsEnd - start);
        end = (int) (start + total);
        pos = objectsEnd;
        long checksum = readUInt32();
        if (checksum != adler.getValue()) {
            throw new IOException("section checksum mismatch");
        }
        pos = start + 9;
        while (pos < objectsEnd) {
            end = objectsEnd;
            int type = readByte();
            long length = readUInt32();
            if (length > objectsEnd - pos) {
                throw new IOException("object length " + length + " runs past its section");
            }
            int objectEnd = pos + (int) length;
            end = objectEnd;
            readObject(type);
            if (pos != objectEnd) {
                throw new IOException("object of type " + type + " has " + (objectEnd - pos) + " bytes left over");
            }
        }
        pos = start + (int) total;
    }

    private void readObject(int type) throws IOException {
        if (objects.size() == 1 && type != 0) {
            throw new IOException("the first object must be the header object");
        }
        if (objects.size() > 1 && type == 0) {
            throw new IOException("second header object");
        }
        Object o;
        switch (type) {
        case 0: o = readHeader(); break;
        case 3: o = readAppearance(); break;
        case 9: o = readGroup(); break;
        case 10: o = readImage2D(); break;
        case 11: o = readTriangleStripArray(); break;
        case 14: o = readMesh(); break;
        case 17: o = readTexture2D(); break;
        case 21: o = readVertexBuffer(); break;
        case 255: throw new IOException("external references are not supported");
        default: throw new IOException("object type " + type + " is not supported by this stand-in");
        }
        objects.add(o);
    }

    private Object readHeader() throws IOException {
        int major = readByte();
        int minor = readByte();
        if (major != 1 || minor != 0) {
            throw new IOException("file format version " + major + "." + minor);
        }
        if (readBoolean()) {
            throw new IOException("external references are not supported");
        }
        long totalFileSize = readUInt32();
        if (totalFileSize != buf.length) {
            throw new IOException("header says " + totalFileSize + " bytes, file has " + buf.length);
        }
        readUInt32(); // ApproximateContentSize
        readString(); // AuthoringField
        return "header";
    }

    // ---- per-class data ----

    private void readObject3D() throws IOException {
        // The user ID and the user parameters read below are discarded; M3G's Loader keeps them on
        // the object as its user ID and as a user object holding the parameters.
        readUInt32(); // userID
        long tracks = readUInt32();
        // M3G's Loader attaches animation tracks here; this stub fails any file that has one.
        if (tracks != 0) {
            throw new IOException("animation tracks are not supported");
        }
        long params = readUInt32();
        for (long i = 0; i < params; i++) {
            readUInt32(); // parameterID
            skip(readUInt32());
        }
    }

    private void readTransformable(Transformable t) throws IOException {
        readObject3D();
        if (readBoolean()) {
            t.setTranslation(readFloat(), readFloat(), readFloat());
            t.setScaleValues(readFloat(), readFloat(), readFloat());
            t.setOrientationValues(readFloat(), readFloat(), readFloat(), readFloat());
        }
        if (readBoolean()) {
            float[] m = new float[16];
            for (int i = 0; i < 16; i++) {
                m[i] = readFloat();
            }
            Transform transform = new Transform();
            transform.set(m);
            t.setTransform(transform);
        }
    }

    private void readNode(Node node) throws IOException {
        readTransformable(node);
        node.setRenderingEnable(readBoolean());
        // Picking, alpha factor, scope and alignment are read and then dropped; M3G's Loader sets
        // them on the Node.
        readBoolean(); // enablePicking
        readByte();    // alphaFactor
        readUInt32();  // scope
        if (readBoolean()) { // hasAlignment
            readByte(); // zTarget
            readByte(); // yTarget
            readUInt32(); // zReference
            readUInt32(); // yReference
        }
    }

    private Object readGroup() throws IOException {
        Group group = new Group();
        readNode(group);
        long count = readUInt32();
        for (long i = 0; i < count; i++) {
            Node child = (Node) readReference(Node.class, false);
            if (child.parent != null) {
                throw new IOException("a node is the child of two groups");
            }
            group.addChild(child);
        }
        return group;
    }

    private Object readMesh() throws IOException {
        // the node part comes first in the file, but Mesh needs its buffers at construction: read it
        // into a scratch node and copy it over
        Group node = new Group();
        readNode(node);
        VertexBuffer vb = (VertexBuffer) readReference(VertexBuffer.class, false);
        long count = readUInt32();
        if (count < 1 || count > 1024) {
            throw new IOException("submesh count " + count);
        }
        IndexBuffer[] submeshes = new IndexBuffer[(int) count];
        Appearance[] appearances = new Appearance[(int) count];
        for (int i = 0; i < count; i++) {
            submeshes[i] = (IndexBuffer) readReference(IndexBuffer.class, false);
            appearances[i] = (Appearance) readReference(Appearance.class, true);
        }
        Mesh mesh = new Mesh(vb, submeshes, appearances);
        copyTransformable(node, mesh);
        mesh.renderingEnabled = node.renderingEnabled;
        return mesh;
    }

    private static void copyTransformable(Transformable from, Transformable to) {
        System.arraycopy(from.translation, 0, to.translation, 0, 3);
        System.arraycopy(from.scale, 0, to.scale, 0, 3);
        to.orientation.set(from.orientation);
        to.matrix.set(from.matrix);
    }

    private Object readVertexBuffer() throws IOException {
        VertexBuffer vb = new VertexBuffer();
        readObject3D();
        int r = readByte(), g = readByte(), b = readByte(), a = readByte();
        vb.setDefaultColor((a << 24) | (r << 16) | (g << 8) | b);
        // Every vertex array reference must be null, because vertex arrays (type 20) are never
        // read; M3G's Loader would attach positions, normals, colours and texture coordinates to
        // the VertexBuffer.
        if (readReference(VertexArray.class, true) != null) {
            throw new IOException("vertex arrays are not supported");
        }
        readFloat(); readFloat(); readFloat(); // positionBias
        readFloat(); // positionScale
        if (readReference(VertexArray.class, true) != null || readReference(VertexArray.class, true) != null) {
            throw new IOException("vertex arrays are not supported");
        }
        long texCount = readUInt32();
        if (texCount > Appearance.TEXTURE_UNITS) {
            throw new IOException("texture coordinate array count " + texCount);
        }
        for (long i = 0; i < texCount; i++) {
            if (readReference(VertexArray.class, true) != null) {
                throw new IOException("vertex arrays are not supported");
            }
            readFloat(); readFloat(); readFloat(); // texCoordBias
            readFloat(); // texCoordScale
        }
        return vb;
    }

    private Object readTriangleStripArray() throws IOException {
        readObject3D();
        int encoding = readByte();
        int[] indices;
        if (encoding < 128) {
            long first;
            switch (encoding) {
            case 0: first = readUInt32(); break;
            case 1: first = readByte(); break;
            case 2: first = readUInt16(); break;
            default: throw new IOException("index encoding " + encoding);
            }
            long[] lengths = readStripLengths();
            long total = 0;
            for (int i = 0; i < lengths.length; i++) {
                total += lengths[i];
            }
            if (first + total > 65536) {
                throw new IOException("implicit indices past 65535");
            }
            indices = new int[(int) total];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = (int) first + i;
            }
            return new TriangleStripArray(indices, toInts(lengths));
        }
        long count = readUInt32();
        if (count > end - pos) {
            throw new IOException("index count " + count);
        }
        indices = new int[(int) count];
        for (int i = 0; i < count; i++) {
            switch (encoding) {
            case 128: indices[i] = (int) readUInt32(); break;
            case 129: indices[i] = readByte(); break;
            case 130: indices[i] = readUInt16(); break;
            default: throw new IOException("index encoding " + encoding);
            }
        }
        return new TriangleStripArray(indices, toInts(readStripLengths()));
    }

    private long[] readStripLengths() throws IOException {
        long count = readUInt32();
        if (count > (end - pos) / 4) {
            throw new IOException("strip count " + count);
        }
        long[] lengths = new long[(int) count];
        for (int i = 0; i < count; i++) {
            lengths[i] = readUInt32();
            if (lengths[i] > 65536) {
                throw new IOException("strip length " + lengths[i]);
            }
        }
        return lengths;
    }

    private static int[] toInts(long[] values) {
        int[] r = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            r[i] = (int) values[i];
        }
        return r;
    }

    private Object readAppearance() throws IOException {
        Appearance app = new Appearance();
        readObject3D();
        int layer = (byte) readByte();
        if (layer < -63 || layer > 63) {
            throw new IOException("appearance layer " + layer);
        }
        // CompositingMode, Fog, PolygonMode and Material objects are not read by this stand-in, so
        // these references can only be null.
        for (int i = 0; i < 4; i++) {
            if (readReference(Object3D.class, true) != null) {
                throw new IOException("appearance components other than textures are not supported");
            }
        }
        long count = readUInt32();
        if (count > Appearance.TEXTURE_UNITS) {
            throw new IOException("texture count " + count);
        }
        for (int i = 0; i < count; i++) {
            app.setTexture(i, (Texture2D) readReference(Texture2D.class, true));
        }
        return app;
    }

    private Object readTexture2D() throws IOException {
        // the transformable part comes before the image reference
        Group holder = new Group();
        readTransformable(holder);
        Image2D image = (Image2D) readReference(Image2D.class, false);
        Texture2D tex = new Texture2D(image);
        copyTransformable(holder, tex);
        // The blend colour is discarded; M3G's Loader applies it with setBlendColor.
        readByte(); readByte(); readByte(); // blendColor RGB
        tex.setBlending(readByte());
        // The wrapping modes are only range-checked and never stored; M3G's Loader applies them
        // with setWrapping.
        int wrapS = readByte(), wrapT = readByte();
        if (wrapS < 240 || wrapS > 241 || wrapT < 240 || wrapT > 241) {
            throw new IOException("texture wrapping " + wrapS + ", " + wrapT);
        }
        int levelFilter = readByte();
        tex.setFiltering(levelFilter, readByte());
        return tex;
    }

    private Object readImage2D() throws IOException {
        readObject3D();
        int format = readByte();
        boolean mutable = readBoolean();
        long width = readUInt32();
        long height = readUInt32();
        if (width < 1 || height < 1 || width > 4096 || height > 4096) {
            throw new IOException("image size " + width + "x" + height);
        }
        if (format < 96 || format > 100) {
            throw new IOException("image format " + format);
        }
        if (!mutable) {
            long paletteLength = readUInt32();
            skip(paletteLength);
            long pixelsLength = readUInt32();
            int bpp = Image2D.bytesPerPixel(format);
            long expected = paletteLength > 0 ? width * height : width * height * bpp;
            if (paletteLength % bpp != 0 || paletteLength > 256L * bpp || pixelsLength != expected) {
                throw new IOException("image data length");
            }
            skip(pixelsLength);
        }
        return new Image2D(format, (int) width, (int) height, mutable);
    }

    // ---- primitives ----

    private Object readReference(Class<?> type, boolean nullable) throws IOException {
        long index = readUInt32();
        if (index == 0) {
            if (!nullable) {
                throw new IOException("null reference where an object is required");
            }
            return null;
        }
        if (index == 1 || index >= objects.size()) {
            throw new IOException("bad object reference " + index);
        }
        Object o = objects.get((int) index);
        if (!type.isInstance(o)) {
            throw new IOException("object " + index + " is a " + o.getClass().getName() + ", not a "
                    + type.getName());
        }
        referenced.add(o);
        return o;
    }

    private void need(long n) throws IOException {
        if (n < 0 || n > end - pos) {
            throw new IOException("unexpected end of data");
        }
    }

    private void skip(long n) throws IOException {
        need(n);
        pos += (int) n;
    }

    private int readByte() throws IOException {
        need(1);
        return buf[pos++] & 0xFF;
    }

    private boolean readBoolean() throws IOException {
        int b = readByte();
        if (b > 1) {
            throw new IOException("bad boolean " + b);
        }
        return b == 1;
    }

    private int readUInt16() throws IOException {
        need(2);
        int v = (buf[pos] & 0xFF) | ((buf[pos + 1] & 0xFF) << 8);
        pos += 2;
        return v;
    }

    private long readUInt32() throws IOException {
        need(4);
        long v = (buf[pos] & 0xFFL) | ((buf[pos + 1] & 0xFFL) << 8) | ((buf[pos + 2] & 0xFFL) << 16)
                | ((buf[pos + 3] & 0xFFL) << 24);
        pos += 4;
        return v;
    }

    private float readFloat() throws IOException {
        return Float.intBitsToFloat((int) readUInt32());
    }

    private String readString() throws IOException {
        int start = pos;
        while (true) {
            if (readByte() == 0) {
                break;
            }
        }
        return new String(buf, start, pos - 1 - start, "UTF-8");
    }
}
