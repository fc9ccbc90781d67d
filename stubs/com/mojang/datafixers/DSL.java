// Stand-in for DataFixerUpper's DSL: only its TypeReference, the name of a kind of data being fixed.
package com.mojang.datafixers;

public interface DSL {
    /** Names a kind of data (e.g. "block_state") for DataFixer.update. */
    interface TypeReference {
        String typeName();
    }
}
