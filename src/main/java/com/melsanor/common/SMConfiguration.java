package com.melsanor.common;

import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.util.Profile;

/**
 * This class stores the display configuration parameters and controls
 * the initialization of those parameters.
 */
public class SMConfiguration {
/**
 * Every entry of this class is read from and written to this profile section.
 */
public static final String SECTION_SM_OPTIONS = "Options";
// entry items
public static final String ENTRY_SHADING = "SmoothShading";
public static final String ENTRY_BF_REMOVAL = "BackFaceRemoval";
public static final String ENTRY_LINE_STYLE = "3DLineStyle";
public static final String ENTRY_HID_LINE = "HiddenLinePrecise";
public static final String ENTRY_SHOW_AXES = "ShowGlobalAxes";
public static final String ENTRY_TRISTRIP = "TriStrip";
public static final String ENTRY_DYN_RENDER = "DynamicRendering";
public static final String ENTRY_SEL_HIGHLT = "SelectionHighLight";
public static final String ENTRY_NB_DIGITS = "DigitsNumber";
public static final String ENTRY_NB_INTEGRAL_DIGITS = "IntegralDigitsNumber";
public static final String ENTRY_DEF_MESH = "DefaultMeshResolution";
public static final String ENTRY_LOAD_MESH = "LoadFacetedData";
public static final String ENTRY_LOADER_MNGR = "3DPolicyManager";
public static final String ENTRY_DEF_UNIT = "DefaultModelUnit";
public static final String ENTRY_PREF_FRAME_RATE = "PreferredFrameRate";
public static final String ENTRY_INITIAL_VISIBILITY = "InitialVisibility";
public static final String ENTRY_DEF_MANIP = "ManipulatorAlignwithUCS";
public static final String ENTRY_INITIAL_EXPANDTREELEVEL = "ExpandTreeLevel";
public static final String ENTRY_PMI_RENDERING = "PmiTextRenderingStyle";
// initial visibility modes
public static final int DEFAULTVISIBILITY = 0;
public static final int ALLVISIBLE = 1;
public static final int ALLINVISIBLE = 2;

public static final int BBOX_HIGHLIGHT = 0;
public static final int ENTCOLOR_HIGHLIGHT = 1;

public static final int PMIRENDERMODE_NATIVE = 0;
public static final int PMIRENDERMODE_3D = 1;
public static final int PMIRENDERMODE_2D = 2;

/**
 * These indexes serve both as positions in the getOptions/setOptions array and as the option
 * selector for readProfile and getProfile(int), so the two encodings always agree.
 */
public static final int SHADING = 0;
public static final int BACKFACE = 1;
public static final int HIDDENLINE = 2;
public static final int SHOWAXES = 3;
public static final int RENDERING = 4;
public static final int SELECT_HIGHLT = 5;
public static final int MESHRESOL = 6;
public static final int NBDIGITS = 7;
public static final int DEFUNIT = 8;
public static final int DYNLOADMANAGER = 9;
public static final int MESHDATA = 10;
public static final int INITIALVISIBILITY = 11;
public static final int PREFFRAMERATE = 12;
public static final int TRISTRIP = 13;
public static final int LINESTYLE = 14;
public static final int MANIPALIGNWITHUCS = 15;
public static final int TREEMODELTREE = 16;
public static final int PMI_RENDERING_STYLE = 17;
/**
 * Keep the index constants 0 to 17 contiguous and this count equal to their number: it sizes the
 * getOptions array, bounds the setProfile and getProfile loops, and is the minimum length
 * setOptions accepts. A new option needs a new index here plus a case in readProfile,
 * getProfile(int), getOptions and setOptions.
 */
public static final int NB_LOCAL_ENTRIES = 18;

// default value definition, used when either the profile is not available or
// a certain parameter is not specified in the profile.
public static final boolean DEF_SHADING = true;
public static final boolean DEF_BACKFACE = false;
public static final boolean DEF_LINESTYLE = false;
public static final boolean DEF_HIDDENLINE = false;
public static final boolean DEF_SHOWAXES = true;
public static final boolean DEF_TRISTRIP = true;
public static final boolean DEF_MESHDATA = false;
public static final boolean DEF_DYNLOADMANAGER = true;
public static final boolean DEF_MANIPALIGNWITHUCS = false;
public static final int DEF_TREEMODELTREE = 3;
public static final int DEF_RENDERING = 5;
public static final int DEF_SELECT_HIGHLT = BBOX_HIGHLIGHT;
public static final int DEF_MESHRESOL = 2;
public static final int DEF_NBDIGITS = 6;
public static final int DEF_NB_INTEGRAL_DIGITS = 5;
public static final int DEF_UNIT = 1;
public static final int DEF_INITIALVISIBILITY = DEFAULTVISIBILITY;
public static final int DEF_PREFFRAMERATE = 0;

private boolean smoothShading;
private boolean backFaceRemoval;
private boolean lineStyleEnabled;
private boolean hiddenLinePrecise;
private boolean axesShow;
private boolean triStripEnabled;
private boolean loadMesh;
private boolean dynamicLoadManager;
private int expandTreeLevel;
private boolean manipulatorAlignedWithCurUCS;
/**
 * Holds one of DEFAULTVISIBILITY, ALLVISIBLE or ALLINVISIBLE.
 */
private int initialVisibility;
private int dynRendering;
/**
 * Holds BBOX_HIGHLIGHT or ENTCOLOR_HIGHLIGHT.
 */
private int selHighlight;           // 0 = Bounding box, 1 = Entity color
private int defMeshRes;
private int digitNumber;            // number of digits
private int defaultUnit;
private int preferredFrameRate;
/**
 * Holds one of the PMIRENDERMODE_ values.
 */
private int pmiRenderingStyle;

private SMColorsConfiguration colorProfile;

/**
 * Creates a Solid Modeling configuration.
 */
public SMConfiguration() {
  // Builds a fresh color configuration, so every default-constructed instance owns its own colors.
  this(new SMColorsConfiguration());
}

/**
 * Creates a Solid Modeling configuration.
 * @param sm the solid modeling configuration used for the initialization.
 */
public SMConfiguration(SMConfiguration sm) {
  this.setSmoothShading(sm.isSmoothShading());
  this.setBackFaceRemoval(sm.isBackFaceRemoval());
  this.enableLineStyle(sm.isLineStyleEnabled());
  this.setHiddenLinePrecise(sm.isHiddenLinePrecise());
  this.setAxesShow(sm.isAxesShow());
  this.enableTriStrip(sm.isTriStripEnabled());
  this.setDynRendering(sm.getDynRendering());
  this.setSelHighlight(sm.getSelHighlight());
  this.setDefMeshRes(sm.getDefMeshRes());
  this.setDigitNumber(sm.getDigitNumber());
  this.setLoadMesh(sm.isLoadMesh());
  this.setDynamicLoadManager(sm.isDynamicLoadManager());
  this.setManipulatorAlignedWithCurUCS(sm.isManipulatorAlignedwithCurUCS());
  this.setExpandTreeLevel(sm.getExpandTreeLevel());
  this.setInitialVisibility(sm.getInitialVisibility());
  this.setPreferredFrameRate(sm.getPreferredFrameRate());
  this.setDefaultUnit(sm.getDefaultUnit());
  if (sm.getColorProfile() != null)
    colorProfile = new SMColorsConfiguration(sm.getColorProfile());
  else
    colorProfile = new SMColorsConfiguration();
  // The color profile is deep-copied, or replaced by a fresh default when the source has none, so
  // the new instance never shares colors with sm.
  setPmiRenderingStyle(sm.getPmiRenderingStyle());
}

/**
 * Creates a Solid Modeling configuration with default display parameters.
 * @param cfg the color configuration to be used.
 */
public SMConfiguration(SMColorsConfiguration cfg) {
  this.setSmoothShading(DEF_SHADING);
  this.setBackFaceRemoval(DEF_BACKFACE);
  this.enableLineStyle(DEF_LINESTYLE);
  this.setHiddenLinePrecise(DEF_HIDDENLINE);
  this.setAxesShow(DEF_SHOWAXES);
  this.enableTriStrip(DEF_TRISTRIP);
  this.setDynRendering(DEF_RENDERING);
  this.setSelHighlight(DEF_SELECT_HIGHLT);
  this.setDefMeshRes(DEF_MESHRESOL);
  this.setDigitNumber(DEF_NBDIGITS);
  this.setLoadMesh(DEF_MESHDATA);
  this.setDynamicLoadManager(DEF_DYNLOADMANAGER);
  this.setManipulatorAlignedWithCurUCS(DEF_MANIPALIGNWITHUCS);
  this.setExpandTreeLevel(DEF_TREEMODELTREE);
  this.setInitialVisibility(DEF_INITIALVISIBILITY);
  // The preferred frame rate and PMI rendering style are not set here, so they keep Java's zero
  // default, which equals DEF_PREFFRAMERATE and PMIRENDERMODE_NATIVE.
  this.setDefaultUnit(DEF_UNIT);
  this.setColorProfile(cfg);
}

/**
 * Gets the number of solid modeling options
 * @return the number of options
 */
protected int getOptionCount() {
  // Only the local options are counted; the color options are read and written through the color
  // configuration.
  return NB_LOCAL_ENTRIES;
}

/**
 * Gets the smooth shading.
 * @return true if enabled.
 */
public boolean isSmoothShading() {
  return smoothShading;
}

/**
 * Gets the back face removal.
 * @return true if enabled.
 */
public boolean isBackFaceRemoval() {
  return backFaceRemoval;
}

/**
 * Gets the line style mode.
 * @return true if enabled.
 */
public boolean isLineStyleEnabled() {
  return lineStyleEnabled;
}

/**
 * Gets the hidden line mode.
 * @return true if enabled.
 */
public boolean isHiddenLinePrecise() {
  return hiddenLinePrecise;
}

/**
 * Gets the axes display.
 * @return true if shown.
 */
public boolean isAxesShow() {
  return axesShow;
}

/**
 * Gets the tri strip mesh.
 * @return true if enabled.
 */
public boolean isTriStripEnabled() {
  return triStripEnabled;
}

/**
 * Gets the dynamic rendering value.
 * @return the dynamic rendering value.
 */
public int getDynRendering() {
  return dynRendering;
}

/**
 * Gets the selection highlight type.
 * @return the type of highlight
 */
public int getSelHighlight() {
  return selHighlight;
}

/**
 * Gets the default mesh resolution.
 * @return the default resolution.
 */
public int getDefMeshRes() {
  return defMeshRes;
}

/**
 * Gets the number of digits to be displayed
 * @return the maximum number of digits to be displayed.
 */
public int getDigitNumber() {
  return digitNumber;
}

/**
 * Gets the load mesh.
 * @return the value.
 */
public boolean isLoadMesh() {
  return loadMesh;
}

/**
 * Gets the dynamic load in the 3D.
 * @return true if enabled.
 */
public boolean isDynamicLoadManager() {
  return dynamicLoadManager;
}

/**
 * Gets the expand model tree level.
 * @return the expand model tree level.
 */
public int getExpandTreeLevel() {
  return expandTreeLevel;
}

/**
 * Get the manipulator Alignedwith CurUCS parameters
 */
public boolean isManipulatorAlignedwithCurUCS() {
    return manipulatorAlignedWithCurUCS;
}
/**
 * Gets the initial visibility.
 * @return the initial visibility.
 */
public int getInitialVisibility() {
  return initialVisibility;
}

/**
 * Gets the default model unit.
 * @return the default model unit.
 */
public int getDefaultUnit() {
  return defaultUnit;
}

/**
 * Gets the preferred frame rate.
 * @return the preferred frame rate.
 */
public int getPreferredFrameRate() {
  return preferredFrameRate;
}

/**
 * Gets the style that's used to render the text of PMI's.
 * @return the pmi render style.
 */
public int getPmiRenderingStyle() {
  return pmiRenderingStyle;
}

/**
 * Sets the preferred frame rate.
 * @param frameRate the preferred frame rate.
 */
public void setPreferredFrameRate(int frameRate) {
  this.preferredFrameRate = frameRate;
}

/**
 * Gets the solid modeling color configuration.
 * @return the reference to solid modeling colors configuration.
 */
public SMColorsConfiguration getColorProfile() {
  return colorProfile;
}

/**
 * Sets the Smooth Shading mode.
 * @param mode to be set
 */
public void setSmoothShading(boolean mode) {
  this.smoothShading = mode;
}

/**
 * Sets the Back Face Removal 3D display option mode.
 * @param mode to be set
 */
public void setBackFaceRemoval(boolean mode) {
  this.backFaceRemoval = mode;
}

/**
 * Sets the Line Style 3D display option mode.
 * @param mode to be set
 */
public void enableLineStyle(boolean mode) {
  this.lineStyleEnabled = mode;
}

/**
 * Sets the Hidden line mode.
 * @param mode to be set
 */
public void setHiddenLinePrecise(boolean mode) {
  this.hiddenLinePrecise = mode;
}

/**
 * Sets the Axes display mode.
 * @param mode to be set
 */
public void setAxesShow(boolean mode) {
  this.axesShow = mode;
}

/**
 * Sets the TriStrip display mode.
 * @param mode to be set
 */
public void enableTriStrip(boolean mode) {
  this.triStripEnabled = mode;
}

/**
 * Sets the dynamic rendering mode.
 * @param mode to be set
 */
public void setDynRendering(int mode) {
  this.dynRendering = mode;
}

/**
 * Sets the selection highlight type.
 * @param mode to be set
 */
public void setSelHighlight(int mode) {
  this.selHighlight = mode;
}

/**
 * Sets the default mesh resolution to be used.
 * @param defRes to be set
 */
public void setDefMeshRes(int defRes) {
  this.defMeshRes = defRes;
}

/**
 * Sets the number of digits that needs to be displayed.
 * @param number to be set
 */
public void setDigitNumber(int number) {
  digitNumber = number;
}

/**
 * Sets the load mesh.
 * @param loadMesh to be set
 */
public void setLoadMesh(boolean loadMesh) {
  this.loadMesh = loadMesh;
}

/**
 * Sets the dynamic load option.
 * @param mode to be set
 */
public void setDynamicLoadManager(boolean mode) {
  dynamicLoadManager = mode;
}

public void setManipulatorAlignedWithCurUCS(boolean mode) {
  manipulatorAlignedWithCurUCS = mode;
}
/**
 * Set the Expand Tree Level.
 * @param level to expand the Tree
 */
public void setExpandTreeLevel(int level) {
  this.expandTreeLevel = level;
}

/**
 * Sets the initial visibility of the objects.
 * @param visibility to be set
 */
public void setInitialVisibility(int visibility) {
  this.initialVisibility = visibility;
}

/**
 * Sets the default model unit.
 * @param unit to be set
 */
public void setDefaultUnit(int unit) {
  this.defaultUnit = unit;
}

/**
 * Sets the solid modeling color profile.
 * @param profile to be set
 */
public void setColorProfile(SMColorsConfiguration profile) {
  this.colorProfile = profile;
}

/**
 * Set the style that's used to render the text of the PMI's.
 * the values are defined by PMIRENDERMODE_*
 *
 * @param style the rendering style to be set
 */
public void setPmiRenderingStyle(int style) {
  this.pmiRenderingStyle = style;
}

/**
 * Compares the discrete values of two different solid modeling configurations.
 * @param cfg the reference configuration
 * @return true if both configurations are same.
 */
public boolean equals(SMConfiguration cfg) {
  if (cfg == null) {
    return false;
  }

  return isSmoothShading() == cfg.isSmoothShading() &&
         isBackFaceRemoval() == cfg.isBackFaceRemoval() &&
         isLineStyleEnabled() == cfg.isLineStyleEnabled() &&
         isHiddenLinePrecise() == cfg.isHiddenLinePrecise() &&
         isAxesShow() == cfg.isAxesShow() &&
         isTriStripEnabled() == cfg.isTriStripEnabled() &&
         getDynRendering() == cfg.getDynRendering()&&
         getSelHighlight() == cfg.getSelHighlight() &&
         getDefMeshRes() == cfg.getDefMeshRes() &&
         getDigitNumber() == cfg.getDigitNumber() &&
         getDefaultUnit() == cfg.getDefaultUnit() &&
         isLoadMesh() == cfg.isLoadMesh() &&
         isDynamicLoadManager() == cfg.isDynamicLoadManager() &&
         isManipulatorAlignedwithCurUCS() == cfg.isManipulatorAlignedwithCurUCS() &&
         getExpandTreeLevel() == cfg.getExpandTreeLevel() &&
         getInitialVisibility() == cfg.getInitialVisibility() &&
         getPreferredFrameRate() == cfg.getPreferredFrameRate() &&
         getPmiRenderingStyle() == cfg.getPmiRenderingStyle() &&
         getColorProfile().equals(cfg.getColorProfile());
}

/**
 * Copy everything from a source display option to the current configuration.
 * @param cfg the source display configuration to be copied from.
 * @return true if success.
 */
public boolean copy(SMConfiguration cfg) {
  this.setSmoothShading(cfg.isSmoothShading());
  this.setBackFaceRemoval(cfg.isBackFaceRemoval());
  this.enableLineStyle(cfg.isLineStyleEnabled());
  this.setHiddenLinePrecise(cfg.isHiddenLinePrecise());
  this.setAxesShow(cfg.isAxesShow());
  this.enableTriStrip(cfg.isTriStripEnabled());
  this.setDynRendering(cfg.getDynRendering());
  this.setSelHighlight(cfg.getSelHighlight());
  this.setDefMeshRes(cfg.getDefMeshRes());
  this.setDigitNumber(cfg.getDigitNumber());
  this.setLoadMesh(cfg.isLoadMesh());
  this.setDynamicLoadManager(cfg.isDynamicLoadManager());
  this.setInitialVisibility(cfg.getInitialVisibility());
  this.setPreferredFrameRate(cfg.getPreferredFrameRate());
  this.setManipulatorAlignedWithCurUCS(cfg.isManipulatorAlignedwithCurUCS());
  this.setExpandTreeLevel(cfg.getExpandTreeLevel());
  this.setDefaultUnit(cfg.getDefaultUnit());
  this.setPmiRenderingStyle(cfg.getPmiRenderingStyle());
  // copies the color information
  this.getColorProfile().copy(cfg.getColorProfile());
  return true;
}

/**
 * Checks whether the given configuration differs in a property that
 * requires a display update.
 * @return true if the change requires an update.
 */
public boolean needUpdates(SMConfiguration cfg) {
  return (isSmoothShading() != cfg.isSmoothShading() ||
          isBackFaceRemoval() != cfg.isBackFaceRemoval() ||
          isLineStyleEnabled() != cfg.isLineStyleEnabled() ||
          isHiddenLinePrecise() != cfg.isHiddenLinePrecise() ||
          isAxesShow() != cfg.isAxesShow() ||
          getColorProfile().needUpdates(cfg.getColorProfile()));
}

/**
 *  Sets the display options attributes
 */
public boolean setProfile(Profile profile) {
  // Every option is read even after one fails; the result is false if any local or color read
  // failed.
  boolean bResult = true;
  // Reads the local options
  for (int i = 0; i < getOptionCount(); ++i) {
    if (readProfile(profile, i) == false)
      bResult = false;
  }
  // reads the color options
  if (getColorProfile().readProfile(profile) == false)
    bResult = false;
  return bResult;
}


/**
 * Gets the list of options
 */
public int[] getOptions() {
  // Booleans are stored as 1 or 0 and integers as they are, each at its index constant. Example:
  // defaults give list[SHADING] = 1, list[BACKFACE] = 0, list[RENDERING] = 5.
  int list[] = new int[NB_LOCAL_ENTRIES];
  list[SHADING] = (isSmoothShading() ? 1 : 0);
  list[BACKFACE] = (isBackFaceRemoval() ? 1 : 0);
  list[HIDDENLINE] = (isHiddenLinePrecise() ? 1 : 0);
  list[SHOWAXES] = (isAxesShow() ? 1 : 0);
  list[RENDERING] = getDynRendering();
  list[SELECT_HIGHLT] = getSelHighlight();
  list[MESHRESOL] = getDefMeshRes();
  list[NBDIGITS] = getDigitNumber();
  list[DEFUNIT] = getDefaultUnit();

  list[DYNLOADMANAGER] = (isDynamicLoadManager() ? 1 : 0);
  list[MANIPALIGNWITHUCS] = isManipulatorAlignedwithCurUCS() ? 1 : 0;
  list[TREEMODELTREE] = getExpandTreeLevel();

  list[MESHDATA] = (isLoadMesh() ? 1 : 0);
  list[INITIALVISIBILITY] = getInitialVisibility();
  list[PREFFRAMERATE] = getPreferredFrameRate();
  list[TRISTRIP] = (isTriStripEnabled() ? 1 : 0);
  list[LINESTYLE] = (isLineStyleEnabled() ? 1 : 0);
  list[PMI_RENDERING_STYLE] = getPmiRenderingStyle();
  return list;
}

/**
 * Sets the given list of options
 */
public boolean setOptions(int[] list) {
  // A null or short array leaves every option unchanged; longer arrays are accepted and extra
  // elements ignored.
  if (list == null || list.length < NB_LOCAL_ENTRIES) {
    return false;
  }

  // Only the value 1 turns a boolean option on; 0, 2 or -1 all turn it off.
  setSmoothShading(list[SHADING] == 1);
  setBackFaceRemoval(list[BACKFACE] == 1);
  setHiddenLinePrecise(list[HIDDENLINE] == 1);
  setAxesShow(list[SHOWAXES] == 1);
  // Integer options are taken as given, with no range check.
  setDynRendering(list[RENDERING]);
  setSelHighlight(list[SELECT_HIGHLT]);
  setDefMeshRes(list[MESHRESOL]);
  setDigitNumber(list[NBDIGITS]);
  setDefaultUnit(list[DEFUNIT]);

  setDynamicLoadManager(list[DYNLOADMANAGER] == 1);
  setManipulatorAlignedWithCurUCS(list[MANIPALIGNWITHUCS] == 1);
  setExpandTreeLevel(list[TREEMODELTREE]);

  setLoadMesh(list[MESHDATA] == 1);
  setInitialVisibility(list[INITIALVISIBILITY]);
  setPreferredFrameRate(list[PREFFRAMERATE]);
  enableTriStrip(list[TRISTRIP] == 1);
  enableLineStyle(list[LINESTYLE] == 1);
  setPmiRenderingStyle(list[PMI_RENDERING_STYLE]);

  return true;
}

/**
 * Sets the display options attributes
 */
public boolean readProfile(Profile p, int index) {
  // Each option falls back to its DEF_ constant when the entry is missing from the Options
  // section. An index outside 0 to 17 changes nothing and returns false.
  switch (index) {
    case SHADING:
      setSmoothShading(p.getBoolean(SECTION_SM_OPTIONS, ENTRY_SHADING, DEF_SHADING));
      break;
    case BACKFACE:
      setBackFaceRemoval(p.getBoolean(SECTION_SM_OPTIONS, ENTRY_BF_REMOVAL,
                                      DEF_BACKFACE));
      break;
    case HIDDENLINE:
      setHiddenLinePrecise(p.getBoolean(SECTION_SM_OPTIONS, ENTRY_HID_LINE,
                                        DEF_HIDDENLINE));
      break;
    case SHOWAXES:
      setAxesShow(p.getBoolean(SECTION_SM_OPTIONS, ENTRY_SHOW_AXES,
                               DEF_SHOWAXES));
      break;

    case RENDERING:
      setDynRendering(p.getInteger(SECTION_SM_OPTIONS, ENTRY_DYN_RENDER,
                                   DEF_RENDERING));
      break;
    case SELECT_HIGHLT:
      setSelHighlight(p.getInteger(SECTION_SM_OPTIONS, ENTRY_SEL_HIGHLT,
                                   DEF_SELECT_HIGHLT));
      break;
    case MESHRESOL:
      setDefMeshRes(p.getInteger(SECTION_SM_OPTIONS, ENTRY_DEF_MESH,
                                 DEF_MESHRESOL));
      break;
    case NBDIGITS:
      setDigitNumber(p.getInteger(SECTION_SM_OPTIONS, ENTRY_NB_DIGITS,
                                  DEF_NBDIGITS));
      break;
    case DEFUNIT:
      setDefaultUnit(p.getInteger(SECTION_SM_OPTIONS, ENTRY_DEF_UNIT,
                                  DEF_UNIT));
      break;
    case DYNLOADMANAGER:
      setDynamicLoadManager(p.getBoolean(SECTION_SM_OPTIONS, ENTRY_LOADER_MNGR,
                                         DEF_DYNLOADMANAGER));
      break;
    case MESHDATA:
      setLoadMesh(p.getBoolean(SECTION_SM_OPTIONS, ENTRY_LOAD_MESH,
                               DEF_MESHDATA));
      break;
    case INITIALVISIBILITY:
      setInitialVisibility(p.getInteger(SECTION_SM_OPTIONS,
                                        ENTRY_INITIAL_VISIBILITY,
                                        DEF_INITIALVISIBILITY));
      break;
    case PREFFRAMERATE:
      setPreferredFrameRate(p.getInteger(SECTION_SM_OPTIONS,
                                         ENTRY_PREF_FRAME_RATE,
                                         DEF_PREFFRAMERATE));
      break;
    case TRISTRIP:
      enableTriStrip(p.getBoolean(SECTION_SM_OPTIONS, ENTRY_TRISTRIP,
                                  DEF_TRISTRIP));
      break;
    case LINESTYLE:
      enableLineStyle(p.getBoolean(SECTION_SM_OPTIONS, ENTRY_LINE_STYLE,
                                   DEF_LINESTYLE));
      break;
    case MANIPALIGNWITHUCS:
      setManipulatorAlignedWithCurUCS(p.getBoolean(SECTION_SM_OPTIONS,
                                                   ENTRY_DEF_MANIP,
                                                   DEF_MANIPALIGNWITHUCS));
      break;
    case TREEMODELTREE:
      setExpandTreeLevel(p.getInteger(SECTION_SM_OPTIONS,
                                      ENTRY_INITIAL_EXPANDTREELEVEL,
                                      DEF_TREEMODELTREE));
      break;
    case PMI_RENDERING_STYLE:
      setPmiRenderingStyle(p.getInteger(SECTION_SM_OPTIONS,
                                      ENTRY_PMI_RENDERING,
                                      PMIRENDERMODE_NATIVE));
      break;
    default:
      return false;
  }
  return true;
}

/**
 * Gets the display options attributes as a single profile item
 */
public WIN_INIENTRY getProfile(int index) {
  // Stays null for an unknown index, which the caller sees as a null entry.
  WIN_INIENTRY profile = null;
  switch (index) {
    case SHADING:
      // Booleans are written as "1" or "0", matching the 1/0 encoding in getOptions.
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_SHADING,
                                 (isSmoothShading() ? "1" : "0"));
      break;
    case BACKFACE:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_BF_REMOVAL,
                                 (isBackFaceRemoval() ? "1" : "0"));
      break;
    case HIDDENLINE:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_HID_LINE,
                                 (isHiddenLinePrecise() ? "1" : "0"));
      break;
    case SHOWAXES:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_SHOW_AXES,
                                 (isAxesShow() ? "1" : "0"));
      break;

    case RENDERING:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_DYN_RENDER,
                                 Integer.toString(getDynRendering()));
      break;
    case SELECT_HIGHLT:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_SEL_HIGHLT,
                                 Integer.toString(getSelHighlight()));
      break;
    case MESHRESOL:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_DEF_MESH,
                                 Integer.toString(getDefMeshRes()));
      break;
    case NBDIGITS:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_NB_DIGITS,
                                 Integer.toString(getDigitNumber()));
      break;
    case DEFUNIT:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_DEF_UNIT,
                                 Integer.toString(getDefaultUnit()));
      break;
    case DYNLOADMANAGER:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_LOADER_MNGR,
                                 (isDynamicLoadManager() ? "1" : "0"));
      break;
    case MESHDATA:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_LOAD_MESH,
                                 (isLoadMesh() ? "1" : "0"));
      break;
    case INITIALVISIBILITY:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_INITIAL_VISIBILITY,
                                 Integer.toString(getInitialVisibility()));
      break;
    case PREFFRAMERATE:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_PREF_FRAME_RATE,
                                 Integer.toString(getPreferredFrameRate()));
      break;
    case TRISTRIP:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_TRISTRIP,
                                 (isTriStripEnabled() ? "1" : "0"));
      break;
    case LINESTYLE:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_LINE_STYLE,
                                 (isLineStyleEnabled() ? "1" : "0"));
      break;

    case MANIPALIGNWITHUCS:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_DEF_MANIP,
                                 (isManipulatorAlignedwithCurUCS() ? "1" : "0"));
      break;
    case TREEMODELTREE:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_INITIAL_EXPANDTREELEVEL,
                                 getExpandTreeLevel());
      break;

    case PMI_RENDERING_STYLE:
      profile = new WIN_INIENTRY(SECTION_SM_OPTIONS, ENTRY_PMI_RENDERING,
                                 Integer.toString(getPmiRenderingStyle()));
      break;

    default:
      break;
  }
  return profile;
}

