package com.quatera.common.billing;

import android.util.Base64;

import com.quatera.school.framework.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by Google Play with the app's key pair: the signature is
 * verified with SHA1withRSA against BillingConfig.BILLING_PUBLIC_KEY (base64 X.509).
 */
public class BillingSecurity {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private BillingSecurity() {
    }

    /**
     * True only when signature (base64) is a valid signature of signedData. Missing data, a
     * signature that is not base64 or does not match, and a key that cannot be read all give
     * false.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        if (signedData == null || signedData.isEmpty() || signature == null || signature.isEmpty()) {
            Logger.debug("Purchase verification failed: missing data");
            return false;
        }
        try {
            final byte[] keyBytes = Base64.decode(BillingConfig.BILLING_PUBLIC_KEY, Base64.DEFAULT);
            final PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
            final Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Logger.debug("Purchase verification failed: signature does not match");
                return false;
            }
            return true;
        } catch (IllegalArgumentException e) {
            Logger.debug("Purchase verification failed: signature is not base64", e);
            return false;
        } catch (GeneralSecurityException e) {
            Logger.debug("Purchase verification failed", e);
            return false;
        }
    }
}
