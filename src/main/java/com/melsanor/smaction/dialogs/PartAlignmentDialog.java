package com.melsanor.smaction.dialogs;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.util.RayTraceQuery;
import com.melsanor.smaction.SMActionPartAlignment;
import com.melsanor.smaction.mouseTools.SnapTool;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Aligns a part on another. The user picks a face or edge of the reference part, then one of
 * the part to move; the table offers parallel and perpendicular (of the face normals or edge
 * directions), concentric (edge centres) and coincident (picked points). Apply turns and moves
 * the second part (its bodies) in 500 ms; Reset puts it back and starts over.
 */
public class PartAlignmentDialog extends VueBasicDialog {
    private static final String[] BUTTONS = { "APPLY", "RESET", "CLOSE", "HELP" };
    /** Runs the alignment animation; null when none runs. */
    Timer animationTimer;
    private final SnapTool m_snap;
    private final Vector m_rows = new Vector();
    private final CTable m_table = GUIFactory.createTable();
    private final CLabel[] m_labels = { GUIFactory.createLabel(), GUIFactory.createLabel() };
    /** The two picks: entity, point, direction. */
    private final VueEntity[] m_entities = new VueEntity[2];
    private final PAN_CtlPoint[] m_points = new PAN_CtlPoint[2];
    private final PAN_CtlPoint[] m_directions = new PAN_CtlPoint[2];
    /** The part (or body) of the second pick, which moves. */
    private VueEntity m_part;
    private VueEntity[] m_moved;
    private HMatrix[] m_original;
    private boolean m_applied;

    public PartAlignmentDialog(VueFrame frame, SMActionPartAlignment action) {
        super(frame, "PART_ALIGNMENT", BUTTONS, null, false);
        setModal(false);
        m_snap = new SnapTool(getVueBean(), this);
        m_snap.setSnapTypes(new short[] { 1, 4 });
        m_table.setModel(new PartAlignmentTableModel(this, m_rows, getDialogStrings(new String[] { "TYPE", "APPLY" })));
    }

    protected void buildContent() {
        super.buildContent();
        CPanel picks = GUIFactory.createPanel(new StackLayout(1, 5, 5, 5));
        picks.add(createLabeledField("FIRST_ENTITY", m_labels[0]));
        picks.add(createLabeledField("SECOND_ENTITY", m_labels[1]));
        CPanel panel = GUIFactory.createPanel(new BorderLayout(5, 5));
        panel.add(picks, BorderLayout.NORTH);
        panel.add(GUIFactory.createScrollPane(m_table), BorderLayout.CENTER);
        setContent(panel);
        updateControls(this);
    }

    public void show() {
        super.show();
        m_snap.setActive(true);
    }

    public void close() {
        m_snap.setActive(false);
        super.close();
    }

    /** A pick: the first goes to the reference, the second to the part to move. */
    protected void dialogAction(ActionEvent e) {
        // Picks are ignored while the animation runs.
        if (!(e.getSource() instanceof EntityInfo) || animationTimer != null)
            return;
        EntityInfo info = (EntityInfo) e.getSource();
        // Slot 0 when there is no pick yet or both are taken, so a third pick starts over;
        // otherwise slot 1.
        int i = m_entities[0] == null || m_entities[1] != null ? 0 : 1;
        if (i == 0)
            clear();
        RayTraceQuery q = (RayTraceQuery) info.getOptions();
        m_entities[i] = info.getEntity();
        m_points[i] = info.getHitPoint();
        // For a face the direction is its normal, otherwise its direction. It may be null, and
        // then no turning rows are offered.
        m_directions[i] = info.getEntity().getType() == VueEntity.TYPE_FACE ? q.getHitPoint2(info.getEntity(), null)
                : q.getHitPoint3(info.getEntity(), null);
        m_labels[i].setText(info.getEntity() + " (" + getEntityTypeName(this, info.getEntity().getType()) + ")");
        if (i == 1) {
            // Parallel (0) and perpendicular (1) need both directions. Only parallel starts
            // checked.
            int[] types = m_directions[0] != null && m_directions[1] != null ? new int[] { 0, 1 } : new int[0];
            for (int t = 0; t < types.length; t++)
                m_rows.addElement(new PartAlignmentEntry(this, types[t], m_entities[0], m_entities[1], t == 0));
            // Concentric needs two edges.
            if (m_entities[0].getType() == VueEntity.TYPE_EDGE && m_entities[1].getType() == VueEntity.TYPE_EDGE)
                m_rows.addElement(new PartAlignmentEntry(this, 2, m_entities[0], m_entities[1], false));
            // Coincident is always offered and starts checked.
            m_rows.addElement(new PartAlignmentEntry(this, 3, m_entities[0], m_entities[1], true));
        }
        m_table.updateLayout();
        updateControls(this);
    }

