package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CTabbedPane;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Graphics;
import java.util.EventObject;
import java.util.Vector;

/**
 * Modeless 3D measure dialog: one tab per measure page (0 distance, 1 minimum distance, 2 length,
 * 3 arc, 4 angle, 5 surface, 6 vertex). The page shown snaps the picks in the view. The change
 * listeners hear of tab changes and pass them back to stateChanged. Buttons: reset, close, help.
 */
public class MeasureDialog extends VueBasicDialog {
    /**
     * The order gives buttonPressed its indices: 0 reset, 1 close, any other help.
     */
    private static final String[] BUTTONS = { "RESET", "CLOSE", "HELP" };
    /**
     * Listeners are kept so that those added before the tabs exist are attached in
     * createComponents.
     */
    private final Vector m_listeners = new Vector();
    private CTabbedPane m_tabs;
    private MeasurePage[] m_pages;
    private MeasurePage m_active;
    private int m_index;

    public MeasureDialog(VueFrame frame) {
        super(frame, "MEASURE", BUTTONS, null, false);
        setModal(false);
    }

    protected void buildContent() {
        super.buildContent();
        createComponents();
        buildLayout();
    }

    /** Makes the tabs of the pages. */
    protected void createComponents() {
        m_tabs = GUIFactory.createTabbedPane();
        m_pages = createPages();
        for (int i = 0; i < m_pages.length; i++) {
            ((Component) m_pages[i].getPanel()).setName(m_pages[i].getTitle());
            m_tabs.add(m_pages[i].getPanel());
        }
        for (int i = 0; i < m_listeners.size(); i++)
            m_tabs.addChangeListener((CChangeListener) m_listeners.elementAt(i));
    }

    protected MeasurePage[] createPages() {
        // The order sets the tab indices of the class comment, which setSelectedIndex and the page
        // index sent to peers use.
        return new MeasurePage[] { new MeasureDistancePage(this), new MinDistancePage(this), new MeasureLengthPage(this),
                new MeasureArcPage(this), new MeasureAnglePage(this), new MeasureSurfacePage(this),
                new VertexCoordinatesPage(this) };
    }

    protected void buildLayout() {
        setContent(m_tabs);
    }

    public void addChangeListener(CChangeListener listener) {
        m_listeners.addElement(listener);
        // Before buildContent the listener is only stored; createComponents attaches it later.
        if (m_tabs != null)
            m_tabs.addChangeListener(listener);
    }

    /** Shows the dialog at the page (read-only for a collaboration peer). */
    public void open(boolean readOnly, int index) {
        show();
        setSelectedIndex(index, readOnly);
    }

    public int getSelectedIndex() {
        return m_index;
    }

    public void setSelectedIndex(int index) {
        // The new page keeps the shown page's read-only state.
        setSelectedIndex(index, getSelectedPage() != null && getSelectedPage().isReadOnly());
    }

    public void setSelectedIndex(int index, boolean readOnly) {
        ensureInitialized();
        // Set before activate, whose updateSnapOptions keeps snapping off on a read-only page.
        m_pages[index].setReadOnly(readOnly);
        m_tabs.setSelectedIndex(index);
        activate();
    }

    public MeasurePage getSelectedPage() {
        // m_index stays 0 until activate runs, so this is the first page until then.
        return m_pages == null ? null : m_pages[m_index];
    }

    /** The page of the tab shown takes over the snapping. */
    private void activate() {
        Component shown = m_tabs.getSelectedComponent();
        // The index comes from the shown panel, so user tab changes and setSelectedIndex end the
        // same way.
        for (int i = 0; i < m_pages.length; i++)
            if (m_pages[i].getPanel() == shown)
                m_index = i;
        // Only a different previous page loses snapping; activating the same page again leaves it
        // on.
        if (m_active != null && m_active != m_pages[m_index])
            m_active.enableSnapping(false);
        m_active = m_pages[m_index];
        m_active.enableSnapping(true);
        m_active.updateSnapOptions();
    }

    /** A tab change, passed back by a change listener. */
    public void stateChanged(EventObject e) {
        activate();
    }

    public void reset() {
        getSelectedPage().reset();
    }

    public void close() {
        if (m_active != null) {
            // Snapping is turned off and the page's entities and highlights are dropped before the
            // dialog goes.
            m_active.enableSnapping(false);
            m_active.clear(false);
        }
        super.close();
    }

    protected void buttonPressed(int index) {
        if (index == 0)
            reset();
        else if (index == 1)
            close();
        else
            getFrame().showHelp();
    }

    /** The point the page's snap tool snapped to last (for the dimension markups), or null. */
    public PAN_CtlPoint getPoint() {
        return getSelectedPage() == null ? null : getSelectedPage().getSnapTool().getPoint();
    }

    public void draw(Graphics g) {
        getSelectedPage().draw(g);
    }

    public void onEntityChanged() {
        getSelectedPage().onEntityChanged();
    }

    public void onCoordinateSystemChanged() {
        getSelectedPage().onCoordinateSystemChanged();
    }

    public void onSelectionChanged() {
        getSelectedPage().onSelectionChanged();
    }

    /** Markup visibility changed: the page snaps again as it may. */
    public void onMarkupEvent(MarkupEvent e) {
        getSelectedPage().updateSnapOptions();
    }

    /** The markup entities were selected again: the page snaps again. */
    public void handleMarkupEvent(MarkupEvent e) {
        getSelectedPage().updateSnapOptions();
    }
}
