package com.melsanor.mrkaction;

import com.melsanor.gui.CButton;
import com.melsanor.gui.CCheckBoxMenuItem;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.event.MarkupEvent;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;
import com.melsanor.util.Resources;

import java.awt.event.ActionEvent;

/**
 * This is a base class for actions that create markup entities of a particular type when they
 * are active.
 *
 * Note: it is assumed that this action is toggled on and off (selected and unselected).
 * 
 * @see com.melsanor.mrkaction.MrkActionAbstractMenu
 * @see com.melsanor.mrkaction.MeasuredCreationAction
 *
 */

public abstract class MarkupCreationAction extends MrkActionAbstractMenu
{
    /**
     * Constructor that initializes the markup action.
     */

    public MarkupCreationAction(String markupResourceName)
    {
        super();
        loadConfig(markupResourceName);
    }

    /**
     * This adds the action to a menu or tool bar of the view's extended frame.
     */

    public void addViewToContext(Object context, String viewName)
    {
        if (context instanceof CMenu)
        {
            if ( menuItem == null)
            {
                // The view is registered and the menu item is built only once. Later calls add the
                // same item to the menu again.
                registerContext( context );
                menuItem = GUIFactory.createCheckBoxMenuItem();
                menuItem.addActionListener(this);
                setupAbstractButton(menuItem, label, iconName, null);
            }

            ((CMenu)context).add(menuItem);
            // A newly added view always starts in the unselected state, whatever the current
            // creation mode is.
            setSelected(menuItem, false);
        }
        else if (context instanceof CToolBar)
        {
        	if ( toolButton == null)
        	{
        		registerContext( context );
        		toolButton = GUIFactory.createButton();
        		toolButton.addActionListener(this);
        		// Only the tool button gets the abort key listener. The menu item does not.
        		toolButton.addKeyListener(new AbortKeyListener(this));
        		setupAbstractButton(toolButton, label, iconName, tooltip);
        	}

            ((CToolBar)context).add(toolButton);
            setSelected(toolButton, false);
        }
    }

    /**
     * This removes the action from a menu or tool bar of the view's extended frame.
     */

    public void removeViewFromContext(Object context)
    {
        // The views are set to null after removal so that a later add builds and registers them
        // again.
        if ((context instanceof CMenu) && menuItem != null)
        {
            ((CMenu)context).remove(menuItem);
            menuItem = null;
        }

        if ((context instanceof CToolBar) && toolButton != null)
        {
            ((CToolBar)context).remove(toolButton);
            toolButton = null;
        }
    }

    /**
     * Allows the action to be disabled or enabled without impacting the actual entity
     * creation state.  The action is always disabled when there is no active markup layer
     * or the active layer is read-only.
     */

    protected void setEnabled(boolean value)
    {
        // Without a markup bean the requested value is used as given. With one, a missing or
        // read-only active layer always forces the views to be disabled.
        if (getMarkupBean() != null)
        {
            if (getMarkupBean().getActiveMarkupLayer() == null
                    || getMarkupBean().getActiveMarkupLayer().isReadOnly())
            {
                value = false;
            }
        }

        // Either view may still be null here, for example before it has been added or after it has
        // been removed.
        setEnabled(menuItem, value);
        setEnabled(toolButton, value);
    }

    // Package prefix of the markup entity classes.
    static final String MARKUP_PACKAGE_PREFIX = "com.melsanor.markupbean.";

    // This loads the parameters of markup by reading the parts of the resource
    // associated with the given name: label, icon name and tooltip.

    private void loadConfig(String markupResourceName)
    {
        // The resource is read as three parts in a fixed order: label, icon name, then tooltip.
        // Changing this order changes which text goes where.
        StringBuffer buf = Resources.loadStringBuffer(markupResourceName);

        label = Resources.nextPart(buf);
        iconName = Resources.nextPart(buf);
        tooltip = Resources.nextPart(buf);
    }

