package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.CStroke;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.convert.FontStreamer;

import java.awt.Color;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of every markup entity: attributes (entitySpec), author and dates, rotation, children,
 * user data, selection state, and the helpers entities use to draw, hit test and read/write
 * their records. Geometry is in world (page) coordinates; device means view pixels.
 */
public abstract class MarkupEntityImpl implements MarkupEntity {
	/** Half size of the hit square around a mouse point, in device pixels. */
	static final double HIT_TOLERANCE = 4.5;

	protected MarkupEntitySpec entitySpec;
	private String m_author;
	/**
	 * Both dates start at construction time; the copy constructor overwrites them with the
	 * source's dates.
	 */
	private long m_created = System.currentTimeMillis(), m_modified = m_created;
	private double m_rotation;
	private boolean m_selected, m_visible = true, m_dragging;
	private final Vector m_children = new Vector();
	private MarkupEntityImpl m_parent;
	private Hashtable m_userData;
	private Object m_owner;
	private String m_sessionInfo;

	protected MarkupEntityImpl() {
	}

	/** Copies the attributes, state, user data and (copies of) the children of e. */
	protected MarkupEntityImpl(MarkupEntityImpl e) {
		// A source without a spec gives a copy without one, whose markup and layer are then null
		// and page 0.
		if (e.entitySpec != null)
			entitySpec = new MarkupEntitySpec(e.entitySpec);
		m_author = e.m_author;
		m_created = e.m_created;
		m_modified = e.m_modified;
		m_rotation = e.m_rotation;
		m_visible = e.m_visible;
		m_owner = e.m_owner;
		m_sessionInfo = e.m_sessionInfo;
		// Hashtable.clone is shallow: the copy shares the values but has its own keys.
		if (e.m_userData != null)
			m_userData = (Hashtable) e.m_userData.clone();
		// Selection, dragging, parent and m_source are not copied, so the copy starts unselected
		// and top-level. Each child is copied through copyEntity, which keeps its subtype, and is
		// parented to this copy.
		for (int i = 0; i < e.getChildCount(); i++)
			addChild(((MarkupEntityImpl) e.getChild(i)).copyEntity());
	}

	public abstract MarkupEntityImpl copyEntity();

	/** The spec that rebuilds this entity (attributes plus geometry). */
	public abstract MarkupEntitySpec getFullEntitySpec();

	/** 3 text, 7 rectangle, 9 note, 10 hyperlink, 25 user-defined (see getUDEName); the rest in markup-layout.md. */
	public abstract int getEntityType();

	/** The library naming a user-defined entity (type 25). */
	public String getUDEName() {
		return null;
	}

	public abstract void read(ConvertedInputStream in) throws IOException;

	public abstract void write(ConvertedOutputStream out) throws IOException;

	/** Reads the record; a 3D leader returns the entity its record turns out to describe. */
	public MarkupEntityImpl readLeader(ConvertedInputStream in) throws IOException {
		read(in);
		return this;
	}

	protected abstract void drawShape(CGraphics2D g);

	public abstract boolean isEntityHit(PAN_CtlPoint pt);

	public abstract boolean isEntityReached(PAN_CtlRange range);

	public abstract PAN_CtlRange getEntityBoundingRect();

	public abstract void setEntityBoundingRect(PAN_CtlRange range);

	/** Page coordinates; null lets the selection use the corners of the bounding rectangle. */
	public PAN_CtlPolygon getEntityControlPoints() {
		return null;
	}

	/** Applies moved control points; index is the moved point or -1 for a move of all. */
	public void setEntityControlPoints(PAN_CtlPolygon points, int index) {
	}

	public MarkupEntitySpec getEntitySpec() {
		return entitySpec;
	}

	/** Takes a copy of the attributes of spec; subclasses also take their geometry from it. */
	public void setEntitySpec(MarkupEntitySpec spec) {
		entitySpec = new MarkupEntitySpec(spec);
	}

	public void initEntity() {
	}

	public MarkupBean getMarkupBean() {
		return entitySpec == null ? null : entitySpec.getMarkupBean();
	}

	/** The markup of this entity, else the active one of the bean. */
	protected MarkupImpl getMarkupImpl() {
		Markup m = getMarkup();
		// With no markup yet this requires a spec that has a bean.
		return (MarkupImpl) (m != null ? m : getMarkupBean().getActiveMarkup());
	}

	public Markup getMarkup() {
		return entitySpec == null ? null : entitySpec.getMarkup();
	}

