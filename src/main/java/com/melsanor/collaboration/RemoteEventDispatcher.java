/*
 * Runs a cancellable background job that repeatedly waits out a polling interval, fetches remote
 * events from the CollaborationBean and, holding the bean's model lock, applies them to the model,
 * hands them to a fixed set of RemoteEventListeners and then to the bean's checkpoint listeners.
 * The interval is shared state guarded by pollLock. Other threads switch between idle, active and
 * paused polling, and each switch wakes the waiting job so the new interval takes effect at once.
 * Checkpoint replays and session updates reach the same listener array through separate entry
 * points.
 */
package com.melsanor.collaboration;

import com.melsanor.collaboration.event.RemoteEventListener;
import com.melsanor.core.CheckPoint;
import com.melsanor.core.ClbBeanID;
import com.melsanor.core.CollaborationSessionInfo;
import com.melsanor.core.RemoteEvent;
import com.melsanor.core.RemoteStateEvent;
import com.melsanor.job.Job;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;

/**
 * The <code>RemoteEventDispatcher</code> polls for remote events.
 * <p>
 * If remote events occurred, these events are applied to the model of the
 * <code>CollaborationBean</code>, passed to the interested {@link RemoteEventListener}s
 * and handed to the checkpoint listeners of the <code>CollaborationBean</code>.
 * 
 */

class RemoteEventDispatcher extends Job 
{
	/* Default polling interval while idle */
	private static final int idlePollingIntervalDefault  = 20000;
	/* Default polling interval while active */
	private static final int activePollingIntervalDefault = 1000;
	
	/**
	 * Profile entry names, read from the "Collaboration" section in the constructor; their values
	 * are milliseconds passed to Object.wait, like the defaults above.
	 */
	private static final String idlePollingIntervalKey   = "IdlePollingInterval";
	private static final String activePollingIntervalKey = "ActivePollingInterval";	
		
	private CollaborationBean     collaborationBean;
	/**
	 * Built once in initListeners and not replaced afterwards; every notification walks it in
	 * construction order, so an earlier listener sees each event first.
	 */
	private RemoteEventListener[] listeners;	

    private final int idlePollingInterval;
	private final int activePollingInterval;
    /**
     * The interval the polling loop waits for; written only under pollLock, and Integer.MAX_VALUE
     * means paused.
     */
    private int       currentPollingInterval;	
	/**
	 * Monitor for the polling wait and for every change of currentPollingInterval; each setter
	 * calls notify on it to wake doWork.
	 */
	private Object    pollLock = new Object();
			
    RemoteEventDispatcher(CollaborationBean collaborationBean)
    {
		super("Remote Event Dispatcher");		
        this.collaborationBean = collaborationBean;
        // Must follow the assignment above, because each listener is constructed with
        // getCollaborationBean().
        initListeners(); 
		Profile profile = collaborationBean.getContext().getProfile();        
		idlePollingInterval    = profile.getInteger("Collaboration", idlePollingIntervalKey, idlePollingIntervalDefault);
        activePollingInterval  = profile.getInteger("Collaboration", activePollingIntervalKey, activePollingIntervalDefault);
        // Polling starts in idle mode until setActivePolling is called.
        currentPollingInterval = idlePollingInterval;
    }

	private void initListeners()
	{
		listeners = new RemoteEventListener[] {new ViewEventListener(getCollaborationBean()),
											   new MarkupEventListener(getCollaborationBean()),
											   new StateEventListener(getCollaborationBean()),
                                               new ModelUpdater(getCollaborationBean()),
											   new ModelEventListener(getCollaborationBean()) }; 
	}

	private CollaborationBean getCollaborationBean()
	{
		return collaborationBean;
	}
	
	/**
	 * Loops until the job is canceled: wait, fetch, dispatch. An interrupt during the wait ends
	 * the job only when it has been canceled; otherwise it is logged and the loop waits again.
	 */
	public void doWork()
	{
        while (!isCanceled())
        {
            try
            {                
            	RemoteEvent[] remoteEvents = null; 
				synchronized (pollLock)
				{
					long start = System.currentTimeMillis();
					// Each wake-up recomputes the remaining time against the interval read now,
					// measured from the original start. Example: idle at 20000 ms and
					// setActivePolling after 5000 ms gives 1000 - 5000 < 0, so the loop ends and
					// events are fetched at once; a wake-up without a change after 5000 ms just
					// waits the remaining 15000 ms.
					for (long waitFor = currentPollingInterval; waitFor > 0 ; waitFor = currentPollingInterval-(System.currentTimeMillis()-start))
					{
						pollLock.wait(waitFor);
					}
				}

                /* Obtain the events */
                try 
				{
                    // On an exception remoteEvents stays null, so this round dispatches nothing.
                    remoteEvents = getCollaborationBean().fetchRemoteEvents();				
                }
                catch (Exception e) 
				{
                    Messages.error("Failed to get remote events", e);
                }

                /* Dispatch the events */
                if (remoteEvents != null) 
				{
                    // Applying and notifying run under the bean's model lock, so they do not
                    // interleave with other code synchronizing on that lock.
                    synchronized (getCollaborationBean().getModelLock())
					{						
						dispatchEvents(remoteEvents);                        
                    }
                }
            }
            catch (InterruptedException ex) 
			{
                if (isCanceled()) 
				{
                    return;
                }
                Messages.debugMsg("RemoteEventDispatcherJob got interrupted", ex);
            }
        }
        
	}
    
