package com.melsanor.common;

import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.util.Profile;
import com.melsanor.util.Util;

import java.awt.Color;

/**.
 * This class stores the settings related to the ECAD plugin.
 */

public class EcadConfiguration {
	public static final int ENTITY_COLOR = 0;
	public static final int DIM_UNSELECTED = 1;

	//Well known entries in the ECAD section
	
	/**.
	 * User options.
	 */
	public static final int KEEP_CURRENT_ZOOM_LEVEL = 0;
	public static final int ZOOM_SELECTED = 1;
	public static final int ZOOM_FIT = 2;
	/**
	 * Name of section in ini file for local ECAD options.
	 */
	public static final String SECTION_ECAD_OPTIONS = "ECAD";
	/**
	 * Name of parameter in ini file for highlighting selection.
	 */
	public static final String ENTRY_SEL_HIGHLT = "ECAD_SELECTIONHIGHLIGHT";
	/**
	 * Name of parameter in ini file for dimming level setting.
	 */
	public static final String ENTRY_DIM_LEVEL = "ECAD_DIMLEVEL";
	/**
	 * Name of parameter in ini file for entity selection color.
	 */
	public static final String ENTRY_SEL_COLOR = "ECAD_SELECTIONCOLOR";
	/**
	 * Name of parameter in ini file for measure entity color.
	 */
	public static final String ENTRY_MEASURE_COLOR = "ECAD_MEASURECOLOR";
	/**
	 * Name of parameter in ini file for minimum distance, set "1".
	 */
	public static final String ENTRY_FIRST_SET_COLOR = "MINDIST_SET1";
	/**
	 * Name of parameter in ini file for minimum distance, set "2".
	 */
	public static final String ENTRY_SECOND_SET_COLOR = "MINDIST_SET2";
	/**
	 * Name of parameter in ini file for measure tool snap-radius.
	 */
	public static final String ENTRY_SNAP_RADIUS = "ECAD_SNAPRADIUS";
	/**
	 * Name of parameter in ini file for measure tool snap limit.
	 */
	public static final String ENTRY_SNAP_LIMIT = "ECAD_SNAPLIMIT";
	/**
	 * Name of parameter in ini file for 3D board color.
	 */
	public static final String ENTRY_BOARD_COLOR = "ECAD_3D_BOARDCOLOR";
	/**
	 * Name of parameter in ini file for 3D component color.
	 */
	public static final String ENTRY_COMPONENT_COLOR = "ECAD_3D_COMPONENTCOLOR";
	/**
	 * Name of parameter in ini file for 3D default board thickness.
	 */
	public static final String ENTRY_DEF_BOARD_THICKNESS =
		"ECAD_3D_DEFAULTBOARDTHICKNESS";
	/**
	 * Name of parameter in ini file for 3D default component height.
	 */
	public static final String ENTRY_DEF_COMPONENT_HEIGHT =
		"ECAD_3D_DEFAULTCOMPONENTTHICKNESS";
	/**
	 * Name of parameter in ini file for 3D default unit.
	 */
	public static final String ENTRY_DEF_UNIT =
		"ECAD_3D_DEFAULTTHICKNESSUNIT";
	/**
	 * Name of parameter in ini file for compare propagate page.
	 */
	public static final String ENTRY_COMPARE_PROPAGATE_PAGE =
		"COMPARE_PROPAGATE_PAGE";
	/**
	 * Name of parameter in ini file for compare propagate layer.
	 */
	public static final String ENTRY_COMPARE_PROPAGATE_LAYER =
		"COMPARE_PROPAGATE_LAYER";
	/**
	 * Name of parameter in ini file for turning tooltip display.
	 */
	public static final String ENTRY_TOOLTIP = "Tooltip";
	/**
	 * Name of parameter in ini file for cross-probe action.
	 */
	public static final String ENTRY_CROSSPROBE_ACTION = "CrossProbe_Action";
	
	
	/**
	 * Length of the arrays from getProfile and getOptions, and the minimum length setOptions
	 * accepts. Adding a setting means raising this and adding a slot in all three methods.
	 */
	public static final int NB_LOCAL_ENTRIES = 17;
	
	/**
	 * The largest int, so positive clamping in setSnapLimit and setProfile leaves it unchanged.
	 */
	public static final int DEFAULT_SNAP_LIMIT = Integer.MAX_VALUE;
	
