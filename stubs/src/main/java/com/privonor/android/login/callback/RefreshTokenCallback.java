// Stand-in for the login SDK's callback (com.privonor.android.login).
package com.privonor.android.login.callback;

public interface RefreshTokenCallback {
    void onSuccess();

    void onError(Throwable throwable, String errorMessage);
}
