// Stand-in for the login SDK's sign-in screen (the login widget). Its user signs in to the login
// project and it answers with a token (and refresh token) that the stand-in backend issues, unless a
// test called BillingBackend.cancelNextSignIn(), in which case the user cancels.
package com.privonor.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privonor.android.backend.BillingBackend;

public final class LoginWidgetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BillingBackend.takeCancelNextSignIn()) {
            setResult(RESULT_CANCELED);
        } else {
            final String token = BillingBackend.issueToken("user@" + getIntent().getStringExtra(XLogin.EXTRA_PROJECT_ID));
            setResult(RESULT_OK, new Intent()
                    .putExtra(XLogin.EXTRA_TOKEN, token)
                    .putExtra(XLogin.EXTRA_REFRESH_TOKEN, BillingBackend.issueRefreshToken(token)));
        }
        finish();
    }
}