	private int selectionHighlight;
	/**
	 * Set here rather than in the default constructor, which does not assign it; the copy
	 * constructor copies it.
	 */
	private double unselectedDimLevel = 0.50d;
	private int selectionColor;
	private int measureColor;
	private int firstSetColor;
	private int secondSetColor;
	private int snapRadius;
	private int snapLimit;
	private int boardColor;
	private int componentColor;
	private double defaultBoardThickness;
	private double defaultComponentHeight;
	private int defaultUnit;
	private boolean propagatePage;
	private boolean propagateLayer;
	private boolean tooltipEnabled;
	private int crossProbeAction;


	/**.
	 * Trivial constructor.
	 */
	public EcadConfiguration() {
		selectionHighlight = KEEP_CURRENT_ZOOM_LEVEL;
		// Colors are stored as packed ARGB ints from getRGB, so opaque colors are negative. For
		// example, yellow is 0xFFFFFF00, which is -256.
		selectionColor = Color.yellow.getRGB();
		measureColor = Color.red.getRGB();
		firstSetColor = Color.blue.getRGB();
		secondSetColor = Color.cyan.getRGB();
		snapRadius = 5;
		snapLimit = DEFAULT_SNAP_LIMIT;
		// Board and component colors stay in Java ARGB form in memory; setProfile and getProfile
		// convert them for the ini file.
		boardColor = new Color(0, 100, 0).getRGB();
		componentColor = new Color(40, 40, 40).getRGB();
		defaultBoardThickness = 40.0D;
		defaultComponentHeight = 40.0D;
		defaultUnit = 12;
		propagatePage = true;
		propagateLayer = true;
		tooltipEnabled = true;
		crossProbeAction = ZOOM_SELECTED;
	}


	/**.
	 * @param conf previous ECAD options
	 */
	public EcadConfiguration(final EcadConfiguration conf) {
		selectionHighlight = conf.selectionHighlight;
		unselectedDimLevel = conf.unselectedDimLevel;
		selectionColor = conf.selectionColor;
		measureColor = conf.measureColor;
		firstSetColor = conf.firstSetColor;
		secondSetColor = conf.secondSetColor;
		snapRadius = conf.snapRadius;
		snapLimit = conf.snapLimit;
		boardColor = conf.boardColor;
		componentColor = conf.componentColor;
		defaultComponentHeight = conf.defaultComponentHeight;
		defaultBoardThickness = conf.defaultBoardThickness;
		defaultUnit = conf.defaultUnit;
		propagatePage = conf.propagatePage;
		propagateLayer = conf.propagateLayer;
		tooltipEnabled = conf.tooltipEnabled;
		crossProbeAction = conf.crossProbeAction;
	}

	/**.
	 * @param selectionHighlight value of selection highlight
	 */
	public void setSelectionHighlight(final int selectionHighlight) {
		this.selectionHighlight = selectionHighlight;

	}

	/**.
	 * @return selection highlight value
	 */
	public int getSelectionHighlight() {
		return selectionHighlight;
	}

	/**.
	 * @param dimLevel value of dimming levels for unselected components
	 */
	public void setUnSelectedDimLevel(final double dimLevel) {
		unselectedDimLevel = dimLevel;
	}

	/**.
	 * @return the unselected dim level : value of dimming levels for the
	 *         unselected components
	 */
	public double getUnselectedDimlevel() {
		return unselectedDimLevel;
	}

	/**.
	 * @param selectionColor the selectionColor to set
	 */
	public void setSelectionColor(final int selectionColor) {
		this.selectionColor = selectionColor;
	}

	/**.
	 * @return the selectionColor
	 */
	public int getSelectionColor() {
		return selectionColor;
	}

	/**.
	 * @param measureColor the measureColor to set
	 */
	public void setMeasureColor(final int measureColor) {
		this.measureColor = measureColor;
	}

	/**.
	 * @return the measureColor
	 */
	public int getMeasureColor() {
		return measureColor;
	}

	/**.
	 * @param firstSetColor the firstSetColor to set
	 */
	public void setFirstSetColor(final int firstSetColor) {
		this.firstSetColor = firstSetColor;
	}

	/**.
	 * @return the firstSetColor
	 */
	public int getFirstSetColor() {
		return firstSetColor;
	}

	/**.
	 * @param secondSetColor the secondSetColor to set
	 */
	public void setSecondSetColor(final int secondSetColor) {
		this.secondSetColor = secondSetColor;
	}

	/**.
	 *
	 * @return the secondSetColor
	 */
	public int getSecondSetColor() {
		return secondSetColor;
	}

