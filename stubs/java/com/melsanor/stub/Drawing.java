// Stand-in for the document server's DXF reader: the ASCII DXF subset it opens (LAYER, LTYPE and VIEW tables, BLOCK/INSERT with ATTRIB, LINE, LWPOLYLINE, CIRCLE, ARC, TEXT).
package com.melsanor.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/** An ASCII DXF file: its table entries, blocks and model space entities, each kept as its group codes. */
public class Drawing {
    private static final String GRAPHICS = " LINE LWPOLYLINE CIRCLE ARC TEXT INSERT ";

    /** One DXF record: its type (group 0) and the codes and values that follow it in order. */
    public static class Entity {
        final String m_type;
        final Vector m_codes = new Vector();
        final Vector m_values = new Vector();
        /** The entities of a BLOCK, the attributes (ATTRIB) of an INSERT, else null. */
        Vector m_children;
        /** The handle its records carry (Board), -1 for the one PageWriter gives it. */
        int m_handle = -1;

        Entity(String type) {
            m_type = type;
        }

        /** The first value of the code, or null. */
        String get(int code) {
            int i = m_codes.indexOf(new Integer(code));
            return i < 0 ? null : (String) m_values.elementAt(i);
        }

        double get(int code, double defaultValue) {
            String value = get(code);
            return value == null ? defaultValue : Double.parseDouble(value);
        }

        int getInt(int code, int defaultValue) {
            return (int) get(code, defaultValue);
        }
    }

    final Vector m_layers = new Vector();
    final Vector m_lineTypes = new Vector();
    final Vector m_views = new Vector();
    final Vector m_blocks = new Vector();
    final Vector m_entities = new Vector();
    /** Block name (upper case) -> the entities of the drawing its external reference names (readXRefs). */
    final Hashtable m_xrefEntities = new Hashtable();

    /** Reads the file; layers the entities name but the LAYER table lacks are added with colour 7. */
    static Drawing read(File file) throws IOException {
        Drawing d = new Drawing();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            Entity record = null;
            Entity block = null;
            Entity insert = null;
            for (String line = in.readLine(), value; line != null && (value = in.readLine()) != null; line = in.readLine()) {
                int code = Integer.parseInt(line.trim());
                if (code != 1) {
                    value = value.trim();
                }
                if (code != 0) {
                    if (record != null) {
                        record.m_codes.addElement(new Integer(code));
                        record.m_values.addElement(value);
                    }
                    continue;
                }
                record = new Entity(value);
                if (value.equals("LAYER")) {
                    d.m_layers.addElement(record);
                }
                else if (value.equals("LTYPE")) {
                    d.m_lineTypes.addElement(record);
                }
                else if (value.equals("VIEW")) {
                    d.m_views.addElement(record);
                }
                else if (value.equals("BLOCK")) {
                    block = record;
                    block.m_children = new Vector();
                    d.m_blocks.addElement(block);
                }
                else if (value.equals("ENDBLK")) {
                    block = null;
                }
                else if (GRAPHICS.indexOf(" " + value + " ") >= 0) {
                    (block != null ? block.m_children : d.m_entities).addElement(record);
                    insert = value.equals("INSERT") ? record : null;
                }
                else if (value.equals("ATTRIB") && insert != null) {
                    if (insert.m_children == null) {
                        insert.m_children = new Vector();
                    }
                    insert.m_children.addElement(record);
                }
            }
        }
        finally {
            in.close();
        }
        d.addLayers(d.m_entities);
        for (int i = 0; i < d.m_blocks.size(); i++) {
            d.addLayers(((Entity) d.m_blocks.elementAt(i)).m_children);
        }
        return d;
    }

    /**
     * Reads the drawings the external references (blocks with flag 4) name by their path (group 1)
     * beside file, else by their file name beside it: their entities are kept in m_xrefEntities, their
     * layers and blocks join this drawing's (their own references are not read).
     */
    void readXRefs(File file) throws IOException {
        for (int i = 0, n = m_blocks.size(); i < n; i++) {
            Entity block = (Entity) m_blocks.elementAt(i);
            String path = block.get(1) == null ? "" : block.get(1).replace('\\', '/');
            File x = new File(path).isAbsolute() ? new File(path) : new File(file.getParentFile(), path);
            if (!x.isFile()) {
                x = new File(file.getParentFile(), new File(path).getName());
            }
            if ((block.getInt(70, 0) & 4) == 0 || !x.isFile()) {
                continue;
            }
            Drawing xref = read(x);
            m_xrefEntities.put(block.get(2).toUpperCase(), xref.m_entities);
            for (int k = 0; k < xref.m_layers.size(); k++) {
                if (getLayer(((Entity) xref.m_layers.elementAt(k)).get(2)) < 0) {
                    m_layers.addElement(xref.m_layers.elementAt(k));
                }
            }
            for (int k = 0; k < xref.m_blocks.size(); k++) {
                if (getBlock(((Entity) xref.m_blocks.elementAt(k)).get(2)) == null) {
                    m_blocks.addElement(xref.m_blocks.elementAt(k));
                }
            }
        }
    }

    private void addLayers(Vector entities) {
        for (int i = 0; i < entities.size(); i++) {
            String name = layerName((Entity) entities.elementAt(i));
            if (getLayer(name) < 0) {
                Entity layer = new Entity("LAYER");
                layer.m_codes.addElement(new Integer(2));
                layer.m_values.addElement(name);
                m_layers.addElement(layer);
            }
        }
    }

    static String layerName(Entity e) {
        String name = e.get(8);
        return name == null ? "0" : name;
    }

    /** The index of the layer of that name (case-insensitive), or -1. */
    int getLayer(String name) {
        for (int i = 0; i < m_layers.size(); i++) {
            if (name.equalsIgnoreCase(((Entity) m_layers.elementAt(i)).get(2))) {
                return i;
            }
        }
        return -1;
    }

    /** True when an entity (also in a block) has a z other than 0 (codes 30, 31): a 3D drawing. */
    boolean is3D() {
        return is3D(m_entities) || is3D(m_blocks);
    }

    private static boolean is3D(Vector entities) {
        for (int i = 0; entities != null && i < entities.size(); i++) {
            Entity e = (Entity) entities.elementAt(i);
            if (e.get(30, 0) != 0 || e.get(31, 0) != 0 || is3D(e.m_children)) {
                return true;
            }
        }
        return false;
    }

    /** The blocks a user can show (names not starting with '*'), in file order. */
    Vector getNamedBlocks() {
        Vector named = new Vector();
        for (int i = 0; i < m_blocks.size(); i++) {
            String name = ((Entity) m_blocks.elementAt(i)).get(2);
            if (name != null && !name.startsWith("*")) {
                named.addElement(m_blocks.elementAt(i));
            }
        }
        return named;
    }

    /** The block of that name (case-insensitive), or null. */
    Entity getBlock(String name) {
        for (int i = 0; name != null && i < m_blocks.size(); i++) {
            if (name.equalsIgnoreCase(((Entity) m_blocks.elementAt(i)).get(2))) {
                return (Entity) m_blocks.elementAt(i);
            }
        }
        return null;
    }
}
