// Stand-in for the billing backend: the store, inventory, payment, sign-in and event services that
// the store/payments/inventory/login SDK stand-ins talk to, plus the HTTP endpoints that the billing
// SDK's Server calls (device login, payment status, events), served on 127.0.0.1. State is kept in
// memory. It answers unpaid: orders stay unpaid, a payment screen cancels, the inventory is empty,
// unless a test calls payNextPayment() or markOrderPaid().
package com.privonor.android.backend;

import com.privonor.android.payments.entity.response.InvoicesDataResponse;
import com.privonor.android.store.entity.response.items.VirtualItemsResponse;
import com.privonor.android.store.entity.response.order.OrderResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class BillingBackend {
    private static final long TOKEN_LIFETIME_SECS = 3600;

    public static final class Order {
        public final int id;
        public final String sku;
        public final String accessToken;
        public final long invoiceId;
        private final Map<String, String> customParameters;
        private OrderResponse.Status status = OrderResponse.Status.NEW;

        private Order(int id, String sku, long invoiceId, Map<String, String> customParameters) {
            this.id = id;
            this.sku = sku;
            this.accessToken = UUID.randomUUID().toString();
            this.invoiceId = invoiceId;
            this.customParameters = customParameters;
        }

        public OrderResponse.Status getStatus() {
            synchronized (BillingBackend.class) {
                return status;
            }
        }
    }

    private static MockWebServer server;
    private static final List<VirtualItemsResponse.Item> catalogue = new ArrayList<>();
    private static final Map<Integer, Order> orders = new LinkedHashMap<>();
    private static final Map<String, Long> inventory = new LinkedHashMap<>();
    private static final Map<String, String> tokenSubjects = new HashMap<>();
    private static final Map<String, Long> tokenExpiries = new HashMap<>();
    private static final Map<String, String> refreshTokenSubjects = new HashMap<>();
    private static final List<JSONObject> events = new ArrayList<>();
    private static int nextOrderId = 1001;
    private static long nextInvoiceId = 700001;
    private static int nextEventId = 1;
    private static boolean payNextPayment;
    private static boolean cancelNextSignIn;

    private BillingBackend() {}

    /** Starts the HTTP endpoints on 127.0.0.1 (once) and returns their base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return serve(request);
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Forgets every item, order, token, event and pending test request. */
    public static synchronized void reset() {
        catalogue.clear();
        orders.clear();
        inventory.clear();
        tokenSubjects.clear();
        tokenExpiries.clear();
        refreshTokenSubjects.clear();
        events.clear();
        payNextPayment = false;
        cancelNextSignIn = false;
    }

    // Test controls

    public static synchronized void addItem(VirtualItemsResponse.Item item) {
        catalogue.add(item);
    }

    /** The next payment screen is paid instead of cancelled. */
    public static synchronized void payNextPayment() {
        payNextPayment = true;
    }

    /** The next sign-in screen is cancelled by its user. */
    public static synchronized void cancelNextSignIn() {
        cancelNextSignIn = true;
    }

    /** Marks an order paid: its item goes to the inventory and a payment event is queued. */
    public static synchronized void markOrderPaid(int orderId) {
        final Order order = orders.get(orderId);
        if (order == null || order.status != OrderResponse.Status.NEW) {
            throw new IllegalStateException("No unpaid order " + orderId);
        }
        order.status = OrderResponse.Status.PAID;
        inventory.merge(order.sku, 1L, Long::sum);
        try {
            final JSONObject data = new JSONObject()
                    .put("notification_type", "payment")
                    .put("purchase", new JSONObject().put("order", new JSONObject()
                            .put("id", order.id)
                            .put("lineitems", new JSONArray().put(new JSONObject().put("sku", order.sku).put("quantity", 1)))))
                    .put("transaction", new JSONObject().put("id", order.invoiceId))
                    .put("custom_parameters", new JSONObject(order.customParameters));
            addEvent(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Queues a server event with the given data (its "notification_type" and the rest). */
    public static synchronized void addEvent(JSONObject data) {
        try {
            events.add(new JSONObject().put("id", nextEventId++).put("data", data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issues a signed-in user's token (a JWT) that the services accept for an hour. */
    public static synchronized String issueToken(String subject) {
        final long expiry = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECS;
        final Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        final String header = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        final String payload = b64.encodeToString(
                ("{\"sub\":" + JSONObject.quote(subject) + ",\"exp\":" + expiry + "}").getBytes(StandardCharsets.UTF_8));
        final String token = header + "." + payload + "." + b64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        tokenSubjects.put(token, subject);
        tokenExpiries.put(token, expiry);
        return token;
    }

    // Used by the SDK stand-ins

    public static synchronized boolean isTokenValid(String token) {
        final Long expiry = tokenExpiries.get(token);
        return expiry != null && System.currentTimeMillis() / 1000 < expiry;
    }

    public static synchronized long tokenExpiry(String token) {
        return tokenExpiries.getOrDefault(token, 0L);
    }

    /** Issues a refresh token for a token's user. */
    public static synchronized String issueRefreshToken(String token) {
        final String refreshToken = UUID.randomUUID().toString();
        refreshTokenSubjects.put(refreshToken, tokenSubjects.get(token));
        return refreshToken;
    }

    /** Returns a new token for a refresh token this backend issued, or null. */
    public static synchronized String refresh(String refreshToken) {
        final String subject = refreshTokenSubjects.get(refreshToken);
        return subject != null ? issueToken(subject) : null;
    }

    public static synchronized boolean takeCancelNextSignIn() {
        final boolean cancel = cancelNextSignIn;
        cancelNextSignIn = false;
        return cancel;
    }

    public static synchronized boolean takePayNextPayment() {
        final boolean pay = payNextPayment;
        payNextPayment = false;
        return pay;
    }

    public static synchronized int getEventCount() {
        return events.size();
    }

    public static synchronized List<VirtualItemsResponse.Item> getCatalogue() {
        return new ArrayList<>(catalogue);
    }

    public static synchronized String getItemType(String sku) {
        return catalogue.stream().filter(i -> i.getSku().equals(sku)).findFirst().map(VirtualItemsResponse.Item::getType).orElse(null);
    }

    /** Creates an unpaid order of one catalogue item, or returns null for an unknown SKU. */
    public static synchronized Order createOrder(String sku, Map<String, String> customParameters) {
        if (getItemType(sku) == null) {
            return null;
        }
        final Order order = new Order(nextOrderId++, sku, nextInvoiceId++, customParameters);
        orders.put(order.id, order);
        return order;
    }

    public static synchronized Order getOrder(int orderId) {
        return orders.get(orderId);
    }

    public static synchronized Order getOrderForAccessToken(String accessToken) {
        return orders.values().stream().filter(o -> o.accessToken.equals(accessToken)).findFirst().orElse(null);
    }

    public static synchronized void cancelOrder(Order order) {
        if (order.status == OrderResponse.Status.NEW) {
            order.status = OrderResponse.Status.CANCELED;
        }
    }

    public static synchronized Map<String, Long> getInventory() {
        return new LinkedHashMap<>(inventory);
    }

    /** Takes units of an item out of the inventory; false when it holds fewer. */
    public static synchronized boolean consume(String sku, long quantity) {
        final long held = inventory.getOrDefault(sku, 0L);
        if (quantity <= 0 || held < quantity) {
            return false;
        }
        if (held == quantity) {
            inventory.remove(sku);
        } else {
            inventory.put(sku, held - quantity);
        }
        return true;
    }

    // HTTP endpoints

    private static synchronized MockResponse serve(RecordedRequest request) {
        final HttpUrl url = request.getRequestUrl();
        final List<String> path = url.pathSegments();
        try {
            if ("POST".equals(request.getMethod()) && String.join("/", path).equals("api/login/device/android")) {
                return deviceLogin(url, new JSONObject(request.getBody().readUtf8()));
            }
            if ("GET".equals(request.getMethod()) && String.join("/", path).equals("paystation2/api/payments/status")) {
                return paymentStatus(url.queryParameter("access_token"));
            }
            if (!path.isEmpty() && path.get(0).equals("events")) {
                final String authorization = request.getHeader("Authorization");
                if (authorization == null || !isTokenValid(authorization.replaceFirst("^Bearer ", ""))) {
                    return error(401, "0401-1501", "Invalid token");
                }
                if ("GET".equals(request.getMethod()) && path.size() == 1) {
                    return json(200, new JSONObject().put("events", new JSONArray(events)));
                }
                if ("POST".equals(request.getMethod()) && path.size() == 3 && path.get(2).equals("processed")) {
                    return markEventProcessed(Integer.parseInt(path.get(1)));
                }
            }
            return error(404, "0404", "Not found");
        } catch (Exception e) {
            return error(400, "0400", String.valueOf(e.getMessage()));
        }
    }

    private static MockResponse deviceLogin(HttpUrl url, JSONObject body) throws Exception {
        UUID.fromString(url.queryParameter("projectId"));
        final String deviceId = body.getString("device_id");
        final String subject = "device:" + deviceId;
        if ("1".equals(url.queryParameter("with_logout"))) {
            tokenSubjects.entrySet().removeIf(e -> {
                final boolean logout = e.getValue().equals(subject);
                if (logout) {
                    tokenExpiries.remove(e.getKey());
                }
                return logout;
            });
        }
        return json(200, new JSONObject().put("token", issueToken(subject)));
    }

    private static MockResponse paymentStatus(String accessToken) throws Exception {
        final Order order = getOrderForAccessToken(accessToken);
        if (order == null) {
            return json(404, new JSONObject());
        }
        final InvoicesDataResponse.Status status;
        switch (order.status) {
            case NEW:
                status = InvoicesDataResponse.Status.CREATED;
                break;
            case CANCELED:
                status = InvoicesDataResponse.Status.CANCELED;
                break;
            default:
                status = InvoicesDataResponse.Status.DONE;
                break;
        }
        return json(200, new JSONObject().put("invoices_data", new JSONArray().put(new JSONObject()
                .put("invoice_id", order.invoiceId)
                .put("status", status.ordinal() + 1)
                .put("order_id", order.id))));
    }

    private static MockResponse markEventProcessed(int eventId) throws Exception {
        for (Iterator<JSONObject> it = events.iterator(); it.hasNext(); ) {
            if (it.next().getInt("id") == eventId) {
                it.remove();
                return json(200, new JSONObject());
            }
        }
        return error(404, "0404", "No event " + eventId);
    }

    private static MockResponse error(int code, String errorCode, String description) {
        try {
            return json(code, new JSONObject().put("error", new JSONObject().put("code", errorCode).put("description", description)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
