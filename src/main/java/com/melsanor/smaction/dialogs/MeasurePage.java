package com.melsanor.smaction.dialogs;

import com.melsanor.common.SMColorsConfiguration;
import com.melsanor.core.MeasureInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.jvue3d.RayTraceOptions;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.jvue3d.util.RayTraceQuery;
import com.melsanor.smaction.dialogs.units.UnitComboBox;
import com.melsanor.smaction.dialogs.units.UnitTable;
import com.melsanor.smaction.dialogs.units.UnitTextField;
import com.melsanor.smaction.dialogs.units.event.UnitChangeListener;
import com.melsanor.smaction.mouseTools.SnapTool;
import com.melsanor.util.Profile;
import com.melsanor.util.Units;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A page of the 3D measure dialog. Clicks in the view (its SnapTool, for the entity kinds of
 * getCurrentTypes) add measured entities with their snapped points; the page then measures
 * them (measure), shows the values in the units chosen on the page, highlights the entities,
 * draws the points and, unless read-only, sends the measure (model event 11: command 4 with the
 * entity paths in slot 4 and the points in slot 5) to collaboration peers. Lengths are in model
 * units, angles in radians.
 */
public abstract class MeasurePage implements ActionListener {
    private final VueBasicDialog m_dialog;
    private final CPanel m_panel = GUIFactory.createPanel(new StackLayout(1, 3, 5, 5));
    /**
     * EntityPoints in pick order; m_highlighted holds each highlighted VueEntity once.
     */
    private final Vector m_entities = new Vector();
    private final Vector m_highlighted = new Vector();
    private final UnitChangeListener m_units = new UnitChangeListener();
    /** Unit combos: angle, length. */
    private final UnitComboBox[] m_unitCombos = new UnitComboBox[2];
    private SnapTool m_snap;
    private short[] m_kinds;
    private EntityInfo m_pick;
    private boolean m_readOnly;
    private boolean m_failed;
    private boolean m_snapping;

    public MeasurePage(VueBasicDialog dialog) {
        m_dialog = dialog;
        m_panel.setBorder(null);
        // The page is passed to the tool; actionPerformed takes the events whose source is an
        // EntityInfo. onActiveView replaces the tool.
        m_snap = new SnapTool(getViewer(), this);
    }

    public abstract String getTitle();

    public CPanel getPanel() {
        return m_panel;
    }

    public String getString(String key) {
        return m_dialog.getResourceString(key);
    }

    public CLabel createLabel(String key) {
        return m_dialog.createLabel(key);
    }

    public CCheckBox createCheckBox(String key) {
        return m_dialog.createCheckBox(key);
    }

    public CRadioButton createRadioButton(String key, CButtonGroup group, ActionListener listener) {
        return m_dialog.createRadioButton(key, group, listener);
    }

    public VueBean getViewer() {
        return m_dialog.getVueBean();
    }

    public Vue3DController getModelView() {
        return getViewer().getController().get3DController();
    }

    /** The user profile, where pages keep their choices. */
    public Profile getOptions() {
        return getViewer().getProfile();
    }

    /** Integral digits a value field shows before it turns to exponent form. */
    public int getDisplayUnit() {
        return 10;
    }

    /** Decimals shown (profile SMView/MEASURE_PRECISION, 4 by default). */
    public int getPrecision() {
        return getOptions().getInteger("SMView", "MEASURE_PRECISION", 4);
    }

    /** The length unit of the model (Units codes). */
    public int getModelUnit() {
        return getViewer().getFileInfo().insertion.units;
    }

    public int[][] getSupportedUnits() {
        return UnitTable.UNIT_TABLE;
    }

    /** The unit bindings of the page, kept on the same units. */
    public UnitChangeListener getUnitGroup() {
        return m_units;
    }

    /** The unit chosen on the page: slot 0 angle (degrees without a choice), 1 length (model unit). */
    public int getCurrentUnit(int slot) {
        return m_unitCombos[slot] != null ? m_unitCombos[slot].getFirstUnit() : slot == 0 ? 1 : getModelUnit();
    }

