/*
 * Sends HTTP calls to the payment backend through one lazily created OkHttp client and returns
 * each result as a CompletableFuture holding an Either. Each public call builds a URL with
 * urlBuilder and sends it through sendRequest, which completes a future from OkHttp's callback.
 * The Response is then mapped on the caller's ThreadPool executor. Most calls pass through
 * parseResponseBody, which reads the body, closes it and parses it as JSON; each caller then
 * decides from the status code and the JSON what counts as success. Failures to send, read or
 * parse become Left values instead of exceptions.
 */
package com.privonor.android.mobile;

import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.entity.response.InvoicesDataResponse;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows to request data directly from Privonor servers.
 */
final class Server {
    /**
     * Name of the system property that urlBuilder reads on each call, so setting it at runtime
     * affects every later request.
     */
    static final String BASE_URL_PROPERTY = "privonor.server.url";

    /**
     * Holds the single OkHttpClient shared by all requests, so its connection pool and dispatcher
     * are reused across calls.
     */
    private static class Impl {
        private final OkHttpClient httpClient = new OkHttpClient.Builder().build();

        public Impl() {}

        public OkHttpClient getHttpClient() {
            return httpClient;
        }
    }

    /**
     * Holder idiom: the JVM creates Impl only when getImpl first touches this class, and class
     * initialization runs once even across threads.
     */
    private static class InstanceHolder {
        public static final Impl impl = new Impl();
    }

    /**
     * Posts the device name and id as JSON. On status 200 the token field is parsed into a JWT;
     * any other status becomes an Error built from the body's error object.
     */
    public static CompletableFuture<Either<Error, JWT>> requestJWTAsync(
            final RequestJWTIdentity identity,
            final LoginUuid loginUuid,
            final boolean withLogout,
            final String jwtPayload,
            final ThreadPool threadPool) {
        // JSONObject.put declares JSONException; the catch turns it into an already completed Left
        // future.
        try {
            // Create a request body
            final RequestBody requestBody = RequestBody.create(
                    new JSONObject()
                            .put("device", identity.deviceName.name)
                            .put("device_id", identity.deviceId.id)
                            .toString(),
                    MediaType.parse("application/json")
            );

            // Construct an URL
            final HttpUrl url = Optional.of(urlBuilder("login.privonor.com"))
                    .map(h -> h.addPathSegments("api/login/device/android")
                                       .addQueryParameter("projectId", loginUuid.toUuid().toString())
                                       .addQueryParameter("with_logout", withLogout ? "1" : "0"))
                    .map(urlBuilder -> Optional.ofNullable(jwtPayload)
                            .map(p -> urlBuilder.addQueryParameter("payload", p.substring(0, Math.min(p.length(), 499))))
                            .orElse(urlBuilder))
                    .map(HttpUrl.Builder::build)
                    .get();

            // The payload parameter is cut to at most 499 characters, so a 600-character payload
            // sends only its first 499; a null payload adds no parameter.
            Logger.debug("JWT request url: " + url);

            // Request a JWT
            final CompletableFuture<Either<Error, Response>> future = sendRequest(
                    new Request.Builder().url(url).post(requestBody).build(),
                    "RequestJWTAsync");

            // Map response to JWT
            return FutureUtils.map(future, result ->
                            result.flatMapRight(response ->
                                    parseResponseBody(response, "RequestJWTAsync")
                                            .flatMapRight(json ->
                                                    response.code() == 200
                                                            ? JWT.parse(json.optString("token"))
                                                            : Either.left(parseErrorResponse(json, "JWT request failed", response.code())))),
                    threadPool.getExecutorService());
        } catch (JSONException e) {
            return FutureUtils.completedAsLeft(Error.forThrowable("Failed to request a JWT", e));
        }
    }

    /**
     * Polls the payment status for an access token. The sandbox flag only switches the host, e.g.
     * "sandbox-secure.privonor.com" instead of "secure.privonor.com".
     */
    public static CompletableFuture<Either<Error, OrderStatusInfo>> getOrderStatusAsync(final AccessToken accessToken, final boolean sandboxMode, final ThreadPool threadPool) {
        final String host = (sandboxMode ? "sandbox-" : "") + "secure.privonor.com";
        final HttpUrl url = urlBuilder(host)
                .addPathSegments("paystation2/api/payments/status")
                .addQueryParameter("access_token", accessToken.getToken())
                .build();

        final CompletableFuture<Either<Error, Response>> future =
                sendRequest(
                        new Request.Builder().url(url).build(),
                        "GetOrderStatusAsync");

        // A 404 answer becomes a canceled status with invoice id -1 instead of an error; any other
        // code, success or not, goes to OrderStatusInfo.parse.
        return FutureUtils.map(future, result ->
                result.flatMapRight(response ->
                        parseResponseBody(response, "GetOrderStatusAsync")
                                .flatMapRight(json ->
                                        response.code() == 404
                                                ? Either.right(
                                                new OrderStatusInfo(
                                                        InvoicesDataResponse.Status.CANCELED, -1, -1L))
                                                : OrderStatusInfo.parse(json))),
                threadPool.getExecutorService());
    }

