package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupEntity;

/**
 * This action creates a markup bean text entity.
 *
 * @see com.melsanor.markupbean.MarkupText
 * @see MarkupCreationAction
 */
public class MrkActionText extends MarkupCreationAction {
    public MrkActionText() {
        super("ENTITIES_TEXT");
        setSuppressNesting(false);
        setEntityClassName("com.melsanor.markupbean.MarkupText");
    }

    /**
     * Nesting is accepted for text whenever the given entity is nestable.
     */
    protected boolean acceptsNesting(MarkupEntity p) {
        return isNestable(p);
    }
}
