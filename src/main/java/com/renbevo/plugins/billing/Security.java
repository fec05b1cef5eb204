package com.renbevo.plugins.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature: Google Play signs the purchase JSON with the app's private key,
 * and the public key from the Merchant account verifies it.
 */
public class Security {
    private static final String TAG = "BillingSecurity";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @return true if signature is the RSA signature of signedData under base64PublicKey. A
     * malformed key throws, and BillingManager counts that as invalid.
     */
    public static boolean verifyPurchase(String itemId, String base64PublicKey, String signedData, String signature) throws Exception {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data for " + itemId);
            return false;
        }
        PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
        verifier.initVerify(key);
        verifier.update(signedData.getBytes());
        boolean valid = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        if (!valid) {
            Log.w(TAG, "Signature verification failed for " + itemId);
        }
        return valid;
    }
}
