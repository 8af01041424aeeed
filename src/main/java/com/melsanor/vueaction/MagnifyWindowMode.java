/*
 * Runs a magnifier dialog that redraws the part of the active view around the point the user
 * presses or drags. Construction restores the saved bounds and suspends markup action mode and the
 * popup menu. It then hooks the view broadcaster and one or three mouse tool managers, builds a
 * renderer and shows the dialog; close undoes each of these steps. zoomAt turns a client point
 * into the region that paint renders with markup on top, then reports the point to collaborators.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RenderOptions;
import com.melsanor.gui.SDialog;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.util.Messages;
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

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

class MagnifyWindowMode extends SDialog implements ViewModeHandler, MouseListener,
    MouseMotionListener, WindowListener, VueViewListener {
    private final VueActionViewSpecialViewModes modes;

    private static final Dimension PREFERRED_SIZE = new Dimension(200, 160);
    /**
     * Renderer for the current performer bean; rebindView replaces it whenever the bean changes.
     */
    private ViewRenderer view; // Rendered view
    /**
     * Source region for paint. It stays null until the first zoom, so the dialog paints nothing
     * before then.
     */
    private PAN_CtlRange region = null;
    /**
     * Every mouse tool manager hooked by registerMouse, kept so that close can unhook exactly
     * those managers.
     */
    private final List registeredManagers = new ArrayList();
    /**
     * Set by a left press and cleared on any unconsumed release; drag events move the region only
     * while it is set.
     */
    boolean dragging = false;

    public MagnifyWindowMode(VueActionViewSpecialViewModes modes, String title) {
        super(modes.getFrame().getOwnerFrame());
        this.modes = modes;

        this.setLayout(new BorderLayout());
        restoreBounds();
        setTitle(title);

        // Markup action mode stays suspended while the magnifier is open; close re-establishes it.
        modes.removeMarkupActionMode();

        this.getVueFrame().getVueBroadcaster().addViewListener(this);
        this.addWindowListener(this);

        // All three compare panes are registered so any of them can drive the magnifier. close()
        // unregisters the same managers that were registered here.
        if (getVueFrame().getActiveView() instanceof CompareInternalFrame) {
            CompareInternalFrame compareView = (CompareInternalFrame) getVueFrame().getActiveView();
            registerMouse(compareView.getFirstVueBean().getMouseToolManager());
            registerMouse(compareView.getSecondVueBean().getMouseToolManager());
            registerMouse(compareView.getThirdVueBean().getMouseToolManager());

        } else {
            registerMouse(this.getVueBean().getMouseToolManager());
        }

        getVueFrame().setPopupMenuEnabled(false);
        // A renderer must exist before the dialog is shown, because paint and refresh both call
        // getView.
        this.rebindView();
        this.show();

    }

    private final VueFrame getVueFrame() {
        return this.modes.getFrame();
    }

    private final VueBean getVueBean() {
        return this.modes.getPerformer();
    }

    private final MarkupBean getMarkupBean() {
        return this.modes.getMarkupBean();
    }

    private ViewRenderer getView() {
        return view;
    }

    /**
     * Rebinding first ensures that invalidation and refresh act on a renderer for the current
     * bean.
     */
    public void refresh() {
        rebindView();
        getView().invalidate();
        getView().refresh();
    }

    public void handlePoint(Point pt, boolean ignored) {
        zoomAt(pt);
    }

    /**
     * A renderer built for a different bean is detached from model events and dropped. A new one
     * is then built for the current bean, compare-specific for a CompareVueBean, and added as a
     * model listener, so only one renderer is registered at a time.
     */
    private void rebindView() {
        VueBean bean = getVueBean();

        if ((view != null) && (bean != this.view.getBean())) {
            getVueFrame().getVueBroadcaster().removeModelListener(view);
            view.invalidate();
            view = null;
        }

        if (view == null) {
            if (bean instanceof CompareVueBean) {
                view = new CompareViewRenderer((CompareVueBean) bean, this);

            } else {
                view = new SingleViewRenderer(bean, this);
            }

            getVueFrame().getVueBroadcaster().addModelListener(view);
        }
    }

    public Dimension getPreferredSize() {
        return PREFERRED_SIZE;
    }

    /**
     * Maps the region onto the dialog's full size, so a smaller region appears enlarged. Markup is
     * drawn afterwards with the markup bean's rotation and flip, set on a copy of the options.
     */
    public void paint(Graphics g) {
        if (region != null) {
            RenderOptions opts = getVueBean().getRenderOptions();
            opts.setSource(region);
            opts.setDestination(new PAN_CtlRange(getSize()));
            opts.setFraction(-3);
            opts.setComponent(this);

            // Rendering the view -- nothing is under markup yet
            try {
                getView().prepare();
                getView().render(g, opts);

            } catch (InterruptedException e) {}

            // Render the markup over the view
            if (this.getVueBean().isMarkupModeEnabled()    && getVueBean().isMarkupVisible()) {
                RenderOptions undermarkup = new RenderOptions(opts);
                undermarkup.setRotate(getMarkupBean().getRotationAngle());
                undermarkup.setFlip(getMarkupBean().getFlip());
                getMarkupBean().renderOntoGraphics(g, undermarkup);
            }
        }
    }

    /**
     * Undoes the constructor's hooks: the listeners, each registered mouse manager, markup mode,
     * the renderer, the dialog and the popup menu. Clearing the list means a second close unhooks
     * no manager again.
     */
    public void close() {
        getVueFrame().getVueBroadcaster().removeViewListener(this);
        getVueFrame().getVueBroadcaster().removeModelListener(view);

        for (int i = 0; i < registeredManagers.size(); i++) {
            unregisterMouse((VueMouseToolManager) registeredManagers.get(i));
        }
        registeredManagers.clear();

        this.modes.restablishMarkupActionMode();
        getView().invalidate();
        this.dispose();
        getVueFrame().setPopupMenuEnabled(true);
    }

    /**
     * Bounds are saved before the modes object is asked to close the magnifier, and collaborators
     * are then sent a null point.
     */
    public void windowClosing(WindowEvent e) {
        saveBounds();
        this.modes.closeMagnifyWindow();
        this.modes.syncModesToCollaborators(null);
    }

    public void windowActivated(WindowEvent e) {}

    public void windowClosed(WindowEvent e) {}

    public void windowDeactivated(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowOpened(WindowEvent e) {}

    public void zoomAtEvent(MouseEvent e) {
        zoomAt(e.getPoint());
    }

    /**
     * Builds a range the size of the dialog, centred on the point. For a 200 by 160 dialog and
     * point (300, 200), it spans (200, 120) to (400, 280). The bean then computes view extents for
     * it, and the scaled range becomes the painted region.
     */
    public void zoomAt(Point pt) {
        Dimension size = this.getSize();
        PAN_CtlPoint min =
            new PAN_CtlPoint(pt.x - (size.width / 2), pt.y - (size.height / 2), 0.0);
        PAN_CtlPoint max =
            new PAN_CtlPoint(pt.x + (size.width / 2), pt.y + (size.height / 2), 0.0);

        PAN_CtlRange range = new PAN_CtlRange(min, max);

        getVueBean().computeViewExtents(range);

        // Counteract the magnification
        range.scale(0.3);

        region = range;
        this.repaint();

        // Tell the collaborators
        this.modes.syncModesToCollaborators(new PAN_CtlPoint(pt.x, pt.y));

    }

    /**
     * Events that another listener already consumed are ignored; a left press zooms at once,
     * starts dragging and consumes the event.
     */
    public void mousePressed(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        if (Util.isLeftButtonPressed(e)) {
            this.zoomAtEvent(e);
            this.dragging = true;
            e.consume();
        }
    }

    /**
     * A right release closes the magnifier and sends collaborators a null point, while a left
     * release is consumed.
     */
    public void mouseReleased(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        this.dragging = false;

        if (Util.isRightButtonPressed(e)) {
            this.modes.closeMagnifyWindow();
            this.modes.syncModesToCollaborators(null);

        } else if (Util.isLeftButtonPressed(e)) {
            e.consume();
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        if (dragging) {
            this.zoomAtEvent(e);
            e.consume();
        }
    }

    public void mouseMoved(MouseEvent e) {}

    public void mouseClicked(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    /**
     * Only this one event kind invalidates the renderer and repaints; all other view events are
     * ignored.
     */
    public void onViewEvent(VueEvent e) {
        switch (e.getEvent()) {
            case 3020:
                getView().invalidate();

                this.repaint();

                break; // Repaint

            default:
                break;
        } // end switch
    }

    /**
     * Listeners are registered under the manager's BUTTON3 key, and unregisterMouse removes them
     * under that same key.
     */
    private void registerMouse(VueMouseToolManager m) {
        m.setMouseListener(MouseEvent.BUTTON3, this);
        m.setMouseMotionListener(MouseEvent.BUTTON3, this);
        registeredManagers.add(m);
    }

    private void unregisterMouse(VueMouseToolManager m) {
        m.removeMouseListener(MouseEvent.BUTTON3, this);
        m.removeMouseMotionListener(MouseEvent.BUTTON3, this);
    }

    /**
     * Reads "x,y,w,h" from the profile; for example, "10,20,300,240" gives a 300 by 240 window at
     * (10, 20). A missing value, a token count other than four, or a number that fails to parse
     * leaves the default preferred size.
     */
    private void restoreBounds() {
        String encoded = this.getVueBean().getProfile().getString("Options", "MagWinBounds", null);
        boolean restored = false;

        if (encoded != null) {
            try {
                StringTokenizer tok = new StringTokenizer(encoded, ",");
                if (tok.countTokens() == 4) {
                    int x = Integer.valueOf(tok.nextToken()).intValue();
                    int y = Integer.valueOf(tok.nextToken()).intValue();
                    int width = Integer.valueOf(tok.nextToken()).intValue();
                    int height = Integer.valueOf(tok.nextToken()).intValue();
                    setBounds(x, y, width, height);
                    restored = true;
                }

            } catch (RuntimeException e) {
                Messages.debugMsg("Failed to parse magnify window bounds profile", e);
            }
        }

        if (!restored) {
            setSize(PREFERRED_SIZE);
        }
    }

    private void saveBounds() {
        // Encode the bounds rectangle (x, y, w, h)
        Rectangle bounds = getBounds();
        String encoded =
            new StringBuffer()
                .append(bounds.x)
                .append(",")
                .append(bounds.y)
                .append(",")
                .append(bounds.width)
                .append(",")
                .append(bounds.height)
                .toString();
        this.getVueBean().getProfile().addString("Options", "MagWinBounds", encoded);
    }
}
