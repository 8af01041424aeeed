package com.melsanor.smaction;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.view.OverlayRenderer;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.VueBean;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * The manipulator (triad) of SMActionManipulator: the X, Y and Z axes (red, green, blue, 60
 * pixels long) at the centre of the selected entities. Dragging an axis moves the entities
 * along it. The axes are drawn over the model, the handles at their ends on the view.
 */
public class ManipulatorHandler implements OverlayRenderer {
    private static final Color[] COLORS = { Color.red, Color.green, Color.blue };
    /**
     * Axis length on screen, in pixels. REACH is both the pick distance and the handle half-size,
     * in pixels.
     */
    private static final int SIZE = 60;
    private static final int REACH = 5;
    private final VueBean m_bean;
    private VueEntity[] m_entities;
    private PAN_CtlPoint m_origin;
    private double m_length;
    /**
     * -1 means no axis is dragged or hovered.
     */
    private int m_active = -1;
    private int m_hover = -1;
    /**
     * Pointer position at the last press or drag event.
     */
    private int m_x, m_y;
    /**
     * Set by each drag; cleared on release.
     */
    private boolean m_suppressed;

    public ManipulatorHandler(VueBean bean, VueEntity[] entities) {
        m_bean = bean;
        setEntities(entities);
    }

    private Vue3DController ctl() {
        return m_bean.getController().get3DController();
    }

    public void setEntities(VueEntity[] entities) {
        m_entities = entities;
        updateLayout();
    }

    /** Some entities moved: the triad follows. */
    public void onEntitiesChanged(VueEntity[] entities) {
        updateLayout();
    }

    /** Drops the entities no longer in the model. */
    public void validateEntities() {
        Vector kept = new Vector();
        // Entities whose ID the controller no longer finds are dropped; the layout is not redone.
        for (int i = 0; m_entities != null && i < m_entities.length; i++)
            if (ctl().findEntity(m_entities[i].getID()) != null)
                kept.addElement(m_entities[i]);
        m_entities = new VueEntity[kept.size()];
        kept.copyInto(m_entities);
    }

    /** Puts the triad at the centre of the entities, its axes SIZE pixels long. */
    public void updateLayout() {
        // With no entities or no bounding box, the previous layout stays.
        PAN_CtlRange box = m_entities == null || m_entities.length == 0 ? null : Vue3DUtil.getBoundingBox(m_entities);
        if (box == null)
            return;
        m_origin = box.center();
        PAN_CtlPoint a = ctl().clientToWorld(new PAN_CtlPoint(0, 0), null);
        // The world length of one pixel, from client (0,0) to (1,0), times SIZE. For example, 0.5
        // world units per pixel gives 30. It holds only for the zoom at this call.
        m_length = SIZE * a.distanceFrom(ctl().clientToWorld(new PAN_CtlPoint(1, 0), null));
    }

    public PAN_CtlPoint getOrigin(PAN_CtlPoint buffer) {
        // With a buffer the origin is written into it; otherwise a new point is returned.
        return buffer == null ? new PAN_CtlPoint(m_origin) : buffer.setPoint(m_origin);
    }

    private PAN_CtlPoint axis(int i) {
        // Unit vector of axis i: 0 is X, 1 is Y, 2 is Z.
        return new PAN_CtlPoint(i == 0 ? 1 : 0, i == 1 ? 1 : 0, i == 2 ? 1 : 0);
    }

    /** The client point of the origin (i < 0) or of the end of axis i. */
    private PAN_CtlPoint client(int i) {
        PAN_CtlPoint p = new PAN_CtlPoint(m_origin);
        if (i >= 0)
            p.add(axis(i), m_length);
        return ctl().worldToClient(p, null);
    }

