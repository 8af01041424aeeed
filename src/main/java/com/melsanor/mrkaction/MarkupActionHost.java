package com.melsanor.mrkaction;

import com.melsanor.core.Property;

import java.awt.Component;

/** What the markup open dialog asks of the action that shows it. */
public interface MarkupActionHost {
    /** Deletes the stored markups (after confirmation) and returns the refreshed markup list. */
    Property deleteMarkups(Component parent, Property[] markups, boolean allRevisions);

    /** The document's markup list; with allRevisions every revision of each markup. */
    Property getMarkupProperty(boolean allRevisions);

    /**
     * The host's answer for the given property; callers use the returned value.
     */
    Property getProperty(Property property);
}
