// Stand-in for the store SDK's callback (com.privonor.android.store).
package com.privonor.android.store.callbacks;

import com.privonor.android.store.entity.response.items.VirtualItemsResponse;

public interface GetVirtualItemsCallback {
    void onSuccess(VirtualItemsResponse response);

    void onError(Throwable throwable, String errorMessage);
}
