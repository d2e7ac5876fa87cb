// Stand-in for the store SDK's entry point (com.privonor.android.store.XStore): the catalogue and
// orders of a project, kept by the stand-in billing backend. Every call needs init() with a token the
// backend issued; failures are reported through onError.
package com.privonor.android.store;

import com.privonor.android.backend.BillingBackend;
import com.privonor.android.store.callbacks.CreateOrderCallback;
import com.privonor.android.store.callbacks.GetOrderCallback;
import com.privonor.android.store.callbacks.GetVirtualItemsCallback;
import com.privonor.android.store.entity.request.payment.CustomParameters;
import com.privonor.android.store.entity.request.payment.PaymentOptions;
import com.privonor.android.store.entity.response.items.VirtualItemsResponse;
import com.privonor.android.store.entity.response.order.OrderResponse;
import com.privonor.android.store.entity.response.payment.CreateOrderResponse;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XStore {
    private static volatile String token;

    private XStore() {}

    public static void init(int projectId, String token) {
        XStore.token = token;
    }

    public static void getVirtualItems(GetVirtualItemsCallback callback, int limit, int offset, String locale,
                                       Object additionalFields, String country, boolean withGeoLocale) {
        if (!isAuthorized()) {
            callback.onError(new IllegalStateException("Unauthorized"), "[0401-1501] Invalid token");
            return;
        }
        final List<VirtualItemsResponse.Item> catalogue = BillingBackend.getCatalogue();
        final int from = Math.min(offset, catalogue.size());
        final int to = Math.min(from + limit, catalogue.size());
        callback.onSuccess(new VirtualItemsResponse(catalogue.subList(from, to), null, to < catalogue.size()));
    }

    public static void createOrderByItemSku(CreateOrderCallback callback, String sku, PaymentOptions options,
                                            long quantity, String externalTransactionToken) {
        if (!isAuthorized()) {
            callback.onError(new IllegalStateException("Unauthorized"), "[0401-1501] Invalid token");
            return;
        }
        final Map<String, String> customParameters = new LinkedHashMap<>();
        if (options.getCustomParameters() != null) {
            options.getCustomParameters().getParams().forEach((name, value) -> customParameters.put(name, String.valueOf(value.getValue())));
        }
        final BillingBackend.Order order = quantity == 1 ? BillingBackend.createOrder(sku, customParameters) : null;
        if (order == null) {
            callback.onError(new IllegalArgumentException("Item not found: " + sku), "[0401-4001] Item not found");
            return;
        }
        callback.onSuccess(new CreateOrderResponse(order.id, order.accessToken));
    }

    public static void getOrder(GetOrderCallback callback, String orderId) {
        if (!isAuthorized()) {
            callback.onError(new IllegalStateException("Unauthorized"), "[0401-1501] Invalid token");
            return;
        }
        BillingBackend.Order order;
        try {
            order = BillingBackend.getOrder(Integer.parseInt(orderId));
        } catch (NumberFormatException e) {
            order = null;
        }
        if (order == null) {
            callback.onError(new IllegalArgumentException("Order not found: " + orderId), "[0401-4004] Order not found");
            return;
        }
        callback.onSuccess(new OrderResponse(order.getStatus(), new OrderResponse.Content(
                Collections.singletonList(new OrderResponse.Item(order.sku)))));
    }

    private static boolean isAuthorized() {
        final String current = token;
        return current != null && BillingBackend.isTokenValid(current);
    }
}
