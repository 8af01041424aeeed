package com.melsanor.common;

import com.melsanor.core.PAN_CtlDimensions;
import com.melsanor.core.PAN_CtlRange;

import java.io.Serializable;

/**
 * What a print job prints and how: paper size (in points), orientation (0 portrait, 1 landscape,
 * 2 chosen from the drawing), area (0 the whole drawing, 1 the current view, 2 the selected area)
 * and scaling (0 fit to the paper, otherwise factor2 drawing units to factor1 paper units).
 */
public class PrintOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;
	public static final int AUTO_ORIENTATION = 2;
	public static final int AREA_EXTENTS = 0;
	public static final int AREA_VIEW = 1;
	public static final int AREA_SELECTED = 2;
	public static final int SCALING_FIT = 0;
	public static final int SCALING_FACTORS = 1;

	/**
	 * 612 by 792 points is 8.5 by 11 inches at 72 points per inch, US Letter.
	 */
	private PAN_CtlDimensions paperDimensions = new PAN_CtlDimensions(612, 792);
	private int orientation = AUTO_ORIENTATION;
	private int area = AREA_EXTENTS;
	private PAN_CtlRange selectedArea = new PAN_CtlRange();
	private int scaling = SCALING_FIT;
	/**
	 * Both factors start at 1, a one-to-one scale once SCALING_FACTORS is chosen.
	 */
	private double factor1 = 1.0;
	private double factor2 = 1.0;

	/** Letter paper, orientation from the drawing, the whole drawing fitted to the paper. */
	public PrintOptions() {
	}

	/**
	 * Builds new dimension and range objects rather than sharing the source's, so a copy can
	 * change its paper size or selected area without touching the original.
	 */
	public PrintOptions(PrintOptions options) {
		paperDimensions = new PAN_CtlDimensions(options.paperDimensions);
		orientation = options.orientation;
		area = options.area;
		selectedArea = new PAN_CtlRange(options.selectedArea);
		scaling = options.scaling;
		factor1 = options.factor1;
		factor2 = options.factor2;
	}

	/**
	 * Returns the held object itself; changing it changes these options.
	 */
	public PAN_CtlDimensions getPaperDimensions() {
		return paperDimensions;
	}

	public void setPaperDimensions(PAN_CtlDimensions paperDimensions) {
		this.paperDimensions = paperDimensions;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public PAN_CtlRange getSelectedArea() {
		return selectedArea;
	}

	public void setSelectedArea(PAN_CtlRange selectedArea) {
		this.selectedArea = selectedArea;
	}

	public int getScaling() {
		return scaling;
	}

	public void setScaling(int scaling) {
		this.scaling = scaling;
	}

	public double getFactor1() {
		return factor1;
	}

	public void setFactor1(double factor1) {
		this.factor1 = factor1;
	}

	public double getFactor2() {
		return factor2;
	}

	public void setFactor2(double factor2) {
		this.factor2 = factor2;
	}
}
