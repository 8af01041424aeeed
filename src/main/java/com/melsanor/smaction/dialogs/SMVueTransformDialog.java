/*
 * Transforms the selected entities by one world matrix built from the fields, relative to where
 * they stood at the last reset. reset captures each entity's user transform in m_base and the
 * selection's bounding-box centre in m_centre. applyFieldValues multiplies a per-entity adjustment
 * of that matrix onto the base, so applying the same fields twice gives the same pose rather than
 * doubling it. A timer repeats the held step button: it first fires after 400 ms, then every 100
 * ms. Static accessors let TransformButton and peers read the fields and steps and build matrices.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.DialogState;
import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CCheckBox;
import com.melsanor.gui.CIcon;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.CTimer;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.IconCache;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.util.Resources;
import com.melsanor.util.Util;
import com.melsanor.vueframe.VueFrame;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

/**
 * Modeless dialog transforming the selected entities: rotation about X, Y and Z (degrees), a
 * uniform scale and a translation (model units), all about the centre of the selection. The
 * fields hold the transform from where the entities were when selected; Apply sets it. The step
 * buttons (held down they repeat) add a step to the fields and apply them, or, with the mode box
 * off, move the entities by a step at once. Options sets the steps.
 */
public class SMVueTransformDialog extends VueBasicDialog {
    /**
     * Indices 0 apply, 1 reset, 2 options, 3 close, 4 help; buttonPressed blocks the first three
     * when read-only.
     */
    private static final String[] BUTTONS = { "APPLY", "RESET", "OPTIONS", "CLOSE", "HELP" };
    /** Flags of the step buttons: kind (rotate, scale, translate), axis (X, Y, Z), sign (- 1, + 2). */
    private static final int ROTATE = 0x4000, SCALE = 0x2000, TRANSLATE = 0x1000, X = 0x100, Y = 0x200, Z = 0x400;
    /**
     * Parallel to AXIS_NAMES: index i gives both the flag and the resource-key suffix of the same
     * axis.
     */
    private static final int[] AXES = { X, Y, Z };
    private static final String[] AXIS_NAMES = { "X", "Y", "Z" };
    private final CTextField[] m_rotation = new CTextField[3];
    private final CTextField m_scale = GUIFactory.createTextField();
    private final CTextField[] m_translation = new CTextField[3];
    private final CCheckBox m_mode = createCheckBox("TRANSFORM_FIELDS");
    private final CLabel m_status = GUIFactory.createLabel();
    /**
     * Ticks go to dialogAction, which re-activates m_active.
     */
    private final CTimer m_timer = GUIFactory.createTimer(100, this);
    private TransformButton m_active;
    /**
     * Default steps are 1 model unit, 15 degrees and 0.1 of scale; they change only when the
     * options dialog is approved.
     */
    private double m_translateStep = 1, m_rotateStep = 15, m_scaleStep = 0.1;
    private VueEntity[] m_selection;
    /**
     * Parallel to m_selection: each entity's user transform at the last reset, onto which every
     * apply multiplies.
     */
    private HMatrix[] m_base;
    /**
     * Pivot for rotation and scale; the origin when nothing is selected.
     */
    private PAN_CtlPoint m_centre;

    public SMVueTransformDialog(VueFrame frame) {
        super(frame, "TRANSFORM", BUTTONS, null, false);
        setModal(false);
        m_timer.setInitialDelay(400);
        // On by default, so step buttons go through the fields.
        m_mode.setSelected(true);
        for (int i = 0; i < 3; i++) {
            m_rotation[i] = GUIFactory.createTextField();
            m_translation[i] = GUIFactory.createTextField();
        }
        m_status.setText(getResourceString("READY"));
        // Fields start at the identity: rotations 0, scale 1, translations 0.
        clearFields();
    }

    protected void buildContent() {
        super.buildContent();
        // Four columns (label, field, minus, plus) with zero rows, so the grid grows one row per
        // call to row.
        CPanel panel = GUIFactory.createPanel(new GridLayout(0, 4, 5, 5));
        for (int i = 0; i < 3; i++)
            row(panel, "ROTATE_" + AXIS_NAMES[i], m_rotation[i], ROTATE | AXES[i]);
        row(panel, "SCALE", m_scale, SCALE);
        for (int i = 0; i < 3; i++)
            row(panel, "MOVE_" + AXIS_NAMES[i], m_translation[i], TRANSLATE | AXES[i]);
        panel.add(m_mode);
        panel.add(m_status);
        setContent(panel);
    }

