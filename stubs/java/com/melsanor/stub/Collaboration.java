// Stand-in for the server's collaboration service: the sessions, their users and roles, the event queue of each registered user, and the state a joining user takes up.
package com.melsanor.stub;

import com.melsanor.core.CheckPoint;
import com.melsanor.core.ClbBeanID;
import com.melsanor.core.CollaborationSessionID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteMarkupEntitySpec;
import com.melsanor.core.RemoteMarkupEvent;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.core.RemoteStateEvent;
import com.melsanor.core.User;
import com.melsanor.core.UserID;
import com.melsanor.core.VueRemoteException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collaboration sessions, named by the id the caller's SessionID carries. A member's posted
 * events go into the queues of the other members (clbGetRemoteEvents drains a queue), and into
 * the session's state: per bean its document (view event 7000), page (7001) and the last event
 * of each kind on that page, and the last state of each markup (markup event 22 replaced by a
 * later 22, dropped by 5). The server tells members by state events (bean 0): 1 joined, 2 left,
 * 11 controller, 15 host (the users), and invitees 21 (session id, name, message, host name).
 */
public class Collaboration {
    private static final ClbBeanID MAIN = new ClbBeanID(0);

    /** CollaborationSessionID -> Session. */
    private final Hashtable m_sessions = new Hashtable();
    /** UserID -> Vector of events waiting for that user. */
    private final Hashtable m_queues = new Hashtable();
    private long m_lastSession = 0;

    /** A collaboration session. */
    private static class Session {
        CollaborationSessionID m_id;
        String m_name;
        String m_password;
        final Vector m_users = new Vector();
        /** ClbBeanID -> Integer page. */
        final Hashtable m_pages = new Hashtable();
        /** ClbBeanID -> its document event. */
        final Hashtable m_documents = new Hashtable();
        /** The last view and model events of each kind, per bean and page, in order. */
        final Vector m_events = new Vector();
        /** The last event of each markup, in order. */
        final Vector m_markups = new Vector();
    }

    /** Starts a session with user as host and controller. */
    public synchronized CollaborationSessionInfo create(User user, String name, String password) {
        Session session = new Session();
        session.m_id = new CollaborationSessionID(++m_lastSession);
        session.m_name = name;
        session.m_password = password == null || password.length() == 0 ? null : password;
        User member = member(user, false);
        member.setHost(true);
        member.setController(true);
        session.m_users.addElement(member);
        m_sessions.put(session.m_id, session);
        return info(session);
    }

    private static User member(User user, boolean observer) {
        User member = new User(user.getID().getID(), user.getName());
        member.setInetAddress(user.getInetAddress());
        member.setLoggedOn(true);
        member.setObserver(observer);
        return member;
    }

    /** Joins the user; null when no session has that id or the password is wrong. */
    public synchronized CollaborationSessionInfo join(CollaborationSessionID id, User user, String password, boolean observer) {
        Session session = id == null ? null : (Session) m_sessions.get(id);
        if (session == null || session.m_password != null && !session.m_password.equals(password)) {
            return null;
        }
        if (find(session, user.getID()) == null) {
            session.m_users.addElement(member(user, observer));
        }
        tell(session, user.getID(), 1);
        return info(session);
    }

    /**
     * Takes the user out of its session: control goes to the host, the host role to the first
     * user left; the last one leaving ends the session.
     */
    public synchronized void leave(CollaborationSessionID id, UserID user) {
        Session session = session(id, user);
        m_queues.remove(user);
        if (session == null) {
            return;
        }
        User left = find(session, user);
        session.m_users.removeElement(left);
        if (session.m_users.isEmpty()) {
            m_sessions.remove(session.m_id);
            return;
        }
        tell(session, user, 2);
        if (left.isHost()) {
            ((User) session.m_users.elementAt(0)).setHost(true);
            tell(session, user, 15);
        }
        if (left.isController()) {
            User host = hostOf(session);
            host.setController(true);
            tell(session, user, 11);
        }
    }