	/**.
	 *
	 * @return the snapRadius
	 */
	public int getSnapRadius() {
		return snapRadius;
	}

	/**
	 * @param snapRadius the snapRadius to set
	 */
	public void setSnapRadius(final int snapRadius) {
		this.snapRadius = snapRadius;
	}

	/**.
	 *
	 * @return the snapLimit
	 */
	public int getSnapLimit() {
		return snapLimit;
	}

	/**
	 * @param snapLimit the snapLimit to set; negative values become 0
	 */
	public void setSnapLimit(final int snapLimit) {
		// A value of 0 or less is stored as 0, so the stored limit is never negative.
		this.snapLimit = snapLimit > 0 ? snapLimit : 0;
	}

	/**
	 * @param boardColor the boardColor to set
	 */
	public void setBoardColor(final int boardColor) {
		this.boardColor = boardColor;
	}

	/**.
	 * @return the boardColor
	 */
	public int getBoardColor() {
		return boardColor;
	}

	/**.
	 * @param componentColor the componentColor to set
	 */
	public void setComponentColor(final int componentColor) {
		this.componentColor = componentColor;
	}

	/**.
	 * @return the componentColor
	 */
	public int getComponentColor() {
		return componentColor;
	}

	/**.
	 * @param defaultBoardThickness the defaultBoardThickness to set
	 */
	public void setDefaultBoardThickness(final double defaultBoardThickness) {
		this.defaultBoardThickness = defaultBoardThickness;
	}

	/**.
	 * @return the defaultBoardThickness
	 */
	public double getDefaultBoardThickness() {
		return defaultBoardThickness;
	}

	/**.
	 * @param defaultComponentHeight the defaultComponentHeight to set
	 */
	public void setDefaultComponentHeight(final double defaultComponentHeight) {
		this.defaultComponentHeight = defaultComponentHeight;
	}

	/**.
	 * @return the defaultComponentHeight
	 */
	public double getDefaultComponentHeight() {
		return defaultComponentHeight;
	}

	/**.
	 * @param defaultUnit the defaultUnit to set
	 */
	public void setDefaultUnit(final int defaultUnit) {
		this.defaultUnit = defaultUnit;
	}

	/**.
	 * @return the defaultUnit
	 */
	public int getDefaultUnit() {
		return defaultUnit;
	}

	/**
	 * @param propagatePage the propagatePage to set
	 */
	public void setPropagatePage(final boolean propagatePage) {
		this.propagatePage = propagatePage;
	}

	/**
	 * @return the propagatePage
	 */
	public boolean isPropagatePage() {
		return propagatePage;
	}

	/**
	 * @param propagateLayer the propagateLayer to set
	 */
	public void setPropagateLayer(final boolean propagateLayer) {
		this.propagateLayer = propagateLayer;
	}

	/**.
	 * @return the propagateLayer
	 */
	public boolean isPropagateLayer() {
		return propagateLayer;
	}

	/**
	 * @param tooltipEnabled the tooltipEnabled to set
	 */
	public void setTooltipEnabled(final boolean tooltipEnabled) {
		this.tooltipEnabled = tooltipEnabled;
	}

	/**.
	 * @return the tooltipEnabled
	 */
	public boolean isTooltipEnabled() {
		return tooltipEnabled;
	}

	/**
	 * @param crossProbeAction the crossProbeAction to set
	 */
	public void setCrossProbeAction(final int crossProbeAction) {
		this.crossProbeAction = crossProbeAction;
	}

	/**.
	 * @return the crossProbeAction
	 */
	public int getCrossProbeAction() {
		return crossProbeAction;
	}

	/**.
	 * @param conf the option to compare to
	 * @return true iff conf has same values than this
	 */
	public boolean equals(final EcadConfiguration conf) {
		if (conf == null) {
			return false;
		}
		// Doubles are compared with ==, so values must match exactly; two NaN dim levels never
		// compare equal.
		if (this.selectionHighlight == conf.selectionHighlight
			&& this.unselectedDimLevel == conf.unselectedDimLevel
			&& this.selectionColor == conf.selectionColor
				&& this.measureColor == conf.measureColor
				&& this.firstSetColor == conf.firstSetColor
				&& this.secondSetColor == conf.secondSetColor
				&& this.snapRadius == conf.snapRadius
				&& this.snapLimit == conf.snapLimit
				&& this.boardColor == conf.boardColor
				&& this.componentColor == conf.componentColor
				&& this.defaultComponentHeight == conf.defaultComponentHeight
				&& this.defaultBoardThickness == conf.defaultBoardThickness
				&& this.defaultUnit == conf.defaultUnit
				&& this.propagatePage == conf.propagatePage
				&& this.propagateLayer == conf.propagateLayer
				&& this.tooltipEnabled == conf.tooltipEnabled
				&& this.crossProbeAction == conf.crossProbeAction) {
			return true;
		}
		return false;
	}

