/*
 * Builds the app's identity, its package name and version name, as a JSON string and publishes it
 * through a single-value subject. Subscribers to source wait until load runs, and a failed lookup
 * is published to them as the error instead.
 */
package com.brivirex.sdk.internal.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brivirex.sdk.internal.subject.SingleValueSubject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request data that portal requests carry: the app's identity, loaded once.
 */
public class RequestFactory {
    public final SingleValueSubject source = new SingleValueSubject();
    public final Loader loader = new Loader();
    private final Context context;

    public RequestFactory(Context context) {
        this.context = context;
    }

    public class Loader {
        /**
         * Only the first call's outcome counts, because the subject keeps its first value or
         * error.
         */
        public void load() {
            try {
                source.onSuccess(new JSONObject()
                        .put("package", context.getPackageName())
                        .put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)
                        .toString());
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                source.onError(e);
            }
        }
    }
}