	public MarkupLayer getMarkupLayer() {
		return entitySpec == null ? null : entitySpec.getMarkupLayer();
	}

	public int getPage() {
		return entitySpec == null ? 0 : entitySpec.getPage();
	}

	public String getName() {
		return getClass().getName();
	}

	// ---- state

	public String getAuthorName() {
		return m_author;
	}

	public void setAuthorName(String name) {
		m_author = name;
	}

	public long getCreationDate() {
		return m_created;
	}

	public long getModificationDate() {
		return m_modified;
	}

	void setDates(long created, long modified) {
		m_created = created;
		m_modified = modified;
	}

	/** The collaboration session the entity was made in, or null. */
	public String getSessionInfo() {
		return m_sessionInfo;
	}

	void setSessionInfo(String info) {
		m_sessionInfo = info;
	}

	public Object getOwner() {
		return m_owner;
	}

	public void setOwner(Object owner) {
		m_owner = owner;
	}

	/** True from the start of the creation of the entity until the bean stores it. */
	protected boolean creating;

	protected boolean isCreating() {
		return creating;
	}

	/** Line width of the spec (pixels when absolute, else markup units). */
	protected double getLineWidth() {
		return entitySpec.getLineWidth();
	}

	public boolean isSelected() {
		return m_selected;
	}

	public void setSelected(boolean b) {
		m_selected = b;
	}

	public boolean isVisible() {
		return m_visible;
	}

	public void setVisible(boolean b) {
		m_visible = b;
	}

	/** While dragged the entity draws its outline only. */
	public void setDragging(boolean b) {
		m_dragging = b;
	}

	protected boolean isOutlineOnly() {
		return m_dragging;
	}

	/** Read-only when its layer or markup is. */
	public boolean isReadOnly() {
		MarkupLayer l = getMarkupLayer();
		return l != null && (l.isReadOnly() || l.getMarkup().isReadOnly());
	}

	/** Records the current author and time as the last change. */
	protected void markCreated() {
		m_modified = System.currentTimeMillis();
		// The author is set once; later calls only move the modification date.
		if (m_author == null && getMarkupBean() != null)
			m_author = getMarkupBean().getAuthorName();
	}

	/** Ends the creation of this entity: the bean stores it. */
	protected void finish() {
		markCreated();
		// Author and date are set before the bean is told the creation succeeded.
		getMarkupBean().entityCreationSucceeded();
	}

	/** Drops the entity being created. */
	protected void abort() {
		getMarkupBean().entityDropped();
	}

	// ---- behaviour defaults

	public boolean isFireable() {
		return false;
	}

	public boolean defaultFire() {
		return false;
	}

	/** Double click: runs the entity's action (dialog); true when it changed the entity. */
	public boolean fire() {
		return isFireable() && defaultFire();
	}

	public boolean isFilled() {
		return entitySpec != null && entitySpec.isFilled();
	}

	/** True when drawing it twice in XOR mode erases it (outlines do, text does not). */
	public boolean isEntityXorable() {
		return true;
	}

	public boolean isRotationEnabled() {
		return false;
	}

	public boolean isFreeRotationEnabled() {
		return false;
	}

	/** Radians, including the rotation of the drawing when the entity was placed. */
	public double getRotationAngle() {
		return m_rotation;
	}

	public void setRotationAngle(double a) {
		m_rotation = a;
	}

	public boolean isResizable() {
		return isResizable(0);
	}

	protected boolean isResizable(int direction) {
		return true;
	}

	public String getTooltipText(int maxLength) {
		String s = getClass().getName();
		// lastIndexOf gives -1 for a class in no package, so the whole name is kept. For example
		// "com.melsanor.markupbean.MarkupCircle" with maxLength 6 gives "Markup".
		s = s.substring(s.lastIndexOf('.') + 1);
		return s.length() > maxLength ? s.substring(0, maxLength) : s;
	}

	// ---- children

	public void addChild(MarkupEntityImpl child) {
		m_children.addElement(child);
		child.m_parent = this;
	}

	public void removeChild(MarkupEntity child) {
		// m_parent is cleared only when child was actually in the list.
		if (m_children.removeElement(child))
			((MarkupEntityImpl) child).m_parent = null;
	}

	/** The child at index, or null past the end. */
	public MarkupEntity getChild(int index) {
		// A negative index throws.
		return index < m_children.size() ? (MarkupEntity) m_children.elementAt(index) : null;
	}

	public int getChildCount() {
		return m_children.size();
	}

	public MarkupEntity getParent() {
		return m_parent;
	}

