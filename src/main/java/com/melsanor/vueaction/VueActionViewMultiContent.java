package com.melsanor.vueaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.gui.CContainer;
import com.melsanor.gui.CToolBar;
import com.melsanor.vueaction.dialogs.IntegerInputDialog;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueViewListener;

import java.awt.Component;
import java.util.Enumeration;

/**
 * Four navigation options for Multi-content files. The menu is not shown
 * unless two or more content items are present.
 *
 */

public class VueActionViewMultiContent
    extends VueActionMultiMenu implements VueViewListener {

    
    /**
     * Choice id for first content.
     */
    private static final int FIRST_CHOICE = 0;
    /**
     * Choice id for previous content.
     */
    private static final int PREVIOUS_CHOICE = 1;
    /**
     * Choice id for next content.
     */
    private static final int NEXT_CHOICE = 2;
    /**
     * Choice id for last content.
     */
    private static final int LAST_CHOICE = 3;
    /**
     * Choice id for go to content number.
     */
    private static final int NUMBER_CHOICE = 4;
    /**
     * boolean enabled.
     */
    private static final boolean enabledDefault = false;

    /**
     * List of keys defined in VueResources.
     */
    private static final String[] choiceKeys =
        {        
         "VIEW_MULTICONTENT_FIRST",
         "VIEW_MULTICONTENT_PREV",
         "VIEW_MULTICONTENT_NEXT",
         "VIEW_MULTICONTENT_LAST",
         "VIEW_MULTICONTENT_NUM"
    };

    /**
     * Default labels if not found in resources.
     */
    private static final String choiceLabels[] = {
                    "First",
                    "Previous",
                    "Next",
                    "Last",
                    "Number"};

    /**
     * Tag that identifies this action in ActionManager.
     */
    private static final String multiContentKey =
        "VIEW_MULTICONTENT";

    /**
     *
     * Constructor. Defines inner menu items.
     */
    public VueActionViewMultiContent() {
        super("VIEW_MULTICONTENT",
              null,
              multiContentKey,
              choiceKeys,
              choiceLabels);

        this.setCheckboxes(false);
        this.setItemView((byte) 0, 1);
        this.setItemView((byte) 1, 2);
        this.setCollaborationEventListener(true);
    }

    /**
     * Define the file view component.
     * @param comp VueBean component.
     * @param id View id.
     */
    public void addViewToContext(Object comp, String id) {
        
        // The state is recomputed once the view is attached, so the menu starts hidden or shown
        // correctly.
        super.addViewToContext(comp, id);
        setEnabledByCurrentState();
    }

    /**
     * Make this action visible and/or enable the choices according to
     * the current state. Only valid for Multi-Content files.
     * @param current # of current content item from 1 to total.
     * @param total Total number of content items.
     */
    private void updateChoices(int current, int total) {
                
        // Fewer than two items (including 0 when no file is open) hides and disables the whole
        // menu. Per-item states are left unchanged then.
        boolean fEnable = total > 1;
        this.setEnabled(fEnable);
        this.setVisible(fEnable);
        if (fEnable) {
            // With current 1 of 3: First and Previous are disabled, Next and Last are enabled.
            setEnabledChoice(FIRST_CHOICE, current > 1);
            setEnabledChoice(PREVIOUS_CHOICE, current > 1);
            setEnabledChoice(NEXT_CHOICE, current < total);
            setEnabledChoice(LAST_CHOICE, current < total);
            setEnabledChoice(NUMBER_CHOICE, fEnable);
        }
        
        // After the menu's visibility changes, every toolbar holding this action is shown only
        // while at least one of its components is visible. This keeps an empty toolbar from
        // showing.
        Enumeration contextList = getContexts();
        do {
            if (!contextList.hasMoreElements()) {
                break;
            }
            
            Object contextItem = contextList.nextElement();
            
            if (contextItem instanceof CToolBar) {
                CToolBar toolBar = (CToolBar)contextItem;
                
                boolean isToolBarVisible = hasVisibleComponent(toolBar);
                // setVisible is called only when the visibility actually differs.
                if (toolBar.isVisible() != isToolBarVisible) {
                    toolBar.setVisible(isToolBarVisible);
                }
            }           
        } while (true);
        
    }
    
    /**
     * Check whether the container has a visible component.
     * 
     * @return : boolean. True if at least one component 
     * in the container is visible, false otherwise. 
     */
    private boolean hasVisibleComponent(CContainer container) {
        Component[] components = container.getComponents();
        // A null component array counts as having no visible component.
        for (int i=0; components != null && i < components.length; i++) {
            if (components[i].isVisible()) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Set specified multi-content index.
     * @param multiContentIndex.
     */
    private void setContentIndex(int multiContentIndex) {
        getPerformer().setMultiContentIndex(multiContentIndex);
    }

    /**
     * Return user's current content index. Use Performer method.
     */
    private int getContentIndex() {
        return getPerformer().getMultiContentIndex();
    }

    /**
     * Return total number of content items. Use Performer method.
     */
    private int getContentSize() {

        return getPerformer().getMultiContentSize();
    }

    /**
     * Take action based on current menu item choice.
     * @param id Identifier of the menu item selected.
     */
    public void choiceAction(int id) {
                    
        // Content indexes are 1-based, from 1 to total.
        int current = getContentIndex();
        int requestedContent = current;
        int total = getContentSize();
        switch (id) {
        
            case (FIRST_CHOICE):
                requestedContent = 1;
                break;
            case (PREVIOUS_CHOICE):
                requestedContent = current - 1;
                break;
            case (NEXT_CHOICE):
                requestedContent = current + 1;
                break;
            case (LAST_CHOICE):
                requestedContent = total;
                break;
                
            case (NUMBER_CHOICE):
                IntegerInputDialog dlg =
                    new IntegerInputDialog(getFrame(),
                "DOCUMENTNUMBER",
                "GOTODOCUMENT",
                total);
                dlg.setValue(current);
                dlg.show();
                if (dlg.isAccepted()) {
                    requestedContent = dlg.getValue();
                }
                break;

            default:
                // An unknown id does nothing and skips the clamp and update below.
                return;

        }
        
        // Clamped into 1..total. With total 5: 0 becomes 1 and 7 becomes 5. With total 0 the
        // result is still 1.
        requestedContent = Math.max(Math.min(requestedContent, total), 1); 
        
        // Choices are refreshed from the clamped index before the bean changes, so the menu
        // reflects the target immediately.
        updateChoices(requestedContent, getContentSize());
        // update only if requested a different.
        if (requestedContent != current) {
          setContentIndex(requestedContent);
        }
    }

    /**
     * Receive file-specific events from VueBean and update the choices.
     * @param vueEvent File-specific event.
     */
    public void onFileEvent(VueEvent vueEvent) {

        switch (vueEvent.getEvent()) {
            case 1:
            case 4:
                setEnabledByCurrentState();
                break;
            case 6:
            case 16:
                setEnabled(false);
                break;
        }
        

    }
    
    /**
     * Receive collaboration events from CollaborationBean.
     * @param collaborationEvent Collaboration event.
     */
    public void onCollaborationEvent(CollaborationEvent collaborationEvent) {
        switch (collaborationEvent.getEvent()) {
            case 6:
            case 7:
            case 11:
            case 19:
            case 101:
                setEnabledByCurrentState();
                break;
            case 18:
                setEnabled(false);
                break;
        }
    }

    /**
     * This method is for determining whether this action should be enabled or disabled.
     * It is disabled when the specified collaboration document is not the controller in session mode.
     */
    protected void setEnabledByCurrentState() {
        int current = 0;
        int total = 0;
        // Current and total stay 0 unless a file is open. That value hides the menu.
        if (getPerformer() != null && getPerformer().getFileInfo() != null) {
            CollaborationBean collaborationBean = getPerformer().getCollaborationBean();
            // Navigation is offered outside a collaboration session, or inside one only to the
            // controller. A non-controller participant gets total 0, so the menu is hidden.
            if (collaborationBean == null ||
                (collaborationBean!=null && collaborationBean.isInSession() == false) ||
                (collaborationBean!=null && collaborationBean.isInSession() && collaborationBean.isController())) 
            {
              current = getContentIndex();
              total = getContentSize();
            }
        }

        updateChoices(current, total);
    }
    
}
