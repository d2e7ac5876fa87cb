// Stand-in for the ad backend (not the real service): a small HTTP server on 127.0.0.1 that answers
// the SDK's calls, building each reply from the request and a config file, and records what it got.
package com.drabenex.standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class AdBackend {
    /** System property naming a config file that {@link #start()} reads instead of the bundled one. */
    public static final String CONFIG_PROPERTY = "standin.adbackend.config";
    private static final String DEFAULT_CONFIG = "/com/drabenex/standin/backend/ad-backend.json";

    private final JsonObject config;
    private final Replies replies;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<ReceivedRequest> received = new ArrayList<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();
    private final Map<String, int[]> failures = new ConcurrentHashMap<>();

    private AdBackend(JsonObject config) throws IOException {
        this.config = config;
        this.replies = new Replies(config);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-ad-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    private static AdBackend shared;

    /**
     * One backend for the whole JVM, started on first use and never stopped: the SDK reads its base
     * URL once, so every test and example host in one run talks to this one.
     */
    public static synchronized AdBackend shared() {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    /** Starts with the file named by {@value #CONFIG_PROPERTY}, or else the bundled config. */
    public static AdBackend start() {
        String file = System.getProperty(CONFIG_PROPERTY);
        if (file != null) {
            return start(Path.of(file));
        }
        try (InputStream in = AdBackend.class.getResourceAsStream(DEFAULT_CONFIG)) {
            return start(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static AdBackend start(Path configFile) {
        try (Reader reader = Files.newBufferedReader(configFile)) {
            return new AdBackend(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static AdBackend start(String configJson) {
        try {
            return new AdBackend(JsonParser.parseString(configJson).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:PORT/", the value for HostSupplier.host. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The live config: changes made to it show in the replies that follow. */
    public JsonObject config() {
        return config;
    }

    public List<ReceivedRequest> requests() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received on a path such as "xmediator/init". */
    public List<ReceivedRequest> requests(String path) {
        List<ReceivedRequest> result = new ArrayList<>();
        for (ReceivedRequest request : requests()) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    /** Waits until {@code count} requests arrived on the path, or the time is up; returns those received. */
    public List<ReceivedRequest> awaitRequests(String path, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (requests(path).size() < count && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return requests(path);
    }

    /** Each reply on the path is sent after this delay. */
    public void delay(String path, long millis) {
        delays.put(path, millis);
    }

    /** The next {@code times} requests on the path get this HTTP status (times < 0: all of them). */
    public void fail(String path, int status, int times) {
        failures.put(path, new int[]{status, times});
    }

    public void clearFaults() {
        delays.clear();
        failures.clear();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            ReceivedRequest request = read(exchange);
            synchronized (received) {
                received.add(request);
                received.notifyAll();
            }
            Long delay = delays.get(request.path);
            if (delay != null) {
                Thread.sleep(delay);
            }
            Integer failure = takeFailure(request.path);
            Replies.Reply reply = failure != null
                    ? Replies.error(failure, "failure set by the test")
                    : replies.answer(request);
            byte[] body = reply.body();
            if (reply.contentType().startsWith("application/json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{base_url}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
            reply.headers().forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
            exchange.sendResponseHeaders(reply.status(), body.length);
            exchange.getResponseBody().write(body);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            byte[] body = Replies.error(500, String.valueOf(e)).body();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private Integer takeFailure(String path) {
        int[] failure = failures.get(path);
        if (failure == null) {
            return null;
        }
        synchronized (failure) {
            if (failure[1] == 0) {
                return null;
            }
            if (failure[1] > 0) {
                failure[1]--;
            }
            return failure[0];
        }
    }

    private static ReceivedRequest read(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        boolean gzipped = raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b;
        if (gzipped) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                raw = in.readAllBytes();
            }
        }
        String text = new String(raw, StandardCharsets.UTF_8);
        JsonElement body;
        try {
            body = text.isBlank() ? null : JsonParser.parseString(text);
        } catch (RuntimeException notJson) {
            body = null;
        }
        Map<String, List<String>> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), List.copyOf(values)));
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        return new ReceivedRequest(exchange.getRequestMethod(), path, headers, text, body, gzipped);
    }

    /** Runs the stand-in on its own until stopped; prints its base URL and each request. */
    public static void main(String[] args) throws InterruptedException {
        AdBackend backend = args.length > 0 ? start(Path.of(args[0])) : start();
        System.out.println("Stand-in ad backend at " + backend.baseUrl());
        for (int seen = 0; ; Thread.sleep(200)) {
            List<ReceivedRequest> all = backend.requests();
            for (; seen < all.size(); seen++) {
                System.out.println(all.get(seen));
            }
        }
    }
}
