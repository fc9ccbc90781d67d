// Stand-in for DataFixerUpper's DynamicOps: how to read one kind of tree data (e.g. JSON).
package com.mojang.serialization;

import java.util.Map;
import java.util.Optional;

public interface DynamicOps<T> {
    /** The text of a string value; empty when the value is not a string. */
    Optional<String> getStringValue(T input);

    /** The entries of a map value, keys as values of this kind; empty when the value is not a map. */
    Optional<Map<T, T>> getMapValues(T input);

    /** The value under a key of a map value; empty when absent or not a map. */
    Optional<T> get(T input, String key);
}