    /** A label, its field and its - and + step buttons (keys key_MINUS and key_PLUS). */
    private void row(CPanel panel, String key, CTextField field, int flags) {
        field.setColumns(8);
        field.addActionListener(this);
        panel.add(createLabel(key));
        panel.add(field);
        // The low bits carry the sign; for example, ROTATE_Y_PLUS gets ROTATE | Y | 2 = 0x4202.
        panel.add(TransformButton.buttonOf(new TransformButton(this, key + "_MINUS", flags | 1)));
        panel.add(TransformButton.buttonOf(new TransformButton(this, key + "_PLUS", flags | 2)));
    }

    private void clearFields() {
        for (int i = 0; i < 3; i++) {
            // Rotations are shown with two decimals; the other fields use formatNumber's default.
            m_rotation[i].setText(formatNumber(0, 2));
            m_translation[i].setText(formatNumber(0));
        }
        m_scale.setText(formatNumber(1));
    }

    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        ensureInitialized();
        setEditable(!readOnly);
    }

    /** Takes the new selection as the start of the transform (unless it is the same one). */
    public void onSelectionChanged(VueEntity[] selection) {
        // The same entities in the same order keep the fields and the base; a null selection
        // always resets.
        if (selection != null && m_selection != null && java.util.Arrays.equals(selection, m_selection))
            return;
        m_selection = selection;
        reset();
    }

    /** Starts again from where the selected entities are now. */
    public void reset() {
        clearFields();
        // A null selection yields an empty base, so applyFieldValues loops over nothing.
        int n = m_selection == null ? 0 : m_selection.length;
        m_base = new HMatrix[n];
        for (int i = 0; i < n; i++)
            m_base[i] = m_selection[i].getEntityTransform().getUserTransform(null);
        // The centre is taken once here, so moving the entities doesn't shift the pivot until the
        // next reset.
        PAN_CtlRange box = n == 0 ? null : Vue3DUtil.getBoundingBox(m_selection);
        m_centre = box == null ? new PAN_CtlPoint() : box.center();
    }

    /** A collaboration peer takes the controller's field values {rx, ry, rz, s, tx, ty, tz}. */
    public void onRemoteUpdate(DialogState state) {
        // Other payloads are ignored. The array is {rx, ry, rz, s, tx, ty, tz}, so index 3 is the
        // scale and 4 to 6 are the translations.
        if (!(state.getData() instanceof double[]))
            return;
        double[] v = (double[]) state.getData();
        for (int i = 0; i < 3; i++) {
            m_rotation[i].setText(formatNumber(v[i], 2));
            m_translation[i].setText(formatNumber(v[4 + i]));
        }
        m_scale.setText(formatNumber(v[3]));
        // Applied without a read-only check, since a peer follows the controller even when its own
        // fields are locked.
        applyFieldValues(this);
    }

    protected void dialogAction(ActionEvent e) {
        // Timer ticks repeat the held step button; any other action is Enter in a field, which
        // applies the fields unless read-only.
        if (e.getSource() == m_timer) {
            if (m_active != null)
                TransformButton.activate(m_active);
        } else if (!isReadOnly()) {
            applyFieldValues(this);
        }
    }

    protected void buttonPressed(int index) {
        // Read-only blocks Apply, Reset and Options but still allows Close and Help.
        if (isReadOnly() && index < 3)
            return;
        switch (index) {
        case 0:
            applyFieldValues(this);
            break;
        case 1:
            // Setting the identity and applying puts the entities back at their base; unlike
            // reset(), this keeps the old base and centre.
            clearFields();
            applyFieldValues(this);
            break;
        case 2:
            SMVueOptionsStepDialog options = new SMVueOptionsStepDialog(getFrame(), m_translateStep, m_rotateStep, m_scaleStep,
                    UNIT_KEYS[Math.max(0, Math.min(UNIT_KEYS.length - 1, getVueBean().getFileInfo().insertion.units))]);
            options.show();
            // The steps change only when the options dialog reports approval; a cancel keeps the
            // old ones.
            if (options.isApproved()) {
                m_translateStep = options.getTranslateStep();
                m_rotateStep = options.getRotateStep();
                m_scaleStep = options.getScaleStep();
            }
            break;
        case 3:
            close();
            break;
        default:
            getFrame().showHelp();
        }
    }

    /** The UNIT_ keys of the unit codes of Util.getConversionFactor. */
    private static final String[] UNIT_KEYS = { "PIXELS", "INCHES", "MILLIMETERS", "UNKNOWN", "TWIPS", "CENTIMETERS",
            "DECIMETERS", "METERS", "KILOMETERS", "FEET", "YARDS", "MILES", "MILS", "TENTHS", "MICRONS", "MICROINCHES" };

    private static double value(CTextField field, double fallback) {
        try {
            // Text that is empty or won't parse gives the fallback: 0 for rotations and
            // translations, 1 for the scale.
            return Util.parseDouble(field.getText());
        } catch (Exception e) {
            return fallback;
        }
    }

    static void setButtonIcon(SMVueTransformDialog dialog, CButton button, String key) {
        StringBuffer s = Resources.loadDialogStringBuffer(key);
        String text = Resources.nextPart(s);
        String path = Resources.nextPart(s);
        // The dialog string holds a text key, then an icon path. With no path, or no icon loaded,
        // the button shows the text, or "-" or "+" taken from the key.
        CIcon icon = path == null ? null : IconCache.loadIcon("/com/melsanor/vueframe/resources/" + path);
        button.setIcon(icon);
        if (icon == null)
            button.setText(text != null ? Resources.getText(text) : key.indexOf("_MINUS") > 0 ? "-" : "+");
    }

    static CCheckBox getModeCheckBox(SMVueTransformDialog dialog) {
        return dialog.m_mode;
    }

    /** The unit vector of the button's axis and sign, stored in buffer. */
    static PAN_CtlPoint getRotationAxis(SMVueTransformDialog dialog, int flags, PAN_CtlPoint buffer) {
        // Bit 2 means plus, otherwise minus. For example, Z | 1 gives (0, 0, -1); scale flags
        // carry no axis bit and give (0, 0, 0).
        double sign = (flags & 2) != 0 ? 1 : -1;
        return buffer.setPoint((flags & X) != 0 ? sign : 0, (flags & Y) != 0 ? sign : 0, (flags & Z) != 0 ? sign : 0);
    }

    static double getRotationStep(SMVueTransformDialog dialog) {
        return dialog.m_rotateStep;
    }

    static double getScaleStep(SMVueTransformDialog dialog) {
        return dialog.m_scaleStep;
    }

    static double getTranslationStep(SMVueTransformDialog dialog) {
        return dialog.m_translateStep;
    }

    static void getRotationValues(SMVueTransformDialog dialog, PAN_CtlPoint buffer) {
        buffer.setPoint(value(dialog.m_rotation[0], 0), value(dialog.m_rotation[1], 0), value(dialog.m_rotation[2], 0));
    }

    static void getScaleValues(SMVueTransformDialog dialog, PAN_CtlPoint buffer) {
        double s = value(dialog.m_scale, 1);
        buffer.setPoint(s, s, s);
    }

    static void getTranslationValues(SMVueTransformDialog dialog, PAN_CtlPoint buffer) {
        buffer.setPoint(value(dialog.m_translation[0], 0), value(dialog.m_translation[1], 0), value(dialog.m_translation[2], 0));
    }

    static CTextField getRotationXField(SMVueTransformDialog dialog) {
        return dialog.m_rotation[0];
    }

    static CTextField getRotationYField(SMVueTransformDialog dialog) {
        return dialog.m_rotation[1];
    }

    static CTextField getRotationZField(SMVueTransformDialog dialog) {
        return dialog.m_rotation[2];
    }

    static CTextField getScaleField(SMVueTransformDialog dialog) {
        return dialog.m_scale;
    }

    static CTextField getTranslationXField(SMVueTransformDialog dialog) {
        return dialog.m_translation[0];
    }

    static CTextField getTranslationYField(SMVueTransformDialog dialog) {
        return dialog.m_translation[1];
    }

    static CTextField getTranslationZField(SMVueTransformDialog dialog) {
        return dialog.m_translation[2];
    }

    /** The value as shown: rounding noise below 1e-9 becomes 0. */
    static double toDisplayUnits(SMVueTransformDialog dialog, double value) {
        // For example, 3e-12 left by matrix arithmetic is shown as 0 instead of a tiny number.
        return Math.abs(value) < 1e-9 ? 0 : value;
    }

    /** Sets on the selected entities the transform of the fields, from their start. */
    static void applyFieldValues(SMVueTransformDialog dialog) {
        // Nothing has been selected yet, so there is no base to transform from.
        if (dialog.m_selection == null)
            return;
        PAN_CtlPoint r = new PAN_CtlPoint(), s = new PAN_CtlPoint(), t = new PAN_CtlPoint();
        getRotationValues(dialog, r);
        getScaleValues(dialog, s);
        getTranslationValues(dialog, t);
        PAN_CtlPoint c = dialog.m_centre;
        // The product is T · Rz · Ry · Rx · S; rotation and scale pivot on the start centre, while
        // the translation is plain.
        HMatrix m = createTranslationMatrix(dialog, t).mult(createRotationMatrix(dialog, c, new PAN_CtlPoint(0, 0, r.z)))
                .mult(createRotationMatrix(dialog, c, new PAN_CtlPoint(0, r.y, 0)))
                .mult(createRotationMatrix(dialog, c, new PAN_CtlPoint(r.x, 0, 0))).mult(createScaleMatrix(dialog, c, s));
        // Each entity gets its own adjustment of m times its base, so the result never builds on a
        // previous apply.
        for (int i = 0; i < dialog.m_selection.length; i++)
            dialog.m_selection[i].getEntityTransform().setUserTransform(
                    adjustForEntity(dialog, dialog.m_selection[i], m).mult(dialog.m_base[i]));
    }

    static VueEntity[] getSelectedEntities(SMVueTransformDialog dialog) {
        return dialog.m_selection;
    }

    /** The rotation about the point by the length of v (degrees) about the direction of v. */
    static HMatrix createRotationMatrix(SMVueTransformDialog dialog, PAN_CtlPoint centre, PAN_CtlPoint v) {
        // The vector's length is the angle; for example, (0, 0, 30) is 30 degrees about +Z. A zero
        // vector returns the identity before normalize is reached.
        double angle = v.norm();
        if (angle == 0)
            return new HMatrix();
        // Normalizes a copy, leaving v as passed.
        return about(new HMatrix().setMatrix(new PAN_CtlPoint(v).normalize(), Math.toRadians(angle)), centre);
    }

    /** The scale by the components of v about the point. */
    static HMatrix createScaleMatrix(SMVueTransformDialog dialog, PAN_CtlPoint centre, PAN_CtlPoint v) {
        // The three axis vectors scaled by v's components form the scale part; a scale of 1 gives
        // the identity.
        return about(new HMatrix(new PAN_CtlPoint(v.x, 0, 0), new PAN_CtlPoint(0, v.y, 0), new PAN_CtlPoint(0, 0, v.z)), centre);
    }

    static HMatrix createTranslationMatrix(SMVueTransformDialog dialog, PAN_CtlPoint v) {
        return new HMatrix().translate(v, true);
    }

    private static HMatrix about(HMatrix m, PAN_CtlPoint p) {
        // Sandwiches m between translations by p and by -p, so that it acts about p instead of the
        // origin.
        return new HMatrix().translate(p, true).mult(m).mult(new HMatrix().translate(new PAN_CtlPoint(p).scale(-1), true));
    }

    /** The user transform change of the entity that moves it by the world transform m. */
    static HMatrix adjustForEntity(SMVueTransformDialog dialog, VueEntity entity, HMatrix m) {
        // Delegates to PartAlignmentDialog.computeUserTransform with no dialog.
        return PartAlignmentDialog.computeUserTransform(null, entity, m);
    }

    static CLabel getStatusLabel(SMVueTransformDialog dialog) {
        return dialog.m_status;
    }

    static void setActiveButton(SMVueTransformDialog dialog, TransformButton button) {
        // The held step button that each timer tick activates again.
        dialog.m_active = button;
    }

    static CTimer getRepeatTimer(SMVueTransformDialog dialog) {
        return dialog.m_timer;
    }
}