    /**
     * This determines which command should be executed when the user clicks (or presses) any markup
     * creation button.  If the selected entity accepts nesting, the entity is nested.
     * Otherwise, this action is maintained as a toggle button and its value is set to either
     * active or not active and the proper command is invoked based on this setting.
     */

    public void actionPerformed(ActionEvent event)
    {
        if (getMarkupBean() == null)
        {
            return;
        }

        MarkupEntity selectedEntity = getMarkupBean().selectionGetEntity();

        // Nesting is tried before the toggle logic, so the views keep their selected state when an
        // entity is nested.
        if (acceptsNesting(selectedEntity))
        {
            // If there is a nestable entity selected, then we will automatically
            // nest the current instance.
            getMarkupBean().selectionNestEntity(getEntityClassName());
        }
        else
        {
            boolean creationMode = true;

            // The menu item has already toggled itself when the event arrives, so its new state is
            // read directly.
            if (event.getSource() == menuItem)
            {
                creationMode = menuItem.isSelected();
            }
            else
            {
                if (event.getSource() == toolButton)
                {
                    // If the button is not yet selected, creation starts; otherwise it is aborted.
                    creationMode = !toolButton.isSelected();
                }
            }

            if (creationMode)
            {
                // Clear the selection so that creation starts rather than editing.
                getMarkupBean().selectionClear();
                // The fill and line types are set before the entity class and before the mode
                // change, so that the new mode starts with these defaults.
                getMarkupBean().getMarkupEntitySpec().setFillType(getDefaultFillType());
                getMarkupBean().getMarkupEntitySpec().setLineType(getDefaultLineType());
                getMarkupBean().setMarkupEntityClass(getEntityClassName());

                // Reset the mouse point filter.
                getMarkupBean().setMousePointFilter(null);

                // Mode 'A' is the creation mode that the markup event handler checks when it sets
                // the selected state.
                getMarkupBean().setActionMode('A');
            }
            else
            {
                getMarkupBean().entityCreationAborted();
            }

            // Both views are set to the same state so that the menu and the tool bar stay in step.
            setSelected(menuItem, creationMode);
            setSelected(toolButton, creationMode);
        }
    }

    /**
     * This event is responsible for setting the state of the action so that the button or
     * menu item will be appropriately enabled or disabled based on the state of the system.
     * This includes managing the state of the selection and the markup.
     */

    public void onMarkupEvent(MarkupEvent event)
    {
        switch (event.getEvent())
        {
            case 6:  // ACTION MODE CHANGED
                // For this event the parameter is expected to be a Character holding the new mode.
                char mode = ((Character)event.getParameter()).charValue();

                if (mode == 'D')
                {
                    // Mode 'D' disables the action.
                    setEnabled(false);
                    // Mode 'D' leaves the selected state as it is and skips the visibility checks.
                    break;
                }

                // If we are in create mode and the current entity name matches that
                // of this action, then make sure we are selected; otherwise deselect.
                if ( mode == 'A' && getMarkupBean().getMarkupEntityName() != null &&
                        getMarkupBean().getMarkupEntityName().equals( getEntityClassName() ))
                {
                    setSelected(menuItem, true);
                    setSelected(toolButton, true);

                }
                else
                {
                    setSelected(menuItem, false);
                    setSelected(toolButton, false);

                }

                // The enabled state is the default value for the new mode, combined with the
                // visibility of both the active layer and the active markup.
                boolean enable = getDefaultEnableValue( event.getParameter() );

                // the action is only enabled if there is an active markup and it is visible
                boolean visible = getMarkupBean() != null &&
                                	getMarkupBean().getActiveMarkupLayer() != null &&
                                	getMarkupBean().getActiveMarkupLayer().isVisible() &&
                                	getMarkupBean().getActiveMarkup().isVisible(); 

                // set enabled based on all the conditions met.
                setEnabled( enable && visible );

                break;

            // Events 10 and 12 get the same handling: the enabled state is recomputed from the
            // visibility of the active markup and layer.
            case 10:
            case 12:
	            // a visible change in the markup will enable/disable this action.
            	if ( !getMarkupBean().getActiveMarkup().isVisible() )
            	{
            	    setEnabled( false );
            	}
            	else if ( getMarkupBean().getActiveMarkupLayer() != null )
            	{
            	    // if the layer is visible then enable it.
                	if ( getMarkupBean().getActiveMarkupLayer().isVisible() )
                	{
                	    setEnabled( true );
                	}
                	else
                	{
                	    setEnabled( false );
                	}
            	}

                break;
        }
    }

