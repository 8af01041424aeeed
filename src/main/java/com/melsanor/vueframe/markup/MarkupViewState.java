package com.melsanor.vueframe.markup;

import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.ViewState;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.vueconnection.ServerConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The view states a markup keeps as user data "ViewState": states shared by entities, by id and
 * counted by reference, and per key the files imported with them.
 */
public class MarkupViewState {
    private final Hashtable m_states = new Hashtable();
    private final Hashtable m_files = new Hashtable();
    private int m_count;

    /** The state of id, or null. */
    public ViewState getState(int id) {
        TableEntry entry = (TableEntry) m_states.get(new Integer(id));
        return entry == null ? null : entry.getViewState();
    }

    /** Adds a reference to state (an equal state is shared) and returns its id; -1 for null. */
    public int addState(ViewState state) {
        if (state == null)
            return -1;
        for (Enumeration e = m_states.elements(); e.hasMoreElements();) {
            TableEntry entry = (TableEntry) e.nextElement();
            if (state.equals(entry.getViewState())) {
                entry.setRefCount(entry.getRefCount() + 1);
                return entry.getId();
            }
        }
        int id;
        do {
            id = ++m_count;
        } while (m_states.containsKey(new Integer(id)));
        m_states.put(new Integer(id), new TableEntry(this, id, state));
        return id;
    }

    /** The last id given out. */
    public int getCount() {
        return m_count;
    }

    public void setCount(int count) {
        m_count = count;
    }

    /** The keys that have files. */
    public int[] getKeys() {
        int[] keys = new int[m_files.size()];
        int i = 0;
        for (Enumeration e = m_files.keys(); e.hasMoreElements();)
            keys[i++] = ((Integer) e.nextElement()).intValue();
        return keys;
    }

    /** The files of key, or null. */
    public PAN_CtlImportFile[] getFiles(int key) {
        Vector files = (Vector) m_files.get(new Integer(key));
        if (files == null)
            return null;
        PAN_CtlImportFile[] result = new PAN_CtlImportFile[files.size()];
        files.copyInto(result);
        return result;
    }

    public void addFile(int key, PAN_CtlImportFile file) {
        Vector files = (Vector) m_files.get(new Integer(key));
        if (files == null)
            m_files.put(new Integer(key), files = new Vector());
        files.addElement(file);
    }

    /** Reads a state written by writeViewState: an int length, then the serialized state. */
    public static ViewState readViewState(ConvertedInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        try {
            ObjectInputStream ois = ServerConnection.createObjectInput(new ByteArrayInputStream(data));
            return (ViewState) ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
    }

    public static void writeViewState(ConvertedOutputStream out, ViewState state) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeObject(state);
        oos.close();
        out.writeInt(bytes.size());
        out.write(bytes.toByteArray());
    }
}