    /** The axis under the pointer (-1 none); with press it becomes the active one. */
    public int hitTest(MouseEvent e, boolean press) {
        int hit = -1;
        if (m_origin != null) {
            PAN_CtlPoint o = client(-1);
            // The first axis within reach wins, X before Y before Z.
            for (int i = 0; i < 3 && hit < 0; i++) {
                PAN_CtlPoint s = client(i).subtract(o);
                PAN_CtlPoint d = new PAN_CtlPoint(e.getX(), e.getY()).subtract(o);
                // Distance from the pointer to the screen segment from origin to axis end: t
                // clamps the projection onto the segment. The 1e-9 floor avoids dividing by zero
                // for an axis seen end on.
                double t = Math.max(0, Math.min(1, (d.x * s.x + d.y * s.y) / Math.max(1e-9, s.x * s.x + s.y * s.y)));
                if (Math.hypot(d.x - t * s.x, d.y - t * s.y) <= REACH)
                    hit = i;
            }
        }
        // Only a press changes the active axis; a press that misses clears it.
        if (press)
            m_active = hit;
        return hit;
    }

    public int getActiveHandle() {
        return m_active;
    }

    /** True while a drag has not moved anything (the view needs no refresh). */
    public boolean isRefreshSuppressed() {
        return m_suppressed;
    }

    public void mousePressed(MouseEvent e) {
        m_x = e.getX();
        m_y = e.getY();
    }

    /** Moves the entities along the active axis as far as the pointer went along it on screen. */
    public void mouseDragged(MouseEvent e) {
        // With no active axis the vector is zero, so t is 0 and the drag is suppressed.
        PAN_CtlPoint s = client(m_active).subtract(client(-1));
        // The drag since the last event, projected on the axis's screen vector, in axis lengths.
        // For example, 30 pixels along a 60-pixel axis gives t 0.5, a move of half m_length.
        double t = ((e.getX() - m_x) * s.x + (e.getY() - m_y) * s.y) / Math.max(1e-9, s.x * s.x + s.y * s.y);
        // Updated on each event, so every drag moves only by the increment since the last one.
        m_x = e.getX();
        m_y = e.getY();
        m_suppressed = t == 0;
        if (m_suppressed)
            return;
        PAN_CtlPoint move = axis(m_active).scale(t * m_length);
        HMatrix m = new HMatrix().translate(move, true);
        for (int i = 0; i < m_entities.length; i++) {
            VueEntity parent = m_entities[i].getParent();
            // The world translation is conjugated by the parent's complete transform (p inverse,
            // m, p) and put before the user transform. This keeps the move along the world axis
            // whatever the parent's transform.
            HMatrix p = parent == null ? new HMatrix() : parent.getEntityTransform().getCompleteTransform(null);
            m_entities[i].getEntityTransform().setUserTransform(
                    new HMatrix(p).invert().mult(m).mult(p).mult(m_entities[i].getEntityTransform().getUserTransform(null)));
        }
        // The triad follows the entities without a new layout.
        m_origin.translate(move);
    }

    public void mouseReleased(MouseEvent e) {
        m_active = -1;
        m_suppressed = false;
    }

    public void mouseMoved(MouseEvent e) {
        m_hover = hitTest(e, false);
    }

    /** The axes, over the model. */
    public void render() {
        GLContext context = GLContext.getCurrent();
        // Without a current GL context or a layout, nothing is drawn.
        if (context == null || m_origin == null)
            return;
        GL gl = context.getGL();
        // Drawn in world coordinates with whatever GL matrices are current.
        gl.glBegin(GL.GL_LINES);
        for (int i = 0; i < 3; i++) {
            float[] c = COLORS[i].getRGBColorComponents(null);
            gl.glColor3f(c[0], c[1], c[2]);
            gl.glVertex3d(m_origin.x, m_origin.y, m_origin.z);
            PAN_CtlPoint end = new PAN_CtlPoint(m_origin).add(axis(i), m_length);
            gl.glVertex3d(end.x, end.y, end.z);
        }
        gl.glEnd();
    }

    /** The handles at the ends of the axes; the one pointed at or dragged is filled. */
    public void draw(Graphics g) {
        if (m_origin == null)
            return;
        for (int i = 0; i < 3; i++) {
            PAN_CtlPoint p = client(i);
            g.setColor(COLORS[i]);
            // Squares 2 * REACH wide, centred on the axis end: filled when hovered or dragged,
            // outlined otherwise.
            if (i == m_hover || i == m_active)
                g.fillRect((int) p.x - REACH, (int) p.y - REACH, 2 * REACH, 2 * REACH);
            else
                g.drawRect((int) p.x - REACH, (int) p.y - REACH, 2 * REACH, 2 * REACH);
        }
    }
}
