/*
 * Reads a mode through SetModeRecord and forwards it to the visitor's setBackgroundMode;
 * describeMode labels 1 as transparent and 2 as opaque.
 */
package com.melsanor.wmf;

public class SetBackgroundModeRecord extends SetModeRecord
{
    public SetBackgroundModeRecord(final RecordContext recordContext) {
        super(recordContext);
        this.setName("SetBackgroundMode");
    }
    
    public void draw(final RecordVisitor recordVisitor) {
        recordVisitor.setBackgroundMode(this.mode);
    }
    
    /**
     * Any other value is shown as unsupported with its number, for example " mode = Not supported:
     * 3".
     */
    public String describeMode() {
        String string = null;
        switch (this.mode) {
            case 1: {
                string = "transparent";
                break;
            }
            case 2: {
                string = "opaque";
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
