/*
 * Turns event JSON from the server into typed events. parse reads notification_type and sends
 * "payment" to parseEventPayment and "order_paid" to parseEventOrderPaid; any other type becomes a
 * Custom that keeps only the id and the JSON. parseEventOrderPaid reshapes its JSON in place into
 * the payment layout, reuses parseEventPayment, and wraps the resulting Payment in an OrderPaid
 * whose payment getters read from that Payment. Each parser reports failure as a Left holding an
 * Error instead of throwing. A Payment can then become a Purchase through toPurchase, which uses
 * its ids, its first item's SKU and its custom parameters.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that has been sent by Privonor.
 */
public abstract class PrivonorEvent {
    /**
     * Identifier supplied by the caller of parse; OrderPaid copies it from its wrapped Payment.
     */
    private final int id;
    /**
     * The JSON object itself is stored, not a copy, so later changes such as the key removal in
     * parseEventOrderPaid show through getJson.
     */
    private final JSONObject json;

    /** Event id. */
    public int getId() { return id; }

    /** JSON that has been parsed to create the event. */
    public JSONObject getJson() { return json; }

    PrivonorEvent(final int id, final JSONObject json) {
        this.id = id;
        this.json = json;
    }

    /**
     * A `Payment` event.
     * Can contain multiple purchased items (represented by the `PrivonorEvent.Payment.Item` type).
     */
    public static final class Payment extends PrivonorEvent {
        /** An item that has been successfully purchased. */
        public static final class Item {
            /**
             * Package-visible so toPurchase can pass the SKU on as a NonEmptyString; getSku
             * unwraps it.
             */
            final NonEmptyString skuNe;
            /**
             * parseEventPayment only builds items whose quantity is above zero.
             */
            private final int quantity;

            public String getSku() { return skuNe.getString(); }

            public int getQuantity() { return quantity; }

            Item(final NonEmptyString skuNe, final int quantity) {
                this.skuNe = skuNe;
                this.quantity = quantity;
            }
        }

        /**
         * First line item; the parsers reject an empty item list, so a parsed Payment always has
         * one.
         */
        private final Item item;
        /**
         * Line items after the first, in JSON order; with three line items this holds the second
         * and third.
         */
        private final List<Item> additionalItems;
        private final long orderId;
        /**
         * Read from transaction.id in the payment layout; when an order_paid JSON is rebuilt, that
         * id comes from order.invoice_id.
         */
        private final long invoiceId;
        /**
         * Holds only keys whose value passed the non-empty check during parsing; never null, but
         * possibly empty.
         */
        private final Map<String, String> customParams;

        /** The first purchased item. */
        public Item getItem() { return item; }

        /**
         * Additional items.
         * Empty if only one item has been purchased.
         */
        public List<Item> getAdditionalItems() { return additionalItems; }

        /** Order id. */
        public long getOrderId() { return orderId; }

        /** Invoice id. */
        public long getInvoiceId() { return invoiceId; }

        /** Custom parameters specified when the order has been created. */
        public Map<String, String> getCustomParams() { return customParams; }

        private Payment(
                final int id,
                final JSONObject json,
                final Item item,
                final List<Item> additionalItems,
                final long orderId,
                final long invoiceId,
                final Map<String, String> customParams) {
            super(id, json);

            this.item = item;
            this.additionalItems = additionalItems;
            this.orderId = orderId;
            this.invoiceId = invoiceId;
            this.customParams = customParams;
        }

