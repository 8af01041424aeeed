package com.melsanor.mrkaction;

/**
 * This action creates a markup bean polygon entity.
 *
 * @see com.melsanor.markupbean.MarkupPolygon
 * @see MarkupCreationAction
 */
public class MrkActionPolygon extends MarkupCreationAction {
    public MrkActionPolygon() {
        super("ENTITIES_POLYGON");
        // Unlike notes or text, polygons suppress nesting.
        setSuppressNesting(true);
        setEntityClassName("com.melsanor.markupbean.MarkupPolygon");
    }
}
