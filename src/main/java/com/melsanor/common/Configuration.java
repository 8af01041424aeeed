/*
 * Holds viewer display settings (a bitmask of drawing options, a raster mode, a look-ahead flag, a
 * base font, user search paths and nested background, ECAD and SM configurations) and converts
 * them to and from profile entries. setProfile reads named entries from a Profile and overwrites
 * the current values, while getProfile writes sixteen fixed entries followed by the nested
 * configurations' own entries. equals compares every part, and regen reports only whether the
 * options bitmask or base font differ. The base font size is kept in points but stored in the
 * profile as a negated pixel height at 96 DPI.
 */
package com.melsanor.common;

import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.util.Profile;

import java.awt.Font;

/**
 * The Configuration class wraps the display options, the base font and the
 * background, ECAD and SM configurations, and reads and writes them as profile entries. <p>
 *
 */

public class Configuration
{
    /**
     * Section and entry names of the profile; setProfile reads the same names as string literals,
     * so a rename must change both places.
     */
    public static final String SECTION_OPTIONS = "Options";
    public static final String ENTRY_OP_TEXT = "SHOWTEXT";
    public static final String ENTRY_OP_FONTS = "SHOWFONTS";
    public static final String ENTRY_OP_LINESTYLE = "SHOWLINESTYLE";
    public static final String ENTRY_OP_DIMENSIONS = "SHOWDIMENSION";
    public static final String ENTRY_OP_FILLING = "SHOWFILL";
    public static final String ENTRY_OP_LINEWEIGHT = "SHOWLINEWEIGHT";
    public static final String ENTRY_OP_LOADXREFS = "SHOWXREFS";
    public static final String ENTRY_OP_FORCETOBLACK = "FORCETOBLACK";
    public static final String ENTRY_OP_LOOKAHEAD = "LOOKAHEAD";
    public static final String ENTRY_OP_DETAILEDERROR = "DETAILEDERROR";
    public static final String ENTRY_RA_FIT_TO_WINDOW = "RASTERFIT";
    public static final String SECTION_BASE_FONT = "BaseFont";
    public static final String ENTRY_BF_FONTNAME = "Face";
    public static final String ENTRY_BF_IS_ITALIC = "IsItalic";
    public static final String ENTRY_BF_IS_BOLD = "Weight";
    public static final String ENTRY_BF_FONTSIZE = "Size";
    public static final String ENTRY_OP_USERXREFPATHS = "USERXREFPATHS";
    public static final String ENTRY_OP_USERFONTPATHS = "USERXFONTPATHS";    
    public static final String DYNAMIC_LINK_SEARCH = "DynamicLinkSearch";
    
    /**
     * Pixels per inch used to convert the base font size between points and the pixel height
     * stored in the profile.
     */
    private static final double DEFAULT_DPI = 96.0;
    
    /**
     * Number of entries getProfile writes before the nested configurations; it must equal the
     * highest fixed index plus one, entries[0] to entries[15].
     */
    private static final int FIXED_ENTRY_COUNT = 16;

    /**
     * Values of rasterProperty; getProfile writes "1" only for FIT_TO_WINDOW and "0" for anything
     * else, so other values read back as FULL_RESOLUTION.
     */
    public static final int FULL_RESOLUTION = 0;
    public static final int FIT_TO_WINDOW = 1;
    
    /**
     * Bitmask of drawing options: 1 text, 2 fonts, 4 line style, 8 dimensions, 16 filling, 32
     * xrefs, 64 line weight, 8388608 force to black.
     */
    private int options;
    private int rasterProperty;
    private boolean lookAheadEnabled;
    private Font baseFont;
    private BackgroundColorConfiguration backColorConfiguration;
    private EcadConfiguration ecadConfiguration;
    private SMConfiguration smConfiguration;
    private String userXRefPaths;
    private String userFontPaths;
    
    /**
     * Default: SM configuration absent, ECAD configuration present.
     */
    public Configuration()
    {
      this(false, true);
    }
    
    public Configuration( boolean includesEdm )
    {
      this(includesEdm, true);
    }
    