	/**.
	 * @param profile containing correct options
	 */
	public void setProfile(final Profile profile) {
		// Each value read falls back to the current field value, so entries missing from the
		// profile keep whatever this object held before.
		selectionHighlight = profile.getInteger(SECTION_ECAD_OPTIONS,
			ENTRY_SEL_HIGHLT, selectionHighlight);
		unselectedDimLevel = profile.getDouble(SECTION_ECAD_OPTIONS,
				ENTRY_DIM_LEVEL, unselectedDimLevel);
		selectionColor = profile.getInteger(SECTION_ECAD_OPTIONS,
				ENTRY_SEL_COLOR, selectionColor);
		measureColor = profile.getInteger(SECTION_ECAD_OPTIONS,
				ENTRY_MEASURE_COLOR, measureColor);
		firstSetColor = profile.getInteger(SECTION_ECAD_OPTIONS,
				ENTRY_FIRST_SET_COLOR, firstSetColor);
		secondSetColor = profile.getInteger(SECTION_ECAD_OPTIONS,
				ENTRY_SECOND_SET_COLOR, secondSetColor);
		snapRadius = profile.getInteger(SECTION_ECAD_OPTIONS,
				ENTRY_SNAP_RADIUS,  snapRadius);
		snapLimit = profile.getInteger(SECTION_ECAD_OPTIONS,
			ENTRY_SNAP_LIMIT, snapLimit);
		// Applies the same rule as setSnapLimit: a value from the file that is 0 or less becomes
		// 0.
		this.snapLimit = (snapLimit > 0 ? snapLimit : 0);
		// The default is converted to the ini form before the lookup, and the result is converted
		// back, so a missing entry round-trips to the same Java color.
		boardColor = Util.winToJRGB(profile.getInteger(SECTION_ECAD_OPTIONS,
			ENTRY_BOARD_COLOR, Util.jToWinRGB(boardColor)));
		componentColor = Util.winToJRGB(profile
			.getInteger(SECTION_ECAD_OPTIONS, ENTRY_COMPONENT_COLOR,
			Util.jToWinRGB(componentColor)));
		defaultBoardThickness = profile.getDouble(SECTION_ECAD_OPTIONS,
			ENTRY_DEF_BOARD_THICKNESS, defaultBoardThickness);
		defaultComponentHeight = profile.getDouble(SECTION_ECAD_OPTIONS,
			ENTRY_DEF_COMPONENT_HEIGHT, defaultComponentHeight);
		defaultUnit = profile.getInteger(SECTION_ECAD_OPTIONS, ENTRY_DEF_UNIT,
			defaultUnit);
		propagatePage = profile.getBoolean(SECTION_ECAD_OPTIONS,
			ENTRY_COMPARE_PROPAGATE_PAGE, propagatePage);
		propagateLayer = profile.getBoolean(SECTION_ECAD_OPTIONS,
			ENTRY_COMPARE_PROPAGATE_LAYER, propagateLayer);
		tooltipEnabled = profile.getBoolean(SECTION_ECAD_OPTIONS,
			ENTRY_TOOLTIP, tooltipEnabled);
		crossProbeAction = profile.getInteger(SECTION_ECAD_OPTIONS,
			ENTRY_CROSSPROBE_ACTION, crossProbeAction);
	}