        /**
         * Converts the event to a `Purchase`.
         * Returns `Left` if it fails to do so.
         */
        public Either<Error, Purchase> toPurchase() {
            // The next block extracts optional values from `customParams`
            final String customPayload, customEtid, customOaid, customOpid, customTid;
            // An empty map skips the lookups and sets all five values to null; getOrDefault with a
            // null default behaves like get, so an absent key also yields null.
            if (!customParams.isEmpty()) {
                final Function<String, String> lookup = key -> customParams.getOrDefault(key, null);
                customPayload = lookup.apply("custom_payload");
                customEtid = lookup.apply("custom_etid");
                customOaid = lookup.apply("custom_oaid");
                customOpid = lookup.apply("custom_opid");
                customTid = lookup.apply("custom_tid");
            } else customPayload = customEtid = customOaid = customOpid = customTid = null;

            // Generate a signature for the transaction
            final UUID signature = Purchase.generateSignature(getInvoiceId(), getOrderId());
            // A null signature stops the conversion with an error naming the event, SKU and both
            // ids. After this check the Purchase receives only the first item's SKU, and any
            // Purchase error is turned into an Error that carries its debug message.
            if (signature == null) return Either.left(Error.of(
                    "Failed to generate a signature for purchase event (id=%d sku=%s invoice_id=%d order_id=%d)",
                    getId(),
                    getItem().getSku(),
                    getInvoiceId(),
                    getOrderId()));

            // Create a `Purchase`
            return Purchase.createForPrivonor(
                    getItem().skuNe,
                    signature,
                    getInvoiceId(),
                    getOrderId(),
                    customPayload,
                    customEtid,
                    customOaid,
                    customOpid,
                    customTid,
                    getId())
                    .mapLeft(purchaseError -> Error.forMessage(purchaseError.getDebugMessage()));
        }
    }

    /**
     * An `OrderPaid` event.
     * Wraps a `Payment` event parsed from the same JSON.
     */
    public static final class OrderPaid extends PrivonorEvent {
        /**
         * The Payment parsed from the reshaped JSON; all payment getters below read from it.
         */
        private final Payment event;
        /**
         * False when purchase and transaction were taken from billing; true when they were built
         * from order and items.
         */
        private final boolean mangled;

        /** The first purchased item. */
        public Payment.Item getItem() { return event.getItem(); }

        /**
         * Additional items.
         * Empty if only one item has been purchased.
         */
        public List<Payment.Item> getAdditionalItems() { return event.getAdditionalItems(); }

        /** Order id. */
        public long getOrderId() { return event.getOrderId(); }

        /** Invoice id. */
        public long getInvoiceId() { return event.getInvoiceId(); }

        /** Custom parameters specified when the order has been created. */
        public Map<String, String> getCustomParams() { return event.getCustomParams(); }

        /**
         * Converts the event to a `Purchase`.
         * Returns `Left` if it fails to do so.
         */
        public Either<Error, Purchase> toPurchase() { return event.toPurchase(); }

        Payment getEvent() { return event; }

        /** Is `true` if the event JSON lacked `billing` and had to be rewrapped. */
        public boolean isMangled() { return mangled; }

        /**
         * Takes the id and JSON from the Payment, so getId and getJson match it.
         */
        OrderPaid(final Payment event, final boolean mangled) {
            super(event.getId(), event.getJson());
            this.event = event;
            this.mangled = mangled;
        }
    }

    /**
     * A custom event.
     * An event that cannot be assigned to any of the current event types.
     */
    public static final class Custom extends PrivonorEvent {
        /**
         * Keeps the raw JSON untouched; only notification_type was read to choose this type.
         */
        Custom(final int id, final JSONObject json) {
            super(id, json);
        }
    }

    /**
     * Dispatches on notification_type; a missing key throws JSONException, which becomes a Left.
     * Unknown types never fail and come back as Custom.
     */
    static Either<Error, PrivonorEvent> parse(final int id, final JSONObject json) {
        try {
            final String eventType = json.getString("notification_type");
            Logger.debug(String.format(Locale.getDefault(), "Parsing event (id=%s):\n%s", id, json));

            switch (eventType) {
                case "payment":
                    // mapRight(event -> event) only widens Either<Error, Payment> to Either<Error,
                    // PrivonorEvent>; the value is unchanged.
                    return parseEventPayment(id, json).mapRight(event -> event);
                case "order_paid": {
                    return parseEventOrderPaid(id, json).mapRight(event -> event);
                }
                default: return Either.right(new PrivonorEvent.Custom(id, json));
            }
        } catch (JSONException e) {
            return Either.left(Error.of(e, "Failed to parse an event (id=%d):\n%s", id, json.toString()));
        }
    }

