/*
 * Starts the SDK when the process starts by running as a content provider: onCreate fetches the
 * activity component, runs its SDK initializer and writes one log line. It serves no data, since
 * every query, insert, update, delete and type lookup returns null or zero.
 */
package com.brivirex.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brivirex.sdk.internal.di.ActivityComponent;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.utils.Logger;

/**
 * An entry point that will initialize the SDK as soon as the app is created.
 */
public class CandlestickSdkInitializer extends ContentProvider {

    /**
     * Android calls a provider's onCreate on the main thread during app start-up, before
     * Application.onCreate, so this runs without any app code calling it; returning true reports
     * the provider as loaded.
     */
    @Override
    public boolean onCreate() {
        ActivityComponent activityComponent = SdkComponent.getInstance(getContext()).activityComponent;
        Logger logger = activityComponent.logger;
        activityComponent.sdkInitializer.initialize();
        logger.i("CandlestickSdkInitializer", "Initialized SDK on CandlestickSdkInitializer.");
        return true;
    }

    /**
     * Reports zero rows affected, since the provider holds no data.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(
            Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder
    ) {
        return null;
    }

    @Override
    public int update(
            Uri uri, ContentValues values, String selection, String[] selectionArgs
    ) {
        return 0;
    }
}
