/*
 * Wraps a deep-link Uri: its host becomes the action, its query parameters become the body of a
 * JSON object, and a JSON string is prebuilt from identifier, action, parameters and the processed
 * flag. The JSON is rebuilt by the constructor and by every setProcessed call, so getAsJson
 * reflects the latest of these. A null uri leaves every field at its default, so getAsJson then
 * returns "{}".
 */
package com.renbevo.plugins.deeplink;

import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class DeeplinkAction {
    private String identifier = "";
    private String action = "";
    private String toJson = "{}";
    private String parameters = "";
    private String TAG = "AndroidDeeplinkAction";
    private boolean processed = false;

    public DeeplinkAction(Uri uri, String identifier) {
        if (uri == null) {
            Log.i(TAG, "DeeplinkUri was null");
            return;
        }

        this.identifier = identifier;
        this.action = uri.getHost();

        this.parameters = getQueryParameters(uri);

        Log.i(TAG, "Identifier: " + this.identifier +
                " action: " + this.action +
                " parameters: " + this.parameters
        );
        buildJson();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAction() {
        return processed ? "" : action;
    }

    public String getParameters() {
        return processed ? "" : parameters;
    }

    public boolean isProcessed() {
        return processed;
    }

    public String getAsJson() {
        return toJson;
    }

    /**
     * Clears action and parameters whatever value is passed, so even setProcessed(false) wipes
     * them before the JSON is rebuilt.
     */
    public void setProcessed(boolean processed) {
        this.processed = processed;

        this.action = "";
        this.parameters = "";

        buildJson();
    }

    private void buildJson() {

        this.toJson = String.format("{\"identifier\":\"%s\",\"action\":\"%s\",\"parameters\":{%s},\"processed\": %b}",
                this.identifier,
                this.action,
                this.parameters,
                this.processed
        );

        Log.i(TAG, "buildJson: " + this.toJson);
    }

    // Builds the body of the "parameters" json object from the query parameters of the uri.
    private String getQueryParameters(Uri uri) {
        Set<String> names = uri.getQueryParameterNames();
        StringBuffer jsonParameters = new StringBuffer();

        for (String name : names) {
            // JSONObject.quote wraps and escapes each name and value; every pair ends with a comma
            // that the next step strips from the last one, and an empty query leaves "" so the
            // JSON shows "parameters":{}.
            jsonParameters.append(String.format("%s:%s,", JSONObject.quote(name), JSONObject.quote(uri.getQueryParameter(name))));
        }
        if (jsonParameters.length() > 0) {
            jsonParameters.deleteCharAt(jsonParameters.length() - 1);
        }

        return jsonParameters.toString();
    }

    @Override
    public String toString() {
        return String.format("DeeplinkAction: identifier=%s action=%s parameters=%s processed=%b",
                this.identifier,
                this.action,
                this.parameters,
                this.processed);
    }

    /**
     * Splits the encoded query on '&', takes each segment up to its first '=' and decodes it,
     * keeping first-seen order with duplicates collapsed; e.g. "a=1&b&a=2" yields segments "a",
     * "b" (no '=' before end 5) and "a" again, so the set is {a, b}.
     */
    private Set<String> getAndroidSdkTenQueryParameterNames(Uri uri) {
        if (uri == null) throw new InvalidParameterException("Can't get parameter from a null Uri");
        if (uri.isOpaque()) throw new UnsupportedOperationException("This isn't a hierarchical URI.");

        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }

        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));

            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }
}
