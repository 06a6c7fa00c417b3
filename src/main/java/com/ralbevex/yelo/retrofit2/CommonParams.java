/*
 * Collects form fields through Builder, skipping null values, and exposes them as a map of the
 * kind ApiInterface's @FieldMap takes.
 */
package com.ralbevex.yelo.retrofit2;

import java.util.HashMap;
import java.util.Map;

/**
 * The form fields of an API call.
 */
public class CommonParams {
    private final Map<String, String> map;

    private CommonParams(Builder builder) {
        // The built object keeps the builder's own map, so adding to the builder after build()
        // also changes fields that are already built.
        map = builder.map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public static class Builder {
        private final Map<String, String> map = new HashMap<>();

        /** A null value leaves the field out. */
        public Builder add(String key, String value) {
            if (value != null) {
                map.put(key, value);
            }
            return this;
        }

        public Builder add(String key, int value) {
            return add(key, String.valueOf(value));
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
