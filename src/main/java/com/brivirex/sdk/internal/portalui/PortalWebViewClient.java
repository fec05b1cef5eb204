/*
 * Sends each link the portal page tries to open through three handlers in turn: dismiss links
 * first, then message links, then the navigation handler. The navigation handler keeps the
 * portal's own host in the WebView and hands other hosts to an outside app. Page loads are
 * reported to the fragment through the callbacks, and only main-frame errors count as a failed
 * load.
 */
package com.brivirex.sdk.internal.portalui;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirex.sdk.internal.portal.PortalDismissHandler;
import com.brivirex.sdk.internal.portal.PortalMessageHandler;
import com.brivirex.sdk.internal.portal.PortalNavigationHandler;
import com.brivirex.sdk.portal.PortalFragmentViewModel;
import com.brivirex.sdk.utils.Logger;

/**
 * The portal's WebView client: the page's dismiss and message links go to their handlers, links
 * away from the portal to the navigation handler; loading the page is reported to the fragment.
 */
public class PortalWebViewClient extends WebViewClient {
    private final PortalWebViewCallbacks callbacks;
    private final Logger logger;
    private final PortalDismissHandler dismissHandler;
    private final PortalMessageHandler messageHandler;
    private final PortalNavigationHandler navigationHandler;
    private final PortalFragmentViewModel dismissManager;
    private final Uri portalUri;
    private final Uri initialDeeplink;

    public PortalWebViewClient(PortalWebViewCallbacks callbacks, Logger logger, PortalDismissHandler dismissHandler,
                               PortalMessageHandler messageHandler, PortalNavigationHandler navigationHandler,
                               PortalFragmentViewModel dismissManager, Uri portalUri, Uri initialDeeplink) {
        this.callbacks = callbacks;
        this.logger = logger;
        this.dismissHandler = dismissHandler;
        this.messageHandler = messageHandler;
        this.navigationHandler = navigationHandler;
        this.dismissManager = dismissManager;
        this.portalUri = portalUri;
        this.initialDeeplink = initialDeeplink;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handle(request.getUrl());
    }

    /**
     * The handlers short-circuit: the first one that returns true claims the link, and later ones
     * are not asked. True means the WebView does not load the link. For example, a link on the
     * portal's own host that neither earlier handler claims ends with false, so the WebView loads
     * it.
     */
    public boolean handle(Uri uri) {
        return dismissHandler.handle(uri) || messageHandler.handle(uri) || navigationHandler.handle(portalUri, uri);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        logger.d("PortalWebViewClient", "Loaded " + url + (initialDeeplink == null ? "" : " for " + initialDeeplink));
        callbacks.onPageLoaded();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failed subresources such as images or scripts are ignored, so only a failure of the page
        // itself is reported to the fragment.
        if (request.isForMainFrame()) {
            logger.w("PortalWebViewClient", "Failed to load " + request.getUrl() + ": " + error.getDescription());
            callbacks.onPageLoadFailed();
        }
    }
}
