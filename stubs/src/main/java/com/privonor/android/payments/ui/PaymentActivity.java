// Stand-in for the payments SDK's payment screen (Pay Station). It looks up the order of its access
// token at the stand-in backend; its user cancels the payment, unless a test called
// BillingBackend.payNextPayment(), in which case the order is paid.
package com.privonor.android.payments.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privonor.android.backend.BillingBackend;
import com.privonor.android.payments.XPayments;
import com.privonor.android.store.entity.response.order.OrderResponse;

public final class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BillingBackend.Order order = BillingBackend.getOrderForAccessToken(getIntent().getStringExtra(XPayments.EXTRA_ACCESS_TOKEN));
        if (order != null && order.getStatus() == OrderResponse.Status.NEW) {
            if (BillingBackend.takePayNextPayment()) {
                BillingBackend.markOrderPaid(order.id);
            } else {
                BillingBackend.cancelOrder(order);
            }
        }
        final Intent data = new Intent();
        if (order == null) {
            setResult(RESULT_CANCELED, data.putExtra(XPayments.EXTRA_STATUS, XPayments.Status.UNKNOWN.name()));
        } else if (order.getStatus() == OrderResponse.Status.CANCELED) {
            setResult(RESULT_CANCELED, data.putExtra(XPayments.EXTRA_STATUS, XPayments.Status.CANCELLED.name()));
        } else {
            setResult(RESULT_OK, data.putExtra(XPayments.EXTRA_STATUS, XPayments.Status.COMPLETED.name())
                    .putExtra(XPayments.EXTRA_INVOICE_ID, String.valueOf(order.invoiceId)));
        }
        finish();
    }
}
