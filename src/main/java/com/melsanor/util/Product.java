package com.melsanor.util;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Licensed features of the running client. A feature is supported only when the licence given to
 * init verifies against Crypto's public key and names it.
 */
public class Product
{
    /**
     * One instance for the client. It grants nothing until init accepts a licence.
     */
    private static final Product s_product = new Product();

    private Hashtable m_features = new Hashtable();

    public static Product getProduct()
    {
        return s_product;
    }

    /**
     * Takes the licence returned by sessionRevise: [0] the feature names (UTF-8, separated by blanks
     * or commas), [1] their SHA256withRSA signature. Anything that does not verify grants nothing.
     */
    public synchronized void init(byte[][] licence)
    {
        // Built in a fresh table and swapped in at the end. A refused or unreadable licence
        // therefore grants nothing, even features granted before.
        Hashtable features = new Hashtable();
        if (licence != null && licence.length == 2 && licence[0] != null && licence[1] != null
                && Crypto.getCrypto().verify(licence[0], licence[1])) {
            try {
                // Names are matched exactly, case included, against the feature names below. A
                // repeated name is harmless.
                StringTokenizer names = new StringTokenizer(new String(licence[0], "UTF-8"), " ,\t\r\n");
                while (names.hasMoreTokens())
                    features.put(names.nextToken(), Boolean.TRUE);
            } catch (UnsupportedEncodingException e) {
                Messages.error("Cannot read licence", e);
            }
        } else if (licence != null) {
            // A null licence clears the features without a message; only a licence that is present
            // but fails verification is reported.
            Messages.error("Licence refused: not signed for this client");
        }
        m_features = features;
    }

    private synchronized boolean isSupported(String feature)
    {
        return m_features.containsKey(feature);
    }

    public boolean isCompareSupported() { return isSupported("COMPARE"); }

    public boolean is3DSupported() { return isSupported("3D"); }

    public boolean isRealTimeCollaborationSupported() { return isSupported("COLLABORATION"); }

    public boolean isMarkupSupported() { return isSupported("MARKUP"); }

    public boolean isBasicConversionSupported() { return isSupported("CONVERSION"); }

    public boolean isDMUSupported() { return isSupported("DMU"); }

    public boolean isMeasureSupported() { return isSupported("MEASURE"); }
}
