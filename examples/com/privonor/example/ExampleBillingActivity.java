/*
 * Runs each job of the billing client in turn and prints every answer, with one counter of
 * callbacks still outstanding. Each async method raises pending before its call and lowers it in
 * its callback. buy and payToken raise it only when the flow launches, because that answer comes
 * through the purchases-updated listener set in createClient. idle() is true once the counter is
 * back at zero, so a caller can start one job and wait for idle() before the next. Queried
 * products, owned purchases, the last bought purchase and the login info are kept for later calls.
 */
package com.privonor.example;

import android.app.Activity;

import com.privonor.android.mobile.BillingClient;
import com.privonor.android.mobile.BillingFlowParams;
import com.privonor.android.mobile.BillingResult;
import com.privonor.android.mobile.Config;
import com.privonor.android.mobile.ConsumeParams;
import com.privonor.android.mobile.Either;
import com.privonor.android.mobile.LoginPrivonorWidget;
import com.privonor.android.mobile.ProductDetails;
import com.privonor.android.mobile.Purchase;
import com.privonor.android.mobile.QueryProductDetailsParams;
import com.privonor.android.mobile.QueryPurchasesParams;
import com.privonor.android.mobile.ValidateParams;
import com.privonor.android.mobile.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An app that sells gems and swords through the billing SDK. Each call prints its result; idle()
 * tells when every answer has come.
 */
public class ExampleBillingActivity extends Activity {
    /**
     * Replaced by each createClient call; every method that uses it needs a client created first.
     */
    private BillingClient client;
    /**
     * Count of callbacks not yet arrived; each raise has exactly one matching lowering in a
     * callback or the listener.
     */
    private int pending;
    /**
     * Grows with each queryProducts answer and is never cleared, so buy can still find a product
     * queried under an earlier client; a product queried twice is stored twice and buy takes the
     * first.
     */
    private final List<ProductDetails> products = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();
    /**
     * First purchase of the latest purchases update; it stays until a later update replaces it,
     * and queryPurchases never sets it.
     */
    Purchase lastBought;
    /**
     * Set by each successful widget sign-in or refresh; a failed one leaves the previous value.
     */
    LoginPrivonorWidget.LoginInfo loginInfo;

    boolean idle() {
        return pending == 0;
    }

    static void print(String line) {
        System.out.println("[billing example] " + line);
    }

    private static String describe(BillingResult result) {
        // Any code other than OK prints the whole result, so failures show their details.
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK ? "OK" : result.toString();
    }

    private static String describe(List<Purchase> purchases) {
        // A null list prints as none; otherwise each purchase becomes its product list followed by
        // its original order id.
        return purchases == null ? "none" : purchases.stream()
                .map(p -> p.getProducts() + " order " + p.getOriginalOrderId())
                .collect(Collectors.toList()).toString();
    }

    private static String shorten(String token) {
        // Keeps only the last ten characters; the token needs at least ten, or substring throws.
        return "..." + token.substring(token.length() - 10);
    }

    void createClient(String name, Config config) {
        client = BillingClient.newBuilder(this)
                .setListener((result, updated) -> {
                    print("purchases updated: " + describe(result) + ", " + describe(updated));
                    if (updated != null) lastBought = updated.get(0);
                    pending--;
                })
                .setConfig(config)
                .build();
        print("created a client (" + name + ")");
    }