    public Configuration(boolean includesEdm, boolean includesEcad)
    {
    	// 127 is 1 + 2 + 4 + 8 + 16 + 32 + 64, so all drawing options start on and force-to-black
    	// starts off.
    	options = 127;
    	lookAheadEnabled = false;
    	rasterProperty = FULL_RESOLUTION;
        // Style 0 is Font.PLAIN; the size 8 is in points.
        baseFont = new Font("Arial", 0, 8);
        backColorConfiguration = new BackgroundColorConfiguration();
        // A null SM or ECAD configuration is skipped when reading and writing the profile, and two
        // nulls compare as equal.
        smConfiguration  = (includesEdm ? new SMConfiguration() : null);
		ecadConfiguration = (includesEcad ? new EcadConfiguration() : null);
		userXRefPaths = "";
		userFontPaths = "";
    }
    
    /**
     * Background, SM and ECAD configurations are copied through their own copy constructors so the
     * copy can change them independently; the Font and the path strings are shared by reference.
     */
    public Configuration(Configuration configuration)
    {
        this.options = configuration.getOptions();
        this.lookAheadEnabled =  configuration.isLookAheadEnabled();
        this.rasterProperty =  configuration.getRasterProperty();
        this.baseFont = configuration.getBaseFont();
        this.backColorConfiguration = new BackgroundColorConfiguration(configuration.getBackColorConfiguration());
        if (configuration.getSMConfiguration() != null)
        {
          this.smConfiguration  = new SMConfiguration(configuration.getSMConfiguration());
        }
        else
        {
          this.smConfiguration = null;
        }
        if (configuration.getEcadConfiguration() != null)
        {
          this.ecadConfiguration  = new EcadConfiguration(configuration.getEcadConfiguration());
        }
        else
        {
          this.ecadConfiguration = null;
        }
        this.userXRefPaths = configuration.getUserXRefPaths();   
        this.userFontPaths = configuration.getUserFontPaths();   
    }
    
    public int getOptions()
    {
        return options;
    }
    
    public void setOptions(int options)
    {
        this.options = options;
    }
    
    /**
     * True only when every bit of option is set: with options 5, option 4 gives true and option 6
     * gives false, because 5 & 6 is 4; option 0 always gives true.
     */
    public boolean isOptionEnabled(int option)
    {
        return (option & options) == option; 
    }
    
    public void setOptionEnabled(int option, boolean enabled)
    {
      // Sets the given bits when enabled, otherwise clears them, leaving other bits unchanged;
      // with options 127, disabling 16 gives 111.
      options = (enabled ? options | option : (options & ~option)); 
    }
    
    public boolean isTextEnabled()
    {
        return isOptionEnabled(1);
    }

    public void setTextEnabled(boolean enabled)
    {
       setOptionEnabled(1, enabled);
    }
    
    public boolean isFontEnabled()
    {
       return isOptionEnabled(2);
    }
    
    public void setFontEnabled(boolean enabled)
    {
        setOptionEnabled(2, enabled);
    }

    public boolean isLinestyleEnabled()
    {
        return isOptionEnabled(4);
    }
    
    public void setLinestyleEnabled(boolean enabled)
    {
        setOptionEnabled(4, enabled);
    }

    public boolean isDimensionsEnabled()
    {
        return isOptionEnabled(8);
    }

    public void setDimensionsEnabled(boolean enabled)
    {
        setOptionEnabled(8, enabled);
    }
    
    public boolean isFillingEnabled()
    {
        return isOptionEnabled(16);
    }
    
    public void setFillingEnabled(boolean enabled)
    {
        setOptionEnabled(16, enabled);
    }
    
    public boolean isLineWeightEnabled()
    {
        return isOptionEnabled(64);
    }
    
    public void setLineWeightEnabled(boolean enabled)
    {
        setOptionEnabled(64, enabled);
    }
    
    public boolean isXRefsEnabled()
    {
        return isOptionEnabled(32);
    }
    
    public void setXRefsEnabled(boolean enabled)
    {
        setOptionEnabled(32, enabled);
    }
    
    public boolean isForceToBlackEnabled()
    {
        return isOptionEnabled(8388608);
    }
    
    public void setForceToBlack(boolean enabled)
    {
        setOptionEnabled(8388608, enabled);
    }
    
    public boolean isLookAheadEnabled()
    {
        return lookAheadEnabled;
    }
    
    public void setLookAheadEnabled(boolean enabled)
    {
    	 lookAheadEnabled = enabled;
    }

