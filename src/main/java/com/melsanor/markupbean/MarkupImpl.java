/*
 * Holds one markup: an ordered list of layers, each owning its entities, plus the active layer,
 * the page file information, the information lines and keyed user data. View questions such as the
 * transform, rotation and page size are passed to the bean. save writes a fixed order: magic,
 * version, extent, header, layers, active layer index, user data, entity records, closing magic.
 * load reads that same order back, so the two must change together. Each entity record names its
 * layer by index, and readRecord maps the record type, or for type 25 a library name, to a class
 * the bean creates.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.core.Property;
import com.melsanor.graphics.ViewTransform;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.convert.FormatConverter;
import com.melsanor.markupbean.convert.MarkupHeader;

import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A markup of a bean: its layers with their entities, the page information and the user data; it
 * reads and writes the markup file (layout in markup-layout.md).
 */
public class MarkupImpl implements Markup {
	/** "MRKP", first int of a markup file. */
	static final int MAGIC = 0x4D524B50;
	/**
	 * load accepts only this exact value, so a file with any other version is refused.
	 */
	static final short VERSION = 1;
	/** Entity classes by record type (index), then by library name of type 25. */
	private static final String[] TYPES = { null, "MarkupLine", "MarkupArc", "MarkupText", "MarkupCircle",
			"MarkupPolyline", "MarkupPolygon", "MarkupRectangle", "MarkupFreeStyle", "MarkupNote", "MarkupHyperlink",
			"MarkupCloud", null, "MarkupGroup", "MarkupPointer" };
	/**
	 * Pairs of library name and class name, used only for type 25 records. The name is compared
	 * ignoring case, and a later match in the table replaces an earlier one.
	 */
	private static final String[][] UDES = { { "ude_sym.dll", "MarkupSymbol" },
			{ "ude_signoff.dll", "MarkupSignOff" }, { "ude_dm.dll", "MarkupIntelliStamp" },
			{ "ude_lder.dll", "MarkupLeader" }, { "ude_dist.dll", "MarkupDistance" }, { "ude_area.dll", "MarkupArea" },
			{ "ude_ldim.dll", "Markup3DDistance" }, { "ude_arcd.dll", "Markup3DArc" },
			{ "ude_angd.dll", "Markup3DAngle" }, { "ude_3dlder.dll", "Markup3DLeader" },
			{ "ude_cdist.dll", "MarkupCDistance" } };

	private final MarkupBean m_bean;
	private String m_name;
	/**
	 * Never null: setMarkupInformation turns null into an empty array, so save can always read
	 * from it.
	 */
	private String[] m_info = new String[0];
	private boolean m_visible = true, m_readOnly, m_modified;
	/**
	 * setCalibration and setParameters write into this object's fields, so an object handed to
	 * setBaseFileInformation is changed in place.
	 */
	private MarkupFileInformation m_fileInfo = new MarkupFileInformation();
	/**
	 * Order matters: a layer's position is the index that entity records and the active-layer
	 * entry store.
	 */
	private final Vector m_layers = new Vector();
	private MarkupLayer m_activeLayer;
	private Property m_property;
	/**
	 * Values are byte arrays, or objects that the serializer the bean has for the key can turn
	 * into bytes; save drops any other value.
	 */
	private final Hashtable m_userData = new Hashtable();

	public MarkupImpl(MarkupBean bean) {
		m_bean = bean;
	}

	public MarkupBean getMarkupBean() {
		return m_bean;
	}

	public void setBaseFileInformation(MarkupFileInformation info) {
		m_fileInfo = info;
	}

