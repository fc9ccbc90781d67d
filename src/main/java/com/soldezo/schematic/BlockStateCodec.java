package com.soldezo.schematic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.SharedConstants;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.BlockStateData;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The canonical text form of a block state, "minecraft:stone[stage=1,powered=true]", used for
 * palette keys. Writing the same form everywhere means a palette key read back matches the key
 * the palette writer emits.
 */
public final class BlockStateCodec {
    /**
     * The data version from which a block-state record uses the lowercase "id" and "properties"
     * keys instead of "Name" and "Properties".
     */
    public static final int LOWERCASE_KEYS_DATA_VERSION = 5006;

    /**
     * The data version at which the legacy numeric block id (with 4-bit metadata) was replaced by
     * namespaced ids. It is the lower bound of {@link #upgradeKey(String, int)}: below it, the key
     * is returned unchanged.
     */
    public static final int FLATTENING_DATA_VERSION = 1466;

    /** Non-instantiable: all entry points are static. */
    private BlockStateCodec() {
    }

    /** A block state read from a schematic plus an exactness flag. */
    public record Parsed(BlockState state, boolean exact) {
    }

    /**
     * The text key for a state, "minecraft:oak_stairs[half=top,facing=east,...]", with the
     * properties in definition order.
     */
    public static String toPaletteKey(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // A block with no properties renders as the bare id, for example "minecraft:stone", with
        // no empty brackets.
        if (state.getProperties().isEmpty()) {
            return id.toString();
        }
        StringBuilder builder = new StringBuilder(64).append(id).append('[');
        boolean first = true;
        for (Property<?> property : state.getProperties()) {
            if (!first) {
                builder.append(',');
            }
            first = false;
            builder.append(property.getName()).append('=').append(valueName(state, property));
        }
        return builder.append(']').toString();
    }

