/*
 * Holds four margins and their units code in final fields set once by the constructor, so an
 * instance never changes after creation and can be shared between copies of print settings, as
 * PrintProperties does.
 */
package com.melsanor.common;

import java.io.Serializable;

/**
 * The paper margins of a print job, in inches (units 1) or millimetres (units 2).
 */
public class PrintMargins implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int INCHES = 1;
	public static final int MILLIMETERS = 2;

	private final double left;
	private final double top;
	private final double right;
	private final double bottom;
	private final int units;

	/** Quarter-inch margins. */
	public PrintMargins() {
		this(0.25, 0.25, 0.25, 0.25, INCHES);
	}

	/**
	 * Values are stored as given: no range or units check, so a negative margin or a code other
	 * than 1 or 2 passes through.
	 */
	public PrintMargins(double left, double top, double right, double bottom, int units) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.units = units;
	}

	public double getLeft() {
		return left;
	}

	public double getTop() {
		return top;
	}

	public double getRight() {
		return right;
	}

	public double getBottom() {
		return bottom;
	}

	public int getUnits() {
		return units;
	}
}
