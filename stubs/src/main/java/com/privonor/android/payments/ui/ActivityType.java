// Stand-in for the payments SDK's payment screen kinds (com.privonor.android.payments).
package com.privonor.android.payments.ui;

public enum ActivityType { WEB_VIEW, CUSTOM_TABS, TRUSTED_WEB_ACTIVITY }
