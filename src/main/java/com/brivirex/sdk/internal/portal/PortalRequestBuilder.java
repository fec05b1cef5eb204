package com.brivirex.sdk.internal.portal;

import android.content.Intent;
import android.net.Uri;

import com.brivirex.sdk.internal.optional.SdkOptional;

import org.json.JSONObject;

/**
 * Builds a portal request: its data is the portal URL (base URL, path and query, with the client
 * id and SDK version), and its extras tell the portal fragment how to show it.
 */
public class PortalRequestBuilder {
    public final String baseUrl;
    public final String clientId;
    public final String sdkVersion;

    public PortalType portalType;
    public String path;
    /** The query of the portal URL. */
    public String query;
    /** The name of the trigger that showed the portal. */
    public String triggerName;
    /** The name of a remote location: the portal is then shown from there only. */
    public String remoteLocationName;
    /** The embedded portal to show instead of the remote one. */
    public Uri embeddedPortalUri;
    /** Whether the embedded portal may stand in for the remote one; null leaves the default. */
    public Boolean isEmbeddedPortalFallbackEnabled;
    /** Whether the remote portal may be used; null leaves the default. */
    public Boolean isRemotePortalAllowed;
    /** The portal deeplink's path and query, the route the page opens on. */
    public String initialDeeplinkPath;
    public String initialDeeplinkQuery;
    /** The deeplink the app was opened with. */
    public Uri initialDeeplink;
    /** The reCAPTCHA challenge that the portal answers. */
    public String recaptchaChallengeId;
    public String connection;
    public JSONObject configuration;
    public SdkOptional source;
    public String raw;

    public PortalRequestBuilder(String baseUrl, String clientId, String sdkVersion) {
        this.baseUrl = baseUrl;
        this.clientId = clientId;
        this.sdkVersion = sdkVersion;
    }

    public PortalRequestBuilder path(String path) {
        this.path = path;
        return this;
    }

    public PortalRequest build() {
        Uri.Builder url = Uri.parse(baseUrl + (path == null ? "" : path)).buildUpon().encodedQuery(query)
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("sdk_version", sdkVersion);
        if (connection != null) {
            url.appendQueryParameter("connection", connection);
        }
        if (recaptchaChallengeId != null) {
            url.appendQueryParameter("challenge_id", recaptchaChallengeId);
        }
        if (initialDeeplinkPath != null) {
            url.encodedFragment(initialDeeplinkPath + (initialDeeplinkQuery == null ? "" : "?" + initialDeeplinkQuery));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, url.build())
                .putExtra("portal_type", portalType)
                .putExtra("embedded_portal_uri", embeddedPortalUri)
                .putExtra("earnings_trigger_name", triggerName)
                .putExtra("is_force_remote_only", remoteLocationName != null)
                .putExtra("initial_deeplink", initialDeeplink)
                .putExtra("recaptcha_challenge_id", recaptchaChallengeId);
        if (isEmbeddedPortalFallbackEnabled != null) {
            intent.putExtra("is_embedded_portal_fallback_enabled", isEmbeddedPortalFallbackEnabled.booleanValue());
        }
        if (isRemotePortalAllowed != null) {
            intent.putExtra("is_remote_portal_allowed", isRemotePortalAllowed.booleanValue());
        }
        return new PortalRequest(intent);
    }
}
