package com.melsanor.common;

import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.util.Profile;
import com.melsanor.util.Util;

import java.awt.Color;

/**
 * The background colours of the views, one slot per kind of document (1: 2D drawings, 6: ECAD
 * designs), kept in the Options profile section as Windows RGB values (BACKGROUND_COLOR0 ...).
 */
public class BackgroundColorConfiguration {
	public static final String SECTION_OPTIONS = "Options";
	public static final String ENTRY_BACKGROUND = "BACKGROUND_COLOR";
	/**
	 * Slots 0 to 7; another index in getColor or setColor throws ArrayIndexOutOfBoundsException.
	 */
	public static final int NB_COLORS = 8;
	public static final int ECAD = 6;

	private Color[] colors = new Color[NB_COLORS];

	/** White backgrounds, black for ECAD designs. */
	public BackgroundColorConfiguration() {
		for (int i = 0; i < NB_COLORS; i++)
			colors[i] = Color.white;
		colors[ECAD] = Color.black;
	}

	/**
	 * Copies the colour references; Color objects are immutable, so the two configurations stay
	 * independent.
	 */
	public BackgroundColorConfiguration(BackgroundColorConfiguration configuration) {
		System.arraycopy(configuration.colors, 0, colors, 0, NB_COLORS);
	}

	public Color getColor(int index) {
		return colors[index];
	}

	public void setColor(int index, Color color) {
		colors[index] = color;
	}

	/** Reads the colours; a colour missing from the profile keeps its value. */
	public void setProfile(Profile profile) {
		// Entry names are BACKGROUND_COLOR0 to BACKGROUND_COLOR7; the default is the current
		// colour in Windows RGB, so a missing entry leaves it unchanged.
		for (int i = 0; i < NB_COLORS; i++)
			colors[i] = new Color(Util.winToJRGB(profile.getInteger(SECTION_OPTIONS, ENTRY_BACKGROUND + i,
					Util.jToWinRGB(colors[i]))));
	}

	public WIN_INIENTRY[] getProfile() {
		WIN_INIENTRY[] entries = new WIN_INIENTRY[NB_COLORS];
		for (int i = 0; i < NB_COLORS; i++)
			entries[i] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_BACKGROUND + i, Util.jToWinRGB(colors[i]));
		return entries;
	}

	/**
	 * An overload, not Object.equals: collections and hashCode never use it. Stops at the first
	 * slot that differs.
	 */
	public boolean equals(BackgroundColorConfiguration configuration) {
		for (int i = 0; i < NB_COLORS; i++)
			if (!colors[i].equals(configuration.colors[i]))
				return false;
		return true;
	}
}
