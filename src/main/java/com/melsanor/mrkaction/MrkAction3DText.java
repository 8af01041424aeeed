package com.melsanor.mrkaction;

import com.melsanor.markupbean.ColumnOwner;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.mrkaction.dialogs.MarkupPointFilter;
import com.melsanor.mrkaction.dialogs.MrkVueAttachToDialog;

import java.awt.event.ActionEvent;

/**
 * This is the class for adding text to a 3D view
 */
public class MrkAction3DText extends MeasuredCreationAction
{

    /**
     * constructor method for this class
     */
    public MrkAction3DText()
    {
        super("ENTITIES_TEXT");

        setSuppressNesting(false);
        
        // Sets the entity class for text mode; onMarkupEvent keeps the mode only for this class or
        // MarkupText.
        setEntityClassName("com.melsanor.markupbean.Markup3DText");
    }

    public void addViewToContext(Object view, String viewName)
    {
        // Registers for markup events before the super call adds the view.
        getFrame().getMarkupBroadcaster().addMarkupEventListener(this);

        //chain to super
        super.addViewToContext(view, viewName);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (getMarkupBean() == null) //Check that markup file is opened
        {
            return;
        }

        //Fetch state of the button the user just clicked
        boolean setText = true;
        // The menu item reports its new state, while the tool button is read inverted; other
        // sources turn text mode on.
        if (e.getSource() == menuItem)
        {
            setText = menuItem.isSelected();
        }
        else if (e.getSource() == toolButton)
        {
            setText = !toolButton.isSelected();
        }

        //Depending on the new state, set or exit the mode and update GUI
        if (setText) //Set text mode
        {
            getMarkupBean().selectionClear(); //Kill selection
            // Text entities are created unfilled, so the shared entity spec is changed before
            // creation.
            getMarkupBean().getMarkupEntitySpec().setFilled(false);//no fill for text

            //in delete mode, close the dialog of the mouse point filter if there is one
            if (getMarkupBean().getActionMode() == 'D')
            {
                try
                {
                    ColumnOwner mouseFilter = getMarkupBean().getMousePointFilter();
                    // Closes an open point-filter dialog from delete mode; failures are ignored so
                    // text mode still starts.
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

            notifyOperationChanged(0);
        }
        else //Text mode closing
        {
            //close active operation if needed
            if (getMarkupBean().getActionMode() == 'A')
            {
                // Leaving the mode mid-creation ('A') aborts the entity before the dialog closes.
                getMarkupBean().entityCreationAborted();
            }

            //close dialog
            closeMeasureDialog();

        }

        //update menuItem
        setSelected(menuItem, setText);

        //update checkbox
        setSelected(toolButton, setText);
    }

    /*
    Returns the feature Id
     */
    protected int getFeature()
    {
        return 12;
    }

    //This method handles the markup events
    public void onMarkupEvent(MarkupEvent e)
    {
        super.onMarkupEvent(e);

        // After the default handling, the dialog stays only in creation mode 'A' for a text entity
        // class; otherwise it closes.
        if (e.getEvent() == 6)
        {
            char actionMode = ( (Character) e.getParameter()).charValue();

            //Check that measure dialog is open and active
            if (measureDialog != null && measureDialog.isVisible())
            {
                //keep the mode only while a text entity is being created
                String clsName = getMarkupBean().getMarkupEntityName();
                if (clsName.equals("com.melsanor.markupbean.Markup3DText") ||
                    clsName.equals("com.melsanor.markupbean.MarkupText"))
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
