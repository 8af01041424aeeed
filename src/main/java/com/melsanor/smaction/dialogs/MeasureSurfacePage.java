package com.melsanor.smaction.dialogs;

import com.melsanor.core.MeasureInfo;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.geom3d.GeometryException;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CPopupMenu;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.jvue3d.RayTraceOptions;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueMassProperties;
import com.melsanor.jvue3d.VueModel;
import com.melsanor.util.Messages;
import com.melsanor.util.Units;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class provides a dialog panel for computing/measuring a surface area.
 * The dialog contains the measured points and the area of all entities the user
 * has picked. Users can choose a single entity snapping mode or a single face
 * sanpping mode.
 */
public class MeasureSurfacePage extends MeasurePage implements ItemListener {
    private static final int PANEL_MARGIN = 10;
    private Container container;
    private CCheckBox cumulativeBox;
    private com.melsanor.smaction.dialogs.units.UnitComboBox areaUnitController;
    private com.melsanor.smaction.dialogs.units.UnitTextField areaController;
    private CLabel unitsLabel;
    private CComboBox unitCombo;
    private CTextField areaField;
    private CRadioButton faceRadio;
    private CRadioButton entityRadio;
    private CPopupMenu popupMenu;
    private static final int SNAP_KIND_1 = 1;
    private static final int SNAP_KIND_2 = 2;
    private static final int SNAP_KIND_3 = 3;
    private static final int SNAP_KIND_4 = 4;
    private static final int SNAP_KIND_5 = 5;

    /**
     * Creates the page.
     */
    public MeasureSurfacePage(VueBasicDialog sMBasicDialog) {
        // The controls must exist before buildPanel() lays them out, so createControls() runs
        // first.
        super(sMBasicDialog);
        createControls();
        buildPanel();
    }

    /**
     * Invoked when the dialog's snap options are changed
     * 
     * @param sArray
     *            the short array with the new options
     * @return the result of applying the snap options
     */
    public boolean setSnapOptions(short[] sArray) {
        // A non-null option set first publishes the current state so remote listeners see it
        // before the snap options change.
        if (sArray != null) {
            notifyMeasureEvent(buildMeasureInfo());
        }
        return setSnapOptions(sArray, false, (byte) 1, 0);
    }

    /**
     * Overrides the onSelection() to check if just one entity is highlighted,
     * and if it is popup a menu with its parents in the hierarchy. Any parent
     * that has been measured is emphasized.
     * 
     * @param rayTraceOptions
     *            parameters for the entity picking.
     * @param flag
     *            if false, a menu with the measured entities may be popped up.
     */
    @Override
    public void onSelection(RayTraceOptions rayTraceOptions, boolean flag) {
        if (rayTraceOptions == null) {
            return;
        }
        if (!flag) {
            VueEntity vueEntity = getPickedEntity(rayTraceOptions);
            // Only a pick that hits an already measured entity, or a child of one, opens the
            // parent menu; type 7 entities never do. Any other pick falls through to normal
            // selection.
            if (vueEntity != null && vueEntity.getType() != 7 && findMeasureEntry(vueEntity, true) != null) {
                popupMenu = buildPopupMenu(vueEntity);
                PAN_CtlPoint pAN_CtlPoint = rayTraceOptions.getCenter(null);
                // The menu opens 5 pixels up and left of the pick centre, so the pointer rests
                // just inside its first item.
                popupMenu.show(getViewer().getClientArea(), (int) pAN_CtlPoint.x - 5, (int) pAN_CtlPoint.y - 5);
                return;
            }
        }
        super.onSelection(rayTraceOptions, flag);
    }

