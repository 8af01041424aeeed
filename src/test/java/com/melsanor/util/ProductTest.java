/*
 * Checks that the shared Product instance enables no feature when it gets no licence, or a licence
 * whose signature comes from a key pair made on the spot. Each test calls init first, and later
 * getProduct calls see what that init did.
 */
package com.melsanor.util;

import static org.junit.Assert.assertFalse;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import org.junit.Test;

public class ProductTest
{
    @Test
    public void noLicenceSupportsNoFeature()
    {
        Product.getProduct().init(null);
        assertFalse(Product.getProduct().isMarkupSupported());
        assertFalse(Product.getProduct().isCompareSupported());
    }

    @Test
    public void licenceSignedByAnotherKeyIsRefused() throws Exception
    {
        // A new 2048-bit RSA pair stands in for a signer other than the product's own key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair other = generator.generateKeyPair();
        byte[] names = "MARKUP COMPARE".getBytes("UTF-8");
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(other.getPrivate());
        signer.update(names);

        // The licence is two arrays: the feature names as UTF-8 bytes, then their SHA256withRSA
        // signature.
        Product.getProduct().init(new byte[][] {names, signer.sign()});

        assertFalse(Product.getProduct().isMarkupSupported());
        assertFalse(Product.getProduct().isCompareSupported());
    }
}
