package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupRayTrace;
import com.melsanor.smaction.dialogs.SMVueMeasureDialog;
import com.melsanor.vuebean.Vue3DController;
import com.melsanor.vuebean.event.VueEvent;

import java.awt.Graphics;

/**
 * This is a base class for actions that create markup entities of a particular type when they
 * are active and it is a type whose size should be measured.
 *
 * Note: it is assumed that this action is toggled on and off (selected and unselected).
 * 
 * @see com.melsanor.mrkaction.MarkupCreationAction
 * 
 */

public abstract class MeasuredCreationAction extends MarkupCreationAction
{
    /**
     * Constructor that initializes the markup action.
     */

    public MeasuredCreationAction(String markupResourceFilename)
    {
        super(markupResourceFilename);

        // Both listeners are turned on so that this action receives view events, for drawing, and
        // markup events, for closing the dialog.
        setViewListener(true);
        setMarkupListener(true);
    }

    /**
     * This returns the MeasureDialog used with this creation action.
     * @return A reference to the measure dialog.
     */
    protected SMVueMeasureDialog getMeasureDialog()
    {
        return measureDialog;
    }

    /**
     * This clears the measure dialog reference when the dialog closes.
     */

    protected void onDialogClosing()
    {
        // The reference is cleared when the dialog closes, so closeMeasureDialog does nothing for
        // a dialog that is already gone.
        measureDialog = null;
    }

    /**
     * This closes the measure dialog, if it is currently set.
     */

    protected void closeMeasureDialog()
    {
        if (measureDialog != null)
        {
            measureDialog.close();
        }
    }

    /**
     * This is called when the creation action is removed from the system.
     */

    public void unregister()
    {
        // The base unregistration runs first, and the dialog is closed afterwards.
        super.unregister();

        //Only close the measure dialog if there is a dialog being displayed.
        closeMeasureDialog();
    }

    /**
     * This adds the action to a menu or tool bar of the view's extended frame.
     */

    public void addViewToContext(Object context, String viewName)
    {
        super.addViewToContext(context, viewName);

        if (getMarkupBean() != null)
        {
            // The ray trace is a static field, so it is created once and shared by all measured
            // actions. Each new view is then given the same instance under the "RayTrace"
            // property.
            if (rayTrace == null)
            {
                initRayTrace();
            }

            //Setup the Ray Trace code.
            getMarkupBean().setProperty("RayTrace", rayTrace);
        }
    }

    /**
     * This processes messages sent to any view.
     * @param event VueEvent to process.
     */

    public void onViewEvent(VueEvent event)
    {
        switch (event.getEvent())
        {
        case 3012:
            // The dialog draws into the event's Graphics only while it is showing. This event
            // never reaches the parent handler.
            if (getMeasureDialog() != null &&
                getMeasureDialog().isShowing())
            {
                if (event.getParameter() instanceof Graphics)
                {
                    getMeasureDialog().draw((Graphics)event.getParameter());
                }
            }

            break;

        default:
            super.onViewEvent(event);
        }
    }

    /**
     * The measure dialog is closed when a conflicting operation is invoked.
     */
    protected void onConflictOpInvoked(int levelOfDetail)
    {
        closeMeasureDialog();
    }

    /**
     * This handles markup messages sent to the action.
     * @param event MarkupEvent to process.
     */

    public void onMarkupEvent(VueEvent event)
    {
        // This handler takes a VueEvent, while the base handler takes a MarkupEvent. The dialog is
        // closed before the event is passed on.
        if (event.getEvent() == 12001)
        {
            //Only close the measure dialog if there is a dialog being displayed.
            closeMeasureDialog();
        }

        super.onMarkupEvent(event);
    }

    // CREATE RAY TRACE OBJECT
    protected void initRayTrace()
    {
        rayTrace = new RayTraceSetup(this);
    }

    /**
     * Because this field is static, the value set by one action is what every measured action
     * sees.
     */
    protected static MarkupRayTrace rayTrace = null;
    protected SMVueMeasureDialog measureDialog = null;
    
    // Returns the 3D controller of the frame's view.
    private Vue3DController fetch3DController()
    {
        return getFrame().getActiveVueBean().getController().get3DController();
    }

    /**
     * This static helper lets other code in the package reach the private 3D controller lookup.
     */
    static Vue3DController get3DControllerOf(MeasuredCreationAction o)
    {
        return o.fetch3DController();
    }
}
