package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.gui.CRTFEditorPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A note with an optional leader line. When attachedTo is 1 the entity has one point and the note
 * sits there with no leader drawn. Otherwise points[0] is the icon anchor and the last point is
 * the leader end, where the note is placed.
 */
class Markup3DNote extends MarkupPolyline implements Fireable, AngleMeasureListener {

    /**
     * Indicates where the note is attached to the leader line. A value of 1 means the top.
     */
    private int attachedTo = 1;

    /**
     * Indicates the size of the icon that designates placement of the leader line. A value of -1
     * means no size has been set.
     */
    private short iconSize = -1;

    /**
     * The note
     */
    protected MarkupNote note = null;

    /**
     * Creates an empty <code>Markup3DNote</code>.
     */
    public Markup3DNote() {
        note = null;
        modified = false;
    }

    /**
     * Creates a Markup3DNote entity.
     */
    public Markup3DNote(MarkupEntitySpec spec) {
        super.setEntitySpec(spec);
        note = new MarkupNote(entitySpec);
        modified = false;
    }

    /**
     * Copy Constructor to clone a Markup3DNote
     */
    public Markup3DNote(Markup3DNote markup3DNote) {
        super(markup3DNote);
        if (markup3DNote.note != null) {
            note = new MarkupNote(markup3DNote.note);
        } else {
            note = new MarkupNote(entitySpec);
        }
        modified = false;
        attachedTo = markup3DNote.attachedTo;
        iconSize = markup3DNote.iconSize;
    }

    /**
     * Sets entity spec.
     */
    public void setEntitySpec(MarkupEntitySpec spec) {
        super.setEntitySpec(spec);
        MarkupEntitySpec noteSpec = spec;
        if (spec instanceof Note3DSpec) {
            Note3DSpec note3DSpec = (Note3DSpec) spec;
            attachedTo = note3DSpec.getAttachedTo();
            iconSize = note3DSpec.getIconSize();
            noteSpec = note3DSpec.getNoteSpec();
        }
        if (note == null) {
            note = new MarkupNote(noteSpec);
        } else {
            note.setEntitySpec(noteSpec);
        }
        if (note.getAuthorName() == null) {
            note.setAuthorName(getAuthorName());
        }
        // World coordinates are requested only in leader mode, matching updateNotePoint.
        note.setInsertionPointValue(getNoteAnchor(attachedTo != 1));
    }

    /**
     * Copies a Markup3DNote entity.
     */
    public MarkupEntityImpl copyEntity() {
        return new Markup3DNote(this);
    }

    /**
     * Returns the full entity spec.
     */
    public MarkupEntitySpec getFullEntitySpec() {
        NoteSpec noteSpec = null;
        if (note != null) {
            noteSpec = (NoteSpec) note.getFullEntitySpec();
        }
        if (noteSpec == null) {
            noteSpec = new NoteSpec(getEntitySpec(), controlPolygon.points[0], null, null);
        }
        Note3DSpec markup3DNoteSpec = new Note3DSpec((PolyLineSpec) super.getFullEntitySpec(),
                noteSpec);
        markup3DNoteSpec.setAttachedTo(attachedTo);
        markup3DNoteSpec.setIconSize(iconSize);
        return markup3DNoteSpec;
    }

    /**
     * Returns the bounding rectangle in device coordinates.
     */
    public PAN_CtlRange getEntitiesDeviceBoundingRect() {
        return getEntityDeviceBoundingRect();
    }

    /**
     * Returns the bounding rectangle in device coordinates.
     */
    public PAN_CtlRange getEntityDeviceBoundingRect() {
        PAN_CtlRange boundingBox = null;
        // Only the first two points bound the leader. They go through the page transform before
        // being merged with the note's device rect.
        if (controlPolygon.npoints > 1) {
            boundingBox = new PAN_CtlRange(controlPolygon.points[0], controlPolygon.points[0]);
            boundingBox.add(controlPolygon.points[1]);
        }
        if (boundingBox != null) {
            getMarkupBean().getPageTransform().transform(boundingBox);
        }
        if (note != null) {
            PAN_CtlRange noteBoundingBox = note.getEntityDeviceBoundingRect();
            if (noteBoundingBox != null) {
                if (boundingBox == null) {
                    boundingBox = noteBoundingBox;
                } else {
                    boundingBox.add(noteBoundingBox);
                }
            }
        }
        return boundingBox;
    }

