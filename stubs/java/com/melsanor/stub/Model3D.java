// Stand-in for the document server's 3D model streams: the entity tree, meshes, PMI, attributes and definitions of an STL model, its imports, compare and collisions.
package com.melsanor.stub;

import com.melsanor.core.ConvertOptions2D;
import com.melsanor.core.HMatrix;
import com.melsanor.core.ModelDataRequest;
import com.melsanor.core.NodeModifier;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.PAN_CtlEntityHeader;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.PAN_CtlMinimumDistance;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.TreeModifier;
import com.melsanor.core.Vec3DCollision;
import com.melsanor.core.VueRemoteException;
import com.melsanor.io.ConvertedOutputStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * The model of a 3D document as ModelTreeLoader, AbstractVueModel and TriangleMesh read it (little-endian):
 * the model (id 1) holding the document's tree from id 2, then each imported or compared model
 * from id serial << 20. A part is a part entity with one body (type 4) whose geometry id is its
 * own id, or that of the first body of the same mesh up to a move. The notes and dimensions of a
 * model's .pmi file (see stubs/README.md) are PMI entities (type 5, their own geometry id) under
 * their parts. The tree is built anew from the files after a change or a release.
 */
public class Model3D {
    private static final String[] TYPES = {null, "SHEET", "ASSEMBLY", "PART", "BODY", "PMI_NOTE", "PMI_DIMENSION"};
    /** The PMI kinds of a .pmi file and their sub types (VueEntitySubTypes). */
    private static final String[] PMI_KINDS = {"note", "dimension"};
    private static final int[] PMI_SUB_TYPES = {9, 4};
    private static final String[][] ATTRIBUTES = {{"NAME", "Name"}, {"SOURCE_FILE", "File"}, {"TRIANGLES", "Triangles"}, {"AREA", "Area"},
        {"VOLUME", "Volume"}};
    private static final byte[] TAGS = {12, 12, 1, 9, 9};
    /** 1 public, 2 displayable, 4 searchable, 8 bill of materials. */
    private static final short[] FLAGS = {15, 7, 3, 3, 3};

    /** An entity of the tree: model (1), assembly (2), part (3), body (4, its part's facets), PMI (5, its frame as two facets), face, edge or vertex (7-9, its points). */
    static class Entity {
        final int m_id;
        final int m_type;
        final Stl.Node m_node;
        final String m_file;
        final Vector m_children = new Vector();
        Entity m_parent;
        /** CompareState code (1 unchanged, 2 moved, 4 modified, 8 added, 16 removed) and the id of the part paired with, of a compared part. */
        int m_compareState;
        int m_compareWith;
        /** A body's geometry id: that of the first body of the same mesh up to a move, and the move from it. */
        int m_geometry;
        double[] m_move = new double[3];
        /** A PMI entity's sub type, and its position, text direction and up direction. */
        int m_subType;
        double[] m_plane;

        Entity(int id, int type, Stl.Node node, String file) {
            m_id = id;
            m_type = type;
            m_node = node;
            m_file = file;
        }
    }

    private final File m_file;
    private final String m_title;
    /** Imported models and the compared one: Object[] {File, Integer serial, Boolean compare}. */
    private final Vector m_sources = new Vector();
    private int m_serial;
    private Entity m_root;
    private Hashtable m_ids;
    /** The first body of each mesh, by its facets taken relative to their lowest corner. */
    private Hashtable m_meshes;
    /** Whether the tree holds PMI. */
    private boolean m_pmi;

    Model3D(File file, String title) {
        m_file = file;
        m_title = title;
    }

