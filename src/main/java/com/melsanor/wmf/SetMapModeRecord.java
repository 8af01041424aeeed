/*
 * Reads a map mode through SetModeRecord. There is no draw override, so drawing only logs the name
 * and mode through the base class.
 */
package com.melsanor.wmf;

public class SetMapModeRecord extends SetModeRecord
{
    /**
     * Mode numbers 1 to 8 are set per instance in the constructor.
     */
    private final short MM_TEXT;
    private final short MM_LOMETRIC;
    private final short MM_HIMETRIC;
    private final short MM_LOENGLISH;
    private final short MM_HIENGLISH;
    private final short MM_TWIPS;
    private final short MM_ISOTROPIC;
    private final short MM_ANISOTROPIC;
    
    public SetMapModeRecord(final RecordContext recordContext) {
        super(recordContext);
        this.MM_TEXT = 1;
        this.MM_LOMETRIC = 2;
        this.MM_HIMETRIC = 3;
        this.MM_LOENGLISH = 4;
        this.MM_HIENGLISH = 5;
        this.MM_TWIPS = 6;
        this.MM_ISOTROPIC = 7;
        this.MM_ANISOTROPIC = 8;
        this.setName("SetMapMode");
    }
    
    /**
     * Prints the raw number, for example "mapmode = 8", with no name attached.
     */
    public String describeMode() {
        return new StringBuffer().append("mapmode = ").append(this.mode).toString();
    }
}
