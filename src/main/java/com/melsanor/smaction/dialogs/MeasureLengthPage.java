/*
 * Measures edges picked in the view. Each edge counts as the distance between opposite corners of
 * its bounding box, after both corners go through the entity's complete transform. Without the
 * cumulative box only one edge is held at a time. With it, every edge picked adds to the total in
 * the single length field.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CCheckBox;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.units.UnitTextField;

/**
 * Length of the picked (straight) edges: the distance between the ends, the diagonal of the
 * edge's box. With the cumulative box the lengths of the edges picked add up.
 */
public class MeasureLengthPage extends MeasurePage {
    private final CCheckBox m_cumulative = createCheckBox("CUMULATIVE");
    private final UnitTextField m_length;

    public MeasureLengthPage(VueBasicDialog dialog) {
        super(dialog);
        addUnits(getPanel(), 1);
        m_length = addField(getPanel(), "LENGTH", 1);
        getPanel().add(m_cumulative);
    }

    public String getTitle() {
        return getString("LENGTH");
    }

    /** Edges. */
    public short[] getCurrentTypes() {
        return new short[] { 1 };
    }

    protected int getEntityLimit() {
        // A limit of 1 makes MeasurePage.addEntity clear the previous edge before adding the next
        // one, while Integer.MAX_VALUE lets the picks pile up.
        return m_cumulative.isSelected() ? Integer.MAX_VALUE : 1;
    }

    protected void measure() {
        double total = 0;
        for (int i = 0; i < getEntityCount(); i++) {
            VueEntity e = getEntity(i).getEntity();
            PAN_CtlRange box = e.getEntityInfo().getBoundingBox(null);
            HMatrix m = e.getEntityTransform().getCompleteTransform(null);
            // Corners are transformed before the distance is taken, so the length is in world
            // space. For example, corners (0,0,0) and (3,4,0) under an identity transform add 5 to
            // the total.
            total += m.transform(box.min, null).distanceFrom(m.transform(box.max, null));
        }
        show(m_length, total);
        super.measure();
    }

    public void clear(boolean flag) {
        super.clear(flag);
        m_length.clear();
    }
}