    /**
     * Creates the dialog UI controls.
     */
    protected void createControls() {
        CButtonGroup cButtonGroup = GUIFactory.createButtonGroup();
        entityRadio = createRadioButton("ENTITY_SURFACE", cButtonGroup, this);
        faceRadio = createRadioButton("FACE_SURFACE", cButtonGroup, this);
        // The snapping mode and area unit are restored from the options saved by clear(),
        // defaulting to face snapping and unit 1.
        if (getOptions().getBoolean("Options", "SURFACE_ENTITY_SNAP", false)) {
            entityRadio.setSelected(true);
        } else {
            faceRadio.setSelected(true);
        }
        areaField = GUIFactory.createTextField();
        // 3 is the unit dimension passed here and to Units and the combo controller; all three
        // must agree so area values convert consistently.
        areaController = new com.melsanor.smaction.dialogs.units.UnitTextField(areaField, 3, getDisplayUnit(), getPrecision());
        getUnitGroup().addBinding(areaController);
        areaController.setUnitLists(getSupportedUnits());
        unitsLabel = createLabel("UNITS_");
        int[] nArray = Units.getList(com.melsanor.smaction.dialogs.units.UnitTable.UNIT_TABLE, 3);
        unitCombo = GUIFactory.createComboBox();
        unitCombo.addItemListener(this);
        unitCombo.setMaximumRowCount(4);
        areaUnitController = new com.melsanor.smaction.dialogs.units.UnitComboBox(unitCombo, 3, nArray, getUnitGroup());
        areaUnitController.selectUnit(getOptions().getInteger("SMView", "AREA_UNIT", 1));
        cumulativeBox = createCheckBox("CUMULATIVE");
        popupMenu = GUIFactory.createPopupMenu();
    }

    /**
     * Creates the dialog panel and adds the controlsto it.
     */
    public void buildPanel() {
        CPanel cPanel_radio = GUIFactory.createPanel(new StackLayout(1, 3, 5, 5));
        cPanel_radio.setBorder(GUIFactory.createTitledBorder(getString("SM_SNAPPING_MODE")));
        cPanel_radio.add((Component) faceRadio);
        cPanel_radio.add((Component) entityRadio);
        faceRadio.addActionListener(this);
        entityRadio.addActionListener(this);
        CPanel cPanel_units0 = GUIFactory.createPanel(new StackLayout(1, 3, 5, 5));
        cPanel_units0.setBorder(null);
        areaField.setEditable(false);
        areaField.setColumns(10);
        cPanel_units0.add((Component) areaField);
        cPanel_units0.add((Component) cumulativeBox);
        CPanel cPanel_units1 = GUIFactory.createPanel(new StackLayout(2, 3, 5, 5));
        cPanel_units1.setBorder(null);
        cPanel_units1.add((Component) unitsLabel);
        cPanel_units1.add((Component) unitCombo);
        CPanel cPanel_units = GUIFactory.createPanel(new StackLayout(2, 3, 5, 5));
        cPanel_units.setBorder(GUIFactory.createTitledBorder(getString("MEASURED_SURFACE")));
        cPanel_units.add((Component) cPanel_units0);
        cPanel_units.add((Component) cPanel_units1);
        CPanel cPanel = getPanel();
        cPanel.setLayout(new StackLayout(1, 3, 5, 5));
        cPanel.setBorder(GUIFactory.createEmptyBorder(new Insets(10, 10, 10, 10)));
        // This border replaces the empty border set on the line above, so the panel ends up with
        // no border.
        cPanel.setBorder(null);
        cPanel.setName(getTitle());
        cPanel.add((Component) cPanel_radio);
        cPanel.add((Component) cPanel_units);
    }

    /**
     * Gets the current snapping types depending on the radio buttons that the
     * user has selected.
     * 
     * @return an array with the snapping type IDS.
     */
    @Override
    public short[] getCurrentTypes() {
        // Face mode maps to snap type 4 and entity mode to snap type 5; only one type is ever
        // active.
        int n = faceRadio.isSelected() ? 4 : 5;
        short[] sArray = { (short) n };
        return sArray;
    }

    /**
     * Update the dialog snap options based on the radio buttons selected.
     */
    @Override
    public void updateSnapOptions() {
        if (isReadOnly()) {
            enableSnapping(false);
        } else {
            super.updateSnapOptions();
        }
    }