    public int getRasterProperty()
    {
    	return this.rasterProperty;
    }
    
    public void setRasterProperty(int property)
    {
    	this.rasterProperty = property;
    }
    
    public Font getBaseFont()
    {
    	return this.baseFont;
    }
    
    public void setBaseFont(Font font)
    {
    	baseFont = font;
    }
    
    /**
     * Converts the point size to a negated pixel height at DEFAULT_DPI: size 8 gives -8 * 96 / 72
     * = -10.67, rounded to -11. getProfile stores this value as the Size entry and setProfile
     * reverses the conversion.
     */
    public Font getMappedBaseFont()
    {
        Font baseFont = getBaseFont(); 
        int size = baseFont.getSize();
        double rs = -size;
        double rsTemp = rs * DEFAULT_DPI / 72;
        rs = Math.round(rsTemp);
        size = (int)rs;
        return new Font(baseFont.getName(),baseFont.getStyle(),size);
    }
    
    public BackgroundColorConfiguration getBackColorConfiguration()
    {
    	return this.backColorConfiguration;
    }
    
    public void setBackColorConfiguration(BackgroundColorConfiguration configuration)
    {
        this.backColorConfiguration = configuration;
    }
    
    public EcadConfiguration getEcadConfiguration()
    {
        return this.ecadConfiguration;
    }
    
    public void setEcadConfiguration(EcadConfiguration configuration)
    {
        this.ecadConfiguration = configuration;
    }
    
    public SMConfiguration getSMConfiguration()
    {
        return this.smConfiguration;
    }
    
    public void setSMConfiguration(SMConfiguration configuration)
    {
        this.smConfiguration = configuration;
    }
	
	public void setUserXRefPaths(String userPaths)
	{
		this.userXRefPaths = (userPaths != null ? userPaths : "");
	}
	
	public String getUserXRefPaths()
	{
		return this.userXRefPaths;
	}
	
	public void setUserFontPaths(String userPaths)
	{
		this.userFontPaths = (userPaths!= null ? userPaths : "");
	}
	
	public String getUserFontPaths()
	{
		return this.userFontPaths;
	}
	
    /**
     * Compares only the options bitmask; raster mode and look-ahead are not included.
     */
    public boolean hasSameVectorConfig(Configuration configuration)
    {
        return this.options == configuration.getOptions();
    }
    
    /**
     * Compares font name, size and style only.
     */
    public boolean hasSameBaseFontConfig(Configuration configuration)
    {   
        return this.baseFont.getName().equals(configuration.getBaseFont().getName()) &&
            this.baseFont.getSize() == configuration.getBaseFont().getSize() &&
            this.baseFont.getStyle() == configuration.getBaseFont().getStyle();
    }
    
   
    /**
     * When this configuration has no ECAD part, it matches only a null argument; otherwise the
     * result comes from EcadConfiguration.equals. hasSameSMConfiguration follows the same rule.
     */
    public boolean hasSameEcadConfiguration(EcadConfiguration configuration)
    { 
        if (this.ecadConfiguration != null)
        {
            return this.ecadConfiguration.equals(configuration);
        } 
        else
        {
            return (configuration == null);
        }
    }

    public boolean hasSameSMConfiguration(SMConfiguration configuration)
    { 
        if (this.smConfiguration != null)
        {
            return this.smConfiguration.equals(configuration);
        } 
        else
        {
            return (configuration == null);
        }
    }

    public boolean hasSameUserXRefPaths(Configuration configuration)
    { 
        return (this.userXRefPaths.equals(configuration.getUserXRefPaths()));
    }

    public boolean hasSameUserFontPaths(Configuration configuration)
    { 
        return (this.userFontPaths.equals(configuration.getUserFontPaths()));
    }
    
    /**
     * Overloads Object.equals with a Configuration parameter, so it is chosen only when the
     * argument's static type is Configuration. True only when raster mode, look-ahead, options,
     * base font, background, ECAD, SM and both path lists all match.
     */
    public boolean equals(Configuration configuration)
    {
        return (this.rasterProperty == configuration.getRasterProperty()) && 
            (this.lookAheadEnabled == configuration.isLookAheadEnabled()) &&
            hasSameVectorConfig(configuration) &&
            hasSameBaseFontConfig(configuration) &&
            backColorConfiguration.equals(configuration.getBackColorConfiguration()) &&
            hasSameEcadConfiguration(configuration.getEcadConfiguration()) &&
            hasSameSMConfiguration(configuration.getSMConfiguration())&&
            hasSameUserXRefPaths(configuration)&&
            hasSameUserFontPaths(configuration);
    }
    
