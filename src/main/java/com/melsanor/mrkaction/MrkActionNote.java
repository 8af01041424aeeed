package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupEntity;

/**
 * This action creates a markup bean note entity.
 *
 * @see com.melsanor.markupbean.MarkupNote
 * @see MarkupCreationAction
 */
public class MrkActionNote extends MarkupCreationAction {
    public MrkActionNote() {
        super("ENTITIES_NOTE");
        // Nesting is not suppressed, and acceptsNesting decides per entity.
        setSuppressNesting(false);
        setEntityClassName("com.melsanor.markupbean.MarkupNote");
    }

    /**
     * Nesting is accepted for notes whenever the given entity is nestable.
     */
    protected boolean acceptsNesting(MarkupEntity p) {
        // Nesting is accepted for any nestable entity.
        return isNestable(p);
    }
}
