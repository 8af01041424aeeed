package com.melsanor.smaction.mouseTools;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.util.RayTraceQuery;
import com.melsanor.smaction.dialogs.EntityInfo;
import com.melsanor.util.Util;
import com.melsanor.vuebean.VueBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Picking tool of the measure dialogs. A left click in the 3D view is ray traced for the entity
 * kinds to snap to (0 vertex, 1 edge, 2 edge middle, 3 arc centre, 4 face, 5 part body); the
 * pick (with the surface normal and edge tangent, see RayTraceOptions.addHit) goes to the
 * listener as an ActionEvent whose source is an EntityInfo.
 */
public class SnapTool extends MouseAdapter {
    /** Entity type searched for each snap kind. */
    private static final int[] TYPES = { VueEntity.TYPE_VERTEX, VueEntity.TYPE_EDGE, VueEntity.TYPE_EDGE,
            VueEntity.TYPE_EDGE, VueEntity.TYPE_FACE, VueEntity.TYPE_BODY };

    private final VueBean m_bean;
    private final ActionListener m_listener;
    /**
     * By default the tool snaps only to vertices (kind 0).
     */
    private short[] m_kinds = { 0 };
    private EntityInfo m_last;

    public SnapTool(VueBean bean, ActionListener listener) {
        m_bean = bean;
        m_listener = listener;
    }

    /**
     * The array is kept as given. Each entry must be 0 to 5 to index TYPES.
     */
    public void setSnapTypes(short[] kinds) {
        m_kinds = kinds;
    }

    public short[] getSnapTypes() {
        return m_kinds;
    }

    /** Puts the tool into the snapping layer of the view's mouse tools, or takes it out. */
    public void setActive(boolean active) {
        // Slot 2 is the snapping layer of the mouse tool manager.
        if (active)
            m_bean.getMouseToolManager().setMouseListener(2, this);
        else
            m_bean.getMouseToolManager().removeMouseListener(2, this);
    }

    /** The point snapped to last, or null. */
    public PAN_CtlPoint getPoint() {
        return m_last == null ? null : m_last.getSnapPoint();
    }

    public void mouseClicked(MouseEvent e) {
        // Only a click that hit something is consumed, so MouseToolSelect ignores that click.
        if (!e.isConsumed() && Util.isLeftButtonPressed(e) && snapPoint(e.getX(), e.getY(), true) != null)
            e.consume();
    }

    /**
     * Ray traces the client point; a vertex snaps to the vertex, the edge middle and arc centre
     * kinds to the centre of the hit edge. Reports the pick to the listener when fire; null when nothing was hit.
     */
    public EntityInfo snapPoint(int x, int y, boolean fire) {
        // With no kinds there is nothing to search for and m_last is kept.
        if (m_kinds == null || m_kinds.length == 0)
            return null;
        int[] filter = new int[m_kinds.length];
        // Kind 1 means a plain edge, where an edge hit keeps the hit point. If kinds 2 or 3 are
        // listed, the last one listed wins; both snap edge hits to their centre.
        int edgeKind = 1;
        for (int i = 0; i < filter.length; i++) {
            // Kinds 1, 2 and 3 each put TYPE_EDGE into the filter.
            filter[i] = TYPES[m_kinds[i]];
            if (m_kinds[i] == 2 || m_kinds[i] == 3)
                edgeKind = m_kinds[i];
        }
        RayTraceQuery query = new RayTraceQuery(new PAN_CtlPoint(x, y), 2.0, 1, true, true, filter, null);
        m_bean.getController().get3DController().getRayTrace().rayTrace(query);
        VueEntity[] hits = query.getHitEntities();
        // When nothing is hit, null is returned, m_last is left unchanged and nothing is fired.
        if (hits == null)
            return null;
        PAN_CtlPoint hit = query.getHitPoint(hits[0], null);
        PAN_CtlPoint snap = hit;
        // && binds tighter than ||, so vertex hits always snap, but edge hits only when edgeKind
        // is 2 or 3. The snap is the centre of the entity's bounding box, mapped by its complete
        // transform.
        if (hits[0].getType() == VueEntity.TYPE_VERTEX || hits[0].getType() == VueEntity.TYPE_EDGE && edgeKind != 1)
            snap = hits[0].getEntityTransform().getCompleteTransform(null).transform(
                    hits[0].getEntityInfo().getBoundingBox(null).center(), null);
        // m_last is updated even when fire is false, so getPoint also reports probes that were not
        // fired.
        EntityInfo info = m_last = new EntityInfo(hits[0], hit, snap, query);
        if (fire)
            m_listener.actionPerformed(new ActionEvent(info, ActionEvent.ACTION_PERFORMED, "snap"));
        return info;
    }
}