    void connect() {
        // Raised before the call so that idle() stays false until the callback lowers it.
        pending++;
        client.startConnection(result -> {
            print("connected: " + describe(result) + ", ready " + client.isReady()
                    + ", product details " + describe(client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS))
                    + ", subscriptions " + describe(client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)));
            pending--;
        });
    }

    void signIn() {
        pending++;
        client.getAuthenticationToken((result, token) -> {
            print("signed in: " + describe(result) + (token != null ? ", token " + shorten(token.getToken()) : ""));
            pending--;
        });
    }

    void queryProducts(String... productIds) {
        pending++;
        final List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String productId : productIds)
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).build());
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(), (result, details) -> {
            print("products: " + describe(result) + (details == null ? "" : ", " + details.stream()
                    .map(d -> d.getProductId() + " '" + d.getName() + "' " + d.getOneTimePurchaseOfferDetails().getFormattedPrice())
                    .collect(Collectors.toList())));
            if (details != null) products.addAll(details);
            pending--;
        });
    }

    void buy(String productId) {
        // Needs queryProducts to have stored this id; an unknown id leaves the stream empty and
        // get() throws.
        final ProductDetails details = products.stream().filter(p -> p.getProductId().equals(productId)).findFirst().get();
        final BillingResult launched = client.launchBillingFlow(this, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .setDeveloperPayload("level-3")
                .build());
        print("buying " + productId + ": " + describe(launched));
        // Only a launched flow answers through the listener, so a failed launch adds nothing to
        // wait for.
        if (launched.getResponseCode() == BillingClient.BillingResponseCode.OK) pending++;
    }

    void payToken(String paymentToken) {
        final BillingResult launched = client.launchBillingFlow(this, paymentToken, "level-4");
        print("paying a payment token: " + describe(launched));
        if (launched.getResponseCode() == BillingClient.BillingResponseCode.OK) pending++;
    }

    void queryPurchases() {
        pending++;
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (result, owned) -> {
            print("owned purchases: " + describe(result) + ", " + describe(owned));
            // Cleared first so the list holds only the latest answer; a null answer leaves it
            // empty.
            purchases.clear();
            if (owned != null) purchases.addAll(owned);
            pending--;
        });
    }

    void consumeOwned() {
        // Raises pending once per owned purchase; with nothing owned nothing is added and idle()
        // stays true.
        for (Purchase purchase : purchases) {
            pending++;
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (result, token) -> {
                        print("consumed " + purchase.getProducts() + ": " + describe(result));
                        pending--;
                    });
        }
    }

    void validate(String what, String purchaseToken) {
        pending++;
        client.validateAsync(ValidateParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                (result, token) -> {
                    print("validated " + what + ": " + describe(result));
                    pending--;
                });
    }

    void endConnection() {
        // No callback is awaited here, so pending is left as it is.
        client.endConnection();
        print("ended the connection, state " + client.getConnectionState() + " (3 = closed)");
    }

    void signInWithWidget(LoginPrivonorWidget.Args args) {
        pending++;
        LoginPrivonorWidget.start(this, args, result -> {
            printLogin("widget sign-in (" + args.getOpenMode() + ")", result);
            pending--;
        });
    }

    void refreshLogin(LoginPrivonorWidget.Args args) {
        pending++;
        // Refreshes the loginInfo that the last successful sign-in stored.
        LoginPrivonorWidget.refreshToken(loginInfo, this, args, false, result -> {
            printLogin("token refresh", result);
            pending--;
        });
    }

    private void printLogin(String what, Either<com.privonor.android.mobile.Error, LoginPrivonorWidget.LoginInfo> result) {
        // The left side holds the error and the right side holds the login info; only the right
        // branch stores loginInfo.
        result.voidFold(
                error -> print(what + ": failed, " + error.message),
                info -> {
                    loginInfo = info;
                    print(what + ": token " + shorten(info.getToken().getToken()) + ", refresh token "
                            + info.getRefreshToken().isPresent() + ", expires " + info.getTokenExpiryTime().orElse(null));
                });
    }

    void openUrl(String url, String name, String value) {
        pending++;
        // getRight takes the built parameter out of the Either that create returns.
        WebUtils.openUrl(this, url, Collections.singletonList(WebUtils.QueryParam.create(name, value).getRight()),
                result -> {
                    print("opened " + url + ": query result " + (result == null ? "none (the user came back)" : "code " + result.getCode()));
                    pending--;
                },
                error -> {
                    // Both the result and the error branch lower pending, so either answer ends
                    // the wait.
                    print("opening " + url + " failed: " + error.message);
                    pending--;
                });
    }
}
