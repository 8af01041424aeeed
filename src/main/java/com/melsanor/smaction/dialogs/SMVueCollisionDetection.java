/*
 * Runs an interference check as a background job and lists the touching pairs it reports. run()
 * takes two entity sets from the selection or from the visible model, turns them into id headers
 * and queues a CollisionDetectionJob. The static helpers let the listener and job classes add
 * pairs without duplicates, refresh the table and stop the run. m_job marks a run in progress:
 * run() sets it and attaches the view listener, and stop() and onDetectionFinished clear it and
 * detach that listener again. needsSimplify turns true once per run, at the first point where 100
 * pairs are held.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.PAN_CtlEntityHeader;
import com.melsanor.core.PAN_CtlMinimumDistance;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.Vec3DCollision;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CTable;
import com.melsanor.gui.GUIFactory;
import com.melsanor.job.Job;
import com.melsanor.job.TaskProgressListener;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.model.PointTransformer;
import com.melsanor.view.ViewContainer;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vueframe.VueFrame;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Interference check: the server finds where the selected parts (without a selection, all
 * visible parts among themselves) touch the other visible parts and reports the pairs as it
 * finds them. A double click on a pair selects it and, as the options say, zooms to it. Changing
 * the view stops a run. Buttons: 0 stop, 1 run, 2 options, 3 close.
 */
public class SMVueCollisionDetection extends VueBasicDialog {
    private static final String[] BUTTONS = { "CANCEL", "RUN", "OPTIONS", "CLOSE" };
    /** The pairs found (Vec3DCollision). */
    Object[] collisions = new Object[0];
    private final CTable m_table = GUIFactory.createTable();
    /**
     * The model starts on the empty initial array; recordCollision replaces the array on every
     * add, so updateResults must point the model at the current one again.
     */
    private final SMVueCollisionTableModel m_model = new SMVueCollisionTableModel(this, collisions);
    private final CLabel m_status = GUIFactory.createLabel();
    private final TaskProgressListener m_collisionListener = new CollisionResultsListener(this);
    private final SMVueCollisionDetectionViewListener m_viewListener = new SMVueCollisionDetectionViewListener(this);
    private Job m_job;
    private boolean m_simplified;

    public SMVueCollisionDetection(VueFrame frame) {
        super(frame, "INTERFERENCE_CHECK", BUTTONS, null, false);
        setModal(false);
        m_table.setModel(m_model);
        m_table.addMouseListener(new CollisionDetectionClickListener(this));
        // Stop starts disabled; stop() disables it again and re-enables Run and Options.
        getButton(0).setEnabled(false);
    }

    protected void buildContent() {
        super.buildContent();
        setContent(createTablePanel(m_table, "SELECTED_PAIR"));
        addToContent(m_status, BorderLayout.SOUTH);
    }

    protected void buttonPressed(int index) {
        if (index == 0)
            stop(this);
        else if (index == 1)
            run();
        else if (index == 2)
            new SMVueOptionsDialog(getFrame(), "OPTIONS", null).show();
        else {
            stop(this);
            close();
        }
    }

    /** Starts a check of the selection (or all visible parts) against the other visible parts. */
    private void run() {
        Vue3DController ctl = getModelController(this);
        VueEntity[] first = ctl.getSelector().get();
        // A null or empty selection means the check runs over all visible entities.
        boolean all = first == null || first.length == 0;
        if (all)
            first = new SMVueEntityCollector(this, null).collectVisibleEntities(ctl.getVueEntity());
        // With no selection both sets are the same array, so the visible entities are checked
        // among themselves; otherwise the collector is given the selection as well.
        VueEntity[] second = all ? first : new SMVueEntityCollector(this, first).collectVisibleEntities(ctl.getVueEntity());
        // Nothing is reset when either set could not be collected, so the previous results stay in
        // the table.
        if (first == null || second == null)
            return;
        // Clears the earlier results and the simplify flag, then refreshes so the table shows zero
        // pairs before the job reports any.
        collisions = new Object[0];
        m_simplified = false;
        updateResults(this, null, true, false);
        // Registered only for the length of the run; onDetectionFinished removes it.
        viewContainer().addViewChangeListener(m_viewListener);
        m_job = new CollisionDetectionJob(this, "Interference check", headers(first), headers(second), 0, all, false,
                new SMVueCollisionDetectionProgressListener(this));
        // The job runs once it has been added to the bean's root job group.
        getVueBean().getRootJobGroup().add(m_job);
    }

    private static PAN_CtlEntityHeader[] headers(VueEntity[] entities) {
        // One header per entity, built from its id, in the same order as the entities.
        PAN_CtlEntityHeader[] headers = new PAN_CtlEntityHeader[entities.length];
        for (int i = 0; i < entities.length; i++)
            headers[i] = new PAN_CtlEntityHeader(entities[i].getID());
        return headers;
    }

    private ViewContainer viewContainer() {
        return ((PointTransformer) getModelController(this).getVueEntity()).getOwner().getViewContainer();
    }

    static Vue3DController getModelController(SMVueCollisionDetection cd) {
        return cd.getVueBean().getController().get3DController();
    }

    static TaskProgressListener getCollisionListener(SMVueCollisionDetection cd) {
        return cd.m_collisionListener;
    }

    static SMVueCollisionDetection getCollisionSet(SMVueCollisionDetection cd) {
        return cd;
    }

