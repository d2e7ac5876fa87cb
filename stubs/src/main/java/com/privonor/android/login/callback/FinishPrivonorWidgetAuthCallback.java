// Stand-in for the login SDK's callback (com.privonor.android.login).
package com.privonor.android.login.callback;

public interface FinishPrivonorWidgetAuthCallback {
    void onAuthSuccess();

    void onAuthCancelled();

    void onAuthError(Throwable throwable, String errorMessage);
}
