/*
 * Reacts to a view change by stopping the collision detection, but only while it is running;
 * otherwise the change is ignored.
 */
package com.melsanor.smaction.dialogs;

import com.melsanor.view.ViewChangeListener;

class SMVueCollisionDetectionViewListener implements ViewChangeListener {
    private final SMVueCollisionDetection collisionDetection;
    
    SMVueCollisionDetectionViewListener(SMVueCollisionDetection vuecollisiondetection){
        collisionDetection = vuecollisiondetection;
    }
    
    public void viewChanged(){
        if(SMVueCollisionDetection.isRunning(collisionDetection))
            SMVueCollisionDetection.stop(collisionDetection);
    }
}
