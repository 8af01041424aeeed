/*
 * Reads a fill mode and forwards it to the visitor's setPolyFillMode; describeMode names 1
 * alternate and 2 winding.
 */
package com.melsanor.wmf;

public class SetPolyFillModeRecord extends SetModeRecord
{
    public SetPolyFillModeRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("SetPolyFillMode");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.setPolyFillMode(this.mode);
    }
    
    /**
     * Other values print as " mode = Not supported: n".
     */
    public String describeMode() {
        String string = null;
        switch (this.mode) {
            case 1: {
                string = "alternate";
                break;
            }
            case 2: {
                string = "winding";
                break;
            }
            default: {
                string = new StringBuffer().append("Not supported: ").append(this.mode).toString();
                break;
            }
        }
        return new StringBuffer().append(" mode = ").append(string).toString();
    }
}
