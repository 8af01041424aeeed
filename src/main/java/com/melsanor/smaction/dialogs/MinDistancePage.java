/*
 * Finds the smallest distance between two sets of parts. Each pick goes into the set whose radio
 * button is selected. Once both sets hold a part, the page queues itself on the viewer's root job
 * group, and run asks the 3D controller for collisions between the sets, with results coming back
 * through onResultsUpdate. The nearest pair becomes m_result, which drives measure, draw and
 * isMeasurementPerformed, and is passed to every MinDistanceListener. Peers receive both sets and
 * the result, and updateOnRemoteEvent rebuilds them.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.MeasureInfo;
import com.melsanor.core.PAN_CtlEntityHeader;
import com.melsanor.core.PAN_CtlMinimumDistance;
import com.melsanor.core.TaskResults;
import com.melsanor.core.Vec3DCollision;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButtonGroup;
import com.melsanor.gui.CRadioButton;
import com.melsanor.gui.GUIFactory;
import com.melsanor.job.TaskProgressListener;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.units.UnitTextField;
import com.melsanor.vuebean.Vue3DController;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Minimum distance between two sets of parts: picks go to the set chosen; once both sets have
 * parts the server computes the nearest points (in a job, Vue3DController.get3DCollisions with
 * no distance limit) and the page shows their distance and a line between them.
 */
public class MinDistancePage extends MeasurePage implements TaskProgressListener, Runnable {
    private final CButtonGroup m_group = GUIFactory.createButtonGroup();
    private final CRadioButton m_first = createRadioButton("MINDIST_SET1", m_group, null);
    private final CRadioButton m_second = createRadioButton("MINDIST_SET2", m_group, null);
    /**
     * Index 0 is set 1 and index 1 is set 2. They hold VueEntity objects, and addEntity skips
     * duplicates.
     */
    private final Vector[] m_sets = { new Vector(), new Vector() };
    private final Vector m_listeners = new Vector();
    private final UnitTextField m_distance;
    /**
     * Nearest pair seen so far in the current computation, reset at the start of every run.
     */
    private PAN_CtlMinimumDistance m_best;
    /**
     * Non-null only after a computation has finished or a peer's measure was replayed; clear drops
     * it.
     */
    private MinDistanceResult m_result;

    public MinDistancePage(VueBasicDialog dialog) {
        super(dialog);
        m_first.setSelected(true);
        getPanel().add(m_first);
        getPanel().add(m_second);
        addUnits(getPanel(), 1);
        m_distance = addField(getPanel(), "DISTANCE", 1);
    }

    public String getTitle() {
        return getString("MINIMUM_DISTANCE");
    }

    public void addMinDistanceListener(MinDistanceListener listener) {
        m_listeners.addElement(listener);
    }

    /** Parts. */
    public short[] getCurrentTypes() {
        return new short[] { 5 };
    }

    public boolean isMeasurementPerformed() {
        return m_result != null;
    }

    /** Adds the part to the set chosen and computes when both sets have parts. */
    public int addEntity(EntityPoints points, boolean undo) {
        Vector set = m_sets[m_first.isSelected() ? 0 : 1];
        if (!set.contains(points.getEntity()))
            set.addElement(points.getEntity());
        // Dropping the result first means the base addEntity's isMeasurementPerformed check fails,
        // so it does not call measure with a result from the earlier sets.
        m_result = null;
        super.addEntity(points, undo);
        if (!m_sets[0].isEmpty() && !m_sets[1].isEmpty())
            getViewer().getRootJobGroup().add(this);
        return getEntityCount();
    }

    /** Asks the server for the pairs of parts with their nearest points. */
    public void run() {
        m_best = null;
        // Double.MAX_VALUE as the distance limit lets any pair qualify, so a nearest pair comes
        // back even for parts far apart.
        getModelView().get3DCollisions(headers(m_sets[0]), headers(m_sets[1]), Double.MAX_VALUE, false, false, this, this);
    }

    private static PAN_CtlEntityHeader[] headers(Vector set) {
        PAN_CtlEntityHeader[] headers = new PAN_CtlEntityHeader[set.size()];
        for (int i = 0; i < headers.length; i++)
            headers[i] = new PAN_CtlEntityHeader(((VueEntity) set.elementAt(i)).getID());
        return headers;
    }

    /** Keeps the nearest pair; null results end the task: the distance is shown and told. */
    public Object onResultsUpdate(TaskResults results) {
        Object[] found = results == null ? null : results.getResults();
        for (int i = 0; found != null && i < found.length; i++) {
            PAN_CtlMinimumDistance d = ((Vec3DCollision) found[i]).getMinimumDistance();
            // Keeps the smaller of each reported pair. With distances 2.0 and then 0.5, the 0.5
            // pair wins, and a later 1.0 does not replace it.
            if (m_best == null || length(d) < length(m_best))
                m_best = d;
        }
        // If the task ends without reporting any pair, m_best stays null, no result is set and
        // nothing is shown.
        if (results == null && m_best != null) {
            m_result = new MinDistanceResult(this, m_sets[0], m_sets[1], m_best);
            for (int i = 0; i < m_listeners.size(); i++)
                ((MinDistanceListener) m_listeners.elementAt(i)).onMinDistanceComputed(m_best);
            measure();
            getViewer().getRootJobGroup().add(new MinDistanceSimplifyJob(this, "Simplify model"));
        }
        return null;
    }

    private static double length(PAN_CtlMinimumDistance d) {
        return d.getFirstPosition().distanceFrom(d.getSecondPosition());
    }

    /** Shows the distance and sends the sets (slot 4: set 1 then set 2, 6: size of set 1) and the result (7). */
    protected void measure() {
        // Replaces the base measure entirely, so no slot-5 point list is sent. Peers get the
        // paths, the size of set 1 and the nearest pair instead.
        show(m_distance, length(m_result.minimumDistance));
        if (!isReadOnly()) {
            MeasureInfo info = new MeasureInfo(1, 4);
            info.addInfo(4, getEntityPaths());
            // Tells the receiver how many of the slot-4 paths, counted from the start, belong to
            // set 1.
            info.addInfo(6, new Integer(m_sets[0].size()));
            info.addInfo(7, m_result.minimumDistance);
            notifyMeasureEvent(info);
        }
    }

    public void updateOnRemoteEvent(MeasureInfo info) {
        // setEntityPaths calls this page's clear, which also empties both sets and the result
        // before they are rebuilt below.
        setEntityPaths((int[][]) info.getInfo(4));
        int first = ((Integer) info.getInfo(6)).intValue();
        for (int i = 0; i < getEntityCount(); i++)
            m_sets[i < first ? 0 : 1].addElement(getEntity(i).getEntity());
        m_result = new MinDistanceResult(this, m_sets[0], m_sets[1], (PAN_CtlMinimumDistance) info.getInfo(7));
        measure();
    }

    public void clear(boolean flag) {
        super.clear(flag);
        m_sets[0].removeAllElements();
        m_sets[1].removeAllElements();
        m_result = null;
        m_distance.clear();
    }

    public void draw(Graphics g) {
        super.draw(g);
        if (m_result != null) {
            Vector line = new Vector();
            line.addElement(m_result.minimumDistance.getFirstPosition());
            line.addElement(m_result.minimumDistance.getSecondPosition());
            // The line joins the two nearest points; the base draw has already crossed any picked
            // points that have a position.
            drawPolyline(g, line.elements());
        }
    }
}
