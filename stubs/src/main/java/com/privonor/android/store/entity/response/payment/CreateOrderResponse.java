// Stand-in for the store SDK's created-order response (com.privonor.android.store): the order id and
// the payment (Pay Station) access token for it.
package com.privonor.android.store.entity.response.payment;

public final class CreateOrderResponse {
    private final int orderId;
    private final String token;

    public CreateOrderResponse(int orderId, String token) {
        this.orderId = orderId;
        this.token = token;
    }

    public int getOrderId() { return orderId; }

    public String getToken() { return token; }
}
