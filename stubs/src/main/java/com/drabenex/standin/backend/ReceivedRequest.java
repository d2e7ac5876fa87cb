// Stand-in for the ad backend (not the real service): one request the stand-in received, as tests read it.
package com.drabenex.standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public final class ReceivedRequest {
    public final String method;
    /** Path without the leading slash, e.g. "xmediator/init". */
    public final String path;
    /** Header names in lower case. */
    public final Map<String, List<String>> headers;
    /** The body as text, gunzipped when it came compressed. */
    public final String text;
    /** The body parsed as JSON, or null when it is not JSON. */
    public final JsonElement body;
    public final boolean gzipped;

    ReceivedRequest(String method, String path, Map<String, List<String>> headers, String text, JsonElement body, boolean gzipped) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.text = text;
        this.body = body;
        this.gzipped = gzipped;
    }

    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase());
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public JsonObject json() {
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
    }

    @Override
    public String toString() {
        return method + " /" + path + (gzipped ? " (gzip) " : " ") + text;
    }
}
