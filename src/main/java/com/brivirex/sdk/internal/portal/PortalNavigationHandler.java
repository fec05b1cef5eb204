package com.brivirex.sdk.internal.portal;

import android.content.Context;
import android.net.Uri;

import com.brivirex.sdk.utils.Logger;

/**
 * Links that lead away from the portal open in the app that handles them.
 */
public class PortalNavigationHandler {
    private final Context context;
    private final Logger logger;
    private final ExternalAppLauncher externalAppLauncher;

    public PortalNavigationHandler(Context context, Logger logger, ExternalAppLauncher externalAppLauncher) {
        this.context = context;
        this.logger = logger;
        this.externalAppLauncher = externalAppLauncher;
    }

    /** False for a link to the portal's own host, which the WebView loads itself. */
    public boolean handle(Uri portalUri, Uri uri) {
        if (uri.getHost() != null && uri.getHost().equals(portalUri.getHost())) {
            return false;
        }
        if (!externalAppLauncher.open(context, uri)) {
            logger.w("PortalNavigationHandler", "No app opens " + uri);
        }
        return true;
    }
}
