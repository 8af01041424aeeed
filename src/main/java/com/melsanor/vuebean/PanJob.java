package com.melsanor.vuebean;

import com.melsanor.core.PAN_LINK;
import com.melsanor.job.Job;

import java.awt.Point;

/**
 * A job that polls the pan controller and updates the pan link feedback
 * whenever the current point changes.
 *
 */
 class PanJob extends Job {
    private final PanController controller;
    
    
    /**
     * instantiates a new PanJob
     */
     PanJob(final PanController controller,final String name) {
		super(name);
		this.controller = controller;
    }

	public void doWork() {


		try {
			Point oldCurrent = null;
            // Polls until the job is canceled, sleeping one interval between rounds. The feedback
            // only updates when the current point moves.
            while(!isCanceled())
			{
            	// Suppression is checked on every round, before the point, so suppressed feedback
            	// is cleared even while the point stays still.
            	if( PanController.isFeedbackSuppressed(controller) )
            	{
            		PanController.removeFeedback(controller);
            	}
            	else
				{
					if( PanController.getCurrentPoint(controller) != null && ( oldCurrent == null || !oldCurrent.equals(PanController.getCurrentPoint(controller))) )
					{
						PAN_LINK panLink = PanController.findPanLink(controller,PanController.getCurrentPoint(controller));	// results in the link pointed to or null
						// With no link under the point, or links disabled, the feedback is either
						// kept or removed, depending on the controller.
						if(PanController.isPanLinkDisabled(controller) || panLink==null)
						{
							if(PanController.isFeedbackKept(controller))
							{
								//do nothing
							}
							else
							{
								PanController.removeFeedback(controller);
							}
						}
						else
						{
							PanController.showFeedback(controller,PanController.getCurrentPoint(controller),panLink);
						}	
						// A copy is stored so the next round's comparison is against this
						// position, not against the same Point object.
						oldCurrent = new Point(PanController.getCurrentPoint(controller));
					}
				}
                // An interrupt during sleep ends the loop quietly through the catch below.
                Thread.sleep(PanController.getPollInterval() );
            }
        }
        catch( InterruptedException ie) { }
	}
}
