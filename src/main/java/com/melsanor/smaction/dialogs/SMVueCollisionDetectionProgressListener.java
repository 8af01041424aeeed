/*
 * Handles progress updates from a collision detection task. The first result is treated as a
 * collision and replaces the table row with the same pair ID. It is then recorded, and the
 * collision list is simplified when the detection asks for it. After every update, with or without
 * results, the status label is refreshed, the three dialog buttons are toggled and the results are
 * passed on to updateResults.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.core.TaskResults;
import com.melsanor.core.Vec3DCollision;
import com.melsanor.job.TaskProgressListener;

class SMVueCollisionDetectionProgressListener implements TaskProgressListener {
    private final SMVueCollisionDetection collisionDetection;
    
    SMVueCollisionDetectionProgressListener(SMVueCollisionDetection vuecollisiondetection){
        collisionDetection = vuecollisiondetection;
    }
    
    public Object onResultsUpdate(TaskResults taskresults){
        // Stays null when the task results are null or carry no array. The row update is then
        // skipped, but the status text, the buttons and updateResults, which receives null, still
        // run.
        Object aobj[] = null;
        if(taskresults != null)
            aobj = taskresults.getResults();
        if(aobj != null && aobj.length > 0){
            // Only the first result is matched against the table; the whole array goes to
            // updateResults. Results must be Vec3DCollision objects or the cast throws.
            Vec3DCollision vec3dcollision = (Vec3DCollision)aobj[0];
            long l = SMVueCollisionDetection.getCollisionId(collisionDetection, vec3dcollision);
            // Replace the table row that holds the same entity pair
            for(int i = 0; i < SMVueCollisionDetection.getTableModel(collisionDetection).getRowCount(); i++){
                // The first row whose ID matches is overwritten, and the break stops the search.
                // If no row matches, the table is unchanged but the collision is still recorded
                // below.
                if(SMVueCollisionDetection.getCollisionId(collisionDetection, SMVueCollisionDetection.getRow(collisionDetection, i)) == l)
                {
                    SMVueCollisionDetection.getTableModel(collisionDetection).setCollisionAt(vec3dcollision, i);
                    break;
                }
            }
            
            SMVueCollisionDetection.recordCollision(collisionDetection, vec3dcollision);
            if(SMVueCollisionDetection.needsSimplify(collisionDetection))
                SMVueCollisionDetection.simplify(collisionDetection);
        }
        SMVueCollisionDetection.getStatusLabel(collisionDetection, 0).setText(SMVueCollisionDetection.getStatusText(collisionDetection));
        // Button 0 is disabled and buttons 1 and 2 are enabled after each update.
        SMVueCollisionDetection.getDialogButton(collisionDetection, 0).setEnabled(false);
        SMVueCollisionDetection.getDialogButton(collisionDetection, 1).setEnabled(true);
        SMVueCollisionDetection.getDialogButton(collisionDetection, 2).setEnabled(true);
        SMVueCollisionDetection.updateResults(collisionDetection, aobj, true, true);
        return null;
    }
}
