package com.brivirex.sdk;

/** Hears when the portal is shown and dismissed. */
public interface PresenterListener {
    void onPortalShow();

    void onPortalDismiss();
}