    /**
     * Overriden action handler. Any radio button event changes the dialog snap
     * options. A command starting with "000" means that the user has selected an
     * item from the popup menu, so find the proper entity and add it to the
     * selection buffers. For other events, call the superclass action handler.
     * 
     * @param actionEvent
     *            the action event.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Object object = actionEvent.getSource();
        if (object == entityRadio || object == faceRadio) {
            updateSnapOptions();
        } else if (object instanceof CMenuItem && ((CMenuItem) object).getName().startsWith("000")) {
            // The name parses as the number of parent steps to climb, for example "0002" gives 2,
            // which selects the grandparent of the picked entity.
            int n = new Integer(((CMenuItem) object).getName());
            VueEntity vueEntity = getPickedEntity(getRayTraceOptions());
            while (vueEntity != null && n-- > 0) {
                vueEntity = vueEntity.getParent();
            }
            if (vueEntity != null) {
                // The first call removes the entry if it is already measured; the second adds it
                // back. In cumulative mode this toggles a measured entry off and then back on, and
                // replaces any measured children with the chosen ancestor.
                addEntity(new EntityPoints(vueEntity, null), true);
                addEntity(new EntityPoints(vueEntity, null), false);
            }
        } else {
            super.actionPerformed(actionEvent);
        }
    }

    /**
     * Overriden event handler. If the entity is valid and its area could not be
     * taken when it was picked, adds the area of the last entity that was picked
     * to the total area.
     */
    public void onEntityChanged() {
        if (isEntityValid() && isFailed()) {
            setFailed(false);
            enableSnapping(true);
            // The entry just appended is the last one, so only its area is added to the running
            // total.
            adjustArea(getEntity(getEntityCount() - 1), 1);
            notifyMeasureEvent(buildMeasureInfo());
        }
    }

    /**
     * Overriden entity adder for the dialog measured EntityPoints. If the
     * cumulative button is not checked the previously measured points are
     * reset. If the entity (or one of its parents) has already been measured
     * and the flag is set, it is removed and its area subtracted. Measured
     * children of the new entity are replaced by it. Otherwise the area of the
     * new points is added to the current area value.
     * 
     * @param entityPoints
     *            the measured entity points
     * @param undoFlag
     *            if true, an already measured entity is removed.
     * @return the number of entities measured so far.
     */
    public int addEntity(EntityPoints entityPoints, boolean undoFlag) {
        VueEntity vueEntity = null;
        if (entityPoints != null) {
            vueEntity = entityPoints.getEntity();
        }
        if (vueEntity == null) {
            Messages.error("Failed to compute surface area: Invalid surface");
            return getEntityCount();
        }
        // Outside cumulative mode every pick starts over, so only the new entity is ever measured.
        if (!cumulativeBox.isSelected()) {
            clear(false);
        } else {
            EntityPoints measurePoints2 = findMeasureEntry(vueEntity, true);
            if (measurePoints2 != null && undoFlag) {
                removeEntity(indexOfEntry(measurePoints2));
                int n = getEntityCount();
                // When the last entry is removed the area is set to exactly zero rather than
                // subtracted, which avoids leaving a floating-point remainder.
                if (n == 0) {
                    areaController.setValueForUnitWithPrecision(0.0, getModelUnit(), getPrecision());
                } else {
                    adjustArea(measurePoints2, -1);
                }
                notifyMeasureEvent(buildMeasureInfo());
                return n;
            }
            // This walks backwards because removeEntity(i) shifts later rows down. Any measured
            // entry that lies under the new entity is dropped and its area subtracted, so no area
            // is counted twice.
            for (int i = getEntityCount() - 1; i >= 0; --i) {
                EntityPoints measurePoints3 = getEntity(i);
                VueEntity vueEntity3 = measurePoints3.getEntity();
                VueEntity vueEntity2 = vueEntity3;
                while (vueEntity2 != null) {
                    if (vueEntity2 == vueEntity) {
                        removeEntity(i);
                        adjustArea(measurePoints3, -1);
                    }
                    vueEntity2 = vueEntity2.getParent();
                }
            }
            // If an ancestor of the new entity is still measured, its area already covers this
            // entity, so nothing is added.
            if (findMeasureEntry(vueEntity, true) != null) {
                notifyMeasureEvent(buildMeasureInfo());
                return getEntityCount();
            }
        }
        super.addEntity(entityPoints, undoFlag);
        highlightEntity(vueEntity);
        // The area must be adjusted after super.addEntity() appends the entry, because it reads
        // the last entry.
        adjustArea(getEntity(getEntityCount() - 1), 1);
        notifyMeasureEvent(buildMeasureInfo());
        return getEntityCount();
    }

