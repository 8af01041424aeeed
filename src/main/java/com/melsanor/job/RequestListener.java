package com.melsanor.job;

/** Takes requests: submitRequest queues or runs one, processRequest runs it (RequestHandlerJob calls it in order). */
public interface RequestListener {
    void submitRequest(Object request);

    /**
     * Called in the order the requests were queued when run by RequestHandlerJob.
     */
    void processRequest(Object request);
}
