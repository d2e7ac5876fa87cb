/*
 * Implements the billing client on the XStore, XInventory and XPayments modules, driven by one
 * volatile connection state. startConnection moves it from Disconnected through Connecting to
 * Connected, and authenticateAsync replaces Connected with an authenticated state that holds the
 * shared auth future, a purchase manager and, optionally, an event manager. Most public calls
 * check the state, authenticate or reuse a pending authentication, and run network work on the
 * thread pool's executor. They report back on the main thread, and only while the client is not
 * closed. A purchase creates or reuses an order, opens the pay station from a proxy activity and
 * turns the paid order into a Purchase.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privonor.android.inventory.XInventory;
import com.privonor.android.payments.XPayments;
import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.entity.response.InvoicesDataResponse;
import com.privonor.android.payments.ui.ActivityOrientationLock;
import com.privonor.android.payments.ui.ActivityType;
import com.privonor.android.payments.ui.utils.TrustedWebActivityImageRef;
import com.privonor.android.store.XStore;
import com.privonor.android.store.callbacks.CreateOrderCallback;
import com.privonor.android.store.callbacks.GetOrderCallback;
import com.privonor.android.store.callbacks.GetVirtualItemsCallback;
import com.privonor.android.store.entity.request.payment.CustomParameters;
import com.privonor.android.store.entity.request.payment.MobileSettings;
import com.privonor.android.store.entity.request.payment.PaymentOptions;
import com.privonor.android.store.entity.request.payment.PaymentProjectSettings;
import com.privonor.android.store.entity.request.payment.SDKTokenSettings;
import com.privonor.android.store.entity.request.payment.SettingsRedirectPolicy;
import com.privonor.android.store.entity.request.payment.TrackingId;
import com.privonor.android.store.entity.request.payment.UiMobileProjectSettingHeader;
import com.privonor.android.store.entity.request.payment.UiProjectSetting;
import com.privonor.android.store.entity.response.items.VirtualItemsResponse;
import com.privonor.android.store.entity.response.order.OrderResponse;
import com.privonor.android.store.entity.response.payment.CreateOrderResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.val;

/**
 * Billing client implementation for the Privonor integration. Querying and consuming
 * purchases is delegated to PrivonorPurchaseManager, the payment UI is launched via XPayments.
 */
final class BillingClientImplPrivonor extends IBillingClientImpl {
    private static final boolean FORCE_DOUBLE_CHECK_PAYMENT_CANCELLATION = true;
    /**
     * Request code passed to startActivityForResult when the pay station is launched from the
     * proxy activity. onProxyActivityClosed compares it with the returned request code: a null
     * result or any other code counts as the proxy closing without a pay station answer.
     */
    private static final int RC_PRIVONOR_PAYMENT = 1881982296;

    /**
     * Supplies the executor on which every asynchronous step and completion handler of this class
     * runs. endConnection calls shutdownNow on it, so after closing no further stage can be
     * scheduled on it and pending work is not carried on.
     */
    private final ThreadPool threadPool;
    /**
     * Integration settings. Its authentication config feeds AuthenticatorFactory and the project
     * ID used by initPrivonor. Its optional events config decides whether initial authentication
     * builds an event manager with an event-based purchase manager, or an inventory-based purchase
     * manager without one.
     */
    private final Config.Integration.Privonor integration;

    /**
     * Built once per client from the application context and handed to every event manager that
     * initial authentication creates. Those managers therefore all watch the same monitor
     * instance.
     */
    @NonNull
    private final FocusMonitor focusMonitor;

    /**
     * Current lifecycle state, starting as Disconnected. Volatile so that the many unlocked reads
     * see the latest value. Every read-then-write transition happens inside a block synchronized
     * on this instance. Closed is terminal: startConnection refuses to leave it, and listener
     * deliveries are skipped through ifNotClosed once it is set.
     */
    @NonNull
    private volatile IBillingConnectionStatePrivonor connectionState = BillingConnectionStatePrivonor.Disconnected.getInstance();

    /**
     * Only stores collaborators and creates the focus monitor. No state change, authentication or
     * network traffic happens until startConnection is called. The cast requires the context's
     * application context to be an Application instance.
     */
    BillingClientImplPrivonor(@NonNull Config.Integration.Privonor integration,
                            BillingClientImplArgsBase<ConfigWithoutIntegration> args) {
        // The base class receives the remaining arguments; getConfig, getContext, getListener and
        // scheduleOnMainThread used throughout this class come from it.
        super(args);
        this.integration = integration;
        threadPool = args.getThreadPool();
        focusMonitor = new FocusMonitor((Application) args.getContext().getApplicationContext());
    }

