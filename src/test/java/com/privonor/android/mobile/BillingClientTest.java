/*
 * Exercises the billing client end to end under Robolectric against the in-process BillingBackend.
 * Each test connects a client through the inherited connect and config helpers, then starts
 * asynchronous calls whose callbacks append to a local list. driver.runUntil pumps work until that
 * list is non-empty or TIMEOUT_MS passes, and the test then checks response codes and the
 * backend's own order and event state. The private helpers at the end wrap one asynchronous call
 * each (token, product query, validation, consumption) in this collect-then-wait pattern and
 * return the first result. Backend switches such as payNextPayment are set before the flow they
 * affect is launched.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privonor.android.backend.BillingBackend;
import com.privonor.android.store.entity.response.order.OrderResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingClientTest extends BillingTestBase {
    @Test
    public void buildsConnectsAndCloses() {
        // Only product details are supported; subscriptions answer FEATURE_NOT_SUPPORTED even on a
        // ready client.
        connect(config(autoJwt(), null));
        assertTrue(client.isReady());
        assertEquals(BillingClient.BillingResponseCode.OK, client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode());
        assertEquals(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode());

        // Once closed, the client does not reconnect: startConnection still calls its listener,
        // but with SERVICE_DISCONNECTED.
        client.endConnection();
        assertEquals(BillingClient.ConnectionState.CLOSED, client.getConnectionState());
        final List<BillingResult> setup = new ArrayList<>();
        client.startConnection(setup::add);
        // setup.get(0) below is safe only because runUntil returned after the callback added at
        // least one result.
        driver.runUntil(() -> !setup.isEmpty(), TIMEOUT_MS);
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, setup.get(0).getResponseCode());
    }

    @Test
    public void buildWithoutConfigFails() {
        // A listener alone is not enough: a missing config is rejected by build() with
        // IllegalArgumentException, before any connection is tried.
        assertThrows(IllegalArgumentException.class, () -> BillingClient.newBuilder(activity).setListener((r, p) -> { }).build());
    }

    @Test
    public void googlePlayModeAnswersNotSupported() {
        // The GooglePlay WithAlternativeOnly integration is built without connecting, and it
        // answers FEATURE_NOT_SUPPORTED both for the token form of launchBillingFlow and for
        // feature queries.
        client = BillingClient.newBuilder(activity).setListener((r, p) -> { })
                .setConfig(new Config(ConfigWithoutIntegration.Common.getDefault(), ConfigWithoutIntegration.Payments.getDefault(),
                        ConfigWithoutIntegration.Analytics.getDefault(), new Config.Integration.GooglePlay.WithAlternativeOnly()))
                .build();
        assertEquals(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, client.launchBillingFlow(activity, "token", null).getResponseCode());
        assertEquals(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode());
    }

    @Test
    public void authenticatesWithAutoRequestedJwt() {
        // With the auto-requested JWT config the client obtains a token on its own, and the
        // backend's isTokenValid accepts it.
        assertTrue(BillingBackend.isTokenValid(authenticate(autoJwt()).getToken()));
    }

    @Test
    public void authenticatesWithDeviceId() {
        assertTrue(BillingBackend.isTokenValid(authenticate(
                new Config.Integration.Privonor.Authentication.ForDeviceId(PROJECT_ID, LOGIN_UUID, "device-0123456789abcdef")).getToken()));
    }

    @Test
    public void authenticatesWithAppJwt() {
        // An app-supplied JWT is handed back unchanged as the client's token, not swapped for
        // another.
        final String jwt = BillingBackend.issueToken("player-7");
        assertEquals(jwt, authenticate(new Config.Integration.Privonor.Authentication.ForJWT(PROJECT_ID, jwt)).getToken());
    }

    @Test
    public void malformedAppJwtFailsAuthentication() {
        // A malformed JWT does not stop connect; the failure surfaces only when a token is
        // requested, and any code other than OK passes.
        connect(config(new Config.Integration.Privonor.Authentication.ForJWT(PROJECT_ID, "not-a-jwt"), null));
        final List<BillingResult> results = new ArrayList<>();
        client.getAuthenticationToken((result, token) -> results.add(result));
        driver.runUntil(() -> !results.isEmpty(), TIMEOUT_MS);
        assertTrue(results.get(0).getResponseCode() != BillingClient.BillingResponseCode.OK);
    }

    @Test
    public void queriesProductDetailsOfAskedProducts() {
        connect(config(autoJwt(), null));
        // "shield" is unknown to the backend and is dropped from the reply rather than failing the
        // query, because "sword" is known; compare queryOfOnlyUnknownProductsFails.
        final List<ProductDetails> details = queryProducts("sword", "shield");
        assertEquals(1, details.size());
        assertEquals("sword", details.get(0).getProductId());
        assertEquals("Sword", details.get(0).getName());
        // Amounts are in micros: 3_750_000 is 3.75 and 5_000_000 is 5.00, and the expected
        // discount follows as (5_000_000 - 3_750_000) / 5_000_000 = 25 percent.
        assertEquals(3_750_000, details.get(0).getOneTimePurchaseOfferDetails().getPriceAmountMicros());
        assertEquals(5_000_000, details.get(0).getOneTimePurchaseOfferDetails().getFullPriceAmountMicros());
        assertEquals(25, details.get(0).getOneTimePurchaseOfferDetails().getDiscountDisplayInfo().getPercentageDiscount());
    }

    @Test
    public void queryOfOnlyUnknownProductsFails() {
        connect(config(autoJwt(), null));
        final List<BillingResult> results = new ArrayList<>();
        client.queryProductDetailsAsync(productsParams("shield"), (result, details) -> results.add(result));
        driver.runUntil(() -> !results.isEmpty(), TIMEOUT_MS);
        // When every asked id is unknown, the whole query answers ITEM_UNAVAILABLE instead of OK
        // with an empty list.
        assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, results.get(0).getResponseCode());
    }

    @Test
    public void cancelledPaymentReportsUserCanceled() {
        connect(config(autoJwt(), null));
        // launchBillingFlow returns OK as soon as the flow starts; the payment's outcome arrives
        // later through the purchases listener that awaitUpdate waits on.
        assertEquals(BillingClient.BillingResponseCode.OK, client.launchBillingFlow(activity, flowParams(queryProducts("sword").get(0))).getResponseCode());
        // Without payNextPayment the payment is not paid, so the update is USER_CANCELED, its
        // purchase list is null and nothing ends up owned.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, awaitUpdate().getResponseCode());
        assertNull(updates.get(0));
        assertTrue(queryPurchases().isEmpty());
    }

    @Test
    public void paidPaymentReportsPurchaseThatValidates() {
        connect(config(autoJwt(), null));
        // Called before the flow is launched so that the flow's payment ends paid, unlike in
        // cancelledPaymentReportsUserCanceled.
        BillingBackend.payNextPayment();
        client.launchBillingFlow(activity, flowParams(queryProducts("sword").get(0)));
        assertEquals(BillingClient.BillingResponseCode.OK, awaitUpdate().getResponseCode());
        final Purchase purchase = updates.get(0).get(0);
        assertEquals(Collections.singletonList("sword"), purchase.getProducts());
        // The purchase token delivered by the update is one that validateAsync accepts.
        assertEquals(BillingClient.BillingResponseCode.OK, validate(purchase.getPurchaseToken()).getResponseCode());
    }

    @Test
    public void paysAnExistingPaymentToken() {
        connect(config(autoJwt(), null));
        authenticate();
        // The order is created directly on the backend, and its accessToken drives the token form
        // of launchBillingFlow together with a payload string.
        final BillingBackend.Order order = BillingBackend.createOrder("gems_100", Collections.emptyMap());
        BillingBackend.payNextPayment();
        assertEquals(BillingClient.BillingResponseCode.OK, client.launchBillingFlow(activity, order.accessToken, "payload").getResponseCode());
        assertEquals(BillingClient.BillingResponseCode.OK, awaitUpdate().getResponseCode());
        assertEquals(Collections.singletonList("gems_100"), updates.get(0).get(0).getProducts());
        // Paying through the client shows on the backend order itself, which now reports PAID.
        assertEquals(OrderResponse.Status.PAID, order.getStatus());
    }

    @Test
    public void validateRefusesAnUnpaidOrderUntilItIsPaid() {
        connect(config(autoJwt(), null));
        authenticate();
        final BillingBackend.Order order = BillingBackend.createOrder("sword", Collections.emptyMap());
        // An existing but unpaid order validates as ITEM_NOT_OWNED. After markOrderPaid the same
        // token validates OK, so each validation reflects the order's current state.
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, validate(tokenOf(order)).getResponseCode());
        BillingBackend.markOrderPaid(order.id);
        assertEquals(BillingClient.BillingResponseCode.OK, validate(tokenOf(order)).getResponseCode());
    }

    @Test
    public void queriesInventoryPurchasesAndConsumesThem() {
        connect(config(autoJwt(), null));
        // A paid order created on the backend shows up in queryPurchases even though no flow was
        // launched from this client.
        BillingBackend.markOrderPaid(BillingBackend.createOrder("sword", Collections.emptyMap()).id);
        final List<Purchase> purchases = queryPurchases();
        assertEquals(1, purchases.size());
        assertEquals(Collections.singletonList("sword"), purchases.get(0).getProducts());

        // Consuming the purchase removes it, leaving the owned list empty.
        assertEquals(BillingClient.BillingResponseCode.OK, consume(purchases.get(0).getPurchaseToken()).getResponseCode());
        assertTrue(queryPurchases().isEmpty());
    }

    @Test
    public void consumingAnItemNotHeldFails() {
        connect(config(autoJwt(), null));
        authenticate();
        // Consuming the token of an unpaid order answers ERROR, whereas validating the same kind
        // of token answers ITEM_NOT_OWNED.
        assertEquals(BillingClient.BillingResponseCode.ERROR,
                consume(tokenOf(BillingBackend.createOrder("sword", Collections.emptyMap()))).getResponseCode());
    }

    @Test
    public void serverEventsReportPurchasesOfFlowsStartedHereAndConsumeThem() {
        // This is the Events integration with a null handler, so only the client itself reacts to
        // server events; the 100 is passed as given.
        connect(config(autoJwt(), new Config.Integration.Privonor.Events(100, null)));
        BillingBackend.payNextPayment();
        client.launchBillingFlow(activity, flowParams(queryProducts("gems_100").get(0)));
        assertEquals(BillingClient.BillingResponseCode.OK, awaitUpdate().getResponseCode());
        final Purchase purchase = updates.get(0).get(0);
        assertEquals(Collections.singletonList("gems_100"), purchase.getProducts());

        // Exactly one purchase is owned, the flow's own, so receiving the server events as well
        // does not add a second purchase.
        assertEquals(Collections.singletonList(purchase.getPurchaseToken()),
                queryPurchases().stream().map(Purchase::getPurchaseToken).collect(java.util.stream.Collectors.toList()));
        assertEquals(BillingClient.BillingResponseCode.OK, consume(purchase.getPurchaseToken()).getResponseCode());
        // After the consume, the backend holds no events, so the client has taken off every event
        // it was sent.
        assertEquals(0, BillingBackend.getEventCount());
    }

    @Test
    public void serverEventsReachTheAppListenerAndAreConsumed() throws Exception {
        final List<PrivonorEvent> events = new ArrayList<>();
        // The handler only records what it receives and returns null.
        connect(config(autoJwt(), new Config.Integration.Privonor.Events(100, event -> {
            events.add(event);
            return null;
        })));
        authenticate();
        BillingBackend.addEvent(new JSONObject().put("notification_type", "user_update"));
        // Both conditions are awaited together: the app handler saw the event and the backend's
        // event count fell to zero, so delivery and removal are both checked.
        driver.runUntil(() -> !events.isEmpty() && BillingBackend.getEventCount() == 0, TIMEOUT_MS);
        // An unknown notification_type such as "user_update" is parsed into the Custom event type.
        assertTrue(events.get(0) instanceof PrivonorEvent.Custom);
    }

    @Test
    public void orderPaidEventWithoutBillingKeepsIdsBeyondTheIntRange() throws Exception {
        // Both ids exceed Integer.MAX_VALUE (2_147_483_647), so the asserts pass only if they are
        // read as long values. getRight() holds the parsed event, and the 7 is passed as given.
        final JSONObject json = new JSONObject("{\"notification_type\": \"order_paid\", \"order\": {\"id\": 5000000001, \"invoice_id\": 6000000002},"
                + " \"items\": [{\"sku\": \"sword\", \"quantity\": 1}]}");
        final PrivonorEvent.OrderPaid event = (PrivonorEvent.OrderPaid) PrivonorEvent.parse(7, json).getRight();
        assertEquals(5_000_000_001L, event.getOrderId());
        assertEquals(6_000_000_002L, event.getInvoiceId());
    }

    @Test
    public void retriedOperationThatThrowsEndsAborted() throws Exception {
        // A thrown exception ends the run as Failure.Aborted. get(5, SECONDS) bounds the wait, and
        // failure.toString() becomes the assert message so that another kind of failure shows what
        // it was.
        final AsyncRetryScheduler.Failure failure = AsyncRetryScheduler.<Object>run(() -> {
            throw new IllegalStateException("status service down");
        }).get(5, TimeUnit.SECONDS).getLeft();
        assertTrue(failure.toString(), failure instanceof AsyncRetryScheduler.Failure.Aborted);
    }

    @Test
    public void proxyRecreatedWhileItsFlowIsOpenReportsTheFlowsResult() throws Exception {
        // The proxy starts this flow with request code 7, and the flow's result is later delivered
        // to a recreated proxy.
        final Intent flow = new Intent(activity, Activity.class);
        final List<ProxyActivity.Result> closed = new ArrayList<>();
        ProxyActivity.open(activity, new ProxyActivity.IListener() {
            @Override
            public void onProxyActivityOpened(Activity proxy) {
                proxy.startActivityForResult(flow, 7);
            }

            @Override
            public void onProxyActivityClosed(ProxyActivity.Result result) {
                closed.add(result);
            }
        });
        final Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        final Bundle state = new Bundle();
        // The first proxy instance is set up, paused, stopped, has its state saved into state and
        // is destroyed while the flow is still open.
        Robolectric.buildActivity(ProxyActivity.class, proxyIntent).setup().pause().stop().saveInstanceState(state).destroy();
        // The second instance is built from the same intent and restored from state, so it has to
        // carry the pending flow for receiveResult to close the listener.
        final ActivityController<ProxyActivity> recreated = Robolectric.buildActivity(ProxyActivity.class, proxyIntent).create(state).start();
        shadowOf(recreated.get()).receiveResult(flow, Activity.RESULT_OK, null);
        // Exactly one close is reported, carrying the flow's RESULT_OK; neither destroying the
        // first instance nor recreating it reported a close of its own.
        assertEquals(1, closed.size());
        assertEquals(Activity.RESULT_OK, closed.get(0).getCode());
    }

    @Test
    public void closedClientCallsNoListener() {
        connect(config(autoJwt(), null));
        authenticate();
        client.endConnection();
        final List<Object> calls = new ArrayList<>();
        // After endConnection, each asynchronous call below must be dropped without calling its
        // listener.
        client.queryProductDetailsAsync(productsParams("sword"), (r, d) -> calls.add(r));
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (r, p) -> calls.add(r));
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken("token").build(), (r, t) -> calls.add(r));
        client.validateAsync(ValidateParams.newBuilder().setPurchaseToken("token").build(), (r, t) -> calls.add(r));
        client.getAuthenticationToken((r, t) -> calls.add(r));
        // launchBillingFlow answers synchronously, with SERVICE_DISCONNECTED.
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, client.launchBillingFlow(activity, "token", null).getResponseCode());
        // runFor(500) gives any late callbacks time to arrive before the test asserts that none
        // did.
        driver.runFor(500);
        assertTrue(calls.isEmpty());
        assertTrue(updateResults.isEmpty());
    }

    /**
     * Connects a fresh client with the given authentication and no events integration, then
     * fetches its token.
     */
    private AuthToken authenticate(Config.Integration.Privonor.Authentication authentication) {
        connect(config(authentication, null));
        return authenticate();
    }

    private AuthToken authenticate() {
        final List<AuthToken> tokens = new ArrayList<>();
        // The assert runs inside the callback with result.toString() as its message, so a failed
        // authentication shows its cause.
        client.getAuthenticationToken((result, token) -> {
            assertEquals(result.toString(), BillingClient.BillingResponseCode.OK, result.getResponseCode());
            tokens.add(token);
        });
        driver.runUntil(() -> !tokens.isEmpty(), TIMEOUT_MS);
        return tokens.get(0);
    }

    /**
     * Builds one Product per id in argument order; duplicate ids are not merged.
     */
    private static QueryProductDetailsParams productsParams(String... productIds) {
        final List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds)
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).build());
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

    private List<ProductDetails> queryProducts(String... productIds) {
        final List<List<ProductDetails>> result = new ArrayList<>();
        // This helper asserts OK inside the callback and returns the first details list, so it
        // suits only queries that should succeed.
        client.queryProductDetailsAsync(productsParams(productIds), (r, details) -> {
            assertEquals(r.toString(), BillingClient.BillingResponseCode.OK, r.getResponseCode());
            result.add(details);
        });
        driver.runUntil(() -> !result.isEmpty(), TIMEOUT_MS);
        return result.get(0);
    }

    /**
     * Wraps a single ProductDetails, so each flow launched by these tests buys exactly one
     * product.
     */
    private static BillingFlowParams flowParams(ProductDetails details) {
        return BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .build();
    }

    /**
     * Returns the first result whatever its code, so callers can assert non-OK answers such as
     * ITEM_NOT_OWNED.
     */
    private BillingResult validate(String purchaseToken) {
        final List<BillingResult> results = new ArrayList<>();
        client.validateAsync(ValidateParams.newBuilder().setPurchaseToken(purchaseToken).build(), (r, t) -> results.add(r));
        driver.runUntil(() -> !results.isEmpty(), TIMEOUT_MS);
        return results.get(0);
    }

    /**
     * Like validate, this returns the first result unchecked, which is how
     * consumingAnItemNotHeldFails sees ERROR.
     */
    private BillingResult consume(String purchaseToken) {
        final List<BillingResult> results = new ArrayList<>();
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), (r, t) -> results.add(r));
        driver.runUntil(() -> !results.isEmpty(), TIMEOUT_MS);
        return results.get(0);
    }
}
