package com.melsanor.geom3d.mesh;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.util.Messages;

import java.util.Vector;

/**
 * A uniform grid of cells over the bounds of a mesh, mapping each cell to the
 * polygons that touch it.
 * Note: Cell index starts at 0 in all dimensions, going up to divisions-1 in
 * all dimensions.
 */
class CellGrid {

	/**
	 * The maximum divisions allowed per axis for this grid for any mesh size.
	 */
	private final static int MAX_DIVISIONS = 50;

	/**
	 * The minimum initial capacity of a cell's polygon list
	 */
	private final static int MIN_BUCKET_SIZE = 5;

	/**
	 * The maximum number of cell entries before a polygon is inserted as a
	 * special multi-cell polygon.
	 */
	private final static int MAX_CELL_ENTRIES = 200;

	/**
	 * The mesh owning the object that has run the build
	 */
	private TriangleMesh mesh = null;

	/**
	 * Boolean to indicate whether this grid has been built or not.
	 */
	private boolean built = false;

	/**
	 * The number of divisions in each direction (divisions^3 total cells).
	 */
	private int divisions = 0;

	/**
	 * The width of an individual cell as it's independent of position or shift
	 */
	private double cellWidth = 0.0;

	/**
	 * The height of an individual cell as it's independent of position or shift
	 */
	private double cellHeight = 0.0;

	/**
	 * The depth of an individual cell as it's independent of position or shift
	 */
	private double cellDepth = 0.0;

	/**
	 * The bounds of the cell grid overall. This range will include all
	 * polygons.
	 */
	private PAN_CtlRange bounds = new PAN_CtlRange();

	/**
	 * The array of cells. Each cell is either a list of polygon ids, or null
	 * if no polygon touches it.
	 */
	private IntList[] cells = null;

	/**
	 * A collection of all polygons that have been determined to be too large to
	 * index with a cell grid. Kind of like an oct tree with only 1 level.
	 */
	private Vector multiCellIds = new Vector();

	/**
	 * Internal reusable cell index for converting a cell to an index.
	 */
	private CellIndex cellIndex = new CellIndex();

	/**
	 * A constructor. Simply creates a reference to the owning mesh.
	 * 
	 * @param mesh the mesh to build around
	 */
	CellGrid(TriangleMesh mesh) {
		this.mesh = mesh;
		if (mesh != null) {
			mesh.computeRange(bounds);
		}
	}

	/**
	 * Releases this grid object. Simply releases the owning mesh.
	 * 
	 */
	void release() {
		mesh = null;
	}

	/**
	 * Determines whether this grid has been built. This is ideal to check
	 * before using any methods from the grid for accurate calculation and to
	 * determine whether to build it or not.
	 * 
	 * @return true if the grid has already been built
	 */
	boolean isBuilt() {
		return built;
	}

	/**
	 * Builds the cell grid and sets the built flag. This method uses
	 * synchronization to ensure that two callers don't try to build at the
	 * same time.
	 * 
	 * @return true if the build was successful or if the build had already been
	 *         completed previously
	 */
	synchronized boolean build() {
		// A built grid is never rebuilt. Later calls return true even if the mesh has changed
		// since.
		if (built) {
			return true;
		}
		// After release() the mesh is null, so a grid that has not been built can no longer be
		// built.
		if (mesh == null) {
			return false;
		}
		// Initialize all grid variables
		divisions = computeDivisions();
		// Bounds are computed again here, as well as in the constructor, so the grid covers the
		// mesh as it is at build time.
		mesh.computeRange(bounds);
		if (divisions == 0 || bounds == null) {
			return false;
		}
		// A zero extent on any axis is replaced by .001, so cell sizes never become zero and the
		// divisions in locateCell and cellCoordsOf stay finite.
		double width = bounds.width() == 0.0 ? .001 : bounds.width();
		double height = bounds.height() == 0.0 ? .001 : bounds.height();
		double depth = bounds.depth() == 0.0 ? .001 : bounds.depth();
		// For example, a width of 10 over 4 divisions gives a cellWidth of 2.5.
		cellWidth = width / divisions;
		cellHeight = height / divisions;
		cellDepth = depth / divisions;
		// Start building grid
		cells = new IntList[divisions * divisions * divisions];
		if (cells == null) {
			return false;
		}
		// Fill the cells
		if (!fillCells()) {
			return false;
		}
		// Build is done
		built = true;
		return true;
	}

