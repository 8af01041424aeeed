package com.melsanor.smaction;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.ViewState3D;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CMenuItem;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTableTree;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.tree.CMutableTreeNode;
import com.melsanor.jvue3d.VueCamera;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Named 3D views. "New view" keeps the camera, model orientation and extents of the 3D page
 * under a name the user gives; the views of the page are listed in a pane (with New and Delete
 * buttons) and in a sub menu (key SMVIEW_VIEWS); picking one moves the view to it in 600 ms.
 * Views are kept per page while the document is open.
 */
public class SMActionViewViews extends VueActionMultiMenu {
    /**
     * Name of the first item of each sub menu. View items take the view's name.
     */
    private static final String[] MENU_ITEM_NAMES = { "new view" };

    /** The views of the page by name. */
    private final Hashtable m_views = new Hashtable();
    /** The views (Vector of ViewInfo) by page. */
    private final Hashtable m_pageViews = new Hashtable();
    /** The sub menu by menu context. */
    private final Hashtable m_menus = new Hashtable();
    /**
     * Handles the New and Delete buttons and the "new view" menu item.
     */
    private final ViewsActionListener m_actions = new ViewsActionListener(this);
    private final ViewMenuListener m_menuListener = new ViewMenuListener(this);
    private CMutableTreeNode m_root;
    private CTableTree m_tree;
    private CPanel m_pane;
    private CButton[] m_buttons;
    /**
     * -1 while no 3D page is shown. updateApplication then disables the pane.
     */
    private int m_page = -1;

    public SMActionViewViews() {
        super("SMVIEW_VIEWS");
    }

    public void addViewToContext(Object context, String viewId) {
        if (context instanceof CMenu) {
            registerContext(context);
            CMenu menu = createMenu(Resources.nextPart(loadResourceStringBuffer("SMVIEW_VIEWS")));
            ((CMenu) context).add(menu);
            // Kept by context so that removeViewFromContext and updateMenu can find the sub menu.
            m_menus.put(context, menu);
            fillMenu(menu);
        } else if (context instanceof CToolBar) {
            registerContext(context);
            ((CToolBar) context).add(getPane(), true);
        }
    }

    public void removeViewFromContext(Object context) {
        CMenu menu = (CMenu) m_menus.remove(context);
        if (menu != null)
            ((CMenu) context).remove(menu);
        else if (context instanceof CToolBar && m_pane != null)
            ((CToolBar) context).remove(m_pane);
        unregisterContext(context);
    }

    /** The pane: the tree of views above the New and Delete buttons, made on first use. */
    private CPanel getPane() {
        // Built on first use. Until then m_root, m_tree and m_buttons are null, and the other
        // methods test for that.
        if (m_pane == null) {
            m_root = GUIFactory.createMutableTreeNode();
            m_root.setExpanded(true);
            m_tree = GUIFactory.createTableTree(m_root);
            m_tree.setRootVisible(false);
            String title = Resources.getText(Resources.nextPart(loadResourceStringBuffer("SMVIEW_VIEWS")));
            m_tree.setColumnTitles(new String[] { title });
            // Clicks on rows come to actionPerformed with the tree as source.
            m_tree.addActionListener(this);
            m_buttons = new CButton[] { button("NEW_LABEL"), button("DELETE") };
            CPanel buttons = GUIFactory.createPanel(new FlowLayout());
            buttons.add(m_buttons[0]);
            buttons.add(m_buttons[1]);
            m_pane = GUIFactory.createPanel(new BorderLayout());
            m_pane.add(GUIFactory.createScrollPane(m_tree), BorderLayout.CENTER);
            m_pane.add(buttons, BorderLayout.SOUTH);
            m_pane.setPreferredSize(new Dimension(221, 221));
            m_pane.setName(title);
            // Sets button states for the current page as soon as the buttons exist.
            updateApplication(this);
        }
        return m_pane;
    }

    private CButton button(String key) {
        CButton button = GUIFactory.createButton(Resources.getText(Resources.loadDialogString(key)));
        button.addActionListener(m_actions);
        return button;
    }

    private void fillMenu(CMenu menu) {
        ((java.awt.Container) menu).removeAll();
        menu.add(item(MENU_ITEM_NAMES[0], Resources.nextPart(loadResourceStringBuffer("SMVIEW_NEW_VIEW")), m_actions));
        // Hashtable keys come in no defined order, so the menu does not keep the order in which
        // views were made.
        for (Enumeration e = m_views.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            menu.add(item(name, name, m_menuListener));
        }
        // The menu is disabled without a performer, off a 3D page, or when the view is locked.
        menu.setEnabled(getPerformer() != null && getPerformer().is3dPage() && !isInClbModeAndViewLocked());
    }