    /**
     * Build a MeasureInfo for the current dialog state.
     * 
     * @return the current MeasureInfo
     */
    private MeasureInfo buildMeasureInfo() {
        // Slots carried: 2 is the unit combo index, 3 the cumulative flag (1 or 0), 4 the entity
        // paths (only when any exist), and 5 the area in model units. updateOnRemoteEvent() reads
        // the same slots.
        MeasureInfo measureInfo = new MeasureInfo(1, 4);
        measureInfo.addInfo(2, (Object) new Integer(unitCombo.getSelectedIndex()));
        measureInfo.addInfo(3, (Object) new Integer(cumulativeBox.isSelected() ? 1 : 0));
        int[][] nArray = getEntityPaths();
        if (nArray.length > 0) {
            measureInfo.addInfo(4, (Object) nArray);
        }
        double d = areaController.getDisplayValueFor(getModelUnit());
        measureInfo.addInfo(5, (Object) new Double(d));
        return measureInfo;
    }

    /**
     * Update the dialog state based on the given MeasureInfo.
     * 
     * @param measureInfo
     *            the measureInfo to set to the dialog
     */
    public void updateOnRemoteEvent(MeasureInfo measureInfo) {
        unitCombo.setSelectedIndex(((Integer) measureInfo.getInfo(2)).intValue());
        cumulativeBox.setSelected(((Integer) measureInfo.getInfo(3)).intValue() == 1);
        Double d = (Double) measureInfo.getInfo(5);
        areaController.setValueForUnitWithPrecision(d.doubleValue(), getModelUnit(), getPrecision());
        // Slot 4 may be absent when no paths were sent, so setEntityPaths() can receive null here.
        setEntityPaths((int[][]) measureInfo.getInfo(4));
    }

    /**
     * Notifies the dialog that calibration has occurred and update the measured
     * value.
     * 
     * @param calibrationFactor
     *            the calibration factor.
     */
    protected void setCalibration(double calibrationFactor) {
        areaController.setScale(Units.getCalibrationFactor(3, calibrationFactor));
    }

    /**
     * Reset the dialog and notify that the dialog has closed.
     */
    public void reset() {
        super.reset();
        notifyMeasureEvent(new MeasureInfo(1, 3));
    }

    /**
     * Clear dialog state.
     * 
     * @param flag
     *            true to notify measure event
     */
    @Override
    public void clear(boolean flag) {
        areaController.clear();
        super.clear(flag);
        // Clearing is also where the snapping mode and area unit are saved, so the next page
        // created restores them.
        getOptions().addBoolean("Options", "SURFACE_ENTITY_SNAP", entityRadio.isSelected());
        getOptions().addInteger("SMView", "AREA_UNIT", areaUnitController.getFirstUnit());
        if (flag) {
            notifyMeasureEvent(new MeasureInfo(1, 3));
        }
    }

    /**
     * Checks whether the given entity is a root entity
     * 
     * @param vueEntity
     *            the entity to check
     * @return true if this is a root entity
     */
    private boolean isTopLevelEntity(VueEntity vueEntity) {
        // An entity counts as top level when it, or its direct parent, has ID -1.
        return vueEntity.getID() == -1 || vueEntity.getParent() != null && vueEntity.getParent().getID() == -1;
    }

