/*
 * Holds the per-category display settings for PMI items: a boolean tree flag and an integer view
 * code for each of the 13 categories, plus a maximum item count. Both arrays are indexed by the
 * category constants. setProfile fills every entry from the "PMI" section of a Profile, and
 * writeProfile stores the flags and codes back under the same keys. The copy constructor and the
 * array getters copy values element by element, so a caller never holds the arrays this object
 * uses internally.
 */
package com.melsanor.common;

import com.melsanor.util.Profile;

public class PMIProfile
{
	/**
	 * Section name used for every key that setProfile reads and writeProfile writes.
	 */
	public final static String SECTION_PMI = "PMI";
	/**
	 * These strings are the stored key names for the tree flags. Changing one means setProfile no
	 * longer finds values saved under the old name and falls back to true for that category.
	 */
	public final static String COORDINATE_SYSTEM_TREE_VIS = "COORDINATE_SYSTEM_TREE_VIS";
	public final static String DAUTER_FEATURE_SYMBOL_TREE_VIS = "DAUTER_FEATURE_SYMBOL_TREE_VIS";
	public final static String DATUM_TARGET_TREE_VIS = "DATUM_TARGET_TREE_VIS";
	public final static String DIMENSION_TREE_VIS = "DIMENSION_TREE_VIS";
	public final static String FEATURE_CONTROL_FRAME_TREE_VIS = "FEATURE_CONTROL_FRAME_TREE_VIS";
	public final static String LINE_WELD_TREE_VIS = "LINE_WELD_TREE_VIS";
	public final static String LOCATOR_TREE_VIS = "LOCATOR_TREE_VIS";
	public final static String MEASUREMENT_POINT_TREE_VIS = "MEASUREMENT_POINT_TREE_VIS";
	public final static String NOTE_TREE_VIS = "NOTE_TREE_VIS";
	public final static String REFERENCE_GEOMETRY_TREE_VIS = "REFERENCE_GEOMETRY_TREE_VIS";
	public final static String SPOT_WELD_TREE_VIS = "SPOT_WELD_TREE_VIS";
	public final static String SURFACE_FINISH_TREE_VIS = "SURFACE_FINISH_TREE_VIS";
	public final static String WIRE_TREE_VIS = "WIRE_TREE_VIS";
	
	/**
	 * Key names for the view codes, stored as integers holding one of the VISIBILITY_* values.
	 */
	public final static String COORDINATE_SYSTEM_VIEW_VIS = "COORDINATE_SYSTEM_VIEW_VIS";
	public final static String DAUTER_FEATURE_SYMBOL_VIEW_VIS = "DAUTER_FEATURE_SYMBOL_VIEW_VIS";
	public final static String DATUM_TARGET_VIEW_VIS = "DATUM_TARGET_VIEW_VIS";
	public final static String DIMENSION_VIEW_VIS = "DIMENSION_VIEW_VIS";
	public final static String FEATURE_CONTROL_FRAME_VIEW_VIS = "FEATURE_CONTROL_FRAME_VIEW_VIS";
	public final static String LINE_WELD_VIEW_VIS = "LINE_WELD_VIEW_VIS";
	public final static String LOCATOR_VIEW_VIS = "LOCATOR_VIEW_VIS";
	public final static String MEASUREMENT_POINT_VIEW_VIS = "MEASUREMENT_POINT_VIEW_VIS";
	public final static String NOTE_VIEW_VIS = "NOTE_VIEW_VIS";
	public final static String REFERENCE_GEOMETRY_VIEW_VIS = "REFERENCE_GEOMETRY_VIEW_VIS";
	public final static String SPOT_WELD_VIEW_VIS = "SPOT_WELD_VIEW_VIS";
	public final static String SURFACE_FINISH_VIEW_VIS = "SURFACE_FINISH_VIEW_VIS";
	public final static String WIRE_VIEW_VIS = "WIRE_VIEW_VIS";
	
	/**
	 * Key for the maximum count. Only setProfile reads it; writeProfile does not store it.
	 */
	public final static String MAX_NUM_PMIS = "MAX_NUM_PMIS";
	
