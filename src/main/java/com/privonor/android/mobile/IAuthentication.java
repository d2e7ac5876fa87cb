package com.privonor.android.mobile;

/**
 * An authentication configuration that AuthenticatorFactory turns into an authenticator.
 */
interface IAuthentication {
}
