package com.melsanor.vueaction.dialogs;

import com.melsanor.common.EcadConfiguration;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vuebean.VueBean;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse tool hit testing the 2D drawing of a bean. A click is tested at once (hitTest); a mouse
 * that rests for the hover delay is tested by a HitTestRunnable thread, and the hit is then
 * marked (the active control point, when highlighting) and, in hover mode 0, its tip shown.
 * It also keeps the drawing mode of a shape tool (line, polyline, polygon, arc, curve; snapping
 * to the drawing's geometry or drawn by hand) and the dialog editing the shape.
 */
public abstract class HitTestTool {

    /**
     * setMode does not check its argument. Any other value matches none of the isXxxMode tests.
     */
    public static final int MODE_LINE = 0;
    public static final int MODE_POLYLINE = 1;
    public static final int MODE_POLYGON = 2;
    public static final int MODE_ARC = 3;
    public static final int MODE_CURVE = 4;
    /** Hit distance, in pixels. */
    private static final int SNAP_PIXELS = 5;

    private final VueBean m_bean;
    private final GeometryHighlighter m_snapMarker;
    private MeasureDialog3 m_editor;
    private int m_drawMode;
    private boolean m_snapToGeometry;
    private boolean m_manualDrawing;
    private boolean m_highlighting = true;
    private int m_hit2DFlags = 127;
    private int m_hit3DFlags;
    /**
     * By default (1) hover hits are marked but show no tip; set 0 for tips.
     */
    private int m_hoverMode = 1;
    /**
     * The tip controller takes this delay only when it is created, so later changes do not reach
     * an existing controller.
     */
    private int m_hoverDelay = 500;
    private boolean m_pickMultiple;
    private boolean m_tipShown;
    private TooltipController m_tips;

    /**
     * Guards m_hover and m_pendingHit, which the hover thread also uses. m_lastHit and
     * m_activePoint are touched only on the GUI thread, through onHit.
     */
    private final Object m_lock = new Object();
    private volatile boolean m_hitTestActive;
    private Pan2DHitInfo m_pendingHit;
    private HoverRequest m_hover;
    private Point m_lastHover;
    private Pan2DHitInfo m_lastHit;
    private PAN_CtlPoint m_activePoint;

    public HitTestTool(VueBean bean) {
        m_bean = bean;
        m_snapMarker = new GeometryHighlighter(bean);
    }

    public VueBean getVueBean() {
        return m_bean;
    }

    protected VueBean getView() {
        return m_bean;
    }

    /** One of the MODE_ constants. */
    public void setMode(int mode) {
        m_drawMode = mode;
    }

    public void setSnapToGeometry(boolean snap) {
        m_snapToGeometry = snap;
    }

    public void setManualDrawing(boolean manual) {
        m_manualDrawing = manual;
    }

    protected boolean isLineMode() {
        return m_drawMode == MODE_LINE;
    }

    protected boolean isPolylineMode() {
        return m_drawMode == MODE_POLYLINE;
    }

    protected boolean isPolygonMode() {
        return m_drawMode == MODE_POLYGON;
    }

    protected boolean isArcMode() {
        return m_drawMode == MODE_ARC;
    }

    protected boolean isCurveMode() {
        return m_drawMode == MODE_CURVE;
    }

    protected boolean isSnapToGeometry() {
        return m_snapToGeometry;
    }

    protected boolean isManualDrawing() {
        return m_manualDrawing;
    }

    /** The dialog the drawn shape goes to. */
    public void setCallback(MeasureDialog3 editor) {
        m_editor = editor;
    }

    protected MeasureDialog3 getPropertiesEditor() {
        return m_editor;
    }

    protected GeometryHighlighter getSnapMarker() {
        return m_snapMarker;
    }

    /** The measure colour of the bean's profile. */
    protected Color getDrawColor() {
        // A new configuration is made on each call, so the colour follows the bean's current
        // profile. new Color(int) reads the value as opaque RGB.
        EcadConfiguration config = new EcadConfiguration();
        config.setProfile(m_bean.getProfile());
        return new Color(config.getMeasureColor());
    }

    /** Whether hover hits are marked. */
    public void setHighlighting(boolean highlighting) {
        m_highlighting = highlighting;
    }

    /** Mask of the geometry kinds that may be hit. */
    public void setHit2DFlags(int flags) {
        m_hit2DFlags = flags;
    }

    /** Mask of the 3D entity kinds that may be hit; 0 (none) keeps hit tests on the 2D drawing. */
    public void setHit3DFlags(int flags) {
        m_hit3DFlags = flags;
    }

    /** 0 shows the tip of a hover hit; other modes only mark it. */
    public void setHoverMode(int mode) {
        m_hoverMode = mode;
    }

    public void setHoverDelay(int millis) {
        m_hoverDelay = millis;
    }

    /** Whether a hit test collects every hit rather than the first. */
    public void setPickMultiple(boolean multiple) {
        m_pickMultiple = multiple;
    }

    public void setTipShown(boolean shown) {
        m_tipShown = shown;
    }

    /** The point of the event in the client area of the bean. */
    protected Point getEventPoint(MouseEvent e) {
        // The point is converted from the component that got the event, so events from child
        // components land in the same client coordinates.
        return SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), m_bean.getClientArea());
    }

    protected PAN_CtlPoint toWorldPoint(Point point) {
        PAN_CtlPoint world = new PAN_CtlPoint(point);
        m_bean.clientToWorld(world);
        return world;
    }

    /**
     * The geometry within a few pixels of the client point, or null. Entities are hit as a whole,
     * unless the tool snaps to geometry.
     */
    protected Pan2DHitInfo hitTest(Point point) {
        PAN_CtlPoint origin = toWorldPoint(point);
        // The radius is the world length of SNAP_PIXELS screen pixels, so the tolerance stays 5
        // pixels at any zoom. For example, at 0.1 world units per pixel it is 0.5.
        double radius = origin.distanceFrom(toWorldPoint(new Point(point.x + SNAP_PIXELS, point.y)));
        Pan2DHitInfo[] hits = m_bean.getController().get2DController().hitTest(
                new PAN_Snap(origin, radius, m_pickMultiple ? 1 : 0, m_hit2DFlags, !m_snapToGeometry));
        // Even when collecting several hits, only the first is returned. No hits or a null array
        // gives null.
        return (hits == null || hits.length == 0) ? null : hits[0];
    }

    /** Forgets a hit that is not used: its mark goes. */
    protected void releaseHitInfo(Pan2DHitInfo hit) {
        // Only the hit currently marked loses its mark. Other hits leave the marker alone.
        if (hit == m_lastHit)
            clearActiveControlPoint();
    }

    /** The text of the tip of a hit; null for none. */
    protected String getTipText(Pan2DHitInfo hit) {
        return null;
    }

    /** The hit point under the mouse, or null. */
    protected PAN_CtlPoint getActiveControlPoint() {
        return m_activePoint;
    }

    protected void clearActiveControlPoint() {
        // The marker drops the point before the reference is forgotten; otherwise it would keep
        // showing.
        if (m_activePoint != null)
            m_snapMarker.clearActivePoint(m_activePoint);
        m_activePoint = null;
    }

    /** Drops the pending hover, its tip and its mark. */
    protected void clearHover() {
        // Cleared under the lock because the hover thread reads both. The tip and the mark are
        // handled outside it, on the calling thread.
        synchronized (m_lock) {
            m_hover = null;
            m_pendingHit = null;
        }
        if (m_tips != null)
            m_tips.hideTip();
        clearActiveControlPoint();
    }

    /** Asks for a hit test where the mouse rests. */
    public void mouseMoved(MouseEvent e) {
        m_lastHover = getEventPoint(e);
        // Each move replaces the pending request, so only the latest resting point matters.
        setHoverRequest(new HoverRequest(this, m_lastHover));
        updateHover();
    }

    public void setHoverRequest(HoverRequest request) {
        synchronized (m_lock) {
            m_hover = request;
        }
    }

    /** Starts the hover thread for a pending request; without one, clears the hover. */
    public void updateHover() {
        if (getHoverRequest(this) == null)
            clearHover();
        else
            startHitTest();
    }

    private void startHitTest() {
        // No second thread starts while the flag is set. The flag is cleared only through
        // setHitTestActive or deactivate.
        if (m_hitTestActive)
            return;
        m_hitTestActive = true;
        Thread thread = new Thread(new HitTestRunnable(this), "Hit test");
        // A daemon thread, so a pending hover test never keeps the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isHoverActive() {
        return m_hitTestActive;
    }

    /** Posts the last hover hit again. */
    public void refreshHover() {
        synchronized (m_lock) {
            // Posting the last hit as pending makes the hover thread hand it to onHit again, so
            // the mark and tip are redone.
            m_pendingHit = m_lastHit;
        }
        startHitTest();
    }

    /** Stops hover testing and drops its tip and marks. */
    public void deactivate() {
        // Clearing the flag lets a later updateHover start a new thread.
        m_hitTestActive = false;
        clearHover();
        if (m_tips != null)
            m_tips.disposeTip();
        // The controller is dropped after dispose, so the next tip creates a new one with the
        // current delay.
        m_tips = null;
    }

    /** Marks the hit and shows its tip; on the GUI thread. */
    private void onHit(Pan2DHitInfo hit, PAN_CtlPoint clientPoint) {
        // Misses are kept too (null), so releaseHitInfo and refreshHover act on the latest result.
        m_lastHit = hit;
        // The old mark always goes first, so a miss leaves nothing marked.
        clearActiveControlPoint();
        if (hit != null && m_highlighting) {
            m_activePoint = hit.getHitPoint();
            m_snapMarker.setActivePoint(m_activePoint);
        }
        // Only one tip at a time: after a real hit m_tipShown stays true until setTipShown(false),
        // while a miss leaves it false.
        if (m_hoverMode == 0 && !m_tipShown) {
            if (m_tips == null)
                m_tips = new TooltipController(this, m_hoverDelay, 4000);
            m_tips.updateTip(hit, clientPoint, 0);
            m_tipShown = hit != null;
        }
    }

    static boolean isHitTestActive(HitTestTool tool) {
        return tool.m_hitTestActive;
    }

    static void setHitTestActive(HitTestTool tool, boolean active) {
        tool.m_hitTestActive = active;
    }

    static Object getHitTestLock(HitTestTool tool) {
        return tool.m_lock;
    }

    /**
     * Neither accessor takes the lock, though m_pendingHit is otherwise written under it. Hold
     * getHitTestLock around them.
     */
    static Pan2DHitInfo getPendingHitInfo(HitTestTool tool) {
        return tool.m_pendingHit;
    }

    static void setPendingHitInfo(HitTestTool tool, Pan2DHitInfo hit) {
        tool.m_pendingHit = hit;
    }

    static HoverRequest getHoverRequest(HitTestTool tool) {
        synchronized (tool.m_lock) {
            return tool.m_hover;
        }
    }

    static void setHoverRequest(HitTestTool tool, HoverRequest request) {
        tool.setHoverRequest(request);
    }

    static long getHoverDelay(HitTestTool tool) {
        return tool.m_hoverDelay;
    }

    /** Hands a hit (world point geomPoint, client point clientPoint) to the tool on the GUI thread. */
    static void fireHitEvent(final HitTestTool tool, final Pan2DHitInfo hit, PAN_CtlPoint geomPoint,
            final PAN_CtlPoint clientPoint) {
        // onHit touches the marker and the tip, so it must run on the GUI thread, never on the
        // hover thread.
        GUIFactory.getUtilities().invokeLater(new Runnable() {
            public void run() {
                tool.onHit(hit, clientPoint);
            }
        });
    }
}
