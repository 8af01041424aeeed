package com.melsanor.util;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;

/** Holds the client's RSA public key, made once per JVM, and checks signatures against it. */
public class Crypto
{
    /**
     * Made on the first getCrypto call, under the class lock, so a JVM has one key pair.
     */
    private static Crypto s_crypto = null;

    private final PublicKey m_publicKey;

    private Crypto() throws GeneralSecurityException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Only the public key is kept in a field.
        m_publicKey = generator.generateKeyPair().getPublic();
    }

    public static synchronized Crypto getCrypto()
    {
        if (s_crypto == null) {
            try {
                s_crypto = new Crypto();
            } catch (GeneralSecurityException e) {
                // Turns a missing RSA provider into an unchecked exception. s_crypto stays null,
                // so the next call tries again.
                throw new IllegalStateException("RSA key pair generation failed: " + e);
            }
        }
        return s_crypto;
    }

    /** The public key in X.509 encoding, as sent to the server. */
    public byte[] getPublicKey()
    {
        return m_publicKey.getEncoded();
    }

    /** True when signature is a SHA256withRSA signature of data made with the matching private key. */
    public boolean verify(byte[] data, byte[] signature)
    {
        try {
            // A new Signature on each call, so concurrent verify calls share no state.
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(m_publicKey);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            Messages.debugMsg("Licence signature not verified: " + e);
            // Any security error counts as a failed check.
            return false;
        }
    }
}
