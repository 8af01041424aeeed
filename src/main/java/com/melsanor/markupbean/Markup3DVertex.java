/*
 * Marks a single 3D model point with a small dot and a leader line that ends at a text label
 * showing the point's coordinates in the current measurement unit. vertices.points[0] is the
 * measured point and points[1] is the leader end; the label's insertion point follows the leader
 * end, projected to 2D. Creation takes two clicks: the first click adds the anchor twice,
 * movePoint drags the leader end, and the second click or endMovePoint calls finishCreation, which
 * fills in the label text. Bounds, hit tests and control points all work in device space,
 * combining the leader polygon with the label's device bounds. read and write use the same field
 * order: flag word, properties, label text without its unit suffix, unit, then the two points.
 */
package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.util.Units;
import com.melsanor.util.Util;

import java.awt.Color;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Stores state in the inherited vertices polygon and label text; most methods need both points
 * present before they act.
 */
class Markup3DVertex
    extends MarkupMeasure
    implements Fireable, AngleMeasureListener

{

    // Constants

    private static final String DECIMAL_PATTERN = "#0.##################";

    {
        // Instance initializers run after the superclass constructor and before each constructor
        // body, so every instance starts with distanceMode set.
        distanceMode = true;
    }

    // Constructors

    public Markup3DVertex()
    {
        super();
        // Set after super() in every constructor, so this value replaces whatever the superclass
        // constructor chose.
        autoText = false;
    }

    public Markup3DVertex(Markup3DVertex parm1)
    {
        super(parm1);
        autoText = false;
    }

    /**
     * Constructs this vertex from an entity spec
     */
    public Markup3DVertex(MarkupEntitySpec parm1)
    {
        // Calls super.setEntitySpec directly, bypassing this class's override, and then builds the
        // label itself with alignment 4.
        super();
        super.setEntitySpec(parm1);
        this.label = new MarkupText(this.entitySpec, true);
        this.label.setAlignment(4);
        this.autoText = false;
    }

    // Implementation of MarkupEntityImpl that customizes this entity type:

    public void setEntitySpec(MarkupEntitySpec parm1)
    {
        // Reuses an existing label rather than replacing it, keeps alignment 4, and moves the
        // label back to the leader end.
        super.setEntitySpec(parm1);
        if (this.label == null)
        {
            this.label = new MarkupText(this.entitySpec, true);
        }
        else
        {
            this.label.setEntitySpec(parm1);
        }
        this.label.setAlignment(4);
        updateLabelPosition();
    }

    public MarkupEntitySpec getFullEntitySpec()
    {
        // Wraps the superclass spec in a Vertex3DSpec; the cast expects the superclass to return a
        // MeasureSpec.
        return new Vertex3DSpec(
            (MeasureSpec)super.getFullEntitySpec());
    }

    public MarkupEntityImpl copyEntity()
    {
        return new Markup3DVertex(this);
    }

    public void setEntityBoundingRect(PAN_CtlRange parm1)
    {
        // A null target is ignored, and so is an empty or missing current bounds, because the
        // current bounds are the divisor in scaleToRange.
        if (parm1 == null)
        {
            return;
        }
        PAN_CtlRange _l = getEntityBoundingRect();
        if (_l == null || _l.isEmpty() || this.vertices == null)
        {
            return;
        }
        scaleToRange(parm1,_l);
    }

    /**
     * Scales the leader length and the label by the larger of the width and height ratios of the
     * new range (parm1) to the old range (parm2). For example, going from 100x50 to 200x75 gives 2
     * and 1.5, so a leader 10 long becomes 20 and keeps its direction from points[0].
     */
    protected void scaleToRange(PAN_CtlRange parm1, PAN_CtlRange parm2)
    {
        PAN_CtlPoint _l = new PAN_CtlPoint();
        _l.x = (parm1.getWidth() / parm2.getWidth());
        _l.y = (parm1.getHeight() / parm2.getHeight());
        // A 0/0 ratio, from a zero-sized old and new extent, produces NaN, and nothing is changed.
        if (Double.isNaN(_l.x) || Double.isNaN(_l.y))
        {
            return;
        }
        // Prevent the vertex from scaling itself to nothing
        if (Math.abs(_l.x) < 0.0001)
        {
            _l.x = 0.0001;
        }
        if (Math.abs(_l.y) < 0.0001)
        {
            _l.y = 0.0001;
        }
        _l.z = Math.max(_l.x,_l.y);
        // Scale the leader line
        this.vertices.points[1].subtract(this.vertices.points[0]);
        double _angle = this.vertices.points[1].norm();
        this.vertices.points[1].normalize().scale(_angle * _l.z);
        this.vertices.points[1].translate(this.vertices.points[0]);
        // Clears the polygon's stored bounds, which the moved point has made stale.
        this.vertices.bounds = null;
        // Scale the label by the greater of the two scalings
        PAN_CtlRange _tempbounds = this.label.getEntityBoundingRect();
        _tempbounds.scale(_l.z);
        this.label.setEntityBoundingRect(_tempbounds);
        // Copies the label's font back to the entity, because drawShape pushes the entity font
        // onto the label and would otherwise undo the new label size.
        setFont(this.label.getFont());
    }


    public PAN_CtlRange getEntitiesDeviceBoundingRect()
    {
        return getEntityDeviceBoundingRect();
    }


    // Overriding this method to include an area for the arrow and text.
    public PAN_CtlRange getEntityDeviceBoundingRect()
    {
        // Returns null when the leader has fewer than two points and there is no label bounds to
        // use.
        PAN_CtlRange _l = null;
        if (this.vertices.npoints > 1)
        {
            // Starts from the two leader points in world coordinates and maps them through the
            // page transform into device space.
            _l = new PAN_CtlRange(
                this.vertices.points[0],
                this.vertices.points[0]);
            _l.add(this.vertices.points[1]);
        }
        if (_l != null)
        {
            getMarkupBean().getPageTransform().transform(_l);
        }
        if (this.label != null)
        {
            PAN_CtlRange _tempbounds = this.label.getEntityDeviceBoundingRect();
            if (_tempbounds != null)
            {
                if (_l == null)
                {
                    _l = _tempbounds;
                }
                else
                {
                    _l.add(_tempbounds);
                }
            }
        }
        return _l;
    }


    public PAN_CtlRange getEntitiesBoundingRect()
    {
        return getEntityBoundingRect();
    }

    public synchronized PAN_CtlRange getEntityBoundingRect()
    {
        // Derives world bounds from the device bounds through deviceToWorld, so both bounding
        // methods cover the same label and leader area.
        PAN_CtlRange _l = getEntityDeviceBoundingRect();
        if (_l != null)
        {
            getMarkupBean().deviceToWorld(_l);
        }
        return _l;

    }

    // Overriding this method to add an extra control point for the arrow.
    public PAN_CtlPolygon getEntityControlPoints()
    {
        // Indices 0 to 3 are the label's device-rectangle corners in order around the box
        // (minX/minY, maxX/minY, maxX/maxY, minX/maxY). They are inverse-transformed to world
        // coordinates, and index 4 is the leader end, which is already in world coordinates.
        PAN_CtlPolygon _l = new PAN_CtlPolygon(5);
        if (this.label != null)
        {
            PAN_Rectangle _tempbounds = this.label.getDeviceBounds();
            _l.addPoint(_tempbounds.getMinX(),_tempbounds.getMinY());
            _l.addPoint(_tempbounds.getMaxX(),_tempbounds.getMinY());
            _l.addPoint(_tempbounds.getMaxX(),_tempbounds.getMaxY());
            _l.addPoint(_tempbounds.getMinX(),_tempbounds.getMaxY());
        }
        getMarkupBean().getPageTransform().inverseTransform(_l);
        _l.addPoint(this.vertices.points[1]);
        return _l;
    }

    // Overriding this method to support the label area being an extra control point for the arrow.
    public void setEntityControlPoints(PAN_CtlPolygon parm1, int parm2)
    {
        switch (parm2)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                PAN_CtlPolygon _l = new PAN_CtlPolygon();
                // The corner opposite the dragged one is (index + 2) mod 4. For example, dragging
                // corner 1 (maxX, minY) pairs it with corner 3 (minX, maxY), and the two project
                // to the new label rectangle.
                int _temppt = parm2 + 2;
                if (_temppt > 3)
                {
                    _temppt -= 4;
                }
                _l.addPoint(parm1.points[parm2]);
                _l.addPoint(parm1.points[_temppt]);
                getMarkupBean().projectTo2D(_l);
                this.label.setBoundingRect(_l.getBounds());
                // Keeps the entity font in step with the label, whose font may have changed with
                // the new rectangle.
                setFont(this.label.getFont());
                break;
            default:
                // Any index other than 0 to 3 moves only the leader end, taken from control point
                // 4.
                this.vertices.points[1].setPoint(parm1.points[4]);
        }
    }

    public void addPoint(PAN_CtlPoint parm1)
    {
        // Fills in 2 and 0 for the extra arguments, which the three-argument version does not
        // read.
        addPoint(parm1,2,0);
    }

    public void addPoint(PAN_CtlPoint parm1, int parm2, int parm3)
    {
        // Once both points exist, another click completes the entity.
        if (this.vertices.npoints > 1)
        {
            finishCreation();
        }
        else
        {
            CGraphics2D _g = getCreationGraphics();
            try
            {
                // The shape is drawn before and after the change, the same paired drawing
                // movePoint uses. The anchor is added twice so the anchor and the leader end start
                // at the clicked point.
                drawShape(_g);
                this.vertices.addPoint(parm1);
                this.vertices.addPoint(parm1);
                drawShape(_g);
            }
            finally
            {
                // The creation graphics is disposed even if drawing throws.
                _g.dispose();
            }
        }
    }


    public void endPoint(PAN_CtlPoint parm1)
    {
    }

    public boolean movePoint(PAN_CtlPoint parm1,int parm2)
    {
        // Returns false until the first click has created the two points.
        if (this.vertices.npoints > 1)
        {
            CGraphics2D _g = getCreationGraphics();
            try
            {
                drawShape(_g);
                // Only the leader end follows the pointer; the anchor stays put.
                this.vertices.points[1].setPoint(parm1);
                drawShape(_g);
            }
            finally
            {
                _g.dispose();
            }
            return true;
        }
        return false;
    }

    // Finishes creation once the leader has both of its points.
    public boolean endMovePoint(PAN_CtlPoint parm1, int parm2)
    {
        if (this.vertices.npoints > 1)
        {
            finishCreation();
            return true;
        }
        return false;
    }

    public boolean cancelPoint(PAN_CtlPoint parm1, int parm2)
    {
        // Index 2 switches the control back to action mode 'S'. Any other index aborts.
        if (parm2 == 2)
        {
            getMarkupBean().setActionMode('S');
        }
        else
        {
            abort();
        }
        // Returns false in both branches.
        return false;
    }

    public void drawShape(CGraphics2D parm1)
    {
        if (this.vertices.npoints > 1)
        {
            Color _tempcolor = null;
            // Draw the connected dot
            {
                PAN_CtlPoint _l = new PAN_CtlPoint();
                // The dot is drawn only when a clip region exists and contains the anchor; with no
                // clip region, no dot is drawn.
                if (this.getMarkupBean().getClipRegion() != null)
                {
                    if (this.getMarkupBean().getClipRegion().contains(this.vertices.points[0]))
                    {
                        _l.setPoint(this.vertices.points[0]);
                        getMarkupBean().projectTo2D(_l);
                        PAN_Rectangle _tempbounds = createHandleRect(_l);
                        parm1.fillRect((int)_tempbounds.getMinX(),
                            (int)_tempbounds.getMinY(),
                            (int)_tempbounds.getWidth(),
                            (int)_tempbounds.getHeight());
                    }
                }
            }
            // Draw the leader line
            {
                _tempcolor = null;
                if (this.label != null)
                {
                    // Copies the entity font to the label and repositions the label before its
                    // world bounds are taken, so the leader is drawn against the label's current
                    // box.
                    this.label.setFont(getFont());
                    updateLabelPosition();
                    PAN_Rectangle _tempbounds = this.label.computeWorldBounds();
                    PAN_CtlPolygon _tempvertexpoly = new PAN_CtlPolygon(
                        this.vertices);
                    // Projects a copy of the leader, so the stored 3D points stay unchanged.
                    getMarkupBean().projectTo2D(_tempvertexpoly);
                    parm1.drawPolyline(_tempvertexpoly,
                        _tempbounds,
                        true,false,
                        getArrowSize(parm1,getEntitySpec(),getLineWidth()));

                    // The label transform is applied to the graphics before the label draws
                    // itself.
                    applyLabelTransform(parm1,_tempbounds);
                    this.label.drawShape(parm1);
                }
            }
        }
        else if (this.vertices != null && this.vertices.npoints > 0)
        {
            PAN_Rectangle _l = new PAN_Rectangle();
            // With a single point (during creation), draws an unprojected 9x9 square centred on
            // each point's x and y.
            double _width = 9, _height = 9;
            for (int i = 0; i < this.vertices.npoints ; i++)
            {
                _l.setRect(this.vertices.points[i].x - _width * 0.5,
                    this.vertices.points[i].y - _height * 0.5, _width, _height);
                parm1.fill(_l);
            }
        }
    }

    /**
     * Builds a 6x6 square in device units around the origin and converts it to world units to get
     * its world size. The translation by (point minus centre) then places it on parm1, wherever
     * deviceToWorld moved its centre.
     */
    protected final PAN_Rectangle createHandleRect(PAN_CtlPoint parm1)
    {
        double _l = 3;
        PAN_Rectangle _tempbounds = new PAN_Rectangle(-_l, -_l, 2 * _l, 2 * _l);
        this.getMarkupBean().deviceToWorld(_tempbounds);
        _tempbounds.translate(parm1.x - _tempbounds.getCenterX(),
            parm1.y - _tempbounds.getCenterY());
        return _tempbounds;
    }

    protected void finishCreation()
    {
        MeasureSelection _tempCurrentSelction = this.getMarkupBean().getSelection();
        PAN_CtlPoint _tempPoint = null;
        if (_tempCurrentSelction != null)
        {
            _tempPoint = _tempCurrentSelction.getPoint();
            PAN_Rectangle _tempAreaRect = createHandleRect(_tempPoint);
        }
        // Label text and position are set only when the leader has both points; the bean is told
        // about the success either way.
        if (this.label != null && this.vertices.npoints > 1)
        {
            initLabel(true);
            updateLabelPosition();
        }
        getMarkupBean().entityCreationSucceeded();
    }

    private void updateLabelPosition()
    {
        // The label's insertion point is the leader end projected to 2D; with fewer than two
        // points the label stays where it is.
        if (this.label != null && this.vertices.npoints > 1)
        {
            PAN_CtlPoint _l = new PAN_CtlPoint(this.vertices.points[1]);
            getMarkupBean().projectTo2D(_l);
            this.label.setInsertionPointValue(_l);
        }
    }

    protected final PAN_Rectangle createHitRect(PAN_CtlPoint parm1)
    {
        // Half-size is the larger of 2 and half the line width plus 1. A width of 6 gives a 8x8
        // box, and a width of 1 gives 1.5, which is raised to 2 for a 4x4 box.
        double _l = Math.max(2, 0.5 * getLineWidth() + 1);
        PAN_Rectangle _tempbounds = new PAN_Rectangle(-_l, -_l, 2 * _l, 2 * _l);
        _tempbounds.translate(parm1.x - _tempbounds.getCenterX(),
            parm1.y - _tempbounds.getCenterY());
        return _tempbounds;
    }


    public boolean isEntityHit(PAN_CtlPoint parm1)
    {
        // Transforms a copy into device space, so the caller's point is left unchanged.
        PAN_CtlPoint _tempPoint = new PAN_CtlPoint(parm1);
        PAN_Rectangle _tempHitRect =
            createHitRect(getMarkupBean().getPageTransform().transform(_tempPoint,
            _tempPoint));

        // Repositions the label first, so the label test uses its current place; the label is
        // tested before the leader line.
        updateLabelPosition();
        if (this.label != null)
        {
            PAN_Rectangle _l = this.label.getDeviceBounds();
            if (_l.intersects(_tempHitRect))
            {
                return true;
            }
        }
        PAN_CtlPolygon _l = new PAN_CtlPolygon(this.vertices);
        getMarkupBean().getPageTransform().transform(_l);
        return _l.intersectsBorder(_tempHitRect, false);
    }

    public boolean isEntityReached(PAN_CtlRange parm1)
    {
        // Transforms the caller's range in place, so the caller's range is left in device
        // coordinates after this returns.
        getMarkupBean().getPageTransform().transform(parm1);
        PAN_Rectangle _tempbounds = getReachRect(parm1);

        updateLabelPosition();
        if (this.label != null)
        {
            PAN_Rectangle _l = this.label.getDeviceBounds();

            if (_l.intersects(_tempbounds))
            {
                return true;
            }
        }

        PAN_CtlPolygon _l = new PAN_CtlPolygon(this.vertices);
        getMarkupBean().getPageTransform().transform(_l);
        return _l.intersectsBorder(_tempbounds, false);
    }

    protected double getTextOffset()
    {
        return 0;
    }

    protected PAN_CtlPoint getLeaderEndPoint()
    {
        // Returns null when there is no leader yet.
        PAN_CtlPoint _l = null;
        if (this.vertices != null && this.vertices.npoints > 1)
        {
            _l = new PAN_CtlPoint(this.vertices.points[1]);
            getMarkupBean().projectTo2D(_l);
        }
        return _l;
    }

    // Implement Fireable methods

    public boolean isFireable()
    {
        return true;
    }

    public final boolean showDialog()
    {
        // disallow bogus creation dialog
        if (this.vertices.npoints < 1)
        {
            return false;
        }

        com.melsanor.markupbean.dialogs.VertexDialog dlog =
            new com.melsanor.markupbean.dialogs.VertexDialog(
            getOwnerFrame(),"VERTEX");

        dlog.setDigits(getPrecisionValue());
        dlog.setPrecision(getMeasureWidth());
        dlog.setLocationComponent(getMarkupBean()
            .getGraphicsSource());

        if (this.label == null)
        {
            initLabel(true);
        }

        dlog.setReadOnly(isReadOnly());

        dlog.setUnit(getUnit());

        dlog.setDisplayUnit(hasUnits());
        PAN_CtlPoint _l = new PAN_CtlPoint();
        DecimalFormat _tempformatter =
            new DecimalFormat(getDecimalPattern());

        // The dialog shows the anchor converted into the current unit, without area squaring.
        _l.x = Markup3DVertex.convertWorldToMeasure(this.vertices.points[0].x,
            getUnit(),
            false);
        _l.y = Markup3DVertex.convertWorldToMeasure(this.vertices.points[0].y,
            getUnit(),
            false);
        _l.z = Markup3DVertex.convertWorldToMeasure(this.vertices.points[0].z,
            getUnit(),
            false);
        dlog.setValuesFromPoint(_l);
        dlog.setFormatPattern(getDecimalPattern());
        dlog.setDisplayFont(getFont());
        dlog.show();
        // Changes apply only when the dialog is confirmed and the entity is writable.
        // updateLabelText receives the raw world anchor because it does the unit conversion
        // itself.
        if (dlog.isConfirmed() && !isReadOnly())
        {
            setFont(dlog.getDisplayFont());
            setUnit(dlog.getUnit());
            setDefaultUnit(dlog.getUnit());
            setUnitsShown(dlog.isDisplayUnit());
            updateLabelText(this.vertices.points[0].x,
                this.vertices.points[0].y,
                this.vertices.points[0].z);
        }
        // The confirmation result is returned even when a read-only entity ignored the changes.
        return dlog.isConfirmed();
    }

    private String getDecimalPattern()
    {
        int _numdigits =
            this.getMarkupBean().getProfile().getInteger("Options",
            "DigitsNumber",6);
        // Keeps the first numdigits+3 characters of "#0.##################", the "#0." prefix plus
        // one '#' per digit. With the default of 6 this gives "#0.######". A value of zero gives
        // "#0", and a negative value, or one too large for the pattern, yields null instead.
        return _numdigits >= 0 && _numdigits + 3 <= DECIMAL_PATTERN.length()
            ? DECIMAL_PATTERN.substring(0,_numdigits > 0 ? _numdigits + 3 : 2)
            : null;
    }

    protected void updateLabel()
    {
        // Fills the text only when the label has to be created, so an existing label keeps its
        // text.
        initLabel(label == null);
    }

    protected void initLabel(boolean parm1)
    {
        // Creates the label when it is missing, then fills the text from the anchor only when
        // parm1 is true.
        if (this.label == null)
        {
            createLabel();
        }
        if (this.label != null && parm1)
        {
            PAN_CtlPoint _l = this.vertices.points[0];
            updateLabelText(_l.x,_l.y,_l.z);
        }
    }

    protected void updateLabelText(double parm1, double parm2, double parm3)
    {
        if (this.label == null)
        {
            return;
        }
        // Express the coordinates in the current measurement units
        parm1 = Markup3DVertex.convertWorldToMeasure(parm1,
            getUnit(),
            false);
        parm2 = Markup3DVertex.convertWorldToMeasure(parm2,
            getUnit(),
            false);
        parm3 = Markup3DVertex.convertWorldToMeasure(parm3,
            getUnit(),
            false);

        String _tempdecimalpattern =
            getDecimalPattern();
        DecimalFormat _tempformat =
            new DecimalFormat(_tempdecimalpattern);

        if (this.hasUnits())
        {
            // With hasUnits() set, the unit name is appended in a second parenthesis. write() strips it
            // again with stripUnits.
            this.label.setText("(" + _tempformat.format(parm1) + ", " + _tempformat.format(parm2) + ", " + _tempformat.format(parm3) + ")" + "(" + getUnitName() + ")");
        }
        else
        {
            this.label.setText("(" + _tempformat.format(parm1) + ", " + _tempformat.format(parm2) + ", " + _tempformat.format(parm3) + ")");
        }

    }

    protected String getCoordinateText(boolean parm1)
    {
        PAN_CtlPoint _l = this.vertices.points[0];
        // Each of the three values is converted, formatted with getPrecisionValue() decimals, and
        // followed by the unit symbol when parm1 is true; the values are joined with ", ".
        return Markup3DVertex.convertMeasureToString(_l.x,getUnit(),getPrecisionValue(),parm1)
            .concat(", ").
            concat(Markup3DVertex.convertMeasureToString(_l.y,getUnit(),getPrecisionValue(),parm1)).
            concat(", ").
            concat(Markup3DVertex.convertMeasureToString(_l.z,getUnit(),
            getPrecisionValue(),
            parm1));
    }

    /** A world (model) coordinate in unit (Util.getConversionFactor codes); area: a square value. */
    static double convertWorldToMeasure(double value, int unit, boolean area)
    {
        // Area values use the squared factor. With a factor of 10, a value of 2 becomes 20, or 200
        // as an area.
        double f = Util.getConversionFactor(unit);
        return value * (area ? f * f : f);
    }

    /** A world coordinate in unit with digits decimals, followed by the unit's symbol when withUnit. */
    static String convertMeasureToString(double value, int unit, int digits, boolean withUnit)
    {
        String s = Util.formatDouble(convertWorldToMeasure(value, unit, false), 0, digits);
        String u = Units.getUnitString(1, unit);
        // When the unit has no symbol, only the number is returned, even if withUnit is true.
        return withUnit && u != null ? s + " " + u : s;
    }

    public String getUDEName()
    {
        return "ude_3dlder.dll";
    }

    public void read(ConvertedInputStream parm1) throws IOException
    {
        // The flag word comes first, then the properties, then a short point count.
        int _tempflag = parm1.readInt();
        // Bit 0x2 of the flag word carries the hasUnits() setting. write() sets bit 0x1 as well.
        setUnitsShown((_tempflag & 0x2) != 0);
        readProperties(parm1);
        int _pointcount = parm1.readShort();
        // The leader is read only for a count of 2; otherwise nothing more is read and no points
        // are added.
        if (_pointcount == 2)
        {
            readLeader(parm1,_tempflag);
        }
    }

    public void readLeader(ConvertedInputStream parm1, int parm2) throws IOException
    {
        if (this.label == null)
        {
            createLabel();
        }
        this.label.setText(readString(parm1));
        setUnit(parm1.readShort());
        setUnitsShown((parm2 & 0x2) != 0);

        // A stored point count precedes the points; exactly two points are read regardless of its
        // value.
        int _l = parm1.readShort();
        this.vertices.addPoint(parm1.readPoint());
        this.vertices.addPoint(parm1.readPoint());

        // Replaces the stored label text with text rebuilt from the anchor in the unit that was
        // just read.
        initLabel(true);
        // Consumes the trailing int that write emits, so the stream stays in step with the format.
        parm1.readInt();
    }

    public void write(ConvertedOutputStream parm1) throws IOException
    {
        // Bit 0x1 is always set; 0x2 is added when units are shown.
        int _tempflag = 1;
        if (hasUnits())
        {
            _tempflag |= 0x2;
        }
        parm1.writeInt(_tempflag);
        writeProperties(parm1);
        parm1.writeShort(2);
        // Needs a label and two points. The unit suffix is removed so that only the coordinate
        // text is stored.
        String _tempString = this.label.getText();
        if (hasUnits())
        {
            _tempString = stripUnits(this.label.getText());
        }
        writeString(parm1,_tempString);
        parm1.writeShort(getUnit());
        // Writes the point count 2, the two points and a trailing 2, in the order readLeader
        // expects.
        parm1.writeShort(2);
        parm1.writePoint(this.vertices.points[0]);
        parm1.writePoint(this.vertices.points[1]);
        parm1.writeInt(2);
    }

    public void readMeasure(ConvertedInputStream parm1) throws IOException
    {
    }

    public void writeMeasure(ConvertedOutputStream parm1) throws IOException
    {
    }

    // Cuts off a trailing "(unit)" suffix when the text has more than one '('.
    private String stripUnits(String parm1)
    {
        // For example, "(1, 2, 3)(cm)" has its first '(' at 0 and its last at 9, so it becomes
        // "(1, 2, 3)". Text with a single '(' is returned unchanged.
        int _start = parm1.indexOf('(');
        int _end = parm1.lastIndexOf('(');
        if (_start != _end)
        {
            parm1 = parm1.substring(0,_end);
        }
        return parm1;
    }
}