	/** The top-level entity this one belongs to (itself when not nested). */
	public MarkupEntityImpl getSourceEntity() {
		return m_parent == null ? this : m_parent.getSourceEntity();
	}

	/** The entity a working copy was made from (the bean stores the copy in its place). */
	MarkupEntityImpl m_source;

	/** A copy to edit; the bean exchanges it for this entity when the edit ends. */
	public MarkupEntityImpl createWorkingCopy() {
		MarkupEntityImpl c = copyEntity();
		link(c, this);
		return c;
	}

	private static void link(MarkupEntityImpl copy, MarkupEntityImpl source) {
		copy.m_source = source;
		// Pairs copy and source children by position and stops at the shorter list; every copied
		// node points at its counterpart.
		for (int i = 0; i < copy.getChildCount() && i < source.getChildCount(); i++)
			link((MarkupEntityImpl) copy.getChild(i), (MarkupEntityImpl) source.getChild(i));
	}

	/** Places a new entity inside parent (a text on a shape); false when it cannot nest or the user cancels. */
	public boolean defineForNesting(MarkupEntity parent) {
		return false;
	}

	// ---- user data

	public Object getUserData(String key) {
		return m_userData == null ? null : m_userData.get(key);
	}

	public int getUserDataInteger(String key) {
		Object o = getUserData(key);
		return o instanceof Integer ? ((Integer) o).intValue() : -1;
	}

	public void setUserDataInteger(String key, int value) {
		if (m_userData == null)
			m_userData = new Hashtable();
		m_userData.put(key, new Integer(value));
	}

	Hashtable getUserDataTable() {
		return m_userData;
	}

	// ---- geometry

	/** Bounds of the entity and its children, world coordinates. */
	public PAN_CtlRange getEntitiesBoundingRect() {
		PAN_CtlRange r = getEntityBoundingRect();
		// Works on a copy, so whatever add does to r, the entity's own range object is not
		// touched.
		r = r == null ? null : new PAN_CtlRange(r);
		for (int i = 0; i < getChildCount(); i++) {
			PAN_CtlRange c = ((MarkupEntityImpl) getChild(i)).getEntitiesBoundingRect();
			if (c != null)
				r = r == null ? new PAN_CtlRange(c) : r.add(c);
		}
		return r;
	}

	public PAN_CtlRange getBoundingRect() {
		return getEntitiesBoundingRect();
	}

	/** Scales and moves the entity and its children so their bounds become range. */
	public void setBoundingRect(PAN_CtlRange range) {
		PAN_CtlRange old = getBoundingRect();
		PAN_CtlPoint f = new PAN_CtlPoint(), d = new PAN_CtlPoint();
		// Without children, without old bounds, or with flat old bounds, the entity takes range as
		// it is.
		if (getChildCount() == 0 || old == null || !computeScale(old, range, f, d)) {
			setEntityBoundingRect(range);
			return;
		}
		PAN_CtlRange own = getEntityBoundingRect();
		// The entity and each child are mapped by the same f and d, so their placement relative to
		// each other is kept. Grandchildren follow through the recursive call.
		if (own != null)
			setEntityBoundingRect(new PAN_CtlRange(own).scaleAndTranslate(f, d));
		for (int i = 0; i < getChildCount(); i++) {
			MarkupEntityImpl c = (MarkupEntityImpl) getChild(i);
			c.setBoundingRect(new PAN_CtlRange(c.getBoundingRect()).scaleAndTranslate(f, d));
		}
	}

	public void setBoundingRect(PAN_Rectangle r) {
		setBoundingRect(new PAN_CtlRange(r));
	}

	public PAN_CtlRange getChildBoundingRect(int index) {
		return ((MarkupEntityImpl) getChild(index)).getBoundingRect();
	}

	public void setChildBoundingRect(int index, PAN_CtlRange r) {
		((MarkupEntityImpl) getChild(index)).setBoundingRect(r);
	}

	/** Device bounds of the entity. */
	public PAN_CtlRange getEntityDeviceBoundingRect() {
		PAN_CtlRange r = getEntityBoundingRect();
		return r == null ? null : getMarkupBean().worldToDevice(new PAN_CtlRange(r));
	}

	/** Device bounds of the entity and its children. */
	public PAN_CtlRange getEntitiesDeviceBoundingRect() {
		PAN_CtlRange r = getEntitiesBoundingRect();
		return r == null ? null : getMarkupBean().worldToDevice(new PAN_CtlRange(r));
	}