	/**.
	 * @return the profile corresponding to the options of this system
	 */
	public WIN_INIENTRY[] getProfile() {
		WIN_INIENTRY[] profile;
		// Slot order here differs from getOptions. The ini entries are matched by name, so this
		// order does not have to follow the options array.
		profile = new WIN_INIENTRY[NB_LOCAL_ENTRIES];

		profile[0] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
				ENTRY_SEL_HIGHLT, selectionHighlight);
		profile[1] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
				ENTRY_DIM_LEVEL, unselectedDimLevel);
		profile[2] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
				ENTRY_SEL_COLOR, selectionColor);
		profile[3] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
			ENTRY_MEASURE_COLOR, measureColor);
		profile[4] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
				ENTRY_SNAP_RADIUS, snapRadius);
		profile[5] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
				ENTRY_SNAP_LIMIT, snapLimit);
		// Board and component colors are written in ini form. The other colors are written as
		// their raw ARGB ints.
		profile[6] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
				ENTRY_BOARD_COLOR, Util.jToWinRGB(boardColor));
		profile[7] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
				ENTRY_COMPONENT_COLOR, Util.jToWinRGB(componentColor));
		profile[8] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
				ENTRY_DEF_BOARD_THICKNESS, defaultBoardThickness);
		profile[9] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
				ENTRY_DEF_COMPONENT_HEIGHT, defaultComponentHeight);
		profile[10] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
			ENTRY_DEF_UNIT, defaultUnit);
		profile[11] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
			ENTRY_FIRST_SET_COLOR, firstSetColor);
		profile[12] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
			ENTRY_SECOND_SET_COLOR, secondSetColor);
		profile[13] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
			ENTRY_COMPARE_PROPAGATE_PAGE, propagatePage);
		profile[14] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
			ENTRY_COMPARE_PROPAGATE_LAYER, propagateLayer);
		profile[15] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
			ENTRY_TOOLTIP, tooltipEnabled);
		profile[16] = new WIN_INIENTRY(SECTION_ECAD_OPTIONS,
			ENTRY_CROSSPROBE_ACTION, crossProbeAction);

		return profile;
	}

	/**.
	 * @param inOptions double array containing the options that should be read
	 *            from it
	 * @return true iff the set-up of options was a success
	 */
	public boolean setOptions(final double[] inOptions) {
		// Rejects null and short arrays without changing any field. Extra trailing elements beyond
		// NB_LOCAL_ENTRIES are ignored.
		if (inOptions == null || inOptions.length < NB_LOCAL_ENTRIES) {
			return false;
		}
		// Index layout must match getOptions exactly. In particular, 10 is the unit and 11 and 12
		// are the thicknesses, unlike the getProfile order.
		selectionHighlight = (int) inOptions[0];
		unselectedDimLevel = inOptions[1];
		selectionColor = (int) inOptions[2];
		measureColor = (int) inOptions[3];
		firstSetColor = (int) inOptions[4];
		secondSetColor = (int) inOptions[5];
		snapRadius = (int) inOptions[6];
		// This path does not clamp, so a negative snap limit in the array is stored as is.
		snapLimit = (int) inOptions[7];
		// Colors here are taken as Java ARGB ints with no ini conversion, matching what getOptions
		// emits.
		boardColor = (int) inOptions[8];
		componentColor = (int) inOptions[9];
		defaultUnit = (int) inOptions[10];
		defaultBoardThickness = inOptions[11];
		defaultComponentHeight = inOptions[12];
		// Any value above zero means true, so 1.0 is true while 0.0, negatives and NaN are false.
		propagatePage = inOptions[13] > 0.0D ? true : false;
		propagateLayer = inOptions[14] > 0.0D ? true : false;
		tooltipEnabled = inOptions[15] > 0.0D ? true : false;
		crossProbeAction = (int) inOptions[16];
		return true;
	}

	/**.
	 * @return a table storing the options of this
	 */
	public double[] getOptions() {
		double[] options;
		options = new double[NB_LOCAL_ENTRIES];
		// Every int fits exactly in a double, so a getOptions followed by setOptions restores the
		// same ints. For example, -256 becomes -256.0 and casts back to -256.
		options[0] = (double) selectionHighlight;
		options[1] = unselectedDimLevel;
		options[2] = (double) selectionColor;
		options[3] = (double) measureColor;
		options[4] = (double) firstSetColor;
		options[5] = (double) secondSetColor;
		options[6] = (double) snapRadius;
		options[7] = (double) snapLimit;
		options[8] = (double) boardColor;
		options[9] = (double) componentColor;
		options[10] = (double) defaultUnit;
		options[11] = defaultBoardThickness;
		options[12] = defaultComponentHeight;
		// Booleans are encoded as 1.0 or 0.0, which setOptions reads back with its
		// greater-than-zero test.
		options[13] = propagatePage ? 1.0D : 0.0D;
		options[14] = propagateLayer ? 1.0D : 0.0D;
		options[15] = tooltipEnabled ? 1.0D : 0.0D;
		options[16] = (double) crossProbeAction;
		return options;
	}


}
