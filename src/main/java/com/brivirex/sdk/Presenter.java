package com.brivirex.sdk;

/** Presents the SDK's portal. */
public interface Presenter {
    void setListener(PresenterListener listener);
}
