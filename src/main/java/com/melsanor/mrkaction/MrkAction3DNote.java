package com.melsanor.mrkaction;

import com.melsanor.markupbean.ColumnOwner;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.mrkaction.dialogs.MarkupPointFilter;
import com.melsanor.mrkaction.dialogs.MrkVueAttachToDialog;

import java.awt.event.ActionEvent;

/**
 * This is a class for creating Notes in the 3D view
 * @see MrkAction3DText
 */
public class MrkAction3DNote extends MeasuredCreationAction
{


    /**
     * constructor method for this class
     */

    public MrkAction3DNote()
    {
        super("ENTITIES_NOTE");

        setSuppressNesting(false);
        
        // Sets the entity class created in note mode; onMarkupEvent keeps the mode only for this
        // class or MarkupNote.
        setEntityClassName("com.melsanor.markupbean.Markup3DNote");
    }

    public void actionPerformed(ActionEvent e)
    {
        if (getMarkupBean() == null) //Check that markup file is opened
        {
            return;
        }

        //Fetch state of the button the user just clicked
        boolean setNote = true;
        // The menu item reports its new state, while the tool button state is read inverted; any
        // other source turns note mode on.
        if (e.getSource() == menuItem)
        {
            setNote = menuItem.isSelected();
        }
        else if (e.getSource() == toolButton)
        {
            setNote = !toolButton.isSelected();
        }

        //Depending on the new state, set or exit the mode and update GUI
        if (setNote)//Set Note mode
        {
            //Kill selection
            getMarkupBean().selectionClear();

            //in delete mode, close the dialog of the mouse point filter if there is one
            if (getMarkupBean().getActionMode() == 'D')
            {
                try
                {
                    ColumnOwner mouseFilter = getMarkupBean().getMousePointFilter();
                    // In delete mode a point-filter dialog may be open; it is closed first, and
                    // any failure there is ignored so note mode still starts.
                    if (mouseFilter != null && mouseFilter instanceof MarkupPointFilter)
                    {
                        ((MarkupPointFilter) mouseFilter).getDialog().close();
                    }
                }
                catch (Exception exDXF) {}//Do nothing if filter not available
            }


            //display measured dialog
            if (measureDialog == null)
            {
                //create dialog
                measureDialog = new MrkVueAttachToDialog(getFrame(),
                    "ATTACH_TO", this);

                //register the dialog listener
                addDialogListener(measureDialog);

            }

            ((MrkVueAttachToDialog) measureDialog).open();

            // The operation change is signalled on every entry into note mode.
            notifyOperationChanged(0);
        }
        else
        {
            //close active operation if needed
            if (getMarkupBean().getActionMode() == 'A')
            {
                // Leaving the mode while an entity is half-created ('A') aborts it first.
                getMarkupBean().entityCreationAborted();
            }

            //close dialog
            closeMeasureDialog();

        }

        //update menuItem
        setSelected(menuItem, setNote);

        //update checkbox
        setSelected(toolButton, setNote);
    }


    /*
    Returns the feature Id
     */
    protected int getFeature()
    {
        return 11;
    }

    //This method handles the markup events
    public void onMarkupEvent(MarkupEvent e)
    {
        super.onMarkupEvent(e);

        // The super call runs first, so its enable update comes before the dialog checks. Any mode
        // other than 'A', or any other entity class, ends note mode.
        if (e.getEvent() == 6)
        {
            char actionMode = ( (Character) e.getParameter()).charValue();

            //Check that measure dialog is open and active
            if (measureDialog != null && measureDialog.isVisible())
            {
                //keep the mode only while a note entity is being created
                String clsName = getMarkupBean().getMarkupEntityName();
                if (clsName.equals("com.melsanor.markupbean.Markup3DNote") ||
                    clsName.equals("com.melsanor.markupbean.MarkupNote"))
                {
                    if (actionMode == 'A')
                    {
                        setSelected(menuItem, true);
                        setSelected(toolButton, true);
                    }
                    else
                        closeMeasureDialog();

                }
                else
                {
                    closeMeasureDialog();
                }
            }
        }
    }

}
