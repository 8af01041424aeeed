package com.melsanor.ecadaction.dialogs;

import com.melsanor.core.PAN_CtlRange;
import com.melsanor.gui.CTable;
import com.melsanor.jvue2d.Vue2DEntity;
import com.melsanor.jvue2d.Vue2DSelector;
import com.melsanor.util.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Selects in the viewer the entities chosen in one of the owner's entity tables.
 */
class PageGroupDialog
    implements ActionListener
{
    private final ContainerDialog owner;
	private CTable table;

	private PageGroupDialog(ContainerDialog o, CTable table)
	{
		owner = o;
		this.table = table;
	}

	/**
	 * Select the entities of the selected table rows.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Each selected row is mapped to an entity through the model of the table this listener
		// serves.
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows != null)
		{
			Vector entities = new Vector();
			for (int ec1 = 0; ec1 < selectedRows.length; ec1++)
			{
				Vue2DEntity entity = null;
				// The listener must be bound to the primary or secondary table. Any other table
				// returns without selecting anything.
				if (table == ContainerDialog.getPrimaryTable(owner))
				{
					if (ContainerDialog.getPrimaryModel(owner) != null)
					{
						entity = ContainerDialog.getPrimaryModel(owner).getEntity(selectedRows[ec1]);
					}
				}
				else if (table == ContainerDialog.getSecondaryTable(owner))
				{
					if (ContainerDialog.getSecondaryModel(owner) != null)
					{
						entity = ContainerDialog.getSecondaryModel(owner).getEntity(selectedRows[ec1]);
					}
				}
				else
				{
					return;
				}

				if (entity != null)
				{
					entities.addElement(entity);
				}
			}

			// The current page, compared below with the page of the first chosen entity.
			int pageNumber = ContainerDialog.getPageInfo(owner).getPage();
			if (entities.size() > 0)
			{
		        if (ContainerDialog.isPageSelectionEnabled(owner))
		        {
		            // Remove entities from the selection set that are not on
		            // the page of the first entity.
		            int theSelectionPageNumber = ((Vue2DEntity) entities.elementAt(0)).getPageNumber();
		            // Walks backwards so removals do not shift entries not yet visited. Index 0 is
		            // the reference page and is always kept.
		            for (int ec1 = entities.size() - 1; ec1 > 0; ec1--) {
		                int nextPageNumber = ((Vue2DEntity) entities.elementAt(ec1)).getPageNumber();

		                if (nextPageNumber != theSelectionPageNumber)
		                {
		                    entities.removeElementAt(ec1);
		                }
		            }

		            // Check the page of the selection.
		            if (theSelectionPageNumber != pageNumber)
		            {
			            // it is not the current page, so queue a job that
	                	// changes the page and then selects those entities.
	                	ContainerDialog.getJobHost(owner).getRootJobGroup().add(
	                		new SetPageEntitiesJob(PageGroupDialog.this,
								"Change Page And Select Entity",
	                            theSelectionPageNumber, entities));

	                	// The queued job changes the page and selects the entities itself, so
	                	// nothing is selected here.
	                	return;
		            }
		        }

		        // Reached when page selection is off or the chosen page is already current.
		        selectEntities(entities);
			}
		}
	}

	/**
	 * Sets the viewer selection and highlight to ents only if they differ from the current
	 * selection. An empty vector clears both when something was selected.
	 */
	private void selectEntities(Vector ents)
	{
	    boolean isSame;
		Vue2DSelector selector =
			ContainerDialog.getViewer(owner).getSelector();

	    Vue2DEntity[] oldSelection = selector.get();
	    if (ents.size() > 0)
	    {
	        Vue2DEntity[] newSelection = new Vue2DEntity[ents.size()];
	        ents.copyInto(newSelection);

	        // compare the old and the new selection set to see if they are
	        // different.

	        isSame = true;
	    	if (oldSelection == null)
	    	{
				isSame = false;
	    	}
	    	else
			{
		    	if (oldSelection.length != newSelection.length)
    			{
	    			isSame = false;
    			}
				else
    			{
	    			for (int ec1 = 0; ec1 < oldSelection.length; ec1++)
    				{
		    			// Compared by identity and position: the same entities in another order
		    			// count as different.
		    			if (oldSelection[ec1] != newSelection[ec1])
    					{
	    					isSame = false;
    						break;
    					}
    				}
    			}
			}

	        // if there was a difference then set the new selection set
	        // and compose the highlight set to match.

            if (!isSame) {
    			// Selection and highlight are set together so they match.
    			selector.set(newSelection, null);
                ContainerDialog.getViewer(owner).getHighlight().set(newSelection);
			}
	    }
	    else if (oldSelection != null && oldSelection.length > 0)
	    {
            // empty out selection set
            selector.set(null, null);
            ContainerDialog.getViewer(owner).getHighlight().set(null);
	    }

        // The warning is shown even when the selection did not change.
        if (ents.size() > 0 && containsInvisibleEntity(ents)) {
            String messageStr = Resources.loadFrameString("ERROR_ENTITYINVISIBLE");
            ContainerDialog.showError(owner, messageStr);
        }
	}

    /**
     * False as soon as one entity has extents with min.x <= max.x. Otherwise true if any entity's
     * type is not abstract.
     */
    private boolean containsInvisibleEntity(Vector ents) {
        // type-insensitive check
        for (int i = 0; i < ents.size(); i++) {
            PAN_CtlRange range = ((Vue2DEntity)ents.elementAt(i)).getExtents();
            if (range != null && range.min.x <= range.max.x) {
                return false;
            }
        }
        // type-sensitive check
        for (int i = 0; i < ents.size(); i++) {
            Vue2DEntity e = (Vue2DEntity)ents.elementAt(i);
            if (!(ContainerDialog.getTypeInfo(owner, e.getType()).isAbstract())) {
                return true;
            }
        }
        return false;
    }

	/**
	 * The third argument is ignored and only tells this constructor apart from the private one.
	 */
	PageGroupDialog(ContainerDialog o, CTable table, SyntheticArgD unused)
	{
		this(o, table);
	}

	/**
	 * Gives package code holding the listener access to its owner.
	 */
	static ContainerDialog getOwner(PageGroupDialog listener)
	{
		return listener.owner;
	}

	/**
	 * Lets package code run the selection step, for example after a page change.
	 */
	static void applySelection(PageGroupDialog listener, Vector ents)
	{
		listener.selectEntities(ents);
	}

}
