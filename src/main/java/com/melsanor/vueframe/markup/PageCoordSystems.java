package com.melsanor.vueframe.markup;

import com.melsanor.core.CoordinateSystem;

import java.util.Vector;

/** The user coordinate systems of one page of a markup, and the system ids taken on it. */
public class PageCoordSystems {
    private final Vector m_systems = new Vector();
    private final Vector m_ids = new Vector();

    public PageCoordSystems(int page) {
    }

    public CoordinateSystem[] getSystems() {
        // The caller gets a copy, so the page's list cannot change through it.
        CoordinateSystem[] systems = new CoordinateSystem[m_systems.size()];
        m_systems.copyInto(systems);
        return systems;
    }

    /** True when no system of the page has the id of system and that id is not reserved. */
    public boolean isAvailable(CoordinateSystem system) {
        // An id is taken either by a reservation or by a system already on the page.
        if (m_ids.contains(new Integer(system.getID())))
            return false;
        for (int i = 0; i < m_systems.size(); i++)
            if (((CoordinateSystem) m_systems.elementAt(i)).getID() == system.getID())
                return false;
        return true;
    }

    /** Takes id on this page. */
    public void reserve(int id) {
        // Reserving the same id twice stores it once.
        if (!m_ids.contains(new Integer(id)))
            m_ids.addElement(new Integer(id));
    }
}
