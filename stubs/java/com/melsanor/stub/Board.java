// Stand-in for the document server's ECAD reader: the board text format of stubs/README.md, drawn as a 2D page and served as entity definitions, entity lists and design info.
package com.melsanor.stub;

import com.melsanor.core.EntityListData;
import com.melsanor.io.ConvertedOutputStream;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * A board file: layers, layer sets, design rules, outline, components with their pins, and
 * tracks. Its entities, by type in the order of TYPES, are numbered as the client's
 * EntityRegistry numbers them: handle = type index << 24 | index among the entities of the type;
 * the shapes drawn for an entity carry its handle (the outline carries none).
 */
public class Board {
    static final String[] TYPES = {"Component Instance", "Pin", "Net", "LAYER", "LAYERSET", "Design Rule"};
    /** Definition flags of each type: 1 mixed, 2 searchable. */
    private static final int[] TYPE_FLAGS = {3, 3, 3, 0, 0, 0};
    /** Entities of a list part at most. */
    private static final int PART = 100;
    private static final double PAD = 0.5;

    /** One entity: its type, name, parent, extents, attributes in order, and the shapes drawing it. */
    static class Item {
        final int m_type;
        final String m_name;
        Item m_parent;
        final double[] m_extents = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        final Vector m_keys = new Vector();
        final Vector m_values = new Vector();
        final Vector m_shapes = new Vector();

        Item(int type, String name) {
            m_type = type;
            m_name = name;
        }

        void set(String key, Object value) {
            int i = m_keys.indexOf(key);
            if (i < 0) {
                m_keys.addElement(key);
                m_values.addElement(value);
            }
            else {
                m_values.setElementAt(value, i);
            }
        }

        Object get(String key) {
            int i = m_keys.indexOf(key);
            return i < 0 ? null : m_values.elementAt(i);
        }

        void grow(double x, double y, double r) {
            m_extents[0] = Math.min(m_extents[0], x - r);
            m_extents[1] = Math.min(m_extents[1], y - r);
            m_extents[2] = Math.max(m_extents[2], x + r);
            m_extents[3] = Math.max(m_extents[3], y + r);
        }
    }

    private final Vector[] m_items = new Vector[TYPES.length];
    private final Vector m_outline = new Vector();
    /** Names of types the client hid (fileSetEntityAttributes): their shapes are not drawn. */
    final Vector m_hidden = new Vector();
    private String m_name = "";

    private Board() {
        for (int i = 0; i < m_items.length; i++) {
            m_items[i] = new Vector();
        }
    }

