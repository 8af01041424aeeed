package com.melsanor.smaction.dialogs;

import com.melsanor.core.DialogState;
import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CChangeListener;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CSlider;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.view.ViewContainer;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.util.EventObject;
import java.util.Hashtable;

import javax.media.opengl.glu.GLU;

/**
 * Explodes the selected assemblies (the whole model without a selection). The level (0 to the
 * depth of the tree) moves each level of children away from the centre of its parent: level 1
 * doubles the distances of the first level, 1.5 adds half of it for the second level, and so on.
 * Animate runs the level to its end (or back to 0); lines join the parts to their places.
 * Closing puts the parts back.
 */
public class AssemblyExplodeDialog extends VueBasicDialog implements CChangeListener {
    private static final String[] BUTTONS = { "ANIMATE", "RESET", "CLOSE", "HELP" };
    private final CSlider m_level = GUIFactory.createSlider();
    private final GLU m_glu = new GLU();
    /** World offset of each entity moved, by entity and by id. */
    private final Hashtable m_offsets = new Hashtable();
    /**
     * Holds the same offset objects as m_offsets, keyed by Integer id.
     */
    private final Hashtable m_idOffsets = new Hashtable();
    /** Unexploded user transform and world centre by entity. */
    private final Hashtable m_original = new Hashtable();
    private final Hashtable m_centres = new Hashtable();
    private final ChildOverrideEntity m_root = new ChildOverrideEntity(this, null);
    private final AssemblyExplodeRenderer m_renderer = new AssemblyExplodeRenderer(this);
    private int m_depth;
    private boolean m_animating;

    public AssemblyExplodeDialog(VueFrame frame) {
        super(frame, "EXPLODE", BUTTONS, null, false);
        setModal(false);
        VueEntity[] selection = getView(this).getSelector().get();
        // A selection becomes the children of the root. Otherwise the root's own children, the
        // whole model, are used.
        if (selection != null && selection.length > 0)
            m_root.setOverrideChildren(selection);
        // The root's centre must be recorded before explode, which reads each parent's centre.
        m_centres.put(m_root, centre(m_root));
        m_depth = measure(m_root, 0);
        // The range is at least 0..1, so the slider stays usable when nothing can explode (depth
        // 0).
        m_level.setRealRange(0, Math.max(1, m_depth));
        m_level.addChangeListener(this);
    }

    /** Records the entities below e (at depth) and returns the depth of the deepest. */
    private int measure(VueEntity e, int depth) {
        VueEntity[] children = e.getChildren();
        int deepest = depth;
        for (int i = 0; children != null && i < children.length; i++) {
            if (!isExplodable(this, children[i]))
                continue;
            // The unexploded transform is recorded once. Every level is composed from it, so moves
            // never accumulate.
            m_original.put(children[i], children[i].getEntityTransform().getUserTransform(null));
            m_centres.put(children[i], centre(children[i]));
            // A child that moves but is not expanded counts as one level deeper.
            deepest = Math.max(deepest, isExpanded(this, children[i]) ? measure(children[i], depth + 1) : depth + 1);
        }
        return deepest;
    }

    /** The world centre of the box of e; the origin for an entity without a box (the model of nothing). */
    private static PAN_CtlPoint centre(VueEntity e) {
        PAN_CtlRange box = e.getEntityInfo().getBoundingBox(null);
        // The centre is in world coordinates and is taken before any explode.
        return box == null ? new PAN_CtlPoint() : e.getEntityTransform().getCompleteTransform(null).transform(box.center(), null);
    }

    protected void buildContent() {
        super.buildContent();
        CPanel panel = GUIFactory.createPanel(new BorderLayout());
        panel.add(createLabel("MIN_LABEL"), BorderLayout.WEST);
        panel.add(createLabel("MAX_LABEL"), BorderLayout.EAST);
        panel.add(m_level, BorderLayout.SOUTH);
        setContent(panel);
    }

    /** The GL view of the page, null on a page without a model. */
    private ViewContainer viewContainer() {
        return getVueBean().getViewContainer();
    }

    public void show() {
        // The overlay is added only when the dialog is not already showing.
        if (!isShowing() && viewContainer() != null)
            viewContainer().addOverlay(m_renderer);
        super.show();
    }

