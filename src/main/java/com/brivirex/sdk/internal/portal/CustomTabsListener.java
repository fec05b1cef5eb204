package com.brivirex.sdk.internal.portal;

import android.net.Uri;

/**
 * Opens a page in a Custom Tab.
 */
public interface CustomTabsListener {
    void open(Uri uri);
}
