package com.melsanor.common;

import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.util.Profile;

/**
 * The calibration factor of measurements (drawing units to measured units), kept in the Measure
 * profile section.
 */
public class MeasureProfile {
	public static final String SECTION_MEASURE = "Measure";
	public static final String ENTRY_CALIBRATION = "Calibration";
	public static final double DEF_CALIBRATION = 1.0;

	private double calibration = DEF_CALIBRATION;

	public void setCalibration(double calibration) {
		this.calibration = calibration;
	}

	/** Reads the factor; a factor missing from the profile keeps its value. */
	public void setProfile(Profile profile) {
		calibration = profile.getDouble(SECTION_MEASURE, ENTRY_CALIBRATION, calibration);
	}

	/**
	 * The single entry that holds the factor; writeProfile adds exactly this entry, so reading and
	 * writing use the same section and entry name.
	 */
	public WIN_INIENTRY[] getProfile() {
		return new WIN_INIENTRY[] { new WIN_INIENTRY(SECTION_MEASURE, ENTRY_CALIBRATION, calibration) };
	}

	public void writeProfile(Profile profile) {
		profile.add(getProfile());
	}
}