	/** The control points of the entity, or the corners of its bounds. */
	protected PAN_CtlPolygon getControlPoints() {
		PAN_CtlPolygon p = getEntityControlPoints();
		return p != null ? p : getControlPointsFromBoundingBox(getEntityBoundingRect());
	}

	public void setChildControlPoints(int index, PAN_CtlPolygon points) {
		((MarkupEntityImpl) getChild(index)).setEntityControlPoints(points, -1);
	}

	/** Control points of the entity then of each child; null entries use the bounds. */
	public PAN_CtlPolygon[] getEntityAndChildControlPoints() {
		// Index 0 holds the entity and index i + 1 holds child i.
		PAN_CtlPolygon[] p = new PAN_CtlPolygon[getChildCount() + 1];
		p[0] = getEntityControlPoints();
		for (int i = 1; i < p.length; i++)
			p[i] = ((MarkupEntityImpl) getChild(i - 1)).getEntityControlPoints();
		return p;
	}

	/** The 4 corners then the 4 edge middles of the bounds (the resize handles 0-7). */
	public static PAN_CtlPolygon getControlPointsFromBoundingBox(PAN_CtlRange r) {
		PAN_CtlPolygon p = new PAN_CtlPolygon(8);
		if (r == null)
			return p;
		double x0 = r.getMinX(), y0 = r.getMinY(), x1 = r.getMaxX(), y1 = r.getMaxY();
		double xm = (x0 + x1) / 2, ym = (y0 + y1) / 2;
		// The order fixes the handle numbers: corners 0-3 run clockwise from the minimum corner,
		// and edge middles 4-7 start at the minimum-y edge.
		p.addPoint(x0, y0);
		p.addPoint(x1, y0);
		p.addPoint(x1, y1);
		p.addPoint(x0, y1);
		p.addPoint(xm, y0);
		p.addPoint(x1, ym);
		p.addPoint(xm, y1);
		p.addPoint(x0, ym);
		return p;
	}

	public PAN_CtlPoint getRotationPoint() {
		PAN_CtlRange r = getEntityBoundingRect();
		// Without bounds the entity rotates about the origin.
		return r == null ? new PAN_CtlPoint() : r.center(null);
	}

	/** True when the view mirrors one axis, so angles turn the other way. */
	public boolean isRotationInverted() {
		int f = getMarkupBean().getFlip();
		// Only flip values 1 and 2 count as mirroring.
		return f == 1 || f == 2;
	}

	/** The rotation of the entity relative to the drawing, about its rotation point; null when none. */
	public Transform2D getEntityTransform() {
		// The angle is taken relative to the drawing, so an entity at 0.5 rad on a view at 0.5 rad
		// gets no transform.
		double a = getRotationAngle() - getMarkupBean().getRotationInRadians();
		if (!isRotationEnabled() || a == 0)
			return null;
		PAN_CtlPoint c = getRotationPoint();
		Transform2D t = new Transform2D();
		// Translate, rotate, translate back: the rotation point stays where it is.
		t.translate(c.x, c.y);
		t.rotate(a);
		t.translate(-c.x, -c.y);
		return t;
	}

	public Transform2D getInverseEntityTransform() {
		Transform2D t = getEntityTransform();
		return t == null ? null : t.inverse(new Transform2D());
	}

	/** True when pt (page coordinates) hits the entity or a child. */
	public boolean isHit(PAN_CtlPoint pt) {
		return getHitIndex(pt) >= 0;
	}

	/** 0 when pt hits the entity, i+1 when it hits child i, -1 otherwise. */
	public int getHitIndex(PAN_CtlPoint pt) {
		// The entity itself wins over its children, and the first child hit wins over later ones.
		if (isEntityHit(new PAN_CtlPoint(pt)))
			return 0;
		for (int i = 0; i < getChildCount(); i++)
			if (((MarkupEntityImpl) getChild(i)).isHit(pt))
				return i + 1;
		return -1;
	}

	/** True when the range (page coordinates) reaches the entity or a child. */
	public boolean isReached(PAN_CtlRange range) {
		if (isEntityReached(new PAN_CtlRange(range)))
			return true;
		for (int i = 0; i < getChildCount(); i++)
			if (((MarkupEntityImpl) getChild(i)).isReached(range))
				return true;
		return false;
	}

