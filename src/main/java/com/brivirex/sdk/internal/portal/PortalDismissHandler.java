/*
 * Recognises the dismiss link the portal page loads and passes its source and error query values
 * to the view model, leaving every other link to other handlers.
 */
package com.brivirex.sdk.internal.portal;

import android.net.Uri;

import com.brivirex.sdk.portal.PortalFragmentViewModel;
import com.brivirex.sdk.utils.Logger;

/**
 * The portal page asks to be closed by loading candlestick://dismiss?source=...&error=....
 */
public class PortalDismissHandler {
    private final Logger logger;
    private final PortalFragmentViewModel dismissManager;

    public PortalDismissHandler(Logger logger, PortalFragmentViewModel dismissManager) {
        this.logger = logger;
        this.dismissManager = dismissManager;
    }

    /** False for any other link. */
    public boolean handle(Uri uri) {
        if (!"candlestick".equals(uri.getScheme()) || !"dismiss".equals(uri.getHost())) {
            return false;
        }
        logger.d("PortalDismissHandler", "Dismiss requested: " + uri);
        dismissManager.dismiss(uri.getQueryParameter("source"), uri.getQueryParameter("error"));
        return true;
    }
}
