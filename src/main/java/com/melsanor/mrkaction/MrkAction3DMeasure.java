package com.melsanor.mrkaction;

import com.melsanor.collaboration.event.CollaborationEvent;
import com.melsanor.core.MeasureInfo;
import com.melsanor.core.RemoteModelEvent;
import com.melsanor.gui.CChangeListener;
import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.mrkaction.dialogs.MeasureWithDimensionsDialog;
import com.melsanor.smaction.dialogs.MeasureLengthPage;
import com.melsanor.smaction.dialogs.MeasurePage;
import com.melsanor.smaction.dialogs.MeasureSurfacePage;
import com.melsanor.smaction.dialogs.MinDistancePage;
import com.melsanor.util.Messages;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueModelEvent;

import java.awt.Graphics;
import java.util.EventObject;

/******************************************************************************

Class MrkAction3DMeasure
    - The MrkAction3DMeasure class implements the 3D measure action.

******************************************************************************/

public class MrkAction3DMeasure extends MrkActionMultiMenu implements CChangeListener
{
/*******************************************************************************
Constants
 ******************************************************************************/

    //choices
    private final static String resourceKeys[] =
    {
        "SMVIEW_MEASURE",
        "SMVIEW_MEASURE_DISTANCE",
        "SMVIEW_MEASURE_MINDISTANCE",
        "SMVIEW_MEASURE_LENGTH",
        "SMVIEW_MEASURE_ARC",
        "SMVIEW_MEASURE_ANGLE",
		"SMVIEW_MEASURE_SURFACE",
		"SMVIEW_MEASURE_VERTEX"

    };

    /**
     * Parallel to resourceKeys: entry i is the label for key i, so both arrays must keep the same
     * length and order. Index 0 is the main Measure choice; menu index i (i >= 1) maps to dialog
     * page i - 1.
     */
    private final static String labels[] =
    {
        "Measure",
        "Distance",
        "MinDistance",
        "Length",
        "Arc",
        "Angle",
        "Surface",
        "Vertex"
    };

    /**
     * Dialog page indices (menu index minus one): page 1 is Distance, 2 MinDistance, 5 Angle,
     * matching labels[2], labels[3] and labels[6].
     */
    private final static int DISTANCE_INDEX = 1;
    private final static int MIN_DISTANCE_INDEX = 2;
    private final static int ANGLE_INDEX = 5;

/*******************************************************************************
Class fields
 ******************************************************************************/

    //a dialog of measure
    private MeasureWithDimensionsDialog dialog = null;

    //holds the last page user used
    private int lastSelectedIndex = 0;

/*******************************************************************************
Class Constructors and initialization methods
 ******************************************************************************/

    /*
    Constructor
     */
    public MrkAction3DMeasure()
    {
        // Passes the key and label arrays to the multi-menu; their order fixes the choice indices
        // used throughout this class.
        super(null, null, resourceKeys, labels);

        // Choices act as check items, so getChoice reports a selected or cleared state that
        // choiceAction relies on.
        setCheckboxes(true);

        // Registers for view, markup, model and collaboration events; each handler below depends
        // on one of these flags.
        setViewListener(true);
        setMarkupListener(true);
        setModelListener(true);
        setCollaborationEventListener(true);
    }

/*******************************************************************************
Event processing methods
 ******************************************************************************/

    /*
    FileEvent listener handler:
        activates and deactivates the action depending on when files are open
        or closed
     */
    public void onFileEvent(VueEvent e)
    {
        //handle file event
        switch (e.getEvent())
        {
            // Event 1 enables the action and drops any dialog left over from an earlier file; 4
            // and 17 only close it; 6 disables without closing.
            case 1:
                setEnabled(true);
                closeDialog();
                break;
            case 4:
            case 17:
                closeDialog();
                break;
            case 6:
                setEnabled(false);
                break;
            default:
                super.onFileEvent(e);
                break;
        }
    }

    /*
    "choiceAction" MrkActionMultiMenu method override
    invoked when the menu choices for this multimenu have to be handled

    @param	index: index of the selected menu
     */
    public void choiceAction(int index)
    {
        // In collaboration with a locked view, pages are opened read-only.
        boolean readOnly = isInClbModeAndViewLocked();

        //get selection status
        boolean selected = getChoice(index);

        //handle selection statuses
        if (selected)
        {
            //new selection
            if (index == 0)
            {//might be a tool bar button usage

                //show the dialog
                showDialog(readOnly, lastSelectedIndex);

                //set the last used page
                setChoice(lastSelectedIndex + 1, true);
            }
            else
            {//menu item selected

                //show the dialog
                showDialog(readOnly, index - 1);
            }
        }
        else
        {
            //uncheck the current page
            setChoice(dialog.getSelectedIndex() + 1, false);

            // Unchecking choice 0 or the page currently shown closes everything; unchecking
            // another item only switches pages. With page 2 shown, unchecking menu index 3 closes,
            // while index 4 switches to page 3.
            if (index == 0 || (index == (dialog.getSelectedIndex() + 1)))
            {//close button, cancel current operation and close the dialog

                //close the dialog
                closeDialog();//the dialog closing methods will handle the next
                            //selection change
            }
            else
            {//another menu item is selected

                //select the other page
                dialog.setSelectedIndex(index - 1, readOnly);
            }

        }

    }

