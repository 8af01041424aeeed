/*
 * Keeps a list of the 3D controller's coordinate systems in step with that set. Every handled
 * button press and every onCoordinateSystemChanged rebuilds the list through updateDisplay.
 * updateDisplay re-selects the previously listed system by id and then re-runs valueChanged to
 * enable the buttons. m_selected caches the active system as of the last rebuild;
 * isActiveSystemSelected and the bold rendering compare against it, not against the list
 * selection. Static accessors let the renderer and click listener reach the list, label cache,
 * fonts and buttons.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.CoordinateSystem;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CList;
import com.melsanor.gui.event.CListSelectionListener;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue3d.VueCoordinateSystem;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.util.Util;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vueframe.VueFrame;

import java.awt.Font;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Modeless list of the coordinate systems of the 3D model, the active one in bold. New makes a
 * system at the frame of the selected entity (origin at its centre), Delete removes one (not the
 * global system), Toggle shows or hides its trihedron, Set active (or a double click) activates
 * it. The names of the systems with a trihedron are drawn at their origins.
 */
public class SMVueCoordinateSystemDialog extends VueBasicDialog implements CListSelectionListener {
    /**
     * The order fixes the indices used by buttonPressed, valueChanged and setReadOnly: 0 close, 1
     * help, 2 new, 3 delete, 4 toggle, 5 set active.
     */
    private static final String[] BUTTONS = { "CLOSE", "HELP", "NEW_LABEL", "DELETE", "TOGGLE", "SET_ACTIVE" };
    private final CList m_list = GUIFactory.createList();
    /**
     * Emptied on every updateDisplay because the list items are rebuilt; it is filled only through
     * getLabelCache.
     */
    private final Hashtable m_labels = new Hashtable();
    /**
     * The active system at the last updateDisplay, not the system picked in the list;
     * setSelectedSystem can also replace it.
     */
    private CoordinateSystem m_selected;

    public SMVueCoordinateSystemDialog(VueFrame frame) {
        super(frame, "COORDINATE_SYSTEMS", BUTTONS, null, false);
        setModal(false);
        m_list.setCellRenderer(new SMVueCoordinateSystemRenderer(this));
        m_list.addMouseListener(new CoordinateSystemClickListener(this));
        m_list.addListSelectionListener(this);
    }

    /** The system picked in the list enables Delete and Set active as it may. */
    public void valueChanged(EventObject e) {
        CoordinateSystem listed = getListed();
        // Set active stays disabled while nothing is listed, because isActiveSystemSelected
        // returns true for a null pick.
        getButton(5).setEnabled(!isReadOnly() && !isActiveSystemSelected(this));
        // Id 0 is the global system, which Delete never removes and which delete falls back to as
        // the active system.
        getButton(3).setEnabled(!isReadOnly() && listed != null && listed.getID() != 0);
    }

    protected void buildContent() {
        super.buildContent();
        setContent(GUIFactory.createScrollPane(m_list));
    }