    /** The key of the pair: the ids of its two entities. */
    static long getCollisionId(SMVueCollisionDetection cd, Vec3DCollision collision) {
        PAN_CtlMinimumDistance d = collision.getMinimumDistance();
        // Puts the first id in the high 32 bits and the second in the low 32; the mask keeps a
        // negative second id from sign-extending over the high half. Ids 3 and 5 give (3 << 32) |
        // 5 = 12884901893. The key depends on order, so the pair 5, 3 gets a different key.
        return ((long) d.getFirstEntityHeader().getID() << 32) | (d.getSecondEntityHeader().getID() & 0xffffffffL);
    }

    static SMVueCollisionTableModel getTableModel(SMVueCollisionDetection cd) {
        return cd.m_model;
    }

    static Vec3DCollision getRow(SMVueCollisionDetection cd, int row) {
        return (Vec3DCollision) cd.m_model.getCollisionAt(row);
    }

    /** Adds a pair not known yet. */
    static void recordCollision(SMVueCollisionDetection cd, Vec3DCollision collision) {
        long key = getCollisionId(cd, collision);
        // A linear scan over all the pairs held; a pair whose key is already present is dropped.
        for (int i = 0; i < cd.collisions.length; i++)
            if (getCollisionId(cd, (Vec3DCollision) cd.collisions[i]) == key)
                return;
        // The array grows by one through a copy, so each add yields a new array object.
        Object[] grown = new Object[cd.collisions.length + 1];
        System.arraycopy(cd.collisions, 0, grown, 0, cd.collisions.length);
        grown[cd.collisions.length] = collision;
        cd.collisions = grown;
    }

    /** Once 100 pairs are found, the model data the check no longer needs is released. */
    static boolean needsSimplify(SMVueCollisionDetection cd) {
        // Only true once per run: simplify sets the flag and run() clears it.
        return !cd.m_simplified && cd.collisions.length >= 100;
    }

    static void simplify(SMVueCollisionDetection cd) {
        cd.m_simplified = true;
        cd.getVueBean().getRootJobGroup().add(new CollisionSimplifyJob(cd, "Simplify model"));
    }

    /** Shows the pairs found in the table and their number in the status. */
    static void updateResults(SMVueCollisionDetection cd, Object[] results, boolean refresh, boolean last) {
        // Needed on every update because recordCollision swaps in a new array rather than growing
        // the old one.
        cd.m_model.rows = cd.collisions;
        cd.m_status.setText(getStatusText(cd));
        if (refresh)
            cd.m_table.updateLayout();
    }

    static void onDetectionFinished(SMVueCollisionDetection cd) {
        // Clearing the job makes isRunning false.
        cd.m_job = null;
        cd.viewContainer().removeViewChangeListener(cd.m_viewListener);
    }

    static boolean isRunning(SMVueCollisionDetection cd) {
        return cd.m_job != null;
    }

    static void stop(SMVueCollisionDetection cd) {
        // Safe to call with no run in progress: the buttons are still reset and the listener is
        // still removed.
        if (cd.m_job != null)
            cd.m_job.cancel();
        cd.getButton(0).setEnabled(false);
        cd.getButton(1).setEnabled(true);
        cd.getButton(2).setEnabled(true);
        onDetectionFinished(cd);
    }

    /** Selects the pair of the row picked; zooms to it when the options say so. */
    static void showSelectedCollision(SMVueCollisionDetection cd) {
        int row = cd.m_table.getSelectedRow();
        if (row < 0)
            return;
        PAN_CtlMinimumDistance d = getRow(cd, row).getMinimumDistance();
        Vue3DController ctl = getModelController(cd);
        Vector pair = new Vector();
        // Ids that no longer resolve to an entity are left out, so the selection may hold two, one
        // or no entities.
        VueEntity a = ctl.findEntity(d.getFirstEntityHeader().getID()), b = ctl.findEntity(d.getSecondEntityHeader().getID());
        if (a != null)
            pair.addElement(a);
        if (b != null)
            pair.addElement(b);
        VueEntity[] selection = new VueEntity[pair.size()];
        pair.copyInto(selection);
        ctl.getSelector().set(selection);
        Hashtable settings = SMVueOptionsDialog.readSettings(cd.getVueBean());
        PAN_CtlRange box = Vue3DUtil.getBoundingBox(selection);
        // Zooms only when option 0 holds Boolean.TRUE; a missing or non-boolean value leaves the
        // view as it is, and so does a missing box.
        if (Boolean.TRUE.equals(settings.get(new Integer(0))) && box != null)
            ctl.setViewExtents(box);
    }

    static String getEntityName(SMVueCollisionDetection cd, int id) {
        VueEntity e = getModelController(cd).findEntity(id);
        // An id that cannot be found yields an empty name.
        return e == null ? "" : e.toString();
    }

    static CLabel getStatusLabel(SMVueCollisionDetection cd, int index) {
        return cd.m_status;
    }

    static String getStatusText(SMVueCollisionDetection cd) {
        return cd.getResourceString("SELECTED_PAIR") + ": " + cd.collisions.length;
    }

    static String getRunText(SMVueCollisionDetection cd) {
        return cd.getResourceString(BUTTONS[0]);
    }

    static CButton getDialogButton(SMVueCollisionDetection cd, int index) {
        return cd.getButton(index);
    }
}