    /*
    Private method which is used for showing the dialog when needed
     */
    private void showDialog(boolean isInReadOnlyMode, int pageIndex)
    {
        // The dialog is created lazily and set back to null in onDialogClosing, so a null dialog
        // means none is open.
        if (dialog == null)
        {//dialog is never open, create it

            //create new dialog
            dialog = new MeasureWithDimensionsDialog(getFrame());

            //add a dialog listener which receives the dialog closing event
            addDialogListener(dialog);

            //add change listener which will be used for change events of dialog
            dialog.addChangeListener(this);

            //open the dialog
            dialog.open(isInReadOnlyMode, pageIndex);

            // Signals the operation change only when the dialog is first created, not when an
            // existing one is shown again.
            notifyOperationChanged(0);
        }
        else
        {//dialog is open or closed

            //select page
            dialog.setSelectedIndex(pageIndex, isInReadOnlyMode);

            // The page is selected before showing, so a hidden dialog reappears on the requested
            // page.
            if (!dialog.isShowing())
            {//not open

                //show
                dialog.show();

            }
        }

        //select option
        setChoice(0, true);//always select the menu choice
    }

    /*
    MrkActionMultiMenu abstract method implementation, is invoked when the dialog
    closes and the menu choices should be updated when it happens
     */
    protected void onDialogClosing()
    {
        //Close aborts selected operation
        MarkupBean bean = getMarkupBean();
        // Closing the dialog in the middle of creating an entity ('A' mode) aborts that creation,
        // so no half-built entity is left.
        if(bean != null && bean.getActionMode() == 'A')
        {
            bean.entityCreationAborted();
        }

        //copy the last used dialog
        lastSelectedIndex = dialog.getSelectedIndex();

        //unselect selection
        setChoice(lastSelectedIndex + 1, false);

        //unselect option
        setChoice(0, false);//this step should be done after resetting the dialog
                            //selection because of callbacks on setChoice methods

        //discard the dialog
        dialog = null;

        //clear the selected entity info
        if (getPerformer().is3dPage()) //only the 3D page provides this
        {
            // Sends a cleared measure state; notifyMeasureEvent prepends the selected page, which
            // is -1 here because dialog is already null.
            notifyMeasureEvent(new MeasureInfo(1,
                2));
        }

    }

    //private helper method
    //closes the dialog
    private void closeDialog()
    {
        // Does nothing when no dialog exists; dialog.close() leads to onDialogClosing, which
        // clears the field.
        if (dialog != null)
        {
            dialog.close();
        }
    }

    /*
    StateChangeListener method:
        used for receiving state change events from the measure dialog
     */
    public void stateChanged(EventObject e)
    {
        // Clears every page choice (1..labels.length-1) before rechecking only the page the dialog
        // now shows, so exactly one page item stays checked.
        if (dialog != null)
        {

            //uncheck all current selections
            for (int i = 1; i < MrkAction3DMeasure.labels.length; i++)
            {
                //uncheck
                setChoice(i, false);
            }

            //pass the event to the measure dialog
            dialog.stateChanged(e);

            //check the selected menu item
            setChoice(dialog.getSelectedIndex() + 1, true);
        }
    }

