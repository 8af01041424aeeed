/*
 * Tests range and polygon geometry: growing a range by points and by other ranges, intersecting
 * ranges, setting a ratio on a range with zero height, and polygon hit tests for the inside and
 * the outline. Each test builds its own objects, so no state is shared between them.
 */
package com.melsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PointRangeTest {

    @Test
    public void addGrowsTheRangeToHoldPointsAndRanges() {
        // The range starts at (0,0,0)-(1,1,1). The point (-1, 2, 0.5) lowers min x to -1 and
        // raises max y to 2. The range reaching (3,0,4) raises max x to 3 and max z to 4, which
        // gives min (-1,0,0) and max (3,2,4).
        PAN_CtlRange r = new PAN_CtlRange(new PAN_CtlPoint(0, 0, 0), new PAN_CtlPoint(1, 1, 1));
        r.add(new PAN_CtlPoint(-1, 2, 0.5));
        r.add(new PAN_CtlRange(0, 0, 0, 3, 0, 4));
        assertEquals(new PAN_CtlPoint(-1, 0, 0), r.min);
        assertEquals(new PAN_CtlPoint(3, 2, 4), r.max);
        assertTrue(r.contains(new PAN_CtlPoint(2, 1, 3)));
        // Its y of 3 lies past max y 2, so the point is outside even though x and z fit.
        assertFalse(r.contains(new PAN_CtlPoint(2, 3, 3)));
    }

    @Test
    public void intersectionKeepsFlippedAxesAndIsNullWhenApart() {
        // Its y runs from 10 down to 0. The overlap with (5,5)-(20,20) keeps that order, so the
        // expected corners are (5,10) and (10,5).
        PAN_CtlRange page = new PAN_CtlRange(0, 10, 10, 0);
        PAN_CtlRange part = page.intersection(new PAN_CtlRange(5, 5, 20, 20));
        assertEquals(new PAN_CtlPoint(5, 10), part.min);
        assertEquals(new PAN_CtlPoint(10, 5), part.max);
        // Its x of 11 to 12 starts past the page's x of 10, so there is no overlap and the result
        // is null.
        assertNull(page.intersection(new PAN_CtlRange(11, 0, 12, 1)));
    }

    /** A flat range (a single horizontal line) keeps its corners when given a ratio. */
    @Test
    public void setRatioLeavesAFlatRangeAsItIs() {
        PAN_CtlRange line = new PAN_CtlRange(0, 5, 10, 5);
        line.setRatio(2);
        assertEquals(new PAN_CtlPoint(0, 5), line.min);
        assertEquals(new PAN_CtlPoint(10, 5), line.max);
    }

    @Test
    public void polygonPickingUsesInsideAndOutline() {
        // Point (11, 5) lies past the right edge at x 10. The 2 x 2 rectangle at (9,4) straddles
        // that edge, while the one at (4,4) lies wholly inside and so touches no border.
        PAN_CtlPolygon square = new PAN_Rectangle(0, 0, 10, 10).to2DPolygon(null);
        assertTrue(square.contains(new PAN_CtlPoint(5, 5)));
        assertFalse(square.contains(new PAN_CtlPoint(11, 5)));
        assertTrue(square.intersectsBorder(new PAN_Rectangle(9, 4, 2, 2), true));
        assertFalse(square.intersectsBorder(new PAN_Rectangle(4, 4, 2, 2), true));
    }
}
