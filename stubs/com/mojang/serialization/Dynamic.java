// Stand-in for DataFixerUpper's Dynamic: a value of some tree format together with the ops that read it.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    /** The value under a key, if this is a map that has it. */
    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops.get(value, key).map(child -> new Dynamic<>(ops, child)));
    }

    /** This value's text, or the default when it is not a string. */
    public String asString(String defaultValue) {
        return ops.getStringValue(value).orElse(defaultValue);
    }

    /** This map's entries read by the given functions; empty when this is not a map. */
    public <K, V> Map<K, V> asMap(Function<Dynamic<T>, K> keyReader, Function<Dynamic<T>, V> valueReader) {
        Optional<Map<T, T>> entries = ops.getMapValues(value);
        if (entries.isEmpty()) {
            return Map.of();
        }
        Map<K, V> result = new LinkedHashMap<>();
        entries.get().forEach((k, v) -> result.put(keyReader.apply(new Dynamic<>(ops, k)),
                valueReader.apply(new Dynamic<>(ops, v))));
        return result;
    }
}
