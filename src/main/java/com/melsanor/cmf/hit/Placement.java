package com.melsanor.cmf.hit;

import com.melsanor.cmf.model.TransformRecord;
import com.melsanor.core.HMatrix;
import com.melsanor.graphics2d.Transform2D;

/** Where placed geometry (a block insert) goes: its transform and its grid of copies. */
class Placement {
    private final Transform2D m_transform;
    private final int m_positions;

    Placement(TransformRecord r) {
        HMatrix m = r.getMatrix();
        // Rows and columns 0 and 1 give the linear part and column 3 gives the x and y offset; row
        // and column 2 are dropped.
        m_transform = new Transform2D(m.getElement(0, 0), m.getElement(1, 0), m.getElement(0, 1),
                m.getElement(1, 1), m.getElement(0, 3), m.getElement(1, 3));
        // -1 means a single copy.
        m_positions = r.getIndex();
    }

    /** The map from the geometry's space to the page. */
    Transform2D getTransform() {
        return m_transform;
    }

    /** The index of the PlacementPositions (model PointGrid) of the copies, -1 for one copy. */
    int getPositionsIndex() {
        return m_positions;
    }
}
