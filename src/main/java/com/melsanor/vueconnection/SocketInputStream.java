package com.melsanor.vueconnection;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Input side of a server socket.
 */
class SocketInputStream extends FilterInputStream {
    /**
     * Adds nothing of its own: every read passes to in as in FilterInputStream.
     */
    SocketInputStream(InputStream in) {
        super(in);
    }
}