    /** The property value's name; the capture keeps T bound for the getValue() call. */
    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    /**
     * Parses a palette key back into a block state. Equivalent to
     * {@link #parse(String, int) parse(key, SharedConstants.getCurrentVersion().dataVersion().version())}.
     */
    public static Parsed parse(String key) {
        // A null key, an unparsable id and an unregistered block all give air marked inexact.
        // Callers can then count these as unknown instead of real air.
        if (key == null) {
            return new Parsed(Blocks.AIR.defaultBlockState(), false);
        }
        String trimmed = key.trim();
        int bracket = trimmed.indexOf('[');
        String blockId = bracket >= 0 ? trimmed.substring(0, bracket) : trimmed;
        Identifier id = Identifier.tryParse(blockId);
        if (id == null) {
            return new Parsed(Blocks.AIR.defaultBlockState(), false);
        }
        Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(id);
        if (block.isEmpty()) {
            return new Parsed(Blocks.AIR.defaultBlockState(), false);
        }
        BlockState state = block.get().defaultBlockState();
        boolean exact = true;
        if (bracket >= 0) {
            int end = trimmed.lastIndexOf(']');
            // Without a closing ']' no properties are applied. The block's default state is
            // returned, marked inexact.
            if (end < bracket) {
                return new Parsed(state, false);
            }
            String body = trimmed.substring(bracket + 1, end);
            if (!body.isBlank()) {
                // A piece with no '=' or an empty name (",," or "=x") is skipped and marks the
                // result inexact. The remaining pairs still apply.
                for (String pair : body.split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq <= 0) {
                        exact = false;
                        continue;
                    }
                    String name = pair.substring(0, eq).trim();
                    String value = pair.substring(eq + 1).trim();
                    Property<?> property = block.get().getStateDefinition().getProperty(name);
                    // An unknown property name or value keeps the state built so far and only
                    // clears exact. Pair order in the key does not affect the result.
                    if (property == null) {
                        exact = false;
                        continue;
                    }
                    BlockState updated = withValue(state, property, value);
                    if (updated == null) {
                        exact = false;
                    } else {
                        state = updated;
                    }
                }
            }
        }
        return new Parsed(state, exact);
    }

    /** Applies one property value from text, or null if the value isn't one of the property's. */
    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property,
                                                                  String value) {
        Optional<T> parsed = property.getValue(value);
        return parsed.map(v -> state.setValue(property, v)).orElse(null);
    }

    /** The DataVersion-appropriate key for a saved record's block id ("id" vs the legacy "Name"). */
    public static String nameKey(int dataVersion) {
        return dataVersion >= LOWERCASE_KEYS_DATA_VERSION ? "id" : "Name";
    }

    /**
     * The DataVersion-appropriate key for a saved record's properties compound ("properties" vs
     * the legacy "Properties").
     */
    public static String propertiesKey(int dataVersion) {
        return dataVersion >= LOWERCASE_KEYS_DATA_VERSION ? "properties" : "Properties";
    }

    /**
     * Per-(dataVersion, key) cache of the upgraded key, so a state is upgraded once no matter
     * how many times it is looked up.
     */
    private static final Map<String, String> UPGRADE_CACHE = new ConcurrentHashMap<>();

    /**
     * Parses a palette key written at {@code dataVersion}, upgrading it to the current Minecraft
     * data version first. For the current version and for data versions below the flattening
     * threshold the key is parsed unchanged.
     */
    public static Parsed parse(String key, int dataVersion) {
        return parse(upgradeKey(key, dataVersion));
    }

    /**
     * The given key rewritten at the current Minecraft data version via the data-fixer pipeline,
     * cached per (dataVersion, key). Unlike {@link #parse(String, int)} this returns the upgraded
     * <em>key</em> rather than a parsed state. Identity at/above current or below the flattening
     * gate. Falls back to the original key if the upgrade cannot run.
     */
    public static String upgradeKey(String key, int dataVersion) {
        final int current = SharedConstants.getCurrentVersion().dataVersion().version();
        // A null key passes through. Keys already at or above the current version need no fixing.
        // Keys below the flattening version are left as they are.
        if (key == null || dataVersion < FLATTENING_DATA_VERSION || dataVersion >= current) {
            return key;
        }
        // Cache entries look like "3465|minecraft:stone". A key whose upgrade throws is cached as
        // itself, so the fixer is not retried for it.
        return UPGRADE_CACHE.computeIfAbsent(dataVersion + "|" + key, k -> {
            try {
                Dynamic<?> updated = upgrade(toDynamic(key, dataVersion), dataVersion, current);
                return fromDynamic(updated, key);
            } catch (RuntimeException e) {
                return key; // the fixer couldn't process this key; keep it as-is
            }
        });
    }

    /**
     * Legacy numeric block+data upgraded to the current Minecraft data version. The id goes
     * through {@link BlockStateData#getTag} first (the flattening-era converter), then is upgraded
     * from the flattening data version to the current one. Cached behind the same
     * {@link #UPGRADE_CACHE} as named-id upgrades (key prefixed "legacy|" so the two spaces cannot
     * collide). Falls back to air if the upgrade fails.
     */
    public static String legacyKey(int blockId, int data) {
        // The id keeps 12 bits and data 4 bits. For example, blockId 5 with data 3 packs to 5 << 4
        // | 3 = 83.
        int packed = ((blockId & 0xFFF) << 4) | (data & 0xF); // the fixer's own id/data packing
        return UPGRADE_CACHE.computeIfAbsent("legacy|" + packed, k -> {
            try {
                Dynamic<?> flattened = BlockStateData.getTag(packed); // legacy id -> flattening-era state
                int current = SharedConstants.getCurrentVersion().dataVersion().version();
                // The upgrade starts at the flattening version because getTag produces a
                // flattening-era state, not one at the caller's version.
                return fromDynamic(upgrade(flattened, FLATTENING_DATA_VERSION, current), "minecraft:air");
            } catch (RuntimeException e) {
                // Failures are cached as air too. LegacySchematicFormat counts an air result for a
                // non-zero id as unknown.
                return "minecraft:air";
            }
        });
    }

    /** Runs one block-state through the game data fixer, from one data version to another. */
    private static <T> Dynamic<T> upgrade(Dynamic<T> state, int from, int to) {
        return DataFixers.getDataFixer().update(References.BLOCK_STATE, state, from, to);
    }

    /** Builds the block-state Dynamic a key parses to, using the keys of the given data version. */
    private static Dynamic<JsonElement> toDynamic(String key, int dataVersion) {
        String trimmed = key.trim();
        int bracket = trimmed.indexOf('[');
        JsonObject object = new JsonObject();
        // The name key follows the source version so the fixer receives the record in the layout
        // it expects at that version.
        object.addProperty(nameKey(dataVersion), bracket >= 0 ? trimmed.substring(0, bracket) : trimmed);
        if (bracket >= 0) {
            int end = trimmed.lastIndexOf(']');
            JsonObject properties = new JsonObject();
            // A missing or misplaced ']' yields no properties rather than an error, unlike parse,
            // which marks such keys inexact.
            if (end > bracket) {
                for (String pair : trimmed.substring(bracket + 1, end).split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        properties.addProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
            // An empty properties compound is left out entirely.
            if (properties.size() > 0) {
                object.add(propertiesKey(dataVersion), properties);
            }
        }
        return new Dynamic<>(JsonOps.INSTANCE, object);
    }

    /** Renders an upgraded block-state Dynamic back to the palette key form (any data version). */
    private static String fromDynamic(Dynamic<?> state, String fallback) {
        // "id" is tried before "Name" because which key the fixer writes depends on the target
        // version. The fallback is used when neither is present.
        String name = state.get("id").asString(state.get("Name").asString(fallback));
        Map<String, String> properties = state.get("properties")
                .asMap(k -> k.asString(""), v -> v.asString(""));
        if (properties.isEmpty()) {
            properties = state.get("Properties").asMap(k -> k.asString(""), v -> v.asString(""));
        }
        if (properties.isEmpty()) {
            return name;
        }
        StringBuilder builder = new StringBuilder(name).append('[');
        boolean first = true;
        // TreeMap sorts by property name, so a given state always renders the same key, e.g.
        // "[facing=east,half=top]".
        for (var entry : new TreeMap<>(properties).entrySet()) {
            if (!first) {
                builder.append(',');
            }
            first = false;
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.append(']').toString();
    }
}
