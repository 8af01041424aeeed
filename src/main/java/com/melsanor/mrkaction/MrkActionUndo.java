package com.melsanor.mrkaction;

import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.vuebean.event.VueEvent;

/**
 * This action provides a multi-menu for chosing between undo and redo actions.
 *
 * @see com.melsanor.mrkaction.MrkActionMultiMenu
 */
public class MrkActionUndo extends MrkActionMultiMenu {

    private static final String[] menuKeys = new String[]{"EDIT_UNDO", "EDIT_REDO"};
    private static final String[] menuLabels = new String[]{"Undo", "Redo"};

    /**
     * Create an undo/redo menu.
     */
    public MrkActionUndo() {
       super(null, null, menuKeys, menuLabels);

       // A priority of -1 is set so the undo/redo items carry no images.
       setMenuImagePriority((byte) -1);

       setCheckboxes(false);
       setExclusion(false);
    }

    /**
     * Updates each choice's enabled status based on the Markup Bean
     */
    public void updateData() {
        // Choice indexes follow menuKeys order, with 0 for undo and 1 for redo.
        setEnabledChoice(0, getMarkupBean().canUndo());
        setEnabledChoice(1, getMarkupBean().canRedo());
    }

    /**
     * Responds to each menu item's selection by calling the Markup Bean undo or redo.
     */
    public void choiceAction(int choice) {
        // Choices other than 0 and 1 are ignored.
        switch(choice) {
            case 0:
                getMarkupBean().undo();
                break;
            case 1:
                getMarkupBean().redo();
                break;
        }
    }

    public void onFileEvent(VueEvent evt) {
        super.onFileEvent(evt);
        // updateData dereferences the bean, so it needs this null check here.
        if (getMarkupBean() != null) {
            updateData();
        }
    }

    public void onMarkupEvent(MarkupEvent evt) {
       int eventID = evt.getEvent();
        // Event 12 is handled here alone and is not passed to the superclass.
        if (eventID == 12) {
            // the undo/redo state may have changed
            updateData();
        } else {
            super.onMarkupEvent(evt);
        }
    }
}
