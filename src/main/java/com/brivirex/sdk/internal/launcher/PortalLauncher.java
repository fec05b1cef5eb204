package com.brivirex.sdk.internal.launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brivirex.sdk.activities.CandlestickSdkActivity;
import com.brivirex.sdk.core.internal.repositories.LatestResumedActivityRepository;
import com.brivirex.sdk.internal.portal.PortalType;

/**
 * Opens the sign-up portal again from the latest resumed activity, carrying the offer it was for.
 */
public class PortalLauncher {
    public void launch(String email, Uri redirectUri, Uri cancelUri, boolean newTask) {
        LatestResumedActivityRepository.getStrongActivityOrError().subscribe(activity -> {
            Intent intent = new Intent((Activity) activity, CandlestickSdkActivity.class)
                    .putExtra(CandlestickSdkActivity.EXTRA_COMMAND, CandlestickSdkActivity.COMMAND_SHOW_PORTAL)
                    .putExtra(CandlestickSdkActivity.EXTRA_PORTAL_TYPE, PortalType.SIGN_UP_FLOW)
                    .putExtra(CandlestickSdkActivity.EXTRA_OFFER_ID, email)
                    .putExtra(CandlestickSdkActivity.EXTRA_ORIGINAL_OFFER_DEEPLINK_URI, redirectUri)
                    .putExtra(CandlestickSdkActivity.EXTRA_INITIAL_DEEPLINK, cancelUri);
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ((Activity) activity).startActivity(intent);
        });
    }
}
