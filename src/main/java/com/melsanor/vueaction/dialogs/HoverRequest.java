package com.melsanor.vueaction.dialogs;

import java.awt.Point;

/**
 * HoverRequest class is used on behalf of HitTestTool for
 * maintaining mouse hover information.
 */
public class HoverRequest {

    /**
     * The timetamp for when this request was created
     */
    private long createdAt;

    /**
     * The point at which the user stopped over the tool area
     */
    private Point point;
    
    private final HitTestTool tool;

    /**
     * Default Constructor
     * @param tool the parent tool
     * @param point the hover point
     */
    HoverRequest(HitTestTool tool, Point point) {
    	this.tool=tool;
        this.point = point;
        // Elapsed time is measured from construction, so replacing the request restarts the hover
        // delay.
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Get the hover point
     * @return the hover point
     */
    Point getPoint() {
        return this.point;
    }

    /**
     * Return the number of milli seconds since this request
     * was created
     * @return the number of milli seconds since this request
     * was created
     */
    long getElapsedMillis() {
        return System.currentTimeMillis() - this.createdAt;
    }
}
