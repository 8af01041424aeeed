package com.melsanor.core;

import java.io.Serializable;

/**
 * State of a 3D dialog sent to the collaborators who follow the controller: which dialog
 * (1 entity properties, 2 bill of material, 3 transform, 5 explode, 6 search), the command
 * (0 open or update, 1 close) and the dialog's own data.
 */
public class DialogState implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int dialogIndex;
    private final int command;
    /**
     * Typed as Object so each dialog can send its own kind of data, which must be serializable for
     * the state to be sent.
     */
    private final Object data;

    public DialogState(int dialogIndex, int command, Object data) {
        this.dialogIndex = dialogIndex;
        this.command = command;
        this.data = data;
    }

    public int getDialogIndex() {
        return dialogIndex;
    }

    public int getCommand() {
        return command;
    }

    public Object getData() {
        return data;
    }
}
