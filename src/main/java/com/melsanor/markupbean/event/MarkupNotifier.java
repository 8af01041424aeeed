/*
 * Delivers one markup event to each listener registered with a broadcaster, in the order the
 * listener collection enumerates them. An exception from one listener is logged at debug level 10
 * and delivery goes on to the rest.
 */
package com.melsanor.markupbean.event;

import com.melsanor.util.Messages;

import java.util.Enumeration;

class MarkupNotifier implements Runnable {
  
  MarkupNotifier(MarkupBroadcaster broadCaster, MarkupEvent event) {
    this.broadcaster = broadCaster;
    this.event = event;
  }
  
  public void run() {
    // A broadcaster without a listener collection means no work. At debug level 120 and up, the
    // event and listener count are logged first.
    if(MarkupBroadcaster.listenersOf(broadcaster) != null) {
      if(Messages.getDebugLevel() >= 120) {
        Messages.debugMsg(120, "Notify markup event: " + event.getEvent() +
            ", listeners: " + MarkupBroadcaster.listenersOf(broadcaster).size());
      }
      Enumeration listeners = MarkupBroadcaster.listenersOf(broadcaster).elements();
      while(listeners.hasMoreElements()) {
        MarkupEventListener listener =
          (MarkupEventListener)listeners.nextElement();
        try {
          if(Messages.getDebugLevel() >= 121) {
            Messages.debugMsg(121, "Notifying markup listener: " +
                listener.getClass().getName());
          }
          listener.onMarkupEvent(event);
        } catch(Exception e) {
          Messages.debugMsg(10, "Error while notifying listener " + listener, e);
        }
      }
    }
  }
  
  private final MarkupEvent event;
  private final MarkupBroadcaster broadcaster;

}
