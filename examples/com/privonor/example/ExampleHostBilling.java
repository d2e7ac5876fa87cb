/*
 * A single Robolectric test walks the example activity through five client setups, the login
 * widget and a URL opening. Each step goes through await, which starts a job and then has the
 * driver run until the activity's pending counter is zero. The backend is started and stocked with
 * two items first, and its address is set as a system property before the activity exists. Between
 * steps the host tells the backend to pay the next payment or cancel the next sign-in, acting for
 * the user.
 */
package com.privonor.example;

import static com.privonor.example.ExampleBillingActivity.print;

import com.privonor.android.backend.BillingBackend;
import com.privonor.android.mobile.ActivityDriver;
import com.privonor.android.mobile.Config;
import com.privonor.android.mobile.ConfigWithoutIntegration;
import com.privonor.android.mobile.LoginPrivonorWidget;
import com.privonor.android.mobile.LoginUuid;
import com.privonor.android.mobile.OAuth2ClientId;
import com.privonor.android.mobile.ProjectId;
import com.privonor.android.store.entity.response.items.VirtualItemsResponse;

import java.math.BigDecimal;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ExampleBillingActivity under Robolectric against the stand-in billing backend on 127.0.0.1:
 * every job of the billing SDK, each result printed. The backend answers unpaid; the host pays
 * where it says so (BillingBackend.payNextPayment, as the user would on the payment screen).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostBilling {
    /**
     * Fixed identifiers shared by every client config and by the widget args.
     */
    private static final ProjectId PROJECT_ID = new ProjectId(231456);
    private static final LoginUuid LOGIN_UUID = LoginUuid.parse("5d1f3c9e-0b7a-4c52-9a51-8d6a2f0e4b13").getRight();
    private static final OAuth2ClientId OAUTH2_CLIENT_ID = new OAuth2ClientId(1024);

    /**
     * Starts the activity and runs it until a condition holds; await and the event wait both use
     * it.
     */
    private final ActivityDriver driver = new ActivityDriver();
    private ExampleBillingActivity app;

    @Test
    public void run() throws Exception {
        final String backendUrl = BillingBackend.start();
        // Set before the activity and any client exist, so it is already in place when the first
        // client is built.
        System.setProperty("privonor.server.url", backendUrl);
        BillingBackend.addItem(new VirtualItemsResponse.Item("gems_100", "100 gems", "A pouch of gems", "virtual_currency",
                new VirtualItemsResponse.Price(new BigDecimal("0.99"), new BigDecimal("0.99"), "USD")));
        BillingBackend.addItem(new VirtualItemsResponse.Item("sword", "Sword", "A sharp sword", "virtual_good",
                new VirtualItemsResponse.Price(new BigDecimal("3.75"), new BigDecimal("5.00"), "USD")));
        print("stand-in billing backend at " + backendUrl + " with gems_100 and sword");
        app = driver.start(ExampleBillingActivity.class);

        print("--- a client signed in with an auto-requested JWT; purchases from the inventory");
        app.createClient("auto JWT", config(new Config.Integration.Privonor.Authentication.ForAutoJWT(
                PROJECT_ID, LOGIN_UUID, false, Config.Integration.Privonor.Authentication.ForAutoJWT.Method.RANDOM_UUID), null));
        await(app::connect);
        await(app::signIn);
        await(() -> app.queryProducts("gems_100", "sword", "shield"));
        // Launched before the host pays, unlike the gems purchase that follows payNextPayment.
        await(() -> app.buy("sword"));
        print("(host: the user pays the next payment)");
        BillingBackend.payNextPayment();
        await(() -> app.buy("gems_100"));
        await(app::queryPurchases);
        // lastBought is the first purchase of the latest update, which here comes from the gems
        // purchase just made.
        await(() -> app.validate("the gems purchase", app.lastBought.getPurchaseToken()));
        await(app::consumeOwned);
        // Queried again after consuming so that the printed owned list shows what consuming left.
        await(app::queryPurchases);
        // Created on the backend as an app's server would; its accessToken is the payment token
        // that payToken launches.
        final BillingBackend.Order order = BillingBackend.createOrder("sword", Collections.emptyMap());
        print("(host: the app's server got payment token " + order.accessToken + " for order " + order.id + "; the user pays it)");
        BillingBackend.payNextPayment();
        await(() -> app.payToken(order.accessToken));
        await(() -> app.validate("the sword purchase", app.lastBought.getPurchaseToken()));
        app.endConnection();

        print("--- a client signed in with the app's device id; purchases from server events");
        app.createClient("device id, events", config(
                new Config.Integration.Privonor.Authentication.ForDeviceId(PROJECT_ID, LOGIN_UUID, "example-device-0001"),
                new Config.Integration.Privonor.Events(200, event -> {
                    print("event " + event.getId() + " for the app: " + event.getJson().optString("notification_type") + " (consumed)");
                    return null;
                })));
        await(app::connect);
        await(app::signIn);
        await(() -> app.queryProducts("sword"));
        print("(host: the user pays the next payment)");
        BillingBackend.payNextPayment();
        await(() -> app.buy("sword"));
        await(app::queryPurchases);
        await(app::consumeOwned);
        BillingBackend.addEvent(new JSONObject().put("notification_type", "user_update"));
        // Event delivery is not counted in pending, so await cannot wait for it; the host instead
        // runs until the backend reports no events left.
        driver.runUntil(() -> BillingBackend.getEventCount() == 0, 15_000);
        print("server events left: " + BillingBackend.getEventCount());
        app.endConnection();

        print("--- a client signed in with a JWT that the app got itself");
        // issueToken gives a JWT that the app passes in itself, instead of one the client
        // requests.
        app.createClient("app JWT", config(new Config.Integration.Privonor.Authentication.ForJWT(PROJECT_ID, BillingBackend.issueToken("player-7")), null));
        await(app::connect);
        await(app::signIn);
        app.endConnection();

        print("--- the login widget");
        final LoginPrivonorWidget.Args args = new LoginPrivonorWidget.Args(LOGIN_UUID, OAUTH2_CLIENT_ID);
        await(() -> app.signInWithWidget(args.withOpenMode(LoginPrivonorWidget.OpenMode.Silent)));
        await(() -> app.signInWithWidget(args.withOpenMode(LoginPrivonorWidget.OpenMode.SilentWithInteractiveFallback)));
        await(() -> app.signInWithWidget(args.withOpenMode(LoginPrivonorWidget.OpenMode.Interactive)));
        // Relies on the login info that the earlier widget sign-ins stored in the activity.
        await(() -> app.refreshLogin(args));
        print("(host: the user cancels the next sign-in)");
        BillingBackend.cancelNextSignIn();
        // loginInfo changes only if this sign-in succeeds, so after a cancel it keeps the earlier
        // value.
        await(() -> app.signInWithWidget(args.withOpenMode(LoginPrivonorWidget.OpenMode.Interactive)));
        app.createClient("login widget", config(new Config.Integration.Privonor.Authentication.ForWidget(PROJECT_ID, LOGIN_UUID, OAUTH2_CLIENT_ID, null), null));
        await(app::connect);
        await(app::signIn);
        app.endConnection();

        print("--- a client for the Google Play mode, which this SDK does not support");
        // Spelled out because the config helper builds only the other integration type.
        app.createClient("Google Play", new Config(ConfigWithoutIntegration.Common.getDefault(), ConfigWithoutIntegration.Payments.getDefault(),
                ConfigWithoutIntegration.Analytics.getDefault(), new Config.Integration.GooglePlay.WithUserChoice()));
        // This client never connects or queries: buy finds sword among products kept from earlier
        // clients, and pending grows only if the launch answers OK.
        await(() -> app.buy("sword"));

        print("--- opening a URL");
        await(() -> app.openUrl("https://shop.example/offer", "id", "42"));
    }

    /**
     * The call raises pending synchronously, so idle() is false until its callbacks run; a call
     * that adds nothing leaves idle() true from the start.
     */
    private void await(Runnable call) {
        call.run();
        driver.runUntil(app::idle, 15_000);
    }

    /**
     * Common, payments and analytics settings are the defaults; events may be null, as the first,
     * third and fourth clients pass it.
     */
    private static Config config(Config.Integration.Privonor.Authentication authentication, Config.Integration.Privonor.Events events) {
        return new Config(
                ConfigWithoutIntegration.Common.getDefault(),
                ConfigWithoutIntegration.Payments.getDefault(),
                ConfigWithoutIntegration.Analytics.getDefault(),
                new Config.Integration.Privonor(authentication, events));
    }
}
