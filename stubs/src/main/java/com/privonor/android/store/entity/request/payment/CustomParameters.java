// Stand-in for the store SDK's custom order parameters (com.privonor.android.store): named values
// stored with an order and handed back in its payment event.
package com.privonor.android.store.entity.request.payment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomParameters {
    private final Map<java.lang.String, Value> params;

    private CustomParameters(Map<java.lang.String, Value> params) { this.params = params; }

    public Map<java.lang.String, Value> getParams() { return params; }

    public static final class Builder {
        private final Map<java.lang.String, Value> params = new LinkedHashMap<>();

        public Builder addParam(java.lang.String name, Value value) {
            params.put(name, value);
            return this;
        }

        public CustomParameters build() { return new CustomParameters(new LinkedHashMap<>(params)); }
    }

    public abstract static class Value {
        public abstract Object getValue();

        public static final class String extends Value {
            private final java.lang.String value;

            public String(java.lang.String value) { this.value = value; }

            @Override
            public Object getValue() { return value; }
        }
    }
}
