package com.melsanor.vueaction.dialogs;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.util.Messages;

import java.awt.Point;

/**
 * A background loop that turns a hover request which has lasted long enough into a hit event. It
 * stops when the tool clears its active flag or when an exception occurs.
 */
class HitTestRunnable implements Runnable {

    /** The parent tool */
    private final HitTestTool tool;

    /**
     * Default Constructor
     * @param tool the parent tool
     */
    HitTestRunnable(HitTestTool tool) {
        this.tool = tool;
    }

    /**
     * Performs hit tests for pending hover requests until stopped.
     */
    public void run() {

        try {
            while (HitTestTool.isHitTestActive(tool)) {

                //assume sleep for default timeout
                long timeout = -1;

                //we found a hit, so post the event
                synchronized (HitTestTool.getHitTestLock(tool)) {
                    // Pending hit info is posted before any hover request is checked, and it is
                    // cleared so it is posted only once.
                    if (HitTestTool.getPendingHitInfo(tool) != null) {
                        PAN_CtlPoint point = new PAN_CtlPoint(HitTestTool.getPendingHitInfo(tool).getHitPoint());
                        tool.getVueBean().worldToClient(point);
                        //post event
                        HitTestTool.fireHitEvent(tool,
                                HitTestTool.getPendingHitInfo(tool),
                                null,
                                point);
                        //forget old hit info
                        HitTestTool.setPendingHitInfo(tool, (Pan2DHitInfo) null);
                    } else if (HitTestTool.getHoverRequest(tool) != null) {
                        //no current hit info but we have a pending request
                        timeout = HitTestTool.getHoverRequest(tool).getElapsedMillis();
                        // A request is only hit-tested after it has lasted for the hover delay.
                        // Until then, the time already elapsed shortens the next sleep.
                        if (timeout >= HitTestTool.getHoverDelay(tool)) {
                            //it's been there long enough, so go
                            //get hit info
                            Point point = HitTestTool.getHoverRequest(tool).getPoint();
                            Pan2DHitInfo hitInfo = tool.hitTest(point);
                            //get the world point
                            PAN_CtlPoint geomPt = tool.toWorldPoint(point);
                            //post event
                            HitTestTool.fireHitEvent(tool, hitInfo, geomPt,
                                    new PAN_CtlPoint(point));
                            //clear the pending request
                            HitTestTool.setHoverRequest(tool, (HoverRequest) null);
                            //needs to remain this way if no new request comes in
                            timeout = -1;
                        }
                    }
                }

                long sleepTime = HitTestTool.getHoverDelay(tool);
                if (timeout != -1) {
                    // For example, a delay of 500 with 200 ms elapsed sleeps for 300 ms, so the
                    // request is checked again when its delay runs out.
                    sleepTime = HitTestTool.getHoverDelay(tool) - timeout;
                }
                Thread.sleep(sleepTime);
            }
        } catch (Exception ex) {
            // Any exception ends the loop, including an interrupt during sleep.
            Messages.debugMsg(20,
                    "Exception while performing hit test!");
        }

        // The flag is cleared when the loop stops for any reason, so the tool can tell that the
        // thread has ended.
        HitTestTool.setHitTestActive(tool, false);
    }
}