    /**
     * True when the options bitmask or the base font differs; raster mode, look-ahead, background,
     * nested configurations and paths are not considered.
     */
    public boolean regen(Configuration configuration)
    {
        return !hasSameVectorConfig(configuration) || !hasSameBaseFontConfig(configuration); 
    }
    
    /**
     * Replaces the current settings with profile values, falling back to the defaults written in
     * each call rather than to the current values. The background configuration is loaded first,
     * the ECAD and SM configurations only when present.
     */
    public void setProfile(Profile profile)
    {
		String temp = null;
	   	String faceNameDefault = baseFont.getName();
		int baseFontDefaultyValue = 0;
		int faceSizeDefault = baseFont.getSize();
		final int OFF_FONT = 0;
		final int IS_STANDARD_MODEL = 0;
		backColorConfiguration.setProfile(profile);
        setOptionEnabled(1, profile.getBoolean("Options","SHOWTEXT",true));
        setOptionEnabled(2, profile.getBoolean("Options","SHOWFONTS",true));
        setOptionEnabled(4, profile.getBoolean("Options","SHOWLINESTYLE",true));
        setOptionEnabled(8, profile.getBoolean("Options","SHOWDIMENSION",true));
        setOptionEnabled(16, profile.getBoolean("Options","SHOWFILL",true));
        setOptionEnabled(64, profile.getBoolean("Options","SHOWLINEWEIGHT",true));
        setOptionEnabled(32, profile.getBoolean("Options","SHOWXREFS",true));
        setOptionEnabled(8388608, profile.getBoolean("Options","FORCETOBLACK",false));
        // The default here is FIT_TO_WINDOW, unlike the constructor's FULL_RESOLUTION, so a
        // profile without RASTERFIT switches to fit-to-window.
        this.rasterProperty = profile.getInteger("Options","RASTERFIT",FIT_TO_WINDOW);
        this.lookAheadEnabled = profile.getBoolean("Options",ENTRY_OP_LOOKAHEAD,false);
        int baseFontValue = baseFontDefaultyValue | OFF_FONT;
        temp = profile.getString("BaseFont","Face","Arial");
        boolean bold;
        boolean italic;
        int size;
        // Italic is any nonzero value (getProfile writes 255); bold needs a weight of at least
        // 700, so the default 400 is not bold.
        italic = profile.getInteger("BaseFont", "IsItalic", 0) != 0;
        bold = profile.getInteger("BaseFont", "Weight", 400) >= 700;
        // Reverses getMappedBaseFont: the default -10 becomes 10 * 72 / 96 = 7.5, rounded to 8
        // points; a stored -11 gives 8.25, also 8, so an 8-point font survives a write and read.
        double rs = -profile.getInteger("BaseFont", "Size", -10);
        double rsTemp = rs * 72 / DEFAULT_DPI;
        rs = Math.round(rsTemp);
        size = (int)rs;
		// Style starts as Font.PLAIN (0) and gains the ITALIC and BOLD bits.
		int style = 0;
		if (italic)
		{
			style |= Font.ITALIC;
		}
		if (bold)
		{
			style |= Font.BOLD;
		}
		this.baseFont = new Font(temp,style,size);
       	if (ecadConfiguration != null)
        {
        	ecadConfiguration.setProfile(profile);
        }
	    if (smConfiguration != null)
        { 
            smConfiguration.setProfile(profile);
        }
	    // Missing path entries become empty strings, matching the setters' handling of null.
	    this.userXRefPaths = profile.getString("Options", "USERXREFPATHS", "");	
	    this.userFontPaths = profile.getString("Options", "USERXFONTPATHS", "");	    	    
    }

    
    /**
     * Writes every part, including the ECAD and SM entries when those configurations exist.
     */
    public WIN_INIENTRY[] getProfile() 
	{
		return getProfile(true, true);
	}

