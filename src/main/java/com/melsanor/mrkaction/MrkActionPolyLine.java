package com.melsanor.mrkaction;

/**
 * This action creates a markup bean polyline entity.
 *
 * @see com.melsanor.markupbean.MarkupPolyline
 * @see MarkupCreationAction
 */
public class MrkActionPolyLine extends MarkupCreationAction {
    public MrkActionPolyLine() {
        super("ENTITIES_POLYLINE");
        // Nesting is not suppressed for polylines.
        setSuppressNesting(false);
        setEntityClassName("com.melsanor.markupbean.MarkupPolyline");
    }
}
