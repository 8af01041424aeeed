/*
 * Abstract base that adds an apply-immediately flag, true by default; subclasses check it to
 * decide between writing a choice into entity specs and only recording it for later.
 */
package com.melsanor.mrkaction;

public abstract class MrkActionModifyProperty extends MrkActionMultiMenu {
    private boolean applyImmediately = true;

    public MrkActionModifyProperty(String actionName, String labelName, String[] choiceNameArray) {
        this(actionName, labelName, choiceNameArray, (String[]) null);
    }

    public MrkActionModifyProperty(String actionName, String labelName, String[] choiceNameArray, String[] menuFileKeyArray) {
        super(actionName, labelName, choiceNameArray, menuFileKeyArray);
    }

    public boolean isApplyImmediately() {
        return this.applyImmediately;
    }

    public void setApplyImmediately(boolean apply) {
        this.applyImmediately = apply;
    }
}