    private void clear() {
        m_entities[0] = m_entities[1] = null;
        m_labels[0].setText("");
        m_labels[1].setText("");
        m_rows.removeAllElements();
        m_moved = null;
        m_applied = false;
    }

    protected void buttonPressed(int index) {
        switch (index) {
        case 0:
            apply();
            break;
        case 1:
            reset();
            break;
        case 2:
            close();
            break;
        default:
            getFrame().showHelp();
        }
    }

    /** Puts the moved part back and starts over. */
    public void reset() {
        if (animationTimer != null)
            animationTimer.stop();
        animationTimer = null;
        // m_original has one entry per moved entity, taken before the animation.
        for (int i = 0; m_moved != null && i < m_moved.length; i++)
            m_moved[i].getEntityTransform().setUserTransform(m_original[i]);
        clear();
        m_table.updateLayout();
        updateControls(this);
    }

    /** Starts the animation to the alignment of the checked rows. */
    private void apply() {
        // Checked rows compose into one world matrix in table order, each one acting after the
        // rows before it.
        HMatrix target = new HMatrix();
        PAN_CtlPoint moved = new PAN_CtlPoint(m_points[1]);
        for (int r = 0; r < m_rows.size(); r++) {
            PartAlignmentEntry entry = (PartAlignmentEntry) m_rows.elementAt(r);
            if (!entry.isSelected())
                continue;
            // Turns are about the second picked point, so moved stays where it is and later rows
            // can use it.
            if (entry.getType() < 2) {
                HMatrix turn = rotation(m_directions[1], m_directions[0], entry.getType() == 1);
                target = about(turn, moved).mult(target);
            } else {
                PAN_CtlPoint from = entry.getType() == 2 ? centre(m_entities[1]) : moved;
                PAN_CtlPoint to = entry.getType() == 2 ? centre(m_entities[0]) : m_points[0];
                // Moves by what is still missing after the earlier rows have moved from, so from
                // lands exactly on to.
                target.translate(new PAN_CtlPoint(to).subtract(target.transform(from, null)), false);
            }
        }
        m_part = m_entities[1];
        // Climbs from the picked face or edge to the nearest body or part, stopping at the root.
        while (m_part.getType() > VueEntity.TYPE_PART && m_part.getParent() != null && m_part.getType() != VueEntity.TYPE_BODY)
            m_part = m_part.getParent();
        // A body directly inside a part moves the whole part.
        if (m_part.getParent() != null && m_part.getParent().getType() == VueEntity.TYPE_PART)
            m_part = m_part.getParent();
        VueEntity root = getVueBean().getController().get3DController().getVueEntity();
        // Everything at or under m_part; the original user transforms are kept for Reset.
        m_moved = root.getDescendants(new UnalignedPartFilter(this));
        m_original = new HMatrix[m_moved == null ? 0 : m_moved.length];
        for (int i = 0; i < m_original.length; i++)
            m_original[i] = m_moved[i].getEntityTransform().getUserTransform(null);
        setApplied(this, true);
        updateControls(this);
        // Ticks every 20 ms.
        animationTimer = new Timer(20, new AlignmentAnimationListener(this, System.currentTimeMillis(), m_moved, target, m_original));
        animationTimer.start();
    }

