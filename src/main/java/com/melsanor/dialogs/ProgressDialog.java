package com.melsanor.dialogs;

import com.melsanor.gui.CButton;
import com.melsanor.gui.CProgressBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.vueframe.VueFrame;

import java.awt.Dimension;

/**
 * Displays a progress dialog.
 */
class ProgressDialog extends VueBasicDialog {

    /** Dialog progress bar.  */
    private CProgressBar progressBar;
    /** The cancel button. */
    private CButton cancelButton;
    /** The owner of this dialog, notified when the dialog closes. */
    private final ProgressOwner owner;

    /**
     * Creates a new ProgressDialog
     */
	public ProgressDialog( ProgressOwner owner, VueFrame frame, String title ) {
		// A modal dialog with one button, CANCEL, at index 0.
		super( frame, title, new String[] {"CANCEL"}, null, true );
        this.owner = owner;
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        // The bar exists from construction, so progress and range may be set before createBody
        // adds it.
        initProgressBar();

    }

    /**
     * Configure the progress bar.
     */
   private void initProgressBar() {
        progressBar = GUIFactory.createProgressBar();
        progressBar.setPreferredSize(new Dimension(350, 22));
    }

    protected void createBody() {
        super.createBody();
        setContent(progressBar);
    }

    /**
     * Set the current progress.
     */
    public void setProgress(int p) {
        progressBar.setValue(p);
    }

    /**
     * Returns the current progress.
     */
    public int getProgress() {
        return progressBar.getValue();
    }

    /**
     * Set the minimum and maximum range for the progress bar.
     */
    public void setProgressRange(int min, int max) {
        progressBar.setMinimum(min);
        progressBar.setMaximum(max);
    }

    public void close() {
        // The owner is notified before the dialog closes, on every close path including Cancel.
        ProgressOwner.notifyClosed(owner);
        super.close();
    }

    protected void buttonPressed( int opt ) {
        // Only the Cancel button (index 0) is handled. Other indexes are ignored.
        if (opt == 0) {
            close();
        }
    }
}
