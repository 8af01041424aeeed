/*
 * Shows the X, Y and Z of the start point of a single picked entity. measure maps that point
 * through the inverse of the active coordinate system's matrix, when such a system exists, and
 * shows the result in three unit fields. clear empties these fields along with the base page.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.CoordinateSystem;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.smaction.dialogs.units.UnitTextField;

/** Coordinates of a picked point in the active coordinate system. */
public class VertexCoordinatesPage extends MeasurePage {
    private final UnitTextField[] m_fields = new UnitTextField[3];

    public VertexCoordinatesPage(VueBasicDialog dialog) {
        super(dialog);
        addUnits(getPanel(), 1);
        String[] keys = { "X", "Y", "Z" };
        for (int i = 0; i < keys.length; i++)
            m_fields[i] = addField(getPanel(), keys[i], 1);
    }

    public String getTitle() {
        return getString("VERTEX");
    }

    public short[] getCurrentTypes() {
        return new short[] { 0, 1, 2, 3, 4 };
    }

    /**
     * With a limit of 1, getEntity(0) in measure is the only entity.
     */
    protected int getEntityLimit() {
        return 1;
    }

    protected void measure() {
        PAN_CtlPoint p = new PAN_CtlPoint(getEntity(0).getStartPoint());
        CoordinateSystem cs = getModelView().getCoordinateSystem().getActiveSystem();
        // The inverted matrix transforms p in place. With no active system, the untransformed
        // start point is shown.
        if (cs != null)
            cs.getMatrixData(null).invert().transform(p, p);
        show(m_fields[0], p.x);
        show(m_fields[1], p.y);
        show(m_fields[2], p.z);
        super.measure();
    }

    public void clear(boolean flag) {
        super.clear(flag);
        for (int i = 0; i < m_fields.length; i++)
            m_fields[i].clear();
    }
}
