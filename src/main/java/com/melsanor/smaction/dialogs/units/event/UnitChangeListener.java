package com.melsanor.smaction.dialogs.units.event;

import com.melsanor.smaction.dialogs.units.UnitBinding;

import java.util.Vector;

/** A group of unit bindings kept on the same units: a change in one is passed to the others. */
public class UnitChangeListener {
    private final Vector m_bindings = new Vector();

    public void addBinding(UnitBinding binding) {
        // A binding joins a group only once, so each change reaches it only once.
        if (!m_bindings.contains(binding))
            m_bindings.addElement(binding);
    }

    public void removeBinding(UnitBinding binding) {
        m_bindings.removeElement(binding);
    }

    /** Sets the unit of the type in every binding of the group. */
    public void setUnit(int type, int unit) {
        // The group itself is the source, so no binding is skipped.
        fireUnitChange(new UnitChangeEvent(this, type, unit, null));
    }

    /** Passes the change to every binding but its source. */
    public void fireUnitChange(UnitChangeEvent evt) {
        // This loops over a snapshot, so a handler may add or remove bindings while the change is
        // passed on.
        Object[] bindings = m_bindings.toArray();
        for (int i = 0; i < bindings.length; i++)
            if (bindings[i] != evt.getSource())
                ((UnitBinding) bindings[i]).onUnitChange(evt);
    }
}