    public void open() {
        updateDisplay(this);
        show();
    }

    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // Starting at 2 leaves Close and Help alone; enabling is coarse here, and the next
        // valueChanged narrows Delete and Set active again.
        for (int i = 2; i < BUTTONS.length; i++)
            getButton(i).setEnabled(!readOnly);
    }

    public void onCoordinateSystemChanged() {
        updateDisplay(this);
    }

    private Vue3DController ctl() {
        return getVueBean().getController().get3DController();
    }

    private CoordinateSystem getListed() {
        EntityListItem item = (EntityListItem) m_list.getSelectedValue();
        return item == null ? null : item.coordinateSystem;
    }

    protected void buttonPressed(int index) {
        VueCoordinateSystem systems = getSystemController(this);
        CoordinateSystem cs = getListed();
        // Close, Help and New work without a picked system; the other buttons return early when
        // none is picked, skipping the refresh and redraw below.
        if (index == 0)
            close();
        else if (index == 1)
            getFrame().showHelp();
        else if (index == 2)
            create(systems);
        else if (cs == null)
            return;
        else if (index == 3 && cs.getID() != 0)
            delete(systems, cs);
        else if (index == 4)
            cs.displayTrihedron(!cs.isTrihedronDisplayed());
        else if (index == 5)
            systems.setActiveSystem(cs.getID());
        // Rebuilds after every button that gets here, including Close and Help, so the list and
        // buttons match the changed set; the redraw shows new trihedra and name labels.
        updateDisplay(this);
        getVueBean().getViewer().redraw();
    }

    /** Adds a system at the frame of the first selected entity, named by the user. */
    private void create(VueCoordinateSystem systems) {
        VueEntity[] selection = ctl().getSelector().get();
        // Without a selected entity there is no frame to place the system at, so no name is asked
        // for.
        if (selection == null || selection.length == 0)
            return;
        String name = GUIFactory.createOptionPane().showInputDialog(this, getResourceString("NAME"), getResourceString("NEW_LABEL"), 3);
        // A cancelled dialog (null) or an empty name adds nothing.
        if (name == null || name.length() == 0)
            return;
        // The new id is one above the largest present; for example, ids 0, 2 and 5 give 6, and an
        // empty set gives 1.
        int id = 0;
        for (Enumeration e = systems.get(); e.hasMoreElements();)
            id = Math.max(id, ((CoordinateSystem) e.nextElement()).getID());
        com.melsanor.core.HMatrix frame = selection[0].getEntityTransform().getCompleteTransform(null);
        // The bounding-box centre is mapped through the entity's complete transform and passed to
        // translate, so the new origin lands at the entity's centre.
        frame.translate(frame.transform(selection[0].getEntityInfo().getBoundingBox(null).center(), null), true);
        systems.add(new CoordinateSystem(id + 1, name, frame));
    }

    private void delete(VueCoordinateSystem systems, CoordinateSystem cs) {
        // set replaces the whole set, so it is given every system except the one whose id matches.
        Vector kept = new Vector();
        for (Enumeration e = systems.get(); e.hasMoreElements();) {
            CoordinateSystem c = (CoordinateSystem) e.nextElement();
            if (c.getID() != cs.getID())
                kept.addElement(c);
        }
        CoordinateSystem[] array = new CoordinateSystem[kept.size()];
        kept.copyInto(array);
        CoordinateSystem active = systems.getActiveSystem();
        // If the deleted system was active, or none is active, the global system (id 0) becomes
        // active.
        systems.set(array, new Integer(active == null || active.getID() == cs.getID() ? 0 : active.getID()));
    }

    /** Writes the names of the systems showing their trihedron at their origins. */
    public void draw(Graphics g) {
        for (Enumeration e = getSystemController(this).get(); e.hasMoreElements();) {
            CoordinateSystem cs = (CoordinateSystem) e.nextElement();
            if (cs.isTrihedronDisplayed()) {
                PAN_CtlPoint p = ctl().worldToClient(cs.getPosition(null), null);
                // The name sits 4 pixels right of and above the projected origin so it doesn't
                // cover the trihedron.
                g.drawString(cs.getName(), (int) p.x + 4, (int) p.y - 4);
            }
        }
    }

    static CList getSystemList(SMVueCoordinateSystemDialog dialog) {
        return dialog.m_list;
    }

    static VueCoordinateSystem getSystemController(SMVueCoordinateSystemDialog dialog) {
        return dialog.ctl().getCoordinateSystem();
    }

    static void setSelectedSystem(SMVueCoordinateSystemDialog dialog, CoordinateSystem cs) {
        dialog.m_selected = cs;
    }

    /** Lists the systems in id order and enables the buttons for the one picked. */
    static void updateDisplay(SMVueCoordinateSystemDialog dialog) {
        // Read before setListData replaces the items, which would lose the current pick.
        CoordinateSystem listed = dialog.getListed();
        VueCoordinateSystem systems = getSystemController(dialog);
        dialog.m_selected = systems.getActiveSystem();
        Vector items = new Vector();
        for (Enumeration e = systems.get(); e.hasMoreElements();)
            items.addElement(new EntityListItem(dialog, (CoordinateSystem) e.nextElement(), null, null));
        EntityListItem[] sorted = new EntityListItem[items.size()];
        items.copyInto(sorted);
        // Merge sort is stable, so items that compare equal keep their enumeration order.
        Util.sort(sorted, "MergeSort");
        dialog.m_labels.clear();
        dialog.m_list.setListData(sorted);
        // Matches by id rather than identity because the items are new wrappers; a deleted system
        // leaves nothing picked.
        for (int i = 0; listed != null && i < sorted.length; i++)
            if (sorted[i].coordinateSystem.getID() == listed.getID())
                dialog.m_list.setSelectedIndex(i);
        // A null event is fine because valueChanged ignores its argument.
        dialog.valueChanged(null);
    }

    static CButton getButton(SMVueCoordinateSystemDialog dialog, int index) {
        return dialog.getButton(index);
    }

    /** True when the system picked in the list is the active one (or none is picked). */
    static boolean isActiveSystemSelected(SMVueCoordinateSystemDialog dialog) {
        CoordinateSystem listed = dialog.getListed();
        // && binds tighter than ||, so a null pick gives true; otherwise the ids must match a
        // non-null active system.
        return listed == null || dialog.m_selected != null && listed.getID() == dialog.m_selected.getID();
    }

    static Hashtable getLabelCache(SMVueCoordinateSystemDialog dialog) {
        return dialog.m_labels;
    }

    /** The active system, drawn in bold. */
    static CoordinateSystem getSelectedCoordinateSystem(SMVueCoordinateSystemDialog dialog) {
        return dialog.m_selected;
    }

    static Font getBaseFont(SMVueCoordinateSystemDialog dialog) {
        return dialog.m_list.getFont();
    }

    static Font deriveFont(SMVueCoordinateSystemDialog dialog, CLabel label, Font font, int style) {
        // A null font falls back to the label's own font before the style is applied.
        return (font != null ? font : label.getFont()).deriveFont(style);
    }
}