    /**
     * Fetches pending events with a bearer token. The status code is not checked: any JSON body
     * without an events array yields an empty array, and only send or body-parse failures give a
     * Left.
     */
    public static CompletableFuture<Either<Error, JSONArray>> queryEventsAsync(final AuthToken authToken, final ThreadPool threadPool) {
        final HttpUrl url = urlBuilder("getupdate.privonor.com")
                .addPathSegments("events")
                .build();

        final CompletableFuture<Either<Error, Response>> future =
                sendRequest(
                        new Request.Builder()
                                .url(url)
                                .addHeader("Authorization", "Bearer " + authToken.getToken())
                                .build(),
                        "QueryEvents");

        return FutureUtils.map(future, result ->
                result.flatMapRight(response ->
                        parseResponseBody(response, "QueryEvents")
                                .flatMapRight(json -> {
                                    try {
                                        return Either.right(json.getJSONArray("events"));
                                    } catch (Exception e) {
                                        return Either.right(new JSONArray());
                                    }
                                })
                ), threadPool.getExecutorService());
    }

    /**
     * Posts an empty body to events/<id>/processed; 200 yields the same event id back, and any
     * other code yields an Error holding the response's string form.
     */
    public static CompletableFuture<Either<Error, Integer>> markEventAsync(final AuthToken authToken, final int eventId, final ThreadPool threadPool) {
        final HttpUrl url = urlBuilder("getupdate.privonor.com")
                .addPathSegments("events")
                .addPathSegments(String.valueOf(eventId))
                .addPathSegments("processed")
                .build();

        final CompletableFuture<Either<Error, Response>> future =
                sendRequest(
                        new Request.Builder()
                                .url(url)
                                .post(RequestBody.create(new byte[0]))
                                .addHeader("Authorization", "Bearer " + authToken.getToken())
                                .build(),
                        "MarkEvent");

        return FutureUtils.map(future, result ->
                result.flatMapRight(response -> {
                    // The body is never read here, so it is closed explicitly to release the
                    // connection.
                    Optional.ofNullable(response.body()).ifPresent(ResponseBody::close);
                    return response.code() == 200
                            ? Either.right(eventId)
                            : Either.left(Error.of(response.toString()));
                }), threadPool.getExecutorService());
    }

    /**
     * Bridges OkHttp's asynchronous callback to a future, which completes on OkHttp's callback
     * thread with either the Response or a Left for the IOException. The Response is passed on
     * with its body still open, and the caller must close it.
     */
    private static CompletableFuture<Either<Error, Response>> sendRequest(final Request request, final String debugTag) {
        final CompletableFuture<Either<Error, Response>> future = new CompletableFuture<>();

        getImpl().getHttpClient().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        Logger.errorD(String.format(Locale.getDefault(),
                                "[%s] Sending a request has failed:\n%s",
                                debugTag,
                                e));
                        future.complete(Either.left(Error.forThrowable("Sending a request has failed", e)));
                    }

