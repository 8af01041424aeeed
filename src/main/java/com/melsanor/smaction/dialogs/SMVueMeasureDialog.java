package com.melsanor.smaction.dialogs;

import com.melsanor.common.SMColorsConfiguration;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.smaction.mouseTools.SnapTool;
import com.melsanor.vueframe.VueFrame;

import java.awt.Graphics;
import java.awt.event.ActionEvent;

/**
 * Modeless dialog picking points in the 3D view with a SnapTool: the kind of entity to snap to
 * is chosen by the subclass; each pick goes to onEntityPicked and is marked in the view.
 * Buttons (by default): reset, close, help, handled by handleCommand.
 */
public class SMVueMeasureDialog extends VueBasicDialog {
    private static final String[] BUTTONS = { "RESET", "CLOSE", "HELP" };
    private final SnapTool m_snap;
    private EntityInfo m_picked;

    /** A dialog titled by the text, with the buttons given (reset, close and help when null). */
    public SMVueMeasureDialog(VueFrame frame, String title, String[] buttonKeys, String[] moreKeys) {
        // The null key means the title comes from the text given, set on the next line, and not
        // from resources.
        super(frame, null, buttonKeys != null ? buttonKeys : BUTTONS, moreKeys, false);
        setTitle(title);
        setModal(false);
        // One snap tool per dialog; it picks only between setMeasureEnabled(true) and close.
        m_snap = new SnapTool(getVueBean(), this);
    }

    protected void buildContent() {
        super.buildContent();
        buildLayout();
    }

    /** Lays out the content; subclasses add their controls. */
    protected void buildLayout() {
    }

    /** Shows the dialog and starts picking. */
    public void open(boolean modal) {
        // open may make the dialog modal, though the constructor makes it modeless.
        setModal(modal);
        setMeasureEnabled(true);
        show();
    }

    public void close() {
        // Picking stops before the dialog closes, so the snap tool is idle while the dialog is
        // hidden.
        setMeasureEnabled(false);
        super.close();
    }

    public SnapTool getSnapTool() {
        return m_snap;
    }

    /** Starts or stops the picking of the dialog. */
    public void setMeasureEnabled(boolean enabled) {
        m_snap.setActive(enabled);
    }

    /** Snaps to the entity kind (SnapTool kinds; -1 none); true when the kind changed. */
    protected boolean selectSnapEntity(short kind, boolean flag, byte mode) {
        short[] old = m_snap.getSnapTypes();
        // A negative kind snaps to nothing through an empty array; flag and mode are not used
        // here.
        m_snap.setSnapTypes(kind < 0 ? new short[0] : new short[] { kind });
        // Changed means going from none to a kind, or a first old kind different from the new one:
        // old {3} with kind 3 gives false, and old empty with kind -1 gives false.
        return old == null || old.length == 0 ? kind >= 0 : old[0] != kind;
    }

    /** As selectSnapEntity; completeness is the SnapTool's own. */
    protected boolean setEntitySelection(short kind, boolean flag, byte mode, int complete) {
        return selectSnapEntity(kind, flag, mode);
    }

    /** A pick of the snap tool goes to onEntityPicked. */
    protected void dialogAction(ActionEvent e) {
        // Only picks, whose source is an EntityInfo, are handled; other actions are ignored.
        if (e.getSource() instanceof EntityInfo)
            onEntityPicked((EntityInfo) e.getSource(), true);
    }

    /** Keeps the pick (selected) or forgets it, and shows the mark; returns the picks kept. */
    protected int onEntityPicked(EntityInfo info, boolean selected) {
        // One pick at most is kept; a new one replaces the old.
        m_picked = selected ? info : null;
        getVueBean().getViewer().redraw();
        return m_picked == null ? 0 : 1;
    }

    /** Forgets the pick. */
    public void reset() {
        onEntityPicked(null, false);
    }

    /** Marks the point picked. */
    public void draw(Graphics g) {
        // Nothing is drawn without a pick, or with a pick that has no snap point.
        if (m_picked == null || m_picked.getSnapPoint() == null)
            return;
        PAN_CtlPoint p = getVueBean().getController().get3DController().worldToClient(m_picked.getSnapPoint(), null);
        g.setColor(SMColorsConfiguration.getColor(getVueBean().getProfile(), SMColorsConfiguration.MEASURE));
        // An 8-pixel circle centred on the picked point.
        g.drawOval((int) p.x - 4, (int) p.y - 4, 8, 8);
    }

    protected void buttonPressed(int index) {
        handleCommand(index);
    }

    /** 0 reset, 1 close, 2 help. */
    protected void handleCommand(int command) {
        if (command == 0)
            reset();
        else if (command == 1)
            close();
        else if (command == 2)
            getFrame().showHelp();
    }
}