    /**
     * Event 6 is an action-mode change whose parameter is a Character, and the cast below depends
     * on that. Events 10 and 12 affect visibility; 8 re-selects; 1 closes the dialog.
     */
    public void onMarkupEvent(MarkupEvent e)
    {

        //handle different markup events
        if (e.getEvent() == 6)
        {//action mode changed

            //is action enabled
            boolean enabled = getPerformer().isMarkupVisible() &&
                getMarkupBean().getActiveMarkup().isVisible() &&
                (getMarkupBean().getActiveMarkupLayer() == null ||
                getMarkupBean().getActiveMarkupLayer().isVisible());

            //setEnabled if only some are there
            setEnabled(enabled);
            // When the markup or its layer is hidden, the dialog closes as well as the action
            // being disabled.
            if (!enabled)
            {//disabled, close the dialog if it is open
                closeDialog();

            }
            else
            {

                //get action mode
                char actionMode = ((Character) e.getParameter()).charValue();

                //pass the event to the dialog
                if (dialog != null && dialog.isVisible())
                {//there is a dialog pending

                    //pass
                    dialog.onActionModeChanged(actionMode);
                }

                //handle event, delete mode is ignored
                if (actionMode != 'D')
                {//not a delete entities action
                    // Delete mode ('D') skips the default handling, so entering delete mode does
                    // not reset the action's enabled state.
                    super.onMarkupEvent(e);

                }
            }
        }
        else if ((e.getEvent() == 10) ||
            (e.getEvent() == 12))
        {
            // Enabled unless the active markup is hidden, or there is an active layer and it is
            // hidden; a null layer counts as visible.
            boolean enabled = true;

            //is action enabled
            if (!getMarkupBean().getActiveMarkup().isVisible())
            {
                enabled = false;
            }
            else if (getMarkupBean().getActiveMarkupLayer() != null ?
                !getMarkupBean().getActiveMarkupLayer().isVisible() : false)
            {

                enabled = false;
            }

            //pass the event to the dialog
            if ((dialog != null) && dialog.isVisible())
            {//there is a dialog pending

                //pass
                dialog.onMarkupEvent(e);

                //setEnabled if only some are there
                dialog.setEnabled(enabled);
            }

            //setEnabled
            setEnabled(enabled);

        }
        else if (e.getEvent() == 8)
        {
            //reselect
            if (dialog != null && dialog.isVisible())
            {
                // Only a visible dialog gets the reselect event.
                dialog.handleMarkupEvent(e);
            }
        }
        else if (e.getEvent() == 1)
        {
            closeDialog();
        }
        else
        {//not important event, override markupbean
            super.onMarkupEvent(e);
        }
    }