    private CMenuItem item(String name, String text, java.awt.event.ActionListener listener) {
        CMenuItem item = GUIFactory.createMenuItem();
        setupAbstractButton(item, text != null ? text : name, null, null);
        item.setName(name);
        item.addActionListener(listener);
        return item;
    }

    /** A click on a row of the tree moves the view to that view. */
    public void actionPerformed(ActionEvent e) {
        // Events from other sources go to the base action handling.
        if (e.getSource() != m_tree) {
            super.actionPerformed(e);
            return;
        }
        CMutableTreeNode node = m_tree.getNodeAt(m_tree.getSelectedRow());
        // Only direct children of the root are view rows. Clicks are ignored while the view is
        // locked.
        if (node != null && node.getParentNode() == m_root && !isInClbModeAndViewLocked())
            restoreView(this, (ViewInfo) ((ViewTreeRow) node.getUserObject()).getUserObject());
    }

    public void onFileEvent(VueEvent e) {
        switch (e.getEvent()) {
        case 6:
            // Drops the views of every page. They last only while the document is open.
            m_pageViews.clear();
            m_page = -1;
            showPage(-1);
            break;
        case 1:
        case 4:
        case 17:
            // A page that is not 3D lists no views.
            showPage(getPerformer().is3dPage() ? getPerformer().getPage() : -1);
            break;
        }
    }

    /** Lists the views of the page (none for -1). */
    private void showPage(int page) {
        // Must be set before updateApplication reads it below.
        m_page = page;
        m_views.clear();
        if (m_root != null)
            while (m_root.getChildCount() > 0)
                m_root.remove(0);
        // The store is keyed by Integer page numbers, so it must be filled with Integer keys as
        // well.
        Vector views = (Vector) m_pageViews.get(new Integer(page));
        for (int i = 0; views != null && i < views.size(); i++) {
            ViewInfo vi = (ViewInfo) views.elementAt(i);
            m_views.put(vi.getName(), vi);
            // Tree rows are added only once the pane exists.
            if (m_root != null)
                addViewNode(this, vi);
        }
        if (m_tree != null)
            m_tree.update();
        updateMenu(this);
        updateApplication(this);
    }

    static Hashtable getViews(SMActionViewViews v) {
        return v.m_views;
    }

    static Hashtable getPageViews(SMActionViewViews v) {
        return v.m_pageViews;
    }

    /**
     * Returns the same table as getPageViews.
     */
    static Hashtable getViewStore(SMActionViewViews v) {
        return v.m_pageViews;
    }

    static String[] getMenuItemNames() {
        return MENU_ITEM_NAMES;
    }

    /** The New and Delete buttons of the pane (made then when needed). */
    static CButton[] getButtons(SMActionViewViews v) {
        // Builds the pane if needed, so the returned buttons are never null.
        v.getPane();
        return v.m_buttons;
    }

    static CTableTree getTreeTable(SMActionViewViews v) {
        return v.m_tree;
    }

    static CMutableTreeNode getRootNode(SMActionViewViews v) {
        return v.m_root;
    }

    static Vue3DController get3DController(SMActionViewViews v) {
        return v.getPerformer().getController().get3DController();
    }

    /** A dialog string, or a frame string when the dialog bundle has none. */
    static String getString(SMActionViewViews v, String key) {
        String s = Resources.loadDialogString(key);
        // Falls back to the frame bundle when the dialog bundle has no string for the key.
        return Resources.getText(s != null ? s : Resources.loadFrameString(key));
    }

    static Object getParentFrame(SMActionViewViews v) {
        return v.getFrame().getOwnerFrame();
    }

    static Component getParentComponent(SMActionViewViews v) {
        return v.getPerformersGraphicSource();
    }

    /** The picture of the frame string of the key. */
    static CIcon getIcon(SMActionViewViews v, String key) {
        StringBuffer s = Resources.loadFrameStringBuffer(key);
        // The first part of the string is skipped. The icon path is the second part.
        Resources.nextPart(s);
        return v.getIconFromPath(Resources.nextPart(s));
    }

