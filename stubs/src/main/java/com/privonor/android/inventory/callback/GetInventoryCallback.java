// Stand-in for the inventory SDK's callback (com.privonor.android.inventory).
package com.privonor.android.inventory.callback;

import com.privonor.android.inventory.entity.response.InventoryResponse;

public interface GetInventoryCallback {
    void onSuccess(InventoryResponse response);

    void onError(Throwable throwable, String errorMessage);
}
