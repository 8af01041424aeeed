package com.melsanor.smaction.dialogs.units.event;

import java.util.EventObject;

/** A unit chosen for a unit type (Units types), passed to the bindings of a unit group. */
public class UnitChangeEvent extends EventObject {
    private final int m_type;
    private final int m_unit;

    /** component is the GUI component the unit was chosen in. */
    public UnitChangeEvent(Object source, int type, int unit, Object component) {
        super(source);
        m_type = type;
        m_unit = unit;
    }

    public int getUnitType() {
        return m_type;
    }

    /** The unit of the sub-type at the position (from 1); 65535 (unknown) past the first. */
    public int getUnit(int position) {
        // Only one unit is carried, so every position but 1, including 0, gives 65535.
        return position == 1 ? m_unit : 65535;
    }
}
