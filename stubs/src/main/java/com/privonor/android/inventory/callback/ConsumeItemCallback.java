// Stand-in for the inventory SDK's callback (com.privonor.android.inventory).
package com.privonor.android.inventory.callback;

public interface ConsumeItemCallback {
    void onSuccess();

    void onError(Throwable throwable, String errorMessage);
}
