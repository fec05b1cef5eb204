package com.brivirex.sdk.internal.portalui;

import com.brivirex.sdk.portal.PortalFragment;

/**
 * Tells the portal fragment's view model how loading the page went.
 */
public class PortalWebViewCallbacks {
    public final PortalFragment fragment;

    public PortalWebViewCallbacks(PortalFragment fragment) {
        this.fragment = fragment;
    }

    public void onPageLoaded() {
        fragment.viewModel.onPortalLoaded();
    }

    public void onPageLoadFailed() {
        fragment.viewModel.onPortalLoadFailed();
    }
}
