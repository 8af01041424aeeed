package com.melsanor.collaboration;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.collaboration.event.CollaborationEventBroadcaster;
import com.melsanor.core.CheckPoint;
import com.melsanor.core.ClbBeanID;
import com.melsanor.core.ClbBeanInfo;
import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteMarkupEntitySpec;
import com.melsanor.core.RemoteMarkupEvent;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.core.RemoteStateEvent;
import com.melsanor.core.RemoteViewEvent;
import com.melsanor.core.User;
import com.melsanor.core.VueRemoteException;
import com.melsanor.job.JobGroup;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.markupbean.Markup;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupImpl;
import com.melsanor.markupbean.event.MarkupBroadcaster;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.util.Messages;
import com.melsanor.vueconnection.ServerControl;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueFileListener;
import com.melsanor.vuebean.event.VueMarkupListener;
import com.melsanor.vuebean.event.VueModelEvent;
import com.melsanor.vuebean.event.VueModelListener;
import com.melsanor.vuebean.event.VueViewListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The collaboration side of a viewer: registers its user with the server, starts, joins and
 * leaves sessions, sends what the controller does and applies what the others do through its
 * RemoteEventDispatcher. The bean of a frame's main view is the root (id 0); the beans of the
 * child frames the controller opens are its children and share its user and session.
 * <p>
 * Remote view events: 7000 document (DocID.toDocIDString), 7001 page (Integer, from 1),
 * 7002 view range (PAN_CtlRange), 7003 rotation and flip (int[2]), 7011 special view modes,
 * 8000 child frame (ClbBeanInfo). Remote model events: 3 ECAD selection (String[][] type and
 * name), 14 measure (MeasureInfo), 20 layer set (LayerSet), 300 dialog state (DialogState).
 * Remote markup events (RemoteMarkupEntitySpec of the markup's id): 22 a markup (its file
 * bytes), 5 it was closed. Remote state events from the server: 1 joined, 2 left,
 * 11 controller, 15 host (the session's User[]), 21 invitation (Object[] session id, name,
 * message, host name). Local collaboration events: 6 session entered, 7 left, 10 this user's
 * roles changed with them, 13 view locked or freed.
 */
