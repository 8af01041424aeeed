package com.melsanor.smaction.mouseTools;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.util.RayTraceQuery;
import com.melsanor.util.Util;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vueframe.VueFrame;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Selection mode: a left click selects the entity under the pointer, with Ctrl adds it to the
 * selection or takes it out; a click on empty space clears the selection.
 */
public class MouseToolSelect extends MouseTool {
    public MouseToolSelect(VueFrame frame) {
        super(frame);
    }

    public void mouseClicked(MouseEvent e) {
        // Clicks that another tool has consumed are ignored, such as a SnapTool pick.
        if (e.isConsumed() || !Util.isLeftButtonPressed(e))
            return;
        Vue3DController ctl = get3DController();
        RayTraceQuery query = new RayTraceQuery(new PAN_CtlPoint(e.getX(), e.getY()), 2.0, null);
        ctl.getRayTrace().rayTrace(query);
        VueEntity[] hits = query.getHitEntities();
        Vector selection = new Vector();
        VueEntity[] old = ctl.getSelector().get();
        // Without Ctrl the list starts empty, so the hit replaces the selection.
        for (int i = 0; e.isControlDown() && old != null && i < old.length; i++)
            selection.addElement(old[i]);
        // Only the first hit counts. With Ctrl, an entity already selected is taken out; otherwise
        // it is added.
        if (hits != null && !selection.removeElement(hits[0]))
            selection.addElement(hits[0]);
        // An empty selection goes to the selector as null, not as an empty array.
        VueEntity[] entities = null;
        if (!selection.isEmpty()) {
            entities = new VueEntity[selection.size()];
            selection.copyInto(entities);
        }
        ctl.getSelector().set(entities);
    }
}