	/** Scale f and offset d mapping range from onto range to (p' = p*f + d); false when from is flat. */
	protected boolean computeScale(PAN_CtlRange from, PAN_CtlRange to, PAN_CtlPoint f, PAN_CtlPoint d) {
		// A zero width or height would divide by zero.
		if (from.getWidth() == 0 || from.getHeight() == 0)
			return false;
		// For example, mapping (0,0)-(10,10) onto (10,10)-(30,20) gives f = (2,1) and d = (10,10),
		// so a child at (5,5)-(10,10) becomes (20,15)-(30,20).
		f.setPoint(to.getWidth() / from.getWidth(), to.getHeight() / from.getHeight(), 1);
		d.setPoint(to.getMinX() - from.getMinX() * f.x, to.getMinY() - from.getMinY() * f.y, 0);
		return true;
	}

	/** The hit square around a world point, in world units. */
	protected PAN_Rectangle getHitRect(PAN_CtlPoint pt) {
		PAN_CtlPoint p = getMarkupBean().worldToDevice(new PAN_CtlPoint(pt));
		// 4.5 pixels on each side gives a 9 by 9 pixel square, turned into world units so the hit
		// area keeps its size on screen at any zoom.
		PAN_CtlRange r = new PAN_CtlRange(p.x - HIT_TOLERANCE, p.y - HIT_TOLERANCE, p.x + HIT_TOLERANCE, p.y
				+ HIT_TOLERANCE);
		// Normalized so min and max are ordered whatever the conversion does to the corners.
		return new PAN_Rectangle(getMarkupBean().deviceToWorld(r).normalize());
	}

	/** The range as a rectangle. */
	protected PAN_Rectangle getReachRect(PAN_CtlRange range) {
		return new PAN_Rectangle(new PAN_CtlRange(range).normalize());
	}

	/** A world rectangle in device pixels. */
	protected PAN_Rectangle toDeviceRect(PAN_Rectangle r) {
		return new PAN_Rectangle(getMarkupBean().worldToDevice(new PAN_CtlRange(r)).normalize());
	}

	/** A device rectangle in world coordinates. */
	protected PAN_Rectangle toBoundsRect(PAN_Rectangle r) {
		return new PAN_Rectangle(getMarkupBean().deviceToWorld(new PAN_CtlRange(r)).normalize());
	}

	protected PAN_CtlPoint toDevice(PAN_CtlPoint pt) {
		return getMarkupBean().worldToDevice(pt);
	}

	/** Very small shapes are drawn with a thin stroke so they stay visible. */
	protected boolean isSmallShapeStrokeEnabled() {
		// Absolute widths are excluded; they already have a minimum of one pixel in createStroke.
		return entitySpec != null && !entitySpec.isLineWidthAbsolute();
	}

	// ---- drawing

	/** Resets g to plain black drawing with a one pixel stroke. */
	public static void prepareGraphics(CGraphics2D g) {
		g.setPaintMode();
		g.setColor(Color.black);
		g.setStroke(StrokeFactory.createStroke(1.0));
	}

	/** The line colour with the layer and background sentinels resolved. */
	protected Color getDrawColor() {
		Color c = entitySpec.getColor();
		// BY_LAYER without a layer falls back to red; HIDE takes the view background. Other
		// colours, sentinels included, are returned as they are.
		if (MarkupColors.BY_LAYER.equals(c))
			return getMarkupLayer() != null ? getMarkupLayer().getColor() : Color.red;
		if (MarkupColors.HIDE.equals(c))
			return getMarkupBean().getGraphicsSource().getBackground();
		return c;
	}

	/** The stroke of the spec: absolute widths in pixels, others in markup units scaled to the page. */
	protected CStroke createStroke() {
		boolean abs = entitySpec.isLineWidthAbsolute();
		double w = entitySpec.getLineWidth();
		// An absolute width of 0.5 draws at 1 pixel. A relative width of 2 at zoom 1.5 draws at 3.
		CStroke s = StrokeFactory.createStroke(abs ? Math.max(w, 1) : w * getMarkupImpl().getZoomFactor(),
				entitySpec.getLineType());
		s.setScaledLineWidth(!abs);
		return s;
	}

	/** Draws the entity and its children when they are on page and shown; selected ones get handles. */
	public void draw(CGraphics2D g, int page) {
		MarkupLayer l = getMarkupLayer();
		// When the entity is skipped, its children are skipped too.
		if (!m_visible || page != getPage() || entitySpec == null || (l != null && !l.isVisible()))
			return;
		Color color = g.getColor();
		CStroke stroke = g.getStroke();
		g.setColor(getDrawColor());
		g.setStroke(createStroke());
		g.setFont(entitySpec.getFont() != null ? entitySpec.getFont() : Graphics2DFactory.getDefaultFont());
		drawShape(g);
		// Colour and stroke are restored before the children, so each child starts from the
		// caller's settings. The font is not restored.
		g.setColor(color);
		g.setStroke(stroke);
		for (int i = 0; i < getChildCount(); i++)
			((MarkupEntityImpl) getChild(i)).draw(g, page);
		// Only a selected top-level entity draws handles, and they cover its children's points
		// too.
		if (m_selected && m_parent == null)
			drawHandles(g);
	}