    /** Adds a combo choosing the unit of the type (0 angle, 1 length) for the page's fields. */
    protected CComboBox addUnits(CPanel panel, int type) {
        CComboBox combo = GUIFactory.createComboBox();
        // There is one combo per type slot; a second call for the same type replaces it.
        m_unitCombos[type] = new UnitComboBox(combo, type, Units.getList(UnitTable.UNIT_TABLE, type), m_units);
        // Starts on the same unit that getCurrentUnit reports without a combo.
        m_unitCombos[type].selectUnit(type == 0 ? 1 : getModelUnit());
        panel.add(m_dialog.createLabeledField("UNITS_", combo));
        return combo;
    }

    /** Adds a read-only field of the unit type, labelled by the key. */
    protected UnitTextField addField(CPanel panel, String key, int type) {
        CTextField field = GUIFactory.createTextField();
        field.setEditable(false);
        field.setColumns(10);
        UnitTextField value = new UnitTextField(field, type, getDisplayUnit(), getPrecision());
        value.setUnitLists(getSupportedUnits());
        m_units.addBinding(value);
        // A field added after its type's combo starts on that unit, so pages call addUnits before
        // addField.
        if (m_unitCombos[type] != null)
            value.selectUnit(m_unitCombos[type].getFirstUnit());
        panel.add(m_dialog.createLabeledField(key, field));
        return value;
    }

    /** Shows a length (model units) or an angle (radians) in the field. */
    protected void show(UnitTextField field, double value) {
        // The value's own unit goes with it: code 0 for angles, the model unit for lengths;
        // precision is read again each time.
        field.setValueForUnitWithPrecision(value, field.getUnitType() == 0 ? 0 : getModelUnit(), getPrecision());
    }

    /** The snap kinds of the page (SnapTool): by default vertex, edge and face points. */
    public short[] getCurrentTypes() {
        return new short[] { 0, 1, 4 };
    }

    public boolean setSnapOptions(short[] kinds) {
        return setSnapOptions(kinds, true, (byte) 0, 0);
    }

    /** Snaps to the kinds of entities; mode and completeness are the SnapTool's own. */
    public boolean setSnapOptions(short[] kinds, boolean flag, byte mode, int complete) {
        // Kept so that a new tool in onActiveView gets the same kinds; flag, mode and complete are
        // not used.
        m_kinds = kinds;
        m_snap.setSnapTypes(kinds);
        return true;
    }

    /** Snaps for the page's kinds, while snapping is on and the page is not read-only. */
    public void updateSnapOptions() {
        setSnapOptions(getCurrentTypes());
        // On a read-only page this also sets m_snapping false, so snapping comes back only with
        // enableSnapping(true).
        enableSnapping(m_snapping && !isReadOnly());
    }

    public void enableSnapping(boolean on) {
        m_snapping = on;
        m_snap.setActive(on);
    }

    public boolean isSnapping() {
        return m_snapping;
    }

    public SnapTool getSnapTool() {
        return m_snap;
    }

    /** The view of a compare frame changed: the snap tool moves to the new view. */
    public void onActiveView(VueEvent e) {
        boolean on = m_snapping;
        // The old tool is turned off before it is replaced; the new one gets the kept kinds and
        // the old on/off state.
        enableSnapping(false);
        m_snap = new SnapTool(getViewer(), this);
        m_snap.setSnapTypes(m_kinds);
        enableSnapping(on);
    }

    /** A pick of the snap tool. */
    public void actionPerformed(ActionEvent e) {
        // Picks on a read-only page are dropped. The pick is kept so onSelection can use its snap
        // point.
        if (e.getSource() instanceof EntityInfo && !isReadOnly()) {
            m_pick = (EntityInfo) e.getSource();
            // False: picking a measured entity again adds it once more rather than removing it.
            onSelection(m_pick.getOptions(), false);
        }
    }

    public RayTraceOptions getRayTraceOptions() {
        return m_pick == null ? null : m_pick.getOptions();
    }

    /** The entity the ray trace hit first, or null. */
    public VueEntity getPickedEntity(RayTraceOptions options) {
        // Only a RayTraceQuery carries hits; other options give null.
        VueEntity[] hits = options instanceof RayTraceQuery ? ((RayTraceQuery) options).getHitEntities() : null;
        return hits == null ? null : hits[0];
    }

    /** Adds the picked entity at its snapped point (flag: remove it when already measured). */
    public void onSelection(RayTraceOptions options, boolean flag) {
        VueEntity entity = getPickedEntity(options);
        if (entity != null)
            addEntity(new EntityPoints(entity, m_pick != null && m_pick.getOptions() == options ? m_pick.getSnapPoint()
                    : ((RayTraceQuery) options).getHitPoint(entity, null)), flag);
    }

