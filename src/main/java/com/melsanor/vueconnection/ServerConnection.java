package com.melsanor.vueconnection;

import com.melsanor.core.Cancelable;
import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ChannelResponse;
import com.melsanor.core.ObjectID;
import com.melsanor.core.VueRemoteException;
import com.melsanor.job.JobGroup;
import com.melsanor.util.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Carries calls to the server over one transport. Each call becomes a ChannelRequest; the
 * transport sends the requests and returns the server's ChannelResponses. An async call is
 * answered at once with an unset response, which a later reply completes: every reply may
 * carry the results of earlier async calls, and an empty request array asks for just those.
 */
public abstract class ServerConnection {
    /** Milliseconds between two polls while a cancelable call runs. */
    private static final int POLL_INTERVAL = 500;

    /** Group of the jobs that use this connection. */
    private JobGroup jobGroup;
    private long lastRequestID = 0;
    /** Long request id -> ChannelResponse of the async calls still running. */
    private final Hashtable pending = new Hashtable();
    private boolean closing = false;

    public void setJobGroup(JobGroup jobGroup) {
        this.jobGroup = jobGroup;
    }

    /** Opens the transport to the given host. */
    public abstract void connect(String host) throws VueRemoteException;

    public abstract void disconnect() throws VueRemoteException;

    public abstract int getDefaultPort();

    /** Sends the requests and returns the server's responses. */
    protected abstract ChannelResponse[] exec(ChannelRequest[] requests) throws VueRemoteException;

    /** Names what the transport talks to, for messages. */
    protected String getUrlString() {
        return getClass().getName();
    }

    /**
     * An object stream over bytes from the server that reads only the program's classes, plain
     * data of java.lang, java.util, java.awt, java.math and java.io, and the JDK's exceptions.
     */
    public static ObjectInputStream createObjectInput(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class type = super.resolveClass(desc);
                if (!isAllowedClass(desc.getName()) && !(type.getName().startsWith("java.") && Throwable.class.isAssignableFrom(type)))
                    throw new ClassNotFoundException(desc.getName());
                return type;
            }
        };
    }

    private static boolean isAllowedClass(String name) {
        int i = 0;
        while (i < name.length() && name.charAt(i) == '[')
            i++;
        if (i > 0) {
            if (i >= name.length() || name.charAt(i) != 'L')
                return true;
            name = name.substring(i + 1, name.length() - 1);
        }
        return name.startsWith("java.lang.") || name.startsWith("java.util.") || name.startsWith("java.awt.")
                || name.startsWith("java.math.") || name.startsWith("java.io.") || name.startsWith("com.melsanor.");
    }

    /**
     * Set while the connection is being closed for good: async calls are then sent without
     * keeping their responses waiting.
     */
    public void setFlag(boolean closing) {
        this.closing = closing;
    }

    /** Ends the async calls still waiting, and clears the closing flag. */
    public void reset() {
        closing = false;
        failPending("Connection reset");
    }

    /** Ends the async calls still waiting; called when the connection is given up. */
    public void releaseResources() {
        failPending("Connection closed");
    }

    public Object exec(int debugLevel, String methodName, Object[] args, ObjectID objectID) throws VueRemoteException {
        return exec(debugLevel, methodName, args, objectID, null);
    }

    /**
     * Calls a method of a remote object and returns its result. With a cancelable, the call runs
     * async and is polled; when the cancelable is canceled the server is told to stop the call,
     * and a VueRemoteException is thrown.
     */
    public Object exec(int debugLevel, String methodName, Object[] args, ObjectID objectID, Cancelable cancelable)
        throws VueRemoteException {
        if (cancelable == null) {
            return send(createRequest(debugLevel, methodName, args, objectID, false)).getResult();
        }
        ChannelResponse response = execAsync(debugLevel, methodName, args, objectID);
        while (true) {
            synchronized (response) {
                if (!response.isResultSet()) {
                    try {
                        response.wait(POLL_INTERVAL);
                    }
                    catch (InterruptedException ignore) {
                    }
                }
                if (response.isResultSet()) {
                    return response.getResult();
                }
            }
            if (cancelable.isCanceled()) {
                Long id = new Long(response.getRequestID());
                pending.remove(id);
                try {
                    send(createRequest(debugLevel, "cancel", new Object[] { id }, objectID, false));
                }
                catch (VueRemoteException e) {
                    Messages.debugMsg(10, "Cancel of " + methodName + " failed", e);
                }
                throw new VueRemoteException("Call " + methodName + " canceled");
            }
            deliver(exec(new ChannelRequest[0]));
        }
    }

    /**
     * Starts a call and returns its response at once; the response is set, and its waiters
     * notified, when a later reply brings the result.
     */
    public ChannelResponse execAsync(int debugLevel, String methodName, Object[] args, ObjectID objectID)
        throws VueRemoteException {
        ChannelRequest request = createRequest(debugLevel, methodName, args, objectID, true);
        Long id = new Long(request.getID());
        ChannelResponse response = new ChannelResponse(request.getID());
        pending.put(id, response);
        try {
            send(request);
        }
        catch (VueRemoteException e) {
            pending.remove(id);
            throw e;
        }
        if (closing) {
            pending.remove(id);
        }
        return response;
    }

    private synchronized ChannelRequest createRequest(int debugLevel, String methodName, Object[] args,
        ObjectID objectID, boolean async) {
        return new ChannelRequest(++lastRequestID, methodName, args, objectID, debugLevel, async);
    }

    /** Sends one request and returns its response, completing any async calls the reply ends. */
    private ChannelResponse send(ChannelRequest request) throws VueRemoteException {
        ChannelResponse[] responses = exec(new ChannelRequest[] { request });
        deliver(responses);
        for (int i = 0; responses != null && i < responses.length; i++) {
            if (responses[i].getRequestID() == request.getID()) {
                return responses[i];
            }
        }
        throw new VueRemoteException("No response to " + request.getMethodName() + " from " + getUrlString());
    }

    /** Hands the set responses of the reply to the async calls waiting for them. */
    private void deliver(ChannelResponse[] responses) {
        for (int i = 0; responses != null && i < responses.length; i++) {
            if (responses[i].isResultSet()) {
                ChannelResponse waiting = (ChannelResponse) pending.remove(new Long(responses[i].getRequestID()));
                if (waiting != null) {
                    try {
                        waiting.setResult(responses[i].getResult());
                    }
                    catch (VueRemoteException e) {
                        waiting.setResult(e);
                    }
                }
            }
        }
    }

    private void failPending(String reason) {
        synchronized (pending) {
            for (Enumeration e = pending.elements(); e.hasMoreElements();) {
                ((ChannelResponse) e.nextElement()).setResult(new VueRemoteException(reason));
            }
            pending.clear();
        }
    }
}