    /**
     * Runs the pay station for a payment token issued elsewhere, so no order is created here; the
     * order ID and SKU are recovered afterwards from the server. The returned result only says
     * whether the flow could start: SERVICE_DISCONNECTED when closed, INVALID_PAYMENT_TOKEN when
     * the trimmed token is empty, otherwise OK. The payment outcome arrives later through the
     * listener's onPurchasesUpdated.
     */
    @Override
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull String token, String developerPayload) {
        // The closed check comes before the token check, so a closed client reports
        // SERVICE_DISCONNECTED even when the token is blank.
        if (getBillingConnectionStateInternal().isClosed())
            return BillingResultHelper.SERVICE_DISCONNECTED;

        // The token is trimmed before the emptiness check. For example "  " becomes "",
        // NonEmptyString.of yields nothing, and the fallback branch returns INVALID_PAYMENT_TOKEN
        // without starting authentication.
        return OptionalUtils.fold(
                NonEmptyString.of(token.trim()),
                tokenNe -> {
                    val config = getConfig();
                    val cfgCommon = config.getCommon();
                    val cfgPayments = config.getPayments();
                    // The stopwatch exists only in debug mode. Every timing call below checks it
                    // for null, so profiling has no effect when debugging is off.
                    val watch = cfgCommon.debugEnabled ? new StartStopWatch() : null;

                    val isSandbox = cfgCommon.isSandboxEnabled();
                    Logger.debug("[LaunchBillingFlow] Sandbox: " + isSandbox + " Token: " + token);

                    // Handed to authenticateAsync so the time until authentication completes is
                    // logged; null makes authenticateAsync skip its timing wrapper.
                    final Consumer<StartStopWatch> watchAuth = watch != null ? w -> w.stop("[LaunchBillingFlow] Authenticated", Logger::verbose) : null;
                    // Everything after authentication, success or failure, is moved to the main
                    // thread, where the proxy activity is opened from the caller's activity.
                    FutureUtils.ifCompleted(
                            authenticateAsync(watchAuth),
                            either -> scheduleOnMainThread(() -> {
                                // Collects this flow's single outcome: a BillingResult for any
                                // failure or the purchase list for a completed payment. Each
                                // branch below completes it, and the handler at the end of this
                                // lambda forwards it to the listener.
                                val result = new CompletableFuture<Either<BillingResult, List<Purchase>>>();
                                either.voidFold(
                                        authError -> FutureUtils.completeAsLeft(result, authError),
                                        authPayload -> {
                                            // Builds a throwaway intent with a dummy token; any failure is ignored
                                            try {
                                                new XPayments.IntentBuilder(activity)
                                                        .accessToken(new AccessToken("dummy"))
                                                        .isSandbox(isSandbox)
                                                        .setPayStationClosedCallback(closed -> {
                                                        })
                                                        .build();
                                            } catch (Exception e) {
                                            }

                                            // The state is read again after authentication because
                                            // it may have changed while waiting. It becomes Closed
                                            // after endConnection, or returns to Connected when
                                            // authentication failed; either way the flow fails
                                            // with a wrong-state result instead of opening the
                                            // payment UI.
                                            final IBillingConnectionStatePrivonor currentConnectionState = getBillingConnectionStateInternal();
                                            if (!currentConnectionState.isAuthenticated()) {
                                                FutureUtils.completeAsLeft(result, BillingResult.forWrongState(
                                                        "LaunchBillingFlow",
                                                        BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                                        currentConnectionState
                                                ));
                                                return;
                                            }
                                            try {
                                                // The proxy activity is where the pay station is
                                                // started for a result. Its close callback hands
                                                // back the request code, result code and data that
                                                // decide how the flow continues.
                                                ProxyActivity.open(activity, new ProxyActivity.IListener() {
                                                    @Override
                                                    public void onProxyActivityOpened(Activity proxyActivity) {
                                                        Logger.debug(String.format(
                                                                Locale.getDefault(),
                                                                "Starting a proxy activity for payment (token=%s)",
                                                                token));
                                                        // The redirect host is the package name prefixed
                                                        // with "xpayment.", the same host that
                                                        // createOrderAsync puts into its default redirect
                                                        // URL. Tokens created elsewhere can therefore
                                                        // redirect back to this app.
                                                        val intentBuilder = XPayments.createIntentBuilder(proxyActivity)
                                                                .accessToken(new AccessToken(tokenNe.getString()))
                                                                .setRedirectUriHost("xpayment." + getContext().getPackageName())
                                                                .isSandbox(isSandbox);


                                                        // A missing activity config leaves the activity type
                                                        // and trusted web activity image unset (null) and
                                                        // the force-system-browser flag false.
                                                        val paymentActivity = Optional.ofNullable(cfgPayments.getActivity());
                                                        // The first variant of the activity config maps to
                                                        // no activity type. The other three select the web
                                                        // view, custom tabs or trusted web activity type
                                                        // respectively.
                                                        intentBuilder.setActivityType(
                                                                paymentActivity
                                                                        .flatMap(a -> a.fold(
                                                                                Optional::empty,
                                                                                () -> Optional.of(ActivityType.WEB_VIEW),
                                                                                () -> Optional.of(ActivityType.CUSTOM_TABS),
                                                                                twa -> Optional.of(ActivityType.TRUSTED_WEB_ACTIVITY)))
                                                                        .orElse(null)
                                                        );
                                                        // True only when an activity is configured and
                                                        // isSystem holds for it; a null config gives false.
                                                        intentBuilder.setForceSystemBrowser(
                                                                paymentActivity
                                                                        .filter(ConfigWithoutIntegration.Payments.Activity::isSystem)
                                                                        .isPresent()
                                                        );
                                                        // The orientation setting is an integer code: 0
                                                        // selects PORTRAIT and 1 LANDSCAPE. Any other value,
                                                        // such as 2, and a null setting leave the lock
                                                        // unset.
                                                        intentBuilder.setActivityOrientationLock(
                                                                Optional.ofNullable(cfgPayments.getActivityOrientationLock())
                                                                        .flatMap(value -> {
                                                                            switch (value) {
                                                                                case 0:
                                                                                    return Optional.of(ActivityOrientationLock.PORTRAIT);
                                                                                case 1:
                                                                                    return Optional.of(ActivityOrientationLock.LANDSCAPE);
                                                                                default:
                                                                                    return Optional.empty();
                                                                            }
                                                                        })
                                                                        .orElse(null)
                                                        );
                                                        // An image is passed only when
                                                        // mapIfTrustedWebActivity yields one; a null from it
                                                        // leaves the image unset. A drawable image becomes a
                                                        // drawable-ID reference and a file image a file-path
                                                        // reference.
                                                        intentBuilder.setTrustedWebActivityImage(
                                                                paymentActivity
                                                                        .flatMap(a ->
                                                                                Optional.ofNullable(a.mapIfTrustedWebActivity(ConfigWithoutIntegration.Payments.Activity.TrustedWebActivity::getImage))
                                                                                        .map(img -> img.fold(
                                                                                                drawable -> TrustedWebActivityImageRef.forDrawableId(drawable.getId()),
                                                                                                filePath -> TrustedWebActivityImageRef.forFilepath(filePath.getPath())
                                                                                        )))
                                                                        .orElse(null)
                                                        );

                                                        val payStationIntent = intentBuilder.build();
                                                        // The request code ties the eventual activity result
                                                        // to this launch; onProxyActivityClosed checks it
                                                        // before trusting the result.
                                                        proxyActivity.startActivityForResult(payStationIntent, RC_PRIVONOR_PAYMENT);
                                                    }

                                                    @Override
                                                    public void onProxyActivityClosed(ProxyActivity.Result proxyResult) {
                                                        // Without a matching result there is nothing to
                                                        // check, so the flow fails with a generic error and
                                                        // the server is not asked for the order status.
                                                        if (proxyResult == null || proxyResult.getRequestCode() != RC_PRIVONOR_PAYMENT) {
                                                            FutureUtils.completeAsLeft(result, Error.of("Payments activity closed unexpectedly").toBillingResult());
                                                            return;
                                                        }
                                                        Logger.debug(String.format(
                                                                Locale.getDefault(),
                                                                "Proxy activity received a payment result (resultCode=%d resultData=%s)",
                                                                proxyResult.getCode(),
                                                                proxyResult.getData()));
                                                        // This overload ignores the returned result code and
                                                        // data, which are only logged, and asks the server
                                                        // for the token's order status instead. Server
                                                        // errors are mapped to BillingResult inside the
                                                        // supplier, and runWithRetry calls the supplier
                                                        // again for any repeated attempt.
                                                        val statusFuture = FutureUtils.runWithRetry(
                                                                () -> FutureUtils.mapLeft(
                                                                        Server.getOrderStatusAsync(new AccessToken(tokenNe.getString()), isSandbox, threadPool),
                                                                        Error::toBillingResult,
                                                                        threadPool.getExecutorService()),
                                                                threadPool.getExecutorService());
                                                        FutureUtils.voidFold(
                                                                statusFuture,
                                                                error -> {
                                                                    final Error cause = Error.of("Failed to query payment status (token=%s):\n  %s",
                                                                            tokenNe.getString(), error.getDebugMessage());
                                                                    Logger.errorD(cause);
                                                                    FutureUtils.completeAsLeft(result, cause.toBillingResult());
                                                                },
                                                                status -> {
                                                                    // Maps the server status onto the payments status
                                                                    // enum: DONE gives COMPLETED, CANCELED gives
                                                                    // CANCELLED, and every other status gives UNKNOWN,
                                                                    // which ends in the generic error branch below.
                                                                    final XPayments.Status status2;
                                                                    switch (status.getStatus()) {
                                                                        case DONE:
                                                                            status2 = XPayments.Status.COMPLETED;
                                                                            break;
                                                                        case CANCELED:
                                                                            status2 = XPayments.Status.CANCELLED;
                                                                            break;
                                                                        default:
                                                                            status2 = XPayments.Status.UNKNOWN;
                                                                            break;
                                                                    }
                                                                    if (status2 == XPayments.Status.COMPLETED) {
                                                                        // Only the token is known here, so a completed
                                                                        // payment needs the completed order ID from the
                                                                        // status to fetch the order from the store. A status
                                                                        // without that ID fails the flow.
                                                                        OptionalUtils.voidFold(
                                                                                status.getCompletedOrderId(),
                                                                                orderId -> XStore.getOrder(new GetOrderCallback() {
                                                                                    @Override
                                                                                    public void onSuccess(OrderResponse response) {
                                                                                        // The SKU is read from the order's content, and a
                                                                                        // null content, item or SKU, or an empty SKU, leads
                                                                                        // to the "doesn't contain the item information"
                                                                                        // failure.
                                                                                        OptionalUtils.voidFold(
                                                                                                Optional.ofNullable(response.getContent())
                                                                                                        .flatMap(c -> {
                                                                                                            try {
                                                                                                                // Only the first item counts, since one order holds
                                                                                                                // one purchased item here. A null or empty item list
                                                                                                                // makes this call throw; the exception is logged and
                                                                                                                // turned into an empty Optional.
                                                                                                                return Optional.of(c.getItems().get(0));
                                                                                                            } catch (Exception extractError) {
                                                                                                                Logger.errorD(Error.of(extractError,
                                                                                                                        "Failed to extract payment's item information (token=%s)",
                                                                                                                        tokenNe.getString()));
                                                                                                                return Optional.empty();
                                                                                                            }
                                                                                                        })
                                                                                                        .flatMap(p -> NonEmptyString.of(p.getSku())),
                                                                                                sku -> {
                                                                                                    // This flow has no BillingFlowParams, so only the
                                                                                                    // order ID, the token, the SKU and the developer
                                                                                                    // payload given to this method are known; the other
                                                                                                    // three identifiers are null.
                                                                                                    val orderInfo = new OrderInfo(
                                                                                                            orderId, new AccessToken(tokenNe.getString()), sku,
                                                                                                            developerPayload, null, null, null);
                                                                                                    // The invoice ID from the status and the order ID
                                                                                                    // feed the purchase signature built in
                                                                                                    // createBillingFlowResult.
                                                                                                    final Either<BillingResult, List<Purchase>> paymentResult = createBillingFlowResult(orderInfo, status.getInvoiceId());
                                                                                                    result.complete(paymentResult);
                                                                                                },
                                                                                                () -> {
                                                                                                    final Error cause = Error.of("Payment status doesn't contain the item information (token=%s)", tokenNe.getString());
                                                                                                    Logger.errorD(cause);
                                                                                                    FutureUtils.completeAsLeft(result, cause.toBillingResult());
                                                                                                }
                                                                                        );
                                                                                    }

                                                                                    @Override
                                                                                    public void onError(Throwable throwable, String errorCode) {
                                                                                        final Error cause = Error.of(throwable,
                                                                                                "Failed to query information for an order (token=%s):\n  %s",
                                                                                                tokenNe.getString(), errorCode);
                                                                                        Logger.errorD(cause);
                                                                                        FutureUtils.completeAsLeft(result, cause.toBillingResult());
                                                                                    }
                                                                                }, orderId.toString()),
                                                                                () -> {
                                                                                    final Error cause = Error.of("Failed to obtain an order ID from the payment status (token=%s)", tokenNe.getString());
                                                                                    Logger.errorD(cause);
                                                                                    FutureUtils.completeAsLeft(result, cause.toBillingResult());
                                                                                }
                                                                        );
                                                                    } else if (status2 == XPayments.Status.CANCELLED) {
                                                                        // A cancellation uses the USER_CANCELED response
                                                                        // code instead of the generic error code, so callers
                                                                        // can tell it apart from a failure.
                                                                        final Error cause = Error.of("Payment flow has been canceled by the user (token=%s)",
                                                                                tokenNe.getString());
                                                                        Logger.errorD(cause);
                                                                        FutureUtils.completeAsLeft(result, cause.toBillingResult(BillingClient.BillingResponseCode.USER_CANCELED));
                                                                    } else {
                                                                        // Reached for any status other than DONE or
                                                                        // CANCELED, for example one that is still in
                                                                        // progress when queried; the flow fails with a
                                                                        // generic error.
                                                                        final Error cause = Error.of(
                                                                                "Unknown payment status (token=%s)",
                                                                                tokenNe.getString());
                                                                        Logger.errorD(cause);
                                                                        FutureUtils.completeAsLeft(result, cause.toBillingResult());
                                                                    }
                                                                },
                                                                threadPool.getExecutorService()
                                                        );
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // Any exception while opening the proxy activity
                                                // still completes the result with an error, so the
                                                // listener always hears back from this flow.
                                                Logger.errorD("Failed to start a proxy activity for payment flow: ", e);
                                                FutureUtils.completeAsLeft(
                                                        result,
                                                        Error.of(e, "Failed to start payment flow").toBillingResult());
                                            }
                                        }
                                );
                                // Delivers the outcome on the main thread, and only if the client
                                // has not been closed meanwhile. A failure reports a null purchase
                                // list; success reports the list with the OK result.
                                FutureUtils.ifCompleted(
                                        result,
                                        flowResult -> {
                                            if (watch != null)
                                                watch.stop("[LaunchBillingFlow] Total", Logger::verbose);
                                            scheduleOnMainThread(() -> getBillingConnectionStateInternal().ifNotClosed(
                                                    () ->
                                                            flowResult.voidFold(
                                                                    error -> getListener().onPurchasesUpdated(error, null),
                                                                    purchases -> getListener().onPurchasesUpdated(BillingResultHelper.OK, purchases)
                                                            )
                                            ));
                                        },
                                        threadPool.getExecutorService()
                                );
                            }),
                            threadPool.getExecutorService()
                    );
                    // OK here only means the flow was started; authentication, payment and status
                    // checks continue asynchronously.
                    return BillingResultHelper.OK;
                },
                () -> BillingResultHelper.INVALID_PAYMENT_TOKEN
        );
    }

    /**
     * Buys the single product in the params: creates a store order for it, opens the pay station
     * with the order's access token, and reports the outcome through onPurchasesUpdated. The
     * return value only covers the synchronous checks: SERVICE_DISCONNECTED when closed,
     * EMPTY_SKU_LIST for no product, MULTI_ITEM_PURCHASES_UNSUPPORTED for two or more, otherwise
     * OK.
     */
    @Override
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        if (getBillingConnectionStateInternal().isClosed())
            return BillingResultHelper.SERVICE_DISCONNECTED;

        val productParams = params.productDetailsParamsList;
        if (productParams.isEmpty())
            return BillingResultHelper.EMPTY_SKU_LIST;
        if (productParams.size() > 1)
            return BillingResultHelper.MULTI_ITEM_PURCHASES_UNSUPPORTED;

        val config = getConfig();
        val cfgCommon = config.getCommon();
        val cfgPayments = config.getPayments();
        val watch = cfgCommon.debugEnabled ? new StartStopWatch() : null;

        val isSandbox = cfgCommon.isSandboxEnabled();
        Logger.debug("[LaunchBillingFlow] Sandbox: " + isSandbox);

        final Consumer<StartStopWatch> watchAuth = watch != null ? w -> w.stop("[LaunchBillingFlow] Authenticated", Logger::verbose) : null;
        // Order creation starts only after a successful authentication, and an auth error passes
        // straight through to the result. The order step uses runWithRetry, whose supplier calls
        // createOrderAsync again for any repeated attempt, and it uses the auth token from this
        // authentication.
        val paymentFuture = FutureUtils.flatMapRight(
                authenticateAsync(watchAuth),
                authPayload -> FutureUtils.runWithRetry(
                        () -> createOrderAsync(params, productParams.get(0), getContext(), authPayload.authenticatorWithToken, cfgCommon, cfgPayments, threadPool,
                                watch != null ? w -> w.stop("[LaunchBillingFlow] Formed an order", Logger::verbose) : null),
                        threadPool.getExecutorService()),
                threadPool.getExecutorService());
        FutureUtils.ifCompleted(
                paymentFuture,
                either -> scheduleOnMainThread(() -> {
                    // The right side is an Optional because completeBillingFlow may produce no
                    // purchase list. An empty Optional means the flow ends without calling the
                    // listener at all.
                    final CompletableFuture<Either<BillingResult, Optional<List<Purchase>>>> result = new CompletableFuture<>();
                    either.voidFold(
                            error -> FutureUtils.completeAsLeft(result, error),
                            orderInfo -> {
                                Logger.debug(String.format(
                                        Locale.getDefault(),
                                        "Created an order for a product (sku=%s order_id=%d access_token=%s)",
                                        orderInfo.skuNe, orderInfo.orderId, orderInfo.accessToken));
                                // Checked again after order creation, since the client may have
                                // been closed or reset to Connected while the order was being
                                // made.
                                final IBillingConnectionStatePrivonor currentConnectionState = getBillingConnectionStateInternal();
                                if (!currentConnectionState.isAuthenticated()) {
                                    FutureUtils.completeAsLeft(result, BillingResult.forWrongState(
                                            "LaunchBillingFlow",
                                            BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                            currentConnectionState
                                    ));
                                    return;
                                }
                                // The purchase manager of the authenticated state decides in
                                // completeBillingFlow whether and how a completed payment becomes
                                // a reported purchase list.
                                val manager = ((BillingConnectionStatePrivonor.IAuthenticated) connectionState).getPurchaseManager();
                                try {
                                    ProxyActivity.open(activity, new ProxyActivity.IListener() {
                                        @Override
                                        public void onProxyActivityOpened(Activity proxyActivity) {
                                            Logger.debug(String.format(
                                                    Locale.getDefault(),
                                                    "Starting a proxy activity for payment (order_id=%d accessToken=%s)",
                                                    orderInfo.orderId, orderInfo.accessToken
                                            ));
                                            // The access token comes from the order just created.
                                            // No redirect host is set here, because the order
                                            // already carries the redirect URL chosen in
                                            // createOrderAsync.
                                            val intentBuilder =
                                                    XPayments.createIntentBuilder(proxyActivity).accessToken(orderInfo.accessToken).isSandbox(isSandbox);

                                            // Activity type, system browser flag, orientation lock
                                            // and image follow the same mapping as the token
                                            // overload: a missing activity config leaves them
                                            // unset, and orientation codes 0 and 1 map to PORTRAIT
                                            // and LANDSCAPE.
                                            val paymentActivity = Optional.ofNullable(cfgPayments.getActivity());
                                            intentBuilder.setActivityType(
                                                    paymentActivity
                                                            .flatMap(a -> a.fold(
                                                                    Optional::empty,
                                                                    () -> Optional.of(ActivityType.WEB_VIEW),
                                                                    () -> Optional.of(ActivityType.CUSTOM_TABS),
                                                                    twa -> Optional.of(ActivityType.TRUSTED_WEB_ACTIVITY)))
                                                            .orElse(null)
                                            );
                                            intentBuilder.setForceSystemBrowser(
                                                    paymentActivity
                                                            .filter(ConfigWithoutIntegration.Payments.Activity::isSystem)
                                                            .isPresent()
                                            );
                                            intentBuilder.setActivityOrientationLock(
                                                    Optional.ofNullable(cfgPayments.getActivityOrientationLock())
                                                            .flatMap(value -> {
                                                                switch (value) {
                                                                    case 0:
                                                                        return Optional.of(ActivityOrientationLock.PORTRAIT);
                                                                    case 1:
                                                                        return Optional.of(ActivityOrientationLock.LANDSCAPE);
                                                                    default:
                                                                        return Optional.empty();
                                                                }
                                                            })
                                                            .orElse(null)
                                            );
                                            intentBuilder.setTrustedWebActivityImage(
                                                    paymentActivity
                                                            .flatMap(a ->
                                                                    Optional.ofNullable(a.mapIfTrustedWebActivity(ConfigWithoutIntegration.Payments.Activity.TrustedWebActivity::getImage))
                                                                            .map(img -> img.fold(
                                                                                    drawable -> TrustedWebActivityImageRef.forDrawableId(drawable.getId()),
                                                                                    filePath -> TrustedWebActivityImageRef.forFilepath(filePath.getPath())
                                                                            )))
                                                            .orElse(null)
                                            );

                                            val payStationIntent = intentBuilder.build();
                                            proxyActivity.startActivityForResult(payStationIntent, RC_PRIVONOR_PAYMENT);
                                        }

                                        @Override
                                        public void onProxyActivityClosed(ProxyActivity.Result proxyResult) {
                                            // A null result or a foreign request code fails the
                                            // flow with the generic ERROR code, without querying
                                            // the order status.
                                            if (proxyResult == null || proxyResult.getRequestCode() != RC_PRIVONOR_PAYMENT) {
                                                FutureUtils.completeAsLeft(result, BillingResult.create(BillingClient.BillingResponseCode.ERROR, "Payments activity closed unexpectedly"));
                                                return;
                                            }
                                            Logger.debug(String.format(
                                                    Locale.getDefault(),
                                                    "Proxy activity received a payment result (resultCode=%d resultData=%s)",
                                                    proxyResult.getCode(),
                                                    proxyResult.getData()));
                                            // Unlike the token overload, the activity result is
                                            // used first: the result intent is parsed into a
                                            // payment status.
                                            final XPayments.Result paymentResult = XPayments.Result.fromResultIntent(proxyResult.getData());
                                            if (paymentResult.getStatus() == XPayments.Status.COMPLETED) {
                                                // For a completed payment the manager receives the
                                                // parsed result, the order info and
                                                // createBillingFlowResult as the purchase factory.
                                                // An empty answer from it becomes right(empty), so
                                                // no purchase is reported.
                                                final Optional<Either<BillingResult, List<Purchase>>> flowResultON =
                                                        manager.completeBillingFlow(
                                                                paymentResult, orderInfo,
                                                                (oi, pid) -> {
                                                                    return createBillingFlowResult(oi, pid);
                                                                });
                                                final Either<BillingResult, Optional<List<Purchase>>> flowResult = flowResultON
                                                        .map(f -> f.mapRight(Optional::of))
                                                        .orElseGet(() -> Either.right(Optional.empty()));
                                                result.complete(flowResult);
                                            } else if (paymentResult.getStatus() == XPayments.Status.CANCELLED) {
                                                // A cancel reported by the activity is checked
                                                // against the server, which is polled until the
                                                // order is finished or canceled. A payment that went
                                                // through despite the cancel report is still
                                                // delivered as a purchase.
                                                FutureUtils.ifCompleted(
                                                        checkOrderStatusAsync(orderInfo, isSandbox, threadPool),
                                                        res -> result.complete(res.mapRight(Optional::of)),
                                                        threadPool.getExecutorService()
                                                );
                                            } else {
                                                // Any other status, such as UNKNOWN, is resolved the
                                                // same way by polling the server's order status.
                                                Logger.debug(String.format(
                                                        Locale.getDefault(),
                                                        "Payment activity didn't return a valid result code," +
                                                                "checking the order status explicitly (sku=%s order_id=%d)..",
                                                        orderInfo.skuNe, orderInfo.orderId
                                                ));
                                                FutureUtils.ifCompleted(
                                                        checkOrderStatusAsync(orderInfo, isSandbox, threadPool),
                                                        res -> result.complete(res.mapRight(Optional::of)),
                                                        threadPool.getExecutorService()
                                                );
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.errorD("Failed to start a proxy activity for payment flow: ", e);
                                    FutureUtils.completeAsLeft(
                                            result,
                                            BillingResult.create(BillingClient.BillingResponseCode.ERROR, "Failed to start payment flow", e));
                                }
                            }
                    );
                    // An error reaches the listener with a null list; a present purchase list is
                    // reported with OK, and an empty Optional produces no callback. Nothing is
                    // delivered once the client is closed.
                    FutureUtils.ifCompleted(result, res -> {
                        if (watch != null)
                            watch.stop("[LaunchBillingFlow] Total", Logger::verbose);
                        scheduleOnMainThread(() -> getBillingConnectionStateInternal().ifNotClosed(
                                () -> res.voidFold(
                                        error -> getListener().onPurchasesUpdated(error, null),
                                        purchasesON -> purchasesON.ifPresent(purchases -> getListener().onPurchasesUpdated(BillingResultHelper.OK, purchases))
                                )
                        ));
                    }, threadPool.getExecutorService());
                }),
                threadPool.getExecutorService()
        );
        // As in the token overload, OK only means the asynchronous flow was started.
        return BillingResultHelper.OK;
    }

    /**
     * Acknowledgement is not supported: the listener always gets NOT_SUPPORTED on the main thread,
     * whatever the connection state.
     */
    @Override
    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params, @NonNull AcknowledgePurchaseResponseListener listener) {
        scheduleOnMainThread(() -> listener.onAcknowledgePurchaseResponse(BillingResultHelper.NOT_SUPPORTED));
    }

    /**
     * Consumes a purchase by decoding its token and passing it to the purchase manager after
     * authentication. On a closed client the call returns without ever invoking the listener.
     */
    @Override
    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener) {
        if (getBillingConnectionStateInternal().isClosed())
            return;

        val watch = getConfig().getCommon().debugEnabled ? new StartStopWatch() : null;

        final Consumer<StartStopWatch> watchAuth = watch != null ? w -> w.stop("[Consume] Authenticated", Logger::verbose) : null;
        FutureUtils.ifCompleted(
                FutureUtils.flatMapRight(
                        authenticateAsync(watchAuth),
                        authPayload -> {
                            // The lock keeps the state check and the purchase manager lookup on
                            // one consistent state, so another thread cannot swap the state
                            // between them.
                            synchronized (BillingClientImplPrivonor.this) {
                                final IBillingConnectionStatePrivonor currentConnectionState = getBillingConnectionStateInternal();
                                // Any state outside the authenticated family fails with a
                                // wrong-state result. It is logged only while not closed, so calls
                                // racing with endConnection fail quietly.
                                if (!(currentConnectionState instanceof BillingConnectionStatePrivonor.IAuthenticated)) {
                                    final BillingResult cause = BillingResult.forWrongState(
                                            "Consume",
                                            BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                            currentConnectionState
                                    );
                                    currentConnectionState.ifNotClosed(() -> Logger.errorD(cause.toString()));
                                    return FutureUtils.completedAsLeft(cause);
                                }
                                // A token that cannot be decoded fails with the parser's error,
                                // without any server request.
                                return DecodedPurchaseTokenPrivonor.parse(params.getPurchaseToken())
                                        .fold(
                                                error -> FutureUtils.completedAsLeft(error.toBillingResult()),
                                                privonorToken -> {
                                                    Logger.debug(String.format(
                                                            Locale.getDefault(),
                                                            "[Consume] Decoded a purchase token: (%s)",
                                                            String.valueOf(privonorToken)));
                                                    val manager = ((BillingConnectionStatePrivonor.IAuthenticated) currentConnectionState).getPurchaseManager();
                                                    // The consume request uses the auth token from this
                                                    // authentication's payload, not a token read again
                                                    // from the state.
                                                    return manager.consume(
                                                            authPayload.authenticatorWithToken.authToken,
                                                            params,
                                                            privonorToken,
                                                            threadPool,
                                                            watch != null ? w -> w.stop("[Consume] Purchase manager consumption", Logger::verbose) : null
                                                    );
                                                });
                            }
                        },
                        threadPool.getExecutorService()
                ),
                either -> {
                    if (watch != null)
                        watch.stop("[Consume] Total", Logger::verbose);
                    // On success the listener receives the purchase token from the params; the
                    // manager's own result value is not passed on.
                    scheduleOnMainThread(() -> getBillingConnectionStateInternal().ifNotClosed(() ->
                            either.voidFold(
                                    e -> listener.onConsumeResponse(e, null),
                                    s -> listener.onConsumeResponse(BillingResultHelper.OK, params.getPurchaseToken())
                            )));
                }, threadPool.getExecutorService());
    }

    /**
     * Checks that the order behind a purchase token was paid, by decoding the token's original
     * order ID and fetching that order from the store. It starts no authentication itself: it only
     * works in an authenticated state and otherwise fails with a wrong-state result. A closed
     * client gets no callback.
     */
    @Override
    public void validateAsync(@NonNull ValidateParams params, @NonNull ValidateResponseListener listener) {
        if (getBillingConnectionStateInternal().isClosed())
            return;

        val watch = getConfig().getCommon().debugEnabled ? new StartStopWatch() : null;

        CompletableFuture<Either<BillingResult, String>> result = new CompletableFuture<>();
        // Decoding and the store request start on the pool's executor; result is completed either
        // here or later from the store callbacks.
        CompletableFuture.runAsync(() -> {
            // Yields either an error or a pair of the original order ID and the decoded token. A
            // token without an original order ID fails with a message that includes the token.
            val originalOrderId = DecodedPurchaseTokenPrivonor.parse(params.getPurchaseToken())
                    .flatMapRight(privonor -> Either.ofOptional(
                            privonor.getOriginalOrderId(),
                            () -> Error.forMessage(String.format(
                                    Locale.getDefault(),
                                    "Purchase doesn't have the original order ID associated with it (purchaseToken=%s)",
                                    params.getPurchaseToken()))).mapRight(orderId -> Pair.create(orderId, privonor))
                    );
            originalOrderId.voidFold(
                    cause -> FutureUtils.completeAsLeft(result, cause.toBillingResult()),
                    pair -> {
                        val orderId = pair.first;
                        val privonor = pair.second;
                        val currentConnectionState = getBillingConnectionStateInternal();
                        // Validation needs an authenticated state because the XStore order lookup
                        // relies on the token set by initPrivonor.
                        if (!currentConnectionState.isAuthenticated()) {
                            final BillingResult cause = BillingResult.forWrongState(
                                    "Validate",
                                    BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                    currentConnectionState
                            );
                            FutureUtils.completeAsLeft(result, cause);
                            return;
                        }

                        try {
                            // A separate stopwatch times only the store request, while the outer
                            // one times the whole validation.
                            val orderWatch = watch != null ? new StartStopWatch() : null;
                            XStore.getOrder(new GetOrderCallback() {
                                                @Override
                                                public void onSuccess(OrderResponse response) {
                                                    if (orderWatch != null) {
                                                        orderWatch.stop("[Validate] XStore order status", Logger::verbose);
                                                    }
                                                    // Only PAID or DONE counts as valid. A null status
                                                    // or any other value, such as a canceled order,
                                                    // reports ITEM_NOT_OWNED rather than a generic
                                                    // error.
                                                    val statusOn = Optional.ofNullable(response.getStatus());
                                                    if (!statusOn.filter(v ->
                                                            v == OrderResponse.Status.PAID ||
                                                                    v == OrderResponse.Status.DONE
                                                    ).isPresent()) {
                                                        FutureUtils.completeAsLeft(result,
                                                                BillingResult.create(BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
                                                                        String.format(
                                                                                Locale.getDefault(),
                                                                                "The specified purchase couldn't be validated (sku=%s originalOrderId=%s)",
                                                                                privonor.getSku(), orderId)));
                                                        return;
                                                    }
                                                    // Success reports back the same token that was
                                                    // validated.
                                                    FutureUtils.completeAsRight(result, params.getPurchaseToken());
                                                }

                                                @Override
                                                public void onError(Throwable throwable, String error) {
                                                    final Error cause = Error.of(
                                                            throwable,
                                                            "Failed to validate a purchase (purchaseToken=%s):\n  %s",
                                                            params.getPurchaseToken(), error);
                                                    Logger.errorD(cause);
                                                    FutureUtils.completeAsLeft(result, cause.toBillingResult());
                                                }
                                            }
                                    , String.valueOf(orderId));
                        } catch (Exception e) {
                            // Covers exceptions thrown synchronously by getOrder, for example when
                            // the store module cannot accept the request, so the listener still
                            // gets an error.
                            final Error cause = Error.of(
                                    e,
                                    "Failed to validate a purchase (purchaseToken=%s)",
                                    params.getPurchaseToken());
                            Logger.errorD(cause);
                            FutureUtils.completeAsLeft(result, cause.toBillingResult());
                        }
                    });
        }, threadPool.getExecutorService());
        FutureUtils.ifCompleted(
                result,
                either -> {
                    if (watch != null)
                        watch.stop("[Validate] Total", Logger::verbose);
                    scheduleOnMainThread(() -> getBillingConnectionStateInternal().ifNotClosed(
                            () -> either.voidFold(
                                    error -> listener.onValidateResponse(error, null),
                                    purchaseToken -> listener.onValidateResponse(BillingResultHelper.OK, purchaseToken)
                            )
                    ));
                }, threadPool.getExecutorService());
    }

    /**
     * Moves the client to the terminal Closed state and stops its thread pool. When the state is
     * already Closed or still Disconnected, the state is left as it is, but the executor is shut
     * down all the same. Pending operations then deliver nothing, because each delivery checks
     * ifNotClosed.
     */
    @Override
    public void endConnection() {
        final ExecutorService executorService;
        synchronized (BillingClientImplPrivonor.this) {
            val currentConnectionState = getBillingConnectionStateInternal();
            if (!currentConnectionState.isClosed() && !currentConnectionState.isDisconnected()) {
                // Only authenticated states hold an event manager, and one exists only when the
                // integration configures events; it is shut down before the state becomes Closed.
                if (currentConnectionState instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                    ((BillingConnectionStatePrivonor.IAuthenticated) currentConnectionState).getEventManager().ifPresent(PrivonorEventManager::shutdown);
                    Logger.debug("Shutdown the event manager..");
                }

                setBillingConnectionState(BillingConnectionStatePrivonor.Closed.getInstance());
                Logger.debug("Switched to '" + getBillingConnectionStateInternal() + "'");
            }
            // The executor is captured under the lock, but shutdownNow is called after the lock is
            // released, so the lock is not held while running tasks are interrupted.
            executorService = threadPool.getExecutorService();
        }
        executorService.shutdownNow();
    }

    /**
     * Billing config is not supported: the listener always gets NOT_SUPPORTED and a null config on
     * the main thread.
     */
    @Override
    public void getBillingConfigAsync(@NonNull GetBillingConfigParams params, @NonNull BillingConfigResponseListener listener) {
        scheduleOnMainThread(() -> listener.onBillingConfigResponse(BillingResultHelper.NOT_SUPPORTED, null));
    }

    /**
     * Answers product details from the store's full list of virtual items. That list is fetched
     * once per authenticated state and cached in AuthenticatedWithProducts. Concurrent queries
     * with equal signatures share one request object with a reference count; each completion
     * releases one reference, and the entry is dropped when none remain.
     */
    @Override
    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params, @NonNull ProductDetailsResponseListener listener) {
        if (getBillingConnectionStateInternal().isClosed())
            return;

        val config = getConfig();
        val cfgCommon = config.getCommon();
        val watch = cfgCommon.debugEnabled ? new StartStopWatch() : null;

        final Consumer<StartStopWatch> watchAuth = watch != null ? w -> w.stop("[QueryProductDetails] Authenticated", Logger::verbose) : null;
        FutureUtils.voidFold(
                authenticateAsync(watchAuth),
                error -> scheduleOnMainThread(() -> getBillingConnectionStateInternal().ifNotClosed(
                        () -> listener.onProductDetailsResponse(error, null))),
                authPayload -> {
                    // The signature keys the request cache, so queries with equal signatures share
                    // one result future.
                    final QueryProductDetailsParams.Signature signature = params.getSignature();
                    synchronized (BillingClientImplPrivonor.this) {
                        val currentConnectionState = getBillingConnectionStateInternal();
                        final Optional<Either<BillingConnectionStatePrivonor.AuthenticatedWithProducts, QueryProductsDetailsRequest>> requestForRegistering;
                        // Items are already fetched or being fetched for this state, so the cached
                        // items future is reused.
                        if (currentConnectionState instanceof BillingConnectionStatePrivonor.AuthenticatedWithProducts) {
                            val currentStateB = (BillingConnectionStatePrivonor.AuthenticatedWithProducts) currentConnectionState;
                            val possibleRequests = currentStateB.productsRequests;
                            val possibleRequest = possibleRequests.get(signature);
                            if (possibleRequest != null) {
                                // A caller finding a pending request takes a reference on it:
                                // withIncRefCount returns a copy with the count raised by one,
                                // which replaces the cached entry.
                                val requestForSettingON = possibleRequest.withIncRefCount();
                                possibleRequests.replace(signature, requestForSettingON);
                                requestForRegistering = Optional.of(Either.<BillingConnectionStatePrivonor.AuthenticatedWithProducts, QueryProductsDetailsRequest>right(requestForSettingON));
                                Logger.debug(String.format(
                                        Locale.getDefault(),
                                        "Found an existing pending request for products details in the cache (signature=%s refCount=%d)",
                                        signature, requestForSettingON.refCount));
                            } else {
                                // Left means a new request must be built from this state's items
                                // future for this signature.
                                requestForRegistering = Optional.of(Either.<BillingConnectionStatePrivonor.AuthenticatedWithProducts, QueryProductsDetailsRequest>left(currentStateB));
                                Logger.debug(String.format(
                                        Locale.getDefault(),
                                        "No existing pending request for products details could be found in the cache (signature=%s)",
                                        signature));
                            }
                        } else if (currentConnectionState instanceof BillingConnectionStatePrivonor.Authenticated) {
                            // First product query in this authenticated state: all virtual items
                            // are fetched, 50 per page, and the state becomes
                            // AuthenticatedWithProducts holding that future, so later queries
                            // reuse the fetch.
                            val currentStateA = (BillingConnectionStatePrivonor.Authenticated) currentConnectionState;
                            // Locale hint: the configured override if present, otherwise the
                            // device locale only when fallback is enabled, otherwise none.
                            val localeHint = OptionalUtils.or(
                                    cfgCommon.getLocaleOverride(),
                                    () -> OptionalUtils.of(cfgCommon.isFallbackToDeviceLocale(), LocaleInfo::getDefault)
                            );
                            val productsPF = FutureUtils.runWithRetry(
                                    () -> fetchVirtualItemsAsync(
                                            50,
                                            localeHint.orElse(null),
                                            (i1, i2) -> checkIfAuthenticatedForPagedFetcher(i1, i2, getBillingConnectionStateInternal(), "QueryProductDetails"),
                                            threadPool,
                                            watch != null ? w -> w.stop("[QueryProductDetails] Fetched virtual items", Logger::verbose) : null),
                                    threadPool.getExecutorService());
                            val currentStateC = new BillingConnectionStatePrivonor.AuthenticatedWithProducts(currentStateA, productsPF);
                            setBillingConnectionState(currentStateC);
                            requestForRegistering = Optional.of(Either.<BillingConnectionStatePrivonor.AuthenticatedWithProducts, QueryProductsDetailsRequest>left(currentStateC));
                            Logger.debug(String.format(
                                    Locale.getDefault(),
                                    "Fetching virtual items from the server (request_signature=%s)",
                                    signature));
                        } else {
                            // Any other state, for example Connected after a failed
                            // authentication, produces no request; the listener then gets a
                            // generic ERROR, unless the client is closed.
                            currentConnectionState.ifNotClosed(() -> Logger.debug(MiscUtils.buildWrongConnectionStateErrorMessage(
                                    "[QueryProductDetails]",
                                    BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                    currentConnectionState)));
                            requestForRegistering = Optional.empty();
                        }
                        // getRightOr uses a found request as it is and builds a new one from a
                        // left state. The new one is cached under the signature before anyone
                        // waits on it.
                        OptionalUtils.voidFold(
                                requestForRegistering.map(reg -> reg.getRightOr(productsState -> {
                                    final QueryProductsDetailsRequest createdRequest = createQueryProductsDetailsRequest(params,
                                            productsState.fetchedVirtualItemsFuture,
                                            cfgCommon.skipNonExistentProductsOnQuery,
                                            threadPool,
                                            watch != null ? w -> w.stop("[QueryProductDetails] Parsed virtual items", Logger::verbose) : null);
                                    productsState.productsRequests.put(params.getSignature(), createdRequest);
                                    Logger.debug(String.format(
                                            Locale.getDefault(),
                                            "Created and cached a new unique product details request (signature=%s)",
                                            signature));
                                    return createdRequest;
                                })),
                                request -> FutureUtils.ifCompleted(
                                        request.future,
                                        either -> {
                                            // Under the lock, each caller's completion releases
                                            // the reference it took.
                                            synchronized (BillingClientImplPrivonor.this) {
                                                val latestConnectionState = getBillingConnectionStateInternal();
                                                // If the state has changed, for example after
                                                // re-authentication reset it to Connected, the cache
                                                // went with it and nothing is released.
                                                if (latestConnectionState instanceof BillingConnectionStatePrivonor.AuthenticatedWithProducts) {
                                                    val possibleRequests = ((BillingConnectionStatePrivonor.AuthenticatedWithProducts) getBillingConnectionStateInternal()).productsRequests;
                                                    val possibleRequest = possibleRequests.get(signature);
                                                    if (possibleRequest != null) {
                                                        // An empty result from withDecRefCount means the
                                                        // last reference is gone, so the entry is removed
                                                        // instead of replaced.
                                                        val requestForSettingON = possibleRequest.withDecRefCount();
                                                        if (requestForSettingON.isPresent()) {
                                                            possibleRequests.replace(signature, requestForSettingON.get());
                                                            Logger.debug(String.format(
                                                                    Locale.getDefault(),
                                                                    "Removed reference to the products details request (signature=%s refCount=%d)",
                                                                    signature, requestForSettingON.get().refCount));
                                                        } else {
                                                            possibleRequests.remove(signature);
                                                            Logger.debug(String.format(
                                                                    Locale.getDefault(),
                                                                    "Removed the products details request from the cache (signature=%s)",
                                                                    signature));
                                                        }
                                                    }
                                                }
                                            }

                                            // The listener is called on the main thread after the
                                            // reference is released, and not at all once the
                                            // client is closed.
                                            if (watch != null)
                                                watch.stop("[QueryProductDetails] Total", Logger::verbose);
                                            scheduleOnMainThread(() -> getBillingConnectionStateInternal().ifNotClosed(
                                                    () -> either.voidFold(
                                                            failure -> listener.onProductDetailsResponse(failure, null),
                                                            response -> listener.onProductDetailsResponse(BillingResultHelper.OK, response)
                                                    )
                                            ));
                                        }, threadPool.getExecutorService()),
                                () -> scheduleOnMainThread(() -> getBillingConnectionStateInternal().ifNotClosed(
                                        () -> listener.onProductDetailsResponse(
                                                BillingResult.create(BillingClient.BillingResponseCode.ERROR, "Failed to create a product details query request"), null)))
                        );
                    }
                },
                threadPool.getExecutorService()
        );
    }

    /**
     * Purchase history is not supported: the listener always gets NOT_SUPPORTED and a null list on
     * the main thread.
     */
    @Override
    public void queryPurchaseHistoryAsync(@NonNull QueryPurchaseHistoryParams params, @NonNull PurchaseHistoryResponseListener listener) {
        scheduleOnMainThread(() -> listener.onPurchaseHistoryResponse(BillingResultHelper.NOT_SUPPORTED, null));
    }

    /**
     * Queries the owned purchases through the purchase manager after authentication. While a query
     * is in flight its future is kept in the state, so concurrent callers share it instead of
     * starting another request. A closed client gets no callback.
     */
    @Override
    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params, @NonNull PurchasesResponseListener listener) {
        if (getBillingConnectionStateInternal().isClosed())
            return;

        val watch = getConfig().getCommon().debugEnabled ? new StartStopWatch() : null;

        final Consumer<StartStopWatch> watchAuth = watch != null ? w -> w.stop("[QueryPurchases] Authenticated", Logger::verbose) : null;
        FutureUtils.ifCompleted(
                FutureUtils.flatMapRight(
                        authenticateAsync(watchAuth),
                        authPayload -> {
                            synchronized (BillingClientImplPrivonor.this) {
                                val currentConnectionState = getBillingConnectionStateInternal();
                                // Any state outside the authenticated family fails; the error is
                                // logged only when not closed.
                                if (!(currentConnectionState instanceof BillingConnectionStatePrivonor.IAuthenticated)) {
                                    final Error cause = Error.of(MiscUtils.buildWrongConnectionStateErrorMessage(
                                            "[QueryPurchases]",
                                            BillingConnectionStatePrivonor.IAuthenticated.getStaticName(),
                                            currentConnectionState));
                                    currentConnectionState.ifNotClosed(() -> Logger.errorD(cause));
                                    return FutureUtils.completedAsLeft(cause.toBillingResult());
                                }
                                val currentStateA = (BillingConnectionStatePrivonor.IAuthenticated) currentConnectionState;
                                // Both branches yield the manager's QueryResult future, and
                                // mapRight extracts the purchase list from it.
                                return FutureUtils.mapRight(
                                        OptionalUtils.fold(
                                                currentStateA.getPurchasesQueryFuture(),
                                                pf -> {
                                                    Logger.debug("Found a pending purchases fetch request, waiting on it..");
                                                    return pf;
                                                },
                                                () -> {
                                                    Logger.debug("No pending purchases fetch request found, creating a new one..");
                                                    val manager = currentStateA.getPurchaseManager();
                                                    val queryFuture = manager.query(
                                                            authPayload.authenticatorWithToken.authToken,
                                                            params,
                                                            threadPool,
                                                            watch != null ? w -> w.stop("[QueryPurchases] Fetched purchases", Logger::verbose) : null);
                                                    // The future is stored in the state before its
                                                    // completion handler is registered, so a call
                                                    // arriving in between finds and joins it.
                                                    setBillingConnectionState(currentStateA.withPurchasesQueryFutureI(queryFuture));
                                                    FutureUtils.ifCompleted(
                                                            queryFuture,
                                                            either -> {
                                                                // Once the query finishes, the pending future is
                                                                // cleared, if the state is still authenticated, so
                                                                // the next call starts a fresh query instead of
                                                                // reusing an old result.
                                                                synchronized (BillingClientImplPrivonor.this) {
                                                                    val latestConnectionState = getBillingConnectionStateInternal();
                                                                    if (latestConnectionState instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                                                                        val currentStateB = (BillingConnectionStatePrivonor.IAuthenticated) getBillingConnectionStateInternal();
                                                                        currentStateB.getPurchasesQueryFuture().ifPresent(pf -> {
                                                                                Logger.debug("Removing an existing pending purchases fetch request");
                                                                                setBillingConnectionState(currentStateB.withPurchasesQueryFutureI(null));
                                                                            });
                                                                    }
                                                                }
                                                            }, threadPool.getExecutorService()
                                                    );
                                                    return queryFuture;
                                                }),
                                        PrivonorPurchaseManager.QueryResult::getPurchases,
                                        threadPool.getExecutorService()
                                );
                            }
                        },
                        threadPool.getExecutorService()),
                either -> {
                    if (watch != null)
                        watch.stop("[QueryPurchases] Total", Logger::verbose);
                    scheduleOnMainThread(() -> getBillingConnectionStateInternal().ifNotClosed(
                            () -> either.voidFold(
                                    error -> listener.onQueryPurchasesResponse(error, null),
                                    purchases -> listener.onQueryPurchasesResponse(BillingResultHelper.OK, purchases)
                            )
                    ));
                }, threadPool.getExecutorService()
        );
    }

    /**
     * Performs the Disconnected, Connecting, Connected transition and reports OK through
     * onBillingSetupFinished. Calls in any other state are answered at once with a result for that
     * state. Unless deferred authentication is enabled, a successful setup starts authentication
     * immediately.
     */
    @Override
    public void startConnection(@NonNull BillingClientStateListener listener) {
        val configCommon = getConfig().getCommon();
        val watch = configCommon.debugEnabled ? new StartStopWatch() : null;

        final Optional<IBillingConnectionStatePrivonor> existingConnectionState;
        synchronized (BillingClientImplPrivonor.this) {
            val currentConnectionState = getBillingConnectionStateInternal();
            if (currentConnectionState.isDisconnected()) {
                Logger.verbose("Client has started the initialization process");
                // Connecting is set while still holding the lock, so a second startConnection made
                // meanwhile is answered with ALREADY_CONNECTING.
                setBillingConnectionState(BillingConnectionStatePrivonor.Connecting.getInstance());
                CompletableFuture.runAsync(
                        () -> {
                            synchronized (BillingClientImplPrivonor.this) {
                                // The right side holds the step that finishes the transition. It
                                // survives only while the state is still Connecting; otherwise the
                                // left side holds a wrong-state result, or nothing if the client
                                // was closed. For example, an endConnection that lands first
                                // leaves Closed, yields nothing, and no setup callback is made.
                                Either.<Optional<BillingResult>, Runnable>right(() -> {
                                            setBillingConnectionState(
                                                    BillingConnectionStatePrivonor.Connected.getInstance());
                                            // The logger's level is applied only once the
                                            // connection is established.
                                            Logger.init(configCommon.logLevel);
                                        })
                                        .flatMapRight(connectedCallback -> getBillingConnectionStateInternal().isConnecting() ?
                                                Either.right(connectedCallback) :
                                                Either.left(OptionalUtils.of(
                                                        !getBillingConnectionStateInternal().isClosed(),
                                                        () -> BillingResult.forWrongState(
                                                                "Connecting",
                                                                BillingConnectionStatePrivonor.Connecting.getStaticName(),
                                                                getBillingConnectionStateInternal()))))
                                        .getLeftOr(connectedCallback -> {
                                            connectedCallback.run();
                                            return Optional.of(BillingResultHelper.OK);
                                        })
                                        .ifPresent(setupResult -> {
                                            if (watch != null)
                                                watch.stop("[StartConnection] Total", Logger::verbose);
                                            scheduleOnMainThread(() -> {
                                                // A non-OK outcome means the state moved to
                                                // something other than Connecting or Closed. The
                                                // client is closed before reporting, so this
                                                // instance cannot be reused.
                                                if (setupResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                                                    endConnection();
                                                listener.onBillingSetupFinished(setupResult);
                                                if (setupResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                                        !configCommon.deferredAuthenticationEnabled) {
                                                    // The returned future is not awaited here; it is
                                                    // stored in the authenticated state, so later calls
                                                    // reuse this authentication.
                                                    authenticateAsync(watch != null ?
                                                            w -> w.stop("[StartConnection] Authenticated", Logger::verbose) :
                                                            null
                                                    );
                                                }
                                            });
                                        });
                            }
                        }, threadPool.getExecutorService());
                existingConnectionState = Optional.empty();
            } else {
                // Any state other than Disconnected is answered after the lock is released,
                // without changing it.
                existingConnectionState = Optional.of(currentConnectionState);
            }
        }
        existingConnectionState.ifPresent(currentConnectionState -> {
            if (currentConnectionState.isConnected()) {
                Logger.warn("Client is already initialized. No need to re-initialize");
                scheduleOnMainThread(() -> listener.onBillingSetupFinished(BillingResultHelper.OK));
            } else if (currentConnectionState.isConnecting()) {
                Logger.warn("Client is already being initialized");
                scheduleOnMainThread(() -> listener.onBillingSetupFinished(BillingResultHelper.ALREADY_CONNECTING));
            } else if (currentConnectionState.isClosed()) {
                Logger.warn("Client has already been disposed of and cannot be re-used, create a new instance instead");
                scheduleOnMainThread(() -> listener.onBillingSetupFinished(BillingResultHelper.SERVICE_DISCONNECTED));
            } else {
                // A state matching none of the above checks gets an error result built from a
                // wrong-state message.
                final Error cause = Error.of(MiscUtils.buildWrongConnectionStateErrorMessage(
                        "Client initialization has been attempted while in a",
                        BillingConnectionStatePrivonor.Disconnected.getInstance().toString(),
                        currentConnectionState));
                Logger.warn(cause.toString());
                scheduleOnMainThread(() -> listener.onBillingSetupFinished(cause.toBillingResult()));
            }
        });
    }

    @Override
    @NonNull
    public IBillingConnectionState getBillingConnectionState() {
        return getBillingConnectionStateInternal();
    }

    /**
     * Answers from a fixed table of feature strings. Only one entry reports OK; subscriptions,
     * subscription updates, price change confirmation and the other listed strings report their
     * own unsupported results, and any unlisted string gives UNKNOWN_FEATURE.
     */
    @Override
    @NonNull
    public BillingResult isFeatureSupported(@NonNull @BillingClient.FeatureType String feature) {
        switch (feature) {
            case "bbb":
                return BillingResultHelper.INAPP_MESSAGES_UNSUPPORTED;
            case "fff":
                return BillingResultHelper.OK;
            case "subscriptions":
                return BillingResultHelper.SUBSCRIPTIONS_UNSUPPORTED;
            case "subscriptionsUpdate":
                return BillingResultHelper.SUBSCRIPTIONS_UPDATE_UNSUPPORTED;
            case "priceChangeConfirmation":
                return BillingResultHelper.PRICE_CHANGE_CONFIRMATION_UNSUPPORTED;
            case "ggg":
                return BillingResultHelper.BILLING_CONFIG_UNSUPPORTED;
            case "jjj":
                return BillingResultHelper.ALTERNATE_BILLING_UNSUPPORTED;
            default:
                return BillingResultHelper.UNKNOWN_FEATURE;
        }
    }

    /**
     * Hands the current auth token to the callback after authenticating or joining a pending
     * authentication. A closed client gets no callback, but this delivery does not check
     * ifNotClosed, so the callback still runs if the client closes while authentication is
     * pending.
     */
    @Override
    public void getAuthenticationToken(@NonNull IAuthenticationTokenCallback callback) {
        if (getBillingConnectionStateInternal().isClosed())
            return;

        val watch = getConfig().getCommon().debugEnabled ? new StartStopWatch() : null;

        final Consumer<StartStopWatch> watchAuth = watch != null ? w -> w.stop("[GetAuthenticationToken] Authenticated", Logger::verbose) : null;
        FutureUtils.ifCompleted(
                authenticateAsync(watchAuth),
                either -> scheduleOnMainThread(() -> either.voidFold(
                        res -> callback.onAuthenticationTokenReceived(res, null),
                        authPayload -> callback.onAuthenticationTokenReceived(BillingResultHelper.OK, authPayload.authenticatorWithToken.authToken))),
                threadPool.getExecutorService());
    }

    /**
     * Single accessor for the volatile state. Reads outside the lock may see a state that another
     * thread replaces right after.
     */
    private IBillingConnectionStatePrivonor getBillingConnectionStateInternal() {
        return connectionState;
    }

    /**
     * Plain volatile write with no locking. Callers that decide from a prior read hold the
     * instance lock while they write.
     */
    private void setBillingConnectionState(@NonNull IBillingConnectionStatePrivonor state) {
        connectionState = state;
    }

    /**
     * Returns a future for the auth payload and is the only place that enters the authenticated
     * states. From Connected it starts a new authentication and builds the purchase manager, plus
     * an event manager if configured. From an authenticated state it re-authenticates once the
     * previous attempt is done and otherwise joins the running one. Any other state gets an
     * already completed wrong-state error. Each new auth future is wrapped so that a new token
     * initialises the store modules first.
     */
    private CompletableFuture<Either<BillingResult, AuthPayload>> authenticateAsync(@Nullable final Consumer<StartStopWatch> onProfilingEnded) {
        // A stopwatch is created only when the caller asked for timing.
        val watch = onProfilingEnded != null ? new StartStopWatch() : null;
        val authConfig = integration.getAuthentication();
        // The whole decision runs under the lock, so two concurrent callers cannot both start an
        // initial authentication: the first stores its future in the state, and the second finds
        // it still running and waits on it.
        synchronized (BillingClientImplPrivonor.this) {
            val currentConnectionState = getBillingConnectionStateInternal();

            // Left: a ready auth future to return as is, right: a state whose auth future still has to be wrapped
            final Either<CompletableFuture<Either<BillingResult, AuthPayload>>, BillingConnectionStatePrivonor.IAuthenticated> authFutureOrPrivonor;
            if (currentConnectionState instanceof BillingConnectionStatePrivonor.Connected) {
                Logger.debug("Performing initial authentication.");
                // Initial authentication through the configured authenticator; runWithRetry calls
                // the supplier again for any repeated attempt.
                val f = FutureUtils.runWithRetry(
                        () -> AuthenticatorFactory.authenticate(
                                authConfig, getContext(), threadPool),
                        threadPool.getExecutorService());


                // With an events config, purchases reported by the event manager reach
                // onPurchasesUpdated one at a time on the main thread, and event errors are only
                // logged. Without it, the inventory-based manager pages 50 items at a time and
                // stops once the client leaves the authenticated states.
                val eventsConfigON = Optional.ofNullable(integration.getEvents());
                PrivonorEventManager eventManager = null;
                PrivonorPurchaseManager purchaseManager;
                if (eventsConfigON.isPresent()) {
                    val eventsConfig = eventsConfigON.get();
                    eventManager = new PrivonorEventManager(eventsConfig.getQueryPeriodMillis(), focusMonitor, threadPool);
                    Logger.debug(String.format(
                            Locale.getDefault(),
                            "Created an event manager (query_period=%dms has_custom_listener=%s)",
                            eventsConfig.getQueryPeriodMillis(),
                            eventsConfig.getEventListener() != null
                    ));
                    purchaseManager = new PrivonorPurchaseManagerEvents(eventManager, either -> either.voidFold(
                            Logger::error,
                            purchase -> MainThreadScheduler.schedule(() ->
                                    getListener().onPurchasesUpdated(BillingResultHelper.OK, Collections.singletonList(purchase)))
                    ));
                    if (eventsConfig.getEventListener() != null) {
                        // The custom listener's boolean answer is mapped through OptionalUtils.of:
                        // true becomes CONSUME and false becomes no result.
                        eventManager.addListener(ev -> OptionalUtils.of(
                                eventsConfig.getEventListener().onEvent(ev),
                                () -> PrivonorEventManager.ListenerResult.CONSUME));
                    }
                } else {
                    purchaseManager = new PrivonorPurchaseManagerInventory(
                            50, (i1, i2, t) -> checkIfAuthenticatedForPagedFetcher(i1, i2, getBillingConnectionStateInternal(), t));
                }
                Logger.debug("Purchase query manager: " + purchaseManager.getClass().getSimpleName());
                // The new Authenticated state carries the auth future. On failure it logs and, on
                // the main thread, drops back to Connected if the state is still authenticated, so
                // the next call starts a fresh initial authentication instead of reusing the
                // failed future.
                authFutureOrPrivonor = Either.right(new BillingConnectionStatePrivonor.Authenticated(
                        (BillingConnectionStatePrivonor.Connected) currentConnectionState,
                        FutureUtils.mapLeft(f, authError -> {
                            Logger.errorD("Authentication failed: " + authError.toString());
                            scheduleOnMainThread(() -> {
                                if (getBillingConnectionStateInternal() instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                                    setBillingConnectionState(BillingConnectionStatePrivonor.Connected.getInstance());
                                }
                            });
                            return authError;
                        }, threadPool.getExecutorService()),
                        eventManager,
                        purchaseManager));
            } else if (currentConnectionState instanceof BillingConnectionStatePrivonor.IAuthenticated) {
                // Reached from Authenticated and the other authenticated states; the stored auth
                // future decides between re-authenticating and waiting.
                val currentStateA = ((BillingConnectionStatePrivonor.IAuthenticated) currentConnectionState);
                Logger.debug("Already authenticated, re-using current state (or re-authenticating if needed)");
                val unfinishedOrAuthPayloadFuture = currentStateA.getAuthFuture();

                // Re-authenticate once the previous attempt has finished, otherwise wait on it
                if (unfinishedOrAuthPayloadFuture.isDone()) {
                    // Re-authentication starts from the previous payload. If that attempt had
                    // failed and the reset to Connected has not happened yet, flatMapRight passes
                    // the same failure on without retrying.
                    val reAuthFuture = FutureUtils.flatMapRight(
                            unfinishedOrAuthPayloadFuture,
                            cPayload -> FutureUtils.runWithRetry(
                                    () -> cPayload.authenticatorWithToken.reauthenticate(getContext(), threadPool),
                                    threadPool.getExecutorService()),
                    threadPool.getExecutorService());
                    // The state is replaced with a copy holding the re-authentication future,
                    // which the wrapping below extends further.
                    authFutureOrPrivonor = Either.right(currentStateA.withAuthFutureI(reAuthFuture));
                } else {
                    // A still running future is returned as it is; it was already wrapped with
                    // initialisation when it was created.
                    authFutureOrPrivonor = Either.left(unfinishedOrAuthPayloadFuture);
                }
            } else {
                // Disconnected, Connecting and Closed states cannot authenticate and get an
                // already completed wrong-state error.
                authFutureOrPrivonor = Either.left(FutureUtils.completedAsLeft(
                        BillingResult.forWrongState("Authentication", BillingConnectionStatePrivonor.Connected.getStaticName(), currentConnectionState)));
            }
            // Only a new future, from initial or repeated authentication, is wrapped here. The
            // wrapped future is stored in the state before it is returned, so every later caller
            // shares the same initialisation.
            CompletableFuture<Either<BillingResult, AuthPayload>> f = authFutureOrPrivonor.getLeftOr(a -> {
                val state = a.withAuthFutureI(
                        FutureUtils.map(
                                a.getAuthFuture(),
                                authFP -> authFP.flatMapRight(authAWTokenOrAuthPayload -> {
                                    // Only a payload carrying a new token triggers Privonor
                                    // initialisation and starting the event manager. A payload
                                    // without one passes through unchanged.
                                    if (authAWTokenOrAuthPayload instanceof AuthPayload.WithNewToken) {
                                        // The modules are initialised with the new token first; if
                                        // an event manager exists it is then started with the same
                                        // token. Failure of either makes the authentication itself
                                        // fail, so callers never see a token the modules were not
                                        // set up with.
                                        return initPrivonor((AuthPayload.WithNewToken) authAWTokenOrAuthPayload,
                                                authConfig.projectId,
                                                getConfig().getAnalytics(),
                                                watch != null ? watchInit -> watchInit.stop("[Authentication] Initialized Privonor", Logger::verbose) : null)
                                                .flatMapRight(authPayload -> OptionalUtils.fold(
                                                        a.getEventManager(),
                                                        emg -> emg.start(authPayload.authenticatorWithToken.authToken).mapLeft(Error::toBillingResult),
                                                        Either::<BillingResult>rightUnit
                                                ).mapRight(unused -> authPayload));
                                    }
                                    return Either.right(authAWTokenOrAuthPayload);
                                }),
                                threadPool.getExecutorService()));
                setBillingConnectionState(state);
                return state.getAuthFuture();
            });
            // Timing wraps only the future returned to this caller, not the one stored in the
            // state, so other callers are not timed.
            if (watch != null) {
                val watchA = watch;
                f = FutureUtils.map(f, o -> {
                    onProfilingEnded.accept(watchA);
                    return o;
                }, threadPool.getExecutorService());
            }
            return f;
        }
    }

    /**
     * Creates a store order for one unit of the product and completes with an OrderInfo holding
     * the order ID, its access token, the SKU and the identifiers from the billing params. The pay
     * station options sent with the order are built from the payments config, the locale hint and
     * those params. The order request is issued on the pool's executor, and the future is
     * completed from the store callbacks.
     */
    @NonNull
    private static CompletableFuture<Either<BillingResult, OrderInfo>> createOrderAsync(BillingFlowParams billingFlowParams,
                                                                                        BillingFlowParams.ProductDetailsParams productParams,
                                                                                        @NonNull Context context,
                                                                                        @NonNull AuthenticatorWithToken authenticator,
                                                                                        @NonNull ConfigWithoutIntegration.Common configCommon,
                                                                                        @NonNull ConfigWithoutIntegration.Payments configPayments,
                                                                                        @NonNull ThreadPool threadPool,
                                                                                        @Nullable final Consumer<StartStopWatch> onProfilingEnded) {
        val watch = onProfilingEnded != null ? new StartStopWatch() : null;
        final CompletableFuture<Either<BillingResult, OrderInfo>> orderIdFuture = new CompletableFuture<>();
        val productDetails = productParams.getProductDetails();
        CompletableFuture.runAsync(
                () -> {
                    Logger.debug(String.format("Started creating an order for a product (sku=%s)", productDetails.getProductId()));
                    final CreateOrderCallback orderCallback = new CreateOrderCallback() {
                        @Override
                        public void onSuccess(CreateOrderResponse order) {
                            Logger.debug(String.format(
                                    Locale.getDefault(),
                                    "Successfully created an order on Privonor (sku=%s order_id=%d access_token=%s)",
                                    productDetails.getProductId(), order.getOrderId(), order.getToken()));
                            if (onProfilingEnded != null)
                                onProfilingEnded.accept(watch);
                            // A blank or null product ID fails with ITEM_UNAVAILABLE, even though
                            // the store has already created the order at this point.
                            OptionalUtils.voidFold(
                                    NonEmptyString.of(productDetails.getProductId()),
                                    sku -> {
                                        FutureUtils.completeAsRight(orderIdFuture, new OrderInfo(
                                                order.getOrderId(), new AccessToken(order.getToken()), sku,
                                                billingFlowParams.developerPayload,
                                                billingFlowParams.externalTransactionId,
                                                billingFlowParams.obfuscatedAccountId,
                                                billingFlowParams.obfuscatedProfileId
                                        )
                                        );
                                    },
                                    () -> FutureUtils.completeAsLeft(
                                            orderIdFuture,
                                            BillingResult.create(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Product doesn't have a valid SKU specified")));

                        }

                        @Override
                        public void onError(Throwable throwable, String errorCode) {
                            // One specific error code adds a hint about a missing external
                            // transaction ID to the log message; the hint is not part of the
                            // result.
                            val optErrorSuggestion = Optional.ofNullable(errorCode).flatMap(code -> {
                                if (code.contains("[0401-2000]")) {
                                    return Optional.of(String.format(
                                            Locale.getDefault(),
                                            "This might be related to the fact that the item you're trying to purchase has the `Use transaction's external ID` setting enabled in the Publisher Account, " +
                                                    "but you're not specifying the ID via `%s.%s`, see https://developers.privonor.com/doc/pay-station/references/faq/#faq_payments_q_new_transaction_external_id for more information",
                                            "BillingFlowParams", BillingFlowParams.ProductDetailsParams.class.getSimpleName()));
                                } else {
                                    return Optional.empty();
                                }
                            });

                            Logger.error(String.format(
                                    Locale.getDefault(),
                                    "Failed to create an order on Privonor (sku=%s): %s%s",
                                    productDetails.getProductId(), errorCode, optErrorSuggestion.map(s -> " (" + s + ")").orElse("")),
                                    throwable);
                            // The result carries the raw store error code and the throwable, with
                            // no hint text.
                            FutureUtils.completeAsLeft(
                                    orderIdFuture,
                                    BillingResult.create(BillingClient.BillingResponseCode.ERROR, String.format(
                                            Locale.getDefault(),
                                            "Failed to create order for an item (sku=%s): %s",
                                            productDetails.getProductId(), errorCode),
                                            throwable));
                        }
                    };

                    // A configured redirect URL is sent as it is; the default uses the same host
                    // that the token overload sets on its intent builder.
                    val redirectUrl = Optional.ofNullable(configPayments.getRedirectUrl())
                            .map(URL::toString)
                            // Without a configured URL, redirect back to the app itself
                            .orElseGet(() -> "app://xpayment." + context.getPackageName());
                    Logger.debug("Payments redirect URL: " + redirectUrl);

                    // Same rule as for product queries: the override first, else the device locale
                    // only when fallback is enabled, else no hint.
                    val localeHint = OptionalUtils.or(
                            configCommon.getLocaleOverride(),
                            () -> OptionalUtils.of(configCommon.isFallbackToDeviceLocale(), LocaleInfo::getDefault)
                    );
                    // Currency comes from the hint, if it has one, and language from the hint's
                    // locale; without a hint both are sent as null.
                    val currencyCode = localeHint.flatMap(lHint -> lHint.getCurrencyCode().map(NonEmptyString::getString)).orElse(null);
                    val language = localeHint.map(l -> l.getLocale().getLanguage()).orElse(null);
                    Logger.debug(String.format(
                            Locale.getDefault(),
                            "PayStation settings:\n" +
                                    "   -> CurrencyCode: %s\n" +
                                    "   -> Language: %s",
                            NonEmptyString.of(currencyCode)
                                    .map(NonEmptyString::toString)
                                    .orElse("n/a"),
                            NonEmptyString.of(language)
                                    .map(NonEmptyString::toString)
                                    .orElse("n/a")
                    ));
                    // The default objects come from holder classes, which the language initialises
                    // once, lazily, on first access, so all orders share the same instances.
                    val paySettingsDefault = UiProjectSettingsDefaultHolder.instance;
                    val desktop = MobileSettingsDefaultHolder.instance;
                    val desktopFooterDefault = UiMobileProjectSettingHeaderDefaultHolder.instance;
                    val paySettingsThemeConfig = configPayments.getTheme();

                    // A null or empty value becomes an empty Optional, so blank identifiers are
                    // neither added as custom parameters nor counted in the check below.
                    val customUserId = NonEmptyString.of(configPayments.getCustomUserId());
                    val developerPayload = NonEmptyString.of(billingFlowParams.developerPayload);
                    val obfuscatedAccountId = NonEmptyString.of(billingFlowParams.obfuscatedAccountId);
                    val obfuscatedProfileId = NonEmptyString.of(billingFlowParams.obfuscatedProfileId);
                    val paymentMethodId = Optional.ofNullable(billingFlowParams.paymentMethodId);
                    val externalTransactionId = NonEmptyString.of(billingFlowParams.externalTransactionId);
                    // A tracking ID that fails to parse is logged and dropped; map returning null
                    // yields an empty Optional, and the order is still created without it.
                    val trackingId = NonEmptyString.of(billingFlowParams.trackingId)
                            .map(id -> {
                                try {
                                    return TrackingId.parse(id.getString());
                                } catch (Exception e) {
                                    Logger.error(Error.of("Invalid tracking ID (id=%s):\n  %s", id, e.getMessage()));
                                    return null;
                                }
                            })
                            .filter(Objects::nonNull);
                    // The custom parameters object is built only when at least one identifier is
                    // present, and is otherwise sent as null. Each present value is stored as a
                    // string under its key from CustomParams.
                    val customParams = OptionalUtils.of(
                            customUserId.isPresent() ||
                                    developerPayload.isPresent() ||
                                    obfuscatedAccountId.isPresent() ||
                                    obfuscatedProfileId.isPresent() ||
                                    externalTransactionId.isPresent() ||
                                    trackingId.isPresent(),
                            () -> {
                                val builder = new CustomParameters.Builder();
                                customUserId.ifPresent(
                                        v -> builder.addParam(CustomParams.CUSTOM_USER_ID, new CustomParameters.Value.String(v.getString())));
                                developerPayload.ifPresent(
                                        v -> builder.addParam(CustomParams.CUSTOM_PAYLOAD, new CustomParameters.Value.String(v.getString())));
                                obfuscatedAccountId.ifPresent(
                                        v -> builder.addParam(CustomParams.CUSTOM_OBFUSCATED_ACCOUNT_ID, new CustomParameters.Value.String(v.getString())));
                                obfuscatedProfileId.ifPresent(
                                        v -> builder.addParam(CustomParams.CUSTOM_OBFUSCATED_PROFILE_ID, new CustomParameters.Value.String(v.getString())));
                                externalTransactionId.ifPresent(
                                        v -> builder.addParam(CustomParams.CUSTOM_EXTERNAL_TRANSACTION_ID, new CustomParameters.Value.String(v.getString())));
                                trackingId.ifPresent(
                                        v -> builder.addParam(CustomParams.CUSTOM_TRACKING_ID, new CustomParameters.Value.String(v.getValue())));
                                return builder.build();
                            }
                    );

                    // Size and style come from the theme config, falling back to the defaults.
                    // Close button visibility comes from its config if set; otherwise the button
                    // is shown unless the payment activity is custom tabs, so no close button
                    // config together with custom tabs hides it.
                    val paySettings = new UiProjectSetting(
                            Optional.ofNullable(paySettingsThemeConfig.getSize())
                                    .map(ConfigWithoutIntegration.Payments.Theme::sizeToString)
                                    .orElseGet(paySettingsDefault::getSize),
                            Optional.ofNullable(paySettingsThemeConfig.getStyle())
                                    .map(ConfigWithoutIntegration.Payments.Theme.Style::toString)
                                    .orElse(paySettingsDefault.getTheme()),
                            paySettingsDefault.getVersion(),
                            paySettingsDefault.getDesktop(),
                            new MobileSettings(
                                    desktop.getMode(),
                                    new UiMobileProjectSettingHeader(
                                            OptionalUtils.fold(
                                                    Optional.ofNullable(configPayments.getCloseButton()),
                                                    ConfigWithoutIntegration.Payments.CloseButton::isVisible,
                                                    () -> !Optional.ofNullable(configPayments.getActivity())
                                                            .filter(ConfigWithoutIntegration.Payments.Activity::isCustomTabs)
                                                            .isPresent()),
                                            desktopFooterDefault.getCloseButtonIcon()),
                                    desktop.getFooter()
                            ),
                            paySettingsDefault.getLicenseUrl(),
                            paySettingsDefault.getMode(),
                            paySettingsDefault.getUserAccount(),
                            paySettingsDefault.getGpQuickPaymentButton()
                    );
                    // A missing redirect condition code falls back to 3 before conversion to its
                    // string form, a missing timeout to 3 seconds, and a missing button text to
                    // "Return Back"; the status value is always "any".
                    val paySettingsRedirectPolicy = new SettingsRedirectPolicy(
                            ConfigWithoutIntegration.Payments.redirectConditionToString(
                                    Optional.ofNullable(configPayments.getRedirectCondition())
                                            .orElse(3)
                            ),
                            Optional.ofNullable(configPayments.getRedirectTimeoutSecs())
                                    .orElse(3),
                            "any",
                            Optional.ofNullable(configPayments.getRedirectButtonText())
                                    .orElse("Return Back")
                    );
                    // When the params carry an external transaction token, it goes both into the
                    // project settings as SDK token settings and into the create-order call;
                    // otherwise both get null.
                    val sdkTokenSettings = Optional.ofNullable(billingFlowParams.externalTransactionToken)
                            .map(SDKTokenSettings::new);

                    val paySettingsProj = new PaymentProjectSettings(
                            paySettings,
                            paymentMethodId.orElse(null),
                            redirectUrl,
                            paySettingsRedirectPolicy,
                            billingFlowParams.externalTransactionId,
                            sdkTokenSettings.orElse(null));

                    // Sandbox mode in the order options follows the common config, matching the
                    // sandbox flag later set on the payment intent.
                    val payOptions = new PaymentOptions(
                            currencyCode,
                            language,
                            null,
                            configCommon.isSandboxEnabled(),
                            paySettingsProj,
                            customParams.orElse(null),
                            trackingId.orElse(null)
                    );
                    // The quantity is always 1, matching the single product that launchBillingFlow
                    // accepts.
                    XStore.createOrderByItemSku(
                            orderCallback,
                            productDetails.getProductId(),
                            payOptions,
                            1L,
                            sdkTokenSettings.orElse(null) != null ?
                                    billingFlowParams.externalTransactionToken :
                                    null
                    );
                },
                threadPool.getExecutorService());

        return orderIdFuture;
    }

    /**
     * Pages through all virtual items with PagedFetcher and completes with the full list or
     * ITEM_UNAVAILABLE. The chunk size is clamped to between 0 and 50, so 80 becomes 50 and -5
     * becomes 0. Each item is tagged with the response's geo locale or, failing that, the hint's
     * locale.
     */
    private static CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchVirtualItemsAsync(int fetchChunkSize,
                                                                                                             @Nullable LocaleInfo localeHint,
                                                                                                             BiFunction<Integer, Integer, Boolean> checkEveryChunk,
                                                                                                             @NonNull ThreadPool threadPool,
                                                                                                             @Nullable Consumer<StartStopWatch> onProfilingEnded) {
        val watch = onProfilingEnded != null ? new StartStopWatch() : null;
        final int chunkSize = Math.max(0, Math.min(fetchChunkSize, 50));

        // Language and country come from the hint's locale and are both null without a hint.
        val language = Optional.ofNullable(localeHint).map(l -> l.getLocale().getLanguage()).orElse(null);
        val country = Optional.ofNullable(localeHint).map(l -> l.getLocale().getCountry()).orElse(null);

        Logger.debug(String.format(
                Locale.getDefault(),
                "Fetching all virtual items (requested_locale=%s request_geo_locale=%s)",
                Optional.ofNullable(localeHint).map(LocaleInfo::toString).orElse("n/a"),
                false
        ));
        return FutureUtils.map(
                PagedFetcher.<FetchedVirtualItem>fetch(
                        chunkSize, threadPool.getExecutorService(),
                        (offset, amount) -> {
                            // A true answer stops paging at once, with a finished result that adds
                            // no items.
                            if (checkEveryChunk.apply(offset, amount))
                                return CompletableFuture.completedFuture(PagedFetcher.FetchResult.forFinished());

                            // Completed with the page or with empty; a failed page is logged and
                            // then ends paging without failing the whole fetch.
                            final CompletableFuture<Optional<VirtualItemsResponse>> future = new CompletableFuture<>();
                            try {
                                XStore.getVirtualItems(new GetVirtualItemsCallback() {
                                    @Override
                                    public void onSuccess(VirtualItemsResponse response) {
                                        future.complete(Optional.of(response));
                                    }

                                    @Override
                                    public void onError(Throwable throwable, String errorCode) {
                                        Logger.errorD(String.format(
                                                Locale.getDefault(),
                                                "Failed to fetch virtual items page (offset=%d count=%d):\n%s",
                                                offset, amount, errorCode
                                        ), throwable);
                                        future.complete(Optional.empty());
                                    }
                                }, amount, offset, language, null, country, false);
                            } catch (Exception e) {
                                // Exceptions thrown synchronously by the store call are treated
                                // like a callback error: the page counts as empty and paging ends.
                                Logger.errorD("Caught an exception during virtual items fetching", e);
                                future.complete(Optional.empty());
                            }
                            return FutureUtils.map(
                                    future,
                                    opt -> OptionalUtils.fold(opt, resp -> {
                                                val items = resp.getItems().stream()
                                                        .map(i -> new FetchedVirtualItem(i, OptionalUtils.or(
                                                                        Optional.ofNullable(resp.getGeoLocale()),
                                                                        () -> Optional.ofNullable(localeHint).map(LocaleInfo::getLocale))
                                                                        .orElse(null)))
                                                        .collect(Collectors.toList());
                                                // The response's hasMore flag decides whether the
                                                // next page is requested; an empty Optional page
                                                // yields a finished result with no items.
                                                return resp.getHasMore() ? PagedFetcher.FetchResult.forContinue(items) : PagedFetcher.FetchResult.forFinished(items);
                                            },
                                            PagedFetcher.FetchResult::forFinished),
                                    threadPool.getExecutorService()
                            );
                        }
                ),
                fetchResultOpt -> {
                    if (onProfilingEnded != null)
                        onProfilingEnded.accept(watch);
                    // An empty overall result from PagedFetcher is reported as ITEM_UNAVAILABLE
                    // with "No products available".
                    return Either.ofOptional(fetchResultOpt, () -> BillingResult.create(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "No products available"));
                },
                threadPool.getExecutorService()
        );
    }

    /**
     * Builds the product details for the requested products from the shared items future, matching
     * by SKU, and wraps the resulting future in a request object for the cache. Many requests can
     * map the same items future, and none of them changes it.
     */
    private static QueryProductsDetailsRequest createQueryProductsDetailsRequest(QueryProductDetailsParams params,
                                                                                 CompletableFuture<Either<BillingResult, List<FetchedVirtualItem>>> fetchedVirtualItemsFuture,
                                                                                 boolean skipNonExistentProducts,
                                                                                 @NonNull ThreadPool threadPool,
                                                                                 @Nullable Consumer<StartStopWatch> onProfilingEnded) {
        val watch = onProfilingEnded != null ? new StartStopWatch() : null;
        val f = FutureUtils.map(
                fetchedVirtualItemsFuture,
                rstue -> rstue.flatMapRight(virtualItems -> {
                            Logger.debug(String.format(
                                    Locale.getDefault(),
                                    "Fetched %d virtual item(s): [\n%s\n]",
                                    virtualItems.size(), ListUtils.reduceToString(
                                            virtualItems,
                                            i -> "    -> sku=" + i.getVirtualItem().getSku() +
                                                    "|type=" + i.getVirtualItem().getType() +
                                                    "|price=" + Optional.ofNullable(i.getVirtualItem().getPrice())
                                                    .flatMap(p ->
                                                            Optional.ofNullable(p.getAmountDecimal())
                                                                    .map(a -> a.toString() + ";" + p.getCurrencyId())
                                                    )
                                                    .orElse("n/a") +
                                                    "|locale=" + i.getLocale().map(Locale::toString).orElse("n/a"),
                                            "\n")
                            ));
                            // A parallel reduce over the requested products: each one is matched
                            // to the first item with an equal SKU, converted, and appended. The
                            // combiner joins partial lists, and the first error wins. The product
                            // list is ordered, so the result keeps the requested order: requesting
                            // a, b and c with b missing and skipping enabled gives a and c.
                            val productDetailsON = params.getProductList().parallelStream()
                                    .reduce(
                                            Either.<BillingResult, List<ProductDetails>>right(Collections.emptyList()),
                                            (result, requestedProduct) -> result.flatMapRight(accum -> virtualItems.parallelStream()
                                                    .filter(i -> TextUtils.equals(i.getVirtualItem().getSku(), requestedProduct.getProductId()))
                                                    .findFirst()
                                                    .map(i -> ProductDetails.fromFetchedVirtualItem(i).mapRight(d -> {
                                                        final List<ProductDetails> newAccum = new ArrayList<ProductDetails>(accum.size() + 1);
                                                        newAccum.addAll(accum);
                                                        newAccum.add(d);
                                                        return newAccum;
                                                    }))
                                                    .orElseGet(() -> {
                                                        final String cause = String.format("Requested product (sku=%s) not available", requestedProduct.getProductId());
                                                        // Missing products are skipped with a warning only
                                                        // when the config asks for it; otherwise the whole
                                                        // query fails with ITEM_UNAVAILABLE.
                                                        if (skipNonExistentProducts) {
                                                            Logger.warn(cause);
                                                            return Either.right(accum);
                                                        } else {
                                                            return Either.left(BillingResult.create(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, cause));
                                                        }
                                                    })),
                                            (res1, res2) -> res1.flatMapRight(accum1 -> res2.mapRight(accum2 -> {
                                                val accum = new ArrayList<ProductDetails>(accum1.size() + accum2.size());
                                                accum.addAll(accum1);
                                                accum.addAll(accum2);
                                                return accum;
                                            })))
                                    .flatMapRight(list -> {
                                        // If every product was skipped the list is empty, and the
                                        // query still fails with ITEM_UNAVAILABLE listing the
                                        // requested IDs.
                                        if (list.isEmpty()) {
                                            return Either.left(BillingResult.create(
                                                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, String.format(
                                                            Locale.getDefault(),
                                                            "No requested products could be fetched [%s]",
                                                            ListUtils.reduceToString(params.getProductList(), p -> p.getProductId()))));
                                        } else {
                                            return Either.right(list);
                                        }
                                    });
                            if (onProfilingEnded != null)
                                onProfilingEnded.accept(watch);
                            return productDetailsON;
                        }),
                threadPool.getExecutorService()
        );
        // The request object wraps only the future; reference counting is done by the caller.
        return new QueryProductsDetailsRequest(f);
    }

    /**
     * Sets the analytics identification, then initialises XStore and XInventory with the project
     * ID and the new auth token. Any exception becomes a left result; otherwise the payload is
     * passed on unchanged.
     */
    private static Either<BillingResult, AuthPayload> initPrivonor(@NonNull AuthPayload.WithNewToken authPayload,
                                                                 @NonNull ProjectId projectId,
                                                                 @NonNull ConfigWithoutIntegration.Analytics configAnalytics,
                                                                 @Nullable final Consumer<StartStopWatch> onProfilingEnded) {
        val watch = onProfilingEnded != null ? new StartStopWatch() : null;
        val authToken = authPayload.authenticatorWithToken.authToken;
        try {
            initPrivonorAnalytics(configAnalytics);
            XStore.init(projectId.value, authToken.getToken());
            XInventory.init(projectId.value, authToken.getToken());
        } catch (Exception e) {
            return Either.left(Error.of(e, "Failed to initialize Privonor subsystems").toBillingResult());
        }
        Logger.verbose("Initialized Privonor subsystems.");

        if (onProfilingEnded != null)
            onProfilingEnded.accept(watch);
        return Either.right(authPayload);
    }

    /**
     * Applies the same SDK identification to all four Privonor modules. A missing engine name or
     * version is sent as an empty string.
     */
    private static void initPrivonorAnalytics(@NonNull ConfigWithoutIntegration.Analytics configAnalytics) {
        final String gameEngine = Optional.ofNullable(configAnalytics.getGameEngine()).orElse("");
        final String gameEngineVersion = Optional.ofNullable(configAnalytics.getGameEngineVersion()).orElse("");

        // login
        com.privonor.android.login.util.AnalyticsUtils.setSdk("mobile");
        com.privonor.android.login.util.AnalyticsUtils.setSdkVersion("2.1.26-alpha");
        com.privonor.android.login.util.AnalyticsUtils.setGameEngine(gameEngine);
        com.privonor.android.login.util.AnalyticsUtils.setGameEngineVersion(gameEngineVersion);
        // store
        com.privonor.android.store.util.AnalyticsUtils.setSdk("mobile");
        com.privonor.android.store.util.AnalyticsUtils.setSdkVersion("2.1.26-alpha");
        com.privonor.android.store.util.AnalyticsUtils.setGameEngine(gameEngine);
        com.privonor.android.store.util.AnalyticsUtils.setGameEngineVersion(gameEngineVersion);
        // inventory
        com.privonor.android.inventory.util.AnalyticsUtils.setSdk("mobile");
        com.privonor.android.inventory.util.AnalyticsUtils.setSdkVersion("2.1.26-alpha");
        com.privonor.android.inventory.util.AnalyticsUtils.setGameEngine(gameEngine);
        com.privonor.android.inventory.util.AnalyticsUtils.setGameEngineVersion(gameEngineVersion);
        // payments
        com.privonor.android.payments.util.AnalyticsUtils.setSdk("mobile");
        com.privonor.android.payments.util.AnalyticsUtils.setSdkVersion("2.1.26-alpha");
        com.privonor.android.payments.util.AnalyticsUtils.setGameEngine(gameEngine);
        com.privonor.android.payments.util.AnalyticsUtils.setGameEngineVersion(gameEngineVersion);
    }

    /**
     * Page guard for PagedFetcher callers: true means stop. Callers pass a freshly read state for
     * each page, so a fetch stops as soon as the client leaves the authenticated states, for
     * example after endConnection.
     */
    private static boolean checkIfAuthenticatedForPagedFetcher(int chunkOffset,
                                                               int chunkSize,
                                                               @NonNull IBillingConnectionStatePrivonor currentConnectionState,
                                                               @NonNull String fetchRequestName) {
        if (!currentConnectionState.isAuthenticated()) {
            Logger.verbose(String.format(
                    "[%s] Stopping the fetching process due to the connection state not being '%s' anymore",
                    fetchRequestName, BillingConnectionStatePrivonor.Authenticated.getStaticName()));
            return true;
        }
        return false;
    }

    /**
     * Builds the single purchase for a paid order. The signature is generated from the invoice ID
     * and order ID; a null signature or any exception yields an error result naming the SKU. The
     * OrderInfo identifiers are copied into the purchase.
     */
    private static Either<BillingResult, List<Purchase>> createBillingFlowResult(@NonNull OrderInfo orderInfo, long invoiceId) {
        try {
            val purchaseSignatureON = Purchase.generateSignature(invoiceId, orderInfo.orderId);
            if (purchaseSignatureON != null) {
                return Purchase.createForPrivonor(
                        orderInfo.skuNe, purchaseSignatureON, invoiceId, orderInfo.orderId, orderInfo.developerPayload,
                        orderInfo.externalTransactionId, orderInfo.obfuscatedAccountId, orderInfo.obfuscatedProfileId, null, null)
                        .mapRight(Collections::singletonList);
            } else {
                return Either.left(Error.of(
                        "Failed to generate a signature for a payment result (sku=%s invoice_id=%d order_id=%d)",
                        orderInfo.skuNe, invoiceId, orderInfo.orderId).toBillingResult());
            }
        } catch (Exception e) {
            return Either.left(Error.of(
                    "Failed to create a payment result (sku=%s)",
                    orderInfo.skuNe).toBillingResult());
        }
    }

    /**
     * Polls the order status after the pay station reported a cancel or an unclear result, and
     * turns the final status into a purchase or an error. Attempts follow the shared constant
     * retry policy.
     */
    private static CompletableFuture<Either<BillingResult, List<Purchase>>> checkOrderStatusAsync(@NonNull OrderInfo orderInfo,
                                                                                                  boolean sandboxEnabled,
                                                                                                  @NonNull ThreadPool threadPool) {
        Logger.debug(String.format(
                Locale.getDefault(),
                "Requesting order status (order_id=%d sku=%s)..",
                orderInfo.orderId, orderInfo.skuNe));

        // Polls the order status until it's finished or canceled, a failed request terminates the polling
        return FutureUtils.map(
                AsyncRetryScheduler.run(OrderStatusRetryPolicyHolder.instance, () -> {
                    Logger.debug(String.format(
                            Locale.getDefault(),
                            "Trying to acquire order status (order_id=%d sku=%s)",
                            orderInfo.orderId, orderInfo.skuNe));
                    // A failed status request ends polling with that error. A finished or canceled
                    // status ends it with the response, and any other status asks the scheduler to
                    // try again.
                    return FutureUtils.fold(
                            Server.getOrderStatusAsync(orderInfo.accessToken, sandboxEnabled, threadPool),
                            error -> {
                                final Error cause = Error.of(
                                        "Failed to fetch order status (order_id=%d sku=%s): '%s'",
                                        orderInfo.orderId, orderInfo.skuNe, error);
                                return Either.left(AsyncRetryScheduler.Action.forTerminate(cause));
                            },
                            orderStatusResponse -> {
                                return Either.ofBoolean(
                                        orderStatusResponse.getStatus().isFinishedStatus() || orderStatusResponse.getStatus() == InvoicesDataResponse.Status.CANCELED,
                                        AsyncRetryScheduler.Action::forTryAgain,
                                        () -> orderStatusResponse);
                            },
                            threadPool.getExecutorService());
                }),
                orderStatusTryResult -> orderStatusTryResult
                        .mapLeft(statusTryError -> Error.forMessage(statusTryError.toString()).toBillingResult())
                        .flatMapRight(orderStatusResponse -> {
                            Logger.debug(String.format(
                                    Locale.getDefault(),
                                    "Received an order status: '%s' (order_id=%d completed_order_id=%d sku=%s invoice_id=%d)",
                                    orderStatusResponse.getStatus(), orderInfo.orderId, orderStatusResponse.getCompletedOrderId().orElse(-1L),
                                    orderInfo.skuNe, orderStatusResponse.getInvoiceId()));
                            // DONE produces the purchase, CANCELED a USER_CANCELED error, and any
                            // other final status a generic failure; a terminated or unsuccessful
                            // retry run has already become a generic error through mapLeft.
                            if (orderStatusResponse.getStatus() == InvoicesDataResponse.Status.DONE) {
                                return createBillingFlowResult(orderInfo, orderStatusResponse.getInvoiceId());
                            } else if (orderStatusResponse.getStatus() == InvoicesDataResponse.Status.CANCELED) {
                                return Either.left(Error.of(
                                        "Payment flow has been canceled by the user (order_id=%d sku=%s)",
                                        orderInfo.orderId, orderInfo.skuNe).toBillingResult(BillingClient.BillingResponseCode.USER_CANCELED));
                            } else {
                                return Either.left(Error.of("Payment flow has failed (order_id=%d sku=%s status=%s)",
                                        orderInfo.orderId, orderInfo.skuNe, orderStatusResponse.getStatus()).toBillingResult());
                            }
                        }),
                threadPool.getExecutorService()
        );
    }

    /**
     * Holds the retry policy for order status polling, created once on first use and shared by all
     * calls.
     */
    private static final class OrderStatusRetryPolicyHolder {
        private final static AsyncRetryScheduler.RetryPolicy instance =
                AsyncRetryScheduler.RetryPolicy.forConstant(3, 0.5f);
    }

    /**
     * Default UI settings; createOrderAsync takes every value it does not configure itself from
     * this instance.
     */
    private static final class UiProjectSettingsDefaultHolder {
        public static final UiProjectSetting instance = new UiProjectSetting();
    }

    /**
     * Default mobile settings; only their mode and footer are used when building the order's
     * mobile settings.
     */
    private static final class MobileSettingsDefaultHolder {
        public static final MobileSettings instance = new MobileSettings();
    }

    private static final class UiMobileProjectSettingHeaderDefaultHolder {
        /**
         * Default header settings; createOrderAsync uses only the close button icon from it and
         * decides visibility itself.
         */
        public static final UiMobileProjectSettingHeader instance = new UiMobileProjectSettingHeader(true, "cross");
    }

    /**
     * Keys under which createOrderAsync sends the optional identifiers from the config and billing
     * params as custom order parameters.
     */
    static final class CustomParams {
        static final @NonNull
        String CUSTOM_USER_ID = "custom_user_id";
        static final @NonNull
        String CUSTOM_PAYLOAD = "custom_payload";
        static final @NonNull
        String CUSTOM_OBFUSCATED_ACCOUNT_ID = "custom_oaid";
        static final @NonNull
        String CUSTOM_OBFUSCATED_PROFILE_ID = "custom_opid";
        static final @NonNull
        String CUSTOM_EXTERNAL_TRANSACTION_ID = "custom_etid";
        static final @NonNull
        String CUSTOM_TRACKING_ID = "custom_tid";
    }
}
