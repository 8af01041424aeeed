package com.melsanor.core;

import java.io.Serializable;

/**
 * The answer to one request, matched by its id. A Throwable result means the call failed.
 * Waiters wait on this object; setting the result wakes them.
 */
public class ChannelResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long requestID;
    private Object result;
    /**
     * Kept apart from result because null is a valid result; only this flag tells an answered call
     * from a pending one.
     */
    private boolean resultSet;

    /** An unset response to the given request. */
    public ChannelResponse(long requestID) {
        this.requestID = requestID;
    }

    public ChannelResponse(long requestID, Object result) {
        this.requestID = requestID;
        this.result = result;
        this.resultSet = true;
    }

    public long getRequestID() {
        return requestID;
    }

    public synchronized boolean isResultSet() {
        return resultSet;
    }

    public synchronized void setResult(Object result) {
        this.result = result;
        resultSet = true;
        // Wakes every thread waiting on this response, so each can check isResultSet again.
        notifyAll();
    }

    /** Returns the result, or throws the failure the server reported. */
    public synchronized Object getResult() throws VueRemoteException {
        // A VueRemoteException from the server is rethrown as is; any other Throwable is wrapped
        // and kept as the cause.
        if (result instanceof VueRemoteException) {
            throw (VueRemoteException) result;
        }
        if (result instanceof Throwable) {
            throw new VueRemoteException("Exception received from server", (Throwable) result);
        }
        return result;
    }

    /** Returns the result, which must be null or of the given type. */
    public Object getResult(Class type) throws VueRemoteException {
        Object value = getResult();
        if (value != null && !type.isInstance(value)) {
            throw new VueRemoteException("Expected " + type.getName() + ", got " + value.getClass().getName());
        }
        return value;
    }
}