    /** The rotation turning direction a onto b (or onto the nearest direction normal to b). */
    private static HMatrix rotation(PAN_CtlPoint a, PAN_CtlPoint b, boolean perpendicular) {
        PAN_CtlPoint u = new PAN_CtlPoint(a).normalize();
        PAN_CtlPoint v = new PAN_CtlPoint(b).normalize();
        if (perpendicular) {
            // Takes a less its part along b, which gives the direction normal to b nearest to a.
            PAN_CtlPoint w = new PAN_CtlPoint(u).add(v, -u.dot(v));
            // If a lies along b, any normal does: cross b with an axis not close to it. x is used
            // unless |b.x| ≥ 0.9.
            v = (w.norm() > 1e-9 ? w : v.cross(Math.abs(v.x) < 0.9 ? new PAN_CtlPoint(1, 0, 0) : new PAN_CtlPoint(0, 1, 0))).normalize();
        }
        else if (u.dot(v) < 0)
            v.scale(-1);
        PAN_CtlPoint axis = u.cross(v);
        // Directions already aligned: no turn.
        if (axis.norm() < 1e-9)
            return new HMatrix();
        // Clamped so that rounding just outside [-1, 1] cannot make acos return NaN.
        return new HMatrix().setMatrix(axis.normalize(), Math.acos(Math.max(-1, Math.min(1, u.dot(v)))));
    }

    /** The matrix m applied about the point p. */
    private static HMatrix about(HMatrix m, PAN_CtlPoint p) {
        HMatrix back = new HMatrix().translate(p, true);
        HMatrix to = new HMatrix().translate(new PAN_CtlPoint(p).scale(-1), true);
        // Applied right to left: the translation by -p, then m, then the translation by p.
        return back.mult(m).mult(to);
    }

    /** The world centre of the entity's box. */
    private static PAN_CtlPoint centre(VueEntity e) {
        return e.getEntityTransform().getCompleteTransform(null).transform(e.getEntityInfo().getBoundingBox(null).center(), null);
    }

    /** The user transform of the entity that moves it by the world transform m. */
    static HMatrix computeUserTransform(PartAlignmentDialog dialog, VueEntity entity, HMatrix m) {
        VueEntity parent = entity.getParent();
        // A root's user transform is the world transform itself.
        if (parent == null)
            return new HMatrix(m);
        HMatrix p = parent.getEntityTransform().getCompleteTransform(null);
        // Conjugates by the parent's world transform p: p⁻¹ · m · p.
        return new HMatrix(p).invert().mult(m).mult(p);
    }

    static String getEntityTypeName(PartAlignmentDialog dialog, int type) {
        return dialog.getResourceString(type == VueEntity.TYPE_FACE ? "FACE" : type == VueEntity.TYPE_EDGE ? "EDGE" : "VERTEX");
    }

    /** True for the entities that do not move: all but those of the second pick's part. */
    static boolean isExcludedEntity(PartAlignmentDialog dialog, VueEntity entity) {
        // Only entities at or under m_part move; m_part is null before the first Apply.
        for (VueEntity e = entity; e != null; e = e.getParent())
            if (e == dialog.m_part)
                return false;
        return true;
    }

    static void setApplied(PartAlignmentDialog dialog, boolean applied) {
        dialog.m_applied = applied;
    }

    /** Apply needs two picks, a checked row and no alignment applied since. */
    static void updateControls(PartAlignmentDialog dialog) {
        boolean checked = false;
        for (int i = 0; i < dialog.m_rows.size(); i++)
            checked |= ((PartAlignmentEntry) dialog.m_rows.elementAt(i)).isSelected();
        // Also disabled when read-only.
        dialog.getButton(0).setEnabled(checked && !dialog.m_applied && !dialog.isReadOnly());
    }
}