    /**
     * Computes the surface area of a given EntityPoints object
     * 
     * @param measurePoints
     *            the EntityPoints
     */
    private double computeSurfaceArea(EntityPoints measurePoints) throws IllegalStateException, GeometryException {
        if (isTopLevelEntity(measurePoints.getEntity())) {
            // Top-level entities take their area from the model's sectioning shaded faces; all
            // other entities use mass properties.
            double d = ((VueModel) getModelView().getVueEntity()).getSectioning().getShadedFaceArea(measurePoints.getEntity());
            return d;
        }
        VueMassProperties model = getModelView().getMassProperties(new VueEntity[] { measurePoints.getEntity() });
        if (model == null) {
            throw new GeometryException();
        }
        model.setSheetLogic(1);
        model.setMeshLogic(1);
        double d = model.getArea();
        return d;
    }

    /**
     * Updates the current area value when a new area has been added
     * 
     * @param measurePoints
     *            the measured EntityPoints
     * @param n
     *            1 means the area is added otherwise is removed
     */
    private void adjustArea(EntityPoints measurePoints, int n) {
        if (measurePoints == null) {
            return;
        }
        try {
            double d = 0.0;
            // Outside cumulative mode the total starts from 0, so the result is just this entity's
            // area. n is +1 to add it and -1 to subtract it.
            if (cumulativeBox.isSelected()) {
                d = areaController.getDisplayValueFor(getModelUnit());
            }
            d += (double) n * this.computeSurfaceArea(measurePoints);
            areaController.setValueForUnitWithPrecision(d, getModelUnit(), getPrecision());
        } catch (IllegalStateException illegalStateException) {
            // A failed area computation marks the page failed and stops snapping; the displayed
            // area keeps its previous value.
            setFailed(true);
            enableSnapping(false);
        } catch (GeometryException geometryException) {
            setFailed(true);
            enableSnapping(false);
        }
    }

    /**
     * Clears the dialog state.
     */
    protected void resetState() {
        clear(false);
        MeasureInfo measureInfo = new MeasureInfo(1, 3);
    }

    /**
     * Upadate the dialog state from the given measure info.
     * 
     * @param measureInfo
     *            the given measure info.
     */
    public void update(MeasureInfo measureInfo) {
        unitCombo.setSelectedIndex(((Integer) measureInfo.getInfo(2)).intValue());
        cumulativeBox.setSelected(((Integer) measureInfo.getInfo(3)).intValue() == 1);
    }

    /**
     * Snap the cursor proxy point using the given measure info.
     * 
     * @param measureInfo
     *            the measure info holding the point to snap to.
     */
    public void snapPoint(MeasureInfo measureInfo) {
        this.update(measureInfo);
        PAN_CtlPoint pAN_CtlPoint = (PAN_CtlPoint) measureInfo.getInfo(1);
        PAN_CtlPoint pAN_CtlPoint3 = getModelView().worldToClient(pAN_CtlPoint, pAN_CtlPoint);
        getSnapTool().snapPoint((int) pAN_CtlPoint3.x, (int) pAN_CtlPoint3.y, true);
    }

    /**
     * Overriden method to reflect the current snapping state.
     */
    @Override
    public boolean isSnapping() {
        // A read-only page always reports snapping, even though enableSnapping() never turns it on
        // there.
        return this.isReadOnly() || super.isSnapping();
    }

    /**
     * Overriden method for snapping enablement to account for the current read
     * only state.
     * 
     * @param flag
     *            true to enable the snapping.
     */
    @Override
    public void enableSnapping(boolean flag) {
        super.enableSnapping(flag && !isReadOnly());
    }

    /**
     * Method to find the EntityPoints that have been measured for the given
     * entity.
     * 
     * @param vueEntity
     *            the given entity
     * @param flag
     *            if true check the parents of the given entityy too.
     * @return the entry that has been measured for this entity or null if nit
     *         found.
     */
    private EntityPoints findMeasureEntry(VueEntity vueEntity, boolean flag) {
        EntityPoints measurePoints = null;
        if (vueEntity == null || getEntityCount() == 0) {
            return null;
        }
        for (int i = 0; i < getEntityCount(); ++i) {
            measurePoints = getEntity(i);
            if (vueEntity.equals(measurePoints.getEntity())) {
                return measurePoints;
            }
        }
        if (flag) {
            // Without a direct match the search climbs through the parents and returns the nearest
            // measured ancestor, or null at the root.
            measurePoints = this.findMeasureEntry(vueEntity.getParent(), true);
            return measurePoints;
        }
        return null;
    }