    /**
     * Sets a bounding rectangle by resizing the leader line.
     */
    public void setEntityBoundingRect(PAN_CtlRange boundingBox) {
        if (boundingBox == null) {
            return;
        }
        PAN_CtlRange markupRect = getEntityBoundingRect();
        if ((markupRect == null) || markupRect.isEmpty() || (controlPolygon == null)) {
            return;
        }
        resizeLeader(boundingBox, markupRect);
    }

    /**
     * Changes the size of the leader line
     * 
     * @param boundingBox The new bounding rect of the note
     * @param markupRect The old bounding rect of the Leader and the note
     */
    protected void resizeLeader(PAN_CtlRange boundingBox, PAN_CtlRange markupRect) {
        PAN_CtlPoint scaleCtlPoint = new PAN_CtlPoint();
        // Calculating the scale deltas
        scaleCtlPoint.x = boundingBox.getWidth() / markupRect.getWidth();
        scaleCtlPoint.y = boundingBox.getHeight() / markupRect.getHeight();
        // NaN comes from 0/0, when both the old and the new size are zero on an axis. The leader
        // is then left untouched.
        if (Double.isNaN(scaleCtlPoint.x) || Double.isNaN(scaleCtlPoint.y)) {
            return;
        }
        // zero size note is not desired
        if (Math.abs(scaleCtlPoint.x) < 0.0001) {
            scaleCtlPoint.x = 0.0001;
        }
        if (Math.abs(scaleCtlPoint.y) < 0.0001) {
            scaleCtlPoint.y = 0.0001;
        }
        // The larger factor is used so the leader scales uniformly. For example, going from a
        // 100x100 rect to a 200x50 one gives x = 2, y = 0.5 and z = 2, so the leader doubles in
        // length.
        scaleCtlPoint.z = Math.max(scaleCtlPoint.x, scaleCtlPoint.y);
        if (controlPolygon.npoints < 2) {
            return;
        }
        // Scale from origin...
        controlPolygon.points[1].subtract(controlPolygon.points[0]);
        double length = controlPolygon.points[1].norm();
        controlPolygon.points[1].normalize().scale((length * scaleCtlPoint.z));
        controlPolygon.points[1].translate(controlPolygon.points[0]);
        // Clearing bounds
        controlPolygon.bounds = null;
    }

    /**
     * Returns the bounding rectangle in world coordinates.
     */
    public PAN_CtlRange getEntitiesBoundingRect() {
        return getEntityBoundingRect();
    }

    /**
     * Returns the bounding rectangle in world coordinates.
     */
    public PAN_CtlRange getEntityBoundingRect() {
        PAN_CtlRange boundingBox = getEntityDeviceBoundingRect();
        if (boundingBox != null) {
            getMarkupBean().deviceToWorld(boundingBox);
        }
        return boundingBox;
    }

    /**
     * Returns the control points of a Markup3DNote entity.
     */
    public PAN_CtlPolygon getEntityControlPoints() {
        if ((controlPolygon.npoints < 1) || (note == null)) {
            return null;
        }
        // The order matters to setEntityControlPoints: entries 0 to 3 are the note corners going
        // around the box, and entry 4 is the leader end.
        PAN_CtlPolygon entityControlPoints = new PAN_CtlPolygon(4);
        // Add the corners of the note
        PAN_Rectangle box = note.getDeviceRectangleFromInsertionPoint();
        entityControlPoints.addPoint(box.getMinX(), box.getMinY());
        entityControlPoints.addPoint(box.getMaxX(), box.getMinY());
        entityControlPoints.addPoint(box.getMaxX(), box.getMaxY());
        entityControlPoints.addPoint(box.getMinX(), box.getMaxY());
        // Transform them
        getMarkupBean().getPageTransform().inverseTransform(entityControlPoints);
        // Add the end point of the leader line
        entityControlPoints.addPoint(controlPolygon.points[controlPolygon.npoints - 1]);
        return entityControlPoints;
    }

