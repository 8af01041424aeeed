package com.melsanor.job;

import com.melsanor.util.Messages;

import java.util.Vector;

/** A job that hands queued requests, in order, to a RequestListener until it is cancelled. */
public class RequestHandlerJob extends Job {
    private final RequestListener m_listener;
    private final Vector m_requests = new Vector();

    public RequestHandlerJob(String name, RequestListener listener) {
        super(name);
        m_listener = listener;
    }

    public void addRequest(Object request) {
        synchronized (m_requests) {
            m_requests.addElement(request);
            // Wakes doWork if it is waiting on an empty queue.
            m_requests.notify();
        }
    }

    /** Drops every queued request equal to the given one. */
    public void removeRequest(Object request) {
        synchronized (m_requests) {
            // removeElement drops only the first match, so it repeats until none is left.
            while (m_requests.removeElement(request)) {
            }
        }
    }

    public void doWork() {
        while (!isCanceled()) {
            Object request;
            synchronized (m_requests) {
                if (m_requests.isEmpty()) {
                    try {
                        // Releases the lock while waiting, so addRequest can get in.
                        m_requests.wait();
                    } catch (InterruptedException e) {
                        // cancel() interrupts; the loop test ends the job then
                    }
                    // Rechecks cancellation and the queue after any wakeup, including spurious
                    // ones.
                    continue;
                }
                request = m_requests.remove(0);
            }
            try {
                // Runs outside the lock so requests can be queued during processing.
                m_listener.processRequest(request);
            } catch (RuntimeException e) {
                Messages.error("Request failed: " + request, e);
            }
        }
    }
}
