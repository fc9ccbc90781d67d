// Stand-in for DataFixerUpper's JsonOps: DynamicOps over gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Reads gson trees: only string primitives give text, and only objects give entries (keys as JSON
 * strings) or values by key.
 */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public Optional<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive && primitive.isString()) {
            return Optional.of(primitive.getAsString());
        }
        return Optional.empty();
    }

    @Override
    public Optional<Map<JsonElement, JsonElement>> getMapValues(JsonElement input) {
        if (!(input instanceof JsonObject object)) {
            return Optional.empty();
        }
        Map<JsonElement, JsonElement> entries = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            entries.put(new JsonPrimitive(entry.getKey()), entry.getValue());
        }
        return Optional.of(entries);
    }

    @Override
    public Optional<JsonElement> get(JsonElement input, String key) {
        if (input instanceof JsonObject object) {
            return Optional.ofNullable(object.get(key));
        }
        return Optional.empty();
    }
}
