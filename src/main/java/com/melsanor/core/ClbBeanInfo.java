package com.melsanor.core;

import java.io.Serializable;

/**
 * Asks the collaborators to open (command 1) or close (command 2) the child frame of a bean.
 */
public class ClbBeanInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ClbBeanID clbBeanID;
    /**
     * 1 to open the bean's child frame, 2 to close it; no other value is rejected here.
     */
    private final int command;

    public ClbBeanInfo(ClbBeanID clbBeanID, int command) {
        this.clbBeanID = clbBeanID;
        this.command = command;
    }

    public ClbBeanID getClbBeanID() {
        return clbBeanID;
    }

    public int getCommand() {
        return command;
    }
}