    /*
     * This sets the nesting-suppressed flag.
     */

    protected void setSuppressNesting(boolean value)
    {
        nestingSuppressed = value;
    }

    /*
     * This enables any derived markup class to supply the default fill type.
     */

    protected int getDefaultFillType()
    {
        Profile profile = getPerformer().getProfile();

        if (profile != null)
        {
            return profile.getInteger("Markup Options", "DEF_FILLTYPE", 0);
        }

        return 0;
    }

    /*
     * This enables the default line type to be configured separately by derived classes
     */

    protected int getDefaultLineType()
    {
        return 0;
    }

    /*
     * This saves the entity class name (the type that is created with this action) for later
     * reference as well as so that the generalized isNestable code can determine when ancestry
     * would result in infinite recursion.
     */

    protected void setEntityClassName(String entityClassName)
    {
        this.entityClassName = entityClassName;
    }

	/*
	 * This allows derived classes to return the entity class name.
	 */

    public String getEntityClassName()
    {
        return entityClassName;
    }

    // ABORT
    public void abortCreation(boolean calledByEvent)
    {
        // The bean is told to abort only when the abort comes from an event while the tool button
        // is selected. Both views are always deselected.
        if (calledByEvent && toolButton != null && toolButton.isSelected())
        {
            getMarkupBean().entityCreationAborted();
        }

        setSelected(menuItem, false);
        setSelected(toolButton, false);
    }

    // Menu item and tool button views of this action.
    protected CButton toolButton = null;
    protected CCheckBoxMenuItem menuItem = null;

    // These items are initialized to null and set when the markup resource file is loaded.
    private String label = null;
    private String tooltip = null;
    private String iconName = null;
    /**
     * The class name starts empty rather than null, so comparing it in the mode check and in
     * isNestable does not need a null test.
     */
    private String entityClassName = "";

    private boolean nestingSuppressed = false;

    protected boolean acceptsNesting(MarkupEntity parent)
    {
        return false;
    }

    protected final boolean isNestable(MarkupEntity parent)
    {
        if (parent == null)
        {
            return false;
        }

        String name = parent.getClass().getName();

        // Only classes in the markup bean package can be parents. Any other class is logged and
        // rejected.
        if (name.indexOf(MARKUP_PACKAGE_PREFIX) == 0)
        {
            String barename = name.substring(MARKUP_PACKAGE_PREFIX.length());
            // Only the listed entity classes can take nested children, and they are matched by
            // their simple name.
            if (!barename.equals("MarkupArc") && !barename.equals("MarkupCircle") && !barename.equals("MarkupCloud") &&
                !barename.equals("MarkupLeader") && !barename.equals("MarkupLine") && !barename.equals("MarkupPolygon") &&
                !barename.equals("MarkupPolyline") && !barename.equals("MarkupRectangle") && !barename.equals("MarkupSignOff") &&
                !barename.equals("MarkupSymbol"))
            {
                return false;
            }

            // An entity that already has a child of this action's class is not nestable.
            int children = parent.getChildCount();
            // The child class names are full names, while this value is whatever
            // setEntityClassName stored. They match only if that was the full class name.
            String tempName = getEntityClassName();
            for (int i = 0; i < children; i++)
            {
                name = parent.getChild(i).getClass().getName();
                if (name.equals(tempName))
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            Messages.debugMsg("Error in isNestable");
            return false;
        }
    }
}