    /**
     * Gets the index of the given entrypoints in the dialog table.
     * 
     * @param measurePoints
     *            the given EntityPoints
     * @return the row index from the table of measured entities.
     */
    private int indexOfEntry(EntityPoints measurePoints) {
        int n = 0;
        EntityPoints measurePoints2 = null;
        for (n = 0; measurePoints != null && n < getEntityCount(); ++n) {
            measurePoints2 = getEntity(n);
            // Entries are matched by entity equality, not by object identity.
            if (!measurePoints.getEntity().equals(measurePoints2.getEntity())) continue;
            return n;
        }
        return -1;
    }

    /**
     * Checks if the given entity is a surface entity.
     * 
     * @param vueEntity
     *            the entity
     * @return true if the given entity is a surface
     */
    private boolean isSurfaceEntity(VueEntity vueEntity) {
        switch (vueEntity.getType()) {
            case 2:
            case 3:
            case 4: {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the last built entity popup menu.
     * 
     * @return the popup menu.
     */
    protected CPopupMenu getPopupMenu() {
        return this.popupMenu;
    }

    /**
     * Create the popup menu with the current surface entity and all its parents
     * pointing out the items that have been measured.
     * 
     * @param vueEntity
     *            the given entity
     * @return the constructed popup menu.
     */
    private CPopupMenu buildPopupMenu(VueEntity vueEntity) {
        CMenuItem cMenuItem;
        int n = 0;
        CPopupMenu cPopupMenu = GUIFactory.createPopupMenu();
        VueEntity vueEntity2 = vueEntity;
        // The menu lists the entity and its ancestors upward while each one is a surface type 2 to
        // 4, so item n is n levels above the pick.
        while (vueEntity2 != null && this.isSurfaceEntity(vueEntity2)) {
            cMenuItem = GUIFactory.createMenuItem();
            cMenuItem.setName("000" + Integer.toString(n++));
            cMenuItem.setText(vueEntity2.toString());
            cMenuItem.addActionListener(this);
            if (this.findMeasureEntry(vueEntity2, false) != null) {
                Font font = cMenuItem.getFont();
                // Measured entries are shown in bold, two points larger than the default font, or
                // in 14-point Dialog bold when no font is set.
                Font font2 = font == null ? new Font("Dialog", 1, 14) : new Font(font.getName(), 1, font.getSize() + 2);
                cMenuItem.setFont(font2);
            }
            cPopupMenu.add(cMenuItem);
            vueEntity2 = vueEntity2.getParent();
        }
        return cPopupMenu;
    }

    /**
     * Gets the dialog title.
     * 
     * @return the title
     */
    public String getTitle() {
        return getString("SURFACE");
    }

    /**
     * Set the dialog read-only mode. Enables/disables the cumulative checkbox,
     * the units combo and the snapping mode buttons.
     * 
     * @param flag
     *            true to make the dialog read-only.
     */
    public void setReadOnly(boolean flag) {
        super.setReadOnly(flag);
        cumulativeBox.setEnabled(!flag);
        unitCombo.setEnabled(!flag);
        faceRadio.setEnabled(!flag);
        entityRadio.setEnabled(!flag);
    }

    /**
     * Overriden ItemListener usedfor the combo units. Notifies the measure
     * event when the unit changes and entities have been measured.
     * 
     * @param itemEvent
     *            the given dialog event.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        // The unit change is published only once something has been measured; a failure is
        // reported but never propagates out of the listener.
        if (itemEvent.getSource() == unitCombo && this.getEntityCount() > 0) {
            try {
                notifyMeasureEvent(buildMeasureInfo());
            } catch (Exception exception) {
                Messages.error("Failed to create measure info", exception);
            }
        }
    }
}
