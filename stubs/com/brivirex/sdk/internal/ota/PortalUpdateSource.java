// Stand-in for the SDK vendor's source of portal updates, which can't be reached here: its latest
// release is the one that matches this SDK's version, a plain page.
package com.brivirex.sdk.internal.ota;

import com.brivirex.sdk.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PortalUpdateSource {
    public String latestVersion() {
        return BuildConfig.SDK_VERSION_NAME;
    }

    public Map<String, byte[]> download(String version) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("index.html", ("<!DOCTYPE html><html><body><p>Portal " + version + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        return files;
    }
}
