/*
 * Prepares each billing test. The backend is reset, started and given two catalogue items, and its
 * base URL goes into the Server.BASE_URL_PROPERTY system property. Login token data is set to
 * nulls and 0, and a host activity is started on a fresh ActivityDriver. Subclasses build a Config
 * with config and autoJwt, connect a BillingClient, and wait on its callbacks through the driver.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.privonor.android.backend.BillingBackend;
import com.privonor.android.login.XLogin;
import com.privonor.android.store.entity.response.items.VirtualItemsResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the stand-in backend with a catalogue of two items, points Server at it, and opens a host
 * activity under the ActivityDriver.
 */
public abstract class BillingTestBase {
    static final ProjectId PROJECT_ID = new ProjectId(231456);
    static final LoginUuid LOGIN_UUID = LoginUuid.parse("5d1f3c9e-0b7a-4c52-9a51-8d6a2f0e4b13").getRight();
    static final OAuth2ClientId OAUTH2_CLIENT_ID = new OAuth2ClientId(1024);
    static final long TIMEOUT_MS = 15_000;

    final ActivityDriver driver = new ActivityDriver();
    /**
     * updateResults and updates grow together, one entry per listener call, so index i of each
     * belongs to the same update.
     */
    final List<BillingResult> updateResults = new ArrayList<>();
    final List<List<Purchase>> updates = new ArrayList<>();
    Activity activity;
    BillingClient client;

    @Before
    public void startBackend() throws Exception {
        BillingBackend.reset();
        System.setProperty(Server.BASE_URL_PROPERTY, BillingBackend.start());
        BillingBackend.addItem(new VirtualItemsResponse.Item("gems_100", "100 gems", "A pouch of gems", "virtual_currency",
                new VirtualItemsResponse.Price(new BigDecimal("0.99"), new BigDecimal("0.99"), "USD")));
        // The two Price amounts are equal for gems_100 and differ for sword.
        BillingBackend.addItem(new VirtualItemsResponse.Item("sword", "Sword", "A sharp sword", "virtual_good",
                new VirtualItemsResponse.Price(new BigDecimal("3.75"), new BigDecimal("5.00"), "USD")));
        XLogin.setTokenData(null, null, 0);
        activity = driver.start(Activity.class);
    }

    @After
    public void endConnection() {
        // client is set only by connect, so tests that never connect skip this.
        if (client != null) client.endConnection();
    }

    static Config config(Config.Integration.Privonor.Authentication authentication, Config.Integration.Privonor.Events events) {
        return new Config(
                ConfigWithoutIntegration.Common.getDefault(),
                ConfigWithoutIntegration.Payments.getDefault(),
                ConfigWithoutIntegration.Analytics.getDefault(),
                new Config.Integration.Privonor(authentication, events));
    }

    static Config.Integration.Privonor.Authentication autoJwt() {
        return new Config.Integration.Privonor.Authentication.ForAutoJWT(
                PROJECT_ID, LOGIN_UUID, false, Config.Integration.Privonor.Authentication.ForAutoJWT.Method.RANDOM_UUID);
    }

    /** Builds a client on the host activity and connects it. */
    BillingClient connect(Config config) {
        client = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> {
                    updateResults.add(result);
                    updates.add(purchases);
                })
                .setConfig(config)
                .build();
        final List<BillingResult> setup = new ArrayList<>();
        client.startConnection(setup::add);
        // The setup callback is awaited through the driver, so main-looper work and any activities
        // started on the way are run; only the first setup result is checked, and it must be OK.
        driver.runUntil(() -> !setup.isEmpty(), TIMEOUT_MS);
        assertEquals(BillingClient.BillingResponseCode.OK, setup.get(0).getResponseCode());
        return client;
    }

    BillingResult awaitUpdate() {
        driver.runUntil(() -> !updateResults.isEmpty(), TIMEOUT_MS);
        // Always returns the first update recorded, so calling it again in the same test returns
        // that same result without waiting.
        return updateResults.get(0);
    }

    List<Purchase> queryPurchases() {
        final List<List<Purchase>> result = new ArrayList<>();
        // The response code is asserted inside the callback, before the purchase list is recorded.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (r, p) -> {
            assertEquals(r.toString(), BillingClient.BillingResponseCode.OK, r.getResponseCode());
            result.add(p);
        });
        driver.runUntil(() -> !result.isEmpty(), TIMEOUT_MS);
        return result.get(0);
    }

    static String tokenOf(BillingBackend.Order order) {
        // Encodes the order's sku, invoice id and id (widened to long) into a purchase token,
        // deflates it and takes the Right side of the result.
        return DecodedPurchaseToken.forPrivonor(NonEmptyString.of(order.sku).get(), order.invoiceId, (long) order.id).deflate().getRight();
    }
}
