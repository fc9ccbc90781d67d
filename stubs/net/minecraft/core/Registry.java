// Stand-in for Minecraft's Registry: ids to values and back, optionally defaulted (e.g. to air).
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Identifier defaultKey;
    private final Runnable bootstrap;

    /** A registry whose unknown lookups fall back to {@code defaultKey} (null: no default). */
    public Registry(Identifier defaultKey, Runnable bootstrap) {
        this.defaultKey = defaultKey;
        this.bootstrap = bootstrap;
    }

    /** Adds a value under an id; ids and values are unique. */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.containsKey(id) || registry.byValue.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    /** The value's id; for a defaulted registry the default id when the value is unknown. */
    public Identifier getKey(T value) {
        bootstrap.run();
        Identifier id = byValue.get(value);
        return id == null ? defaultKey : id;
    }

    public Optional<T> getOptional(Identifier id) {
        bootstrap.run();
        return Optional.ofNullable(byId.get(id));
    }

    /** The value of an id; for a defaulted registry the default value when the id is unknown. */
    public T getValue(Identifier id) {
        bootstrap.run();
        T value = id == null ? null : byId.get(id);
        return value == null && defaultKey != null ? byId.get(defaultKey) : value;
    }

    public boolean containsKey(Identifier id) {
        bootstrap.run();
        return byId.containsKey(id);
    }

    /** Every registered id, in registration order. */
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }
}
