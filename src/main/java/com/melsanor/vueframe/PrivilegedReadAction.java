package com.melsanor.vueframe;

import java.security.PrivilegedAction;

/** Reads a local UI definition file with the privileges of this code. */
class PrivilegedReadAction implements PrivilegedAction {
    private final String m_fileName;

    PrivilegedReadAction(String fileName) {
        m_fileName = fileName;
    }

    /** The file's text, or null when it is missing, empty or unreadable. */
    public Object run() {
        // The raw PrivilegedAction type makes run return Object, so the text comes back uncast.
        return VueFrame.readUiFile(m_fileName);
    }
}
