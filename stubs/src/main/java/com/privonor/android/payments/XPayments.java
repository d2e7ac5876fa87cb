// Stand-in for the payments SDK's entry point (com.privonor.android.payments.XPayments): builds the
// intent of the payment screen (the stand-in PaymentActivity) and reads its result.
package com.privonor.android.payments;

import android.app.Activity;
import android.content.Intent;

import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.ui.ActivityOrientationLock;
import com.privonor.android.payments.ui.ActivityType;
import com.privonor.android.payments.ui.PaymentActivity;
import com.privonor.android.payments.ui.utils.TrustedWebActivityImageRef;

public final class XPayments {
    public static final String EXTRA_ACCESS_TOKEN = "privonor.payments.access_token";
    public static final String EXTRA_STATUS = "privonor.payments.status";
    public static final String EXTRA_INVOICE_ID = "privonor.payments.invoice_id";

    public enum Status { COMPLETED, CANCELLED, UNKNOWN }

    public interface PayStationClosedCallback {
        void onClosed(boolean isManually);
    }

    private XPayments() {}

    public static IntentBuilder createIntentBuilder(Activity activity) {
        return new IntentBuilder(activity);
    }

    public static final class IntentBuilder {
        private final Activity activity;
        private AccessToken accessToken;
        private boolean isSandbox;

        public IntentBuilder(Activity activity) { this.activity = activity; }

        public IntentBuilder accessToken(AccessToken accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public IntentBuilder isSandbox(boolean isSandbox) {
            this.isSandbox = isSandbox;
            return this;
        }

        public IntentBuilder setRedirectUriHost(String host) { return this; }

        public IntentBuilder setActivityType(ActivityType activityType) { return this; }

        public IntentBuilder setForceSystemBrowser(boolean forceSystemBrowser) { return this; }

        public IntentBuilder setActivityOrientationLock(ActivityOrientationLock lock) { return this; }

        public IntentBuilder setTrustedWebActivityImage(TrustedWebActivityImageRef image) { return this; }

        public IntentBuilder setPayStationClosedCallback(PayStationClosedCallback callback) { return this; }

        public Intent build() {
            if (accessToken == null) {
                throw new IllegalStateException("An access token is required");
            }
            return new Intent(activity, PaymentActivity.class).putExtra(EXTRA_ACCESS_TOKEN, accessToken.getToken());
        }
    }

    public static final class Result {
        private final Status status;
        private final String invoiceId;

        private Result(Status status, String invoiceId) {
            this.status = status;
            this.invoiceId = invoiceId;
        }

        public static Result fromResultIntent(Intent data) {
            if (data == null || data.getStringExtra(EXTRA_STATUS) == null) {
                return new Result(Status.UNKNOWN, null);
            }
            return new Result(Status.valueOf(data.getStringExtra(EXTRA_STATUS)), data.getStringExtra(EXTRA_INVOICE_ID));
        }

        public Status getStatus() { return status; }

        public String getInvoiceId() { return invoiceId; }
    }
}
