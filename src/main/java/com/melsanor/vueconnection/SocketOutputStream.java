package com.melsanor.vueconnection;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output side of a server socket: writes blocks whole (FilterOutputStream writes byte by byte).
 */
class SocketOutputStream extends FilterOutputStream {
    SocketOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Passes the whole block to out in one call. Single bytes still go through write(int).
     */
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
    }
}
