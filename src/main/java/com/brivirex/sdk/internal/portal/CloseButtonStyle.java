/*
 * Immutable look and placement of the portal's close button, taken either from DEFAULT or from a
 * JSON object where each missing key falls back to DEFAULT's value.
 */
package com.brivirex.sdk.internal.portal;

import org.json.JSONObject;

/**
 * How the portal's close button looks and where it sits; sizes are in dp.
 */
public class CloseButtonStyle {
    public enum Position {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /**
     * No template, top right, a 32 by 32 dp button 16 dp from both edges.
     */
    public static final CloseButtonStyle DEFAULT = new CloseButtonStyle(null, Position.TOP_RIGHT, 32, 32, 16, 16);

    public final String htmlTemplate;
    public final Position position;
    public final int width;
    public final int height;
    public final int verticalMargin;
    public final int horizontalMargin;

    public CloseButtonStyle(String htmlTemplate, Position position, int width, int height, int verticalMargin, int horizontalMargin) {
        this.htmlTemplate = htmlTemplate;
        this.position = position;
        this.width = width;
        this.height = height;
        this.verticalMargin = verticalMargin;
        this.horizontalMargin = horizontalMargin;
    }

    /** Missing values keep the default style's. */
    public static CloseButtonStyle fromJson(JSONObject json) {
        // htmlTemplate is checked with has() because optString gives an empty string, not null,
        // for a missing key. Position.valueOf throws IllegalArgumentException for a name that
        // matches no constant exactly. For {"width":48} the result is 48 by 32 at the top right.
        return new CloseButtonStyle(
                json.has("htmlTemplate") ? json.optString("htmlTemplate") : DEFAULT.htmlTemplate,
                Position.valueOf(json.optString("position", DEFAULT.position.name())),
                json.optInt("width", DEFAULT.width),
                json.optInt("height", DEFAULT.height),
                json.optInt("verticalMargin", DEFAULT.verticalMargin),
                json.optInt("horizontalMargin", DEFAULT.horizontalMargin));
    }
}
