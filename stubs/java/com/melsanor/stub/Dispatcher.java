// Stand-in for the document server's request loop: runs a client's ChannelRequest[] against its remote objects.
package com.melsanor.stub;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.ObjectID;
import com.melsanor.core.RemoteMethod;
import com.melsanor.core.SessionID;
import com.melsanor.core.VueRemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs requests on remote objects: the ObjectID names the object, and the public method of the
 * same name whose parameter types fit the arguments runs (wire values are objects: Integer, not
 * int). "init" on no object makes a Controller; "finalize" drops an object; "batchExec" runs
 * RemoteMethod[] on one object; "cancel" stops an async call of the channel.
 */
public class Dispatcher {
    private final StubServer m_server;
    /** ObjectID -> object whose methods the clients call. */
    private final Hashtable m_objects = new Hashtable();
    /** SessionID -> message of its last failed call (NULLID for calls without session). */
    private final Hashtable m_lastErrors = new Hashtable();
    private long m_lastObject = 0;

    /** What one client's requests share: its async calls still running and their results not yet sent. */
    public static class Channel {
        /** Long request id -> Thread running it. */
        private final Hashtable m_running = new Hashtable();
        private final Vector m_finished = new Vector();

        private synchronized Boolean cancel(Long id) {
            Thread thread = (Thread) m_running.remove(id);
            if (thread != null) {
                thread.interrupt();
            }
            return Boolean.valueOf(thread != null);
        }
    }

    public Dispatcher(StubServer server) {
        m_server = server;
    }

    /**
     * Runs the requests in order. An async one is answered with an unset response and runs on
     * its own thread; its result goes out with a later reply. Every reply carries the async
     * results finished so far.
     */
    public ChannelResponse[] exec(Channel channel, ChannelRequest[] requests) {
        Vector responses = new Vector();
        for (int i = 0; requests != null && i < requests.length; i++) {
            ChannelRequest request = requests[i];
            if (request.isAsync()) {
                start(channel, request);
                responses.addElement(new ChannelResponse(request.getID()));
            }
            else {
                responses.addElement(new ChannelResponse(request.getID(), call(channel, request)));
            }
        }
        synchronized (channel) {
            responses.addAll(channel.m_finished);
            channel.m_finished.removeAllElements();
        }
        ChannelResponse[] result = new ChannelResponse[responses.size()];
        responses.copyInto(result);
        return result;
    }

    private void start(final Channel channel, final ChannelRequest request) {
        final Long id = new Long(request.getID());
        Thread thread = new Thread("stub " + request.getMethodName()) {
            public void run() {
                Object result = call(channel, request);
                synchronized (channel) {
                    if (channel.m_running.remove(id) != null) {
                        channel.m_finished.addElement(new ChannelResponse(request.getID(), result));
                    }
                }
            }
        };
        thread.setDaemon(true);
        synchronized (channel) {
            channel.m_running.put(id, thread);
        }
        thread.start();
    }

    /** Answers the result of the request, or the VueRemoteException that stopped it. */
    private Object call(Channel channel, ChannelRequest request) {
        try {
            return run(channel, request.getObjectID(), request.getMethodName(), request.getArguments());
        }
        catch (Throwable t) {
            return failure(t);
        }
    }

    private Object run(Channel channel, ObjectID id, String name, Object[] args) throws Throwable {
        if (id == null && "init".equals(name)) {
            return register(new Controller(m_server));
        }
        Object target = id == null ? null : m_objects.get(id);
        if (target == null) {
            throw new VueRemoteException("No remote object " + id + " for " + name);
        }
        if ("batchExec".equals(name)) {
            Object[] results = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                RemoteMethod method = (RemoteMethod) args[i];
                results[i] = run(channel, id, method.getName(), method.getArguments());
            }
            return results;
        }
        if ("finalize".equals(name)) {
            m_objects.remove(id);
            return null;
        }
        if ("cancel".equals(name)) {
            return channel.cancel((Long) args[0]);
        }
        try {
            return invoke(target, name, args);
        }
        catch (Throwable t) {
            Throwable failure = failure(t);
            setLastError(args != null && args.length > 0 && args[0] instanceof SessionID ? (SessionID) args[0] : SessionID.NULLID,
                String.valueOf(failure.getMessage()));
            throw failure;
        }
    }

    private static Object invoke(Object target, String name, Object[] args) throws Exception {
        int count = args == null ? 0 : args.length;
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            if (methods[i].getName().equals(name) && types.length == count && methods[i].getDeclaringClass() != Object.class
                && fits(types, args)) {
                return methods[i].invoke(target, args);
            }
        }
        throw new VueRemoteException("No remote method " + name + " with " + count + " arguments on " + target.getClass().getName());
    }

    private static boolean fits(Class[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** A VueRemoteException goes back as it is; anything else is wrapped in one. */
    private static VueRemoteException failure(Throwable t) {
        if (t instanceof InvocationTargetException) {
            t = ((InvocationTargetException) t).getTargetException();
        }
        return t instanceof VueRemoteException ? (VueRemoteException) t : new VueRemoteException(t.toString(), t);
    }

    /** Keeps an object for remote calls and answers its id. */
    public synchronized ObjectID register(Object object) {
        ObjectID id = new ObjectID(++m_lastObject);
        m_objects.put(id, object);
        return id;
    }

    public void setLastError(SessionID id, String message) {
        m_lastErrors.put(id, message);
    }

    /** The message of the session's last failed call, or "". */
    public String getLastError(SessionID id) {
        String message = (String) m_lastErrors.get(id == null ? SessionID.NULLID : id);
        return message == null ? "" : message;
    }
}
