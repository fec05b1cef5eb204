package com.brivirex.sdk.internal.launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brivirex.sdk.activities.CandlestickSdkActivity;
import com.brivirex.sdk.core.internal.repositories.LatestResumedActivityRepository;
import com.brivirex.sdk.internal.portal.PortalType;

/**
 * Goes on from a finished sign-up to the offer it was for: a flow portal, opened from the latest
 * resumed activity on the offer's original deeplink.
 */
public class PortalLauncher {
    public void launch(String offerId, Uri originalOfferDeeplinkUri, Uri initialDeeplink, boolean newTask) {
        LatestResumedActivityRepository.getStrongActivityOrError().subscribe(activity -> {
            Intent intent = new Intent((Activity) activity, CandlestickSdkActivity.class)
                    .putExtra(CandlestickSdkActivity.EXTRA_COMMAND, CandlestickSdkActivity.COMMAND_SHOW_PORTAL)
                    .putExtra(CandlestickSdkActivity.EXTRA_PORTAL_TYPE, PortalType.FLOW)
                    .putExtra(CandlestickSdkActivity.EXTRA_INITIAL_DEEPLINK, originalOfferDeeplinkUri);
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ((Activity) activity).startActivity(intent);
        });
    }
}
