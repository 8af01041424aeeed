package com.melsanor.common;

import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.util.Profile;
import com.melsanor.util.Util;

import java.awt.Color;

/**
 * The colours of the 3D views (packed RGB values), kept in the Options profile section as Windows
 * RGB values. The slot indexes are the constants below.
 */
public class SMColorsConfiguration {
	public static final String SECTION_SM_OPTIONS = "Options";

	public static final int BACKGROUND = 0;
	public static final int ENTITY_DEFAULT = 1;
	public static final int SELECTION = 2;
	public static final int SECTION_EDGES = 3;
	public static final int HIGHLIGHT = 4;
	public static final int SECTION_FILL = 5;
	public static final int MEASURE = 6;
	public static final int VERTEX = 7;
	public static final int EDGE = 8;
	public static final int FACE = 9;
	public static final int MINDIST_SET1 = 10;
	public static final int MINDIST_SET2 = 11;
	public static final int NB_COLORS = 12;

	/** The profile entry of each slot. */
	public static final String[] ENTRIES = { "3DColorBackground", "3DColorEntity", "3DColorSelection",
			"3DColorSectionEdges", "3DColorHighlight", "3DColorSectionFill", "3DColorMeasure", "3DColorVertex",
			"3DColorEdge", "3DColorFace", "3DColorMinDistSet1", "3DColorMinDistSet2" };

	/**
	 * The default of each slot, in slot order; DEFAULTS, ENTRIES and the slot constants must all
	 * have NB_COLORS elements in the same order.
	 */
	private static final Color[] DEFAULTS = { Color.lightGray, Color.gray, Color.yellow, Color.black,
			Color.orange, Color.darkGray, Color.red, Color.magenta, Color.cyan, Color.green, Color.blue,
			Color.cyan };

	private int[] colors = new int[NB_COLORS];

	public SMColorsConfiguration() {
		for (int i = 0; i < NB_COLORS; i++)
			colors[i] = DEFAULTS[i].getRGB();
	}

	/**
	 * colors is already allocated by its field initializer when copy fills it; the defaults of the
	 * no-argument constructor are not applied here.
	 */
	public SMColorsConfiguration(SMColorsConfiguration configuration) {
		copy(configuration);
	}

	/** The colour of the slot as set in the profile, or its default. */
	public static Color getColor(Profile profile, int index) {
		// Works without an instance: the fallback is the slot's default from DEFAULTS, not any
		// colour set on a configuration object.
		return new Color(Util.winToJRGB(profile.getInteger(SECTION_SM_OPTIONS, ENTRIES[index],
				Util.jToWinRGB(DEFAULTS[index]))));
	}

	public int getColor(int index) {
		return colors[index];
	}

	public void setColor(int index, int rgb) {
		colors[index] = rgb;
	}

	public void copy(SMColorsConfiguration configuration) {
		System.arraycopy(configuration.colors, 0, colors, 0, NB_COLORS);
	}

	/** Reads the colours; a colour missing from the profile keeps its value. */
	public boolean readProfile(Profile profile) {
		// The current colour, converted to a Windows value, is the default; the value read is
		// converted back to Java RGB. Passing it through Color makes the alpha opaque.
		for (int i = 0; i < NB_COLORS; i++)
			colors[i] = new Color(Util.winToJRGB(profile.getInteger(SECTION_SM_OPTIONS, ENTRIES[i],
					Util.jToWinRGB(colors[i])))).getRGB();
		return true;
	}

	public WIN_INIENTRY[] getProfile() {
		WIN_INIENTRY[] entries = new WIN_INIENTRY[NB_COLORS];
		for (int i = 0; i < NB_COLORS; i++)
			entries[i] = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRIES[i], Util.jToWinRGB(colors[i]));
		return entries;
	}

	/** Whether the views must be drawn again for the other colours: any colour differs. */
	public boolean needUpdates(SMColorsConfiguration configuration) {
		return !equals(configuration);
	}

	public boolean equals(SMColorsConfiguration configuration) {
		if (configuration == null)
			return false;
		// Only the low 24 bits are compared, so colours that differ only in alpha count as equal.
		for (int i = 0; i < NB_COLORS; i++)
			if ((colors[i] & 0xFFFFFF) != (configuration.colors[i] & 0xFFFFFF))
				return false;
		return true;
	}
}
