package com.melsanor.core;

/** The box of a text: its four corners, turned with the text. */
public class Pan2DTextBBox extends Pan2DGeometry {
    private static final long serialVersionUID = 1L;

    private final PAN_CtlPolygon m_box;

    public Pan2DTextBBox(PAN_CtlPolygon box) {
        // The box is copied. Its corners turn with the text, so they need not form an axis-aligned
        // rectangle.
        m_box = new PAN_CtlPolygon(box);
    }

    public PAN_CtlPolygon getBox() {
        return m_box;
    }

    public int getGeometryType() {
        return 128;
    }

    public void accept(Pan2DGeometryVisitor visitor) {
        visitor.visitTextBBox(this);
    }
}
