package com.melsanor.core;

import java.io.Serializable;

/**
 * A call sent to the server: method name, arguments, the remote object it targets (null for a
 * new object) and the debug level. An async request is answered at once with an unset
 * response; its result comes in a later reply, matched by the request id.
 */
public class ChannelRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Lets the later reply of an async request be matched to this request.
     */
    private final long id;
    private final String methodName;
    private final Object[] arguments;
    /**
     * Null asks the server to create a new object for the call.
     */
    private final ObjectID objectID;
    private final int debugLevel;
    /**
     * When true, the first response carries no result; the caller must wait for the later reply
     * with the same id.
     */
    private final boolean async;

    public ChannelRequest(long id, String methodName, Object[] arguments, ObjectID objectID,
            int debugLevel, boolean async) {
        this.id = id;
        this.methodName = methodName;
        this.arguments = arguments;
        this.objectID = objectID;
        this.debugLevel = debugLevel;
        this.async = async;
    }

    public long getID() {
        return id;
    }

    public String getMethodName() {
        return methodName;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public ObjectID getObjectID() {
        return objectID;
    }

    public int getDebugLevel() {
        return debugLevel;
    }

    public boolean isAsync() {
        return async;
    }
}
