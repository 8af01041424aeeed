package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CFont;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.convert.FontStreamer;
import com.melsanor.util.Units;
import com.melsanor.util.Util;

import java.awt.Color;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * A measure drawn in the markup: points (vertices) and a label with the value. In distance mode
 * the value is the length of the line (two clicks or a drag), otherwise the area of the polygon
 * (clicks, double click to end). Record: int flags (2 units shown, 0x20 symbol), the attributes,
 * the label font and colour, the label point, the points, short unit, [symbol].
 */
abstract class MarkupMeasure extends MarkupShape implements AngleMeasureListener {
	/**
	 * True: the length of an open line, drawn with arrow heads at both ends. False: the area of a
	 * closed polygon. Hit tests treat the border as closed only when false.
	 */
	protected boolean distanceMode;
	protected PAN_CtlPolygon vertices = new PAN_CtlPolygon();
	protected MarkupText label, secondLabel;
	/** The unit of the value (Util.getConversionFactor codes). */
	protected int measureFlags = 1;
	private boolean m_unitsShown = true;
	/** False when the entity writes its label itself: changes of the points or the unit keep the text. */
	protected boolean autoText = true;
	/** The points lie on the page and are measured with its scale; false for points of a 3D model. */
	protected boolean planarMeasure = true;
	private boolean m_angle;
	private String m_symbol;
	/**
	 * The point that follows the mouse while the measure is being created. While it is set, the
	 * label and the closing edge are not drawn.
	 */
	private transient PAN_CtlPoint m_rubber;
	private transient boolean m_dragged;

	protected MarkupMeasure() {
	}

	protected MarkupMeasure(MarkupMeasure m) {
		super(m);
		distanceMode = m.distanceMode;
		vertices = new PAN_CtlPolygon(m.vertices);
		if (m.label != null)
			label = new MarkupText(m.label);
		if (m.secondLabel != null)
			secondLabel = new MarkupText(m.secondLabel);
		measureFlags = m.measureFlags;
		m_unitsShown = m.m_unitsShown;
		m_symbol = m.m_symbol;
		m_angle = m.m_angle;
		autoText = m.autoText;
	}

	public int getEntityType() {
		return 25;
	}

	public void initEntity() {
		vertices = new PAN_CtlPolygon();
		// An angle measure keeps its angle unit. Other measures start with the profile unit.
		if (!m_angle)
			measureFlags = getMarkupBean().getProfile().getInteger("Markup Options", "MeasureUnit", measureFlags);
	}

	public void setEntitySpec(MarkupEntitySpec spec) {
		super.setEntitySpec(spec);
		// The label is made before the points arrive. updateText then moves it to the centre of
		// the new points.
		if (label == null)
			createLabel();
		else
			label.setEntitySpec(spec);
		if (spec instanceof MeasureSpec) {
			MeasureSpec m = (MeasureSpec) spec;
			vertices = new PAN_CtlPolygon(m.getVertices());
			measureFlags = m.getUnit();
			m_unitsShown = m.isUnitsShown();
			setSelectedSymbol(m.getSymbol());
			updateText();
		}
	}

	public MarkupEntitySpec getFullEntitySpec() {
		MeasureSpec s = new MeasureSpec(getEntitySpec(), new PAN_CtlPolygon(vertices), measureFlags, m_unitsShown, m_symbol);
		s.m_className = getClass().getName();
		return s;
	}

	/** Makes the value label from the attributes of the entity. */
	protected void createLabel() {
		label = new MarkupText(new TextSpec(entitySpec, getCenterPoint(), "", MarkupText.ALIGN_BOTTOM_CENTER));
	}

	// ---- value

	/** The scale of the page (world units per document unit). */
	protected PAN_CtlPoint getScale() {
		Markup m = getMarkup();
		// Without page scale (not planar, no markup, no file information) the points count as
		// document units as they are.
		return !planarMeasure || m == null || m.getBaseFileInformation() == null ? new PAN_CtlPoint(1, 1)
				: new PAN_CtlPoint(m.getBaseFileInformation().getScale());
	}

