package com.melsanor.markupbean.dialogs;

import com.melsanor.gui.CButton;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class creates a dialog for the action SignOff
 */
public class SignOffDialog extends BaseDialog implements ActionListener {

    /**
     * The markup object is not signed off yet.
     */
    public static final int STATE_CREATED = -1;

    /**
     * The markup object is approved.
     */
    public static final int STATE_APPROVED = 0;

    /**
     * The approval has been rescinded.
     */
    public static final int STATE_RESCINDED = 1;

    /**
     * The markup object has been dropped.
     */
    public static final int STATE_DROPPED = 2;

    private CLabel createdByLabel = GUIFactory.createLabel();

    private CLabel dateCreatedLabel = GUIFactory.createLabel();

    private CLabel modifiedOnLabel = GUIFactory.createLabel();

    private CTextField signerField = GUIFactory.createTextField();

    private CTextField dateField = GUIFactory.createTextField();

    private CTextField modifiedDateField = GUIFactory.createTextField();

    private CButton historyButton = GUIFactory.createButton();

    private CButton actionButton = GUIFactory.createButton();

    private CButton cancelButton = GUIFactory.createButton();

    private String signer = "Unknown";

    private int state;

    private String history = "";

    /**
     * Creates a SignOffDialog. Note that you must call show to activate it.
     */
    public SignOffDialog(Frame owner, int state) {
        super(owner, "SignOff");
        // Labels are set from the initial state only; later setState calls do not relabel.
        setState(state);
        configureLabels(state);
        setLocationRelativeTo(owner);
    }

    /**
     * The layout is built on every show, so showing the dialog twice adds components and listeners
     * again.
     */
    public void show() {
        buildLayout();
        super.show();
    }

    /**
     * Lays out the components and registers the listeners.
     */
    private void buildLayout() {
        CPanel p1 = GUIFactory.createPanel(new StackLayout(2, 0, 10, 10));
        p1.setBorder(GUIFactory.createTitledBorder(localize("DETAILS")));
        signerField.setEditable(false);
        dateField.setEditable(false);
        modifiedDateField.setEditable(false);
        p1.add((Component) createdByLabel);
        p1.add((Component) signerField);
        p1.add((Component) dateCreatedLabel);
        p1.add((Component) dateField);
        p1.add((Component) modifiedOnLabel);
        p1.add((Component) modifiedDateField);
        CPanel p2 = GUIFactory.createPanel(new StackLayout(3, 5, 10, 10));
        p2.setBorder(null);
        p2.add((Component) historyButton);
        p2.add((Component) actionButton);
        p2.add((Component) cancelButton);
        CPanel p3 = GUIFactory.createPanel(new StackLayout(1, 5, 10, 10));
        p3.setBorder(GUIFactory.createEmptyBorder(new Insets(10, 10, 10, 10)));
        p3.add((Component) p1);
        p3.add((Component) p2);
        getContentPane().add((Component) p3, BorderLayout.CENTER);
        pack();
        // In the created state history and cancel get no listeners, leaving only the action
        // button.
        if (getState() == STATE_CREATED) {
            historyButton.setEnabled(false);
            cancelButton.setEnabled(false);
        } else {
            historyButton.addActionListener(this);
            cancelButton.addActionListener(this);
        }
        actionButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == historyButton) {
            new HistoryDialog(getFrame(), localize("SIGNOFF_HISTORY"),
                    history).show();
        } else if (source == actionButton) {
            // Created and dropped both go to approved; approved and rescinded toggle. Unknown
            // states stay as they are but the dialog still closes.
            switch (getState()) {
            case STATE_CREATED:
                setState(STATE_APPROVED);
                break;
            case STATE_APPROVED:
                setState(STATE_RESCINDED);
                break;
            case STATE_RESCINDED:
                setState(STATE_APPROVED);
                break;
            case STATE_DROPPED:
                setState(STATE_APPROVED);
                break;
            }
            close();
        } else if (source == cancelButton) {
            close();
        }
    }

    /**
     * Sets the object (author) who created the markup object. The default value
     * is "Unknown".
     */
    public final void setSigner(String name) {
        // Null is stored as "Unknown", so getSigner never returns null.
        if (name == null) {
            signer = "Unknown";
        } else {
            signer = name;
        }
        signerField.setText(signer);
    }

    /*
     * Returns the author of the markup object.
     */
    public final String getSigner() {
        return signer;
    }

    /**
     * Set the date when markup object was created.
     */
    public void setDate(String date) {
        dateField.setText(date);
    }

    /**
     * Set the date when markup object was modified.
     */
    public void setModifiedDate(String date) {
        modifiedDateField.setText(date);
    }

    /**
     * Gets the state of the markup object.
     */
    public int getState() {
        return state;
    }

    /**
     * Sets the state of the markup object.
     */
    public void setState(int state) {
        // Does not update labels; the caller reads the new state after the dialog closes.
        this.state = state;
    }

    /**
     * Gets the history associated with the markup object.
     */
    public String getHistory() {
        return history;
    }

    /**
     * Sets the history associated with the markup object.
     */
    public void setHistory(String history) {
        this.history = history;
    }

    /**
     * Locks the possibility to change the state; true disables the action
     * button.
     * 
     * @param lock
     *            Lock the state
     */
    public void setActionLocked(boolean lock) {
        actionButton.setEnabled(!lock);
    }

    /**
     * Configure labels of the dialog.
     * 
     * @param status
     *            of the markup object
     */
    private void configureLabels(int status) {

        String title = Resources.loadMrkDialogString("SIGNOFF");
        if (title != null) {
            setTitle(title);
        }
        // Set label's text
        switch (status) {
        case STATE_CREATED:
            createdByLabel.setText(localize("CREATED_BY"));
            modifiedOnLabel.setText(localize("MODIFIED_ON"));
            actionButton.setText(localize("OK"));
            break;
        case STATE_APPROVED:
            createdByLabel.setText(localize("APPROVED_BY"));
            modifiedOnLabel.setText(localize("APPROVED_ON"));
            actionButton.setText(localize("RESCIND"));
            break;
        case STATE_RESCINDED:
            createdByLabel.setText(localize("RESCINDED_BY"));
            modifiedOnLabel.setText(localize("RESCINDED_ON"));
            actionButton.setText(localize("APPROVE"));
            break;
        case STATE_DROPPED:
            createdByLabel.setText(localize("DROPPED_BY"));
            modifiedOnLabel.setText(localize("DROPPED_ON"));
            actionButton.setText(localize("APPROVE"));
            break;
        }
        dateCreatedLabel.setText(localize("DATE_CREATED"));
        historyButton.setText(localize("HISTORY"));
        cancelButton.setText(localize("CANCEL"));
    }

    /**
     * Localizes the specified key.
     * 
     * @param key
     *            the key
     */
    private String localize(String key) {
        // Returns the key itself when no localized string exists.
        String value = Resources.loadMrkDialogString(key);
        if (value == null) {
            value = key;
        }
        return value;
    }
}
