// Stand-in for the ironSource Ads SDK's init request (not the real SDK): app key, legacy formats, log level.
package com.unity3d.ironsourceads;

import java.util.List;

public class InitRequest {
    final String appKey;
    private final List<IronSourceAds.AdFormat> legacyAdFormats;
    private final LogLevel logLevel;

    private InitRequest(Builder builder) {
        appKey = builder.appKey;
        // Formats and log level only reach toString here, and init reads just the app key, unlike
        // the real SDK, which applies both.
        legacyAdFormats = builder.legacyAdFormats;
        logLevel = builder.logLevel;
    }

    @Override
    public String toString() {
        return "appKey=" + appKey + ", legacyAdFormats=" + legacyAdFormats + ", logLevel=" + logLevel;
    }

    public static class Builder {
        private final String appKey;
        private List<IronSourceAds.AdFormat> legacyAdFormats;
        private LogLevel logLevel;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<IronSourceAds.AdFormat> legacyAdFormats) {
            this.legacyAdFormats = legacyAdFormats;
            return this;
        }

        public Builder withLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public InitRequest build() {
            return new InitRequest(this);
        }
    }
}
