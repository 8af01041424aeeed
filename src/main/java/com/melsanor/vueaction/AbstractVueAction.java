package com.melsanor.vueaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.collaboration.event.CollaborationEventListener;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.util.Product;
import com.melsanor.util.Profile;
import com.melsanor.util.Resources;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.VueMouseToolManager;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueEventBroadcaster;
import com.melsanor.vuebean.event.VueFileListener;
import com.melsanor.vuebean.event.VueMarkupListener;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vuebean.event.VueModelListener;
import com.melsanor.vuebean.event.VueViewListener;
import com.melsanor.vueframe.AbstractInternalFrame;
import com.melsanor.vueframe.CompareInternalFrame;
import com.melsanor.vueframe.MarkupUtil;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Root of the frame's actions: the frame and its beans, the frame events the action opted into,
 * messages, the conflicts between operations and the asynchronous part of an action.
 * File events always reach a registered action; view, markup, model and collaboration events
 * only after the matching set...Listener(true).
 */
public abstract class AbstractVueAction implements VueFileListener, VueViewListener, VueMarkupListener,
        VueModelListener, CollaborationEventListener {

    /** Registered actions (Vector) by frame, for notifyOperationChanged. */
    private static final Hashtable s_actions = new Hashtable();

    private VueFrame m_frame;
    private boolean m_registered;
    /**
     * Wanted listener kinds. They are kept while unregistered, so register can apply them later.
     */
    private boolean m_viewListener;
    private boolean m_markupListener;
    private boolean m_modelListener;
    private boolean m_clbListener;
    /** Held from asyncAction until releaseActionLock. */
    private boolean m_actionLock;

    /**
     * Set the frame before register. register and unregister use whatever frame is set when they
     * run.
     */
    public void setFrame(VueFrame frame) {
        m_frame = frame;
    }

    public VueFrame getFrame() {
        return m_frame;
    }

    /** Hooks the action to the frame's event broadcasters. */
    public void register() {
        // A second register does nothing, so the action joins each broadcaster and s_actions once.
        if (m_registered)
            return;
        // Set before the listen calls, which do nothing while unregistered.
        m_registered = true;
        VueEventBroadcaster b = m_frame.getVueBroadcaster();
        b.addFileListener(this);
        listen(1, m_viewListener);
        listen(2, m_markupListener);
        listen(3, m_modelListener);
        listen(4, m_clbListener);
        synchronized (s_actions) {
            Vector actions = (Vector) s_actions.get(m_frame);
            if (actions == null)
                s_actions.put(m_frame, actions = new Vector());
            actions.addElement(this);
        }
    }

    public void unregister() {
        if (!m_registered)
            return;
        // Removes from every kind, including kinds never added.
        m_frame.getVueBroadcaster().removeFileListener(this);
        listen(1, false);
        listen(2, false);
        listen(3, false);
        listen(4, false);
        // Cleared only after the listen calls, which need the flag.
        m_registered = false;
        synchronized (s_actions) {
            Vector actions = (Vector) s_actions.get(m_frame);
            // The frame's entry goes when its last action leaves, so the table stops holding the
            // frame.
            if (actions != null && actions.removeElement(this) && actions.isEmpty())
                s_actions.remove(m_frame);
        }
    }

    /** Adds or removes this action as listener of kind 1 view, 2 markup, 3 model, 4 collaboration events. */
    private void listen(int kind, boolean on) {
        // While unregistered, only the flag set by the caller records the wish.
        if (!m_registered)
            return;
        VueEventBroadcaster b = m_frame.getVueBroadcaster();
        switch (kind) {
        case 1:
            if (on) b.addViewListener(this); else b.removeViewListener(this);
            break;
        case 2:
            if (on) b.addMarkupListener(this); else b.removeMarkupListener(this);
            break;
        case 3:
            if (on) b.addModelListener(this); else b.removeModelListener(this);
            break;
        // Kind 4 and any other value mean collaboration.
        default:
            if (on)
                m_frame.getCollaborationBroadcaster().addCollaborationEventListener(this);
            else
                m_frame.getCollaborationBroadcaster().removeCollaborationEventListener(this);
        }
    }

    protected void setViewListener(boolean on) {
        m_viewListener = on;
        listen(1, on);
    }

    protected void setMarkupListener(boolean on) {
        m_markupListener = on;
        listen(2, on);
    }

    protected void setModelListener(boolean on) {
        m_modelListener = on;
        listen(3, on);
    }

    protected void setCollaborationEventListener(boolean on) {
        m_clbListener = on;
        listen(4, on);
    }

    public void onFileEvent(VueEvent event) {
    }

    public void onViewEvent(VueEvent event) {
    }

    /** Frame markup events (12000 markup mode on, 12001 off). */
    public void onMarkupEvent(VueEvent event) {
    }

    public void onModelEvent(VueModelEvent event) {
    }

    /** Control (11) or the host role (15) changed hands, or the view was locked or freed (13): the state is worked out again. */
    public void onCollaborationEvent(CollaborationEvent event) {
        // All other collaboration events are ignored.
        if (event.getEvent() == 11 || event.getEvent() == 13 || event.getEvent() == 15)
            setEnabledByCurrentState();
    }

    /** The bean of the active view; null before the frame shows one. */
    public VueBean getPerformer() {
        AbstractInternalFrame view = (m_frame == null) ? null : m_frame.getActiveView();
        return (view == null) ? null : view.getVueBean();
    }

    /** The main bean of the active view: the source bean of a compare view, else the performer. */
    public VueBean getMainPerformer() {
        AbstractInternalFrame view = (m_frame == null) ? null : m_frame.getActiveView();
        // A compare view answers its first bean, not the performer.
        if (view instanceof CompareInternalFrame)
            return ((CompareInternalFrame) view).getFirstBean();
        return getPerformer();
    }

    public MarkupBean getMarkupBean() {
        VueBean bean = getPerformer();
        return (bean == null) ? null : bean.getMarkupBean();
    }

    public Profile getProfile() {
        // Unlike getPerformer, this needs a frame.
        return m_frame.getProfile2();
    }

    public Product getProduct() {
        return m_frame.getProduct();
    }

    protected VueMouseToolManager getMouseToolManager() {
        // Call this only with an active view: getPerformer() must not be null here.
        return getPerformer().getMouseToolManager();
    }

    /** The performer's client area, or the frame window without a performer. */
    public Component getPerformersGraphicSource() {
        VueBean bean = getPerformer();
        // Without a performer, the frame's owner window is used, so dialogs and point conversion
        // still get a component.
        return (bean == null) ? (Component) m_frame.getOwnerFrame() : bean.getClientArea();
    }

    /** The point of the event (on any component, e.g. the glass pane) in the performer's client area. */
    public Point getRelativeToPerformer(MouseEvent e) {
        return SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), getPerformersGraphicSource());
    }

    public boolean isOnPerformer(MouseEvent e) {
        return getPerformersGraphicSource().contains(getRelativeToPerformer(e));
    }

    /** True in a collaboration session whose view the controller locks for this user. */
    public boolean isInClbModeAndViewLocked() {
        CollaborationBean clb = getCollaboration();
        // The controller is never locked out, even when the view is locked.
        return clb != null && !clb.isController() && clb.isViewLocked();
    }

    /** True in a collaboration session this user controls. */
    public boolean isInClbModeAndController() {
        CollaborationBean clb = getCollaboration();
        return clb != null && clb.isController();
    }

    private CollaborationBean getCollaboration() {
        VueBean bean = getPerformer();
        CollaborationBean clb = (bean == null) ? null : bean.getCollaborationBean();
        // A bean outside a session counts as no collaboration.
        return (clb != null && clb.isInSession()) ? clb : null;
    }

    protected abstract void setEnabled(boolean enable);

    /** Disabled while collaboration locks the view, else enableAll decides. */
    protected void setEnabledByCurrentState() {
        // enableAll runs only when a performer exists, so overrides may use getPerformer()
        // unchecked.
        if (!isActionAvailable())
            setEnabled(false);
        else
            enableAll();
    }

    /** True when there is a performer and collaboration does not lock its view. */
    protected boolean isActionAvailable() {
        return getPerformer() != null && !isInClbModeAndViewLocked();
    }

    /** True when the markups of the performer's document may be changed (MarkupUtil.isEditable). */
    protected boolean isEditable() {
        VueBean bean = getPerformer();
        return bean != null && MarkupUtil.isEditable(bean.getMarkupProperty(false, false));
    }

    protected void enableAll() {
        setEnabled(true);
    }

    /** Id of the feature (operation) this action stands for; 0 for none. */
    protected int getFeature() {
        return 0;
    }

    /**
     * Tells the other actions of the frame that this action's operation changed: 0 it started,
     * 2 it is being performed, 3 it is done. They get the feature of this action.
     */
    protected void notifyOperationChanged(int operation) {
        // Takes a snapshot under the lock and notifies outside it, so callbacks may register or
        // unregister actions. Actions added after the snapshot miss this notice.
        Object[] actions;
        synchronized (s_actions) {
            Vector v = (Vector) s_actions.get(m_frame);
            if (v == null)
                return;
            actions = v.toArray();
        }
        for (int i = 0; i < actions.length; i++) {
            AbstractVueAction a = (AbstractVueAction) actions[i];
            if (a == this)
                continue;
            // Other operation codes notify no one.
            if (operation == 0)
                a.onConflictOpInvoked(getFeature());
            else if (operation == 2)
                a.onConflictOpPerforming(getFeature());
            else if (operation == 3)
                a.onConflictOpPerformed(getFeature());
        }
    }

    /** Another action started an operation; actions close what would conflict with it. */
    protected void onConflictOpInvoked(int feature) {
    }

    protected void onConflictOpPerforming(int feature) {
    }

    protected void onConflictOpPerformed(int feature) {
    }

    /** Runs doAsyncAction in a job of the performer's root group, unless the previous run still holds the lock. */
    protected void asyncAction() {
        // Check and set under one lock, so two quick calls start only one job.
        synchronized (this) {
            if (m_actionLock)
                return;
            m_actionLock = true;
        }
        // The lock stays held until releaseActionLock; until then, further calls do nothing. A
        // performer must exist.
        getPerformer().getRootJobGroup().add(new AsyncActionJob(this, getClass().getName()));
    }

    protected void doAsyncAction() {
    }

    /**
     * Must be called when the asynchronous part ends, or the action can never run again.
     */
    protected synchronized void releaseActionLock() {
        m_actionLock = false;
    }

    /** Shows a state message (e.g. STATE_WAIT, CLIENT_IDLE) through the performer. */
    public void sendStateMessage(Object source, String state) {
        VueBean bean = getPerformer();
        // Without a performer, the message is dropped.
        if (bean != null)
            bean.setState(state, null);
    }

    public String loadResourceString(String key) {
        return Resources.loadString(key);
    }

    public StringBuffer loadResourceStringBuffer(String key) {
        return Resources.loadStringBuffer(key);
    }

    public StringBuffer loadResourceStringBuffer(String key, String bundle) {
        return Resources.loadStringBuffer(key, bundle);
    }

    public void showWarningMessage(String message) {
        showWarningMessage(message, null);
    }

    public void showWarningMessage(String message, String title) {
        showMessage(message, title, 2);
    }

    public void showErrorMessage(String message, String title) {
        showMessage(message, title, 0);
    }

    public void showPlainMessage(String message) {
        showMessage(message, null, -1);
    }

    /**
     * Type codes: 2 warning, 0 error, -1 plain. Without a title, the JVUE_SHORTNAME resource is
     * used.
     */
    private void showMessage(String message, String title, int type) {
        GUIFactory.createOptionPane().showMessageDialog(getPerformersGraphicSource(), message,
                (title != null) ? title : loadResourceString("JVUE_SHORTNAME"), type);
    }
}