    /** The number of entities a measure takes; a pick past it starts a new one. */
    protected int getEntityLimit() {
        return Integer.MAX_VALUE;
    }

    /** Whether the entities picked give a complete measure. */
    public boolean isMeasurementPerformed() {
        return getEntityCount() > 0;
    }

    /** Adds the entity (undo: takes out an entity already measured instead), then measures. */
    public int addEntity(EntityPoints points, boolean undo) {
        // Only with undo: the first entry of the same entity is removed and the rest are measured
        // again, with nothing added.
        for (int i = 0; undo && i < getEntityCount(); i++)
            if (getEntity(i).getEntity() == points.getEntity()) {
                removeEntity(i);
                measure();
                return getEntityCount();
            }
        // A full page starts over: with limit 2, a third pick clears both and becomes the first of
        // a new pair.
        if (getEntityCount() >= getEntityLimit())
            clear(false);
        m_entities.addElement(points);
        highlightEntity(points.getEntity());
        // Fewer entities than a measure needs are only highlighted.
        if (isMeasurementPerformed())
            measure();
        return getEntityCount();
    }

    /** Computes and shows the measure of the entities; sends it to peers unless read-only. */
    protected void measure() {
        if (!isReadOnly() && isMeasurementPerformed()) {
            MeasureInfo info = new MeasureInfo(1, 4);
            // Slot 4 holds the paths and slot 5 the start points, both in entity order;
            // updateOnRemoteEvent reads the same slots.
            info.addInfo(4, getEntityPaths());
            PAN_CtlPoint[] points = new PAN_CtlPoint[getEntityCount()];
            for (int i = 0; i < points.length; i++)
                points[i] = getEntity(i).getStartPoint();
            info.addInfo(5, points);
            notifyMeasureEvent(info);
        }
    }

    public int getEntityCount() {
        return m_entities.size();
    }

    public EntityPoints getEntity(int index) {
        return (EntityPoints) m_entities.elementAt(index);
    }

    public void removeEntity(int index) {
        VueEntity entity = getEntity(index).getEntity();
        m_entities.removeElementAt(index);
        // The colour is cleared only when the entity was listed; removeElement drops one entry.
        if (m_highlighted.removeElement(entity))
            entity.getEntityAttributes().setUserAttribute(VueEntityAttributes.ATTRIB_HIGHLIGHT_COLOR, null);
    }

    /** Shows the entity in the measure colour. */
    public void highlightEntity(VueEntity entity) {
        if (!m_highlighted.contains(entity))
            m_highlighted.addElement(entity);
        // Set on every call, with the colour read from the profile, so onSelectionChanged can
        // restore it.
        entity.getEntityAttributes().setUserAttribute(VueEntityAttributes.ATTRIB_HIGHLIGHT_COLOR,
                SMColorsConfiguration.getColor(getOptions(), SMColorsConfiguration.MEASURE));
    }

    /** True when the last entity measured is still in the model. */
    public boolean isEntityValid() {
        // Only the last entity is checked, found by its ID.
        return getEntityCount() > 0 && getModelView().findEntity(getEntity(getEntityCount() - 1).getEntity().getID()) != null;
    }

    public void setFailed(boolean failed) {
        m_failed = failed;
    }

    public boolean isFailed() {
        return m_failed;
    }

    /** The ids from the model down to each measured entity. */
    public int[][] getEntityPaths() {
        int[][] paths = new int[getEntityCount()][];
        for (int i = 0; i < paths.length; i++) {
            Vector ids = new Vector();
            // Walks up to the root but leaves the root out, inserting at 0 so the path reads top
            // down: entity 7 under 3 under the root gives {3, 7}.
            for (VueEntity e = getEntity(i).getEntity(); e != null && e.getParent() != null; e = e.getParent())
                ids.insertElementAt(new Integer(e.getID()), 0);
            paths[i] = new int[ids.size()];
            for (int j = 0; j < paths[i].length; j++)
                paths[i][j] = ((Integer) ids.elementAt(j)).intValue();
        }
        return paths;
    }