	/**
	 * Computes the number of divisions per axis from the polygon count of the
	 * mesh, clamped between 2 and MAX_DIVISIONS.
	 * 
	 * @return the recommended divisions size
	 */
	int computeDivisions() {
		// The shell count is divided by 8 in integer arithmetic before the root. For example, 800
		// shells give sqrt(100) = 10 divisions, and any count below 32 ends up at the minimum of
		// 2.
		int divisions = (int) Math.floor(Math.sqrt(mesh.getShellCount() / 8));
		if (divisions < 2) {
			divisions = 2;
		}
		if (divisions > MAX_DIVISIONS) {
			divisions = MAX_DIVISIONS;
		}
		return divisions;
	}

	/**
	 * Fills the cells of the cell grid. If a polygon spans more than the
	 * maximum number of cells, it will be assigned to the multi cell list.
	 * 
	 * @return true if the fill was valid
	 */
	private boolean fillCells() {
		CellIndex p1 = new CellIndex();
		CellIndex p2 = new CellIndex();
		PAN_CtlRange polyBounds = new PAN_CtlRange();
		PAN_CtlPoint[] polyPoints = new PAN_CtlPoint[] {
				new PAN_CtlPoint(), new PAN_CtlPoint(), new PAN_CtlPoint() };
		PAN_CtlPoint[] polyNormals = new PAN_CtlPoint[] {
				new PAN_CtlPoint(), new PAN_CtlPoint(), new PAN_CtlPoint() };
		// For example, 10 divisions give 1000 / 64 = 15 cells, and 50 divisions give 1953, which
		// is capped to 200. With fewer than 4 divisions this is 0, so every polygon goes to
		// multiCellIds.
		int maxCellEntries = divisions * divisions * divisions / 64;
		maxCellEntries = Math.min(maxCellEntries, MAX_CELL_ENTRIES);
		int count = mesh.getShellCount();
		// Polygon ids run from 1 to count.
		for (int i = 1; i <= count; i++) {
			if (!mesh.computePolygonBounds(i, polyBounds, polyPoints,
					polyNormals)) {
				return false;
			}
			// The small margin lets a polygon that touches a cell boundary be entered in the cells
			// on both sides.
			polyBounds.expandAdd(0.0001);
			// Clamping maps a box that reaches past the grid onto the edge cells instead of
			// failing.
			if (!locateCell(polyBounds.min, p1, true)
					|| !locateCell(polyBounds.max, p2, true)) {
				return false;
			}
			// Cell ranges are inclusive. For example, p1 = (1,1,1) and p2 = (3,2,1) span 3 * 2 * 1
			// = 6 cells.
			int entryCount = Math.abs(p2.x - p1.x) + 1;
			entryCount *= Math.abs(p2.y - p1.y) + 1;
			entryCount *= Math.abs(p2.z - p1.z) + 1;
			if (entryCount > maxCellEntries) {
				multiCellIds.addElement(new Integer(i));
			}
			else {
				// The initial capacity uses the exclusive spans, so a box one cell thick on any
				// axis gives 0 and is raised to MIN_BUCKET_SIZE. For example, spans of 2, 3 and 4
				// give a size of 24 and an increment of 8.
				int bucketSize = (p2.x - p1.x) * (p2.y - p1.y) * (p2.z - p1.z);
				bucketSize = Math.max(bucketSize, MIN_BUCKET_SIZE);
				bucketSize = Math.min(bucketSize, MAX_DIVISIONS);
				int bucketInc = Math.max(bucketSize / 3, MIN_BUCKET_SIZE);
				int cellIndex;
				IntList cell;
				for (int x = p1.x; x <= p2.x; x++) {
					for (int y = p1.y; y <= p2.y; y++) {
						for (int z = p1.z; z <= p2.z; z++) {
							// A cell list is created the first time a polygon lands in that cell.
							cellIndex = toIndex(x, y, z);
							cell = cells[cellIndex];
							if (cell == null) {
								cell = new IntList(bucketSize, bucketInc);
								cells[cellIndex] = cell;
							}
							cell.add(i);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Converts a set of cell coordinates into its integer index for the cell
	 * array.
	 * 
	 * @param x coordinate in X direction to return
	 * @param y coordinate in Y direction to return
	 * @param z coordinate in Z direction to return
	 * @return the index of the input cell coordinates
	 */
	int toIndex(int x, int y, int z) {
		// X varies fastest. With 10 divisions, (2,3,4) maps to 2 + 30 + 400 = 432.
		return x + y * divisions + z * divisions * divisions;
	}

	/**
	 * Converts a set of 3 cell coordinates into its integer index for the cell
	 * array. This method is merely a convenience to allow array type coordinate
	 * sets to be used.
	 * 
	 * @param coords an array of 3 integers
	 * @return the index of the input cell coordinates or -1 if the coordinate
	 *         array isn't valid
	 */
	int toIndexFromCoords(int[] coords) {
		try {
			return coords == null ? -1 : toIndex(coords[0], coords[1],
					coords[2]);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			Messages.debugMsg("Cell not valid: Bad array dimension", e);
			return -1;
		}
	}

	/**
	 * Converts a cell index into its array coordinates.
	 * 
	 * @param index the cell to convert
	 * @param p the storage structure to put the results into, or null to
	 *            create one
	 * @return the returned coordinates
	 */
	CellIndex toCoords(int index, CellIndex p) {
		if (p == null) {
			p = new CellIndex();
		}
		// This is the inverse of toIndex. With 10 divisions, 432 gives z = 4, y = 43 - 40 = 3 and
		// x = 432 - 30 - 400 = 2.
		int z = index / (divisions * divisions);
		int y = index / divisions - z * divisions;
		int x = index - y * divisions - z * divisions * divisions;
		p.x = x;
		p.y = y;
		p.z = z;
		return p;
	}

	/**
	 * Gets the bounds of a cell at the given grid coordinates.
	 * 
	 * @param x coordinate in X direction to return
	 * @param y coordinate in Y direction to return
	 * @param z coordinate in Z direction to return
	 * @param p the return object, or null to create one
	 * @return the returned bounds
	 */
	PAN_CtlRange cellBounds(int x, int y, int z, PAN_CtlRange p) {
		if (p == null) {
			p = new PAN_CtlRange();
		}
		// A cell's minimum corner is the grid minimum plus the cell size times its index on each
		// axis.
		p.min.x = bounds.min.x + cellWidth * x;
		p.min.y = bounds.min.y + cellHeight * y;
		p.min.z = bounds.min.z + cellDepth * z;
		p.max.x = p.min.x + cellWidth;
		p.max.y = p.min.y + cellHeight;
		p.max.z = p.min.z + cellDepth;
		return p;
	}

	/**
	 * Gets the bounds of a cell at the given grid coordinates. This method
	 * takes a set of 3 integer coordinates instead of 3 independent coordinates
	 * as the cellBounds method does.
	 * 
	 * @param coords a 3 integer coordinate array of the form (X,Y,Z)
	 * @param p the return object, or null to create one
	 * @return the returned bounds, or null if invalid index
	 */
	PAN_CtlRange cellBoundsAt(int[] coords, PAN_CtlRange p) {
		try {
			// Before build, divisions is 0, so every coordinate is rejected here.
			if (coords == null || coords[0] < 0
					|| coords[0] >= getDivisions() || coords[1] < 0
					|| coords[1] >= getDivisions() || coords[2] < 0
					|| coords[2] >= getDivisions()) {
				return null;
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			Messages.debugMsg("Cell not valid: Bad array dimension", e);
			return null;
		}
		return cellBounds(coords[0], coords[1], coords[2], p);
	}

	/**
	 * Gets the bounds of any given address based on a cell number.
	 * 
	 * @param index the cell to convert
	 * @param p the return object, or null to create one
	 * @return the returned bounds
	 */
	PAN_CtlRange cellBoundsByIndex(int index, PAN_CtlRange p) {
		cellIndex = toCoords(index, cellIndex);
		return cellBounds(cellIndex.x, cellIndex.y, cellIndex.z, p);
	}

	/**
	 * Converts the input values into square grid coordinates. If clamp is
	 * false, the point must be within the bounds or within a very small
	 * epsilon of them. If clamp is true, the point is clamped to the grid.
	 * 
	 * @param p the point to convert
	 * @param indexes the return structure
	 * @param clamp if true, points outside the grid are clamped to it
	 * @return true if valid, otherwise it is out of bounds
	 */
	boolean locateCell(PAN_CtlPoint p, CellIndex indexes, boolean clamp) {
		if (p == null || indexes == null) {
			return false;
		}
		// p2, p3 and p4 are the negated grid minimum, so x, y and z are offsets from the grid's
		// minimum corner.
		double p1 = 1.0;
		double p2 = bounds.min.x * -p1;
		double p3 = bounds.min.y * -p1;
		double p4 = bounds.min.z * -p1;
		double x = p.x + p2;
		double y = p.y + p3;
		double z = p.z + p4;
		double xdiv = x / cellWidth;
		if (xdiv < 0) {
			// Without clamping, only negatives within 1e-12 of zero are treated as cell 0.
			// Anything further out fails.
			if (clamp || Math.abs(xdiv) < 0.000000000001) {
				xdiv = 0.0;
			}
			else {
				return false;
			}
		}
		// A value at or past the far edge becomes the last cell when clamping or when within
		// 1e-12. Otherwise it is left as is and rejected by the check below.
		if (xdiv - divisions >= 0) {
			if (clamp || xdiv - divisions < 0.000000000001) {
				xdiv = divisions - 1;
			}
		}
		double ydiv = y / cellHeight;
		if (ydiv < 0) {
			if (clamp || Math.abs(ydiv) < 0.000000000001) {
				ydiv = 0.0;
			}
			else {
				return false;
			}
		}
		if (ydiv - divisions >= 0) {
			if (clamp || ydiv - divisions < 0.000000000001) {
				ydiv = divisions - 1;
			}
		}
		double zdiv = z / cellDepth;
		if (zdiv < 0) {
			if (clamp || Math.abs(zdiv) < 0.000000000001) {
				zdiv = 0.0;
			}
			else {
				return false;
			}
		}
		if (zdiv - divisions >= 0) {
			if (clamp || zdiv - divisions < 0.000000000001) {
				zdiv = divisions - 1;
			}
		}
		indexes.x = (int) Math.floor(xdiv);
		indexes.y = (int) Math.floor(ydiv);
		indexes.z = (int) Math.floor(zdiv);
		// This catches far-edge overflow when not clamping. Negative values have already returned
		// false above.
		if (indexes.x >= divisions || indexes.y >= divisions
				|| indexes.z >= divisions) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the cell grid coordinates for a given point. This method is
	 * structured very specifically so that the returned cell indexes will match
	 * exactly in all cases with the cell indexes assigned to mesh triangles.
	 * 
	 * @param point the point to locate
	 * @param coords the storage location for the results, or null to create a
	 *            new 3 element array.
	 * @return the coordinate array, or null if the point is out of bounds
	 */
	int[] cellCoordsOf(PAN_CtlPoint point, int[] coords) {
		if (point == null) {
			return null;
		}
		PAN_CtlPoint offsetPoint = new PAN_CtlPoint(point);
		offsetPoint.add(bounds.min, -1.0);
		double x = point.x - bounds.min.x;
		double y = point.y - bounds.min.y;
		double z = point.z - bounds.min.z;
		x /= cellWidth;
		y /= cellHeight;
		z /= cellDepth;
		// Values within 1e-12 of the far edge snap to the last cell, and values near 0 snap to
		// cell 0, matching locateCell's handling of boundary points.
		x = Math.abs(x - divisions) < 0.000000000001 ? divisions - 1 : Math
				.abs(x) < 0.000000000001 ? 0.0 : x;
		y = Math.abs(y - divisions) < 0.000000000001 ? divisions - 1 : Math
				.abs(y) < 0.000000000001 ? 0.0 : y;
		z = Math.abs(z - divisions) < 0.000000000001 ? divisions - 1 : Math
				.abs(z) < 0.000000000001 ? 0.0 : z;
		// After snapping, anything outside 0 to divisions on any axis is out of the grid.
		if (x < 0 || x > divisions || y < 0 || y > divisions || z < 0
				|| z > divisions) {
			return null;
		}
		if (coords == null) {
			coords = new int[3];
		}
		try {
			coords[0] = (int) Math.floor(x);
			coords[1] = (int) Math.floor(y);
			coords[2] = (int) Math.floor(z);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			Messages.debugMsg("Return array doesn't have proper dimension", e);
			return null;
		}
		return coords;
	}

	/**
	 * @return the divisions
	 */
	int getDivisions() {
		return divisions;
	}

	/**
	 * @return the cellWidth
	 */
	double getCellWidth() {
		return cellWidth;
	}

	/**
	 * @return the cellHeight
	 */
	double getCellHeight() {
		return cellHeight;
	}

	/**
	 * @return the cellDepth
	 */
	double getCellDepth() {
		return cellDepth;
	}

	/**
	 * Gets a cell by array index. A cell is a polygon mapping for the index.
	 * This can be used to find which polygons fall into a given cell.
	 * 
	 * @param index the index to return
	 * @return the cell, or null if the grid isn't built
	 */
	IntList getCell(int index) {
		if (built) {
			// The index is not range checked, and a null result here means no polygon touches the
			// cell.
			return cells[index];
		}
		return null;
	}

	/**
	 * Gets the polygons that are not put into any cell because they are so
	 * large that they need to be tested by the ray tracer outside of any cell.
	 * 
	 * @return the polygons, or null if the grid isn't built
	 */
	Vector getMultiCellIds() {
		if (built) {
			return multiCellIds;
		}
		return null;
	}
}
