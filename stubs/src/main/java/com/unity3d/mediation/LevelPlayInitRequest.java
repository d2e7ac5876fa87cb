// Stand-in for the LevelPlay SDK's init request (not the real SDK): app key and user id.
package com.unity3d.mediation;

public class LevelPlayInitRequest {
    final String appKey;
    private final String userId;

    private LevelPlayInitRequest(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "appKey=" + appKey + ", userId=" + userId;
    }

    public static class Builder {
        private final String appKey;
        private String userId;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey, userId);
        }
    }
}
