/*
 * Finds the user's country in two ways. getCountryCode synchronously tries the SIM, then the
 * network, then the default locale, returning an uppercase code or "". getStoreCountry asks Play
 * Billing for its BillingConfig country and reports through StoreCountryCallback with a reason of
 * "success", "failed", "billing_setup_failed" or "billing_not_available". Each getStoreCountry
 * call builds its own BillingClient and ends that connection after reporting.
 */
package country;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class CountryPlugin {

    private static final String TAG = "CountryPlugin";

    /**
     * The code argument is non-null only when the reason is "success"; every other outcome passes
     * null.
     */
    public interface StoreCountryCallback {
        void onResult(String countryCodeOrNull, String reason);
    }

    /**
     * Sync method: SIM -> network -> locale
     * Returns 2-letter country code in uppercase, or "" if not found.
     */
    public static String getCountryCode() {
        try {
            // Any exception here, including a null UnityPlayer.currentActivity, is caught below
            // and yields "".
            TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity
                    .getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                String code = tm.getSimCountryIso();
                if (code != null && !code.isEmpty()) return code.toUpperCase(Locale.ROOT);

                code = tm.getNetworkCountryIso();
                if (code != null && !code.isEmpty()) return code.toUpperCase(Locale.ROOT);
            }

            String lang_ = Locale.getDefault().getCountry();
            // A locale with no country part gives ""; e.g. SIM "us" returns "US" before the locale
            // is ever read.
            return (lang_ == null || lang_.isEmpty()) ? "" : lang_.toUpperCase(Locale.ROOT);
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Async method: tries Play Billing country.
     */
    public static void getStoreCountry(Activity activity, StoreCountryCallback callback) {
        tryBillingCountry(activity, callback);
    }

    // ===== Billing country (BillingConfig) =====
    private static void tryBillingCountry(Activity activity, StoreCountryCallback callback) {
        // One-element array so the listener and lambda below can reach the client, which is only
        // assigned inside the try.
        final BillingClient[] clientRef = new BillingClient[1];

        try {
            clientRef[0] = BillingClient.newBuilder(activity)
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder()
                                    .enableOneTimeProducts()
                                    .build()
                    )
                    .setListener((billingResult, purchases) -> {
                        // Not needed for country
                    })
                    .build();

            clientRef[0].startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A non-OK setup reports billing_setup_failed and ends the connection without
                    // requesting the config.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        callback.onResult(null, "billing_setup_failed");
                        clientRef[0].endConnection();
                        return;
                    }

                    GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();

                    clientRef[0].getBillingConfigAsync(params, (result, billingConfig) -> {
                        try {
                            // The finally block ends the connection for every outcome of the
                            // config request, even if the callback throws.
                            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                                    || billingConfig == null) {
                                callback.onResult(null, "failed");
                                return;
                            }

                            String cc = billingConfig.getCountryCode();
                            // Whitespace-only codes count as failure; a valid code is passed on
                            // exactly as Billing returned it, without the uppercasing
                            // getCountryCode applies.
                            if (cc == null || cc.trim().isEmpty()) {
                                callback.onResult(null, "failed");
                                return;
                            }

                            callback.onResult(cc, "success");
                        } finally {
                            clientRef[0].endConnection();
                        }
                    });
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A lost connection is reported the same way as a failed setup.
                    callback.onResult(null, "billing_setup_failed");
                    clientRef[0].endConnection();
                }
            });

        } catch (Throwable t) {
            // Catching Throwable also covers errors raised while building the client or starting
            // the connection, such as the billing library's classes being absent at runtime.
            Log.w(TAG, "Billing country not available", t);
            callback.onResult(null, "billing_not_available");
        }
    }

    /**
     * Ends the connection while ignoring a null client and anything endConnection throws.
     */
    private static void safeEnd(BillingClient client) {
        try {
            if (client != null) client.endConnection();
        } catch (Throwable ignored) {
        }
    }
}
