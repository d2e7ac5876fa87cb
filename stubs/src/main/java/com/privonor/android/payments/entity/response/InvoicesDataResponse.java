// Stand-in for the payments SDK's invoice data (com.privonor.android.payments): the payment statuses,
// numbered from 1 in this order by the stand-in backend.
package com.privonor.android.payments.entity.response;

public final class InvoicesDataResponse {
    public enum Status {
        CREATED, DONE, CANCELED;

        public boolean isFinishedStatus() { return this == DONE; }
    }
}