    /**
     * Does not take the model lock itself; doWork calls it while holding it.
     */
    void dispatchEvents(RemoteEvent[] remoteEvents)
    {
        /* Apply the events to the model */             
        if (getCollaborationBean().getViewedCheckPoint() == null)
        {
            // The model is changed only while no checkpoint is being viewed; listeners and
            // checkpoint listeners still receive the events either way.
            applyRemoteEvents(remoteEvents);
        }

        /* Notify the registered listeners */
        notifyListeners(remoteEvents);

        // Checkpoint listeners get the whole batch, without the bean-ID filter of notifyListeners.
        getCollaborationBean().notifyCheckPointListeners(remoteEvents);
    }
        
    /**
     * Only when activate is true does each listener process the events it has held back, in array
     * order; false does nothing.
     */
    void firePendingEvents(boolean activate)
    {
        if (activate)
        {
            for (int index=0; index<listeners.length; index++)
            {
                listeners[index].processPendingEvents();
            }
        }        
    }
        
    void pausePolling()
    {
        /* Pause the polling */
        synchronized (pollLock)
        {
            // Integer.MAX_VALUE milliseconds is about 24.8 days, so polling is effectively stopped
            // until another setter wakes the loop.
            currentPollingInterval = Integer.MAX_VALUE;            
            pollLock.notify();
        }        
    }

    /**
     * setIdlePolling and setActivePolling store the new interval and wake doWork, which measures
     * it from the start of the current wait; if that much time has already passed, fetching
     * happens immediately.
     */
    void setIdlePolling()
	{		
		synchronized (pollLock)
		{
			currentPollingInterval = idlePollingInterval;
			pollLock.notify();
		}	
	}
	
	void setActivePolling()
	{
        synchronized (pollLock)
		{
            currentPollingInterval = activePollingInterval;
			pollLock.notify();
		}	
	}
	    
	/**
	 * Replays a checkpoint's view events, then its markup events, to the listeners without
	 * touching the model; a null checkpoint is ignored.
	 */
	void dispatchCheckPointEvents(CheckPoint checkPoint)
    {    
        if(checkPoint != null)
        {
            final ClbBeanID clbBeanID   = collaborationBean.getClbBeanID();           
            
            /* view events */
            // The events are those of the bean's current page (as in ModelUpdater.onSessionUpdate),
            // not of a checkpoint number.
            final RemoteEvent[] modelViewEvents = checkPoint.getRemoteModelViewEvents(clbBeanID,
                                                                                      checkPoint.getCurrentPage(clbBeanID));            
            notifyListeners(modelViewEvents);
            
            /* markup events */
            final RemoteEvent[] markupEvents = checkPoint.getRemoteMarkupEvents(clbBeanID);
            notifyListeners(markupEvents);
        }
    }
	    
	/**
	 * Delivers each event to every listener in turn; events of other beans are skipped except
	 * RemoteStateEvents. A null array does nothing.
	 */
	void notifyListeners(RemoteEvent remoteEvents[])
	{
		if (remoteEvents != null)
		{
            final ClbBeanID clbBeanID = getCollaborationBean().getClbBeanID();
            
			/* Notify the registered listener */
			for (int eventIndex=0; eventIndex<remoteEvents.length; eventIndex++)
			{
				RemoteEvent remoteEvent = remoteEvents[eventIndex];
                
                //remote state events are raised for all beans
				if (!remoteEvent.getClbBeanID().equals(clbBeanID) && 
                    !(remoteEvent instanceof RemoteStateEvent))
                {                      
                    continue; /* go to the next event */
                }
                
                for (int listenerIndex=0; listenerIndex<listeners.length; listenerIndex++)
                {
                    try
                    { 
                        // An exception from one listener is logged and the remaining listeners
                        // still receive the event.
                        listeners[listenerIndex].onRemoteEvent(remoteEvent);
                    }
                    catch (Exception ex)
                    {
                        Messages.error("Exception while processing remote event", ex);
                    }
                }
			}
		}		
	}	    
    
    /**
     * Passes the session info to every listener; an exception from one is logged and the rest are
     * still called.
     */
    void notifySessionUpdate(CollaborationSessionInfo sessionInfo)
    {
        for (int index=0; index<listeners.length; index++)
        {
            try
            {
                listeners[index].onSessionUpdate(sessionInfo);
            }    
            catch (Exception ex)
            {
                Messages.error("Exception while updating session", ex);
            }
        }
    }	
    
    /**
     * Applies events to the model one by one in array order, without the bean-ID filter of
     * notifyListeners; a null array is ignored.
     */
    private void applyRemoteEvents(RemoteEvent[] remoteEvents)
    {
        /* Apply the events */
        if (remoteEvents != null)
        {
            for (int index=0; index<remoteEvents.length; index++)
            {
                collaborationBean.applyRemoteEvent(remoteEvents[index]);
            }
        }
    }
}
