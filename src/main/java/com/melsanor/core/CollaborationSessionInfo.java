package com.melsanor.core;

import java.io.Serializable;
import java.util.Vector;

/**
 * What the server tells the members of a collaboration session: its id and name, its users,
 * the documents opened in it, and the checkpoint to rebuild its state from.
 */
public class CollaborationSessionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final CollaborationSessionID id;
    private final String name;
    private final User[] users;
    private final CheckPoint checkPoint;
    private final Vector files = new Vector();

    public CollaborationSessionInfo(CollaborationSessionID id, String name, User[] users, CheckPoint checkPoint) {
        this.id = id;
        this.name = name;
        this.users = users;
        this.checkPoint = checkPoint;
    }

    public CollaborationSessionID getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public User[] getUsers() {
        return users;
    }

    /** The session's user with the given id, or null. */
    public User getUser(UserID userID) {
        // A null users array finds nobody; the entries themselves must be non-null.
        for (int i = 0; users != null && i < users.length; i++) {
            if (users[i].getID().equals(userID)) {
                return users[i];
            }
        }
        return null;
    }

    public CheckPoint getCheckPoint() {
        return checkPoint;
    }

    /** Records a document of the session, once. */
    public void addFile(DocID doc) {
        String key = DocID.toDocIDString(doc);
        for (int i = 0; i < files.size(); i++) {
            if (DocID.toDocIDString((DocID) files.elementAt(i)).equals(key)) {
                return;
            }
        }
        files.addElement(doc);
    }

    public DocID[] getFiles() {
        // A new array on every call; files added later do not appear in it.
        DocID[] result = new DocID[files.size()];
        files.copyInto(result);
        return result;
    }
}
