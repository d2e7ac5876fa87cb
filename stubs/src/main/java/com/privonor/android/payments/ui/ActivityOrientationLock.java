// Stand-in for the payments SDK's payment screen orientation lock (com.privonor.android.payments).
package com.privonor.android.payments.ui;

public enum ActivityOrientationLock { PORTRAIT, LANDSCAPE }
