package com.melsanor.geom3d.mesh;

/** Integer coordinates of a cell of a CellGrid. */
class CellIndex {
    int x;
    int y;
    int z;

    /**
     * All three coordinates start at 0.
     */
    CellIndex() {
    }

    CellIndex(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
