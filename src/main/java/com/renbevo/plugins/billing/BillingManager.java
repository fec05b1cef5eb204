/*
 * Wraps the Google Play Billing client behind one process-wide instance and reports every outcome
 * to a single IBillingHandler. Init builds the client and starts the connection;
 * onBillingSetupFinished then signals readiness. querySkuDetails fills a product-ID cache that
 * launchBillingFlow needs, so details must be queried before a purchase is launched. Purchase
 * lists from the purchase-update callback and from queryPurchases all pass through
 * processPurchases. There they are checked against the last list forwarded, filtered by signature,
 * and then handed to the handler. Acknowledge and consume requests report back asynchronously
 * through the same handler.
 */
package com.renbevo.plugins.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {
    private static final String TAG = "BillingManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BillingManager INSTANCE = null;
    private BillingClient billingClient;
    private IBillingHandler eventHandler;
    private Activity activity;
    private String signatureBase64;
    /**
     * Filled by onSkuDetailsResponse, keyed by product ID; a later response for the same ID
     * replaces the earlier entry.
     */
    private Map<String, SkuDetails> skusWithSkuDetails = new HashMap<>();
    //this list may contain either purchases or subscriptions
    private List<Purchase> lastPurchasesSent;

    /**
     * Two purchases count as equal when token, order ID and purchase state all match; other fields
     * are ignored.
     */
    private boolean EqualPurchase(Purchase p1, Purchase p2) {
        if (!p1.getPurchaseToken().equals(p2.getPurchaseToken()))
            return false;
        if (!p1.getOrderId().equals(p2.getOrderId()))
            return false;
        if (p1.getPurchaseState() != p2.getPurchaseState())
            return false;
        return true;
    }

    private BillingManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the first call's activity is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static BillingManager getInstance(Activity activity) {
        
        if(INSTANCE == null){
            synchronized (BillingManager.class){
                if(INSTANCE == null) {
                    INSTANCE = new BillingManager(activity);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Handles the purchase
     * <p>Note: Notice that for each purchase, we check if signature is valid on the client.
     * It's recommended to move this check into your backend.
     * See {@link Security#verifyPurchase(String, String, String, String)}
     * </p>
     * @param purchases
     *          A list of recent successful purchases and their details (SKU, signature, etc.)
     */
    private void processPurchases(List<Purchase> purchases) {

        if (purchases != null) {
            Log.d(TAG, "processPurchases: " + purchases.size() + " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }
        // Repeated identical lists are dropped here, so the handler is not told twice about the
        // same state.
        if (isUnchangedPurchaseList(purchases)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }
        // Stored before the null check, so a null list also resets the comparison baseline and the
        // next non-null list is always forwarded.
        lastPurchasesSent = purchases;

        if(purchases == null)
            return;

        // Without a handler nothing is forwarded, but the list still becomes the baseline, so
        // sending it again later counts as unchanged.
        if(eventHandler != null){
            List<Purchase> verifiedPurchases = new ArrayList<>();
            for (Purchase purchase : purchases) {
                // Only the first SKU of each purchase goes into the check.
                if (!verifyPurchaseSignature(purchase.getSkus().get(0), purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase
                    Log.d(TAG, "processPurchases: Public key signature doesn't match!");
                    // A purchase that fails the check is dropped from the forwarded list, and
                    // error code 100 is reported once per rejected purchase.
                    eventHandler.onBillingError(100, null);
                    continue;
                }
                verifiedPurchases.add(purchase);
            }
            // Reached even when every purchase was rejected, in which case the handler gets an
            // empty list.
            eventHandler.onPurchaseUpdate(verifiedPurchases);
        }

        logAcknowledgementStatus(purchases);
    }

    /**
     * Compares each incoming entry to the previously received purchase list.
     *
     * @param newPurchases
     * @return true if the newPurchases list is the same as the previous set
     */
    private boolean isUnchangedPurchaseList(List<Purchase> newPurchases) {
        // Either list being null, or a size difference, means changed. Otherwise purchases are
        // compared position by position, so order matters: a previous list [A, B] and a new list
        // [B, A] count as changed.
        boolean isEqual = lastPurchasesSent != null && newPurchases != null
                && newPurchases.size() == lastPurchasesSent.size();
        if (isEqual) {
            for(int i=0; i < newPurchases.size(); i++) {
                Purchase p1 = lastPurchasesSent.get(i);
                Purchase p2 = newPurchases.get(i);
                if (!EqualPurchase(p1, p2)) {
                    isEqual = false;
                    break;
                }
            }
        }

        return isEqual;
    }

    private void logAcknowledgementStatus(List<Purchase> purchases) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    /**
     * In order to make purchases, you need the public key from your Merchant account.
     * Check {@link Security} for more info.
     *
     * It's recommended to send purchase details to your own servers to be verified.
     * If you choose to verify locally, use obfuscation (rename classes, remove debug logs, etc.) to make it harder for hackers
     * to bypass the public key in the APK.
     *
     * @param itemId            product ID of the purchase
     * @param purchase          original JSON of the purchase
     * @param purchaseSignature signature of the purchase data
     * @return                  true if no public key is configured or the signature is valid
     */
    private boolean verifyPurchaseSignature(String itemId, String purchase, String purchaseSignature) {
        // No public key configured OR purchase is VALID.
        try {
            // An empty or null key skips verification and accepts every purchase.
            if (TextUtils.isEmpty(signatureBase64) ||
                    Security.verifyPurchase(itemId, signatureBase64, purchase, purchaseSignature)) {
                return true;
            }
            return false;
        } catch (Exception exception) {
            // Any exception from the check, including a malformed key or signature, makes the
            // purchase count as invalid.
            return false;
        }

    }

    /**
     * Init billing manager
     */
    public void Init(String key, IBillingHandler eventHandler) {
        Log.d(TAG, "Init");
        this.eventHandler = eventHandler;
        signatureBase64 = key;
        // A new client is built on every Init call, with this object as its purchase-update
        // listener; pending purchases are enabled.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if(!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            // The connection result arrives asynchronously in onBillingSetupFinished.
            billingClient.startConnection(this);
        }
    }

    public void acknowledgePurchase(String token) {
        // Requires Init to have run, since billingClient is dereferenced; when the client is not
        // connected the request is dropped without notifying the handler.
        if(!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        Log.d(TAG, "acknowledgePurchase");

        // Captured so the response callback can report which token the answer belongs to.
        final String purchaseToken = token;
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                // The handler receives the raw response code; BillingPlugin treats 0 as success.
                eventHandler.onAcknowledgeResponse(responseCode, purchaseToken, debugMessage);
                Log.d(TAG, "acknowledgePurchase: " + responseCode + " " + debugMessage);
            }
        });
    }

    public void consumePurchase(String token) {
        // Same readiness rule as acknowledgePurchase: the request is dropped silently when the
        // client is not connected.
        if(!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        Log.d(TAG, "consumePurchase");

        final String purchaseToken = token;

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                // let publisher know result of consuming
                eventHandler.onConsumeResponse(responseCode, purchaseToken, debugMessage);
                Log.d(TAG, "consumePurchase: " + responseCode + " " + debugMessage);
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * True once Init has built a client, whether or not the connection is currently established.
     */
    public boolean isInitialized() {
        return billingClient != null ? true : false;
    }

    /**
     * Start a purchase or subscription replace flow
     *
     * @param productId - SKU(Product ID) to be purchased
     *
     * @return int  indicating success or failure
     */
    public int launchBillingFlow(String productId) {
        // When not connected, the handler gets error code -1 and the caller gets
        // SERVICE_UNAVAILABLE.
        if(!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
            eventHandler.onBillingError(-1, null);
            return BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
        }

        // Details cached by a previous querySkuDetails() call
        SkuDetails skuDetails = skusWithSkuDetails.get(productId);
        // The details come from the cache filled by onSkuDetailsResponse, so the product must have
        // been queried successfully beforehand.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        // get response code
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());

        // Returns the launch result code only; the purchase outcome arrives later in
        // onPurchasesUpdated.
        return responseCode;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logged: no reconnect is started, so later calls find the client not ready and take
        // their not-ready branches.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);


        // Only a successful setup is forwarded; any other code is just logged, and the handler
        // never hears of it.
        if( responseCode == BillingClient.BillingResponseCode.OK) {
            eventHandler.onBillingInitialized();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if(billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        // OK hands the list to processPurchases; every other code, including user cancellation,
        // goes to onBillingError with the raw response code and no throwable.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if(purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    // A null list still goes through processPurchases, which uses it to reset the
                    // comparison baseline.
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                eventHandler.onBillingError(responseCode, null);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                eventHandler.onBillingError(responseCode, null);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                eventHandler.onBillingError(responseCode, null);
                break;
            default:
                eventHandler.onBillingError(responseCode, null);
                break;
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if(billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Forwarding happens only on OK with a non-null list, so failures below reach the
                // log but never the handler.
                if (skuDetailsList == null) {
                    Log.e(TAG, "onSkuDetailsResponse: Found null SkuDetails. "
                            +"Check to see if the SKUs you requested are correctly published "
                            +"in the Google Play Console.");
                } else {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Cached before forwarding, so launchBillingFlow can find the details as
                        // soon as the handler is notified.
                        skusWithSkuDetails.put(skuDetails.getSku(), skuDetails);
                    }
                    eventHandler.onSkuDetailsResponse(skuDetailsList);
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    public void queryPurchases() {
        // Requires Init first; when not connected the request is dropped without notifying the
        // handler.
        if(!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }

        //we need to get two types of purchases
        //1. Subscription
        Log.d(TAG, "queryPurchases: SUBS / INAPP");
        // The subscription and in-app queries run independently and can complete in either order;
        // both feed the same comparison baseline in processPurchases.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                                                 List<Purchase> list) {
                // Empty results are skipped, so an empty answer never replaces the stored
                // baseline; the BillingResult is not examined.
                if(!list.isEmpty()) {
                    processPurchases(list);
                }
            }
        });

        // 2. In-app purchases
        PurchasesResponseListener inAppPurchasesListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                                                 List<Purchase> list) {
                if(!list.isEmpty()) {
                    processPurchases(list);
                }
            }
        };
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, inAppPurchasesListener);
    }

    public void querySkuDetails(List<String> skuList, String skuType) {
        if(!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "querySkuDetails");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(skuList).build();
        Log.i(TAG, "querySkuDetailsAsync");
        // Results come back through this object's onSkuDetailsResponse, which fills the cache and
        // notifies the handler.
        billingClient.querySkuDetailsAsync(params, this);
    }

    /**
     * Clean resources
     */
    public void release() {
        // Ends the connection only when ready; billingClient stays set, so isInitialized still
        // returns true afterward.
        if(billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * This is the main interface for consumption of events that come from the Billing manager
     */
    public interface IBillingHandler {
        void onBillingInitialized();
        void onPurchaseUpdate(List<Purchase> purchases);
        void onBillingError(int code, Throwable error);
        void onSkuDetailsResponse(List<SkuDetails> skus);
        void onAcknowledgeResponse(int code, String purchaseToken, String debugMessage);
        void onConsumeResponse(int code, String purchaseToken, String debugMessage);
    }
}
