/*
 * Shows, hides, or hides all but the current selection in the 3-D model by building NodeModifier
 * arrays and passing them to the 3-D controller in one setModifiers call. choiceAction maps the
 * three menu choices onto setVisibilityOfSelection. Model events of types 9 and 28, and type 5
 * only for the visibility attribute, call setEnabledByCurrentState. enableAll decides whether Show
 * and Hide can be chosen from the visibility of the selected entities.
 */
package com.melsanor.smaction;

import com.melsanor.collaboration.CollaborationBean;
import com.melsanor.core.NodeModifier;
import com.melsanor.gui.GUIFactory;
import com.melsanor.jvue3d.Vue3DUtil;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.jvue3d.VueEntityAttributes;
import com.melsanor.util.Resources;
import com.melsanor.vueaction.VueActionMultiMenu;
import com.melsanor.vuebean.event.VueModelEvent;

import javax.swing.JOptionPane;

@SuppressWarnings({
    "serial", "unchecked"
})
public class SMActionEntityVisibility extends VueActionMultiMenu {

    // Keys and labels are parallel arrays whose positions match SHOW_CHOICE, HIDE_CHOICE and
    // HIDE_REST_CHOICE.
    private final static String[] menuItemKeys =
        {
            "SMVIEW_MODEL_TREE_SHOW", "SMVIEW_MODEL_TREE_HIDE",
            "SMVIEW_MODEL_TREE_HIDEREST",
        };

    private static final String[] menuItemLabels =
        {
            "Show", "Hide", "Hide Rest",
        };

    private static final int SHOW_CHOICE = 0;
    private static final int HIDE_CHOICE = 1;
    private static final int HIDE_REST_CHOICE = 2;


    /**
     *  Constructor
     */
   public SMActionEntityVisibility()
   {
      super(null,      /* No Icon Used */
            null,      /* No Key for parent Menu used */
            menuItemKeys,
            menuItemLabels);

      /* Menu items are viewable in the menu as a button on the toolbar */
      this.setItemView((byte) 0, 1);

      /* Detect the required model events */
      setModelListener(true);
      /* detect collaboration events */
      setCollaborationEventListener(true);
   }


    /**
     * Invoked by menu when one of the menu choices is
     *   selected.
     * @param choice - choice number
     */
    public void choiceAction(int choice) {
        switch(choice) {
        case SHOW_CHOICE:
            setVisibilityOfSelection(true, false);
            break;

        case HIDE_CHOICE:
            setVisibilityOfSelection(false, false);
            break;

        case HIDE_REST_CHOICE:
            // Hide Rest keeps the selection visible and makes setVisibilityOfSelection add a
            // modifier that hides the root entity.
            setVisibilityOfSelection(true, true);
            break;
        }
    }

    // ------------------------------------------------------------------------
    private VueEntity [] getSelectedEntities() {
       return getPerformer().getController().get3DController().getSelector().get();
    }

    // ------------------------------------------------------------------------
    private void setVisibilityOfSelection(
        boolean visibility,
        boolean hideRest)
    {
        VueEntity [] entities = getSelectedEntities();

        // A null selection changes nothing.
        if (entities != null) {
            // m shifts the selected entities one slot when the root modifier takes index 0. With
            // two selected entities and hideRest, the array has three entries: index 0 hides the
            // root, and indexes 1 and 2 make the selection visible.
            int m = (hideRest)?1:0;
            NodeModifier [] nodeModifiers = new NodeModifier[entities.length +m];

            if(hideRest) {
               VueEntity VueEntity =
                  getPerformer().getController().get3DController().getVueEntity();
               nodeModifiers[0] = new NodeModifier(VueEntity.getID(), 8);
               nodeModifiers[0].setVisibility(false);
            }
            for(int i=0; i<entities.length; i++) {
               nodeModifiers[i+m] = new NodeModifier(entities[i].getID(), 8);
               nodeModifiers[i+m].setVisibility(visibility);
            }

            // The whole array goes to the controller in a single call.
            getPerformer().getController().get3DController().setModifiers(nodeModifiers, false);
        }
    }
    
    // Asks for confirmation in an OK/Cancel pane. Only OK with a non-empty selection deletes the
    // selected entities.
    private void deleteSelection() {
        
        String message = Resources.loadFrameString("CONFIRM_DELETE");
        String title   = Resources.loadFrameString("AV_LONGNAME");
        int choice = GUIFactory.createOptionPane().showConfirmDialog(getPerformersGraphicSource(),
                                                        message, title, JOptionPane.OK_CANCEL_OPTION);
        if (choice == JOptionPane.OK_OPTION) {
            VueEntity [] entities = getPerformer().getController().get3DController().getSelector().get();
            if (entities != null && entities.length > 0) {
                getPerformer().getController().get3DController().delete(entities);
            }
        }    
    }

   /**
    * This method is invoked when a model nodes changes occur.
    * @param event the event received in the model
    */
    public void onModelEvent(VueModelEvent event)
    {
        switch(event.getType()) {
            case 9:
               setEnabledByCurrentState();
               break;
            case 5:
               // Attribute changes trigger re-evaluation only when the changed argument is the
               // visibility attribute.
               if (VueEntityAttributes.ATTRIB_VISIBILITY.equals(event.getArgument())) {
                   setEnabledByCurrentState();
               }
               break;
            case 28:
               setEnabledByCurrentState();
               break;
            default:
                break;
        }
    }
    
    /**
     * Enables the following options:
     * SHOW item   - if, in the selectedNodes, there is at least one HIDDEN node;
     * HIDE item   - if, in the selectedNodes, there is at least one VISIBLE node.
     */
    protected void enableAll() {
        // Off a 3-D page the whole action is disabled and no per-choice state is set.
        if (!getPerformer().is3dPage()) {
            setEnabled(false);
            return;
        }
      
        VueEntity VueEntity = getPerformer().getController().get3DController().getVueEntity();
        VueEntity [] entities = getSelectedEntities();
        // Each flag stays true until a selected entity contradicts it: hideAll means every
        // selected entity is hidden, and showAll means every one is visible.
        boolean hideAll = true;
        boolean showAll = true;
        boolean isVisible = false;
        boolean hasSelection =(entities!=null);
        for (int i = 0; ((entities!=null) && (i < entities.length));  i++) {            
            VueEntity entity = entities[i];
            isVisible = Vue3DUtil.isVisible(entity);
            if(isVisible) hideAll = false;
            else showAll = false;
            if (entity == VueEntity) hasSelection = false;
        }
        
        CollaborationBean clBean = getPerformer().getCollaborationBean();
        if ((clBean != null) && (clBean.isInSession() == true)) {
            clBean.isController();
        }
        
        // Show is enabled when at least one selected entity is hidden, and Hide when at least one
        // is visible. With one visible and one hidden entity both are enabled. A null or empty
        // selection leaves both flags true, so both are disabled. Hide Rest is not changed here.
        setEnabledChoice(SHOW_CHOICE, !showAll);
        setEnabledChoice(HIDE_CHOICE, !hideAll);
                
    }
}
