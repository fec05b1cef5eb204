package com.brivirex.sdk.internal.flow;

import com.brivirex.sdk.Presenter;
import com.brivirex.sdk.PresenterListener;

/**
 * The SDK activity's portal flow attaches while it lives; the presenter's listener hears when the
 * portal is shown and dismissed.
 */
public class FlowLifecycle implements Presenter {
    private volatile PresenterListener listener;

    @Override
    public void setListener(PresenterListener listener) {
        this.listener = listener;
    }

    public void attach() {
        PresenterListener current = listener;
        if (current != null) {
            current.onPortalShow();
        }
    }

    public void detach() {
        PresenterListener current = listener;
        if (current != null) {
            current.onPortalDismiss();
        }
    }
}
