// Stand-in for the inventory SDK's entry point (com.privonor.android.inventory.XInventory): the items
// a user holds, kept by the stand-in billing backend (empty until an order is paid). Every call needs
// init() with a token the backend issued; failures are reported through onError.
package com.privonor.android.inventory;

import com.privonor.android.backend.BillingBackend;
import com.privonor.android.inventory.callback.ConsumeItemCallback;
import com.privonor.android.inventory.callback.GetInventoryCallback;
import com.privonor.android.inventory.entity.response.InventoryResponse;

import java.util.List;
import java.util.stream.Collectors;

public final class XInventory {
    private static volatile String token;

    private XInventory() {}

    public static void init(int projectId, String token) {
        XInventory.token = token;
    }

    public static void getInventory(GetInventoryCallback callback, int limit, int offset) {
        if (!isAuthorized()) {
            callback.onError(new IllegalStateException("Unauthorized"), "[0401-1501] Invalid token");
            return;
        }
        final List<InventoryResponse.Item> items = BillingBackend.getInventory().entrySet().stream()
                .map(e -> new InventoryResponse.Item(
                        e.getKey(),
                        "virtual_currency".equals(BillingBackend.getItemType(e.getKey()))
                                ? InventoryResponse.Item.Type.VIRTUAL_CURRENCY : InventoryResponse.Item.Type.VIRTUAL_GOOD,
                        InventoryResponse.Item.VirtualItemType.CONSUMABLE,
                        e.getValue()))
                .skip(offset)
                .limit(limit)
                .collect(Collectors.toList());
        callback.onSuccess(new InventoryResponse(items));
    }

    public static void consumeItem(String sku, long quantity, String instanceId, ConsumeItemCallback callback) {
        if (!isAuthorized()) {
            callback.onError(new IllegalStateException("Unauthorized"), "[0401-1501] Invalid token");
        } else if (BillingBackend.consume(sku, quantity)) {
            callback.onSuccess();
        } else {
            callback.onError(new IllegalArgumentException("Not enough items: " + sku), "[0401-5001] Item not owned");
        }
    }

    private static boolean isAuthorized() {
        final String current = token;
        return current != null && BillingBackend.isTokenValid(current);
    }
}