    /**
     * Expects json.purchase.order.lineitems and json.transaction. A missing key, an invalid item
     * or an empty item list all end in the catch below, which turns any exception into a Left.
     */
    static Either<Error, Payment> parseEventPayment(final int id, final JSONObject json) {
        try {
            // <editor-fold desc="extract `purchase`, `order`, `lineitems`, `transaction`">
            final JSONObject purchase = json.getJSONObject("purchase");
            final JSONObject transaction = json.getJSONObject("transaction");
            final JSONObject order = purchase.getJSONObject("order");
            final JSONArray lineItems = order.getJSONArray("lineitems");

            // </editor-fold>
            // <editor-fold desc="extract `order_id`, `transaction_id`">
            final long orderId = order.getLong("id");
            // The transaction id becomes the invoice id of the Payment.
            final long transactionId = transaction.getLong("id");
            // </editor-fold>
            // <editor-fold desc="extract line items">
            final List<Payment.Item> items = new ArrayList<>(lineItems.length());
            // Each item needs a non-empty sku and a quantity above zero. The first bad item aborts
            // the whole event, and the message counts from 1, so the second of three items reads
            // 2/3.
            for (int i = 0; i < lineItems.length(); ++i) {
                final JSONObject item = lineItems.getJSONObject(i);

                final Optional<NonEmptyString> sku = NonEmptyString.of(item.getString("sku"));
                if (!sku.isPresent())
                    throw new Exception(String.format(
                            Locale.getDefault(),
                            "Item has an invalid SKU (%d/%d)",
                            i + 1,
                            lineItems.length()));

                final int quantity = item.getInt("quantity");
                if (quantity <= 0)
                    throw new Exception(String.format(
                            Locale.getDefault(),
                            "Item has an invalid quantity (%d/%d; sku=%s)",
                            i + 1,
                            lineItems.length(),
                            sku));

                items.add(new Payment.Item(sku.get(), quantity));
            }
            // An empty lineitems array arrives here with no items; rejecting it keeps items.get(0)
            // below from failing.
            if (items.isEmpty()) throw new Exception("No items found");
            // </editor-fold>
            // <editor-fold desc="extract custom parameters">
            final Map<String, String> customParams = new HashMap<>();
            // custom_parameters is optional; without it the map stays empty.
            final JSONObject jsonCustomParams = json.optJSONObject("custom_parameters");
            if (jsonCustomParams != null) {
                // optString returns an empty string for a missing key; any value that
                // NonEmptyString.of turns down is left out of the map.
                final Function<String, String> lookup = key -> NonEmptyString.of(jsonCustomParams.optString(key))
                        .map(NonEmptyString::toString)
                        .orElse(null);
                jsonCustomParams.keys().forEachRemaining(key -> {
                    final String value = lookup.apply(key);
                    if (value != null) customParams.put(key, value);
                });
            }
            // </editor-fold>
            // <editor-fold desc="create an event">
            final List<Payment.Item> cdr = items.stream().skip(1).collect(Collectors.toList());

            // Logs only the first item, then each custom parameter as a tab-prefixed key=value.
            Logger.debug(String.format(
                    Locale.getDefault(),
                    "Payment event (id=%d order_id=%d invoice_id=%d sku=%s quantity=%d)\n%s",
                    id,
                    orderId,
                    transactionId,
                    items.get(0).getSku(),
                    items.get(0).getQuantity(),
                    String.join("\n", customParams.entrySet().stream().map(entry -> "\t" + entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining()))));

            // The JSON is stored as received; for order_paid it still holds the added purchase and
            // transaction keys at this point.
            return Either.right(new Payment(id, json, items.get(0), cdr, orderId, transactionId, customParams));
            // </editor-fold>
        } catch (Exception e) {
            return Either.left(Error.of(e, "Failed to parse a `payment` event (id=%d):\n%s", id, json));
        }
    }