    static Board read(File file) throws IOException {
        Board b = new Board();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] w = line.trim().split("\\s+");
                if (w[0].length() > 0 && !w[0].startsWith("#")) {
                    b.add(w);
                }
            }
        }
        finally {
            in.close();
        }
        for (int i = 0; i < b.m_items[2].size(); i++) {
            Item net = (Item) b.m_items[2].elementAt(i);
            int pins = 0;
            for (int j = 0; j < b.m_items[1].size(); j++) {
                pins += net.m_name.equals(((Item) b.m_items[1].elementAt(j)).get("Net")) ? 1 : 0;
            }
            net.set("Net", net.m_name);
            net.set("Pin Count", new Integer(pins));
        }
        return b;
    }

    private void add(String[] w) {
        String k = w[0];
        if (k.equals("BOARD")) {
            m_name = w[1];
        }
        else if (k.equals("LAYER")) {
            Item layer = item(3, w[1]);
            layer.set("Name", w[1]);
            layer.set("Color", new Integer(w[2]));
            if (w.length > 4) {
                layer.set("PLMATRIXROW", w[3]);
                layer.set("PLMATRIXCOLUMN", w[4]);
            }
        }
        else if (k.equals("LAYERSET")) {
            String[] layers = new String[w.length - 2];
            System.arraycopy(w, 2, layers, 0, layers.length);
            item(4, w[1]).set("Layers", layers);
        }
        else if (k.equals("RULE")) {
            Item rule = item(5, w[1]);
            rule.set("Limit", new Double(w[2]));
            rule.set("Integer", Boolean.valueOf(w.length > 3 && w[3].equals("integer")));
        }
        else if (k.equals("OUTLINE")) {
            Drawing.Entity outline = shape("LWPOLYLINE", w[1], coordinates(w, 2), true);
            outline.m_handle = -2;
            m_outline.addElement(outline);
        }
        else if (k.equals("COMP")) {
            Item c = item(0, w[1]);
            c.set("RefDes", w[1]);
            for (int i = 7; i < w.length; i++) {
                c.set(w[i].substring(0, w[i].indexOf('=')), w[i].substring(w[i].indexOf('=') + 1));
            }
            c.set("Layer", w[2]);
            double x = Double.parseDouble(w[3]), y = Double.parseDouble(w[4]);
            double dx = Double.parseDouble(w[5]) / 2, dy = Double.parseDouble(w[6]) / 2;
            c.grow(x, y, 0);
            c.grow(x - dx, y - dy, 0);
            c.grow(x + dx, y + dy, 0);
            c.m_shapes.addElement(shape("LWPOLYLINE", w[2], new double[] {x - dx, y - dy, x + dx, y - dy, x + dx, y + dy, x - dx, y + dy}, true));
            Drawing.Entity text = shape("TEXT", w[2], new double[] {x, y, x, y}, false);
            text.m_codes.addElement(new Integer(40));
            text.m_values.addElement(String.valueOf(Math.min(dy, 1.5)));
            text.m_codes.addElement(new Integer(1));
            text.m_values.addElement(w[1]);
            text.m_codes.addElement(new Integer(72));
            text.m_values.addElement("4");
            c.m_shapes.addElement(text);
        }
        else if (k.equals("PIN")) {
            Item comp = item(0, w[1]);
            Item pin = item(1, w[1] + "." + w[2]);
            pin.m_parent = comp;
            pin.set("Pin Number", w[2]);
            pin.set("Component Instance", w[1]);
            pin.set("Net", w[6]);
            double x = Double.parseDouble(w[3]), y = Double.parseDouble(w[4]);
            pin.grow(x, y, PAD);
            item(2, w[6]).grow(x, y, PAD);
            Drawing.Entity pad = shape("CIRCLE", w[5], new double[] {x, y}, false);
            pad.m_codes.addElement(new Integer(40));
            pad.m_values.addElement(String.valueOf(PAD));
            pin.m_shapes.addElement(pad);
        }
        else if (k.equals("TRACK")) {
            Item net = item(2, w[1]);
            double[] xy = coordinates(w, 3);
            for (int i = 0; i + 1 < xy.length; i += 2) {
                net.grow(xy[i], xy[i + 1], 0);
            }
            net.m_shapes.addElement(shape("LWPOLYLINE", w[2], xy, false));
        }
    }

    /** The entity of that type and name, added when new. */
    private Item item(int type, String name) {
        for (int i = 0; i < m_items[type].size(); i++) {
            Item item = (Item) m_items[type].elementAt(i);
            if (item.m_name.equals(name)) {
                return item;
            }
        }
        Item item = new Item(type, name);
        m_items[type].addElement(item);
        return item;
    }

    private static double[] coordinates(String[] w, int from) {
        double[] xy = new double[w.length - from];
        for (int i = 0; i < xy.length; i++) {
            xy[i] = Double.parseDouble(w[from + i]);
        }
        return xy;
    }

    /** A DXF entity on the layer: LWPOLYLINE vertices, CIRCLE centre, TEXT position and alignment point. */
    private static Drawing.Entity shape(String type, String layer, double[] xy, boolean closed) {
        Drawing.Entity e = new Drawing.Entity(type);
        e.m_codes.addElement(new Integer(8));
        e.m_values.addElement(layer);
        e.m_codes.addElement(new Integer(70));
        e.m_values.addElement(closed ? "1" : "0");
        for (int i = 0; i + 1 < xy.length; i += 2) {
            int second = i > 0 && !type.equals("LWPOLYLINE") ? 1 : 0;
            e.m_codes.addElement(new Integer(10 + second));
            e.m_values.addElement(String.valueOf(xy[i]));
            e.m_codes.addElement(new Integer(20 + second));
            e.m_values.addElement(String.valueOf(xy[i + 1]));
        }
        return e;
    }

    /** The board as a drawing: its LAYER table (colour numbers) and the shapes of the types not hidden. */
    Drawing getDrawing() {
        Drawing d = new Drawing();
        for (int i = 0; i < m_items[3].size(); i++) {
            Item layer = (Item) m_items[3].elementAt(i);
            Drawing.Entity e = new Drawing.Entity("LAYER");
            e.m_codes.addElement(new Integer(2));
            e.m_values.addElement(layer.m_name);
            e.m_codes.addElement(new Integer(62));
            e.m_values.addElement(layer.get("Color").toString());
            d.m_layers.addElement(e);
        }
        d.m_entities.addAll(m_outline);
        for (int t = 0; t < TYPES.length; t++) {
            for (int i = 0; !m_hidden.contains(TYPES[t]) && i < m_items[t].size(); i++) {
                Vector shapes = ((Item) m_items[t].elementAt(i)).m_shapes;
                for (int j = 0; j < shapes.size(); j++) {
                    ((Drawing.Entity) shapes.elementAt(j)).m_handle = t << 24 | i;
                    d.m_entities.addElement(shapes.elementAt(j));
                }
            }
        }
        return d;
    }

    /** The attribute names of the type, in the order first met. */
    private Vector names(int type) {
        Vector names = new Vector();
        for (int i = 0; i < m_items[type].size(); i++) {
            Vector keys = ((Item) m_items[type].elementAt(i)).m_keys;
            for (int j = 0; j < keys.size(); j++) {
                if (!names.contains(keys.elementAt(j))) {
                    names.addElement(keys.elementAt(j));
                }
            }
        }
        return names;
    }

    /** The value type tag (jvue2d.impl.PropertyValue) of the attribute, from its first value. */
    private byte tag(int type, String name) {
        for (int i = 0; i < m_items[type].size(); i++) {
            Object v = ((Item) m_items[type].elementAt(i)).get(name);
            if (v != null) {
                return (byte) (v instanceof Integer ? 1 : v instanceof Double ? 9 : v instanceof Boolean ? 11 : v instanceof String[] ? 0x8C : 12);
            }
        }
        return 12;
    }

    /**
     * The entity definitions (little-endian): int count; per type its name, byte flags, int
     * attribute count; per attribute its name, short index, byte value tag, short flags (1 public,
     * 2 displayable, 4 searchable, 8 bill of materials, 16 browse tip; a layer's Color is not
     * displayable, the layer table shows the colour itself), empty description.
     */
    byte[] getDefinitions() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConvertedOutputStream out = new ConvertedOutputStream(bytes, true);
        out.writeInt(TYPES.length);
        for (int t = 0; t < TYPES.length; t++) {
            string(out, TYPES[t]);
            out.writeByte(TYPE_FLAGS[t]);
            Vector names = names(t);
            out.writeInt(names.size());
            for (int j = 0; j < names.size(); j++) {
                String name = (String) names.elementAt(j);
                string(out, name);
                out.writeShort(j);
                out.writeByte(tag(t, name));
                out.writeShort(t == 3 && name.equals("Color") ? 1 : t > 2 ? 3 : t == 0 && !name.equals("RefDes") && !name.equals("Layer") ? 31 : 23);
                string(out, "");
            }
        }
        return bytes.toByteArray();
    }

    /**
     * The next part of the list (named by its type) from its start index on, at most PART
     * entities; data (little-endian): the name table (short count; name, byte tag each), int
     * count, per entity its name, parent type, parent name ("" none), int page (from 1) and
     * extents (min x, min y, max x, max y; min above max for none), an int block offset each, then
     * int length and the property blocks (per block one int per name, the value's offset from the
     * block start or 0 when unset, then the values).
     */
    EntityListData getList(EntityListData request) throws IOException {
        int t = java.util.Arrays.asList(TYPES).indexOf(request.getListName());
        Vector items = t < 0 ? new Vector() : m_items[t];
        int start = Math.max(0, request.getStartIndex());
        int n = Math.max(0, Math.min(PART, items.size() - start));
        EntityListData part = new EntityListData(request.getListName(), start);
        part.setTotalNumberOfEntities(items.size());
        part.setNumberOfEntities(n);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConvertedOutputStream out = new ConvertedOutputStream(bytes, true);
        Vector names = t < 0 ? new Vector() : names(t);
        out.writeShort(names.size());
        for (int j = 0; j < names.size(); j++) {
            string(out, (String) names.elementAt(j));
            out.writeByte(tag(t, (String) names.elementAt(j)));
        }
        out.writeInt(n);
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        int[] offsets = new int[n];
        for (int i = 0; i < n; i++) {
            Item item = (Item) items.elementAt(start + i);
            string(out, item.m_name);
            string(out, item.m_parent == null ? "" : TYPES[item.m_parent.m_type]);
            string(out, item.m_parent == null ? "" : item.m_parent.m_name);
            out.writeInt(1);
            for (int j = 0; j < 4; j++) {
                out.writeDouble(item.m_extents[j]);
            }
            offsets[i] = blocks.size();
            block(new ConvertedOutputStream(blocks, true), item, names);
        }
        for (int i = 0; i < n; i++) {
            out.writeInt(offsets[i]);
        }
        out.writeInt(blocks.size());
        blocks.writeTo(out);
        part.setData(bytes.toByteArray());
        return part;
    }

    private static void block(ConvertedOutputStream out, Item item, Vector names) throws IOException {
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        ConvertedOutputStream v = new ConvertedOutputStream(values, true);
        int[] offsets = new int[names.size()];
        for (int j = 0; j < offsets.length; j++) {
            Object value = item.get((String) names.elementAt(j));
            if (value == null) {
                continue;
            }
            offsets[j] = 4 * offsets.length + values.size();
            if (value instanceof Integer) {
                v.writeInt(((Integer) value).intValue());
            }
            else if (value instanceof Double) {
                v.writeDouble(((Double) value).doubleValue());
            }
            else if (value instanceof Boolean) {
                v.writeBoolean(((Boolean) value).booleanValue());
            }
            else if (value instanceof String[]) {
                String[] s = (String[]) value;
                v.writeInt(s.length);
                for (int k = 0; k < s.length; k++) {
                    string(v, s[k]);
                }
            }
            else {
                string(v, (String) value);
            }
        }
        for (int j = 0; j < offsets.length; j++) {
            out.writeInt(offsets[j]);
        }
        values.writeTo(out);
    }

    /**
     * The design info that jvue2d.impl.StringPool reads (little-endian): the board is one design
     * with PCB page 1, no 3D page and no schematic pages; each component one gate of its pins on
     * page 1, each net on page 1.
     */
    byte[] getDesignInfo() throws IOException {
        Vector pool = new Vector();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ConvertedOutputStream out = new ConvertedOutputStream(body, true);
        out.writeInt(1);
        out.writeInt(index(pool, m_name));
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(m_items[0].size());
        out.writeInt(m_items[2].size());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ConvertedOutputStream d = new ConvertedOutputStream(data, true);
        for (int i = 0; i < m_items[0].size(); i++) {
            Item comp = (Item) m_items[0].elementAt(i);
            Vector pins = new Vector();
            for (int j = 0; j < m_items[1].size(); j++) {
                Item pin = (Item) m_items[1].elementAt(j);
                if (pin.m_parent == comp) {
                    pins.addElement(pin.get("Pin Number"));
                }
            }
            out.writeInt(index(pool, comp.m_name));
            out.writeInt(16 + 4 * pins.size());
            d.writeInt(1);
            d.writeInt(index(pool, comp.m_name));
            d.writeInt(1);
            d.writeInt(pins.size());
            for (int j = 0; j < pins.size(); j++) {
                d.writeInt(index(pool, (String) pins.elementAt(j)));
            }
        }
        for (int i = 0; i < m_items[2].size(); i++) {
            out.writeInt(index(pool, ((Item) m_items[2].elementAt(i)).m_name));
            out.writeInt(8);
            d.writeInt(1);
            d.writeInt(1);
        }
        data.writeTo(out);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConvertedOutputStream all = new ConvertedOutputStream(bytes, true);
        all.writeInt(pool.size());
        for (int i = 0; i < pool.size(); i++) {
            string(all, (String) pool.elementAt(i));
        }
        body.writeTo(all);
        return bytes.toByteArray();
    }

    private static int index(Vector pool, String s) {
        if (!pool.contains(s)) {
            pool.addElement(s);
        }
        return pool.indexOf(s);
    }

    /** int byte length, UTF-8 bytes. */
    private static void string(ConvertedOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        out.writeInt(b.length);
        out.write(b, 0, b.length);
    }
}