	private void drawHandles(CGraphics2D g) {
		Transform2D t = g.getTransform();
		boolean xor = g.isXORMode();
		// The identity transform makes the handles 6 by 6 device pixels centred on each point at
		// any zoom; the points are mapped by the page transform by hand.
		g.setTransform(new Transform2D());
		g.setXORMode(Color.white);
		PAN_CtlPolygon[] polys = getEntityAndChildControlPoints();
		for (int i = 0; i < polys.length; i++) {
			PAN_CtlPolygon p = polys[i];
			if (p == null)
				p = getControlPointsFromBoundingBox(i == 0 ? getEntityBoundingRect() : getChildBoundingRect(i - 1));
			p = getMarkupBean().getPageTransform().transform(new PAN_CtlPolygon(p));
			for (int j = 0; j < p.npoints; j++)
				g.fillRect(p.points[j].x - 3, p.points[j].y - 3, 6, 6);
		}
		// Restores the caller's mode and transform.
		g.setMode(xor);
		g.setTransform(t);
	}

	/** An XOR graphics on the view in the entity's colour and stroke, for rubber bands; dispose it. */
	protected CGraphics2D getCreationGraphics() {
		// The caller disposes the returned graphics.
		CGraphics2D g = getMarkupBean().createViewGraphics();
		g.setColor(getDrawColor());
		g.setStroke(createStroke());
		g.setXORMode();
		return g;
	}

	// ---- record helpers

	/** Strings of this file format are always UTF-16. */
	protected boolean isUnicodeRead() {
		return true;
	}

	protected boolean isUnicodeWrite() {
		return true;
	}

	protected String readString(ConvertedInputStream in) throws IOException {
		return NoteIoHelper.readText(in, isUnicodeRead(), true);
	}

	protected void writeString(ConvertedOutputStream out, String s) throws IOException {
		NoteIoHelper.writeText(out, s, isUnicodeWrite(), true);
	}

	/** Reads the attributes block written by writeProperties into the spec. */
	protected void readProperties(ConvertedInputStream in) throws IOException {
		MarkupEntitySpec s = entitySpec;
		// The alpha stored by getRGB is kept, so the transparent sentinels survive a write and
		// read.
		s.setColor(new Color(in.readInt(), true));
		s.setFillColor(new Color(in.readInt(), true));
		s.setFillType(in.readShort());
		s.setLineType(in.readShort());
		s.setLineWidth(in.readDouble());
		s.setLineWidthAbsolute(in.readBoolean());
		s.setArrowStart(in.readShort());
		s.setArrowEnd(in.readShort());
		s.setTextWidth(in.readDouble());
		s.setTextHeight(in.readDouble());
		readFontInfo(in);
	}

	/** Writes the attributes of the spec: colours, fill, line, arrows, text size, font. */
	protected void writeProperties(ConvertedOutputStream out) throws IOException {
		// The field order and types must match readProperties exactly.
		MarkupEntitySpec s = entitySpec;
		out.writeInt(s.getColor().getRGB());
		out.writeInt(s.getFillColor().getRGB());
		out.writeShort(s.getFillType());
		out.writeShort(s.getLineType());
		out.writeDouble(s.getLineWidth());
		out.writeBoolean(s.isLineWidthAbsolute());
		out.writeShort(s.getArrowStart());
		out.writeShort(s.getArrowEnd());
		out.writeDouble(s.getTextWidth());
		out.writeDouble(s.getTextHeight());
		writeFontInfo(out);
	}

	protected void readFontInfo(ConvertedInputStream in) throws IOException {
		FontStreamer fs = new FontStreamer();
		fs.read(in);
		// A stream without a font leaves the spec's font as it was.
		if (fs.getFont() != null)
			entitySpec.setFont(fs.getFont());
	}

	protected void writeFontInfo(ConvertedOutputStream out) throws IOException {
		FontStreamer fs = new FontStreamer();
		fs.setFont(entitySpec.getFont());
		fs.write(out);
	}
}
