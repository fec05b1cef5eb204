/*
 * Exposes Google Play billing to Unity by forwarding calls from C# to BillingManager and turning
 * each callback into a JSON message. The messages go to a Unity GameObject through
 * UnitySendMessage. onCreate must run before init, since it obtains the BillingManager that every
 * action uses. The target object name is shared state: init and each purchase, subscribe, consume
 * or acknowledge call overwrite it, so every later callback goes to the most recently named
 * object. Activity lifecycle hooks re-query purchases on resume and release the billing connection
 * on destroy.
 */
package com.renbevo.plugins.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.renbevo.plugins.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingPlugin extends UnityPlugin implements BillingManager.IBillingHandler {

    protected static String TAG = "Billing: BillingPlugin";
    private String gameObjectName;
    private boolean isReady = false;
    private static BillingPlugin instance;
    private Context context = null;
    private BillingManager mBillingManager;

    /**
     * Builds the success payload for both consume and acknowledge, for example
     * {"responseCode":0,"purchaseToken":"..."}; returns null if JSON building fails.
     */
    private String ConsumeResponse(int code, String purchaseToken)
    {
        try {
            JSONObject jo = new JSONObject();
            jo.put("responseCode", code);
            jo.put("purchaseToken", purchaseToken);
            return jo.toString();

        } catch (JSONException ex) {
            Log.e(TAG, "Failed to convert ConsumeDetails", ex);
        }
        return null;
    }

    /**
     * Builds the failure payload with the raw response code and the billing debug message; returns
     * null if JSON building fails.
     */
    private String ErrorToJson(int code, String debugMessage)
    {
        try {
            JSONObject jo = new JSONObject();
            jo.put("errorCode", code);
            jo.put("message", debugMessage);
            return jo.toString();

        } catch (JSONException ex) {
            Log.e(TAG, "Failed to convert ErrorDetails", ex);
        }
        return null;
    }

    /**
     * Uses only the first SKU. purchaseTime is sent as a string of the epoch milliseconds, for
     * example "1600000000000".
     */
    private JSONObject PurchaseDetailsToJson(Purchase purchase)
    {
        try {
            JSONObject jo = new JSONObject();
            jo.put("packageName", purchase.getPackageName());
            jo.put("orderId", purchase.getOrderId());
            jo.put("sku", purchase.getSkus().get(0));
            jo.put("purchaseState", purchase.getPurchaseState());
            jo.put("purchaseToken", purchase.getPurchaseToken());
            jo.put("isAcknowledged", purchase.isAcknowledged());
            jo.put("purchaseTime", String.valueOf(purchase.getPurchaseTime()));
            jo.put("signature", purchase.getSignature());
            jo.put("originalJson", purchase.getOriginalJson());

            return jo;

        } catch (JSONException ex) {
            Log.e(TAG, "Failed to convert TransactionDetails", ex);
        }
        return null;
    }

    /**
     * price_amount_micros is a string of millionths of the currency unit, so a price of 0.99
     * becomes "990000".
     */
    private JSONObject SkuDetailsToJson(SkuDetails skuDetail)
    {
        try {
            JSONObject jo = new JSONObject();
            jo.put("title", skuDetail.getTitle());
            jo.put("price", skuDetail.getPrice());
            jo.put("type", skuDetail.getType());
            jo.put("description", skuDetail.getDescription());
            jo.put("sku", skuDetail.getSku());
            jo.put("price_currency_code", skuDetail.getPriceCurrencyCode());
            jo.put("price_amount_micros", String.valueOf(skuDetail.getPriceAmountMicros()));

            return jo;

        } catch (JSONException ex) {
            Log.e(TAG, "Failed to convert SkuDetails", ex);
        }
        return null;
    }

    //region IBillingHandler

    @Override
    public void onBillingError(int code, Throwable error) {
        try {
            JSONObject jError = new JSONObject();
            jError.put("errorCode", code);
            // BillingManager passes null for every error here, so the payload usually holds only
            // the code, for example {"errorCode":-1}.
            if(error != null)
                jError.put("message", error.getMessage());

            Log.d(TAG, " onBillingError: " + jError.toString());
            UnityPlayer.UnitySendMessage(gameObjectName, "PurchaseFailed", jError.toString());
        } catch (JSONException ex) {
            Log.e(TAG, "Failed to parse response data", ex);
        }
    }

    @Override
    public void onPurchaseUpdate(List<Purchase> purchases) {
        JSONArray transactions = new JSONArray();
        if (purchases != null) {
            Log.d(TAG, "onPurchaseUpdate PurchasesSize: " + purchases.size());
            for (final Purchase purchase : purchases) {
                JSONObject transaction = PurchaseDetailsToJson(purchase);
                transactions.put(transaction);
            }
        }

        // Sent even when the list is null or empty, in which case Unity receives "[]".
        UnityPlayer.UnitySendMessage(gameObjectName, "PurchaseSucceeded", transactions.toString());
    }

    @Override
    public void onSkuDetailsResponse(final List<SkuDetails> skuDetails) {
        JSONArray products = new JSONArray();
        if (skuDetails != null) {
            Log.d(TAG, "onSkuDetailsResponse SkuDetailsSize: " + skuDetails.size());

            for (final SkuDetails skuDetail : skuDetails) {

                JSONObject product = SkuDetailsToJson(skuDetail);
                products.put(product);
            }
        }

        // queryInventory issues two separate queries, so Unity gets one such message for in-app
        // products and another for subscriptions.
        UnityPlayer.UnitySendMessage(gameObjectName, "QueryInventorySucceeded", products.toString());
    }

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized");
        UnityPlayer.UnitySendMessage(gameObjectName, "BillingSupported", "");
        // Set after the message is sent; nothing else in this class reads the flag.
        isReady = true;
    }

    @Override
    public void onAcknowledgeResponse(int code, String purchaseToken, String debugMessage)
    {
        Log.d(TAG, "onAcknowledgeSuccess responseCode: " + code);
        // 0 is BillingResponseCode.OK; any other code goes to the failure message with the debug
        // text.
        if(code == 0){
            UnityPlayer.UnitySendMessage(gameObjectName, "AcknowledgePurchaseSucceeded", ConsumeResponse(code, purchaseToken));
        }
        else {
            UnityPlayer.UnitySendMessage(gameObjectName, "AcknowledgePurchaseFailed", ErrorToJson(code, debugMessage));
        }
    }

    @Override
    public void onConsumeResponse(int code, String purchaseToken, String debugMessage)
    {
        Log.d(TAG, "onConsumeSuccess responseCode: " + code);
        if(code == 0) {
            UnityPlayer.UnitySendMessage(gameObjectName, "ConsumePurchaseSucceeded", ConsumeResponse(code, purchaseToken));
        }
        else {
            UnityPlayer.UnitySendMessage(gameObjectName, "ConsumePurchaseFailed", ErrorToJson(code, debugMessage));
        }
    }

    //endregion

    public static BillingPlugin instance() {
        // Lazy and unsynchronized, like the other plugin singletons.
        if (instance == null) {
            instance = new BillingPlugin();
        }
        return instance;
    }

    public void init(String publicKey, String gameObjectName) {
        Log.d(TAG, "Init(String publicKey)");
        this.gameObjectName = gameObjectName;
        // mBillingManager is set in onCreate, so calling this earlier throws NullPointerException.
        mBillingManager.Init(publicKey, this);
    }

    public void subscribe(String gameObjectName, String sku) {
        Log.d(TAG, "subscribe: " + sku);

        this.gameObjectName = gameObjectName;
        // Uses the same launch path as purchaseProduct; the SKU's details must have been queried
        // as a subscription first.
        mBillingManager.launchBillingFlow(sku);
    }

    public void queryInventory(String[] products, String[] subscriptions) {
        Log.d(TAG, "queryInventory");
        // The array arguments must be non-null, since Arrays.asList wraps them directly.
        mBillingManager.querySkuDetails(Arrays.asList(products), BillingClient.SkuType.INAPP);
        mBillingManager.querySkuDetails(Arrays.asList(subscriptions), BillingClient.SkuType.SUBS);
    }

    public void queryHistory() {
        Log.d(TAG, "queryHistory");
        mBillingManager.queryPurchases();
    }

    public void purchaseProduct(String gameObjectName, String sku) {
        Log.d(TAG, "purchaseProduct: " + sku + " gameobject:" + gameObjectName);

        this.gameObjectName = gameObjectName;

        mBillingManager.launchBillingFlow(sku);
    }


    public void consumeProduct(String gameObjectName, String purchaseToken) {
        Log.d(TAG, "consumeProduct: " + purchaseToken);

        this.gameObjectName = gameObjectName;

        mBillingManager.consumePurchase(purchaseToken);

    }

    public void acknowledgeProduct(String gameObjectName, String purchaseToken) {
        Log.d(TAG, "acknowledgeProduct: " + purchaseToken);

        this.gameObjectName = gameObjectName;

        mBillingManager.acknowledgePurchase(purchaseToken);
    }

    //region Override and Activity events

    /**
     * We obtain the BillingManager in the onCreate event
     */
    @Override
    public void onCreate(Activity activity, UnityPlayer player){
        super.onCreate(activity, player);
        context = getRootContext();

        // All plugin actions route through this shared manager; the activity only takes effect on
        // the manager's first creation.
        mBillingManager = BillingManager.getInstance(activity);
    }

    @Override
    public void onResume() {

        // Re-queries owned purchases after Init, so changes made while the app was away reach
        // Unity; unchanged lists are suppressed inside BillingManager.
        if(mBillingManager != null && mBillingManager.isInitialized()) {
            mBillingManager.queryPurchases();
        }
    }

    @Override
    public void onPause(){

    }


    // We're being destroyed. It's important to release the billing manager here!
    @Override
    public void onDestroy() {
        // Ends the billing connection only after Init has built a client.
        if(mBillingManager != null && mBillingManager.isInitialized()) {
            mBillingManager.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //endregion
}
