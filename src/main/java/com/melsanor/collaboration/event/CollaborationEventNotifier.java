/*
 * Delivers one CollaborationEvent, as a Runnable, to every listener of the broadcaster, looking
 * the listener collection up through CollaborationEventBroadcaster.getListeners when it runs. A
 * listener that throws is logged at debug level 10 and the remaining listeners are still notified.
 */
package com.melsanor.collaboration.event;

import com.melsanor.util.Messages;

import java.util.Enumeration;

/**
 * Broadcast the {@link CollaborationEvent}s to the listeners of the
 * <code>CollaborationEventBroadcaster</code>.
 *
 * 
 */ 
class CollaborationEventNotifier implements Runnable
{
	private final CollaborationEvent               event;
	private final CollaborationEventBroadcaster    broadcaster;
		
	CollaborationEventNotifier(CollaborationEventBroadcaster dispatcher, CollaborationEvent event)
	{
		this.broadcaster = dispatcher;
		this.event       = event;
	}
	
	public void run()
	{
        // Without a listener collection there is nothing to deliver.
        if (CollaborationEventBroadcaster.getListeners(broadcaster) == null)
        {
            return;
        }
		// The level check keeps the message string from being built when debug output at level 120
		// is off.
		if (Messages.getDebugLevel() >= 120)
		{
			Messages.debugMsg(120, "Notify collaboration event: " + 
						      event.getEvent() + ", listeners: " + CollaborationEventBroadcaster.getListeners(broadcaster).size());
		}				
        for (Enumeration enumeration=CollaborationEventBroadcaster.getListeners(broadcaster).elements(); enumeration.hasMoreElements(); )
        {
			CollaborationEventListener eventListener = (CollaborationEventListener) enumeration.nextElement();
			try
			{
				eventListener.onCollaborationEvent(event);		
			}
			catch (Exception e)
			{
				Messages.debugMsg(10, "Error while notifying listener " + eventListener, e);
			}
        }
	}	
}