    /** Invites the users (by id, or by name when it is -1) of those registered to the user's session. */
    public synchronized void invite(CollaborationSessionID id, UserID from, User[] users, String message, Hashtable registered) {
        Session session = session(id, from);
        if (session == null) {
            return;
        }
        Object[] invitation = { session.m_id, session.m_name, message, hostOf(session).getName() };
        for (int i = 0; users != null && i < users.length; i++) {
            for (Enumeration e = registered.elements(); e.hasMoreElements();) {
                User known = (User) e.nextElement();
                if (users[i].getID().getID() == -1 ? known.getName().equals(users[i].getName()) : known.getID().equals(users[i].getID())) {
                    queue(known.getID()).addElement(new RemoteStateEvent(MAIN, from.getID(), 21, invitation));
                }
            }
        }
    }

    /** Makes to the controller; by must be host or controller, to a member who is no observer. */
    public synchronized void grantControl(CollaborationSessionID id, UserID by, UserID to) throws VueRemoteException {
        Session session = session(id, by);
        User granter = session == null ? null : find(session, by);
        User target = session == null ? null : find(session, to);
        if (granter == null || !granter.isHost() && !granter.isController() || target == null || target.isObserver()) {
            throw new VueRemoteException("Control cannot go to user " + to);
        }
        for (int i = 0; i < session.m_users.size(); i++) {
            ((User) session.m_users.elementAt(i)).setController(false);
        }
        target.setController(true);
        tell(session, by, 11);
    }

    /** Makes to the host; by must be the host. */
    public synchronized void assignHost(CollaborationSessionID id, UserID by, UserID to) throws VueRemoteException {
        Session session = session(id, by);
        User host = session == null ? null : find(session, by);
        User target = session == null ? null : find(session, to);
        if (host == null || !host.isHost() || target == null) {
            throw new VueRemoteException("User " + to + " cannot be made host");
        }
        host.setHost(false);
        target.setHost(true);
        tell(session, by, 15);
    }

    /** Hands the events of a member to the others and keeps them as the session's state. */
    public synchronized void post(CollaborationSessionID id, UserID from, RemoteEvent[] events) throws VueRemoteException {
        Session session = session(id, from);
        if (session == null) {
            throw new VueRemoteException("User " + from + " is in no collaboration session");
        }
        for (int i = 0; i < events.length; i++) {
            keep(session, events[i]);
            for (int j = 0; j < session.m_users.size(); j++) {
                UserID to = ((User) session.m_users.elementAt(j)).getID();
                if (!to.equals(from)) {
                    queue(to).addElement(events[i]);
                }
            }
        }
    }

    /** The events waiting for the user, null when none. */
    public synchronized RemoteEvent[] drain(UserID user) {
        Vector queue = (Vector) m_queues.remove(user);
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        RemoteEvent[] events = new RemoteEvent[queue.size()];
        queue.copyInto(events);
        return events;
    }

    /** The state of the session, null when the user is not in it. */
    public synchronized CollaborationSessionInfo info(CollaborationSessionID id, UserID user) {
        Session session = session(id, user);
        return session == null ? null : info(session);
    }

