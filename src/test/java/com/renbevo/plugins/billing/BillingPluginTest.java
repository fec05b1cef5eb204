/*
 * Tests the billing plug-in and its manager using an RSA key pair generated once per class. The
 * public key, Base64-encoded, is passed to init so that purchases signed by the purchase helper
 * verify. setUp launches a fresh game, initialises the plug-in with "Store" as its Unity object
 * and idles the main looper so the setup attempt runs. Most tests feed purchase and product
 * callbacks straight into BillingManager and read the results from the messages that reached
 * Unity.
 */
package com.renbevo.plugins.billing;

import static com.renbevo.plugins.AppProcess.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.renbevo.plugins.AppProcess;
import com.renbevo.plugins.GameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingPluginTest {
    private static final KeyPair keys = generateKeys();
    /**
     * NO_WRAP keeps the encoded key on a single line.
     */
    private static final String PUBLIC_KEY = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

    private final BillingPlugin plugin = BillingPlugin.instance();
    private GameActivity game;

    private static KeyPair generateKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a purchase JSON and signs it with SHA1withRSA. For a forged purchase the signature
     * covers the JSON plus one trailing blank, so it does not match the JSON the purchase carries.
     */
    private static Purchase purchase(String token, boolean validSignature) throws Exception {
        String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.renbevo.plugins")
                .put("productId", "gems_100").put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                .put("purchaseToken", token).put("acknowledged", false).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update((validSignature ? json : json + " ").getBytes());
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    @Before
    public void setUp() throws Exception {
        game = AppProcess.launchGame().get();
        plugin.init(PUBLIC_KEY, "Store");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unavailableBillingServiceLeavesEveryCallUnanswered() {
        plugin.queryInventory(new String[]{"gems_100"}, new String[]{"vip"});
        plugin.queryHistory();
        plugin.consumeProduct("Store", "token");
        plugin.acknowledgeProduct("Store", "token");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void purchaseBeforeBillingIsReadyFails() throws Exception {
        plugin.purchaseProduct("Shop", "gems_100");
        plugin.subscribe("Shop", "vip");
        // Before billing is ready, each purchase and each subscription sends PurchaseFailed with
        // errorCode -1 to the object named in that call ("Shop"), not to the one given to init.
        assertEquals(List.of("Shop.PurchaseFailed({\"errorCode\":-1})", "Shop.PurchaseFailed({\"errorCode\":-1})"),
                unityMessages());
    }

    @Test
    public void signedPurchasesReachUnityAndForgedOnesAreRejected() throws Exception {
        BillingManager manager = BillingManager.getInstance(game);
        manager.onPurchasesUpdated(ok(), List.of(purchase("t1", true), purchase("t2", false)));

        List<String> messages = unityMessages();
        // The forged "t2" is reported first with errorCode 100; then a PurchaseSucceeded message
        // follows.
        assertEquals("Store.PurchaseFailed({\"errorCode\":100})", messages.get(0));
        String succeeded = messages.get(1);
        assertTrue(succeeded.startsWith("Store.PurchaseSucceeded("));
        // Strips the "Store.PurchaseSucceeded(" prefix and the closing parenthesis to leave the
        // JSON array.
        JSONArray purchases = new JSONArray(succeeded.substring(succeeded.indexOf('(') + 1, succeeded.length() - 1));
        assertEquals(1, purchases.length());
        assertEquals("t1", purchases.getJSONObject(0).getString("purchaseToken"));
        // Only "t1" is included, and its productId is exposed as "sku".
        assertEquals("gems_100", purchases.getJSONObject(0).getString("sku"));

        manager.onPurchasesUpdated(ok(), List.of(purchase("t1", true), purchase("t2", false)));
        // Feeding the same two purchases again adds no message, so the count stays at 2.
        assertEquals("an unchanged purchase list is not sent again", 2, unityMessages().size());
    }

    @Test
    public void productsReachUnityWithTheirPriceInMicros() throws Exception {
        String json = new JSONObject().put("productId", "gems_100").put("type", "inapp").put("title", "100 gems")
                .put("price", "$0.99").put("price_amount_micros", 990000).put("price_currency_code", "USD").toString();
        BillingManager.getInstance(game).onSkuDetailsResponse(ok(), List.of(new SkuDetails(json)));

        String message = unityMessages().get(0);
        assertTrue(message.startsWith("Store.QueryInventorySucceeded("));
        JSONObject product = new JSONArray(message.substring(message.indexOf('(') + 1, message.length() - 1)).getJSONObject(0);
        assertEquals("$0.99", product.getString("price"));
        // The price keeps its display text "$0.99", and price_amount_micros comes back as 990000.
        assertEquals("990000", product.getString("price_amount_micros"));
    }

    @Test
    public void failedPurchaseUpdatesSendTheirCode() {
        BillingManager.getInstance(game).onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertEquals(List.of("Store.PurchaseFailed({\"errorCode\":1})"), unityMessages());
    }

    @Test
    public void signatureCheckNeedsTheMatchingKeyAndAllData() throws Exception {
        Purchase purchase = purchase("t3", true);
        // A public key from a freshly generated, unrelated pair.
        String otherKey = Base64.encodeToString(generateKeys().getPublic().getEncoded(), Base64.NO_WRAP);
        // Only the matching key verifies; a foreign key, an empty signature or an empty key all
        // fail.
        assertTrue(Security.verifyPurchase("gems_100", PUBLIC_KEY, purchase.getOriginalJson(), purchase.getSignature()));
        assertFalse(Security.verifyPurchase("gems_100", otherKey, purchase.getOriginalJson(), purchase.getSignature()));
        assertFalse(Security.verifyPurchase("gems_100", PUBLIC_KEY, purchase.getOriginalJson(), ""));
        assertFalse(Security.verifyPurchase("gems_100", "", purchase.getOriginalJson(), purchase.getSignature()));
    }
}
