// Stand-in for DataFixerUpper's OptionalDynamic: a Dynamic looked up by key, which may be absent.
package com.mojang.serialization;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public class OptionalDynamic<T> {
    private final Optional<Dynamic<T>> delegate;

    OptionalDynamic(Optional<Dynamic<T>> delegate) {
        this.delegate = delegate;
    }

    /** The text, or the default when absent or not a string. */
    public String asString(String defaultValue) {
        return delegate.map(dynamic -> dynamic.asString(defaultValue)).orElse(defaultValue);
    }

    /** The map's entries read by the given functions; empty when absent or not a map. */
    public <K, V> Map<K, V> asMap(Function<Dynamic<T>, K> keyReader, Function<Dynamic<T>, V> valueReader) {
        return delegate.map(dynamic -> dynamic.asMap(keyReader, valueReader)).orElse(Map.of());
    }
}