    public void close() {
        // Level 0 gives zero offsets for every part before the overlay is removed.
        applyExplodeLevel(this, 0);
        if (viewContainer() != null)
            viewContainer().removeOverlay(m_renderer);
        refreshView(this);
        super.close();
    }

    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        m_level.setEnabled(!readOnly);
        getButton(0).setEnabled(!readOnly);
        getButton(1).setEnabled(!readOnly);
    }

    public void stateChanged(EventObject e) {
        // While animating, slider changes are not applied here.
        if (!m_animating) {
            applyExplodeLevel(this, m_level.getRealValue());
            refreshView(this);
        }
    }

    protected void buttonPressed(int index) {
        switch (index) {
        case 0:
            double level = m_level.getRealValue();
            setAnimating(this, true);
            getButton(0).setEnabled(false);
            // Runs to the full depth from below it, otherwise back to 0. With depth 3, level 1.2
            // runs to 3 and level 3 runs to 0.
            getVueBean().getRootJobGroup().add(new AssemblyExplodeJob(this, "Explode", level < m_depth ? m_depth : 0, level));
            break;
        case 1:
            m_level.setRealValue(0);
            break;
        case 2:
            close();
            break;
        default:
            getFrame().showHelp();
        }
    }

    /** The state peers follow: command, and the level as a Double. */
    public DialogState getDialogState(int command) {
        return new DialogState(5, command, new Double(m_level.getRealValue()));
    }

    public void setDialogState(DialogState state) {
        // Data that is not a Double is ignored.
        if (state.getData() instanceof Double)
            m_level.setRealValue(((Double) state.getData()).doubleValue());
    }

    static Vue3DController getView(AssemblyExplodeDialog dialog) {
        return dialog.getVueBean().getController().get3DController();
    }

    static GLU getGlu(AssemblyExplodeDialog dialog) {
        return dialog.m_glu;
    }

    static VueEntity getRootEntity(AssemblyExplodeDialog dialog) {
        return dialog.m_root;
    }

    static CSlider getExplodeLevelField(AssemblyExplodeDialog dialog) {
        return dialog.m_level;
    }

    static Hashtable getEntityOffsets(AssemblyExplodeDialog dialog) {
        return dialog.m_offsets;
    }

    static Hashtable getIdOffsets(AssemblyExplodeDialog dialog) {
        return dialog.m_idOffsets;
    }

    /** Assemblies, parts and bodies move; PMI and wires stay. */
    static boolean isExplodable(AssemblyExplodeDialog dialog, VueEntity entity) {
        // Relies on the type codes of assemblies and parts being at most TYPE_BODY.
        return entity.getType() <= VueEntity.TYPE_BODY;
    }

    /** Whether the children of the entity explode too: those of assemblies and parts. */
    static boolean isExpanded(AssemblyExplodeDialog dialog, VueEntity entity) {
        return entity.getType() < VueEntity.TYPE_BODY;
    }

    static void refreshView(AssemblyExplodeDialog dialog) {
        if (dialog.viewContainer() != null)
            dialog.viewContainer().invalidateView();
        dialog.getVueBean().getViewer().redraw();
    }

    /** Moves the entities to the level. */
    static void applyExplodeLevel(AssemblyExplodeDialog dialog, double level) {
        dialog.explode(dialog.m_root, level, 1);
    }

    private void explode(VueEntity parent, double level, int depth) {
        VueEntity[] children = parent.getChildren();
        PAN_CtlPoint centre = (PAN_CtlPoint) m_centres.get(parent);
        // This depth's share of the level, from 0 to 1. Level 1.5 gives 1 at depth 1, 0.5 at depth
        // 2 and 0 at depth 3.
        double part = Math.max(0, Math.min(1, level - (depth - 1)));
        for (int i = 0; children != null && i < children.length; i++) {
            HMatrix original = (HMatrix) m_original.get(children[i]);
            // Entities not recorded by measure stay where they are, along with everything below
            // them.
            if (original == null)
                continue;
            // The offset is (child centre − parent centre) × part. With the parent at the origin,
            // a child centred at (10,0,0) and part 1, the offset is (10,0,0), which doubles the
            // distance.
            PAN_CtlPoint offset = new PAN_CtlPoint((PAN_CtlPoint) m_centres.get(children[i])).subtract(centre).scale(part);
            // Kept by entity and by id for getEntityOffsets and getIdOffsets.
            m_offsets.put(children[i], offset);
            m_idOffsets.put(new Integer(children[i].getID()), offset);
            HMatrix move = new HMatrix().translate(offset, true);
            children[i].getEntityTransform().setUserTransform(
                    PartAlignmentDialog.computeUserTransform(null, children[i], move).mult(original));
            if (isExpanded(this, children[i]))
                explode(children[i], level, depth + 1);
        }
    }

    static CButton getAnimateButton(AssemblyExplodeDialog dialog) {
        return dialog.getButton(0);
    }

    static void setAnimating(AssemblyExplodeDialog dialog, boolean animating) {
        dialog.m_animating = animating;
    }
}