/**
 * Gets the display options attributes as an array of profile items
 */
public WIN_INIENTRY[] getProfile() {
  // The result holds the 18 local entries first, in index order, followed by the color entries;
  // for example 18 local and 10 color entries give an array of 28.
  WIN_INIENTRY[] colorProfile;
  WIN_INIENTRY[] localProfile = new WIN_INIENTRY[getOptionCount()];
  for (int i = 0; i < localProfile.length; ++i) {
    localProfile[i] = getProfile(i);
  }
  colorProfile = getColorProfile().getProfile();
  WIN_INIENTRY[] result = new WIN_INIENTRY[localProfile.length + colorProfile.length];
  System.arraycopy(localProfile, 0, result, 0, localProfile.length);
  System.arraycopy(colorProfile, 0, result, localProfile.length, colorProfile.length);
  return result;
}

/**
 * Saves the options to the given profile.
 */
public boolean writeProfile(Profile profile) {
  // Always returns true; the combined local and color entries are added in one call.
  profile.add(getProfile());
  return true;
}

/**
 * Saves the display options attributes to the profile
 */
public boolean writeProfile(Profile profile, int index) {
  // For an unknown index the null entry is still passed to profile.add, and only the return value
  // reports the failure.
  WIN_INIENTRY entry = getProfile(index);
  profile.add(entry);
  return (entry != null);
}
}
