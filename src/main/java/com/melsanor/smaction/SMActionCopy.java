package com.melsanor.smaction;

import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

/**
 * <p>This class is used to implement the copy option in Product Analysis.  Right now it just shows
 *    a message saying the copy is not supported yet.</p>
 *
 */
@SuppressWarnings("serial")
public final class SMActionCopy extends VueActionMultiMenu
{
    private final static String copyMenuKey = "EDIT_COPY";


    /**
     *  Constructor
     */
    public SMActionCopy()
    {
        super(copyMenuKey);

        /* item to be viewable in menu as a button on toolbar */
        this.setItemView((byte) 0, 1);


        /* detect the required model events */
        this.setModelListener(true);
    }


    /**
     * Invoked by menu when one of the menu choices is selected
     * @param choice  the choice number
     */
    public void choiceAction(int choice)
    {
        // Every choice shows this message; nothing is copied.
        showPlainMessage("Sorry! Copy operation not supported yet...");
    }



    /**
       Handle file events that start and stop performer tasks.
    */
    public void onFileEvent(VueEvent event)
    {
                // Any file event disables the action, whatever its code.
                this.setEnabled(false);
    }
    
    
    /**
       Handle the model events that propagate from VUE. These
       events specify changes in the model.
    */
    public void onModelEvent(VueModelEvent event)
    {
        switch(event.getType())
        {
        // Model event 9 disables the action; every other type goes to the superclass.
        case 9:
                this.setEnabled(false);
            break;
        default:
            super.onModelEvent(event);
            break;
        }
    }

}
