package com.melsanor.cmf.hit;

import com.melsanor.cmf.model.PointGrid;
import com.melsanor.core.PAN_CtlPoint;

/** The offsets (on the page) of the copies of placed geometry, rows by columns of a grid. */
class PlacementPositions {
    private final PointGrid m_grid;

    PlacementPositions(PointGrid grid) {
        m_grid = grid;
    }

    int getCount() {
        return m_grid.getPointCount();
    }

    /** The offset of copy i (a point reused by the next call). */
    PAN_CtlPoint getPosition(int i) {
        // Copy the point if it must outlive the next call.
        return m_grid.pointAt(i);
    }
}
