/*
 * Fills a combo with the coordinate systems held by the 3D controller and keeps m_systems in the
 * same order as the values passed to the combo, so a choice index maps straight back to a system.
 * update rebuilds that list and selects the active system; choiceAction makes the chosen system's
 * ID the active one.
 */
package com.melsanor.smaction;

import com.melsanor.core.CoordinateSystem;
import com.melsanor.jvue3d.VueCoordinateSystem;

import java.util.Enumeration;
import java.util.Vector;

/** Lists the coordinate systems of the 3D model; picking one makes it the active system. */
public class SMActionCoordinateSystemsCombo extends SMActionCombo {
    private final Vector m_systems = new Vector();

    public SMActionCoordinateSystemsCombo() {
        super("SMVIEW_USER_DEFINED_COORDINATE_SYSTEMS");
    }

    private VueCoordinateSystem getCoordinateSystem() {
        return getPerformer().getController().get3DController().getCoordinateSystem();
    }

    /** Refills the list from the model and selects the active system. */
    public void update() {
        VueCoordinateSystem systems = getCoordinateSystem();
        CoordinateSystem active = systems.getActiveSystem();
        // Cleared first so the vector and the combo's values always match index for index.
        m_systems.removeAllElements();
        // Stays -1 when there is no active system or none of the listed IDs matches it.
        int selected = -1;
        for (Enumeration e = systems.get(); e.hasMoreElements();) {
            CoordinateSystem cs = (CoordinateSystem) e.nextElement();
            // size() is read before addElement, so it is the index the system is about to get; an
            // active system third in the enumeration gets 2.
            if (active != null && cs.getID() == active.getID())
                selected = m_systems.size();
            m_systems.addElement(cs);
        }
        setValues(m_systems);
        setChoice(selected);
    }

    public void choiceAction(int index) {
        // Any index outside the vector, including -1, is ignored.
        if (index >= 0 && index < m_systems.size())
            getCoordinateSystem().setActiveSystem(((CoordinateSystem) m_systems.elementAt(index)).getID());
    }
}