    /*
    CollaborationEventListener override

    handles incoming remote measure events
     */
    public void onCollaborationEvent(CollaborationEvent event)
    {
        switch (event.getEvent())
        {
            // Event 9 carries a RemoteModelEvent; only inner event 14 with a MeasureInfo of type 1
            // is replayed, and only while the view is locked in collaboration mode.
            case 9:

                //active only in editor, and only for measure events
                if (!isInClbModeAndViewLocked())
                {
                    return;
                }

                //must be a measure event
                RemoteModelEvent model = (RemoteModelEvent) event.getParameter();
                if (model == null)
                {
                    return;
                }
                if (model.getEvent() == 14)
                {
                    //get the measure info
                    MeasureInfo info = (MeasureInfo) model.getParameter();

                    //apply the measure command
                    if (info != null &&
                        info.getType() == 1)
                    {
                        try
                        {
                            // Failures are logged instead of thrown, so one bad remote event
                            // cannot break the collaboration listener.
                            applyRemoteMeasure(info);
                        }
                        catch (Exception err)
                        {
                            Messages.error("Failed to apply ONMEASUREEVENT remote event: ",
                                err);
                        }
                    }
                }

                break;
            // Event 13 carries a Boolean read-only flag, applied only to the MinDistance, Length
            // and Surface pages.
            case 13:
            {
                //update the read-only state of the measure page
                if (dialog != null)
                {
                    MeasurePage page = dialog.getSelectedPage();
                    if (supportsReadOnly(page))
                    {
                        page.setReadOnly((Boolean)event.getParameter());
                        page.updateSnapOptions();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /*
    private helper method which applies the remote measure event to the current measure
    dialog

    @param remoteMeasure: the remote event
     */
    private void applyRemoteMeasure(MeasureInfo remoteMeasure)
    {

        if (dialog != null)
        {
            //determine if the remote event can be applied to this dialog
            int pageIndex = dialog.getSelectedIndex() + 1; // the *_INDEX constants are menu indices (page + 1)

            // With a dialog open, remote events apply only when it shows the Distance, MinDistance
            // or Angle page; with no dialog open, every command goes ahead.
            if (pageIndex != MrkAction3DMeasure.DISTANCE_INDEX && pageIndex != MrkAction3DMeasure.MIN_DISTANCE_INDEX && pageIndex != MrkAction3DMeasure.ANGLE_INDEX)
            {
                //only the distance, min distance and angle pages take remote events
                return;
            }
        }

        // The commands that open a page expect info 0 to be an Integer page index, as set by
        // notifyMeasureEvent.
        switch (remoteMeasure.getCommand())
        {
            case 1:
            {
                //open up the page

                //get index
                int index = ((Integer) remoteMeasure.getInfo(0)).intValue();

                //check the corresponding menu item
                setChoice(index + 1, true);

                //show the dialog
                showDialog(true, index);

                break;
            }
            case 2:
                //close

                //just close the dialog
                closeDialog();

                break;
            // Command 3 needs an existing dialog; if no dialog is open, dialog.reset() throws, and
            // the exception is logged by onCollaborationEvent.
            case 3:
                //new series

                //reset the dialog
                dialog.reset();

                break;
            // showDialog guarantees a dialog before the replay, so getSelectedPage is
            // non-null-backed here.
            case 4:
            {
                //apply measure event

                //get index
                int index = ((Integer) remoteMeasure.getInfo(0)).intValue();

                //check the corresponding menu item
                setChoice(index + 1, true);

                //show the dialog
                showDialog(true, index);

                //replay measure
                dialog.getSelectedPage().updateOnRemoteEvent(remoteMeasure);

                break;
            }
            default:
                break;
        }
    }

    /*
    fires the measure event, beside the measurement data, current selected type of measure
    information is also transmitted so that only compatible measure information is
    used on the other side

    @param measureEvent: the measure event data
     */
    public void notifyMeasureEvent(MeasureInfo measureEvent)
    {

        //the index of the current selected measure page (-1 if there is no dialog)
        //is set as the first element of the info array
        int selected = -1;
        // Receivers read info 0 to tell which page produced the event; -1 means no dialog.
        if (dialog != null)
        {

            //get the selected menu option
            selected = dialog.getSelectedIndex();
        }

        //add this as the first element of the info array
        measureEvent.addInfo(0, new Integer(selected));

        //build the model event
        VueModelEvent e = new VueModelEvent(11,
            null, null, measureEvent);

        //invoke broadcast
        getPerformer().getVueEventBroadcaster().notifyListeners(e);
    }

    public void unregister()
    {
        super.unregister();
    }


    public void addViewToContext(Object context, String frameName)
    {

        //call super implementation
        super.addViewToContext(context, frameName);

        //install the ray trace handler property into the markup
        if (getMarkupBean() != null)
        {
            //install on the bean
            getMarkupBean().setProperty("RayTrace",
                new RayTraceHandler(this, null));
        }

    }

    /** Get the active Dialog */
    protected MeasureWithDimensionsDialog getDialog()
    {
        return dialog;
    }

    /*
    VueEvent method override:
        invoked when vue view events are fired
     */
    public void onViewEvent(VueEvent event)
    {

        //handle event
        switch (event.getEvent())
        {
            // Event 3012 paints the dialog's overlay onto the view's Graphics, but only while the
            // dialog is shown.
            case 3012:

                //pass to the dialog
                if (getDialog() != null && getDialog().isShowing() &&
                    event.getParameter() instanceof Graphics)
                {

                    getDialog().draw((Graphics) event.getParameter());
                }

                break;
            default:
                super.onViewEvent(event);
                break;
        }

    }

    /*
    Returns the feature Id
     */
    protected int getFeature()
    {
        return 8;
    }

    /*
    Executed if a modeling conflict is detected during execution of
    any of the menu options
    */
    protected void onConflictOpInvoked(int index)
    {
        closeDialog();
    }

    public void onModelEvent(VueModelEvent e)
    {
        // Model events are ignored outside the 3D page.
        if (getPerformer() == null || !getPerformer().is3dPage())
        {
            return;
        }
        // Model events go to the default handling only when no dialog is showing; while one is,
        // only types 3, 21 and 9 are acted on.
        if (dialog != null && dialog.isShowing())
        {

            if (e.getType() == 3)
            {
                //entity changed, update
                dialog.onEntityChanged();
            }

            if (e.getType() == 21)
            {
                //coord sys changed, update
                dialog.onCoordinateSystemChanged();
            }

            if (e.getType() == 9)
            {
                //part selection changed
                dialog.onSelectionChanged();
            }
        }
        else
        {
            super.onModelEvent(e);
        }
    }

    // The following method handles the view events
    public void onMarkupEvent(VueEvent event)
    {
        // View event 12001 closes the dialog before the normal handling runs.
        if (event.getEvent() == 12001)
        {
            closeDialog();
        }

        super.onMarkupEvent(event);
    }


    //returns the vue3D controller
    private Vue3DController getVue3DController()
    {
        // Assumes a frame with an active view; a missing view makes this call fail.
        return getFrame().getActiveVueBean().getController().get3DController();
    }

    /*
    returns the markup class name of the current measure dialog,
    or an empty string if there is no dialog
     */
    public String getEntityClassName()
    {
        // An empty name is returned when no dialog is open.
        String name = "";

        if (dialog != null)
        {
            name = dialog.getMarkupClassName();
        }

        return name;
    }

    private boolean supportsReadOnly(MeasurePage page)
    {
        return page instanceof MinDistancePage ||
               page instanceof MeasureLengthPage ||
               page instanceof MeasureSurfacePage;
    }

    //package access to the 3D view controller
    static Vue3DController getVue3DControllerFor(MrkAction3DMeasure mam)
    {
        return mam.getVue3DController();
    }

}
// End of MrkAction3DMeasure Class