	/**
	 * Category indices into both treeVisibility and viewVisibility. TOTAL sizes the arrays and
	 * must stay one above the last index. A new category also needs its own keys and a line in
	 * both setProfile and writeProfile.
	 */
	public final static int COORDINATE_SYSTEM = 0;
	public final static int DATUM_FEATURE_SYMBOL = 1;
	public final static int DATUM_TARGET = 2;
	public final static int DIMENSION = 3;
	public final static int FEATURE_CONTROL_FRAME = 4;
	public final static int LINE_WELD = 5;
	public final static int LOCATOR = 6;
	public final static int MEASUREMENT_POINT = 7;
	public final static int NOTE = 8;
	public final static int REFERENCE_GEOMETRY = 9;
	public final static int SPOT_WELD = 10;
	public final static int SURFACE_FINISH = 11;
	public final static int WIRE = 12;
	public final static int TOTAL = 13;

	/**
	 * View visibility codes. Nothing here checks stored or passed values against this set, so any
	 * integer is kept as given.
	 */
	public final static int VISIBILITY_ON = 1;
	public final static int VISIBILITY_OFF = 0;
	public final static int VISIBILITY_DEFAULT = 2;
	public final static int VISIBILITY_NO_ITEMS = 3;
	
	/**
	 * Used both at construction and as the fallback when the profile has no MAX_NUM_PMIS entry.
	 */
	public final static int DEF_MAX_NUM_PMIS = 200;
	
	/**
	 * Indexed by category; true means the category is shown.
	 */
	private boolean[] treeVisibility;
	private int[] viewVisibility;
	private int maxNumPMIs;
	
	/**
	 * Starts with every category visible in the tree and at VISIBILITY_DEFAULT in the view, with a
	 * maximum count of 200.
	 */
	public PMIProfile()
	{
		maxNumPMIs = DEF_MAX_NUM_PMIS;
		treeVisibility = new boolean[TOTAL];
		viewVisibility = new int[TOTAL];
		
		for(int i=0;i<TOTAL;i++)
		{
			treeVisibility[i] = true;
			viewVisibility[i] = VISIBILITY_DEFAULT;
		}
	}
	
	/**
	 * this() runs first to allocate arrays of length TOTAL. The values are then copied from the
	 * getters' fresh arrays, so the two profiles never share storage. A null argument throws
	 * NullPointerException.
	 */
	public PMIProfile(PMIProfile profile)
	{
		this();
		boolean[] temp0 = profile.getTreeVisibility();
		int[] temp1 = profile.getViewVisibility();
		
		// For any PMIProfile the source length is TOTAL, because its arrays are created once in
		// the constructor and are never replaced.
		for(int i=0;i<temp0.length;i++)
		{
			treeVisibility[i] = temp0[i];
			viewVisibility[i] = temp1[i];
		}
		
		maxNumPMIs = profile.getMaxNumPMIs();
	}
	