	/** Length of the line, document units. */
	protected double getLength() {
		PAN_CtlPoint s = getScale();
		double l = 0;
		// Sums the segment lengths, each axis divided by its own scale. (0,0),(30,40) gives 50 at
		// scale (1,1) and 25 at scale (2,2).
		for (int i = 1; i < vertices.npoints; i++)
			l += Math.hypot((vertices.points[i].x - vertices.points[i - 1].x) / s.x,
					(vertices.points[i].y - vertices.points[i - 1].y) / s.y);
		return l;
	}

	/** Area of the polygon, square document units. */
	protected double getArea() {
		PAN_CtlPoint s = getScale();
		double a = 0;
		// Shoelace sum; the index wraps to the first point, so the polygon closes without a
		// repeated point. Fewer than 3 points give 0. The square (0,0),(10,0),(10,10),(0,10) gives
		// a sum of 200 and an area of 100, or 25 at scale (2,2).
		for (int i = 0; i < vertices.npoints; i++) {
			PAN_CtlPoint p = vertices.points[i], q = vertices.points[(i + 1) % vertices.npoints];
			a += p.x * q.y - q.x * p.y;
		}
		return Math.abs(a) / 2 / (s.x * s.y);
	}

	/** The value in the unit of the entity, calibrated by the markup. */
	protected double getMeasuredValue() {
		Markup m = getMarkup();
		// A calibration of 0 counts as 1, so the value is not zeroed.
		double cal = m == null || m.getCalibration() == 0 ? 1 : m.getCalibration();
		double f = Util.getConversionFactor(measureFlags) * cal;
		// An area takes the factor squared. With factor 10, a length of 2 gives 20 and an area of
		// 2 gives 200.
		return computeMeasure() * (isAreaDisplay() ? f * f : f);
	}

	/** The measure in document units: the length of the line in distance mode, else the area. */
	protected double computeMeasure() {
		return distanceMode ? getLength() : getArea();
	}

	/** True when the value is an area. */
	protected boolean isAreaDisplay() {
		return !distanceMode;
	}

	/** The kind of MeasureDialog2 that edits the value. */
	protected String getDialogData() {
		return isAreaDisplay() ? "AREA" : "DISTANCE";
	}

	public int getUnit() {
		return measureFlags;
	}

	public void setUnit(int unit) {
		measureFlags = unit;
		updateText();
	}

	public boolean hasUnits() {
		return m_unitsShown;
	}

	public void setUnitsShown(boolean b) {
		m_unitsShown = b;
	}

	public String getUnitName() {
		return getUnitSuffix(isAreaDisplay());
	}

	/** The symbol of the unit: of an area when area, of an angle for angles. */
	protected String getUnitSuffix(boolean area) {
		String s = Units.getUnitString(m_angle ? 0 : area ? 3 : 1, measureFlags);
		// A missing unit string gives "", so the label never shows "null".
		return s == null ? "" : s;
	}

	/** Makes the value an angle in unit (0 radians, 1 degrees); the entity writes its label. */
	public void setAngleUnit(int unit) {
		m_angle = true;
		// From here on, changes of the points or the unit leave the label text alone.
		autoText = false;
		measureFlags = unit;
	}

	public int getAngleUnit() {
		return measureFlags;
	}

	/** Makes unit the one new measures start with (profile Markup Options/MeasureUnit). */
	protected void setDefaultUnit(int unit) {
		getMarkupBean().getProfile().addInteger("Markup Options", "MeasureUnit", unit);
	}

	/** Decimals of the values (profile Options/DigitsNumber). */
	protected int getPrecisionValue() {
		return getMarkupBean() == null ? 6 : getMarkupBean().getProfile().getInteger("Options", "DigitsNumber", 6);
	}

	/** Integral digits of a value before it is written with an exponent (profile Options/IntegralDigitsNumber). */
	protected int getMeasureWidth() {
		return getMarkupBean() == null ? 5 : getMarkupBean().getProfile().getInteger("Options", "IntegralDigitsNumber", 5);
	}

	/** The symbols offered for the value: profile Markup Options/key, comma separated; null when none. */
	protected String[] getSymbolList(String key) {
		String s = getMarkupBean().getProfile().getString("Markup Options", key, null);
		// Blank or missing gives null. The items are not trimmed.
		return s == null || s.trim().length() == 0 ? null : s.split(",");
	}

