// Stand-in for the login SDK's callback (com.privonor.android.login).
package com.privonor.android.login.callback;

public interface StartPrivonorWidgetAuthCallback {
    void onAuthStarted();

    void onError(Throwable throwable, String errorMessage);
}
