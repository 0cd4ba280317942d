/*
 * Checks that BillingSecurity.verifyPurchase returns false for purchase data whose signature is
 * missing, empty or not Base64, or was made with SHA1withRSA by a freshly generated RSA key pair.
 * It also checks that it returns false when the purchase data itself is null.
 */
package com.quatera.common.billing;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

public class BillingSecurityTest {
    private static final String PURCHASE = "{\"productId\":\"ruby_100\",\"purchaseToken\":\"token\"}";

    @Test
    public void refusesSignatureNotMadeWithTheAppKey() throws Exception {
        // A well-formed SHA1withRSA signature, but from a key pair other than BILLING_PUBLIC_KEY's.
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair otherKey = generator.generateKeyPair();
        final Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(otherKey.getPrivate());
        // The signed bytes are exactly PURCHASE in UTF-8, so the data and the signature match each
        // other and only the signing key differs.
        signer.update(PURCHASE.getBytes(StandardCharsets.UTF_8));
        final String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertFalse(BillingSecurity.verifyPurchase(PURCHASE, signature));
    }

    @Test
    public void refusesMissingOrMalformedSignature() {
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE, null));
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE, ""));
        assertFalse(BillingSecurity.verifyPurchase(PURCHASE, "not base64 !!"));
        // In this case only the purchase data is missing.
        assertFalse(BillingSecurity.verifyPurchase(null, "AAAA"));
    }
}
