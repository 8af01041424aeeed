package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics.PolygonUtil;
import com.melsanor.graphics.ViewTransform;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.util.Messages;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * A utility class used to manage the selection and manipulation of markup
 * entities.
 * 
 * @see MarkupBean
 * @see MarkupEntityImpl
 */
class SelectionHandler implements MouseListener, MouseMotionListener,
        KeyListener {
    private static final boolean alwaysEnabled = true;

    protected MarkupBean markupBean = null;

    private MarkupEntityImpl selectedEntity = null;

    private MarkupEntityImpl targetEntity = null;

    protected PAN_CtlPolygon[] controlPolygons = null;

    protected int polygonIndex = 0;

    protected int pointIndex = 0;

    private boolean active = false;

    protected boolean polygonFlags[] = new boolean[16];

    private Point startPoint = null;

    private Point endPoint = null;

    private boolean dragging = false;

    private boolean suppressSelection = false;

    private boolean groupMode = false;

    private boolean inputEnabled = false;

    public final Cursor eastCursor = new Cursor(Cursor.E_RESIZE_CURSOR);

    public final Cursor northCursor = new Cursor(Cursor.N_RESIZE_CURSOR);

    public final Cursor southEastCursor = new Cursor(Cursor.SE_RESIZE_CURSOR);

    public final Cursor northEastCursor = new Cursor(Cursor.NE_RESIZE_CURSOR);

    public final Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);

    public final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

    private final Object lock = new Object();

    protected final Object getLock() {
        return lock;
    }

    /**
     * @param parent
     *            the bean that acts as the connection to annotations at large
     */
    public SelectionHandler(MarkupBean parent) {
        markupBean = parent;
        selectedEntity = null;
        targetEntity = null;
        controlPolygons = null;
        this.resetIndices();
    }

    // Register the selection handler with the underlying bean
    public void captureListeners() {
        markupBean.registerCapturedListeners(this, this, this);
    }

    // Release listeners back to the underlying bean
    public void releaseListeners() {
        markupBean.removeCapturedListeners();
    }

    // This is merely a convenience method as a shorthand for
    // markupBean.getPageTransform()
    public ViewTransform getPageTransform() {
        return markupBean.getPageTransform();
    }

    public void refreshControlPoints() {
        computeControlPoints();
    }

    // Notify all registered listeners that the internal selected entity has
    // changed
    public void fireSelectionChanged() {
        MarkupEntityImpl selected = (MarkupEntityImpl) getSelected();
        Object object = null;
        if (selected != null) {
            // In group mode a group is reported as an array of its children rather than the group
            // itself.
            if (isGroupMode() && (selected instanceof MarkupGroup)) {
                MarkupEntity[] entities = new MarkupEntity[selected
                        .getChildCount()];
                for (int i = 0; i < entities.length; i++) {
                    entities[i] = selected.getChild(i);
                }
                object = entities;
            } else {
                object = selected;
            }
        }
        markupBean.fireEvent(4, object);
    }

    // Set the input enabled flag
    public void setInputEnabled(boolean value) {
        this.inputEnabled = value;
    }

    // Query the input enabled flag
    public boolean isInputEnabled() {
        return this.inputEnabled;
    }

    public void drawOverlay(CGraphics2D g2, int page) {
        Transform2D saveTransform = g2.getTransform();

        synchronized (getLock()) {
            if (targetEntity != null) {
                // try to draw the selected entity

                try {
                    targetEntity.draw(g2, page); // draw the entity using the
                    // default behavior
                } catch (Throwable ex) {
                    Messages.msg("Error while drawing selected entity", ex);
                }
            }
        }
        // The drag rectangle is drawn after the transform is restored, so it is in view
        // coordinates. It uses XOR so that drawing it again erases it.
        if (isDragging()) {
            g2.setTransform(saveTransform);
            setupXorGraphics(g2);
            drawDragRect(g2);
        }
    }

    public void repaintSelected() {
        synchronized (getLock()) {
            if (targetEntity != null) {
                markupBean.repaintEntity(targetEntity);
            }
        }
    }

    public void repaintSelection() {
        synchronized (getLock()) {
            markupBean.repaintEntity(selectedEntity);
            markupBean.repaintEntity(targetEntity);
        }
    }

    public CGraphics2D createGraphics() {
        return markupBean.createViewGraphics();
    }

    public CGraphics2D createXorGraphics() {
        CGraphics2D g2 = createGraphics();
        setupXorGraphics(g2);
        return g2;
    }

    public void setupXorGraphics(CGraphics2D g2) {
        MarkupEntityImpl.prepareGraphics(g2);
        g2.setStroke(StrokeFactory.createStroke(1.0, 0));
        g2.setXORMode();
    }

    protected void repaintView() {
        markupBean.resetCursor();
    }

    // Return the cursor that is active over the selection point at the current
    // time
    public Cursor getCursor() {
        if (markupBean.isMouseCaptured()) {
            return markupBean.getCapturedCursor();
        } else {
            return null;
        }
    }

    // Set the cursor
    protected void setCursor(Cursor value) {
        if (markupBean.isMouseCaptured()) {
            markupBean.setCapturedCursor(value);
        }
    }

    // Set the internal active flag
    protected void setActive(boolean value) {
        synchronized (getLock()) {
            this.active = value;
        }
    }

    // Query the internal active flag
    protected boolean isActive() {
        synchronized (getLock()) {
            return this.active;
        }
    }

    // Set the selection suppression flag
    protected void setSuppressSelection(boolean suppress) {
        synchronized (getLock()) {
            this.suppressSelection = suppress;
            if (suppress && (selectedEntity != null)) {
                // deselect the entity and allow it to be draw
                selectedEntity.setSelected(false);
                selectedEntity.setVisible(true);
            }
        }
    }

    // Query the selection suppression flag
    protected boolean isSuppressSelection() {
        return this.suppressSelection;
    }

    protected void startDrag(Point point) {
        synchronized (getLock()) {
            startPoint = point;
            endPoint = point;
            dragging = true;
        }
    }

    protected void endDrag(Point point) {
        synchronized (getLock()) {
            dragging = false;
            eraseDragRect(point);
            // The drag rectangle is converted from view to page space before looking for the
            // entities inside it.
            PAN_CtlRange bounds = new PAN_CtlRange(startPoint, point);
            getPageTransform().rangeToPage(bounds);
            selectEntityList(markupBean.findEntitiesInRange(bounds));
            hitTest(point); // update targeting
        }
    }

    // Select the specified entities - noting that if multiple entities are
    // present they will be selected with the group selection mechanism, and
    // single item lists will be handled by single item selection
    public void selectEntities(MarkupEntity entities[]) {
        synchronized (getLock()) {
            Vector list = new Vector();
            for (int i = 0; (entities != null) && (i < entities.length); i++) {
                // A read-only entity is kept only when it is the sole entry. In a multi-entity
                // selection it is dropped, because such a list becomes a group.
                if ((entities[i] != null)
                        && ((entities.length == 1) || !((MarkupEntityImpl) entities[i])
                                .isReadOnly())) {
                    list.addElement(entities[i]);
                }
            }
            selectEntityList(list);
        }
    }

    protected void selectEntityList(Vector list) {
        synchronized (getLock()) {
            if ((list != null) && (list.size() >= 1)) {
                MarkupEntityImpl first = (MarkupEntityImpl) list.elementAt(0);

                // Create a group and add all list entries as children
                MarkupEntitySpec firstDescriptor = first.getEntitySpec();
                firstDescriptor.getMarkupLayer();
                // A single entity is selected on its own. Two or more are wrapped in a new
                // MarkupGroup that reuses the first entity's spec with its parent and children
                // cleared, and the group is selected in group mode.
                if (list.size() == 1) {
                    selectEntityChecked(first);
                } else {
                    MarkupEntityImpl group = new MarkupGroup();
                    firstDescriptor.setChildren(null);
                    firstDescriptor.setParent(null);
                    group.setEntitySpec(firstDescriptor);
                    for (int i = 0; i < list.size(); i++) {
                        group
                                .addChild((MarkupEntityImpl) list
                                        .elementAt(i));
                    }
                    selectEntity(group);
                }
                repaintSelected();
                computeControlPoints();
            }
        }
    }

    // This will force the entity to be selected as a single entity affecting
    // all subordinate group entities
    public void selectEntity(MarkupEntityImpl value) {
        synchronized (getLock()) {
            this.setSelectedEntity(value);
            // groupMode is set after setSelectedEntity, which clears it, so this order matters.
            groupMode = true;
        }
        fireSelectionChanged();
    }

    // This entry point assumes that a valid selection exists, and will either
    // convert the entity into a group and add the entity as a child, or merely
    // add the entity as a child to the group if the selection was previously a
    // group
    public void addToSelection(MarkupEntityImpl entity) {
        MarkupEntityImpl oldSelection = (MarkupEntityImpl) getSelected();
        MarkupGroup group = null;
        if (isGroupMode()) {
            // An existing group selection is detached without removing its children, so the new
            // entity can be appended to it.
            if ((oldSelection != null)
                    && (oldSelection instanceof MarkupGroup)) {
                group = (MarkupGroup) oldSelection;
                this.resetSelection(false, false);
            }
        } else if (oldSelection != null) {
            MarkupEntitySpec descriptor = oldSelection.getEntitySpec();
            descriptor.setChildren(null);
            group = new MarkupGroup();
            group.setEntitySpec(descriptor);
            group.addChild(oldSelection);
        }
        if (group != null) {
            group.addChild(entity);
            this.selectEntity(group);
        } else {
            this.selectEntityChecked(entity);
        }
        this.repaintSelected();
    }

    // Return true if dragging
    protected boolean isDragging() {
        synchronized (getLock()) {
            return dragging;
        }
    }

    // Return true if in group selection mode
    public boolean isGroupMode() {
        synchronized (getLock()) {
            return groupMode;
        }
    }

    protected void moveDragRect(Point newPoint) {
        CGraphics2D g2 = createXorGraphics();
        try {
            // The first draw erases the old rectangle by XOR. The second draws the new one.
            drawDragRect(g2);
            endPoint = newPoint;
            drawDragRect(g2);
        } finally {
            g2.dispose();
        }
    }

    protected void eraseDragRect(Point newPoint) {
        CGraphics2D g2 = createXorGraphics();
        try {
            drawDragRect(g2);
        } finally {
            g2.dispose();
        }
    }

    private void drawDragRect(CGraphics2D g2) {
        drawRubberBand(g2, startPoint, endPoint);
    }

    private void drawRubberBand(CGraphics2D g2, Point pt1, Point pt2) {
        int x1 = pt1.x;
        int y1 = pt1.y;
        int width = pt2.x - x1;
        int height = pt2.y - y1;
        // Negative extents are normalized, so a drag in any direction gives a positive width and
        // height.
        if (width < 0) {
            x1 = pt2.x;
            width = -width;
        }
        if (height < 0) {
            y1 = pt2.y;
            height = -height;
        }
        g2.drawRect(x1, y1, width, height);
    }

    protected void drawSelected() {
        CGraphics2D g2 = createGraphics();
        try {
            selectedEntity.draw(g2, markupBean.getPage());
        } finally {
            g2.dispose();
        }
    }

    // Draw the selected entity xoring - if possible
    protected void drawChildEntity() {
        MarkupEntityImpl entity = getTargetEntity();
        if (entity == null)
            return;
        CGraphics2D g2 = createGraphics();
        try {
            // A positive polygon index selects child polygonIndex-1 of the target.
            if (polygonIndex > 0) {
                // draw the specified child entity
                entity = (MarkupEntityImpl) entity.getChild(polygonIndex - 1);
            }
            if (entity.isEntityXorable()) {
                // item can be drawn in XOR set
                entity.draw(g2, markupBean.getPage());
            } else {
                // show control points
                repaintSelected();
            }
        } finally {
            g2.dispose();
        }
    }

    protected HitInfo getHitTarget(PAN_CtlPoint cursorPoint) {
        if (markupBean != null) {
            return markupBean.findHit(cursorPoint);
        } else {
            return null;
        }
    }

    // Return true if the attached markup is read only
    protected boolean isMarkupReadOnly() {
        return (markupBean != null)
                && (markupBean.getActiveMarkup() != null)
                && markupBean.getActiveMarkup().isReadOnly();
    }

    // Return the selected entity
    public MarkupEntity getSelected() {
        synchronized (getLock()) {
            // A read-only selection is hidden from callers and reported as null. getTargetEntity
            // follows the same rule.
            if ((selectedEntity == null)
                    || !selectedEntity.isReadOnly()) {
                return selectedEntity;
            } else {
                return null;
            }
        }
    }

    protected MarkupEntityImpl getTargetEntity() {
        synchronized (getLock()) {
            if ((selectedEntity == null)
                    || !selectedEntity.isReadOnly()) {
                return targetEntity;
            } else {
                return null;
            }
        }
    }

    // Clear the target data
    protected void clearTarget() {
        targetEntity = null;
        controlPolygons = null;
    }

    // Reset the target values to a working copy of the selected entity
    private void resetTarget() {
        clearTarget();
        if (selectedEntity instanceof MarkupEntityImpl) {
            MarkupEntityImpl entity = selectedEntity;
            // targetEntity is a working copy of the selection. Edits go to the copy and reach the
            // markup only through exchangeEntities.
            targetEntity = entity.createWorkingCopy();
        }
    }

    // Ungroup the selected entity. Note that this entry point will only succeed
    // if the selection is a group.
    public void ungroup() {
        if ((selectedEntity != null) && isGroupMode()
                && (selectedEntity instanceof MarkupGroup)) {
            markupBean.beginModification();
            MarkupGroup group = (MarkupGroup) selectedEntity;
            groupMode = false;
            this.deselect(false);
            markupBean.repaintEntity(group);
            markupBean.ungroupEntity(group);
            markupBean.endModification();
        }
    }

    // Replace the selected entity if it is a group with a copy
    public void copyGroup() {
        if ((selectedEntity != null) && !isGroupMode()
                && (selectedEntity instanceof MarkupGroup)) {
            this.markupBean.beginModification();
            MarkupGroup group = (MarkupGroup) ((MarkupGroup) selectedEntity)
                    .copyEntity();
            MarkupEntityImpl old = selectedEntity;
            this.deselect(false);
            this.markupBean.removeMarkupEntity(old);
            this.markupBean.storeEntity(group);
            this.markupBean.endModification();
            this.selectEntity(group);
        }
    }

    // Replace any existing group entities with the target group
    private void replaceGroups(MarkupGroup selectedGroup, MarkupGroup targetGroup) {
        if (!isSuppressSelection()) {
            markupBean.repaintEntity(selectedGroup);
        }
        markupBean.storeEntity(targetGroup);
    }

    // This method exchanges the target and selected entities transparently to
    // the user. After the entity is exchanged it is selected again.
    public void exchangeEntities() {
        synchronized (getLock()) {
            if ((selectedEntity != null) && (targetEntity != null)
                    && (targetEntity.getMarkup() != null)
                    && !targetEntity.getMarkup().isReadOnly()) {
                markupBean.beginModification();

                // hold on to the old and new entity references
                MarkupEntityImpl oldEntity = targetEntity;
                MarkupEntityImpl newEntity = selectedEntity;
                // Both references are cleared before storing, so the reselect below sees a fresh
                // selection and rebuilds the target.
                targetEntity = null;
                selectedEntity = null;

                // When both entities are groups in group mode, the working copy group is stored
                // directly. Otherwise the source entities are exchanged in the bean, or the copy
                // is only stored when selection is suppressed.
                if (this.isGroupMode() && (newEntity instanceof MarkupGroup)
                        && (oldEntity instanceof MarkupGroup)) {
                    replaceGroups((MarkupGroup) newEntity,
                            (MarkupGroup) oldEntity);
                } else {
                    if (isSuppressSelection()) {
                        // store the target entity without selecting the entity
                        markupBean.storeEntity(oldEntity);
                    } else {
                        newEntity.setSelected(false);
                        newEntity.setVisible(true);
                        MarkupEntity toBeReplaced = (MarkupEntity) newEntity
                                .getSourceEntity();
                        MarkupEntity replacement = (MarkupEntity) oldEntity
                                .getSourceEntity();
                        if (markupBean.exchangeMarkupEntity(toBeReplaced,
                                replacement) == null) {
                            Messages.msg("Unable to exchange entities "
                                    + newEntity + "," + oldEntity);
                        }
                    }
                }
                markupBean.endModification();
                setSuppressSelection(false);
                if (this.isGroupMode()) {
                    this.selectEntity(oldEntity);
                } else {
                    this.selectEntityChecked(oldEntity);
                }
            }
            // The active flag is cleared even when no exchange took place.
            setActive(false);
        }
    }

    // Update the visibility flags to implement the standard selection
    // visibility model
    public void updateVisibility() {
        // The original is hidden while the working copy is shown, and both are marked as selected.
        synchronized (getLock()) {
            if (selectedEntity != null) {
                selectedEntity.setVisible(false);
                selectedEntity.setSelected(true);
            }
            if (targetEntity != null) {
                targetEntity.setVisible(true);
                targetEntity.setSelected(true);
            }
        }
    }

    // Commit any changes to the selected entity to the underlying markup and
    // refresh the selection state afterwards
    public void commitChanges() {
        synchronized (getLock()) {
            markupBean.repaintEntity(selectedEntity);
            this.exchangeEntities();
            this.updateVisibility();
            this.computeControlPoints();
            this.repaintSelected();
        }
    }

    // Edit the target entity
    public void activateTarget() {
        this.editEntity(this.getTargetEntity());
    }

    public void editEntity(MarkupEntityImpl entity) {
        if (entity != null) {
            this.activateEntity(entity, null, true);
        }
    }

    // Fire the markup entity at the current point - may result in a
    // commitChanges call and updates the targeting at the point if given
    protected void fireEntity(MarkupEntityImpl entity, Point point) {
        this.activateEntity(entity, point, false);
    }

    protected void activateEntity(MarkupEntityImpl entity, Point point,
            boolean edit) {
        if (entity != null) {
            // Listeners are released while the entity edits or fires, and they are captured again
            // afterwards whatever the outcome.
            releaseListeners(); // allow individual firing directly -
            // see captureListeners

            // Test for hyperlink and notify listeners
            if (!edit && (entity instanceof MarkupHyperlink)) {
                MarkupEvent event = new MarkupEvent(this, 2, entity);
                markupBean.getMarkupBroadcaster().notifyListeners(event);
            } else {
                boolean complete = false;
                if (edit) {
                    complete = entity.fire();
                } else {
                    complete = entity.fire();
                }
                if (complete) {
                    commitChanges();
                }
                if (point != null) {
                    hitTest(point);
                }
            }
            captureListeners();
            if (markupBean.getActionMode() == 'A') {
                markupBean.setActionMode('A');
            }
        }
    }

    // Clear the current selection - if one exists
    public void clearSelection() {
        deselect(true);
    }

    // Deselect the current selection
    protected void deselect(boolean notify) {
        resetSelection(notify, true);
    }

    protected void resetSelection(boolean notify, boolean removeChildren) {
        synchronized (getLock()) {
            boolean changed = false;
            if (targetEntity != null) {
                drawChildEntity(); // deselect
                clearTarget(); // clear target
                changed = true;
            }
            if (selectedEntity != null) {
                selectedEntity.setSelected(false);
                selectedEntity.setVisible(true);
                markupBean.repaintEntity(selectedEntity);
                // Only a group owned by this handler in group mode is emptied. Children are
                // removed one at a time until getChild(0) returns null.
                if (removeChildren
                        && (selectedEntity instanceof MarkupGroup)
                        && isGroupMode()) {
                    // dispose of all subordinates if necessary
                    MarkupEntity child = selectedEntity.getChild(0);

                    while (child != null) {
                        selectedEntity.removeChild(child);
                        child = selectedEntity.getChild(0);
                    }
                }
                selectedEntity = null;
                changed = true;
            }
            active = false;
            groupMode = false;
            dragging = false;

            if (notify && changed) {
                fireSelectionChanged();
            }
        }
    }

    // Select the specified entity and notify listeners if the selection
    // changed; a read only entity clears the selection and is only reported
    public void selectEntityChecked(MarkupEntity newEntity) {
        // A read-only entity clears the selection, but it is still reported through event 4.
        if (!((MarkupEntityImpl) newEntity).isReadOnly()) {
            boolean changed = false;
            changed = setSelectedEntity(newEntity);
            if (changed) {
                fireSelectionChanged();
            }
        } else {
            deselect(false);
            markupBean.fireEvent(4, newEntity);
        }
    }

    // Select the specified entity only if the force flag is set
    public void selectEntityOptionally(MarkupEntity newEntity, boolean force) {
        if (force) {
            this.setSelectedEntity(newEntity);
        }
    }

    // Set the selected entity but do not fire changes to the caller
    private boolean setSelectedEntity(MarkupEntity newEntity) {
        // set the internal local value and initialize the target and control
        // point information
        boolean changed = false;
        synchronized (getLock()) {
            active = false;
            // Reselecting the current selected or target entity does not deselect. It only
            // rebuilds the target when none exists, and it reports no change.
            if ((selectedEntity != newEntity) && (targetEntity != newEntity)) {
                this.deselect(false);
                changed = true;
                selectedEntity = (MarkupEntityImpl) newEntity;
                this.refreshSelection();

            } else if (targetEntity == null) {
                this.refreshSelection();
            }
            // groupMode is always cleared here, so callers that want group mode must set it
            // afterwards.
            groupMode = false;
            this.updateVisibility();
        }
        return changed;
    }

    // Refresh the current selection targeting values
    public void refreshSelection() {
        synchronized (getLock()) {
            if (selectedEntity != null) {

                this.resetTarget(); // reset the local target clone

                this.updateVisibility();
                this.repaintSelected(); // repaint the selected entity
                this.computeControlPoints();
            }
        }
    }

    // Create a polygon that defines the bounding rectangle
    protected PAN_CtlPolygon getBoundingPolygon(PAN_CtlRange bounds) {
        return MarkupEntityImpl.getControlPointsFromBoundingBox(bounds);
    }

    // Return true if the specified polygon has been generated
    protected boolean isPolygonGenerated() {
        return polygonFlags[polygonIndex];
    }

    // Return true if a point is selected
    protected boolean hasPointSelected() {
        return (pointIndex >= 0);
    }

    // Return true if the polygon is selected
    protected boolean hasPolygonSelected() {
        return (polygonIndex >= 0);
    }

    // Reset the indices to the deselected state
    protected void resetIndices() {
        pointIndex = -1;
        polygonIndex = -1;
    }

    // Return the selected control polygon
    PAN_CtlPolygon getSelectedPolygon() {
        return controlPolygons[polygonIndex];
    }

    protected int getPointIndex() {
        return pointIndex;
    }

    protected int getPolygonIndex() {
        return polygonIndex;
    }

    protected void computeControlPoints() {
        synchronized (getLock()) {
            if (targetEntity == null) {
                return;
            }

            controlPolygons = targetEntity.getEntityAndChildControlPoints();
            if (controlPolygons == null) {

                // just get the single set of bounding points
                controlPolygons = new PAN_CtlPolygon[1];
                controlPolygons[0] = getBoundingPolygon(targetEntity
                        .getBoundingRect());
                polygonFlags[0] = true;
            } else {
                // polygonFlags only grows and never shrinks. Flags beyond the current polygon
                // count keep stale values.
                if (controlPolygons.length > polygonFlags.length) {
                    polygonFlags = new boolean[controlPolygons.length];
                }
                for (int i = 0; i < controlPolygons.length; i++) {
                    polygonFlags[i] = false;
                    if (controlPolygons[i] == null) {
                        // A missing polygon 0 stands for the entity itself, and a missing polygon
                        // i stands for child i-1. Its flag marks that it was generated from a
                        // bounding rectangle.
                        if (i == 0) {
                            controlPolygons[i] = getBoundingPolygon(targetEntity
                                    .getEntityBoundingRect());
                        } else {
                            controlPolygons[i] = getBoundingPolygon(targetEntity
                                    .getChildBoundingRect(i - 1));
                        }
                        polygonFlags[i] = true;
                    }
                }
            }
        }
    }

    // Return the inverse transform for the selection data
    protected Transform2D getInverseTransform() {
        synchronized (getLock()) {
            return targetEntity.getInverseEntityTransform();
        }
    }

    // Return the transform for the selection data
    protected Transform2D getTransform() {
        synchronized (getLock()) {
            return targetEntity.getEntityTransform();
        }
    }

    // Determine if a markup entity has been hit and - if necessary - a control
    // point or polygon. See updateCursor.
    protected boolean hitTest(Point point) {
        this.resetIndices();

        MarkupEntityImpl entity = this.getTargetEntity();
        if ((entity == null)
                || (markupBean.getPage() != entity.getPage())
                || (entity.getMarkup() == null)) {
            return false;
        }

        if (controlPolygons == null)
            return false;

        // Hit test the control points

        PAN_CtlPolygon hitPolygon = new PAN_CtlPolygon();
        PAN_Rectangle hitRectangle = new PAN_Rectangle();

        // half the side of the hit square in view coordinates
        double rad = 0.5 * 9.0;
        boolean rectMode = this.getPageTransform().isRectilinear();

        // For a non-rectilinear page transform, the square is taken into page space and then into
        // entity space. The raw control points are then tested against it. For a rectilinear
        // transform, each control polygon is taken into view space instead and tested against a
        // plain rectangle.
        if (!rectMode) {
            hitPolygon.addPoint(point.x - rad, point.y - rad);
            hitPolygon.addPoint(point.x - rad, point.y + rad);
            hitPolygon.addPoint(point.x + rad, point.y + rad);
            hitPolygon.addPoint(point.x + rad, point.y - rad);
            this.getPageTransform().inverseTransform(hitPolygon);
            Transform2D inverse = this.getInverseTransform();
            if (inverse != null) {
                hitPolygon = PolygonUtil.transform(inverse,
                        hitPolygon, hitPolygon);
            }
        } else {
            hitRectangle.setRect(point.x - rad, point.y - rad, rad * 2,
                    rad * 2);
        }
        if (entity.isResizable()) {
            for (int pi = 0; pi < controlPolygons.length; pi++) {
                if (controlPolygons[pi] != null) {
                    // check for markup handles

                    if (rectMode) {
                        // The control polygon is copied into hitPolygon before conversion, so
                        // controlPolygons keeps its page coordinates. hitPolygon is reused for
                        // every polygon in this mode.
                        hitPolygon.setPolygon(controlPolygons[pi]);
                        this.getPageTransform().transform(hitPolygon);
                    }

                    for (int i = 0; i < controlPolygons[pi].npoints; i++) {
                        if ((rectMode && hitRectangle
                                .contains(hitPolygon.points[i]))
                                || (!rectMode && hitPolygon
                                        .contains(controlPolygons[pi].points[i]))) {
                            // determine the polygon index!!
                            this.polygonIndex = pi;

                            // determine the control point index!!
                            this.pointIndex = i;
                            return true;
                        }
                    }
                }
            }
        }

        // check for hit path

        PAN_CtlPoint cp = new PAN_CtlPoint(point);
        // This is reached only when no handle was hit. The point index stays at -1 and the polygon
        // index comes from the entity's own path hit test, so updateCursor shows the hand cursor.
        polygonIndex = entity
                .getHitIndex(this.getPageTransform().inverseTransform(cp, cp));
        return false;
    }

    // Update the cursor based upon the currently selected cursor type.
    protected void updateCursor() {
        int polyIndex = this.getPolygonIndex();
        if ((polyIndex < 0)
                || (this.getTargetEntity() == null)
                || (this.getTargetEntity().getMarkup() == null)
                || this.getTargetEntity().getMarkup().isReadOnly()) {
            repaintView();
            return;
        }

        Cursor cursor = null;
        int pti = getPointIndex();
        if (pti < 0) {
            cursor = handCursor;
        } else if (getTargetEntity() instanceof MarkupPointer) {
            cursor = handCursor;
        } else if (!polygonFlags[polyIndex]) {
            cursor = moveCursor;
        } else if (pti < 4) {
            cursor = moveCursor;
        } else {
            PAN_CtlPolygon controlPolygon = controlPolygons[polyIndex];
            // Point pti-4 and point (pti-3)%4 are the two corners of one edge. For example, pti 7
            // uses corners 3 and 0. Their view positions are summed, and that sum decides whether
            // the edge is nearer diagonal, horizontal or vertical.
            PAN_CtlPoint point = new PAN_CtlPoint(controlPolygon.points[pti - 4]);
            PAN_CtlPoint point2 = new PAN_CtlPoint(controlPolygon.points[(pti - 3) % 4]);
            Transform2D selTransform = getTransform();
            if (selTransform != null) {
                point = selTransform.transform(point, point);
                point2 = selTransform.transform(point2, point2);
            }

            point = this.getPageTransform().transform(point, point);
            point.subtract(this.getPageTransform().transform(point2, point2));

            double ratio = 0;
            // When y is zero the ratio stays 0, so the diagonal test fails and the choice falls to
            // the plain horizontal or vertical comparison.
            if (point.y != 0) {
                ratio = Math.abs(point.x / point.y);
            }
            // A ratio within 0.25 of 1 is treated as diagonal. The sign of x*y then picks the
            // north-east or south-east cursor.
            if (Math.abs(ratio - 1) < 0.25) {
                if (point.x * point.y > 0) {
                    cursor = northEastCursor;
                } else {
                    cursor = southEastCursor;
                }
            } else if (Math.abs(point.x) > Math.abs(point.y)) {
                cursor = northCursor;
            } else {
                cursor = eastCursor;
            }
        }
        this.setCursor(cursor);
    }

    public void commitControlPoints() {
        synchronized (getLock()) {
            if ((controlPolygons != null)
                    && (polygonIndex < controlPolygons.length)
                    && (controlPolygons[polygonIndex] != null)) {
                PAN_CtlPolygon newPolygon = new PAN_CtlPolygon(
                        controlPolygons[polygonIndex]);
                // Index 0 addresses the entity's own control points, and higher indices address
                // child index-1. applyBoundingRect uses the same numbering.
                if (polygonIndex == 0) {
                    targetEntity.setEntityControlPoints(newPolygon, pointIndex);
                } else {
                    targetEntity
                            .setChildControlPoints(polygonIndex - 1, newPolygon);
                }
            }
        }
    }

    public void applyBoundingRect(PAN_CtlRange boundingRect) {
        synchronized (getLock()) {
            PAN_CtlRange range = new PAN_CtlRange(boundingRect);
            // The range is sorted on a copy, so the caller's rectangle is left as it is.
            range.sortpoints();
            if (polygonIndex == 0)
                targetEntity.setBoundingRect(range);
            else
                targetEntity.setChildBoundingRect(polygonIndex - 1, range);
        }
    }

    protected void handleNoteSelected(MarkupNote note) {
    }

    protected void handleNoteDeselected(MarkupNote note) {
    }

    protected void onSelectionChanged() {
    }

    // ///////////////////////////////////////////////////////////////////////////
    // MouseListener implementation
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Invoked when the mouse button has been clicked (pressed and released) on
     * a component.
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Invoked when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Invoked when the mouse exits a component.
     */
    public void mouseExited(MouseEvent e) {
    }

    // ///////////////////////////////////////////////////////////////////////////
    // MouseMotionListener implementation
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Invoked when the mouse has been moved on a component (with no buttons
     * down).
     */
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button is pressed on a component and then dragged.
     */
    public void mouseDragged(MouseEvent e) {
    }

    // ///////////////////////////////////////////////////////////////////////////
    // KeyListener implementation
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Invoked when a key has been pressed.
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Invoked when a key has been typed. See the class description for
     * {@link KeyEvent} for a definition of how key pressed, key typed, and key
     * released events are generated.
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Invoked when a key has been released.
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * This adds to the working copy. The change reaches the markup only when it is committed.
     */
    public void addChild2(MarkupEntityImpl entity) {
        getTargetEntity().addChild(entity);
    }
}
