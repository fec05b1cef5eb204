/*
 * Handles back presses for the portal fragment by stepping back through the WebView's page
 * history. When no earlier page is left, it dismisses the portal through the fragment's view model
 * with the reason "back".
 */
package com.brivirex.sdk.internal.portalui;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.brivirex.sdk.R;
import com.brivirex.sdk.portal.PortalFragment;

/**
 * Back goes back in the portal's pages; on its first page it dismisses the portal.
 */
public class PortalBackPressedCallback extends OnBackPressedCallback {
    public final PortalFragment fragment;

    public PortalBackPressedCallback(PortalFragment fragment) {
        // Passing true enables the callback from the start, so it takes every back press while it
        // is registered.
        super(true);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        // Before the view exists or after it is destroyed this gives null, which falls through to
        // dismissing.
        WebView webView = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.webView);
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            fragment.viewModel.dismiss("back", null);
        }
    }
}