    /** Keeps the current view of the 3D page under the name. */
    static ViewInfo createView(SMActionViewViews v, String name) {
        Vue3DController ctl = get3DController(v);
        VueCamera camera = ctl.getCamera();
        int page = v.getPerformer().getPage();
        ViewInfo vi = new ViewInfo(name, new ViewState3D(page, ctl.getViewExtents(null), camera.getModelTransform(null),
                camera.getCameraPosition(null), camera.getCameraTargetPosition(null), camera.getCameraUpDirection(null), null,
                null), page);
        // A view with the same name replaces the earlier one. Only the current page's table is
        // updated here, not the page store.
        v.m_views.put(name, vi);
        return vi;
    }

    static void addViewNode(SMActionViewViews v, ViewInfo vi) {
        CMutableTreeNode node = GUIFactory.createMutableTreeNode();
        node.setUserObject(new ViewTreeRow(v, node, vi));
        v.m_root.add(node);
        // The parent must be set. actionPerformed accepts a row only when its parent node is
        // m_root.
        node.setParentNode(v.m_root);
        v.m_tree.update();
    }

    static void selectView(SMActionViewViews v, ViewInfo vi) {
        // Requires the pane to be built. Views are matched by identity.
        for (int i = 0; i < v.m_root.getChildCount(); i++) {
            CMutableTreeNode node = v.m_root.getChildNodeAt(i);
            if (((ViewTreeRow) node.getUserObject()).getUserObject() == vi)
                v.m_tree.setSelectedRow(v.m_tree.getRowForNode(node));
        }
    }

    static void updateMenu(SMActionViewViews v) {
        for (Enumeration e = v.m_menus.elements(); e.hasMoreElements();)
            v.fillMenu((CMenu) e.nextElement());
    }

    /** Rebuilds the sub menus, which drops the items of views gone. */
    static void removeMenuItem(SMActionViewViews v, String name) {
        // The name is not used. Menus are rebuilt from m_views, so the view must be removed from
        // m_views first.
        updateMenu(v);
    }

    /** Enables the pane on a 3D page whose view the user may change; Delete needs a view. */
    static void updateApplication(SMActionViewViews v) {
        if (v.m_buttons == null)
            return;
        boolean enabled = v.m_page >= 0 && !v.isInClbModeAndViewLocked();
        v.m_tree.setEnabled(enabled);
        v.m_buttons[0].setEnabled(enabled);
        // Delete also needs at least one view on the page.
        v.m_buttons[1].setEnabled(enabled && !v.m_views.isEmpty());
    }

    /** Takes the named view out of every page of the store. */
    static void removeView(SMActionViewViews v, Hashtable store, String name) {
        for (Enumeration e = store.elements(); e.hasMoreElements();) {
            Vector views = (Vector) e.nextElement();
            // Walks backwards so that removing an element does not skip the one after it.
            for (int i = views.size() - 1; i >= 0; i--)
                if (((ViewInfo) views.elementAt(i)).getName().equals(name))
                    views.removeElementAt(i);
        }
    }

    /** Moves the 3D view to the view in 600 ms (in a job of the performer). */
    static void restoreView(SMActionViewViews v, ViewInfo vi) {
        // A view kept for another page is ignored.
        if (vi == null || vi.getPage() != v.getPerformer().getPage())
            return;
        ViewState3D to = (ViewState3D) vi.getValue();
        Vue3DController ctl = get3DController(v);
        VueCamera camera = ctl.getCamera();
        HMatrix current = camera.getModelTransform(null);
        // The job gets the change from the current model transform to the target (target ×
        // current⁻¹) together with the current transform.
        HMatrix inverse = new HMatrix(current).invert();
        v.getPerformer().getRootJobGroup().add(new ViewTransitionJob(v, "View transition", System.currentTimeMillis(),
                camera.getCameraPosition(null), to.getCameraPosition(), camera.getCameraTargetPosition(null),
                to.getCameraTargetPosition(), camera.getCameraUpDirection(null), to.getCameraUpDirection(), camera,
                ctl.getViewExtents(null), new PAN_CtlRange(to.getViewExtents()), to.getModelTransform().mult(inverse), current));
    }

    /** The point a part t (0..1) of the way from a to b. */
    static PAN_CtlPoint interpolate(SMActionViewViews v, PAN_CtlPoint a, PAN_CtlPoint b, double t) {
        // t = 0 gives a and t = 1 gives b. For example, a = (0,0,0), b = (8,4,0), t = 0.25 gives
        // (2,1,0).
        return a.linearCombination(1 - t, b, t);
    }
}