	/** The value as shown, without the unit. */
	protected String getValueText() {
		return convertToString(getMeasuredValue());
	}

	/** A value with the decimals of getPrecisionValue. */
	protected String convertToString(double v) {
		// The pattern is "0." plus one '#' per decimal. With 3 decimals, 2.5 gives "2.5" and 1/3
		// gives "0.333".
		StringBuffer p = new StringBuffer("0.");
		for (int i = getPrecisionValue(); i > 0; i--)
			p.append('#');
		return new DecimalFormat(p.toString()).format(v);
	}

	/** Sets the label to the value when the entity keeps it up to date (autoText). */
	protected void updateText() {
		if (autoText)
			updateMeasure();
	}

	/** Sets the label to the value (and unit when shown) at the centre of the points. */
	protected void updateMeasure() {
		// Without a label or points the text is left as it is.
		if (label == null || vertices.npoints == 0)
			return;
		label.setText(getValueText() + (m_unitsShown ? " " + getUnitName() : ""));
		label.setInsertionPointValue(getCenterPoint());
		updateLabelProperties();
	}

	/** Recomputes the label after the points changed. */
	protected void setChanged(boolean changed) {
		if (changed)
			updateText();
	}

	/** Where the label goes: the middle of the line, the centre of the polygon. */
	protected PAN_CtlPoint getCenterPoint() {
		PAN_CtlPoint c = new PAN_CtlPoint();
		for (int i = 0; i < vertices.npoints; i++)
			c.translate(vertices.points[i]);
		// The mean of the points, e.g. (0,0),(10,0) gives (5,0). No points gives the origin.
		return vertices.npoints == 0 ? c : c.scale(1.0 / vertices.npoints);
	}

	// ---- symbol (second label before the value)

	public String getSymbolName() {
		return m_symbol;
	}

	/** Shows the symbol (e.g. a diameter sign) beside the value; null or "" for none. */
	protected void setSelectedSymbol(String symbol) {
		// An empty symbol counts as none, so flag 0x20 is not written for it. Each call makes a
		// new second label.
		m_symbol = symbol == null || symbol.length() == 0 ? null : symbol;
		secondLabel = m_symbol == null ? null
				: new MarkupText(new TextSpec(entitySpec, getCenterPoint(), m_symbol, MarkupText.ALIGN_BOTTOM_RIGHT));
		updateLabelProperties();
	}

	protected boolean isTwoSided() {
		return secondLabel != null;
	}

	/** Gives the labels the colour and font of the entity; the symbol sits left of the value. */
	protected void updateLabelProperties() {
		MarkupText[] t = { label, secondLabel };
		for (int i = 0; i < 2; i++) {
			if (t[i] == null)
				continue;
			t[i].getEntitySpec().setColor(entitySpec.getColor());
			t[i].setFont(getDisplayFont());
		}
		// The symbol is right-aligned at the left edge of the value box, on the value's baseline,
		// so it ends where the value starts.
		if (secondLabel != null && label != null) {
			PAN_Rectangle b = label.computeWorldBounds();
			secondLabel.setInsertionPointValue(new PAN_CtlPoint(b.getMinX(), label.getInsertionPoint2().y));
		}
	}

	protected CFont getDisplayFont() {
		CFont f = entitySpec.getFont();
		return f != null ? f : Graphics2DFactory.getDefaultFont();
	}

	void setFont(CFont f) {
		super.setFont(f);
		updateLabelProperties();
	}

	protected double getArrowSize(CGraphics2D g, MarkupEntitySpec spec, double scale) {
		return (8 + 2 * Math.max(scale, 1)) / g.getScale();
	}

	// ---- geometry

	public boolean isEntityHit(PAN_CtlPoint pt) {
		PAN_Rectangle r = getHitRect(pt);
		return vertices.intersectsBorder(r, !distanceMode) || (label != null && label.isEntityHit(pt));
	}

	public boolean isEntityReached(PAN_CtlRange range) {
		PAN_Rectangle r = getReachRect(range);
		return vertices.intersectsBorder(r, !distanceMode) || (label != null && label.isEntityReached(range));
	}