    /** Folders and .stl files are 3D documents. */
    static boolean is3D(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".stl");
    }

    /** Forgets the tree read; it is read again when asked for. */
    synchronized void release() {
        m_root = null;
    }

    private synchronized Entity root() throws IOException {
        if (m_root == null) {
            m_ids = new Hashtable();
            m_meshes = new Hashtable();
            m_pmi = false;
            m_root = add(null, new Entity(1, 1, new Stl.Node(m_title), m_file.getName()));
            int[] next = {2};
            Entity base = add(m_root, Stl.read(m_file), m_file.getName(), next);
            addPmi(base, m_file, next);
            for (int i = 0; i < m_sources.size(); i++) {
                Object[] source = (Object[]) m_sources.elementAt(i);
                File file = (File) source[0];
                next[0] = ((Integer) source[1]).intValue() << 20;
                Entity other = add(m_root, Stl.read(file), file.getName(), next);
                addPmi(other, file, next);
                if (Boolean.TRUE.equals(source[2])) {
                    compare(parts(base), parts(other));
                }
            }
        }
        return m_root;
    }

    private Entity add(Entity parent, Entity e) {
        e.m_parent = parent;
        if (parent != null) {
            parent.m_children.addElement(e);
        }
        m_ids.put(new Integer(e.m_id), e);
        return e;
    }

    private Entity add(Entity parent, Stl.Node node, String file, int[] next) {
        Entity e = add(parent, new Entity(next[0]++, node.isPart() ? 3 : 2, node, file));
        if (node.isPart()) {
            Entity body = add(e, new Entity(next[0]++, 4, node, file));
            share(body);
            addTopology(body, next);
        }
        for (int i = 0; i < node.m_children.size(); i++) {
            add(e, (Stl.Node) node.m_children.elementAt(i), file, next);
        }
        return e;
    }

    /**
     * Under a body its faces (facets), edges (facet sides, corner k to k + 1) and vertices (facet
     * corners), each with its own points, in the order the mesh numbers them when picked.
     */
    private void addTopology(Entity body, int[] next) {
        float[] p = body.m_node.m_points;
        String[] names = {"Face", "Edge", "Vertex"};
        for (int type = 7; type <= 9; type++) {
            for (int i = 0; i < (type == 7 ? p.length / 9 : p.length / 3); i++) {
                Stl.Node node = new Stl.Node(names[type - 7] + " " + (i + 1));
                int a = type == 7 ? 9 * i : 3 * i, b = i - i % 3 + (i + 1) % 3;
                node.m_points = Arrays.copyOfRange(p, a, a + (type == 7 ? 9 : 3));
                if (type == 8) {
                    node.m_points = Arrays.copyOf(node.m_points, 6);
                    System.arraycopy(p, 3 * b, node.m_points, 3, 3);
                }
                add(body, new Entity(next[0]++, type, node, body.m_file));
            }
        }
    }

    /**
     * The PMI of the .pmi file beside the STL file, each line "kind part x y z tx ty tz ux uy uz
     * height text" (# a comment): a PMI entity of that kind under the part of that name, its text
     * from the position along t (0.6 height a character) and height along u.
     */
    private void addPmi(Entity model, File stl, int[] next) throws IOException {
        File file = new File(stl.getPath().replaceFirst("(?i)\\.stl$", "") + ".pmi");
        List lines = file.isFile() ? Files.readAllLines(file.toPath(), java.nio.charset.StandardCharsets.UTF_8) : new Vector();
        Vector parts = parts(model);
        for (int n = 0; n < lines.size(); n++) {
            String[] w = ((String) lines.get(n)).trim().split("\\s+", 13);
            int kind = Arrays.asList(PMI_KINDS).indexOf(w[0]);
            if (w[0].startsWith("#") || w.length < 13 || kind < 0) {
                continue;
            }
            double[] v = new double[10];
            for (int i = 0; i < 10; i++) {
                v[i] = Double.parseDouble(w[2 + i]);
            }
            for (int i = 0; i < parts.size(); i++) {
                Entity part = (Entity) parts.elementAt(i);
                if (part.m_node.m_name.equals(w[1])) {
                    Stl.Node node = new Stl.Node(w[12]);
                    double width = 0.6 * v[9] * w[12].length(), h = v[9];
                    node.m_points = new float[18];
                    double[][] corners = {{0, 0}, {width, 0}, {width, h}, {0, 0}, {width, h}, {0, h}};
                    for (int c = 0; c < 18; c++) {
                        node.m_points[c] = (float) (v[c % 3] + corners[c / 3][0] * v[3 + c % 3] + corners[c / 3][1] * v[6 + c % 3]);
                    }
                    Entity pmi = add(part, new Entity(next[0]++, 5, node, model.m_file));
                    pmi.m_subType = PMI_SUB_TYPES[kind];
                    pmi.m_plane = Arrays.copyOf(v, 9);
                    m_pmi = true;
                }
            }
        }
    }

    /** Gives the body the geometry id of the first body of its mesh (its own when it is the first) and its move from it. */
    private void share(Entity body) {
        float[] p = body.m_node.m_points;
        double[] box = Stl.box(p);
        float[] relative = new float[p.length];
        for (int i = 0; box != null && i < p.length; i++) {
            relative[i] = (float) (p[i] - box[i % 3]);
        }
        String key = Arrays.toString(relative);
        Entity first = (Entity) m_meshes.get(key);
        if (first == null) {
            m_meshes.put(key, first = body);
        }
        body.m_geometry = first.m_id;
        double[] from = Stl.box(first.m_node.m_points);
        for (int k = 0; box != null && k < 3; k++) {
            body.m_move[k] = box[k] - from[k];
        }
    }

    /** Pairs the parts by name: the state of each pair, 16 for a part only in the first, 8 only in the second. */
    private static void compare(Vector first, Vector second) {
        for (int i = 0; i < second.size(); i++) {
            ((Entity) second.elementAt(i)).m_compareState = 8;
        }
        for (int i = 0; i < first.size(); i++) {
            Entity a = (Entity) first.elementAt(i);
            a.m_compareState = 16;
            for (int j = 0; j < second.size() && a.m_compareState == 16; j++) {
                Entity b = (Entity) second.elementAt(j);
                if (b.m_compareState == 8 && b.m_node.m_name.equals(a.m_node.m_name)) {
                    a.m_compareState = b.m_compareState = Stl.compare(a.m_node, b.m_node);
                    a.m_compareWith = b.m_id;
                    b.m_compareWith = a.m_id;
                }
            }
        }
    }

    private static Vector parts(Entity e) {
        Vector parts = new Vector();
        collect(e, 3, parts);
        return parts;
    }

    private static void collect(Entity e, int type, Vector found) {
        if (e.m_type == type) {
            found.addElement(e);
        }
        for (int i = 0; i < e.m_children.size(); i++) {
            collect((Entity) e.m_children.elementAt(i), type, found);
        }
    }

    private static int[] ids(Vector entities) {
        int[] ids = new int[entities.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Entity) entities.elementAt(i)).m_id;
        }
        return ids;
    }

    /** The facets of the bodies under the entity. */
    private static float[] points(Entity e) {
        if (e.m_type > 4) {
            return e.m_node.m_points;
        }
        Vector bodies = new Vector();
        collect(e, 4, bodies);
        Vector parts = new Vector();
        for (int i = 0; i < bodies.size(); i++) {
            parts.addElement(((Entity) bodies.elementAt(i)).m_node);
        }
        return Stl.points(parts);
    }

    synchronized Entity getEntity(int id) throws IOException, VueRemoteException {
        root();
        Entity e = (Entity) m_ids.get(new Integer(id));
        if (e == null) {
            throw new VueRemoteException("No entity " + id);
        }
        return e;
    }

    /** The extents of the model (min x, y, z, max x, y, z), zeros when it has no facets. */
    double[] getBox() throws IOException {
        double[] box = Stl.box(points(root()));
        return box == null ? new double[6] : box;
    }

    /** Adds another 3D document under the model; the file with the id its entity gets, null when the file is no 3D model. */
    synchronized PAN_CtlImportFile importModel(PAN_CtlImportFile imported, File file) throws IOException {
        if (!is3D(file)) {
            return null;
        }
        m_sources.addElement(new Object[] {file, new Integer(++m_serial), Boolean.FALSE});
        m_root = null;
        imported.id = m_serial << 20;
        root();
        return imported;
    }

    /**
     * Shows the model compared with another 3D document (in place of one compared before); the
     * compare with the id of that model's entity and the part ids of each model, null when the
     * file is no 3D model.
     */
    synchronized PAN_CtlCompareFile compare(PAN_CtlCompareFile compared, File file) throws IOException {
        if (!is3D(file)) {
            return null;
        }
        endCompare();
        m_sources.addElement(new Object[] {file, new Integer(++m_serial), Boolean.TRUE});
        m_root = null;
        compared.id = m_serial << 20;
        Entity root = root();
        compared.firstSet = ids(parts((Entity) root.m_children.elementAt(0)));
        compared.secondSet = ids(parts((Entity) root.m_children.lastElement()));
        return compared;
    }

    synchronized void endCompare() {
        for (int i = m_sources.size() - 1; i >= 0; i--) {
            if (Boolean.TRUE.equals(((Object[]) m_sources.elementAt(i))[2])) {
                m_sources.removeElementAt(i);
                m_root = null;
            }
        }
    }

    /** The tree stream (fileGet3DTree): definitions, the entity records, sheet logic 1 and mesh logic 2. */
    byte[] getTree() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConvertedOutputStream out = new ConvertedOutputStream(new GZIPOutputStream(bytes), true);
        Entity root = root();
        writeDefinitions(out, m_pmi);
        write(out, root, new double[3]);
        out.writeByte(1);
        out.writeByte(2);
        out.close();
        return bytes.toByteArray();
    }

    /** The record of the entity and its children; a body's box and those under it are taken back by its move (move: that of the body above). */
    private static void write(ConvertedOutputStream out, Entity e, double[] move) throws IOException {
        float[] points = points(e);
        double[] box = Stl.box(points);
        double[] own = e.m_type == 4 ? e.m_move : new double[3];
        for (int i = 0; box != null && i < 6; i++) {
            box[i] -= move[i % 3] + own[i % 3];
        }
        out.writeShort(box == null ? 0 : 0x20);
        out.writeBoolean(e.m_type == 5);
        out.writeInt(e.m_id);
        out.writeInt(e.m_type == 4 ? e.m_geometry : e.m_type == 5 ? e.m_id : 0);
        out.writeInt(0);
        out.writeInt(e.m_type);
        out.writeInt(e.m_subType);
        out.writeByte(0);
        out.writeByte(e.m_type != 4 ? 0 : Stl.isClosed(points) ? 2 : 3);
        out.writeInt(0);
        for (int i = 0; box != null && i < 6; i++) {
            out.writeDouble(box[i]);
        }
        for (int m = 0; m < 2; m++) {
            for (int i = 0; i < 16; i++) {
                out.writeDouble(i % 5 == 0 ? 1 : i % 4 == 3 && i < 12 ? (m == 0 ? own[i / 4] : -own[i / 4]) : 0);
            }
            out.writeInt(0);
        }
        out.writeInt(-1);
        out.writeBoolean(true);
        writeString(out, e.m_node.m_name);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(e.m_children.size());
        double[] below = {move[0] + own[0], move[1] + own[1], move[2] + own[2]};
        for (int i = 0; i < e.m_children.size(); i++) {
            write(out, (Entity) e.m_children.elementAt(i), below);
        }
    }

    private static void writeString(ConvertedOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        out.writeInt(b.length);
        out.write(b);
    }

    /**
     * The definitions (fileGetEntityDefinitions): SHEET (the model), ASSEMBLY, PART, BODY (the
     * names smaction.search.EntityTypes gives), and PMI_NOTE, PMI_DIMENSION (type 5) when the
     * model has PMI, each with the attributes fileGet3DEntityAttributes gives.
     */
    byte[] getDefinitions() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConvertedOutputStream out = new ConvertedOutputStream(bytes, true);
        root();
        writeDefinitions(out, m_pmi);
        return bytes.toByteArray();
    }

    private static void writeDefinitions(ConvertedOutputStream out, boolean pmi) throws IOException {
        int count = pmi ? TYPES.length - 1 : 4;
        out.writeInt(count);
        for (int t = 1; t <= count; t++) {
            writeString(out, TYPES[t]);
            out.writeByte(Math.min(t, 5));
            out.writeInt(ATTRIBUTES.length);
            for (int i = 0; i < ATTRIBUTES.length; i++) {
                writeString(out, ATTRIBUTES[i][0]);
                out.writeShort(i + 1);
                out.writeByte(TAGS[i]);
                out.writeShort(FLAGS[i]);
                writeString(out, ATTRIBUTES[i][1]);
            }
        }
    }

    /**
     * The attribute tables of the entities: NAME, SOURCE_FILE, TRIANGLES, AREA, VOLUME of
     * its bodies; a compared part also COMPARE_STATE and COMPARE_ENTITY (the part paired, 0 none).
     */
    byte[] getAttributes(int[] ids) throws IOException, VueRemoteException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConvertedOutputStream out = new ConvertedOutputStream(bytes, true);
        out.writeInt(ids.length);
        for (int i = 0; i < ids.length; i++) {
            Entity e = getEntity(ids[i]);
            float[] points = points(e);
            out.writeInt(e.m_id);
            out.writeShort(e.m_compareState == 0 ? 5 : 7);
            writeString(out, "NAME");
            out.writeByte(12);
            writeString(out, e.m_node.m_name);
            writeString(out, "SOURCE_FILE");
            out.writeByte(12);
            writeString(out, e.m_file);
            writeString(out, "TRIANGLES");
            out.writeByte(1);
            out.writeInt(points.length / 9);
            writeString(out, "AREA");
            out.writeByte(9);
            out.writeDouble(Stl.area(points));
            writeString(out, "VOLUME");
            out.writeByte(9);
            out.writeDouble(Stl.volume(points));
            if (e.m_compareState != 0) {
                writeString(out, "COMPARE_STATE");
                out.writeByte(1);
                out.writeInt(e.m_compareState);
                writeString(out, "COMPARE_ENTITY");
                out.writeByte(1);
                out.writeInt(e.m_compareWith);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * The model data stream for the requests, by geometry id (a body's or PMI entity's id): of a
     * PMI its record, of a body with flags 2 a placement, 4 measures (both in their minimal form),
     * any other bit or none the mesh.
     */
    byte[] getModelData(ModelDataRequest[] requests) throws IOException, VueRemoteException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConvertedOutputStream out = new ConvertedOutputStream(new GZIPOutputStream(bytes), true);
        for (int r = 0; requests != null && r < requests.length; r++) {
            Entity body = getEntity(requests[r].getGroupID());
            int flags = requests[r].getFlags();
            if (body.m_type == 5) {
                writePmi(out, body);
                continue;
            }
            if (body.m_type != 4) {
                throw new VueRemoteException("No geometry " + body.m_id);
            }
            if (flags == 0 || (flags & ~6) != 0) {
                writeMesh(out, body);
            }
            if ((flags & 2) != 0) {
                header(out, body, 2, 20);
                out.writeInt(0x13);
                for (int i = 0; i < 4; i++) {
                    out.writeInt(0);
                }
                out.writeInt(-1);
            }
            if ((flags & 4) != 0) {
                header(out, body, 4, 6);
                out.writeInt(0);
                out.writeByte(0);
                out.writeByte(0);
                out.writeInt(-1);
            }
        }
        out.writeInt(-1);
        out.close();
        return bytes.toByteArray();
    }

    private static void header(ConvertedOutputStream out, Entity body, int type, int length) throws IOException {
        out.writeInt(0);
        out.writeInt(body.m_id);
        out.writeByte(type);
        out.writeInt(length);
    }

    /**
     * A PMI record as geom3d.pmi.PmiEntity reads it: no glyphs and no primitives, its position,
     * its text direction and up direction (the plane of its text), no further records.
     */
    private static void writePmi(ConvertedOutputStream out, Entity pmi) throws IOException {
        header(out, pmi, 1, 149);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        for (int i = 0; i < 9; i++) {
            out.writeDouble(pmi.m_plane[i]);
            if (i == 2) {
                out.writeInt(1);
            }
        }
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeDouble(0);
        out.writeInt(0);
        for (int i = 0; i < 3; i++) {
            out.writeDouble(0);
        }
        out.writeByte(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(-1);
    }

    /** Format 2: each facet its three points, its triangle and its normal. */
    private static void writeMesh(ConvertedOutputStream out, Entity body) throws IOException {
        float[] p = body.m_node.m_points;
        float[] n = body.m_node.m_normals;
        int t = p.length / 9;
        header(out, body, 1, 30 + 72 * t);
        out.writeByte(2);
        out.writeInt(10);
        out.writeInt(3 * t);
        out.writeInt(t);
        out.writeInt(t);
        out.writeByte(0);
        out.writeInt(3 * t);
        for (int i = 0; i < p.length; i++) {
            out.writeFloat(p[i]);
        }
        out.writeInt(t);
        for (int i = 0; i < 3 * t; i++) {
            out.writeInt(i);
        }
        for (int i = 0; i < 3 * t; i++) {
            out.writeInt(i / 3);
        }
        out.writeInt(t);
        for (int i = 0; i < n.length; i++) {
            out.writeFloat(n[i]);
        }
        out.writeInt(-1);
    }

    /**
     * The pairs of a first and a second entity (parts, bodies, assemblies: their facets) at most
     * distance apart, each with its nearest points (one point for a clash). Two entities of the
     * same set are paired only with includeSelf; an entity is not paired with itself or its
     * own parts; firstOnly stops at the first pair found.
     */
    Vec3DCollision[] getCollisions(PAN_CtlEntityHeader[] first, PAN_CtlEntityHeader[] second, double distance, boolean includeSelf,
        boolean firstOnly) throws Exception {
        Vector found = new Vector();
        Hashtable done = new Hashtable();
        for (int i = 0; i < first.length && !(firstOnly && found.size() > 0); i++) {
            for (int j = 0; j < second.length && !(firstOnly && found.size() > 0); j++) {
                Entity a = getEntity(first[i].getID()), b = getEntity(second[j].getID());
                String key = Math.min(a.m_id, b.m_id) + " " + Math.max(a.m_id, b.m_id);
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Cancelled");
                }
                if (a == b || inside(a, b) || inside(b, a) || done.put(key, key) != null
                    || !includeSelf && (in(first, a) && in(first, b) || in(second, a) && in(second, b))) {
                    continue;
                }
                double[] d = Stl.nearest(points(a), points(b), distance);
                if (d != null) {
                    found.addElement(new Vec3DCollision(new PAN_CtlMinimumDistance(new PAN_CtlEntityHeader(a.m_id),
                        new PAN_CtlPoint(d[1], d[2], d[3]), new PAN_CtlEntityHeader(b.m_id), new PAN_CtlPoint(d[4], d[5], d[6]))));
                }
            }
        }
        Vec3DCollision[] collisions = new Vec3DCollision[found.size()];
        found.copyInto(collisions);
        return collisions;
    }

    private static boolean inside(Entity e, Entity ancestor) {
        for (Entity p = e.m_parent; p != null; p = p.m_parent) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static boolean in(PAN_CtlEntityHeader[] set, Entity e) {
        for (int i = 0; i < set.length; i++) {
            if (set[i].getID() == e.m_id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view of a 2D capture: the facets of the bodies the node modifiers leave visible,
     * through the capture's model transform (the camera's, identity without one), the input range
     * (view coordinates, the whole model when empty) fitted in the image; nearest facets drawn last,
     * shaded by how squarely they face the viewer.
     */
    BufferedImage capture(ConvertOptions2D options) throws IOException {
        TreeModifier view = options.getTreeModifier();
        HMatrix m = view == null || view.modelTransform == null ? new HMatrix() : view.modelTransform;
        Hashtable hidden = new Hashtable();
        for (int i = 0; view != null && view.nodeModifiers != null && i < view.nodeModifiers.length; i++) {
            NodeModifier modifier = view.nodeModifiers[i];
            if ((modifier.getType() & 8) != 0 && !modifier.getVisibility()) {
                hidden.put(new Integer(modifier.getID()), modifier);
            }
        }
        Vector bodies = new Vector();
        visible(root(), hidden, bodies);
        Vector facets = new Vector();
        PAN_CtlRange all = null;
        for (int b = 0; b < bodies.size(); b++) {
            float[] p = ((Entity) bodies.elementAt(b)).m_node.m_points;
            for (int i = 0; i < p.length / 9; i++) {
                double[][] t = Stl.triangle(p, i);
                for (int k = 0; k < 3; k++) {
                    PAN_CtlPoint q = m.transform(new PAN_CtlPoint(t[k][0], t[k][1], t[k][2]), null);
                    t[k] = new double[] {q.x, q.y, q.z};
                    all = all == null ? new PAN_CtlRange(q, q) : all.add(q);
                }
                facets.addElement(t);
            }
        }
        PAN_CtlRange range = options.getInputRange();
        range = range != null && range.width() != 0 && range.height() != 0 ? new PAN_CtlRange(range).normalize() : all != null ? all
            : new PAN_CtlRange(0, 0, 1, 1);
        double[][][] sorted = new double[facets.size()][][];
        facets.copyInto(sorted);
        Arrays.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                return Double.compare(depth((double[][]) a), depth((double[][]) b));
            }
        });
        BufferedImage image = new BufferedImage(options.getWidth(), options.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        AffineTransform fit = Converter.fit(range, image.getWidth(), image.getHeight());
        for (int i = 0; i < sorted.length; i++) {
            double[][] t = sorted[i];
            double[] n = Stl.cross(Stl.sub(t[1], t[0]), Stl.sub(t[2], t[0]));
            double l = Stl.length(n);
            float shade = (float) (0.25 + 0.75 * (l == 0 ? 0 : Math.abs(n[2]) / l));
            Path2D.Double path = new Path2D.Double();
            path.moveTo(t[0][0], t[0][1]);
            path.lineTo(t[1][0], t[1][1]);
            path.lineTo(t[2][0], t[2][1]);
            path.closePath();
            g.setColor(new Color(0.55f * shade, 0.6f * shade, 0.8f * shade));
            g.fill(fit.createTransformedShape(path));
        }
        g.dispose();
        return image;
    }

    private static double depth(double[][] t) {
        return t[0][2] + t[1][2] + t[2][2];
    }

    private static void visible(Entity e, Hashtable hidden, Vector bodies) {
        if (hidden.get(new Integer(e.m_id)) != null) {
            return;
        }
        if (e.m_type == 4) {
            bodies.addElement(e);
        }
        for (int i = 0; i < e.m_children.size(); i++) {
            visible((Entity) e.m_children.elementAt(i), hidden, bodies);
        }
    }
}