    /** Measures the entities at the paths (none for null). */
    public void setEntityPaths(int[][] paths) {
        clear(false);
        for (int i = 0; paths != null && i < paths.length; i++) {
            // Each path starts at the model's root entity and matches child IDs level by level;
            // the first matching child wins.
            VueEntity e = getModelView().getVueEntity();
            for (int j = 0; e != null && j < paths[i].length; j++) {
                VueEntity[] children = e.getChildren();
                e = null;
                for (int k = 0; children != null && k < children.length && e == null; k++)
                    if (children[k].getID() == paths[i][j])
                        e = children[k];
            }
            if (e != null) {
                // There are no points yet and no measure here; updateOnRemoteEvent fills the
                // points and then measures.
                m_entities.addElement(new EntityPoints(e, null));
                highlightEntity(e);
            }
        }
    }

    /** Replays a peer's measure: its entities and points. */
    public void updateOnRemoteEvent(MeasureInfo info) {
        setEntityPaths((int[][]) info.getInfo(4));
        PAN_CtlPoint[] points = (PAN_CtlPoint[]) info.getInfo(5);
        // Points past the entities found are ignored; start and end get the same point.
        for (int i = 0; points != null && i < points.length && i < getEntityCount(); i++) {
            getEntity(i).setStartPoint(points[i]);
            getEntity(i).setEndPoint(points[i]);
        }
        measure();
    }

    /** Sends the measure to the collaboration peers (slot 0: the dialog's page). */
    public void notifyMeasureEvent(MeasureInfo info) {
        // -1 when the page's dialog is not a MeasureDialog.
        info.addInfo(0, new Integer(m_dialog instanceof MeasureDialog ? ((MeasureDialog) m_dialog).getSelectedIndex() : -1));
        getViewer().getVueEventBroadcaster().notifyListeners(new VueModelEvent(11, null, null, info));
    }

    /** Drops the entities measured and their highlight. */
    public void clear(boolean flag) {
        // Removed from the end so the indices stay valid; each removal drops its highlight.
        while (getEntityCount() > 0)
            removeEntity(getEntityCount() - 1);
        m_failed = false;
    }

    public void reset() {
        resetState();
    }

    protected void resetState() {
        clear(false);
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        m_readOnly = readOnly;
    }

    /** An entity of the model changed: measures again, or starts over when it is gone. */
    public void onEntityChanged() {
        if (isEntityValid())
            measure();
        else
            clear(false);
    }

    public void onCoordinateSystemChanged() {
        if (isMeasurementPerformed())
            measure();
    }

    /** The selection highlight changed: the measured entities get their colour back. */
    public void onSelectionChanged() {
        // highlightEntity adds nothing to the list here, since each entity is already in it.
        for (int i = 0; i < m_highlighted.size(); i++)
            highlightEntity((VueEntity) m_highlighted.elementAt(i));
    }

    /** Marks the measured points in the view. */
    public void draw(Graphics g) {
        g.setColor(SMColorsConfiguration.getColor(getOptions(), SMColorsConfiguration.MEASURE));
        for (int i = 0; i < getEntityCount(); i++) {
            PAN_CtlPoint p = getEntity(i).getStartPoint();
            if (p != null) {
                p = getModelView().worldToClient(p, null);
                // An 8 by 8 pixel cross on the point: at (100,50) the lines run (96,46)-(104,54)
                // and (96,54)-(104,46).
                g.drawLine((int) p.x - 4, (int) p.y - 4, (int) p.x + 4, (int) p.y + 4);
                g.drawLine((int) p.x - 4, (int) p.y + 4, (int) p.x + 4, (int) p.y - 4);
            }
        }
    }

    /** Draws the line through the world points (PAN_CtlPoint); false when there is none. */
    public boolean drawPolyline(Graphics g, Enumeration points) {
        PAN_CtlPoint last = null;
        while (points.hasMoreElements()) {
            PAN_CtlPoint p = getModelView().worldToClient((PAN_CtlPoint) points.nextElement(), null);
            if (last != null)
                g.drawLine((int) last.x, (int) last.y, (int) p.x, (int) p.y);
            last = p;
        }
        // A single point draws nothing yet returns true.
        return last != null;
    }

    /** The measured points in order. */
    protected Enumeration getPoints() {
        Vector points = new Vector();
        // Unset points, as after setEntityPaths, are skipped, so the line joins the others.
        for (int i = 0; i < getEntityCount(); i++)
            if (getEntity(i).getStartPoint() != null)
                points.addElement(getEntity(i).getStartPoint());
        return points.elements();
    }
}