    private void keep(Session session, RemoteEvent event) {
        ClbBeanID bean = event.getClbBeanID();
        if (event instanceof RemoteMarkupEvent) {
            long id = ((RemoteMarkupEntitySpec) event.getParameter()).getEntityID();
            for (int i = session.m_markups.size() - 1; i >= 0; i--) {
                RemoteEvent old = (RemoteEvent) session.m_markups.elementAt(i);
                if (old.getClbBeanID().equals(bean) && ((RemoteMarkupEntitySpec) old.getParameter()).getEntityID() == id) {
                    session.m_markups.removeElementAt(i);
                }
            }
            if (event.getEvent() != 5) {
                session.m_markups.addElement(event);
            }
            return;
        }
        if (event.getEvent() == 7000) {
            session.m_documents.put(bean, event);
            session.m_pages.put(bean, new Integer(1));
            for (int i = session.m_events.size() - 1; i >= 0; i--) {
                if (((RemoteEvent) ((Object[]) session.m_events.elementAt(i))[1]).getClbBeanID().equals(bean)) {
                    session.m_events.removeElementAt(i);
                }
            }
            return;
        }
        if (event.getEvent() == 7001) {
            session.m_pages.put(bean, event.getParameter());
        }
        String key = bean + "/" + session.m_pages.get(bean) + "/" + event.getClass().getName() + "/" + event.getEvent()
            + (event instanceof RemoteModelEvent ? "/" + ((RemoteModelEvent) event).getEntityID() : "");
        for (int i = session.m_events.size() - 1; i >= 0; i--) {
            if (key.equals(((Object[]) session.m_events.elementAt(i))[0])) {
                session.m_events.removeElementAt(i);
            }
        }
        session.m_events.addElement(new Object[] { key, event });
    }

    /** The users and state of the session: per bean its current page, document and that page's events, and the markups. */
    private static CollaborationSessionInfo info(Session session) {
        CheckPoint checkPoint = new CheckPoint();
        for (Enumeration e = session.m_pages.keys(); e.hasMoreElements();) {
            ClbBeanID bean = (ClbBeanID) e.nextElement();
            checkPoint.setCurrentPage(bean, ((Integer) session.m_pages.get(bean)).intValue());
            if (session.m_documents.get(bean) != null) {
                checkPoint.addEvent((RemoteEvent) session.m_documents.get(bean));
            }
        }
        for (int i = 0; i < session.m_events.size(); i++) {
            Object[] kept = (Object[]) session.m_events.elementAt(i);
            RemoteEvent event = (RemoteEvent) kept[1];
            if (((String) kept[0]).startsWith(event.getClbBeanID() + "/" + checkPoint.getCurrentPage(event.getClbBeanID()) + "/")) {
                checkPoint.addEvent(event);
            }
        }
        for (int i = 0; i < session.m_markups.size(); i++) {
            checkPoint.addEvent((RemoteEvent) session.m_markups.elementAt(i));
        }
        return new CollaborationSessionInfo(session.m_id, session.m_name, users(session), checkPoint);
    }

    /** Copies of the session's users as they are now. */
    private static User[] users(Session session) {
        User[] users = new User[session.m_users.size()];
        for (int i = 0; i < users.length; i++) {
            User user = (User) session.m_users.elementAt(i);
            users[i] = member(user, user.isObserver());
            users[i].setHost(user.isHost());
            users[i].setController(user.isController());
        }
        return users;
    }

    /** Tells the members other than from what changed (state event code), with the session's users. */
    private void tell(Session session, UserID from, int code) {
        User[] users = users(session);
        for (int i = 0; i < users.length; i++) {
            if (!users[i].getID().equals(from) || code != 1 && code != 2) {
                queue(users[i].getID()).addElement(new RemoteStateEvent(MAIN, from.getID(), code, users));
            }
        }
    }

    private Vector queue(UserID user) {
        Vector queue = (Vector) m_queues.get(user);
        if (queue == null) {
            queue = new Vector();
            m_queues.put(user, queue);
        }
        return queue;
    }

    /** The session of that id (from the caller's SessionID) when the user is in it, else null. */
    private Session session(CollaborationSessionID id, UserID user) {
        Session session = id == null ? null : (Session) m_sessions.get(id);
        return session != null && find(session, user) != null ? session : null;
    }

    private static User find(Session session, UserID user) {
        for (int i = 0; i < session.m_users.size(); i++) {
            if (((User) session.m_users.elementAt(i)).getID().equals(user)) {
                return (User) session.m_users.elementAt(i);
            }
        }
        return null;
    }

    private static User hostOf(Session session) {
        for (int i = 0; i < session.m_users.size(); i++) {
            if (((User) session.m_users.elementAt(i)).isHost()) {
                return (User) session.m_users.elementAt(i);
            }
        }
        return (User) session.m_users.elementAt(0);
    }
}