                    @Override
                    public void onResponse(final Call call, final Response response) {
                        Logger.debug(String.format(Locale.getDefault(),
                                "[%s] Received a response from the request (code=%d)",
                                debugTag,
                                response.code()));
                        future.complete(Either.right(response));
                    }
                });

        return future;
    }

    /**
     * Reads the whole body as a string, logs it and parses it as a JSON object. A missing body, an
     * I/O error or JSON that is not an object, such as a top-level array, all become a Left.
     */
    private static Either<Error, JSONObject> parseResponseBody(final Response response, final String debugTag) {
        try {
            // Missing body
            if (response.body() == null) {
                Logger.errorD(String.format(Locale.getDefault(), "[%s] Response is empty", debugTag));
                return Either.left(Error.forMessage("Response body is missing"));
            }

            // Read body
            final String body = response.body().string();
            Logger.debug(String.format(Locale.getDefault(), "[%s] Response body:\n%s", debugTag, body));
            response.body().close();

            // Parse JSON
            return Either.right(new JSONObject(body));
        } catch (Exception e) {
            Logger.errorD(String.format(Locale.getDefault(), "[%s] Failed to parse response body:\n%s", debugTag, e));
            return Either.left(Error.forThrowable("Failed to parse response body", e));
        }
    }

    /**
     * Example: message "JWT request failed", code 401 and no error object give "JWT request failed
     * (code=401)"; with an error object, its code, description and details follow on indented
     * lines, each "n/a" when absent.
     */
    private static Error parseErrorResponse(final JSONObject json, final String message, final int code) {
        return Error.forMessage(String.format(
                Locale.getDefault(),
                "%s (code=%d)%s",
                message,
                code,
                Optional.ofNullable(json.optJSONObject("error"))
                        .map(error -> String.format(
                                Locale.getDefault(),
                                ":\n" +
                                        "  code=%s\n" +
                                        "  description=%s\n" +
                                        "  details=%s\n",
                                error.optString("code", "n/a"),
                                error.optString("description", "n/a"),
                                error.optString("details", "n/a")))
                        .orElse("")));
    }

    /**
     * Starts a URL on the given host, or, when the system property privonor.server.url is set (for
     * example to a stand-in backend on 127.0.0.1), on that base URL instead.
     */
    private static HttpUrl.Builder urlBuilder(final String host) {
        // When the property does not parse as an HTTP or HTTPS URL, HttpUrl.parse returns null and
        // an https URL on the given host is used. A parseable base URL replaces the host argument
        // completely, and callers then append their path segments to its path.
        final HttpUrl base = HttpUrl.parse(System.getProperty(BASE_URL_PROPERTY, ""));
        return base != null ? base.newBuilder() : new HttpUrl.Builder().scheme("https").host(host);
    }

    private static Impl getImpl() {
        return InstanceHolder.impl;
    }

    /**
     * Result of a status poll: the status, the invoice id and, when present, the id of the
     * completed order.
     */
    public static final class OrderStatusInfo {
        private final InvoicesDataResponse.Status status;
        private final long invoiceId;
        /**
         * Boxed so an absent order id can be stored as null and exposed as an empty Optional.
         */
        private final Long completedOrderId;

        public OrderStatusInfo(final InvoicesDataResponse.Status status, final long invoiceId, final Long completedOrderId) {
            this.status = status;
            this.invoiceId = invoiceId;
            this.completedOrderId = completedOrderId;
        }

        public InvoicesDataResponse.Status getStatus() {
            return status;
        }

        public long getInvoiceId() {
            return invoiceId;
        }

        public Optional<Long> getCompletedOrderId() {
            return Optional.ofNullable(completedOrderId);
        }

        /**
         * Reads only the first entry of invoices_data and ignores later entries.
         */
        public static Either<Error, OrderStatusInfo> parse(final JSONObject root) {
            try {
                // Validate the array of invoices
                final JSONArray invoices = root.optJSONArray("invoices_data");
                if (invoices == null || invoices.length() == 0) {
                    return Either.left(Error.forMessage("No invoices found in the response."));
                }

                // Extract invoice data
                final JSONObject invoice = invoices.getJSONObject(0);

                // Parse and validate `invoice_id`
                final long invoiceId = invoice.optLong("invoice_id", -1);
                // -1 also serves as the marker for a missing value, so an invoice_id that really
                // is -1 is rejected as well.
                if (invoiceId == -1) {
                    return Either.left(Error.forMessage("Missing or invalid `invoice_id`."));
                }

                // Parse and validate `status`
                final int intStatus = invoice.optInt("status", -1);
                // Status numbers start at 1 and map to enum constants in declaration order: 1
                // gives the first constant and 3 the third. Zero, negatives, a missing value and
                // numbers past the constant count give an error.
                final InvoicesDataResponse.Status status = intStatus < 1 || intStatus > InvoicesDataResponse.Status.values().length
                        ? null
                        : InvoicesDataResponse.Status.values()[intStatus - 1];
                if (status == null) {
                    return Either.left(Error.forMessage("Invalid or missing status value: " + intStatus));
                }

                // Parse `order_id` (may be missing or null)
                final long orderIdKey = invoice.optLong("order_id", -1);
                // A missing or negative order_id leaves the completed order id empty.
                final Long orderId = orderIdKey >= 0 ? orderIdKey : null;

                // Create and return the status object
                return Either.right(new OrderStatusInfo(status, invoiceId, orderId));
            } catch (Exception e) {
                return Either.left(Error.forThrowable("Error parsing OrderStatusInfo", e));
            }
        }
    }
}
