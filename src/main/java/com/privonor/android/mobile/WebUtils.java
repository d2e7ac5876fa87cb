/*
 * Opens a URL, with optional extra query parameters, in a custom trusted web activity launched
 * from a proxy activity, and reports back when the proxy closes. openUrl is the callback form: it
 * waits for openUrlInternal's future and delivers either the result or the error on the main
 * thread. openUrlInternal does its work on the main thread, builds the final URL only after the
 * proxy activity has opened, and completes its future when the proxy reports that it closed.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.privonor.android.payments.caching.PayStationCache;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Allows to open URLs in a custom trusted web activity.
 */
public final class WebUtils {
    /**
     * Defines a query parameter.
     */
    public static final class QueryParam {
        private final NonEmptyString nameNE;
        private final String value;

        /** Parameter name. */
        public NonEmptyString getName() { return nameNE; }

        /** Parameter value. */
        public String getValue() { return value; }

        /** Creates `QueryParam` from raw strings. */
        public static Either<Error, QueryParam> create(final String name, final String value) {
            // An empty name yields a Left with an error instead of a QueryParam; the value is not
            // checked and may be empty or null.
            return Either.ofOptional(
                    NonEmptyString.of(name).map(nameNE -> create(nameNE, value)),
                    () -> Error.forMessage("Query parameter name is empty."));
        }

        /** Creates `QueryParam` from `NonEmptyString` (name) and a string (value). */
        public static QueryParam create(final NonEmptyString name, final String value) {
            return new QueryParam(name, value);
        }

        private QueryParam(final NonEmptyString nameNE, final String value) {
            this.nameNE = nameNE;
            this.value = value;
        }
    }

    /**
     * Contains results of an open URL query.
     */
    public static final class QueryResult {
        private final ProxyActivity.Result result;

        /** Result code. */
        public int getCode() { return result.getCode(); }

        /** Result data. */
        public Intent getData() { return result.getData(); }

        QueryResult(final ProxyActivity.Result result) { this.result = result; }
    }

    /**
     * Opens an URL as a custom tab.
     */
    public static void openUrl(
            final Context context,
            final String url,
            final List<QueryParam> queryParams,
            final Consumer<QueryResult> onResult,
            final Consumer<Error> onError) {
        // onError may be null and is then skipped; onResult receives null when the proxy closed
        // without a result. Both callbacks are scheduled on the main thread.
        FutureUtils.ifCompleted(
                openUrlInternal(context, url, queryParams),
                e -> e.voidFold(
                        error -> {
                            if (onError != null) MainThreadScheduler.schedule(() -> onError.accept(error));
                        },
                        result -> MainThreadScheduler.schedule(() -> onResult.accept(result.orElse(null)))));
    }

    static CompletableFuture<Either<Error, Optional<QueryResult>>> openUrlInternal(
            final Context context,
            final String url,
            final List<QueryParam> queryParams) {
        final CompletableFuture<Either<Error, Optional<QueryResult>>> future = new CompletableFuture<>();
        MainThreadScheduler.schedule(() -> {
            try {
                // Only an Activity can host the proxy; any other context goes to the catch, which
                // completes the future with an error.
                if (!(context instanceof Activity)) throw new IllegalArgumentException("Context is not an activity");

                final Activity contextActivity = (Activity)context;

                ProxyActivity.open(
                        contextActivity,
                        new ProxyActivity.IListener() {
                            @Override
                            public void onProxyActivityOpened(final Activity activity) {
                                // Parameters are appended after any query already in url, in list
                                // order; a null list adds none.
                                final Uri.Builder builder = Uri.parse(url).buildUpon();
                                final List<QueryParam> params = queryParams;
                                if (params != null) {
                                    for (final QueryParam param : params) {
                                        builder.appendQueryParameter(param.getName().toString(), param.getValue());
                                    }
                                }

                                final String finalUrl = builder.build().toString();
                                Logger.debug("[WebUtils] Opening URL='" + finalUrl + "' (" +
                                                     "query_params=" + "[" + queryParamsToString(queryParams).orElse("") + "])");

                                // The launch request carries the cached session, if any, that
                                // PayStationCache holds for this activity.
                                CustomTrustedWebActivity.getInstance()
                                        .launch(
                                                new CustomTrustedWebActivity.Request(
                                                        activity,
                                                        finalUrl,
                                                        7,
                                                        new CustomTrustedWebActivity.SplashScreen(
                                                        CustomTrustedWebActivityImageRef.getEmpty(),
                                                        ImageView.ScaleType.CENTER,
                                                        R.color.privonor_open_url_background,
                                                        100)),
                                                PayStationCache.Companion.getInstance(activity).getCachedSession());
                            }

                            @Override
                            public void onProxyActivityClosed(final ProxyActivity.Result result) {
                                // This is the only place where the future completes successfully;
                                // a null proxy result becomes an empty Optional.
                                future.complete(Either.right(Optional.ofNullable(result).map(QueryResult::new)));
                            }
                        });
            } catch (Exception e) {
                Logger.error("[WebUtils] Failed to open an URL", e);
                FutureUtils.completeAsError(
                        future,
                        "Failed to open an URL (" +
                                "url='" + url + "', " +
                                "query_params=" + "[" + queryParamsToString(queryParams).orElse("") + "])",
                        e);
            }
        });
        // Returned before the scheduled work runs, so callers have to wait on the future rather
        // than assume the activity is already open.
        return future;
    }

    private static Optional<String> queryParamsToString(final List<QueryParam> queryParams) {
        // Empty for a null list, which the callers then log as an empty pair of brackets.
        return Optional.ofNullable(queryParams).map(qp -> ListUtils.reduceToString(qp, QueryParam::toString));
    }
}
