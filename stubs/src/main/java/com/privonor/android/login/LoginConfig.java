// Stand-in for the login SDK's configuration (com.privonor.android.login.LoginConfig): the login
// project and its OAuth 2.0 client.
package com.privonor.android.login;

public final class LoginConfig {
    private final String projectId;
    private final int oauthClientId;

    private LoginConfig(String projectId, int oauthClientId) {
        this.projectId = projectId;
        this.oauthClientId = oauthClientId;
    }

    public String getProjectId() { return projectId; }

    public static final class OauthBuilder {
        private String projectId;
        private int oauthClientId;

        public OauthBuilder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public OauthBuilder setOauthClientId(int oauthClientId) {
            this.oauthClientId = oauthClientId;
            return this;
        }

        public LoginConfig build() {
            if (projectId == null || oauthClientId <= 0) {
                throw new IllegalArgumentException("A login project id and an OAuth 2.0 client id are required");
            }
            return new LoginConfig(projectId, oauthClientId);
        }
    }
}