	public PAN_CtlRange getEntityBoundingRect() {
		PAN_CtlRange r = vertices.npoints == 0 ? null : new PAN_CtlRange(vertices.getBounds());
		// The label counts only while there are points.
		PAN_CtlRange l = label == null || vertices.npoints == 0 ? null : label.getEntityBoundingRect();
		return l == null ? r : r == null ? l : r.add(l);
	}

	/** Maps the points onto range. */
	public void setEntityBoundingRect(PAN_CtlRange range) {
		if (vertices.npoints == 0)
			return;
		PAN_CtlRange old = new PAN_CtlRange(vertices.getBounds());
		// A flat side keeps factor 1 and is only moved. z is kept.
		double sx = old.getWidth() == 0 ? 1 : range.getWidth() / old.getWidth();
		double sy = old.getHeight() == 0 ? 1 : range.getHeight() / old.getHeight();
		for (int i = 0; i < vertices.npoints; i++) {
			PAN_CtlPoint p = vertices.points[i];
			p.setPoint(range.getMinX() + (p.x - old.getMinX()) * sx, range.getMinY() + (p.y - old.getMinY()) * sy, p.z);
		}
		// The stored bounds no longer match the moved points.
		vertices.bounds = null;
		updateOnTransform(old, range);
	}

	/** After the points were mapped from src onto dest. */
	protected void updateOnTransform(PAN_CtlRange src, PAN_CtlRange dest) {
		setChanged(true);
	}

	public PAN_CtlPolygon getEntityControlPoints() {
		return new PAN_CtlPolygon(vertices);
	}

	public void setEntityControlPoints(PAN_CtlPolygon points) {
		vertices = new PAN_CtlPolygon(points);
		setChanged(true);
	}

	public void setEntityControlPoints(PAN_CtlPolygon points, int index) {
		setEntityControlPoints(points);
	}

	protected void drawShape(CGraphics2D g) {
		PAN_CtlPolygon p = new PAN_CtlPolygon(vertices);
		if (m_rubber != null)
			p.addPoint(m_rubber);
		// The closing edge is added only to a finished polygon of 3 or more points.
		if (!distanceMode && p.npoints > 2 && m_rubber == null)
			p.addPoint(p.points[0]);
		if (p.npoints > 1)
			g.drawPolyline(p, null, distanceMode, distanceMode, getArrowSize(g, entitySpec, getLineWidth()));
		// The label is drawn only once creation is over and there are 2 or more points. Properties
		// come first, because the font sets the box.
		if (m_rubber == null && label != null && vertices.npoints > 1) {
			updateLabelProperties();
			applyLabelTransform(g, label.computeWorldBounds());
			label.drawShape(g);
			if (secondLabel != null)
				secondLabel.drawShape(g);
		}
	}

	/** Draws the frame around the label box. */
	protected void applyLabelTransform(CGraphics2D g, PAN_Rectangle box) {
		if (box != null && secondLabel != null)
			box.add(secondLabel.computeWorldBounds());
		if (box != null)
			g.draw(box);
	}

	// ---- creation

	private void redraw(PAN_CtlPoint add, PAN_CtlPoint rubber) {
		CGraphics2D g = getCreationGraphics();
		try {
			// Draw, change, draw: the first drawing erases the old image. Changing the points
			// outside the pair leaves traces.
			drawShape(g);
			if (add != null)
				vertices.addPoint(add);
			m_rubber = rubber;
			drawShape(g);
		} finally {
			g.dispose();
		}
	}

	public void addPoint(PAN_CtlPoint pt) {
		addPoint(pt, 0, 0);
	}

	public void addPoint(PAN_CtlPoint pt, int type, int flags) {
		redraw(pt, null);
	}

	public void startMovePoint(PAN_CtlPoint pt, int modifiers) {
		m_dragged = true;
	}

	public boolean movePoint(PAN_CtlPoint pt, int modifiers) {
		if (vertices.npoints == 0)
			return false;
		redraw(null, new PAN_CtlPoint(pt));
		return true;
	}

	/** A drag from the first point gives the second point of a distance. */
	public boolean endMovePoint(PAN_CtlPoint pt, int modifiers) {
		// In distance mode, a drag from the first point adds the release point as the second
		// point.
		if (m_dragged && distanceMode && vertices.npoints == 1)
			redraw(pt, null);
		m_dragged = false;
		if (distanceMode && vertices.npoints >= 2)
			finishCreation();
		return true;
	}

