/*
 * Checks the static Resources lookups. Strings come from a named bundle or from the current one
 * set by setBundleName, and an entry in a Profile section named after the bundle overrides the
 * bundle. Strings also split into parts, '&' marks mnemonics, and raw bytes load from the class
 * path. The @After method puts both static settings back, so no test sees another's.
 */
package com.melsanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class ResourcesTest {

    private static final String BUNDLE = "ResourcesTest";

    @After
    public void reset() {
        // Without this reset, the profile and bundle name one test sets would stay for the
        // following tests.
        Resources.setProfile(null);
        Resources.setBundleName("VueFrame");
    }

    @Test
    public void stringComesFromNamedOrCurrentBundle() {
        assertEquals("Connecting to server", Resources.loadString("CONNECT_SERVER", BUNDLE));
        Resources.setBundleName(BUNDLE);
        assertEquals("Connecting to server", Resources.loadString("CONNECT_SERVER"));
    }

    @Test
    public void missingKeyOrBundleGivesNull() {
        // An unknown key or an unknown bundle gives null rather than an exception.
        assertNull(Resources.loadString("NO_SUCH_KEY", BUNDLE));
        assertNull(Resources.loadStringBuffer("CONNECT_SERVER", "NoSuchBundle"));
    }

    @Test
    public void profileSectionOverridesBundle() {
        Profile profile = new Profile();
        // The profile section is the bundle name and the item is the key.
        profile.addString(BUNDLE, "CONNECT_SERVER", "Joining");
        Resources.setProfile(profile);
        assertEquals("Joining", Resources.loadString("CONNECT_SERVER", BUNDLE));
    }

    @Test
    public void partsAreReadInOrder() {
        StringBuffer parts = Resources.loadStringBuffer("FILE_OPEN", BUNDLE);
        assertEquals("&Open...", Resources.nextPart(parts));
        // An empty middle part comes back as "", so the parts after it keep their places. Once the
        // parts run out, null comes back, as it does for a null buffer.
        assertEquals("", Resources.nextPart(parts));
        assertEquals("Open a file", Resources.nextPart(parts));
        assertNull(Resources.nextPart(parts));
        assertNull(Resources.nextPart(null));
    }

    @Test
    public void mnemonicMarkup() {
        // "&&" stands for a literal '&', and a single '&' marks the next letter as the mnemonic.
        // With no '&', the mnemonic is a space.
        assertEquals("Save & Close", Resources.getText("Save && &Close"));
        assertEquals('C', Resources.getMnemonic("Save && &Close"));
        assertEquals(' ', Resources.getMnemonic("Plain"));
    }

    @Test
    public void classPathBytes() throws Exception {
        byte[] data = Resources.getBytes("/com/melsanor/vueframe/resources/ResourcesTest.properties");
        assertEquals('C', (char) data[0]);
        // A resource missing from the class path gives null.
        assertNull(Resources.getBytes("/no/such/file.gif"));
    }
}
