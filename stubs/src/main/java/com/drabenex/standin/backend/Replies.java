// Stand-in for the ad backend (not the real service): builds each reply from the request and the config.
package com.drabenex.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Replies {

    record Reply(int status, String contentType, byte[] body, Map<String, String> headers) {
    }

    private static final Set<String> PLACEMENT_KEYS =
            Set.of("id", "type", "instances", "fast_impression_instances", "next_phase", "cache_ttl", "pacing");

    private final JsonObject config;

    Replies(JsonObject config) {
        this.config = config;
    }

    Reply answer(ReceivedRequest request) {
        if (request.path.endsWith(".png")) {
            return "GET".equals(request.method) ? png(request.path) : error(405, "use GET");
        }
        if (request.path.equals("xmediator/ping")) {
            return "GET".equals(request.method) ? ok(object("x3m-response", "ok")) : error(405, "use GET");
        }
        if (!"POST".equals(request.method)) {
            return error(405, "use POST");
        }
        if (request.path.equals("logs/bulk")) {
            return logs(request);
        }
        JsonObject body = request.json();
        if (body == null) {
            return error(400, "body is not a JSON object");
        }
        String appKey = string(body.getAsJsonObject("app"), "app_key");
        if (!config.getAsJsonArray("app_keys").contains(new JsonPrimitive(String.valueOf(appKey)))) {
            return error(403, "unknown app key: " + appKey);
        }
        switch (request.path) {
            case "xmediator/init":
                return ok(init(body));
            case "xmediator/settings":
                return ok(settings());
            case "xmediator/waterfall":
                return waterfall(request, body, false);
            case "xmediator/waterfall/next":
                return waterfall(request, body, true);
            case "xmediator/events":
                return events(body);
            case "xmediator/error":
                return ok(object("received", string(body.getAsJsonObject("error_details"), "type")));
            case "xmediator/purchase":
                return purchase(body);
            case "general-config/debugging-suite/init":
                return ok(debuggingSuite(body, appKey));
            default:
                return error(404, "no such endpoint: " + request.path);
        }
    }

    private JsonObject init(JsonObject request) {
        JsonObject reply = config.getAsJsonObject("init").deepCopy();
        reply.addProperty("session_id", "sess-" + UUID.randomUUID());
        reply.add("partners", config.getAsJsonArray("partners").deepCopy());
        JsonArray abTests = new JsonArray();
        for (JsonElement test : abTests(request)) {
            JsonObject t = test.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("id", t.get("id"));
            entry.add("name", t.get("name"));
            entry.add("group", t.get("user_group"));
            abTests.add(entry);
        }
        reply.add("ab_tests", abTests);
        return reply;
    }

    private JsonObject settings() {
        JsonObject init = config.getAsJsonObject("init");
        JsonObject reply = new JsonObject();
        reply.add("toggles", init.has("toggles") ? init.get("toggles").deepCopy() : new JsonArray());
        if (init.has("loggers")) {
            reply.add("loggers", init.get("loggers").deepCopy());
        }
        return reply;
    }

    /** The configured A/B tests, each in the group the request's debugging.targeted_abs forces, if any. */
    private JsonArray abTests(JsonObject request) {
        Map<String, JsonElement> forced = new HashMap<>();
        JsonObject debugging = request.getAsJsonObject("debugging");
        if (debugging != null && debugging.has("targeted_abs")) {
            for (JsonElement target : debugging.getAsJsonArray("targeted_abs")) {
                forced.put(target.getAsJsonObject().get("id").getAsString(), target.getAsJsonObject().get("group"));
            }
        }
        JsonArray tests = config.has("ab_tests") ? config.getAsJsonArray("ab_tests").deepCopy() : new JsonArray();
        for (JsonElement test : tests) {
            JsonElement group = forced.get(test.getAsJsonObject().get("id").getAsString());
            if (group != null) {
                test.getAsJsonObject().add("user_group", group);
            }
        }
        return tests;
    }

    private Reply waterfall(ReceivedRequest request, JsonObject body, boolean nextPhase) {
        String placementId = request.header("x3m-placement-id") != null ? request.header("x3m-placement-id") : string(body, "placement_id");
        String adType = request.header("x3m-adtype") != null ? request.header("x3m-adtype") : string(body, "type");
        JsonObject placement = placement(placementId, adType);
        String waterfallId = "wf-" + UUID.randomUUID();
        JsonObject reply = new JsonObject();
        reply.addProperty("waterfall_id", waterfallId);
        JsonObject notifyParams = object("waterfall_id", waterfallId);
        notifyParams.addProperty("placement_id", placementId);
        if (body.has("lifecycle_id")) {
            notifyParams.add("lifecycle_id", body.get("lifecycle_id"));
        }
        Map<String, String> headers = new LinkedHashMap<>();
        JsonArray prebids = body.has("prebids") ? body.getAsJsonArray("prebids") : new JsonArray();
        JsonArray instances = new JsonArray();
        if (placement != null && nextPhase) {
            JsonObject phase = placement.getAsJsonObject("next_phase");
            if (phase != null) {
                instances = instances(phase.getAsJsonArray("instances"), prebids);
            }
            if (body.has("waterfall_id")) {
                notifyParams.add("previous_waterfall_id", body.get("waterfall_id"));
            }
        } else if (placement != null) {
            for (Map.Entry<String, JsonElement> entry : placement.entrySet()) {
                if (!PLACEMENT_KEYS.contains(entry.getKey())) {
                    reply.add(entry.getKey(), entry.getValue().deepCopy());
                }
            }
            instances = instances(placement.getAsJsonArray("instances"), prebids);
            if (placement.has("fast_impression_instances")) {
                reply.add("fast_impression_instances", instances(placement.getAsJsonArray("fast_impression_instances"), prebids));
            }
            JsonObject phase = placement.getAsJsonObject("next_phase");
            if (phase != null) {
                JsonObject next = object("id", phase.has("id") ? phase.get("id").getAsString() : "phase-" + UUID.randomUUID());
                next.addProperty("placement_id", placementId);
                reply.add("next_phase", next);
            }
            if (placement.has("cache_ttl")) {
                headers.put("x3m-cache-ttl", placement.get("cache_ttl").getAsString());
            }
            if (placement.has("pacing")) {
                headers.put("x3m-pacing", placement.get("pacing").getAsString());
                headers.put("x3m-placement-id", placementId);
            }
        }
        reply.add("instances", instances);
        reply.add("notify_params", notifyParams);
        return new Reply(200, "application/json", json(reply), headers);
    }

    private JsonObject placement(String placementId, String adType) {
        for (JsonElement element : config.getAsJsonArray("placements")) {
            JsonObject placement = element.getAsJsonObject();
            if (placement.get("id").getAsString().equals(placementId)
                    && adTypeKey(string(placement, "type")).equals(adTypeKey(adType))) {
                return placement;
            }
        }
        return null;
    }

    /** One key per ad type, whichever spelling the request uses ("rewarded", "rew", "REWARDED_VIDEO"...). */
    private static String adTypeKey(String adType) {
        String type = adType == null ? "" : adType.toLowerCase().replaceAll("[^a-z]", "");
        if (type.startsWith("ban")) return "banner";
        if (type.startsWith("it")) return "interstitial";
        if (type.startsWith("rew")) return "rewarded";
        if (type.startsWith("ap")) return "appopen";
        return type;
    }

    /**
     * The configured instances in config order, each with its partner's params (the partner of the
     * same classname) under its own. A bidding instance (mode other than MEDIATION) is given only
     * when a prebid in the request names it (prebid id = instance id or bidder_id, or prebid name =
     * instance name): its ecpm then comes from the bid and the bid's params are added.
     */
    private JsonArray instances(JsonArray configured, JsonArray prebids) {
        JsonArray result = new JsonArray();
        if (configured == null) {
            return result;
        }
        for (JsonElement element : configured) {
            JsonObject instance = element.getAsJsonObject().deepCopy();
            JsonObject partnerParams = partnerParams(string(instance, "classname"));
            if (partnerParams != null) {
                JsonObject params = instance.has("params") ? instance.getAsJsonObject("params") : new JsonObject();
                partnerParams.entrySet().forEach(e -> {
                    if (!params.has(e.getKey())) {
                        params.add(e.getKey(), e.getValue().deepCopy());
                    }
                });
                instance.add("params", params);
            }
            if (!instance.has("priority")) {
                instance.addProperty("priority", result.size() + 1);
            }
            String mode = string(instance, "mode");
            if (mode != null && !mode.isBlank() && !mode.equalsIgnoreCase("MEDIATION")) {
                JsonObject bid = matchingBid(instance, prebids);
                if (bid == null) {
                    continue;
                }
                if (bid.has("ecpm") && !bid.get("ecpm").isJsonNull()) {
                    instance.add("ecpm", bid.get("ecpm"));
                }
                if (bid.has("params") && bid.get("params").isJsonObject()) {
                    JsonObject params = instance.has("params") ? instance.getAsJsonObject("params") : new JsonObject();
                    bid.getAsJsonObject("params").entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
                    instance.add("params", params);
                }
            }
            result.add(instance);
        }
        return result;
    }

    private JsonObject partnerParams(String classname) {
        for (JsonElement element : config.getAsJsonArray("partners")) {
            JsonObject partner = element.getAsJsonObject();
            if (partner.has("params") && String.valueOf(classname).equals(string(partner, "classname"))) {
                return partner.getAsJsonObject("params");
            }
        }
        return null;
    }

    private static JsonObject matchingBid(JsonObject instance, JsonArray prebids) {
        for (JsonElement element : prebids) {
            if (!element.isJsonObject() || element.getAsJsonObject().has("error")) {
                continue;
            }
            JsonObject bid = element.getAsJsonObject();
            String id = string(bid, "id");
            String name = string(bid, "name");
            if ((id != null && (id.equals(string(instance, "id")) || id.equals(string(instance, "bidder_id"))))
                    || (name != null && name.equals(string(instance, "name")))) {
                return bid;
            }
        }
        return null;
    }

    private Reply events(JsonObject body) {
        JsonArray ids = new JsonArray();
        JsonArray events = body.has("events") ? body.getAsJsonArray("events") : new JsonArray();
        for (JsonElement event : events) {
            ids.add(event.getAsJsonObject().get("id"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("received", events.size());
        reply.add("ids", ids);
        return ok(reply);
    }

    /** The purchase's amount in USD at the configured rate; an unknown currency gets a 400. */
    private Reply purchase(JsonObject body) {
        JsonObject purchase = body.getAsJsonObject("purchase");
        String currency = string(purchase, "currency");
        JsonObject rates = config.getAsJsonObject("usd_per_unit");
        if (purchase == null || !purchase.has("amount") || currency == null || !rates.has(currency.toUpperCase())) {
            return error(400, "unsupported currency: " + currency);
        }
        double usd = purchase.get("amount").getAsDouble() * rates.get(currency.toUpperCase()).getAsDouble();
        JsonObject reply = new JsonObject();
        reply.addProperty("amount", Math.round(usd * 1_000_000d) / 1_000_000d);
        reply.addProperty("id", string(purchase, "id"));
        return ok(reply);
    }

    private JsonObject debuggingSuite(JsonObject request, String appKey) {
        JsonObject suite = config.getAsJsonObject("debugging_suite");
        JsonObject reply = object("med_app_key", appKey);
        reply.add("abs", abTests(request));
        reply.add("networks", suite.get("networks").deepCopy());
        reply.add("mediators", suite.get("mediators").deepCopy());
        return reply;
    }

    /** The remote logger's bulk endpoint: text lines, accepted with the configured token only. */
    private Reply logs(ReceivedRequest request) {
        JsonObject remote = config.getAsJsonObject("init").getAsJsonObject("loggers");
        remote = remote == null ? null : remote.getAsJsonObject("remote");
        String token = remote == null ? null : string(remote.getAsJsonObject("server"), "token");
        if (token == null || !token.equals(request.header("Authorization"))) {
            return error(401, "bad token");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("received", request.text.lines().count());
        return ok(reply);
    }

    /** A small solid PNG whose colour follows from the file name. */
    private static Reply png(String path) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray(), Map.of());
    }

    static Reply error(int status, String message) {
        return new Reply(status, "application/json", json(object("error", message)), Map.of());
    }

    private static Reply ok(JsonObject reply) {
        return new Reply(200, "application/json", json(reply), Map.of());
    }

    private static byte[] json(JsonObject reply) {
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject object(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static String string(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        return object.get(key).getAsString();
    }
}
