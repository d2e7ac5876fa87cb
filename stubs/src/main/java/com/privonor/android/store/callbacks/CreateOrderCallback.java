// Stand-in for the store SDK's callback (com.privonor.android.store).
package com.privonor.android.store.callbacks;

import com.privonor.android.store.entity.response.payment.CreateOrderResponse;

public interface CreateOrderCallback {
    void onSuccess(CreateOrderResponse response);

    void onError(Throwable throwable, String errorMessage);
}
