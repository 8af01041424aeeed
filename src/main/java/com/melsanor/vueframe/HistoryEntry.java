package com.melsanor.vueframe;

import com.melsanor.core.Property;
import com.melsanor.core.ViewState;

/** A view the frame can go back to: file, view state (page included) and open markups. */
class HistoryEntry {
    private final String m_fileName;
    private final ViewState m_viewState;
    private final Property[] m_properties;

    HistoryEntry(VueFrame frame, String fileName, ViewState viewState, Property[] properties) {
        m_fileName = fileName;
        m_viewState = viewState;
        // The array is kept as given, not copied. A caller that changes it later changes this
        // entry.
        m_properties = properties;
    }

    String getFileName() { return m_fileName; }
    ViewState getViewState() { return m_viewState; }
    /** The markup properties to reopen, or null when no markups were open. */
    Property[] getProperties() { return m_properties; }
}
