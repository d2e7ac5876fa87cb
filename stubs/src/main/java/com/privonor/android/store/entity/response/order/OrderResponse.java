// Stand-in for the store SDK's order response (com.privonor.android.store): an order's status and
// the items it holds.
package com.privonor.android.store.entity.response.order;

import java.util.List;

public final class OrderResponse {
    public enum Status { NEW, PAID, DONE, CANCELED }

    private final Status status;
    private final Content content;

    public OrderResponse(Status status, Content content) {
        this.status = status;
        this.content = content;
    }

    public Status getStatus() { return status; }

    public Content getContent() { return content; }

    public static final class Content {
        private final List<Item> items;

        public Content(List<Item> items) { this.items = items; }

        public List<Item> getItems() { return items; }
    }

    public static final class Item {
        private final String sku;

        public Item(String sku) { this.sku = sku; }

        public String getSku() { return sku; }
    }
}
