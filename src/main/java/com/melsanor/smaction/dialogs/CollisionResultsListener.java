/*
 * Receives progress callbacks from a collision detection run. Each reported collision replaces the
 * known collision with the same id. A null result marks the end of the run: the dialog buttons are
 * reset and the detection is told it finished. Either way the collision list is refreshed
 * afterwards.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.TaskResults;
import com.melsanor.core.Vec3DCollision;
import com.melsanor.job.TaskProgressListener;

class CollisionResultsListener implements TaskProgressListener {

	private final SMVueCollisionDetection detection; 
	
    CollisionResultsListener(SMVueCollisionDetection detection) {
		this.detection = detection;
	}

	/**
	 * A non-null result carries a batch of collisions, and a null result ends the run, in which
	 * case null is passed to updateResults as the batch. Always returns null.
	 */
	public Object onResultsUpdate(TaskResults result)
    {
        Object vec3dcollision[] = null;
        if(result != null)
            vec3dcollision = result.getResults();
        if(result != null)
        {
            for(int i = 0; vec3dcollision != null && i < vec3dcollision.length; i++)
            {
                Vec3DCollision vec3dcollision1 = (Vec3DCollision)vec3dcollision[i];
                long l = SMVueCollisionDetection.getCollisionId(this.detection,vec3dcollision1);
                // The known array is written into directly, so a match changes the array held by
                // the returned collision set itself.
                Object[] known = SMVueCollisionDetection.getCollisionSet(this.detection).collisions;
                int j = 0;
                if(known != null)
                    j = known.length;
                for(int k = 0; k < j; k++)
                {
                    long l1 = SMVueCollisionDetection.getCollisionId(this.detection,(Vec3DCollision)known[k]);
                    // Only the first entry with the same id is replaced. A reported collision
                    // whose id matches no known entry is not added here.
                    if(l1 == l)
                    {
                    	known[k] = vec3dcollision1;
                        break;
                    }
                }

            }

        } else
        {
        	// On completion, button 0 gets the run label back and is disabled, and buttons 1 and 2
        	// are enabled, before the finish is reported.
        	SMVueCollisionDetection.getDialogButton(this.detection,0).setText(SMVueCollisionDetection.getRunText(this.detection));
            (SMVueCollisionDetection.getDialogButton(this.detection,0)).setEnabled(false);
            (SMVueCollisionDetection.getDialogButton(this.detection,1)).setEnabled(true);
            (SMVueCollisionDetection.getDialogButton(this.detection,2)).setEnabled(true);
            SMVueCollisionDetection.onDetectionFinished(this.detection);
        }
        SMVueCollisionDetection.updateResults(this.detection,vec3dcollision, true, false);
        return null;
    }
}