    /**
     * Sets the control points of a Markup3DNote entity. Points 0 to 3 are the note corners, any
     * other index moves the end of the leader line.
     */
    public void setEntityControlPoints(PAN_CtlPolygon entityControlPoints, int srcPt) {
        switch (srcPt) {
        case 0:
        case 1:
        case 2:
        case 3:
            // Use the dragged corner and its opposite corner
            PAN_CtlPolygon notePoly = new PAN_CtlPolygon();
            // The opposite corner is (srcPt + 2) mod 4, so 0 pairs with 2 and 3 pairs with 1. This
            // relies on getEntityControlPoints listing the corners in order around the box.
            int dstPt = srcPt + 2;
            if (dstPt > 3) {
                dstPt -= 4;
            }
            notePoly.addPoint(entityControlPoints.points[srcPt]);
            notePoly.addPoint(entityControlPoints.points[dstPt]);
            // The control points were inverse-transformed when built, so they go back through the
            // page transform to device space before the conversion to world space.
            getMarkupBean().getPageTransform().transform(notePoly);
            getMarkupBean().deviceToWorld(notePoly);
            note.setBoundingRect(notePoly.getBounds());
            break;
        // Moves the end point of the leader line
        default:
            // Any index other than 0 to 3 reads entry 4, the leader end added last by
            // getEntityControlPoints. The polygon must therefore hold five points.
            controlPolygon.points[controlPolygon.npoints - 1].setPoint(entityControlPoints.points[4]);
            break;
        }
    }

    /**
     * Adds a point to a Markup3DNote entity.
     */
    public void addPoint(PAN_CtlPoint point, int ptNumber, int pointerType) {
        if (ptNumber < 0) {
            ptNumber = 1; // Force at least one point
        }
        // Creation ends once enough points exist: one in top mode, two in leader mode. Later calls
        // only finish the creation.
        if (((attachedTo == 1) && (controlPolygon.npoints > 0)) || (controlPolygon.npoints > 1)) {
            // If icon is at the top, the only point received would be the top
            // point.
            // But if icon is at the bottom, then point to indicate icon location
            // and line end must be received before creation concludes.
            finish();
            return;
        }
        // The first point decides the mode, and a negative ptNumber falls back to top mode (1).
        attachedTo = ptNumber;
        if (ptNumber == 1) {
            controlPolygon.addPoint(point);
            finish();
            return;
        }
        CGraphics2D g = getCreationGraphics();
        try {
            // The draws before and after the point change are paired the same way as in movePoint.
            // Keep the two in step.
            drawShape(g);
            controlPolygon.addPoint(point);
            // Add a duplicate starting point to appear a leader has been started
            controlPolygon.addPoint(point);
            drawShape(g);
        } finally {
            g.dispose();
        }
    }

    /**
     * Marks the end of a multiple point interface.
     */
    public void endPoint(PAN_CtlPoint point) {
    }