    /**
     * Reshapes an order_paid JSON in place into the layout parseEventPayment reads, then delegates
     * to it. Which of two input shapes is used depends on whether billing is present as an object.
     */
    static Either<Error, OrderPaid> parseEventOrderPaid(final int id, final JSONObject json) {
        try {
            final Either<Error, Pair<JSONObject, Runnable>> wrapped;
            final boolean isMangled;

            // Get a field that is expected to be in a valid JSON
            final JSONObject billing = json.optJSONObject("billing");
            // With billing, purchase and transaction come from billing, while items and order come
            // from the top level. order gains lineitems, purchase gains order, and json gains
            // purchase and transaction, so json.purchase.order.lineitems resolves as
            // parseEventPayment expects.
            if (billing != null) {
                // <editor-fold desc="no wrapping needed">
                final JSONObject purchase = billing.getJSONObject("purchase");
                final JSONObject transaction = billing.getJSONObject("transaction");
                final JSONArray items = json.getJSONArray("items");
                final JSONObject order = json.getJSONObject("order");

                order.put("lineitems", items);
                purchase.put("order", order);
                json.put("purchase", purchase);
                json.put("transaction", transaction);
                // The Runnable undoes the top-level additions and the lineitems key once the
                // Payment exists.
                wrapped = Either.right(Pair.create(
                        json,
                        (Runnable) () -> {
                            // Remove transient JSON values
                            try {
                                json.remove("purchase");
                                json.remove("transaction");
                                order.remove("lineitems");
                            } catch (Exception e) {
                                Logger.errorD(Error.of(e, "Failed to remove transient JSON fields"));
                            }
                        }));
                isMangled = false;
                // </editor-fold>
            } else {
                // <editor-fold desc="wrapping needed">
                final JSONObject order = json.getJSONObject("order");

                // Ids are read as long here, matching the long order and invoice ids of `Payment`.
                final long orderId = order.getLong("id");
                // invoice_id is required on this path and fills transaction.id, which
                // parseEventPayment reads as the invoice id; e.g. order {id: 5, invoice_id: 9}
                // gives purchase.order.id 5 and transaction.id 9.
                final long invoiceId = order.getLong("invoice_id");
                final JSONArray items = json.getJSONArray("items");

                // New objects are built so the original order object is not modified; only json
                // itself gains purchase and transaction.
                final JSONObject newOrder = new JSONObject();
                newOrder.put("id", orderId);
                newOrder.put("lineitems", items);

                final JSONObject newPurchase = new JSONObject();
                newPurchase.put("order", newOrder);

                final JSONObject newTransaction = new JSONObject();
                newTransaction.put("id", invoiceId);

                json.put("purchase", newPurchase);
                json.put("transaction", newTransaction);
                // Here cleanup only needs to drop the two keys added to json.
                wrapped = Either.right(Pair.create(
                        json,
                        (Runnable) () -> {
                            // Remove transient JSON values
                            try {
                                json.remove("purchase");
                                json.remove("transaction");
                            } catch (Exception e) {
                                Logger.errorD(Error.of(e, "Failed to remove transient JSON fields"));
                            }
                        }));
                isMangled = true;
                // </editor-fold>
            }
            // <editor-fold desc="create an event">
            return wrapped
                    .flatMapRight(wrappedJson -> PrivonorEvent.parseEventPayment(id, wrappedJson.first)
                            .mapRight(payment -> {
                                // Cleanup runs only when parseEventPayment succeeded, after it has
                                // read the JSON; getJson then shows the JSON without the added
                                // top-level keys.
                                wrappedJson.second.run();
                                return new OrderPaid(payment, isMangled);
                            }));
            // </editor-fold>
        } catch (Exception e) {
            // JSONExceptions from a missing order, items or billing.purchase, and from puts into
            // the JSON, end up here.
            return Either.left(Error.of(e, "Failed to parse an `order_paid` event (id=%d):\n%s", id, json));
        }
    }
}
