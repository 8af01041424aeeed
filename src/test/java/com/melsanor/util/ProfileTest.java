/*
 * Checks Profile, which holds entries by section and item. Typed getters convert the stored text
 * or fall back to the given default. Profile also tracks which items changed so they can be sent
 * and loaded by another Profile, and its copy constructor gives a profile whose later changes stay
 * apart from the parent's.
 */
package com.melsanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.WIN_INIENTRY;
import org.junit.Test;

public class ProfileTest {

    @Test
    public void lookupIgnoresCaseAndConvertsTypes() {
        Profile profile = new Profile();
        profile.add(new WIN_INIENTRY[] {
            new WIN_INIENTRY("RunTime", "ServerOS", "Linux"),
            new WIN_INIENTRY("Options", "SHOWTEXT", "0"),
            new WIN_INIENTRY("Options", "ExpandTreeLevel", " 4 "),
            new WIN_INIENTRY("ECAD", "DimLevel", 0.25) });
        // Section and item are matched regardless of case: "RUNTIME"/"serveros" finds the entry
        // added as "RunTime"/"ServerOS".
        assertEquals("Linux", profile.getString("RUNTIME", "serveros", null));
        assertFalse(profile.getBoolean("Options", "SHOWTEXT", true));
        // The stored " 4 " has spaces around the digit, yet it reads as 4, not the default 3.
        assertEquals(4, profile.getInteger("Options", "ExpandTreeLevel", 3));
        // The entry was built from a double, and it reads back exactly (delta 0).
        assertEquals(0.25, profile.getDouble("ECAD", "DimLevel", 1), 0);
    }

    @Test
    public void missingOrUnreadableItemGivesDefault() {
        Profile profile = new Profile();
        profile.addString("Options", "RASTERFIT", "fit");
        // "fit" is no integer, so the default 2 comes back. On the next line it is no boolean
        // either, so the default true comes back.
        assertEquals(2, profile.getInteger("Options", "RASTERFIT", 2));
        assertTrue(profile.getBoolean("Options", "RASTERFIT", true));
        assertNull(profile.getString("Options", "FramePosition", null));
        assertEquals(7, profile.getInteger("Nothing", "There", 7));
    }

    @Test
    public void modifiedSectionsRoundTrip() {
        Profile profile = new Profile();
        profile.addBoolean("Collaboration", "DONOTDISTURB", true);
        profile.addInteger("Options", "TileMode", 2);
        // Two items in two sections give two entries to send.
        WIN_INIENTRY[] sent = profile.getModifiedSections();
        assertEquals(2, sent.length);

        Profile server = new Profile();
        server.add(sent);
        assertTrue(server.getBoolean("Collaboration", "DONOTDISTURB", false));
        // The integer added as 2 reads back as the text "2" on the receiving profile.
        assertEquals("2", server.getString("Options", "TileMode", null));

        // Clearing the modified mark empties the list. Adding a value equal to the stored one does
        // not mark the item again.
        profile.setModified(false);
        assertEquals(0, profile.getModifiedSections().length);
        profile.addInteger("Options", "TileMode", 2);
        assertEquals(0, profile.getModifiedSections().length);
    }

    @Test
    public void localValuesDoNotMarkModified() {
        Profile profile = new Profile();
        // getValue stores the entries, which read back afterwards, but leaves nothing modified.
        profile.getValue(new WIN_INIENTRY[] { new WIN_INIENTRY("Options", "FramePosition", "1,2,3,4") });
        assertEquals("1,2,3,4", profile.getString("Options", "FramePosition", null));
        assertEquals(0, profile.getModifiedSections().length);
    }

    @Test
    public void copyIsIndependent() {
        Profile parent = new Profile();
        parent.addBoolean("Collaboration", "DONOTDISTURB", false);
        // The child starts from the parent's entries. Its own write on the next line leaves the
        // parent's false in place.
        Profile child = new Profile(parent);
        child.addBoolean("Collaboration", "DONOTDISTURB", true);
        assertFalse(parent.getBoolean("Collaboration", "DONOTDISTURB", true));
        assertTrue(child.getBoolean("Collaboration", "DONOTDISTURB", false));
    }
}
