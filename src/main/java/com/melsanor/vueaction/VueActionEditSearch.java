/*
 * Runs an Edit menu pair, Search and Repeat, against the current document. Search builds a fresh
 * SimplifyModelDialog set up for the file's kind and keeps the PAN_CtlSearchInfo read back from
 * it. Repeat reuses that dialog and info to search again and queues a SimplifyModelJob on the root
 * job group. searchDialog and searchInfo are the state shared between the two choices, so Repeat
 * depends on an earlier Search. File events switch the action on and off, and view event 3003
 * enables Repeat only when the last search found occurrences.
 */
package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlSearchInfo;
import com.melsanor.vueaction.dialogs.SimplifyModelDialog;
import com.melsanor.vuebean.event.VueEvent;

public class VueActionEditSearch extends VueActionMultiMenu
{

    public VueActionEditSearch()
    {
        // menuKeys and menuLabels share positions with the choiceAction cases: 0 is Search and 1
        // is Repeat.
        super(null, null, menuKeys, menuLabels);
        searchInfo = null;
        searchDialog = null;
        setItemView((byte)0, 1);
        setCheckboxes(false);
        setExclusion(false);
        setViewListener(true);
        setCollaborationEventListener(true);
    }

    public void choiceAction(int choice)
    {
        switch(choice)
        {
        case 0:
            showSearchDialog();
            break;

        case 1:
            // Repeat needs searchDialog, which is only assigned in showSearchDialog, so Search
            // must have run in this action first.
            searchDialog.setSearchInfo(searchInfo);
            searchDialog.searchAgain();
            searchInfo = searchDialog.getSearchInfo();
            getPerformer().getRootJobGroup().add(new SimplifyModelJob(this, "Simplify Model"));
            break;
        }
    }

    private void showSearchDialog()
    {
        // 3D pages are refused with the same no-strings warning, and no dialog is built.
        if(getPerformer().is3dPage())
        {
            super.showWarningMessage(loadResourceString("ERROR_NOSTRINGSINFILE"));
            return;
        }
        // The previous dialog is taken off the view broadcaster before a new one replaces it.
        if(searchDialog != null)
            getFrame().getVueBroadcaster().removeViewListener(searchDialog);
        PAN_CtlFileInfo currentFileInfo = getPerformer().getFileInfo();
        int fileType = currentFileInfo.getType();
        // A file counts as PDF or Illustrator only when its description starts with one of these
        // two prefixes.
        boolean pdfOrAi = currentFileInfo.getDescription().startsWith("Adobe PDF") || currentFileInfo.getDescription().startsWith("Adobe Illustrator");
        // Type 2 files other than PDF and Illustrator are searched through the string list from
        // the performer; if there is none, a warning is shown and no new dialog is made.
        if(fileType == 2 && !pdfOrAi)
        {
            String fileStrings[] = getPerformer().getStrings();
            if(fileStrings == null)
            {
                super.showWarningMessage(loadResourceString("ERROR_NOSTRINGSINFILE"));
                return;
            }
            searchDialog = new SimplifyModelDialog(getFrame());
            searchDialog.setStringListEnabled(true);
            searchDialog.setPdfSearch(false);
            searchInfo = new PAN_CtlSearchInfo(null, false, true, true, false, false);
            searchDialog.setSearchInfo(searchInfo);
            searchDialog.setStrings(fileStrings);
            searchDialog.show();
            // The info is read back after show, so Repeat and setEnabledByCurrentState see the
            // dialog's settings.
            searchInfo = searchDialog.getSearchInfo();
        } else
        {
            searchDialog = new SimplifyModelDialog(getFrame());
            searchDialog.setStringListEnabled(false);
            // Here the string list is off, and PDF search mode is turned on only for PDF or
            // Illustrator files.
            searchDialog.setPdfSearch(pdfOrAi);
            searchInfo = new PAN_CtlSearchInfo(null, false, true, true, false, false);
            searchDialog.setSearchInfo(searchInfo);
            searchDialog.show();
            searchInfo = searchDialog.getSearchInfo();
        }
    }

    public void onFileEvent(VueEvent event)
    {
        switch(event.getEvent())
        {
        // Event 1 recomputes the enabled state, 6 and 16 disable the action, and 17 refreshes an
        // open dialog.
        case 1:
            setEnabledByCurrentState();
            break;

        case 6:
        case 16:
            setEnabled(false);
            break;

        case 17:
            if(searchDialog != null)
                searchDialog.refresh();
            break;
        }
    }

    public void onViewEvent(VueEvent event)
    {
        // Repeat is enabled only when the last search found at least one occurrence and a locked
        // collaboration view does not forbid it.
        if(event.getEvent() == 3003 && searchDialog != null)
            setEnabledChoice(1, searchDialog.getSearchInfo().getNumOccurences() > 0 && !isInClbModeAndViewLocked());
    }

    protected void setEnabledByCurrentState()
    {
        if(super.isInClbModeAndViewLocked())
            setEnabled(false);
        else
        if(getPerformer().getFileInfo() != null)
            if(getPerformer().getFileInfo().getType() != 1)
            {
                setEnabled(true);
                // Before any search, Repeat stays disabled even while the action itself is
                // enabled; type 1 files disable the whole action, and null file info leaves the
                // state as it was.
                if(searchInfo == null)
                    setEnabledChoice(1, false);
            } else
            {
                setEnabled(false);
            }
    }

    private PAN_CtlSearchInfo searchInfo;
    private com.melsanor.vueaction.dialogs.SimplifyModelDialog searchDialog;
    private static final String menuLabels[] = {
        "Search", "Repeat"
    };
    private static final String menuKeys[] = {
        "EDIT_SEARCH", "EDIT_REPEAT_SEARCH"
    };

}
