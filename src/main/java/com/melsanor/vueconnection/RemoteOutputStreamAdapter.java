/*
 * Lets code written against java.io OutputStream write to a stream on the server: each of write,
 * flush and close is passed straight to the RemoteOutputStream, and a VueRemoteException it throws
 * is rethrown as an IOException.
 */
package com.melsanor.vueconnection;

import com.melsanor.core.VueRemoteException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that writes to a stream on the server.
 */
class RemoteOutputStreamAdapter extends OutputStream {
    private final RemoteOutputStream remote;

    RemoteOutputStreamAdapter(RemoteOutputStream remote) {
        this.remote = remote;
    }

    public void write(int aByte) throws IOException {
        try {
            remote.write(aByte);
        }
        catch (VueRemoteException e) {
            throw failure(e);
        }
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        try {
            remote.write(bytes, offset, length);
        }
        catch (VueRemoteException e) {
            throw failure(e);
        }
    }

    public void flush() throws IOException {
        try {
            remote.flush();
        }
        catch (VueRemoteException e) {
            throw failure(e);
        }
    }

    public void close() throws IOException {
        try {
            remote.close();
        }
        catch (VueRemoteException e) {
            throw failure(e);
        }
    }

    /**
     * Keeps the remote message as the IOException's message and the remote exception as its cause,
     * so callers catching IOException can still reach the server's failure.
     */
    private static IOException failure(VueRemoteException e) {
        IOException io = new IOException(e.getMessage());
        io.initCause(e);
        return io;
    }
}
