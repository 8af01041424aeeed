package com.melsanor.markupbean;

/** The unit chosen in the measure settings (bean property "DimensionSettings"). */
public interface UnitSelection {
	/**
	 * The unit the settings hold when asked.
	 */
	int getUnit();
}