    /**
     * Moves a drawing point in a Markup3DNote entity.
     */
    public boolean movePoint(PAN_CtlPoint point, int ptNumber) {
        if (controlPolygon.npoints > 0) {
            // In top mode the first move finishes creation. In leader mode the move drags the
            // leader end.
            if (attachedTo == 1) {
                finish();
            } else if (controlPolygon.npoints > 1) {
                CGraphics2D g = getCreationGraphics();
                try {
                    drawShape(g);
                    controlPolygon.points[controlPolygon.npoints - 1].setPoint(point);
                    drawShape(g);
                } finally {
                    g.dispose();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Marks the end of the points move.
     */
    public boolean endMovePoint(PAN_CtlPoint point, int ptNumber) {
        // This uses the same point-count condition as finishCreation.
        if ((controlPolygon.npoints > 1) || ((attachedTo == 1) && (controlPolygon.npoints == 1))) {
            finish();
        }
        return true;
    }

    /**
     * Cancels the creation.
     */
    public boolean cancelPoint(PAN_CtlPoint point, int actionMode) {
        if (actionMode == 2) {
            getMarkupBean().setActionMode('S');
        } else {
            abort();
        }
        return false;
    }

    /**
     * Draws the leader line and the note for this entity.
     *
     * @param canvasGraphics the Graphics with which to draw.
     */
    public void drawShape(CGraphics2D canvasGraphics) {
        PAN_CtlPolygon ctlPoly = new PAN_CtlPolygon();
        if ((controlPolygon == null) || (controlPolygon.npoints <= 0)) {
            return;
        }
        PAN_CtlPoint lead = new PAN_CtlPoint();
        // The anchor icon is filled only in leader mode, and only when the selection handler
        // reports a hit target at points[0].
        if ((attachedTo != 1) && (getMarkupBean().getSelectionHandler() != null)
                && getMarkupBean().getSelectionHandler().getHitTarget(controlPolygon.points[0]) != null) {
            lead.setPoint(controlPolygon.points[0]);
            getMarkupBean().projectTo2D(lead);
            PAN_Rectangle r = iconRectAt(lead);
            canvasGraphics.fillRect((int) r.getMinX(), (int) r.getMinY(), (int) r.getWidth(),
                    (int) r.getHeight());
        }
        if (note == null) {
            return;
        }
        // The note is moved to the leader end before its rectangle is read.
        updateNotePoint();
        PAN_Rectangle noteRect = note.getDeviceRectangleFromInsertionPoint();
        getMarkupBean().getPageTransform().inverseTransform(noteRect);
        if (attachedTo != 1) {
            ctlPoly.setPolygon(controlPolygon);
            getMarkupBean().projectTo2D(ctlPoly.points[0]);
            // Now, draw the lines
            canvasGraphics.drawPolyline(ctlPoly, noteRect, true, false,
                    getArrowSize(canvasGraphics, getEntitySpec(), getLineWidth()));
        }
        note.drawShape(canvasGraphics);
    }

    /**
     * Provides a small square marking the anchor of the leader line, centered on the given point.
     * 
     * @param wPt the point where the center of the rectangle is to occur.
     * @return the rectangle centered at the point wPt.
     */
    protected final PAN_Rectangle iconRectAt(PAN_CtlPoint wPt) {
        // The 6x6 square is sized in device units and converted to world, so the icon keeps the
        // same on-screen size at any zoom.
        final double SIZE = 3.0;
        PAN_Rectangle iconRect = new PAN_Rectangle(-SIZE, -SIZE, 2 * SIZE, 2 * SIZE);
        getMarkupBean().deviceToWorld(iconRect);
        iconRect.translate(wPt.x - iconRect.getCenterX(), wPt.y - iconRect.getCenterY());
        return iconRect;
    }

    /**
     * Marks the creation finished, then begins editing the label.
     */
    protected void finish() {
        boolean editWasDone = false;
        int npts = controlPolygon.npoints;
        // The note dialog opens only when finishCreation's point-count rule is met. If it is not
        // met, or the dialog reports no edit, the whole creation is discarded.
        if ((note != null) && (((attachedTo == 1) && (npts == 1)) || (controlPolygon.npoints > 1))) {
            getMarkupBean().removeCapturedListeners();
            editWasDone = note.showDialog(0, 0, 0);
        }
        if (editWasDone) {
            updateNotePoint();
            super.finish();
            // The author is set after super.finishCreation, so the note takes the entity's author
            // as it stands at that point.
            note.setAuthorName(getAuthorName());
        } else {
            abort();
        }
    }

    /**
     * Moves the note to the end point of the leader line.
     */
    private void updateNotePoint() {
        int npts = controlPolygon.npoints;
        if ((note != null) && (npts > 0)) {
            PAN_CtlPoint pt = new PAN_CtlPoint(controlPolygon.points[npts - 1]);
            // In top mode the stored point is used as is. In leader mode it goes through the page
            // transform and then device-to-world before becoming the note insertion point.
            if (attachedTo != 1) {
                pt = transformPoint(pt, pt);
                getMarkupBean().deviceToWorld(pt);
            }
            note.setInsertionPointValue(pt);
        }
    }

    /**
     * Provides a hit tolerance rectangle in device coordinates.  The specified point is assumed to be in
     * device coordinates with the y-axis pointing down.
     *
     * @param devPt the device point to center the tolerance in.
     */
    protected final PAN_Rectangle hitRect(PAN_CtlPoint devPt) {
        // The tolerance is half the leader width plus one, but at least 2. A width of 6 gives 4,
        // an 8x8 square; a width of 1 gives 2.
        final double TOL = Math.max(2.0, 0.5 * getLineWidth() + 1.0);
        PAN_Rectangle r = new PAN_Rectangle(-TOL, -TOL, 2.0 * TOL, 2.0 * TOL);
        r.translate(devPt.x - r.getCenterX(), devPt.y - r.getCenterY());
        return r;
    }

    /**
     * Answers if this leader is hit by a specific point.
     *
     * @param devPt the device point whose hit detect is to be tested.
     */
    public boolean isEntityHit(PAN_CtlPoint devPt) {
        if (note == null) {
            return false;
        }
        PAN_CtlPoint pt = new PAN_CtlPoint(devPt);
        PAN_Rectangle rect = hitRect(transformPoint(pt, pt));
        updateNotePoint();
        // The note rectangle is tested first. For the leader, only the controlPolygon border is tested
        // against the tolerance square.
        if (note.getDeviceRectangleFromInsertionPoint().intersects(rect)) {
            return true;
        }
        // No controlPolygon
        if (controlPolygon.npoints < 2) {
            return false;
        }
        PAN_CtlPolygon worldPoly = new PAN_CtlPolygon(controlPolygon);
        getMarkupBean().getPageTransform().transform(worldPoly);
        return worldPoly.intersectsBorder(rect, false);
    }

    /**
     * Answers if this leader is reached by a specific offset rectangle.
     *
     * @param devRect an offset rectangle in device coordinates for reach detection.
     */
    public boolean isEntityReached(PAN_CtlRange devRect) {
        if (note == null) {
            return false;
        }
        getMarkupBean().getPageTransform().transform(devRect);
        PAN_Rectangle rect = getReachRect(devRect);
        updateNotePoint();
        if (note.getDeviceRectangleFromInsertionPoint().intersects(rect)) {
            return true;
        }
        //No controlPolygon
        if (controlPolygon.npoints < 2) {
            return false;
        }
        PAN_CtlPolygon worldPoly = new PAN_CtlPolygon(controlPolygon);
        getMarkupBean().getPageTransform().transform(worldPoly);
        return worldPoly.intersectsBorder(rect, false);
    }

    /**
     * Determines the anchor point for the note.
     */
    private PAN_CtlPoint getNoteAnchor(boolean worldCoord) {
        // The anchor is the last controlPolygon point. With no points it falls back to the note's
        // insertion point, and it is null if there is neither.
        PAN_CtlPoint anchor = null;
        if ((controlPolygon != null) && (controlPolygon.npoints > 0)) {
            anchor = new PAN_CtlPoint(controlPolygon.points[controlPolygon.npoints - 1]);
            if (worldCoord) {
                anchor = transformPoint(anchor, anchor);
                getMarkupBean().deviceToWorld(anchor);
            }
        } else if (note != null) {
            anchor = note.getInsertionPoint2();
        }
        return anchor;
    }

    /**
     * Determine if this 3D note is fireable.
     */
    public boolean isFireable() {
        if (note != null) {
            return note.isFireable();
        }
        return false;
    }

    /**
     * Called when the 3D note fired
     */
    public boolean defaultFire() {
        if (note != null) {
            return note.fire();
        }
        return false;
    }

    /**
     * Determines if this entity is xorable.
     *
     * @return boolean
     */
    public boolean isEntityXorable() {
        if (note != null) {
            return note.isEntityXorable();
        }
        // With no note the entity counts as xorable.
        return true;
    }

    /**
     * Transforms the point with the page transform.
     */
    private PAN_CtlPoint transformPoint(PAN_CtlPoint point, PAN_CtlPoint inCtlPt) {
        return getMarkupBean().getPageTransform().transform(point, inCtlPt);
    }

    /**
     * Transforms the point with the inverse of the page transform.
     */
    private PAN_CtlPoint inverseTransformPoint(PAN_CtlPoint point, PAN_CtlPoint inCtlPt) {
        return getMarkupBean().getPageTransform().inverseTransform(point, inCtlPt);
    }

    /**
     * Returns the constant identifier of the type of this entity.
     *
     * @return the type of the entity.
     */
    public int getEntityType() {
        return 25;
    }

    /**
     * Returns the UDE file name.
     */
    public String getUDEName() {
        return "ude_3dlder.dll";
    }

    /**
     * Reads data from an entity archive.
     *
     * @param changelistStream a converting input stream containing the entity data.
     */
    public void read(ConvertedInputStream changelistStream) throws IOException {
        int markupBlockSize = changelistStream.readInt();
        // Entity Header
        readProperties(changelistStream);
        // Only version 1 carries leader data. Any other version reads just the header, leaving the
        // note and points unset.
        int note3DVersion = changelistStream.readShort();
        if (note3DVersion == 1) {
            readLeader(changelistStream, markupBlockSize);
        }
    }

    /**
     * Reads Leader data from an entity archive.
     *
     * @param changelistStream a converting input stream containing the entity data.
     */
    public void readLeader(ConvertedInputStream changelistStream, int markupBlockSize)
            throws IOException {
        boolean unicode = this.isUnicodeRead();
        // The note is needed before everything
        note = new MarkupNote(entitySpec);
        note.setLabel(NoteIoHelper.readText(changelistStream, unicode, false));
        note.setSubtitle(NoteIoHelper.readText(changelistStream, unicode, false));
        note.setFooter(NoteIoHelper.readText(changelistStream, unicode, false));
        note.setIconName(NoteIoHelper.readText(changelistStream, unicode, false));
        // RTF size
        int rtfSize = changelistStream.readInt();
        // RTF Text
        byte[] rtfData = null;
        // A size of zero or less leaves rtfData null. Reads go through a buffer of at most 8192
        // bytes. For example, 20000 bytes arrive as 8192, 8192, then 3616 in a right-sized array.
        if (rtfSize > 0) {
            // Read in chunks so that memory grows only with the bytes actually present
            byte[] chunk = new byte[Math.min(rtfSize, 8192)];
            ByteArrayOutputStream rtfBuffer = new ByteArrayOutputStream(chunk.length);
            int readLength = 0;
            while (readLength < rtfSize) {
                int remaining = rtfSize - readLength;
                byte[] part = (remaining < chunk.length) ? new byte[remaining] : chunk;
                int n = changelistStream.read(part);
                // A stream that ends early stops the loop. The shortfall is reported, and the
                // bytes read so far are still kept.
                if (n <= 0) {
                    break;
                }
                rtfBuffer.write(part, 0, n);
                readLength += n;
            }
            if (readLength != rtfSize) {
                Messages.error("Incorrect numbers of bytes.  requested :" + rtfSize + ", read : "
                        + readLength);
            }
            rtfData = rtfBuffer.toByteArray();
        }
        note.setRtfOrEmpty(rtfData);
        // iconSize
        this.iconSize = changelistStream.readShort();
        // Skipped short
        changelistStream.readShort();
        // Read the points of the leader line
        PAN_CtlPoint firstPoint = changelistStream.readPoint();
        this.controlPolygon.addPoint(firstPoint);
        PAN_CtlPoint endPoint = changelistStream.readPoint();
        this.controlPolygon.addPoint(endPoint);
        // Attached To
        attachedTo = changelistStream.readInt();
    }

    /**
     * Writes data to an entity archive.
     *
     * @param outputStream a converting output stream, wrapping a changelist entry.
     */
    public void write(ConvertedOutputStream outputStream) throws IOException {
        // A block size of 0 is written here. read reads this int as markupBlockSize.
        outputStream.writeInt(0);
        // Entity Header
        writeProperties(outputStream);
        // Version 1 is the only version read parses past the header.
        outputStream.writeShort(1);
        boolean unicode = this.isUnicodeWrite();
        // The note is needed before everything
        NoteIoHelper.writeText(outputStream, note.getLabel(), unicode, false);
        NoteIoHelper.writeText(outputStream, note.getSubtitle(), unicode, false);
        NoteIoHelper.writeText(outputStream, note.getFooter(), unicode, false);
        NoteIoHelper.writeText(outputStream, note.getIconName(), unicode, false);
        // RTF
        byte[] rtfData = note.getRtfData();
        // getRtfData must not return null here.
        outputStream.writeInt(rtfData.length);
        outputStream.write(rtfData);
        // iconSize
        if (this.iconSize == -1) {
            this.iconSize = (short) 30;
        }
        outputStream.writeShort(this.iconSize);
        outputStream.writeShort(2);
        // Write points, as they are read
        outputStream.writePoint(controlPolygon.points[0]);
        outputStream.writePoint(controlPolygon.points[controlPolygon.npoints - 1]);
        // Attached To
        outputStream.writeInt(attachedTo);
    }

    /**
     * Gets entity's text.
     */
    public String getTooltipText(int limit) {
        CRTFEditorPane ed = GUIFactory.createRTFEditorPane();
        ed.setRTF(note.getRTF());
        String toolTip = ed.getText(0, limit).trim();
        int c = ' ';
        for (int i = 0; i < toolTip.length(); i++) {
            char item = toolTip.charAt(i);
            // Control characters are replaced by spaces
            if (item < ' ') {
                toolTip = toolTip.replace(item, (char) c);
            }
        }
        return toolTip;
    }
}
