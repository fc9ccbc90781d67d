// Stand-in for DataFixerUpper's DataFixer: upgrades saved data from one data version to another.
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

public interface DataFixer {
    /** The input of the given type, rewritten from data version {@code version} to {@code newVersion}. */
    <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion);
}
