/*
 * Hides the portal fragment's loading indicator once the animation it listens to ends, setting it
 * to GONE so it also gives up its layout space.
 */
package com.brivirex.sdk.internal.portalui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.brivirex.sdk.portal.PortalFragment;

/**
 * Takes the loading indicator away once it has faded out.
 */
public class LoadingIndicatorHideListener extends AnimatorListenerAdapter {
    public final PortalFragment fragment;

    public LoadingIndicatorHideListener(PortalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls this after a cancelled animation too, so the indicator is hidden either
        // way.
        fragment.loadingIndicator.setVisibility(View.GONE);
    }
}