	public void endPoint(PAN_CtlPoint pt) {
		m_rubber = null;
		// A distance needs 2 points and an area 3. Fewer abort the entity.
		if (vertices.npoints >= (distanceMode ? 2 : 3))
			finishCreation();
		else
			abort();
	}

	public boolean cancelPoint(PAN_CtlPoint pt, int button) {
		abort();
		return false;
	}

	public void setDisplayType(int displayType) {
	}

	/** Creation is complete: the label gets the value. */
	protected void finishCreation() {
		// The rubber point is cleared before the label is set and drawn.
		m_rubber = null;
		updateText();
		finish();
	}

	// ---- record

	public void read(ConvertedInputStream in) throws IOException {
		// The order must match write. The unit is read after the points, because the value text
		// needs both.
		int flags = readMeasureHeader(in);
		readMeasure(in);
		readMeasureUnit(in, flags);
		// The unit name is appended only after the unit is read, so it names the stored unit.
		if (hasUnits())
			label.setText(label.getText() + " " + getUnitName());
		readMeasureSymbol(in, flags);
	}

	public void write(ConvertedOutputStream out) throws IOException {
		writeMeasureHeader(out);
		writeMeasure(out);
		out.writeShort(measureFlags);
		writeMeasureSymbol(out);
	}

	/** Reads the flags, attributes, label font and colour and label point; returns the flags. */
	protected int readMeasureHeader(ConvertedInputStream in) throws IOException {
		int flags = in.readInt();
		// Bit 2 is units shown. Bit 0x20 (symbol) is handled at the end.
		setUnitsShown((flags & 2) != 0);
		readProperties(in);
		// The label must exist before its font and colour are set.
		if (label == null)
			createLabel();
		FontStreamer fs = new FontStreamer();
		fs.read(in);
		label.getEntitySpec().setFont(fs.getFont());
		// Alpha is kept, matching getRGB in writeFontAndColor.
		label.getEntitySpec().setColor(new Color(in.readInt(), true));
		label.setInsertionPointValue(in.readPoint());
		return flags;
	}

	protected void writeMeasureHeader(ConvertedOutputStream out) throws IOException {
		// These flag bits must match those tested by readMeasureHeader and readMeasureSymbol.
		out.writeInt((hasUnits() ? 2 : 0) | (isTwoSided() ? 0x20 : 0));
		writeProperties(out);
		writeFontAndColor(out, getTextStyle());
		out.writePoint(label.getInsertionPoint2());
	}

	/** The label's font (may be null) and colour. */
	protected void writeFontAndColor(ConvertedOutputStream out, MarkupEntitySpec style) throws IOException {
		FontStreamer fs = new FontStreamer();
		fs.setFont(style.getFont());
		fs.write(out);
		out.writeInt(style.getColor().getRGB());
	}

	protected MarkupEntitySpec getTextStyle() {
		return label.getEntitySpec();
	}

	/** short count, then the points. */
	public void readMeasure(ConvertedInputStream in) throws IOException {
		// The count is a short here, unlike the int of MarkupPolyline. A negative count reads no
		// points.
		int n = in.readShort();
		vertices = new PAN_CtlPolygon();
		for (int i = 0; i < n; i++)
			vertices.addPoint(in.readPoint());
	}

	public void writeMeasure(ConvertedOutputStream out) throws IOException {
		out.writeShort(vertices.npoints);
		for (int i = 0; i < vertices.npoints; i++)
			out.writePoint(vertices.points[i]);
	}

	/** Reads the unit; the label gets the value (without unit) unless the record gave its text. */
	protected void readMeasureUnit(ConvertedInputStream in, int flags) throws IOException {
		measureFlags = in.readShort();
		// Text already in the label is kept. Only an empty label gets the value, without unit.
		if (label.getText() == null || label.getText().length() == 0)
			label.setText(getValueText());
	}

	protected void readMeasureSymbol(ConvertedInputStream in, int flags) throws IOException {
		if ((flags & 0x20) != 0)
			setSelectedSymbol(readString(in));
	}

	protected void writeMeasureSymbol(ConvertedOutputStream out) throws IOException {
		if (isTwoSided())
			writeString(out, m_symbol);
	}
}
