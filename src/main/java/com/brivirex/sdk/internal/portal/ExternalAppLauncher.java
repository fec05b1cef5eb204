package com.brivirex.sdk.internal.portal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link: a web page in a Custom Tab of the open SDK activity, any other link in the app
 * that handles it.
 */
public class ExternalAppLauncher {
    private final ListenerRegistry listeners;

    public ExternalAppLauncher(ListenerRegistry listeners) {
        this.listeners = listeners;
    }

    /** False when no app handles the link. */
    public boolean open(Context context, Uri uri) {
        boolean webPage = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        if (webPage && !listeners.customTabs.isEmpty()) {
            for (CustomTabsListener listener : listeners.customTabs) {
                listener.open(uri);
            }
            return true;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
