/*
 * Decodes gzip-compressed server streams into a model's entity tree and its geometry, and checks
 * mesh streams against that tree. buildEntityTree reads, in order, the entity definition table,
 * one recursive record per entity through readEntity, and two sheet-logic bytes. Each record's
 * flag word decides which optional fields follow, so every read must match the stream layout.
 * Geometries are shared through the caller's modelData table: CURRENT maps gid to geometry, OLD
 * offers geometries from an earlier load, and GID_REF counts references that releaseGeometry
 * drops.
 */
package com.melsanor.jvue3d.common;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.geom3d.GeomEntity;
import com.melsanor.geom3d.GeomFactory;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.VueEntityTransform;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.jvue3d.VueModelAttributes;
import com.melsanor.util.IntHashtable;
import com.melsanor.util.Messages;
import com.melsanor.util.Util;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class ModelTreeLoader {
    /**
     * Bits of the flag word that starts each entity record; readEntity tests them as literals with
     * the same values, so the two must be kept in step.
     */
    public static final int FLAG_DENSITY = 0x1;
    public static final int FLAG_TRANSPARENCY = 0x2;
    public static final int FLAG_RENDER_MODE = 0x4;
    public static final int FLAG_HIDDEN = 0x8;
    public static final int FLAG_BODY_GEOMETRY = 0x10;
    public static final int FLAG_BBOX = 0x20;
    public static final int FLAG_PMI_ABOVE_MODEL = 0x1000;

    private static final boolean FLAG_VERBOSE = true;
    private static final boolean FLAG_STRICT = true;
    private static final int NO_LAYER = 0;
    /**
     * The mesh stream must end with this code, and each mesh record must be closed by the same
     * value.
     */
    private static final int NO_INDEX = -1;
    /**
     * Default-name counters indexed by entity type, with slot 0 for the fallback name; shared by
     * every load and cleared by resetNameCounters.
     */
    private static final int[] PAGE_COUNTERS = new int[10];
    /**
     * Upper bound for each buffer in readBytes, so a large length read from the stream allocates
     * memory only as bytes actually arrive.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Decompresses the whole byte array through a 64 KiB buffer; the caller owns the returned
     * stream and must close it.
     */
    private static final ConvertedInputStream openGzipStream(byte[] data)
            throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        GZIPInputStream gzip = new GZIPInputStream(in);

        BufferedInputStream bufin = new BufferedInputStream(gzip, 65536);
        return new ConvertedInputStream(bufin, true, true);
    }

    /**
     * Fills already-loaded geometries from a mesh stream and returns true only when every record
     * found was read successfully. Entities sharing a record's geometry are added to selEntities
     * when it is non-null, and failing geometries go to badEntities, which must be non-null. With
     * FLAG_STRICT set, the first failure aborts with IOException.
     */
    public static final boolean verifyMeshStream(VueModel vm, Vector selEntities,
            byte[] data, Vector badEntities) throws IOException, InterruptedException {
        ConvertedInputStream meshStream = openGzipStream(data);
        int geosFound = 0;
        int geosDone = 0;
        GeomEntity geo = null;
        try {
            int meshCode;
            // A record starts with code 0, followed by the gid, a data type byte, the payload byte
            // count, the payload and a closing -1; any other code ends the loop.
            while ((meshCode = meshStream.readInt()) == 0) {
                int gid = meshStream.readInt();
                byte mt = meshStream.readByte();
                int mByteCount = meshStream.readInt();
                long mStreamRef = meshStream.getFilePointer();

                try {
                    geosFound++;

                    // Every entity sharing the gid is selected, but only the first entity's
                    // geometry is read into.
                    VueEntity[] ents = ((AbstractVueModel) vm)
                            .getEntitiesByGeometry(gid);
                    if (ents != null && ents.length > 0) {
                        geo = ents[0].getGeometry();
                        if (selEntities != null)
                            for (int i = 0; i < ents.length; i++)
                                selEntities.addElement(ents[i]);

                    }
                    // The geometry found must report the record's gid from getType(), or the
                    // record is treated as a failure.
                    if (geo == null || geo.getType() != gid) {
                        throw new IOException(
                                "Gemometry and stream have different group IDs or no geometry found. id = 0x"
                                        + Integer.toHexString(gid) + ", geo = "
                                        + geo);

                    }
                    boolean success = false;
                    synchronized (geo) {
                        // Types 0x1 and 0x8 read the whole geometry, 0x4 only its surface, and 0x2
                        // its placement; any other type fails the record. The geometry's monitor
                        // is held while it is read.
                        switch (mt) {
                        case 0x1:
                        case 0x8:
                            success = geo.read(meshStream);
                            break;
                        case 0x4:
                            success = geo.getGeometry().readSurface(meshStream);
                            break;
                        case 0x2:
                            success = geo.getPlacement().read(meshStream);
                            break;
                        default:
                            throw new IOException("Unknown mesh data type "
                                    + mt);
                        }
                    }
                    if (success)
                        geosDone++;

                } catch (IOException rx) {
                    if (geo != null) {
                        badEntities.addElement(geo);
                    }

                    if (FLAG_STRICT)
                        throw new IOException("Error while reading mesh stream!");
                }

                // Compare the bytes consumed with the byte count announced for this mesh
                long rb = meshStream.getFilePointer()
                        - (mStreamRef + mByteCount);
                // Example: a payload that starts at 100 with 50 bytes announced, where reading
                // stopped at 140, gives rb = -10, so 10 bytes are skipped. Stopping at 160 gives
                // rb = 10, an overrun that counts as a failure.
                if (rb < 0L) {
                    meshStream.skip(-rb);
                } else if (rb > 0L) {
                    if (geo != null) {
                        badEntities.addElement(geo);
                    }

                    if (FLAG_STRICT)
                        throw new IOException("Mesh stream formats on server and client differ!!");

                }
                // The closing -1 confirms that the stream is still aligned on record boundaries.
                int eok = meshStream.readInt();
                if (eok != -1) {
                    if (geo != null) {
                        badEntities.addElement(geo);
                    }

                    if (FLAG_STRICT)
                        throw new IOException("Corrupted stream.");

                }
            }
            // The stream must end on -1, and no geometry may have been marked bad.
            if (meshCode != NO_INDEX || badEntities.size() > 0) {
                if (FLAG_STRICT)
                    throw new IOException("Corrupted stream");

            }
        } finally {
            meshStream.close();
        }
        // geosFound counts records that were attempted, and geosDone counts those whose read
        // returned true.
        return geosFound == geosDone;
    }

    /**
     * Static and synchronized because the loader shares the default-name counters across calls.
     * modelData must be non-null. The returned array holds every geometry in CURRENT, which
     * includes geometries reused from OLD, in the table's enumeration order.
     */
    public static final synchronized GeomEntity[] buildEntityTree(VueModel vm, VueEntity root,
            byte[] data, int visMode, Hashtable modelData)
            throws IOException, InterruptedException {
        ConvertedInputStream treeStream = openGzipStream(data);
        Hashtable pmiMap = new Hashtable();

        // Clearing the counters here makes default names such as "Part 0" restart for each loaded
        // tree.
        resetNameCounters();
        try {
            ((AbstractVueModel) vm).clearEntityDefinitions();
            // The definition table comes first in the stream, so it must be read before the entity
            // records.
            readEntityDefinitions((AbstractVueModel) vm, treeStream);

            // Passing the model itself as parent lets a type 1 record fill in the model node
            // instead of creating a new one.
            VueEntity vRoot = readEntity(vm, vm, treeStream, modelData, visMode, pmiMap);

            // Attaches the new tree under root only when root is given and is not the node just
            // read.
            if (root != null && root != vRoot) {
                ((EntityNode) root).addChild(vRoot);
            }

            // The two sheet-logic bytes follow the last entity record, so this read must come
            // after the whole tree.
            readSheetLogic((AbstractVueModel) vm, treeStream);

        } catch (IOException e) {
            Messages.error("Unable to build tree. Inconsistence in tree stream...", e);
            throw e;
        } finally {
            treeStream.close();
        }
        // CURRENT exists at this point because findGeometry creates it on its first call, and
        // every record that is not type 0 reaches that call.
        Hashtable currentGeos = (Hashtable) modelData.get("CURRENT");

        GeomEntity[] ret = new GeomEntity[currentGeos.size()];
        Enumeration elements = currentGeos.elements();

        int i = 0;
        while (elements.hasMoreElements()) {
            ret[i++] = (GeomEntity) elements.nextElement();
        }

        return ret;
    }

    /**
     * Reads one entity record and, recursively, its children. Fields come in a fixed order:
     * header, optional bounding box, two matrices, colour, optional flagged values, optional name
     * and description, modifier table, children, and then geometry resolution. Returns the node,
     * the child of a type 0 wrapper, or null for a body without a gid.
     */
    private static VueEntity readEntity(VueModel vm, VueEntity parent,
            ConvertedInputStream treeStream, Hashtable modelData, int visMode, Hashtable pmiMap)
            throws IOException, InterruptedException {
        // The short is masked to 16 bits so that a negative value does not set high bits; for
        // example 0x0029 means bounding box, hidden and density follow.
        int eflags = 0xFFFF & treeStream.readShort();
        boolean hasPmi = treeStream.readBoolean();
        int id = treeStream.readInt();
        int gid = treeStream.readInt();
        treeStream.readInt();
        int type = treeStream.readInt();
        int subtype = treeStream.readInt();
        byte state = treeStream.readByte();
        byte body_type = treeStream.readByte();
        // For bodies, the body type byte replaces the streamed subtype.
        if (type == 4) {
            subtype = body_type;
        }
        int layer = treeStream.readInt();

        EntityNode ent = null;
        // Type 0 builds a node of type 1, type 1 reuses the parent, which must then be the model,
        // and every other type builds a node of that type.
        if (type == 0)
            ent = new EntityNode(id, 1, parent);
        else if (type == 1)
            ent = (EntityNode) parent;
        else
            ent = new EntityNode(id, type, parent);


        ent.setSubtype(subtype);
        ent.setState(state);

        // Rejects a record where type 1 does not coincide with the node being a VueModel, in
        // either direction.
        if (ent instanceof VueModel != (type == 1)) {
            throw new IOException("Inconsistence in entity header stream!");
        }

        // A box whose radius is NaN or infinite is logged and the node's box is reset instead.
        if ((eflags & 0x20) > 0) {
            PAN_CtlRange bbox = readBoundingBox(treeStream);
            double r = bbox.getRadius();
            if (!Double.isNaN(r) && !Double.isInfinite(r)) {
                ((EntityBoundingBox) ent.getEntityInfo()).setRange(bbox);
            } else {
                Messages.error("!!!!!!!!! Unusable BBOX streamed from server NaN or Infinite " + ent);
                ent.resetBoundingBox();
            }
        }

        VueEntityTransform trans = readTransform(treeStream, ent);
        ent.setTransform(trans);

        Hashtable attrs = new Hashtable();
        putIfNotNull(attrs, VueEntityAttributes.ATTRIB_LAYERINDEX,
                new Integer(layer));

        // toColor returns null for some codes, and putIfNotNull then leaves the colour attribute
        // unset.
        int rgb = treeStream.readInt();
        Color idColor = toColor(rgb);
        putIfNotNull(attrs, VueEntityAttributes.ATTRIB_COLOR, idColor);
        // The hidden bit sets the default, which visMode overrides: 2 hides everything, 1 shows
        // everything, and any other value keeps the stream's choice.
        boolean visible = (eflags & 0x8) == 0;

        switch (visMode) {
        case 2:
            visible = false;
            break;
        case 1:
            visible = true;
            break;
        default:
            break;
        }
        putIfNotNull(attrs, VueEntityAttributes.ATTRIB_VISIBILITY,
                visible ? Boolean.TRUE : Boolean.FALSE);
        // Density is a double followed by two ints, each narrowed to a short for the unit pair.
        if ((eflags & 0x1) > 0) {
            double density = treeStream.readDouble();
            short[] unit = new short[2];

            unit[0] = (short) treeStream.readInt();
            unit[1] = (short) treeStream.readInt();

            putIfNotNull(attrs, VueEntityAttributes.ATTRIB_DENSITY_VALUE,
                    new Double(density));
            putIfNotNull(attrs, VueEntityAttributes.ATTRIB_DENSITY_UNITS, unit);
        }
        if ((eflags & 0x2) > 0) {
            double transparency = treeStream.readDouble();
            putIfNotNull(attrs, VueEntityAttributes.ATTRIB_TRANSPARENCY,
                    new Double(transparency));
        }
        int lockedMode = 0;
        if ((eflags & 0x4) > 0) {
            int renderMode = treeStream.readInt();
            // The high half marks a render mode the user may not change.
            lockedMode = renderMode >>> 16;
            // Example: 0x00020003 gives lockedMode 2 and stores render mode 3.
            putIfNotNull(attrs, VueEntityAttributes.ATTRIB_RENDERMODE,
                    new Integer(0xFFFF & renderMode));
        }
        if ((eflags & 0x1000) > 0) {
            putIfNotNull(attrs, VueEntityAttributes.ATTRIB_PMI_RENDERABOVEMODEL, Boolean.TRUE);
        }

        String name = null;
        // A true flag means a name and a description follow; readString returns null for an empty
        // string, so either one may end up unset.
        if (treeStream.readBoolean()) {
            name = readString(treeStream);
            String desc = readString(treeStream);
            putIfNotNull(attrs, VueEntityAttributes.ATTRIB_DESCRIPTION, desc);
        }


        // Unnamed entities get a per-type counted name, such as "Body 0", "Body 1" and so on.
        if (name == null) {
            name = nextDefaultName(ent.getType());
        }

        putIfNotNull(attrs, VueEntityAttributes.ATTRIB_NAME, name);

        EntityAttributesImpl ea = new EntityAttributesImpl(ent, attrs);

        // A locked render mode clears the user override slot for the render mode attribute.
        if (lockedMode != 0) {
            ea.markUserAttributeNull(VueEntityAttributes.ATTRIB_RENDERMODE);
        }
        ent.setAttributes(ea);

        // Modifier records follow only when the count is positive.
        int attrTableSize = treeStream.readInt();
        if (attrTableSize > 0) {
            AttributeModifierSet modMap = new AttributeModifierSet();
            modMap.readEntries(treeStream, attrTableSize);
            ent.setAttributeModifiers(modMap);
        }

        // A type 0 record is a wrapper that must hold exactly one child. That child is read
        // against the same parent and returned in place of the wrapper, whose node is not
        // returned.
        if (type == 0) {
            int childCount = treeStream.readInt();

            switch (childCount) {
            case 0:
                throw new IOException("Server don't send any page!");
            case 1:
                return readEntity(vm, parent, treeStream, modelData, visMode, pmiMap);
            default:
                throw new IOException(
                        "Server send more than current page! " + childCount);
            }

        }

        // Children are read depth-first, so the stream lists a node's whole subtree before its
        // next sibling.
        int cc = treeStream.readInt();
        for (int i = 0; i < cc; i++) {
            VueEntity child = readEntity(vm, ent, treeStream, modelData, visMode, pmiMap);
            ent.addChild(child);
        }

        // Looking up the gid first reuses a geometry from CURRENT or OLD and counts a reference to
        // it.
        Integer geoKey = new Integer(gid);
        GeomEntity geo = findGeometry(modelData, geoKey);
        if (geo == null) {
            switch (type) {
            case 4:
                // A body with gid 0 is logged and yields null for the parent to add.
                if (gid == 0) {
                    Messages.error("Unable to create a body without attached graphical data");
                    return null;
                }

                // Flag 0x10 selects an element geometry; otherwise a solid is created.
                if ((eflags & 16) > 0)
                    geo = GeomFactory.createElement(gid);
                else
                    geo = GeomFactory.createSolid(gid);
                break;
            case 6:
            case 5:
                // PMI geometries for types 5 and 6 are created only when the header's PMI flag is
                // set, and they share pmiMap across the whole load.
                if (hasPmi) {
                    geo = GeomFactory.createPmi(gid, pmiMap);
                }
                break;
            default:
                if (gid > 0) {
                    Messages.error("Unable to attach graphical data to an entity which is not a body");
                }
            }

            // A newly created geometry enters CURRENT with a count of 1, the same count that a
            // reused one gets from findGeometry.
            if (geo != null) {
                Hashtable currentGeos = (Hashtable) modelData.get("CURRENT");
                currentGeos.put(geoKey, geo);
                addGeometryRef(modelData, geoKey.intValue());
            }
        }

        // Registration lets verifyMeshStream later find this entity by gid.
        if (geo != null) {
            ent.setGeometry(geo);
            ((AbstractVueModel) vm).registerGeometryEntity(ent);
        }

        return ent;
    }

    // Looks up a geometry among the current ones, then among the old ones, counting the reference
    private static GeomEntity findGeometry(Hashtable modelData,
            Integer geoKey) {
        GeomEntity geo = null;
        Hashtable currentGeos = (Hashtable) modelData.get("CURRENT");
        // CURRENT is created on the first lookup, so later code can rely on its presence.
        if (currentGeos == null) {
            currentGeos = new Hashtable();
            modelData.put("CURRENT", currentGeos);
        } else
            geo = (GeomEntity) currentGeos.get(geoKey);

        if (geo == null) {
            Hashtable oldGeos = (Hashtable) modelData.get("OLD");

            if (oldGeos != null) {
                geo = (GeomEntity) oldGeos.get(geoKey);

                // A hit in OLD is copied into CURRENT, so later lookups and the returned array
                // include it.
                if (geo != null)
                    currentGeos.put(geoKey, geo);
            }
        }

        if (geo != null) {
            addGeometryRef(modelData, geoKey.intValue());
        }
        return geo;
    }

    /**
     * Counts are kept under GID_REF, which is created on first use; an absent gid counts as 0, so
     * the first call stores 1.
     */
    private static void addGeometryRef(Hashtable modelData, int gid) {
        IntHashtable gids = (IntHashtable) modelData.get("GID_REF");
        if (gids == null) {
            gids = new IntHashtable();
            modelData.put("GID_REF", gids);
        }

        Integer cto = (Integer) gids.get(gid);
        int count = cto != null ? cto.intValue() : 0;
        gids.put(gid, new Integer(++count));
    }

    /**
     * Returns the count after the decrement and removes the entry when that count reaches 0.
     * Example: a count of 2 becomes 1 and stays; a count of 1 returns 0 and is removed; an absent
     * gid returns 0.
     */
    private static int releaseGeometryRef(Hashtable modelData, int gid) {
        IntHashtable gids = (IntHashtable) modelData.get("GID_REF");
        int count = 0;


        if (gids != null) {
            Integer cto = (Integer) gids.remove(gid);

            if (cto != null) {
                count = cto.intValue();
                count--;

                if (count > 0)
                    gids.put(gid, new Integer(count));
            }
        }

        return count;
    }

    /**
     * The geometry is dropped from CURRENT and cleared only when no references remain, so
     * geometries shared by several entities survive until their last release.
     */
    public static void releaseGeometry(Hashtable modelData, GeomEntity geo) {
        int gid = geo.getType();

        int ncount = releaseGeometryRef(modelData, gid);

        if (ncount <= 0) {

            Hashtable currentGeos = (Hashtable) modelData.get("CURRENT");
            if (currentGeos != null)
                currentGeos.remove(new Integer(gid));

            geo.clear();

        }
    }

    /**
     * Reads the box as two corners, each stored as x, y and z.
     */
    private static PAN_CtlRange readBoundingBox(ConvertedInputStream treeStream)
            throws IOException, InterruptedException {
        double x1 = treeStream.readDouble();
        double y1 = treeStream.readDouble();
        double z1 = treeStream.readDouble();

        double x2 = treeStream.readDouble();
        double y2 = treeStream.readDouble();
        double z2 = treeStream.readDouble();

        return new PAN_CtlRange(x1, y1, z1, x2, y2, z2);
    }

    /**
     * Reads two 4x4 matrices of 16 doubles each; each one is followed by an int that is read and
     * discarded. The second matrix is passed as itrans.
     */
    private static final VueEntityTransform readTransform(
            ConvertedInputStream treeStream, EntityNode ent)
            throws IOException, InterruptedException {
        double[] coords = new double[16];

        for (int i = 0; i < 16; i++) {
            coords[i] = treeStream.readDouble();
        }
        treeStream.readInt();
        HMatrix trans = new HMatrix(coords);

        for (int i = 0; i < 16; i++) {
            coords[i] = treeStream.readDouble();
        }
        treeStream.readInt();
        HMatrix itrans = new HMatrix(coords);

        EntityTransformImpl et = new EntityTransformImpl(ent, trans, itrans);

        return et;
    }

    /**
     * Strings are stored with an int length prefix; length 0 yields null, a negative length
     * throws, and bytes are decoded with the platform default charset.
     */
    private static String readString(ConvertedInputStream treeStream)
            throws IOException, InterruptedException {
        int sLength = treeStream.readInt();

        if (sLength == 0)
            return null;

        byte[] cstr = readBytes(treeStream, sLength);

        String name = new String(cstr);
        return name;
    }

    // Reads the given number of bytes in chunks so that memory grows only with data actually present
    private static byte[] readBytes(ConvertedInputStream stream, int length)
            throws IOException, InterruptedException {
        if (length < 0)
            throw new IOException("Invalid string length in stream: " + length);

        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, READ_CHUNK_SIZE));
        int remaining = length;
        // Example: length 20000 is read as chunks of 8192, 8192 and 3616 bytes; readFully throws
        // if the stream ends early.
        while (remaining > 0) {
            byte[] chunk = new byte[Math.min(remaining, READ_CHUNK_SIZE)];
            stream.readFully(chunk);
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return out.toByteArray();
    }

    /**
     * Skips the put when the table, key or value is null, because Hashtable rejects null keys and
     * values.
     */
    private static void putIfNotNull(Hashtable h, Object k, Object v) {
        if (h != null && k != null && v != null)
            h.put(k, v);
    }

    /**
     * Negative codes -4 and -3 map to black and white, while -1 and -2 give null. Other values are
     * matched on their low 24 bits against a fixed set of predefined Color constants. Anything
     * else is converted by Util.winToJRGB on the full int.
     */
    private static Color toColor(int rgb) {
        Color color = null;

        switch (rgb) {
        case -4:
            color = Color.black;
            break;
        case -3:
            color = Color.white;
            break;
        case -1:
        case -2:
            break;
        default:
            switch (rgb & 0xFFFFFF) {
            case 0:
                color = Color.black;
                break;
            case 8421504:
                color = Color.gray;
                break;
            case 12632256:
                color = Color.lightGray;
                break;
            case 4210752:
                color = Color.darkGray;
                break;
            case 16777215:
                color = Color.white;
                break;
            case 255:
                color = Color.red;
                break;
            case 16711680:
                color = Color.blue;
                break;
            case 65280:
                color = Color.green;
                break;
            case 65535:
                color = Color.yellow;
                break;
            case 16711935:
                color = Color.magenta;
                break;
            case 16776960:
                color = Color.cyan;
                break;
            case 51455:
                color = Color.orange;
                break;
            case 11513855:
                color = Color.pink;
                break;
            default:
                color = new Color(Util.winToJRGB(rgb));
            }

        }

        return color;
    }

    /**
     * Types 1 to 4 and 7 to 9 use the counter slot equal to their type, and every other type
     * shares slot 0 under "Entity". For example, two unnamed parts become "Part 0" and "Part 1".
     */
    private static String nextDefaultName(int type) {
        String name = null;
        try {
            switch (type) {
            case 1:
                name = new String("Page " + PAGE_COUNTERS[type]++);
                break;
            case 2:
                name = new String("Assembly " + PAGE_COUNTERS[type]++);
                break;
            case 3:
                name = new String("Part " + PAGE_COUNTERS[type]++);
                break;
            case 4:
                name = new String("Body " + PAGE_COUNTERS[type]++);
                break;
            case 8:
                name = new String("Edge " + PAGE_COUNTERS[type]++);
                break;
            case 7:
                name = new String("Face " + PAGE_COUNTERS[type]++);
                break;
            case 9:
                name = new String("Vertex " + PAGE_COUNTERS[type]++);
                break;
            default:
                name = new String("Entity " + PAGE_COUNTERS[0]++);
            }
        } catch (Exception e) {
            name = new String("Entity " + PAGE_COUNTERS[0]++);
        }

        return name;
    }

    /**
     * Definitions get 1-based indices in stream order. Each one carries its attributes, and an
     * attribute's suffix string is present only when the definition built from its flags reports
     * one. Errors are logged and not rethrown.
     */
    public static void readEntityDefinitions(AbstractVueModel m,
            ConvertedInputStream stream) {
        try {
            int defCount = stream.readInt();

            for (int i = 0; i < defCount; i++) {
                String defName = readString(stream);
                byte defType = stream.readByte();
                EntityDefinition def = new EntityDefinition(defName,
                        defType);
                def.setIndex(i + 1);
                m.registerEntityDefinition(def);

                int aCount = stream.readInt();
                for (int j = 0; j < aCount; j++) {
                    // Attribute names are read with readBytes, so a zero length gives an empty
                    // string rather than null.
                    int len = stream.readInt();
                    byte[] strBuffer = readBytes(stream, len);
                    String aName = new String(strBuffer);
                    short aId = stream.readShort();
                    byte aType = stream.readByte();
                    short aFlags = stream.readShort();
                    String desc = readString(stream);
                    AttributeDefinition attr = new AttributeDefinition(aName,
                            desc, aType, aFlags);
                    boolean hasSuffix = attr.hasSuffix();

                    if (hasSuffix) {
                        String suffix = readString(stream);
                        attr.setSuffix(suffix);
                    }
                    def.addAttribute(aId, aType, attr);
                }
            }
        } catch (Exception e) {
            Messages.error(
                    "Unexpected error while loading entity definition table",
                    e);
        }
    }

    /**
     * Stores each of the two bytes as a part attribute on the model; a read error is logged and
     * not rethrown.
     */
    private static void readSheetLogic(AbstractVueModel m,
            ConvertedInputStream stream) {
        try {
            EntityAttributesImpl attributes = (EntityAttributesImpl) m
                    .getEntityAttributes();
            attributes.putPartAttribute(VueModelAttributes.ATTRIB_SHEET_LOGIC,
                    new Integer(stream.readByte()));

            attributes.putPartAttribute(VueModelAttributes.ATTRIB_MESH_LOGIC,
                    new Integer(stream.readByte()));
        } catch (IOException e) {
            Messages.error("Failed to get page mesh sheet logic...", e);
        }
    }

    /**
     * Called by buildEntityTree before each tree is read; it is package-visible so other code in
     * the package can restart the numbering.
     */
    static void resetNameCounters() {
        for (int i = 0; i < PAGE_COUNTERS.length; i++)
            PAGE_COUNTERS[i] = 0;
    }
}