public class CollaborationBean implements VueFileListener, VueViewListener, VueModelListener, VueMarkupListener,
    com.melsanor.markupbean.event.MarkupEventListener
{
    private final VueBean m_vueBean;
    private final CollaborationEventBroadcaster m_broadcaster;
    private final CollaborationBean m_parent;
    private final ClbBeanID m_id;
    /**
     * Other code iterates over toArray snapshots of this list, so a child added or removed
     * meanwhile does not disturb a loop in progress.
     */
    private final Vector m_children = new Vector();
    private final Object m_modelLock = new Object();
    private final JobGroup m_jobs;
    private final RemoteEventDispatcher m_dispatcher;
    /** The events of this bean still to send (the root sends them with its children's). */
    private final RemoteEventQueue m_outgoing = new RemoteEventQueue();
    /** Child: the events its root fetched for it. */
    private final Vector m_incoming = new Vector();
    private User m_user;
    /**
     * volatile because the dispatcher's job and the viewer both read it.
     */
    private volatile CollaborationSessionInfo m_info;
    private volatile boolean m_viewLocked;
    private MarkupBean m_markupBean;
    /** The broadcaster of m_markupBean this bean listens to. */
    private MarkupBroadcaster m_markupBroadcaster;
    /** Markup -> Long id and back, for the markups shared in the session. */
    private final Hashtable m_markupIDs = new Hashtable();
    private final Hashtable m_markups = new Hashtable();
    /**
     * This is the id of the markup being applied from the others. The markup events that applying
     * it raises are then not sent back.
     */
    private Long m_applyingMarkup;
    /**
     * Only the root's counter is used, through root().newID(). Child ids and markup ids share it.
     */
    private long m_lastID;

    /**
     * Takes the bean into collaboration: a root registers the bean's user with the server; a
     * child of parent takes id, or a new id that it tells the others (8000, open).
     */
    public CollaborationBean(VueBean bean, CollaborationEventBroadcaster broadcaster, CollaborationBean parent,
        ClbBeanID id) throws VueRemoteException
    {
        m_vueBean = bean;
        m_broadcaster = broadcaster;
        m_parent = parent;
        // The user is registered with id -1, and the server's answer supplies the real id.
        if (parent == null) {
            m_id = new ClbBeanID(0);
            ServerControl control = bean.getServerControl();
            m_user = control.registerUser(new User(-1, bean.getUserStr()), true);
            control.setUserID(m_user.getID().getID());
            control.setCollaborationUserID(m_user.getID());
        } else {
            // A new child id is (user id << 16) + the root's next id. For user 3 and count 2 that
            // gives 196608 + 2 = 196610.
            m_id = id != null ? id : new ClbBeanID((parent.getUser().getID().getID() << 16) + parent.root().newID());
            parent.m_children.addElement(this);
        }
        m_jobs = new JobGroup(bean.getRootJobGroup(), "Collaboration");
        m_dispatcher = new RemoteEventDispatcher(this);
        new JobGroup(m_jobs, "Remote Event Dispatcher").add(m_dispatcher);
        bean.getVueEventBroadcaster().addFileListener(this);
        bean.getVueEventBroadcaster().addViewListener(this);
        bean.getVueEventBroadcaster().addModelListener(this);
        bean.getVueEventBroadcaster().addMarkupListener(this);
        listenToMarkups();
        // A bean made while in session polls actively from the start.
        if (isInSession()) {
            m_dispatcher.setActivePolling();
        }
        // Only a new child (id null) of the controller announces itself. A child given an id comes
        // from the others' announcement.
        if (parent != null && id == null && isController()) {
            // Sent at once: queued 8000 events of other children would replace it.
            parent.send(new RemoteViewEvent(parent.m_id, getUserID(), 8000, new ClbBeanInfo(m_id, 1)));
            // The child's view is queued and then flushed at once, with the 8000 event already
            // sent ahead of it.
            sendCurrentView();
            root().flush();
        }
    }

    /**
     * synchronized because ids are drawn from the viewer's thread and from remote event handling.
     */
    private synchronized long newID()
    {
        return ++m_lastID;
    }

    private CollaborationBean root()
    {
        return m_parent == null ? this : m_parent.root();
    }

    private long getUserID()
    {
        return getUser().getID().getID();
    }

    private Object exec(String name, Object[] args) throws VueRemoteException
    {
        return m_vueBean.getServerControl().exec(0, name, args);
    }

    public VueBean getVueBean()
    {
        return m_vueBean;
    }

    /** The bean whose profile ([Collaboration] polling intervals) and server the collaboration uses. */
    public VueBean getContext()
    {
        return m_vueBean;
    }

    public CollaborationEventBroadcaster getClbEventBroadcaster()
    {
        return m_broadcaster;
    }

    public ClbBeanID getClbBeanID()
    {
        return m_id;
    }

    /** The registered user of this client. */
    public User getUser()
    {
        return root().m_user;
    }

    /** The session joined, null when none. */
    public CollaborationSessionInfo getSessionInfo()
    {
        return root().m_info;
    }

    public boolean isInSession()
    {
        return getSessionInfo() != null;
    }

    /** The users of the session (none out of one). */
    public User[] getUsersInSession()
    {
        CollaborationSessionInfo info = getSessionInfo();
        return info == null ? new User[0] : info.getUsers();
    }

    /** This user, as the session knows it now. */
    private User getSessionUser()
    {
        CollaborationSessionInfo info = getSessionInfo();
        return info == null ? null : info.getUser(getUser().getID());
    }

    public boolean isController()
    {
        User user = getSessionUser();
        return user != null && user.isController();
    }

    public boolean isHost()
    {
        User user = getSessionUser();
        return user != null && user.isHost();
    }

    /** True while this user's view follows the controller's. */
    public boolean isViewLocked()
    {
        return root().m_viewLocked;
    }

    Object getModelLock()
    {
        return m_modelLock;
    }

    /** Runs the collaboration's jobs beside the bean's. */
    public JobGroup getJobQueue()
    {
        return m_jobs;
    }

    /** No checkpoint is shown apart from the session's state: remote events always apply. */
    CheckPoint getViewedCheckPoint()
    {
        return null;
    }

    /**
     * Starts a session with this user as host and controller and invites the users; they need
     * the password (null: none) to join.
     */
    public CollaborationSessionInfo initSession(String name, String password, User[] users, String message)
        throws VueRemoteException
    {
        // enterSession must run before sendCurrentView, because send drops events and isController
        // is false while no session is set.
        CollaborationBean root = root();
        CollaborationSessionInfo info = (CollaborationSessionInfo) exec("clbInitSession",
            new Object[] {getUser().getID(), name, password, users, message});
        root.enterSession(info, false);
        root.sendCurrentView();
        root.flush();
        return info;
    }

    public void inviteUsers(User[] users) throws VueRemoteException
    {
        exec("clbInviteUsers", new Object[] {getUser().getID(), users, null});
    }

    /**
     * Joins the session; mode 0 follows the controller's view (locked), others leave the view
     * free. Null when the server refuses the id or the password.
     */
    public CollaborationSessionInfo joinSession(CollaborationSessionID id, String password, boolean readOnly, int mode)
        throws VueRemoteException
    {
        CollaborationBean root = root();
        CollaborationSessionInfo info = (CollaborationSessionInfo) exec("clbJoinSession",
            new Object[] {getUser().getID(), id, password, Boolean.valueOf(readOnly)});
        if (info != null) {
            // Only mode 0 locks the view to the controller's.
            root.enterSession(info, mode == 0);
            // The update is dispatched under the root's model lock, like the other remote events.
            synchronized (root.m_modelLock) {
                root.m_dispatcher.notifySessionUpdate(info);
            }
        }
        return info;
    }

    private void enterSession(CollaborationSessionInfo info, boolean locked)
    {
        m_vueBean.getServerControl().setClbSessionID(info.getID());
        // Events queued before entering are dropped, so nothing from before the session is posted
        // to it.
        synchronized (m_outgoing) {
            m_outgoing.clear();
        }
        m_viewLocked = locked;
        m_info = info;
        m_dispatcher.setActivePolling();
        // Listeners get event 6 (entered) before event 10 (roles changed).
        m_broadcaster.notifyListeners(new CollaborationEvent(6, this, info));
        m_broadcaster.notifyListeners(new CollaborationEvent(10, this, info));
    }

    public void leaveSession() throws VueRemoteException
    {
        if (isInSession()) {
            // If the server call throws, endSession does not run and the bean stays in session.
            exec("clbLeaveSession", new Object[] {getUser().getID()});
            root().endSession();
        }
    }

    private void endSession()
    {
        // m_info is cleared first, so send drops everything from here on.
        m_info = null;
        m_vueBean.getServerControl().setClbSessionID(null);
        m_dispatcher.setIdlePolling();
        m_broadcaster.notifyListeners(new CollaborationEvent(7, this, null));
        m_broadcaster.notifyListeners(new CollaborationEvent(10, this, null));
    }

    /** Makes the user (logged on, not an observer) the controller; the host or the controller may. */
    public void grantControl(User user)
    {
        try {
            exec("clbGrantControl", new Object[] {getUser().getID(), user.getID()});
        } catch (VueRemoteException e) {
            Messages.error("Cannot grant control to " + user.getName(), e);
        }
    }

    /** Makes the user the host; the host may. */
    public void assignHost(User user)
    {
        try {
            exec("clbAssignHost", new Object[] {getUser().getID(), user.getID()});
        } catch (VueRemoteException e) {
            Messages.error("Cannot make " + user.getName() + " the host", e);
        }
    }

    /** Locks this user's view to the controller's (taking up the session's state) or frees it; event 13. */
    public void lockView(boolean lock)
    {
        root().m_viewLocked = lock;
        // A controller, or a bean out of session, has no other state to catch up with.
        if (lock && isInSession() && !isController()) {
            try {
                CollaborationSessionInfo info = (CollaborationSessionInfo) exec("clbGetSessionInfo", new Object[] {getUser().getID()});
                synchronized (m_modelLock) {
                    // The session's checkpoint is replayed so the view takes up the controller's
                    // current state.
                    m_dispatcher.dispatchCheckPointEvents(info.getCheckPoint());
                }
            } catch (VueRemoteException e) {
                Messages.error("Cannot read the collaboration session", e);
            }
        }
        m_broadcaster.notifyListeners(new CollaborationEvent(13, this, Boolean.valueOf(lock)));
    }

    /** Sends the events queued so far and answers those of the others (a child: those its root fetched for it). */
    RemoteEvent[] fetchRemoteEvents() throws VueRemoteException
    {
        // A child never asks the server itself. It returns what the root handed it, or null when
        // that is empty.
        if (m_parent != null) {
            synchronized (m_incoming) {
                RemoteEvent[] events = new RemoteEvent[m_incoming.size()];
                m_incoming.copyInto(events);
                m_incoming.removeAllElements();
                return events.length == 0 ? null : events;
            }
        }
        // Our queued events are posted before the others' are fetched.
        flush();
        return (RemoteEvent[]) exec("clbGetRemoteEvents", new Object[] {m_user.getID()});
    }

    /** Sends the queued events and dispatches those of the others at once. */
    public void checkEvents()
    {
        CollaborationBean root = root();
        try {
            // Fetching and dispatching happen under the root's model lock, so they do not
            // interleave with the dispatcher's own pass.
            synchronized (root.m_modelLock) {
                RemoteEvent[] events = root.fetchRemoteEvents();
                if (events != null) {
                    root.m_dispatcher.dispatchEvents(events);
                }
            }
        } catch (VueRemoteException e) {
            Messages.error("Failed to get remote events", e);
        }
    }

    /** Polls for the others' events actively (every [Collaboration] ActivePollingInterval ms) or idly from now on. */
    public void scheduleCheck(boolean active)
    {
        if (active) {
            root().m_dispatcher.setActivePolling();
        } else {
            root().m_dispatcher.setIdlePolling();
        }
    }

    /** Hands the events to the beans that follow this one's (its children), which fetch them there. */
    void notifyCheckPointListeners(RemoteEvent[] events)
    {
        // Each child gets every event in its own incoming queue and drains that queue in
        // fetchRemoteEvents.
        Object[] children = m_children.toArray();
        for (int i = 0; i < children.length; i++) {
            CollaborationBean child = (CollaborationBean) children[i];
            synchronized (child.m_incoming) {
                for (int j = 0; j < events.length; j++) {
                    child.m_incoming.addElement(events[j]);
                }
            }
        }
    }

    /** Applies a state event to the session: its users and roles (taking up control sends the view). */
    void applyRemoteEvent(RemoteEvent event)
    {
        // Only the root in a session handles state events. Children share the root's session info.
        if (m_parent != null || m_info == null || !(event instanceof RemoteStateEvent)) {
            return;
        }
        if (event.getParameter() instanceof User[]) {
            // The old role is taken before m_info is replaced, so gaining control can be detected.
            boolean controller = isController();
            m_info = new CollaborationSessionInfo(m_info.getID(), m_info.getName(), (User[]) event.getParameter(),
                m_info.getCheckPoint());
            // The new controller queues the views of the root and all its children for the others
            // to follow. They are sent with the next flush.
            if (!controller && isController()) {
                sendCurrentView();
                Object[] children = m_children.toArray();
                for (int i = 0; i < children.length; i++) {
                    ((CollaborationBean) children[i]).sendCurrentView();
                }
            }
        }
    }

    /** Closes a child (its frame closes); the others close theirs (8000, close). */
    public void removeChild(CollaborationBean child)
    {
        // Nothing happens for a bean that is not a child of this one.
        if (m_children.removeElement(child)) {
            child.dispose();
            if (isController()) {
                // The close event is sent under this bean's id, naming the child's id.
                send(new RemoteViewEvent(m_id, getUserID(), 8000, new ClbBeanInfo(child.m_id, 2)));
                try {
                    root().flush();
                } catch (VueRemoteException e) {
                    Messages.error("Cannot close the child frame for the others", e);
                }
            }
        }
    }

    /** Ends the collaboration of the bean: a root leaves its session and unregisters its user. */
    public void dispose()
    {
        // The dispatcher is cancelled first, so no remote events are applied while the listeners
        // are removed.
        m_dispatcher.cancel();
        m_vueBean.getVueEventBroadcaster().removeFileListener(this);
        m_vueBean.getVueEventBroadcaster().removeViewListener(this);
        m_vueBean.getVueEventBroadcaster().removeModelListener(this);
        m_vueBean.getVueEventBroadcaster().removeMarkupListener(this);
        if (m_markupBroadcaster != null) {
            m_markupBroadcaster.removeMarkupEventListener(this);
        }
        if (m_parent == null) {
            try {
                leaveSession();
                // The user is unregistered only after leaving the session. A failure is logged
                // only, and the collaboration user id is cleared anyway.
                m_vueBean.getServerControl().unregisterUser(m_user.getID());
            } catch (VueRemoteException e) {
                Messages.debugMsg("Cannot unregister the collaboration user", e);
            }
            m_vueBean.getServerControl().setCollaborationUserID(null);
        }
    }

    //
    //	Sending
    //

    /** Queues the event for the others, when in session. */
    private void send(RemoteEvent event)
    {
        // Out of session the event is dropped, not kept for later.
        if (isInSession()) {
            synchronized (m_outgoing) {
                m_outgoing.add(event);
            }
        }
    }

    /** Sends the events queued by this bean and its children now. */
    void flush() throws VueRemoteException
    {
        // The root posts its own events and all its descendants' in one call, and makes no call
        // when there are none.
        Vector all = new Vector();
        collectOutgoing(all);
        if (!all.isEmpty()) {
            RemoteEvent[] events = new RemoteEvent[all.size()];
            all.copyInto(events);
            exec("clbPostRemoteEvents", new Object[] {getUser().getID(), events});
        }
    }

    private void collectOutgoing(Vector all)
    {
        RemoteEvent[] events;
        synchronized (m_outgoing) {
            // The queue is drained under its lock. It may yield null when empty.
            events = m_outgoing.drainEvents();
        }
        for (int i = 0; events != null && i < events.length; i++) {
            all.addElement(events[i]);
        }
        Object[] children = m_children.toArray();
        for (int i = 0; i < children.length; i++) {
            ((CollaborationBean) children[i]).collectOutgoing(all);
        }
    }

    private void sendView(int event, Object parameter)
    {
        // Only the controller's view changes reach the others.
        if (isController()) {
            send(new RemoteViewEvent(m_id, getUserID(), event, parameter));
        }
    }

    /** Sends the document, page, rotation, view range and markups shown, for the others to take up. */
    private void sendCurrentView()
    {
        DocID doc = m_vueBean.getDocID();
        // Without a document nothing is sent, markups included.
        if (doc == null) {
            return;
        }
        // The document goes first, then the page, rotation, range and markups shown in it.
        sendView(7000, DocID.toDocIDString(doc));
        sendView(7001, new Integer(m_vueBean.getPage()));
        sendView(7003, new int[] {m_vueBean.getRotate(), m_vueBean.getFlip()});
        PAN_CtlRange range = m_vueBean.getViewExtents();
        // The range is left out when the view has none.
        if (range != null) {
            sendView(7002, range);
        }
        if (m_markupBean != null) {
            Markup[] markups = m_markupBean.getMarkups();
            for (int i = 0; i < markups.length; i++) {
                sendMarkup(markups[i]);
            }
        }
    }

    public void onFileEvent(VueEvent event)
    {
        if (event.getSource() != m_vueBean) {
            return;
        }
        switch (event.getEvent()) {
        case 1:
            // On file event 1 the bean may have a new markup bean, so listening is renewed and the
            // pending remote events are fired.
            listenToMarkups();
            m_dispatcher.firePendingEvents(true);
            break;
        case 4:
            sendView(7000, DocID.toDocIDString((DocID) event.getParameter()));
            break;
        case 17:
            sendView(7001, event.getParameter());
            break;
        }
    }

    public void onViewEvent(VueEvent event)
    {
        if (event.getSource() != m_vueBean) {
            return;
        }
        switch (event.getEvent()) {
        case 3003:
            // A new range object is queued rather than the event's own.
            sendView(7002, new PAN_CtlRange((PAN_CtlRange) event.getParameter()));
            break;
        case 3020:
            sendView(7003, new int[] {m_vueBean.getRotate(), m_vueBean.getFlip()});
            break;
        case 3060:
            sendView(7011, event.getParameter());
            break;
        }
    }

    /** Sends the controller's ECAD selection (9, not "local_select"), measures (11), layer sets (20) and dialog states (25). */
    public void onModelEvent(VueModelEvent event)
    {
        // Only the controller sends model events. Local types 9, 11, 20 and 25 go out as 3, 14, 20
        // and 300.
        if (!isController()) {
            return;
        }
        Object argument = event.getArgument();
        switch (event.getType()) {
        case 9:
            // The selection is sent only on ECAD pages, for Vue2DEntity arrays, and never for
            // "local_select".
            if (event.getTarget() instanceof Vue2DEntity[] && !"local_select".equals(argument) && m_vueBean.isEcadPage()) {
                Vue2DEntity[] entities = (Vue2DEntity[]) event.getTarget();
                // Each entity is sent as a {type, name} pair for the others to find theirs by.
                String[][] names = new String[entities.length][];
                for (int i = 0; i < entities.length; i++) {
                    names[i] = new String[] {entities[i].getType(), entities[i].getName()};
                }
                send(new RemoteModelEvent(m_id, getUserID(), 3, 0, names));
            }
            break;
        case 11:
            send(new RemoteModelEvent(m_id, getUserID(), 14, 0, argument));
            break;
        case 20:
            send(new RemoteModelEvent(m_id, getUserID(), 20, 0, argument));
            break;
        case 25:
            send(new RemoteModelEvent(m_id, getUserID(), 300, 0, argument));
            break;
        }
    }

    //
    //	Markups
    //

    /** Listens to the markup bean of the bean through the broadcaster it has now. */
    private void listenToMarkups()
    {
        MarkupBean markupBean = m_vueBean.getMarkupBean();
        // Listening is renewed only when the markup bean or its broadcaster changed. Without a
        // markup bean the old listener stays.
        if (markupBean != null && (markupBean != m_markupBean || markupBean.getMarkupBroadcaster() != m_markupBroadcaster)) {
            // The old broadcaster is dropped first, so events are not received twice.
            if (m_markupBroadcaster != null) {
                m_markupBroadcaster.removeMarkupEventListener(this);
            }
            m_markupBean = markupBean;
            m_markupBroadcaster = markupBean.getMarkupBroadcaster();
            m_markupBroadcaster.addMarkupEventListener(this);
        }
    }

    /** Markup mode on (12000): the frame may have given the markup bean another broadcaster. */
    public void onMarkupEvent(VueEvent event)
    {
        if (event.getSource() == m_vueBean && event.getEvent() == 12000) {
            listenToMarkups();
        }
    }

    /** Sends a markup whose entities were added (3), removed (5) or changed (12), or that was closed (11). */
    public void onMarkupEvent(MarkupEvent event)
    {
        Object parameter = event.getParameter();
        switch (event.getEvent()) {
        case 3:
        case 5:
            sendMarkup(((MarkupEntity) parameter).getMarkup());
            break;
        case 12:
            sendMarkup((Markup) parameter);
            break;
        case 11:
            // A null parameter or a markup never shared gives no id, and nothing is sent.
            Long id = parameter == null ? null : (Long) m_markupIDs.get(parameter);
            // The close goes out only for a shared markup that is not being applied and is really
            // gone from the bean.
            if (id != null && !id.equals(m_applyingMarkup) && !contains(m_markupBean.getMarkups(), parameter)) {
                forgetMarkup(id);
                send(new RemoteMarkupEvent(m_id, getUserID(), 5, new RemoteMarkupEntitySpec(id.longValue(), 0, null)));
            }
            break;
        }
    }

    private static boolean contains(Object[] array, Object o)
    {
        for (int i = 0; i < array.length; i++) {
            // Markups are compared by identity, not equals.
            if (array[i] == o) {
                return true;
            }
        }
        return false;
    }

    /** Sends the whole markup (its file) under its session id, unless it is the one being applied. */
    private void sendMarkup(Markup markup)
    {
        if (markup == null || !isInSession()) {
            return;
        }
        Long id = (Long) m_markupIDs.get(markup);
        // A markup being applied from the others is not echoed back.
        if (id != null && id.equals(m_applyingMarkup)) {
            return;
        }
        if (id == null) {
            // A markup id is (user id << 32) + the root's next id. For user 3 and count 5 that
            // gives 12884901888 + 5 = 12884901893.
            id = new Long((getUserID() << 32) + root().newID());
            m_markupIDs.put(markup, id);
            m_markups.put(id, markup);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ((MarkupImpl) markup).save(bytes);
        } catch (IOException e) {
            // If saving fails, an error is shown and nothing is sent.
            Messages.error("Cannot send the markup " + markup.getName(), e);
            return;
        }
        send(new RemoteMarkupEvent(m_id, getUserID(), 22, new RemoteMarkupEntitySpec(id.longValue(), 0, bytes.toByteArray())));
    }

    /** Shows the markup of that session id as its file bytes tell, in place of its last state. */
    void applyRemoteMarkup(long markupID, byte[] file) throws IOException
    {
        // Without a markup bean the remote markup is ignored.
        if (m_markupBean == null) {
            return;
        }
        Long id = new Long(markupID);
        MarkupImpl markup = new MarkupImpl(m_markupBean);
        // The file is loaded before the bean is touched, so a load error leaves the old markup in
        // place.
        markup.load(new ByteArrayInputStream(file));
        // Set before the delete and add, so the markup events they raise are not sent back. The
        // finally clause clears it even when they throw.
        m_applyingMarkup = id;
        try {
            Markup old = (Markup) m_markups.get(id);
            if (old != null) {
                m_markupBean.deleteMarkup(old);
            }
            // The old mappings are dropped in both directions, then the new markup takes the same
            // id.
            forgetMarkup(id);
            m_markupIDs.put(markup, id);
            m_markups.put(id, markup);
            m_markupBean.addMarkup(markup);
        } finally {
            m_applyingMarkup = null;
        }
    }

    /** Closes the markup of that session id. */
    void removeRemoteMarkup(long markupID)
    {
        Long id = new Long(markupID);
        Markup markup = (Markup) m_markups.get(id);
        // An unknown id is ignored.
        if (markup != null) {
            m_applyingMarkup = id;
            try {
                m_markupBean.deleteMarkup(markup);
            } finally {
                m_applyingMarkup = null;
            }
            forgetMarkup(id);
        }
    }

    private void forgetMarkup(Long id)
    {
        // Both maps are cleared, so the markup and the id no longer map to each other.
        Object markup = m_markups.remove(id);
        if (markup != null) {
            m_markupIDs.remove(markup);
        }
    }
}
