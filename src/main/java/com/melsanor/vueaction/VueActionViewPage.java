package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.vuebean.CompareVueBean;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vueframe.CompareInternalFrame;
import com.melsanor.vueaction.dialogs.IntegerInputDialog;

/**
 * Three navigation actionCommand for multiple page documents. Visibility of
 * menu depends on file type and number of pages.
 */
public class VueActionViewPage extends VueActionMultiMenu {

    /**
     * Choice id for 'previous page' menu item.
     */
    private static final int PREVIOUS_CHOICE = 0;
    /**
     * Choice id for 'next page' menu item.
     */
    private static final int NEXT_CHOICE = 1;
    /**
     * Choice id for 'go to page #' menu item.
     */
    private static final int NUMBER_CHOICE = 2;
    /**
     * List of keys defined in VueResources
     */
    private static final String[] pageMenuKeys = {
        "VIEW_PAGE_PREV",
        "VIEW_PAGE_NEXT",
        "VIEW_PAGE_NUM"
    };
    /**
     * Default menu item labels if not found in resources.
     */
    private static final String pageLabels[] = { "Previous", "Next", "Number"};

    /**
     * Tag that identifies this action in ActionManager.
     */
    private static final String pageProfileKey = "VIEW_PAGE";
    
    
    /**
     * Constructor - define menu items.
     */
    public VueActionViewPage() {
        super(pageProfileKey,
              null,
              pageProfileKey,
              pageMenuKeys,
              pageLabels);
     
        this.setItemView((byte) 0, 1);
        this.setCollaborationEventListener(true);
    }

    /**
     * Get current page.
     * 
     * @return Current page index from VueBean
     */
    private int getCurrentPage() {
        // In a compare frame the page comes from the frame's active side instead of the performer.
        if (getFrame().getActiveView() instanceof CompareInternalFrame) {
            return ((CompareInternalFrame)getFrame().getActiveView()).getActivePage();
        } else {
            return getPerformer().getPage();
        }
    }
    
    /**
     * Get current file info.
     * 
     * @return Active file info from VueBean
     */   
    private PAN_CtlFileInfo getActiveFileInfo() {
      if (getFrame().getActiveView() instanceof CompareInternalFrame) {
          return ((CompareInternalFrame)getFrame().getActiveView()).getActiveFileInfo();
      } 
      else
        return getPerformer().getFileInfo();
    }
    
    /**
     * Get current document or synchronized pages number.
     * 
     * @return Current active document or synchronized pages number
     */
    private int getPageCount() {
        if (getFrame().getActiveView() instanceof CompareInternalFrame) {
            CompareInternalFrame compareInternalFrame = (CompareInternalFrame)getFrame().getActiveView();
            // With synchronized pages, navigation stops at the shorter document. With 4 and 6
            // pages the total is 4.
            boolean synchronize = getProfile().getBoolean("Options", "SynchronizePages", false);
            if (synchronize) {
                int pgsFirst = compareInternalFrame.getPagesNumber(compareInternalFrame.getFirstBean());
                int pgsSecond = compareInternalFrame.getPagesNumber(compareInternalFrame.getSecondBean());
                return Math.min(pgsFirst, pgsSecond);
            }
            return compareInternalFrame.getPagesNumber(getPerformer());
        } else {
            return getPerformer().getFileInfo().getPagesNumber();
        }
    }

    /**
     * Enable or disable the choices according to current page in context.
     * @param current # of current page from 1 to total.
     */
    private void updatePageChoices(int current) {
        int total = getPageCount();
        // A negative total means the page count is unknown. Navigation then stays enabled and Next
        // is never capped.
        boolean enabled = total > 1 || total < 0; // check for UNKNOWN!!!;
        this.setEnabled(enabled);

        if (! enabled)
        	return;

        setEnabledChoice(PREVIOUS_CHOICE, current > 1);
        setEnabledChoice(NEXT_CHOICE, current < total || total < 0);
        setEnabledChoice(NUMBER_CHOICE, enabled);
           
    }

    /**
     * Take action based on current menu item choice.
     * @param id Identifier of the menu item selected.
     */
    public void choiceAction(int id) {
        // A collaboration session with the view locked ignores navigation.
        if (isInClbModeAndViewLocked()) {
            return;
        }
        int current = getCurrentPage();
        int requestedPage = current;
        int total = getPageCount();
        switch (id) {

            case (PREVIOUS_CHOICE):
                requestedPage = current - 1;
                break;

            case (NEXT_CHOICE):
                requestedPage = current + 1;
                break;

            case (NUMBER_CHOICE):
                IntegerInputDialog dlg = new IntegerInputDialog(getFrame(),
                    "PGNUMBER", "GOTO", total);
                dlg.setValue(current);
                dlg.show();
                if (dlg.isAccepted()) {
                    requestedPage = dlg.getValue();
                }
                break;

            default:
                return;

        }
        // Capping applies only to a known total. With total -1 a request for page 10 stays 10. The
        // lower bound of 1 always applies.
        if (total > 0) {
          // total > 0 (known total)    
          requestedPage = Math.min(requestedPage, total);
        } 
        // ensure requested page is least 1!!!
        requestedPage = Math.max(requestedPage, 1);
        if (requestedPage != current) {
            VueBean bean = getPerformer();
            // The page change is queued as a job on the bean's root job group, and only when the
            // page actually differs.
            ViewPageJob job = new ViewPageJob(this, "Set Page", requestedPage);
            bean.getRootJobGroup().add(job);
        }

    }

    /**
     * Receive events from VueBean and update button states.
     * @param vueEvent File event.
     */
    public void onFileEvent(VueEvent vueEvent) {
        
        switch (vueEvent.getEvent()) {
            case 1:
             case 4:
            case 8:
                // Events 1, 4 and 8 update the state only when a file is loaded. Otherwise the
                // current state is left as it is.
                if ((getPerformer() != null) && (getPerformer().getFileInfo() != null)) {  
                  setEnabledByCurrentState();
                } 
            break;
            case 6:
            case 16:
                 this.setEnabled(false);
                 break;

        }

    }
    
    /**
     * Update page/total page fields in context.
     */
    protected void enableAll() {
        // Compare beans are always disabled here, even though the page helpers above handle
        // compare frames.
        if ( (getPerformer() instanceof CompareVueBean) )
        {
          // Disabled in documents compare.
          setEnabled(false); 
        }
        else {
          updatePageChoices(getCurrentPage());
        }

    }
    
}
