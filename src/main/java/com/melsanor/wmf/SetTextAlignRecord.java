/*
 * Reads an alignment value and forwards it unchanged to the visitor's setTextAlign. The static
 * helpers split such a value into a horizontal and a vertical code.
 */
package com.melsanor.wmf;

public class SetTextAlignRecord extends SetModeRecord
{
    private static final short TA_NOUPDATECP = 0;
    private static final short TA_UPDATECP = 1;
    private static final short TA_LEFT = 0;
    private static final short TA_RIGHT = 2;
    private static final short TA_CENTER = 6;
    private static final short TA_TOP = 0;
    private static final short TA_BOTTOM = 8;
    private static final short TA_BASELINE = 24;
    private static final short TA_RTLREADING = 256;
    private static final short HORIZONTAL_MASK = 6;
    private static final short VERTICAL_MASK = 24;
    
    public SetTextAlignRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("SetTextAlign");
    }
    
    /**
     * Looks only at bits 0x6: 2 gives 2, 6 gives 1, and 0 or 4 give 0.
     */
    public static int horizontalAlign(final int align) {
        switch (align & 0x6) {
            case 2: {
                return 2;
            }
            case 6: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Looks only at bits 0x18: 8 gives 0, 24 gives 3, and 0 or 16 give 2. Alignment 26 therefore
     * yields horizontal 2 and vertical 3.
     */
    public static int verticalAlign(final int align) {
        switch (align & 0x18) {
            case 8: {
                return 0;
            }
            case 24: {
                return 3;
            }
            default: {
                return 2;
            }
        }
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.setTextAlign(this.mode);
    }
    
    public String describeMode() {
        return new StringBuffer().append("align = ").append(this.mode).toString();
    }
}
