/*
 * Immutable settings object built through a fluent builder: each setter stores a value and returns
 * the builder, and build copies the builder's current fields into a new configuration whose fields
 * are final. The nested log-level enum can also turn an ordinal back into a level.
 */
package com.brivirex.sdk;

/**
 * Contains the application configuration.
 */
public class SdkConfiguration {

    public final SdkLogLevel minLogLevel;
    public final String privacyPolicyUrl;
    public final String termsOfServiceUrl;

    /**
     * Copies the values at build time, so changing the builder afterwards does not alter
     * configurations that were already built.
     */
    public SdkConfiguration(SdkConfigurationBuilder builder) {
        this.minLogLevel = builder.minLogLevel;
        this.privacyPolicyUrl = builder.privacyPolicyUrl;
        this.termsOfServiceUrl = builder.termsOfServiceUrl;
    }

    /**
     * Get minimal log level.
     */
    public SdkLogLevel getMinLogLevel() {
        return this.minLogLevel;
    }

    /**
     * Get Privacy policy url.
     */
    public String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }

    /**
     * Get Terms of service url.
     */
    public String getTermsOfServiceUrl() {
        return this.termsOfServiceUrl;
    }

    public static SdkConfigurationBuilder builder() {
        return new SdkConfigurationBuilder();
    }

    public static class SdkConfigurationBuilder {

        /**
         * Stays INFO unless minLogLevel is called; URLs that are never set stay null.
         */
        public SdkLogLevel minLogLevel = SdkLogLevel.INFO;

        public String privacyPolicyUrl;
        public String termsOfServiceUrl;

        public SdkConfigurationBuilder minLogLevel(SdkLogLevel minLogLevel) {
            this.minLogLevel = minLogLevel;
            return this;
        }

        public SdkConfigurationBuilder privacyPolicyUrl(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public SdkConfigurationBuilder termsOfServiceUrl(String termsOfServiceUrl) {
            this.termsOfServiceUrl = termsOfServiceUrl;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }

    /**
     * Declaration order fixes the ordinals that valueOfOrdinal relies on (DEBUG 0, INFO 1, WARNING
     * 2, ERROR 3), so reordering the constants changes how ordinals decode.
     */
    public enum SdkLogLevel {
        DEBUG(),
        INFO(),
        WARNING(),
        ERROR();

        /**
         * Scans values() in order: for example, 2 returns WARNING, while 4 or -1 matches no level
         * and throws IllegalArgumentException.
         */
        public static SdkLogLevel valueOfOrdinal(int ordinal) {
            for (SdkLogLevel level : SdkLogLevel.values()) {
                if (level.ordinal() == ordinal) {
                    return level;
                }
            }
            throw new IllegalArgumentException("Unknown ordinal: " + ordinal);
        }
    }
}
