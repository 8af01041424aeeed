package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RenderOptions;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.util.Util;
import com.melsanor.view.CompareViewRenderer;
import com.melsanor.view.SingleViewRenderer;
import com.melsanor.view.ViewRenderer;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.VueMouseToolManager;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueViewListener;
import com.melsanor.vueframe.CompareInternalFrame;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Separate "Window" that displays a scaled view of the area around the
 * current mouse position while the left mouse button is held down.
 */
class NavigatorWindow extends Window implements ViewModeHandler,
        MouseListener, MouseMotionListener, VueViewListener {

    /**
     * Keeps the mode object that created this window; it supplies the frame, performer and markup
     * bean, and it is told when the window closes or moves.
     */
    private final VueActionViewSpecialViewModes modes;

    /* Current area displayed */
    private PAN_CtlRange range = null;

    /**
     * Used to display the view in the navigator window
     */
    private ViewRenderer viewer;

    /**
     * Create a Navigator window
     * @param modes Special view mode connected to
     */
    public NavigatorWindow(VueActionViewSpecialViewModes modes) {
        // The parent frame owns this window, so it stays on top of the viewer frame.
        super(modes.getFrame().getParentFrame());

        // Fixed size: the source range is built from this size, centred on the mouse.
        setSize(new Dimension(200, 160));
        this.modes = modes;
        // suspend the markup action mode while the window is in use
        this.modes.removeMarkupActionMode();
        // Listens for view events so the cached rendering can be invalidated when the view
        // changes.
        getVueFrame().getVueBroadcaster().addViewListener(this);
        // Frame actions stay disabled until close() enables them again.
        getVueFrame().setPopupMenuEnabled(false);
        // A compare frame shows three beans, and each one routes its own mouse events, so all
        // three need this window as a listener.
        if (getVueFrame().getActiveView() instanceof CompareInternalFrame) {
            final CompareInternalFrame frame = (CompareInternalFrame) getVueFrame()
                    .getActiveView();
            addListeners(frame.getLeftBean().getMouseToolManager());
            addListeners(frame.getRightBean().getMouseToolManager());
            addListeners(frame.getCompareBean().getMouseToolManager());
        } else {
            addListeners(getPerformer().getMouseToolManager());
        }
        // The viewer has to exist before the first paint, because paint() uses getViewer() without
        // a null check.
        updateViewer();
    }

    /**
     * @return current vue frame connected to
     */
    private final VueFrame getVueFrame() {
        return modes.getFrame();
    }

    /**
     * @return performer used in the VueFrame
     */
    private final VueBean getPerformer() {
        return modes.getPerformer();
    }

    /**
     * @return markupBean used in the VueFrame
     */
    private final MarkupBean getMarkupBean() {
        return modes.getMarkupBean();
    }

    /**
     * Returns the viewer
     * @return viewRenderer
     */
    private final ViewRenderer getViewer() {
        return viewer;
    }

    /**
     * Refresh the information of the view
     */
    public void refresh() {
        updateViewer();
        // The viewer is invalidated before the redraw so that it drops any cached image of the old
        // view.
        getViewer().invalidate();
        getViewer().refresh();
    }

    /**
     * update the viewer to display the correct view
     */
    private void updateViewer() {
        final VueBean bean = getPerformer();
        // If the performer bean changed, for example after switching frames, the old renderer is
        // released and its listener removed, so it does not keep drawing the previous bean.
        if (viewer != null && bean != viewer.getBean()) {
            getVueFrame().getVueBroadcaster().removeModelListener(viewer);
            viewer.invalidate();
            viewer = null;
        }
        if (viewer == null) {
            // A compare bean needs the compare renderer; every other bean uses the single-view
            // renderer.
            if (bean instanceof CompareVueBean) {
                viewer = new CompareViewRenderer((CompareVueBean) bean, this);
            } else {
                viewer = new SingleViewRenderer(bean, this);
            }
            getVueFrame().getVueBroadcaster().addModelListener(viewer);
        }

    }

    /**
     * Paint the view
     */
    public void paint(Graphics g) {
        // The range is null until the first handlePoint(), so nothing is drawn before the mouse is
        // pressed.
        if (range != null) {
            Dimension dim = getSize();
            RenderOptions options = getPerformer().getRenderOptions();
            // Maps the magnified source range onto the whole window area.
            options.setSource(range);
            options.setDestination(new PAN_CtlRange(dim));
            options.setFraction(-3);
            options.setComponent(this);
            try {
                getViewer().prepare();
                getViewer().render(g, options);
            } catch (InterruptedException ignore) {
                /* Ignored on purpose */
            }

            /* draw the border */
            g.setColor(getPerformer().getBackground().equals(Color.black) ? Color.white
                    : Color.black);
            // Two nested rectangles give a 2-pixel border; the -1 keeps the outer edge inside the
            // window.
            g.drawRect(0, 0, dim.width - 1, dim.height - 1);
            g.drawRect(0, 0, dim.width - 2, dim.height - 2);
            if (getPerformer().isMarkupModeEnabled()
                    && getPerformer().isMarkupVisible()) {
                // Markup is drawn with a copy of the options that carries the markup bean's
                // rotation and flip, so the view options are left unchanged.
                final RenderOptions markupOptions = new RenderOptions(options);
                markupOptions.setRotate(getMarkupBean().getRotationAngle());
                markupOptions.setFlip(getMarkupBean().getFlip());
                getMarkupBean().renderOntoGraphics(g, markupOptions);
            }
        }
    }

    /**
     * Close the navigator window
     */
    public void close() {
        // Teardown undoes the constructor in the same order: listeners first, then the markup
        // mode, then the viewer and the window, and finally actions are re-enabled.
        getVueFrame().getVueBroadcaster().removeViewListener(this);
        getVueFrame().getVueBroadcaster().removeModelListener(viewer);
        // The same compare or single branching as the constructor, so each listener added there is
        // removed here.
        if (getVueFrame().getActiveView() instanceof CompareInternalFrame) {
            final CompareInternalFrame frame = (CompareInternalFrame) getVueFrame()
                    .getActiveView();
            removeListeners(frame.getLeftBean().getMouseToolManager());
            removeListeners(frame.getRightBean().getMouseToolManager());
            removeListeners(frame.getCompareBean().getMouseToolManager());
        } else {
            removeListeners(getPerformer().getMouseToolManager());
        }
        // reestablish the markup action mode
        modes.restablishMarkupActionMode();
        getViewer().invalidate(); // release viewer
        dispose();
        getVueFrame().setPopupMenuEnabled(true);
    }

    /**
     * Show the view at the current mouse position
     * @param event mouse event requesting the display
     * @param continuous if <code>true</code> the window is made visible,
     *            else it is only updated when already visible.
     */
    private void showAtMouse(MouseEvent event, boolean continuous) {
        Point point;
        // Converts the event's component-local position to screen coordinates, then makes it
        // relative to the performer's client area. This works because in compare mode the event
        // may come from another bean's component.
        point = (((Component) event.getSource())).getLocationOnScreen();
        point.x += event.getX();
        point.y += event.getY();
        Point viewPoint = getPerformer().getClientArea().getLocationOnScreen();
        point.x -= viewPoint.x;
        point.y -= viewPoint.y;
        handlePoint(point, continuous);
    }

    /**
     * Displays the view for a given position in the parent bean.
     * @param point postion of the new "center"
     * @param continuous if <code>true</code> the window is made visible,
     *            else it is only updated when already visible.
     */
    public void handlePoint(Point point, boolean continuous) {
        // Ignore any requests to update the window while it is hidden,
        // unless it is to be shown.
        if (!continuous && !isVisible()) {
            // Drags that arrive after the release has hidden the window must not bring it back.
            return;
        }
        final Point vbPoint = getPerformer().getClientArea()
                .getLocationOnScreen();
        vbPoint.x += point.x;
        vbPoint.y += point.y;
        final Dimension dim = getSize();
        // Centres the window on the mouse in screen coordinates. For a 200x160 window at client
        // point (300,200), its top-left is the client origin plus (200,120).
        setBounds(vbPoint.x - (dim.width / 2), vbPoint.y - (dim.height / 2),
                dim.width, dim.height);
        if (continuous) {
            setVisible(true);
        }
        PAN_CtlPoint t = new PAN_CtlPoint(point.x - (dim.width / 2), point.y
                - (dim.height / 2), 0);
        PAN_CtlPoint b = new PAN_CtlPoint(point.x + (dim.width / 2), point.y
                + (dim.height / 2), 0);
        // The range starts as the window-sized box around the point, in client pixels. It is
        // converted to view extents and then scaled by 0.3, which gives the magnified area.
        PAN_CtlRange range = new PAN_CtlRange(t, b);
        getPerformer().computeViewExtents(range);
        range.scale(.3);
        this.range = range;
        // Paints right away through getGraphics() rather than repaint(), so the window follows the
        // drag with no delay. The Graphics object is disposed because getGraphics() creates it.
        final Graphics g = getGraphics();
        try {
            paint(g);
        } finally {
            g.dispose();
        }
        // Tells collaborators the magnifier position; the null sent on release clears it.
        modes.syncModesToCollaborators(new PAN_CtlPoint(point.x, point.y));
    }

    /**
     * Takes action an a mouse pressed event.
     */
    public void mousePressed(final MouseEvent event) {
        // Each handler does nothing if an earlier listener already consumed the event.
        if (event.isConsumed()) {
            return;
        }
        if (Util.isLeftButtonPressed(event)) {
            // Only the press makes the window visible; drags only move a window that is already
            // shown.
            showAtMouse(event, true);
            event.consume();
        }
    }

    /**
     * Takes action an a mouse released event.
     */
    public void mouseReleased(MouseEvent event) {
        if (event.isConsumed()) {
            return;
        }
        // The window is hidden on any button release; a right-button release also closes the
        // magnifier mode.
        setVisible(false);
        if (Util.isRightButtonPressed(event)) {
            modes.closeMagnifyGlass();
        }
        modes.syncModesToCollaborators(null);
        // Only left-button events are consumed, so other buttons still reach the remaining
        // listeners.
        if (Util.isLeftButtonPressed(event)) {
            event.consume();
        }
    }

    /**
     * Takes action an a mouse entered event.
     */
    public void mouseEntered(MouseEvent event) {
        if (event.isConsumed()) {
            return;
        }
        if (Util.isLeftButtonPressed(event)) {
            // Left-button events are swallowed so that other tools do not react while the
            // magnifier is active.
            event.consume();
        }
    }

    /**
     * Takes action an a mouse exited event.
     */
    public void mouseExited(MouseEvent event) {
        if (event.isConsumed()) {
            return;
        }
        if (Util.isLeftButtonPressed(event)) {
            event.consume();
        }
    }

    /**
     * Takes action an a mouse clicked event.
     */
    public void mouseClicked(MouseEvent event) {
        if (event.isConsumed()) {
            return;
        }
        if (Util.isLeftButtonPressed(event)) {
            event.consume();
        }
    }

    /**
     * Takes action an a mouse dragged event.
     */
    public void mouseDragged(MouseEvent event) {
        if (event.isConsumed()) {
            return;
        }
        if (Util.isLeftButtonPressed(event)) {
            showAtMouse(event, false);
            event.consume();
        }
    }

    /**
     * Takes action an a mouse moved event.
     */
    public void mouseMoved(MouseEvent event) {
        if (event.isConsumed()) {
            return;
        }
        if (Util.isLeftButtonPressed(event)) {
            event.consume();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onViewEvent(VueEvent event) {
        // Only this view event code invalidates the renderer; all other view events are ignored.
        if (event.getEvent() == 3020) {
            getViewer().invalidate();
        }
    }

    /**
     * Add mouse listeners to the mouse tool manager
     * @param toolManager mouse tool manager
     */
    private void addListeners(VueMouseToolManager toolManager) {
        // The listener is registered under slot 3 of the tool manager; removeListeners must use
        // the same slot.
        toolManager.setMouseListener(3, this);
        toolManager
                .setMouseMotionListener(3, this);
    }

    /**
     * Remove mouse listeners from the mouse tool manager
     * @param toolManager mouse tool manager
     */
    private void removeListeners(VueMouseToolManager toolManager) {
        // Must use the same slot number as addListeners, or the listener stays registered after
        // close.
        toolManager.removeMouseListener(3, this);
        toolManager.removeMouseMotionListener(
                3, this);
    }

}