	public MarkupFileInformation getBaseFileInformation() {
		return m_fileInfo;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public String toString() {
		return m_name == null ? "" : m_name;
	}

	/** Up to 12 titles then up to 24 descriptions. */
	public void setMarkupInformation(String[] strings) {
		// Copied in and out, so callers never hold the stored array.
		m_info = strings == null ? new String[0] : strings.clone();
	}

	public String[] getMarkupInformation() {
		return m_info.clone();
	}

	public void setVisible(boolean visible) {
		m_visible = visible;
	}

	public boolean isVisible() {
		return m_visible;
	}

	public void setReadOnly(boolean readOnly) {
		m_readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return m_readOnly;
	}

	public void setModified(boolean modified) {
		m_modified = modified;
	}

	public boolean isModified() {
		return m_modified;
	}

	public void setCalibration(double factor) {
		m_fileInfo.calibration = factor;
	}

	public double getCalibration() {
		return m_fileInfo.calibration;
	}

	public void setParameters(PAN_CtlFileInfo.Ins ctii) {
		m_fileInfo.offset = new PAN_CtlPoint(ctii.offset);
		m_fileInfo.scale = new PAN_CtlPoint(ctii.scale);
		m_fileInfo.dpi = ctii.dpi == null ? new PAN_CtlPoint() : new PAN_CtlPoint(ctii.dpi);
	}

	public boolean isEmpty() {
		// Empty means no entities at all, even when layers exist.
		for (int i = 0; i < m_layers.size(); i++)
			if (((Layer) m_layers.elementAt(i)).m_entities.size() > 0)
				return false;
		return true;
	}

	public MarkupLayer[] getLayers() {
		MarkupLayer[] l = new MarkupLayer[m_layers.size()];
		m_layers.copyInto(l);
		return l;
	}

	public MarkupLayer getActiveLayer() {
		return m_activeLayer;
	}

	void setActiveLayer(MarkupLayer layer) {
		m_activeLayer = layer;
	}

	/** Adds a layer made from info (id, name, Windows colour, state, read-only). */
	MarkupLayer addLayer(PAN_LAYER info) {
		Layer l = new Layer(this, info);
		m_layers.addElement(l);
		// The first layer added becomes the active one.
		if (m_activeLayer == null)
			m_activeLayer = l;
		return l;
	}

	boolean removeLayer(MarkupLayer layer) {
		boolean removed = m_layers.removeElement(layer);
		// Removing the active layer falls back to the first remaining layer, or null when none is
		// left.
		if (m_activeLayer == layer)
			m_activeLayer = m_layers.isEmpty() ? null : (MarkupLayer) m_layers.elementAt(0);
		return removed;
	}

	/** The record the server keeps of the stored markup; its fields ("CSI_" name, value) become the information lines "name: value". */
	public void setProperty(Property prop) {
		m_property = prop;
		// A null property, or one without fields, keeps the property but leaves the information
		// lines as they were.
		if (prop == null || prop.getChildren() == null)
			return;
		Property[] fields = prop.getChildren();
		m_info = new String[fields.length];
		for (int i = 0; i < fields.length; i++)
			m_info[i] = fields[i].getName().replaceFirst("^CSI_", "") + ": " + fields[i].getValue();
	}

	public Property getProperty() {
		return m_property;
	}

	public Object getUserData(String key) {
		return m_userData.get(key);
	}

	public void setUserData(String key, Object userData) {
		// A null value removes the key instead, since Hashtable refuses null values.
		if (userData == null)
			m_userData.remove(key);
		else
			m_userData.put(key, userData);
	}

	public String[] getUserDataKeys() {
		String[] k = new String[m_userData.size()];
		int i = 0;
		// Keys come in Hashtable enumeration order, not insertion order.
		for (Enumeration e = m_userData.keys(); e.hasMoreElements();)
			k[i++] = (String) e.nextElement();
		return k;
	}

	public MarkupEntitySpec getMarkupSettings() {
		return m_bean.getMarkupEntitySpec();
	}

	// ---- view of the bean, for the entities

	/** World units per markup unit (line widths, font sizes): a thousandth of the page. */
	public double getZoomFactor() {
		PAN_CtlRange p = getPageSize();
		// A page of 8500 by 11000 world units gives 11; a zero-size or NaN page gives 1, so sizes
		// scaled by it never collapse to zero.
		double s = Math.max(Math.abs(p.getWidth()), Math.abs(p.getHeight())) / 1000;
		return s > 0 ? s : 1;
	}

	public ViewTransform getPageTransform() {
		return m_bean.getPageTransform();
	}

	public PAN_CtlPoint worldToDevice(PAN_CtlPoint p) {
		return m_bean.worldToDevice(p);
	}

	public PAN_CtlPoint deviceToWorld(PAN_CtlPoint p) {
		return m_bean.deviceToWorld(p);
	}

	public PAN_CtlPolygon deviceToWorld(PAN_CtlPolygon p) {
		return m_bean.deviceToWorld(p);
	}

	public PAN_Rectangle deviceToWorld(PAN_Rectangle r) {
		return m_bean.deviceToWorld(r);
	}

	/** The rotation of the view, degrees 0, 90, 180 or 270. */
	public int getRotate() {
		return m_bean.getRotationAngle();
	}

	public double getRotationInRadians() {
		return m_bean.getRotationInRadians();
	}

	public Component getImageCreator() {
		return m_bean.getGraphicsSource();
	}

	public Component getGraphicsSource() {
		return m_bean.getGraphicsSource();
	}

	public PAN_CtlRange getPageSize() {
		return m_bean.getPageSize();
	}

	/** Entities may be turned when the markup can be changed. */
	public boolean isRotationAllowed() {
		return !m_readOnly;
	}

	// ---- file

	/** Writes the markup file. */
	public void save(OutputStream os) throws IOException {
		ConvertedOutputStream out = new ConvertedOutputStream(os, false);
		FormatConverter conv = new FormatConverter();
		out.writeInt(MAGIC);
		out.writeShort(VERSION);
		PAN_CtlRange ext = null;
		// The extent written is the union of every entity's bounding rectangle; with none, a
		// default-constructed range is written.
		for (int i = 0; i < m_layers.size(); i++) {
			MarkupEntity[] e = ((Layer) m_layers.elementAt(i)).getEntities();
			for (int j = 0; j < e.length; j++) {
				PAN_CtlRange r = e[j].getBoundingRect();
				if (r != null)
					ext = ext == null ? new PAN_CtlRange(r) : ext.add(r);
			}
		}
		if (ext == null)
			ext = new PAN_CtlRange();
		conv.writePoint(out, ext.min);
		conv.writePoint(out, ext.max);
		out.writeDouble(m_fileInfo.calibration);
		// Titles come from the start of m_info and descriptions from index 12, the split that
		// setMarkupInformation describes and that load rebuilds by joining titles then
		// descriptions.
		conv.writeStrings(out, m_info, 0, 12, true);
		conv.writeStrings(out, m_info, 12, 24, true);
		// These header fields must stay in the order MarkupHeader.readFrom reads them in load.
		conv.writeInt(out, m_fileInfo.type);
		conv.writePoint(out, m_fileInfo.offset);
		conv.writePoint(out, m_fileInfo.scale);
		conv.writePoint(out, m_fileInfo.dpi);
		out.writeDouble(m_fileInfo.rotation);
		out.writeShort(m_fileInfo.defaultView);
		out.writeInt(m_layers.size());
		for (int i = 0; i < m_layers.size(); i++) {
			PAN_LAYER l = ((Layer) m_layers.elementAt(i)).m_info;
			NoteIoHelper.writeText(out, l.name, true, false);
			out.writeLong(l.id);
			// Written as an int, and load reads an int back for the colour.
			out.writeInt((int) l.color);
			out.writeInt(l.state);
			out.writeBoolean(l.readOnly);
			out.writeBoolean(l.printable);
		}
		// Writes -1 when there is no active layer; load ignores an index outside the layers.
		out.writeInt(m_layers.indexOf(m_activeLayer));
		Vector keys = new Vector(), values = new Vector();
		for (Enumeration e = m_userData.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Object v = m_userData.get(key);
			UserDataSerializer s = m_bean.getUserDataSerializer(key);
			// Byte arrays are stored as they are; other values need a serializer, and any without
			// one are skipped. That is why the count written comes from the kept keys, not from
			// the table size.
			byte[] b = v instanceof byte[] ? (byte[]) v : s != null ? s.writeUserData(v) : null;
			if (b != null) {
				keys.addElement(key);
				values.addElement(b);
			}
		}
		out.writeInt(keys.size());
		for (int i = 0; i < keys.size(); i++) {
			byte[] b = (byte[]) values.elementAt(i);
			NoteIoHelper.writeText(out, (String) keys.elementAt(i), true, false);
			out.writeInt(b.length);
			out.write(b);
		}
		// All entities share one total count; each record carries its own layer index, so writing
		// them layer by layer is not needed to place them.
		int n = 0;
		for (int i = 0; i < m_layers.size(); i++)
			n += ((Layer) m_layers.elementAt(i)).m_entities.size();
		out.writeInt(n);
		for (int i = 0; i < m_layers.size(); i++) {
			Vector v = ((Layer) m_layers.elementAt(i)).m_entities;
			for (int j = 0; j < v.size(); j++)
				writeRecord(out, (MarkupEntityImpl) v.elementAt(j));
		}
		// A closing magic lets load tell when the entity list does not end where the counts say.
		out.writeInt(MAGIC);
		out.flush();
	}

	/** Reads a markup file into this (empty) markup; a file that is not one, or is damaged, throws MarkupIOException. */
	public void load(InputStream is) throws IOException {
		ConvertedInputStream in = new ConvertedInputStream(is);
		// An EOFException anywhere inside becomes the truncated-file error; other IOExceptions
		// pass through unchanged.
		try {
			if (in.readInt() != MAGIC)
				throw new MarkupIOException("Not a markup file");
			short version = in.readShort();
			if (version != VERSION)
				throw new MarkupIOException("Unknown markup file version " + version);
			MarkupHeader h = new MarkupHeader();
			h.readFrom(in, new FormatConverter());
			// The header just read becomes the file information, so later calibration changes
			// modify it.
			m_fileInfo = h;
			String[] t = h.getTitles(), d = h.getDescriptions();
			m_info = new String[t.length + d.length];
			System.arraycopy(t, 0, m_info, 0, t.length);
			System.arraycopy(d, 0, m_info, t.length, d.length);
			// count rejects a negative value before it drives a loop.
			int n = count(in.readInt());
			for (int i = 0; i < n; i++) {
				String name = NoteIoHelper.readText(in, true, false);
				long id = in.readLong();
				int color = in.readInt(), state = in.readInt();
				boolean readOnly = in.readBoolean();
				// The last argument is read inside the call, after readOnly, which keeps the file
				// order readOnly then printable that save uses.
				addLayer(new PAN_LAYER(id, name, color, state, state, readOnly, in.readBoolean()));
			}
			int active = in.readInt();
			// An index outside the layers, including -1, keeps the active layer addLayer chose,
			// the first one.
			if (active >= 0 && active < m_layers.size())
				m_activeLayer = (MarkupLayer) m_layers.elementAt(active);
			n = count(in.readInt());
			for (int i = 0; i < n; i++) {
				String key = NoteIoHelper.readText(in, true, false);
				byte[] b = readBytes(in, in.readInt());
				UserDataSerializer s = m_bean.getUserDataSerializer(key);
				// Without a serializer the bytes are kept raw, so save writes them back unchanged.
				m_userData.put(key, s == null ? (Object) b : s.readUserData(b));
			}
			n = count(in.readInt());
			for (int i = 0; i < n; i++) {
				MarkupEntityImpl e = readRecord(in);
				// An entity joins a layer only through the index in its record; an index outside
				// the layers read leaves it with none and fails here.
				if (e.getMarkupLayer() == null)
					throw new MarkupIOException("Entity " + i + " has no layer");
				((Layer) e.getMarkupLayer()).m_entities.addElement(e);
			}
			if (in.readInt() != MAGIC)
				throw new MarkupIOException("Markup file does not end after its entities");
		} catch (EOFException e) {
			throw new MarkupIOException("Markup file is truncated");
		}
	}

	/**
	 * Guards every count read from the file against negative values.
	 */
	private static int count(int n) throws MarkupIOException {
		if (n < 0)
			throw new MarkupIOException("Wrong count " + n);
		return n;
	}

	/** n bytes, read as they come (a wrong huge n ends at the end of the stream). */
	private static byte[] readBytes(ConvertedInputStream in, int n) throws IOException {
		// The starting buffer is capped at 8192 bytes and grows only as data arrives, so a huge
		// wrong length fails with EOFException when the stream ends instead of allocating it all
		// up front.
		ByteArrayOutputStream b = new ByteArrayOutputStream(Math.min(count(n), 8192));
		byte[] chunk = new byte[8192];
		while (n > 0) {
			int r = in.read(chunk, 0, Math.min(n, chunk.length));
			if (r < 0)
				throw new EOFException();
			b.write(chunk, 0, r);
			n -= r;
		}
		return b.toByteArray();
	}

	/** Writes the record of an entity: its type, where it lives, its attributes, then its body. */
	void writeRecord(ConvertedOutputStream out, MarkupEntityImpl e) throws IOException {
		out.writeShort(e.getEntityType());
		// Type 25 records carry the library name right after the type; readRecord looks it up in
		// UDES.
		if (e.getEntityType() == 25)
			NoteIoHelper.writeText(out, e.getUDEName(), true, false);
		// -1 when the entity's layer is not one of this markup's.
		out.writeInt(m_layers.indexOf(e.getMarkupLayer()));
		out.writeInt(e.getPage());
		NoteIoHelper.writeText(out, e.getAuthorName(), true, true);
		out.writeLong(e.getCreationDate());
		out.writeLong(e.getModificationDate());
		out.writeDouble(e.getRotationAngle());
		NoteIoHelper.writeText(out, e.getSessionInfo(), true, true);
		Hashtable ud = e.getUserDataTable();
		// A null table is written as zero entries; every value must be an Integer, as the cast
		// requires.
		out.writeInt(ud == null ? 0 : ud.size());
		for (Enumeration k = ud == null ? null : ud.keys(); k != null && k.hasMoreElements();) {
			String key = (String) k.nextElement();
			NoteIoHelper.writeText(out, key, true, false);
			out.writeInt(((Integer) ud.get(key)).intValue());
		}
		e.writeProperties(out);
		// The body goes to a buffer first so its length can precede it. readRecord then reads
		// exactly that many bytes and parses them from a separate stream, so a body reader cannot
		// run into the next record.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ConvertedOutputStream bo = new ConvertedOutputStream(body, false);
		e.write(bo);
		bo.flush();
		out.writeInt(body.size());
		out.write(body.toByteArray());
	}

	/** Reads the record of an entity (see writeRecord). */
	MarkupEntityImpl readRecord(ConvertedInputStream in) throws IOException {
		int type = in.readShort();
		// Types outside the table, and its null slots 0 and 12, leave name null; type 25 lies past
		// the table, so only a known library name gives it a class.
		String name = type >= 0 && type < TYPES.length ? TYPES[type] : null;
		String ude = type == 25 ? NoteIoHelper.readText(in, true, false) : null;
		for (int i = 0; ude != null && i < UDES.length; i++)
			if (UDES[i][0].equalsIgnoreCase(ude))
				name = UDES[i][1];
		if (name == null)
			throw new MarkupIOException("Unknown entity type " + type + (ude == null ? "" : " " + ude));
		int layer = in.readInt();
		MarkupEntitySpec spec = new MarkupEntitySpec(m_bean);
		// An index outside the layers gives a null layer, which load then rejects.
		spec.setMarkupLayer(layer >= 0 && layer < m_layers.size() ? (MarkupLayer) m_layers.elementAt(layer) : null);
		spec.setPage(in.readInt());
		String author = NoteIoHelper.readText(in, true, true);
		long created = in.readLong(), modified = in.readLong();
		double rotation = in.readDouble();
		String session = NoteIoHelper.readText(in, true, true);
		Hashtable ud = new Hashtable();
		for (int i = count(in.readInt()); i > 0; i--)
			ud.put(NoteIoHelper.readText(in, true, false), new Integer(in.readInt()));
		MarkupEntityImpl e = m_bean.createEntity("com.melsanor.markupbean." + name, spec);
		if (e == null)
			throw new MarkupIOException("Entity class " + name + " is not available");
		// Properties are read from the main stream before the body, the order writeProperties used
		// in writeRecord.
		e.readProperties(in);
		byte[] body = readBytes(in, in.readInt());
		try {
			// readLeader may return a different entity, so e is replaced and the attributes below
			// are set on what it returns. Runtime failures while parsing the body become
			// MarkupIOException.
			e = e.readLeader(new ConvertedInputStream(new ByteArrayInputStream(body)));
		} catch (EOFException x) {
			throw new MarkupIOException("Damaged record of a " + name);
		} catch (RuntimeException x) {
			throw new MarkupIOException("Damaged record of a " + name + ": " + x);
		}
		e.setAuthorName(author);
		e.setDates(created, modified);
		e.setRotationAngle(rotation);
		e.setSessionInfo(session);
		for (Enumeration k = ud.keys(); k.hasMoreElements();) {
			String key = (String) k.nextElement();
			e.setUserDataInteger(key, ((Integer) ud.get(key)).intValue());
		}
		e.setOwner(spec.getMarkupLayer());
		return e;
	}

	/** A layer of the markup. */
	static class Layer implements MarkupLayer {
		private final MarkupImpl m_markup;
		private final PAN_LAYER m_info;
		private double m_lineWidth = 1;
		private int m_lineType;
		final Vector m_entities = new Vector();

		Layer(MarkupImpl markup, PAN_LAYER info) {
			m_markup = markup;
			// The layer keeps a PAN_LAYER of its own built from info, and getInformation hands out
			// another one, so callers never hold the stored object.
			m_info = new PAN_LAYER(info);
		}

		public Color getColor() {
			// The colour is kept in Windows form and converted on every get and set.
			return MarkupColors.fromWinRGB((int) m_info.color);
		}

		public void setColor(Color c) {
			m_info.color = MarkupColors.toWinRGB(c);
		}

		public void setLineWidth(double lineWidth) {
			m_lineWidth = lineWidth;
		}

		public double getLineWidth() {
			return m_lineWidth;
		}

		public int getLineType() {
			return m_lineType;
		}

		public void setLineType(int type) {
			m_lineType = type;
		}

		public void setGraphicAttributes(CGraphics2D g2) {
			g2.setColor(getColor());
			g2.setStroke(StrokeFactory.createStroke(m_lineWidth, m_lineType));
		}

		/** State 0 is hidden. */
		public void setVisible(boolean isVisible) {
			// Showing a layer writes state 1, replacing whatever nonzero state it had.
			m_info.state = isVisible ? 1 : 0;
		}

		public boolean isVisible() {
			return m_info.state != 0;
		}

		public PAN_LAYER getInformation() {
			return new PAN_LAYER(m_info);
		}

		/**
		 * The id is not taken from info, so a layer keeps its identity.
		 */
		public void setInformation(PAN_LAYER info) {
			m_info.name = info.name;
			m_info.color = info.color;
			m_info.state = info.state;
			m_info.thawedState = info.thawedState;
			m_info.readOnly = info.readOnly;
			m_info.printable = info.printable;
		}

		public Markup getMarkup() {
			return m_markup;
		}

		public String getName() {
			return m_info.name;
		}

		public String toString() {
			return getName();
		}

		public MarkupEntity[] getEntities() {
			// Returns a new array, so changing it does not change the layer.
			return (MarkupEntity[]) m_entities.toArray(new MarkupEntity[0]);
		}

		public void setReadOnly(boolean b) {
			m_info.readOnly = b;
		}

		public boolean isReadOnly() {
			return m_info.readOnly;
		}
	}
}
