package com.melsanor.ecadaction;

import com.melsanor.core.EntitySearchInfo;
import com.melsanor.dialogs.VueDialog;
import com.melsanor.job.Job;
import com.melsanor.ecadaction.dialogs.ContainerDialog;
import com.melsanor.ecadaction.dialogs.ScopeChoiceDialog;

/**
 * Start up the scope dialog
 */
class ScopeSearchJob extends Job {

    /** Outer class needs to access this Job */
    private final EcadActionViewEntityBrowser ecad_action_searcher;

    /**
     * Creates a Job with the given name
     *
     * @param name the name of the Job
     */
    ScopeSearchJob(EcadActionViewEntityBrowser browser, String name) {
        super(name);
        this.ecad_action_searcher = browser;
   }

     /** Override the job method. */
    public void doWork() {

		// Get the scope only on the first time
		boolean design_scope = false;
		// The scope dialog appears only on the first search. Later runs keep design_scope false,
		// so they use page -1 and skip initDesignSearch.
		if (EcadActionViewEntityBrowser.isFirstSearch(ecad_action_searcher)) {

			final ScopeChoiceDialog sdlog = new ScopeChoiceDialog(
				this.ecad_action_searcher.getFrame(),
				"DEFINING_SCOPE",
				ScopeChoiceDialog.OPTION_SECOND);

			// Preselect the scope stored in the profile
			sdlog.setEntireDesignSelected(this.ecad_action_searcher.getFrame().getProfile2().getBoolean("ECAD", "ECAD_SEARCH_DESIGN", false));

			// Choose the option
			sdlog.show();

			// cancel
			if (!sdlog.isAccepted()) return;

			// Value for design scope
			design_scope = !sdlog.isBomScopeSelected();

			// Reached only when the dialog was accepted, so a cancel leaves the stored choice
			// untouched.
			this.ecad_action_searcher.getFrame().getProfile2().addBoolean("ECAD", "ECAD_SEARCH_DESIGN", design_scope);
		}

		// Keep page the same if need be
		EcadActionViewEntityBrowser.setSearchPage(ecad_action_searcher, design_scope ? ecad_action_searcher.getPerformer().getPage() : -1);

		// Create the container dialog
		EcadActionViewEntityBrowser.setContainerDialog(ecad_action_searcher, new ContainerDialog(this.ecad_action_searcher.getFrame(), this.ecad_action_searcher));
		// Set before initDesignSearch, which receives this same dialog.
		EcadActionViewEntityBrowser.getContainerDialog(ecad_action_searcher).setDesignScope(design_scope);

		// A failed design init clears the container dialog and returns before it becomes the
		// active dialog.
		if (design_scope && !EcadActionViewEntityBrowser.initDesignSearch(ecad_action_searcher, EcadActionViewEntityBrowser.getContainerDialog(ecad_action_searcher))) {
			EcadActionViewEntityBrowser.setContainerDialog(ecad_action_searcher, null);
			return;
		}

		// start building the new dialog
        EcadActionViewEntityBrowser.setActiveDialog(ecad_action_searcher, (VueDialog)EcadActionViewEntityBrowser.getContainerDialog(ecad_action_searcher));

        // build the dialog
        final EntitySearchInfo esi = new EntitySearchInfo(1);
        // The event is sent before the dialog is shown, so its contents exist first.
        this.ecad_action_searcher.notifyEntitySearchEvent(esi);

		// display the dialog indicating the new scope
		EcadActionViewEntityBrowser.getContainerDialog(ecad_action_searcher).show();

     }
}