	/**
	 * Overwrites every category and the maximum count, passing the same defaults as the
	 * no-argument constructor. Settings changed earlier on this object therefore do not survive
	 * for keys that p lacks.
	 */
	public void setProfile(Profile p)
	{
		treeVisibility[COORDINATE_SYSTEM] = p.getBoolean(SECTION_PMI, COORDINATE_SYSTEM_TREE_VIS, true);
		treeVisibility[DATUM_FEATURE_SYMBOL] = p.getBoolean(SECTION_PMI, DAUTER_FEATURE_SYMBOL_TREE_VIS, true);
		treeVisibility[DATUM_TARGET] = p.getBoolean(SECTION_PMI, DATUM_TARGET_TREE_VIS, true);
		treeVisibility[DIMENSION] = p.getBoolean(SECTION_PMI, DIMENSION_TREE_VIS, true);
		treeVisibility[FEATURE_CONTROL_FRAME] = p.getBoolean(SECTION_PMI, FEATURE_CONTROL_FRAME_TREE_VIS, true);
		treeVisibility[LINE_WELD] = p.getBoolean(SECTION_PMI, LINE_WELD_TREE_VIS, true);
		treeVisibility[LOCATOR] = p.getBoolean(SECTION_PMI, LOCATOR_TREE_VIS, true);
		treeVisibility[MEASUREMENT_POINT] = p.getBoolean(SECTION_PMI, MEASUREMENT_POINT_TREE_VIS, true);
		treeVisibility[NOTE] = p.getBoolean(SECTION_PMI, NOTE_TREE_VIS, true);
		treeVisibility[REFERENCE_GEOMETRY] = p.getBoolean(SECTION_PMI, REFERENCE_GEOMETRY_TREE_VIS, true);
		treeVisibility[SPOT_WELD] = p.getBoolean(SECTION_PMI, SPOT_WELD_TREE_VIS, true);
		treeVisibility[SURFACE_FINISH] = p.getBoolean(SECTION_PMI, SURFACE_FINISH_TREE_VIS, true);
		treeVisibility[WIRE] = p.getBoolean(SECTION_PMI, WIRE_TREE_VIS, true);
		
		viewVisibility[COORDINATE_SYSTEM] = p.getInteger(SECTION_PMI, COORDINATE_SYSTEM_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[DATUM_FEATURE_SYMBOL] = p.getInteger(SECTION_PMI, DAUTER_FEATURE_SYMBOL_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[DATUM_TARGET] = p.getInteger(SECTION_PMI, DATUM_TARGET_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[DIMENSION] = p.getInteger(SECTION_PMI, DIMENSION_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[FEATURE_CONTROL_FRAME] = p.getInteger(SECTION_PMI, FEATURE_CONTROL_FRAME_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[LINE_WELD] = p.getInteger(SECTION_PMI, LINE_WELD_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[LOCATOR] = p.getInteger(SECTION_PMI, LOCATOR_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[MEASUREMENT_POINT] = p.getInteger(SECTION_PMI, MEASUREMENT_POINT_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[NOTE] = p.getInteger(SECTION_PMI, NOTE_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[REFERENCE_GEOMETRY] = p.getInteger(SECTION_PMI, REFERENCE_GEOMETRY_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[SPOT_WELD] = p.getInteger(SECTION_PMI, SPOT_WELD_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[SURFACE_FINISH] = p.getInteger(SECTION_PMI, SURFACE_FINISH_VIEW_VIS, VISIBILITY_DEFAULT);
		viewVisibility[WIRE] = p.getInteger(SECTION_PMI, WIRE_VIEW_VIS, VISIBILITY_DEFAULT);
		
		maxNumPMIs = p.getInteger(SECTION_PMI, MAX_NUM_PMIS, DEF_MAX_NUM_PMIS);
	}
	
	/**
	 * Writes 13 boolean tree entries followed by 13 integer view entries, all under SECTION_PMI.
	 * maxNumPMIs is not among them.
	 */
	public void writeProfile(Profile p)
	{
		p.addBoolean(SECTION_PMI, COORDINATE_SYSTEM_TREE_VIS, treeVisibility[COORDINATE_SYSTEM]);
		p.addBoolean(SECTION_PMI, DAUTER_FEATURE_SYMBOL_TREE_VIS, treeVisibility[DATUM_FEATURE_SYMBOL]);
		p.addBoolean(SECTION_PMI, DATUM_TARGET_TREE_VIS, treeVisibility[DATUM_TARGET]);
		p.addBoolean(SECTION_PMI, DIMENSION_TREE_VIS, treeVisibility[DIMENSION]);
		p.addBoolean(SECTION_PMI, FEATURE_CONTROL_FRAME_TREE_VIS, treeVisibility[FEATURE_CONTROL_FRAME]);
		p.addBoolean(SECTION_PMI, LINE_WELD_TREE_VIS, treeVisibility[LINE_WELD]);
		p.addBoolean(SECTION_PMI, LOCATOR_TREE_VIS, treeVisibility[LOCATOR]);
		p.addBoolean(SECTION_PMI, MEASUREMENT_POINT_TREE_VIS, treeVisibility[MEASUREMENT_POINT]);
		p.addBoolean(SECTION_PMI, NOTE_TREE_VIS, treeVisibility[NOTE]);
		p.addBoolean(SECTION_PMI, REFERENCE_GEOMETRY_TREE_VIS, treeVisibility[REFERENCE_GEOMETRY]);
		p.addBoolean(SECTION_PMI, SPOT_WELD_TREE_VIS, treeVisibility[SPOT_WELD]);
		p.addBoolean(SECTION_PMI, SURFACE_FINISH_TREE_VIS, treeVisibility[SURFACE_FINISH]);
		p.addBoolean(SECTION_PMI, WIRE_TREE_VIS, treeVisibility[WIRE]);
		p.addInteger(SECTION_PMI, COORDINATE_SYSTEM_VIEW_VIS, viewVisibility[COORDINATE_SYSTEM]);
		p.addInteger(SECTION_PMI, DAUTER_FEATURE_SYMBOL_VIEW_VIS, viewVisibility[DATUM_FEATURE_SYMBOL]);
		p.addInteger(SECTION_PMI, DATUM_TARGET_VIEW_VIS, viewVisibility[DATUM_TARGET]);
		p.addInteger(SECTION_PMI, DIMENSION_VIEW_VIS, viewVisibility[DIMENSION]);
		p.addInteger(SECTION_PMI, FEATURE_CONTROL_FRAME_VIEW_VIS, viewVisibility[FEATURE_CONTROL_FRAME]);
		p.addInteger(SECTION_PMI, LINE_WELD_VIEW_VIS, viewVisibility[LINE_WELD]);
		p.addInteger(SECTION_PMI, LOCATOR_VIEW_VIS, viewVisibility[LOCATOR]);
		p.addInteger(SECTION_PMI, MEASUREMENT_POINT_VIEW_VIS, viewVisibility[MEASUREMENT_POINT]);
		p.addInteger(SECTION_PMI, NOTE_VIEW_VIS, viewVisibility[NOTE]);
		p.addInteger(SECTION_PMI, REFERENCE_GEOMETRY_VIEW_VIS, viewVisibility[REFERENCE_GEOMETRY]);
		p.addInteger(SECTION_PMI, SPOT_WELD_VIEW_VIS, viewVisibility[SPOT_WELD]);
		p.addInteger(SECTION_PMI, SURFACE_FINISH_VIEW_VIS, viewVisibility[SURFACE_FINISH]);
		p.addInteger(SECTION_PMI, WIRE_VIEW_VIS, viewVisibility[WIRE]);
	}
	
	/**
	 * Returns a new array, so edits to it have no effect until they are passed back through
	 * setTreeVisibility.
	 */
	public boolean[] getTreeVisibility()
	{
		boolean[] copy = new boolean[treeVisibility.length];
		for(int i=0;i<treeVisibility.length;i++)
			copy[i] = treeVisibility[i];
		
		return copy;
	}
	
	/**
	 * Copies visibility.length entries starting at index 0. An array of length 3 updates only
	 * COORDINATE_SYSTEM, DATUM_FEATURE_SYMBOL and DATUM_TARGET. A length above TOTAL throws
	 * ArrayIndexOutOfBoundsException once i reaches 13, after the first 13 entries have already
	 * been written.
	 */
	public void setTreeVisibility(boolean[] visibility)
	{
		for(int i=0;i<visibility.length;i++)
			treeVisibility[i] = visibility[i];
	}
	
	/**
	 * Returns a new array with the same length and values as viewVisibility.
	 */
	public int[] getViewVisibility()
	{
		int[] copy = new int[viewVisibility.length];
		for(int i=0;i<viewVisibility.length;i++)
			copy[i] = viewVisibility[i];
		
		return copy;
	}
	
	/**
	 * Same partial-copy rules as setTreeVisibility: a shorter array updates only the leading
	 * categories, and a longer one throws at index 13. The values are taken as given, without
	 * checking that they are VISIBILITY_* codes.
	 */
	public void setViewVisibility(int[] visibility)
	{
		for(int i=0;i<visibility.length;i++)
			viewVisibility[i] = visibility[i];
	}
	
	/**
	 * Returns 200 unless the value was loaded by setProfile or copied from another profile.
	 */
	public int getMaxNumPMIs()
	{
		return maxNumPMIs;
	}
}
