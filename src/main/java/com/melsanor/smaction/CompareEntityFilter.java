/*
 * Accepts an entity for a comparison by matching its ID against the first or second entity ID of
 * the compare state that the owner returns for it. Mode 1 or 2 fixes the side; any other mode
 * defers to the viewer's compare mode.
 */
package com.melsanor.smaction;

import com.melsanor.core.CompareState;
import com.melsanor.jvue3d.EntityFilter;
import com.melsanor.jvue3d.VueEntity;

class CompareEntityFilter implements EntityFilter
{
	private int mode;
	private final SMActionCompareEntityProperties owner;

	public CompareEntityFilter(SMActionCompareEntityProperties smActionCompareEntityProperties, int mode)
	{
		owner = smActionCompareEntityProperties;
		this.mode = mode;
	}

	/**
	 * @see com.melsanor.jvue3d.EntityFilter#ok(VueEntity)
	 */
	public boolean ok(VueEntity entity)
    {
    	boolean result = false;
    	
	    CompareState state = SMActionCompareEntityProperties.getCompareState(owner, entity);
    	
    	// Entities with no compare state are never accepted.
    	if (state == null)
    		return false;

		int id1 = state.getFirstEntityID();
		int id2 = state.getSecondEntityID();
		int id  = entity.getID();

        switch (mode)
        {
        case 1:
            result = (id == id1);
            break;

        case 2:
            result = (id == id2);
            break;

        default:
            switch (owner.getPerformer().getViewer().getCompareMode())
            {
            case 1 : result = (id == id1);
                     break;

            case 2 : result = (id == id2);
                     break;

            // With no side chosen, a first ID of 0 falls back to the second, so IDs (0, 7) accept
            // only entity 7 while IDs (3, 7) accept only entity 3.
            default: if (id1 == 0) result = (id == id2); 
                     else result  = (id == id1);
                     break;
            }
        }
        
     	return result;
    }
}