	/**
	 * Sizes the array as the fixed entries plus each nested configuration's entries, counting a
	 * nested part only when it exists and, for ECAD and SM, is requested. Example: three
	 * background entries, two ECAD entries and SM left out give 16 + 3 + 2 = 21.
	 */
	public WIN_INIENTRY[] getProfile(boolean includeEcad, boolean includeSm) 
	{ 
		int entryCount = FIXED_ENTRY_COUNT;
		WIN_INIENTRY[] backEntry = null;
        if (backColorConfiguration != null)
        {
			backEntry = backColorConfiguration.getProfile();
			entryCount += backEntry.length;
        }		
		WIN_INIENTRY[] ecadEntry = null;
        if (includeEcad && ecadConfiguration != null)
        {
			ecadEntry = ecadConfiguration.getProfile();
			entryCount += ecadEntry.length;			
        }

		WIN_INIENTRY[] smEntry = null;		
        if (includeSm && smConfiguration != null)
        {
			smEntry = smConfiguration.getProfile(); 
			entryCount += smEntry.length;
        }
		WIN_INIENTRY[] entries = new WIN_INIENTRY[entryCount]; 
        int faceSize = getMappedBaseFont().getSize();		
		// Boolean options are written as "1" or "0".
		entries[0] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_TEXT, isTextEnabled() ? "1" : "0");
        entries[1] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_FONTS, isFontEnabled() ? "1" : "0");			
        entries[2] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_LINESTYLE, isLinestyleEnabled() ? "1" : "0");
        entries[3] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_DIMENSIONS, isDimensionsEnabled() ? "1" : "0");			
        entries[4] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_FILLING, isFillingEnabled() ? "1" : "0");			
        entries[5] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_LOADXREFS, isXRefsEnabled() ? "1" : "0");			
        entries[6] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_FORCETOBLACK, isForceToBlackEnabled() ? "1" : "0");
        entries[7] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_RA_FIT_TO_WINDOW, this.rasterProperty == FIT_TO_WINDOW ? "1" : "0");
        entries[8] = new WIN_INIENTRY(SECTION_BASE_FONT, ENTRY_BF_FONTNAME, this.baseFont.getName());
        // Italic and bold are written as 255/0 and 700/400, which setProfile reads back as italic
        // (nonzero) and bold (at least 700).
        entries[9] = new WIN_INIENTRY(SECTION_BASE_FONT, ENTRY_BF_IS_ITALIC, this.baseFont.isItalic() ? "255" : "0");
        entries[10] = new WIN_INIENTRY(SECTION_BASE_FONT, ENTRY_BF_IS_BOLD, this.baseFont.isBold() ? "700" : "400");
        // The mapped, negated pixel height, for example "-11" for an 8-point font.
        entries[11] = new WIN_INIENTRY(SECTION_BASE_FONT, ENTRY_BF_FONTSIZE, Integer.toString(faceSize));
        entries[12] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_LOOKAHEAD, this.lookAheadEnabled ? "1" : "0");
		entries[13] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_LINEWEIGHT, isLineWeightEnabled() ? "1" : "0");
		entries[14] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_USERXREFPATHS, this.userXRefPaths);
		entries[15] = new WIN_INIENTRY(SECTION_OPTIONS, ENTRY_OP_USERFONTPATHS, this.userFontPaths);		
		// Nested entries follow the fixed ones in the order background, ECAD, SM, each starting
		// where the previous one ended; in the example above background fills 16 to 18 and ECAD 19
		// to 20.
		final int ENTRIES_OFFSET = FIXED_ENTRY_COUNT;
        int backEntryIndex = 0;
        int ecadEntryIndex = 0;
        int smEntryIndex = 0;
        if (backEntry != null) 
		{
			System.arraycopy(backEntry, 0, entries, backEntryIndex + ENTRIES_OFFSET, backEntry.length); 
            backEntryIndex += backEntry.length;
		}		
		if (ecadEntry != null) 
		{
			System.arraycopy(ecadEntry, 0, entries, ecadEntryIndex + backEntryIndex + ENTRIES_OFFSET, ecadEntry.length);
            ecadEntryIndex += ecadEntry.length;
		}		

		if (smEntry != null) 
		{
			System.arraycopy(smEntry, 0, entries, smEntryIndex + ecadEntryIndex + backEntryIndex + ENTRIES_OFFSET, smEntry.length);
           	smEntryIndex += smEntry.length;
		}		
		return entries;
	}
}
