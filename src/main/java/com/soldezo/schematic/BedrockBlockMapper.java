/*
 * Converts a Bedrock block name and its NBT state compound into a Java block state key such as
 * "minecraft:oak_door[facing=east,half=upper]". toJavaKey normalizes the name and flattens every
 * state tag into a string map. It then feeds that map and a sorted output map through
 * legacyVariant, the rename table, the slab and sign suffix rewrites, translateStates and
 * stateDependentName, in that order. Each step may change the name or add Java properties. The
 * vanilla block registry then keeps only the properties the resolved block defines with a value it
 * accepts. The static tables are filled once in the static initializer and are only read
 * afterward.
 */
package com.soldezo.schematic;

import com.soldezo.nbt.NbtTag;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Translates Bedrock block states to Java block states.
 *
 * Bedrock stores a block name and a state bag. Java block states are selected
 * by properties. This mapper uses the bundled vanilla registry as the final
 * validator for block names and properties.
 */
final class BedrockBlockMapper {
    /**
     * Every method is static, so no instance is ever created.
     */
    private BedrockBlockMapper() {}

    /**
     * Index tables turn numeric Bedrock direction states into Java names, and pick returns null
     * for an index outside the table. For example, facing_direction 2 gives FACING6[2] = "north",
     * while 9 gives null and leaves facing unset.
     */
    private static final String[] FACING6 = {"down", "up", "north", "south", "west", "east"};
    /**
     * translateStates picks one of these three tables for the generic "direction" state by name
     * suffix. For example, direction 0 becomes "east" on a door or trapdoor and "south" on
     * anything else.
     */
    private static final String[] DIRECTION4 = {"south", "west", "north", "east"};
    private static final String[] DOOR_DIRECTION = {"east", "south", "west", "north"};
    private static final String[] TRAPDOOR_DIRECTION = {"east", "west", "south", "north"};
    /**
     * Used only for weirdo_direction; for example, 1 gives "west".
     */
    private static final String[] STAIRS_DIRECTION = {"east", "west", "south", "north"};
    /**
     * Indexed by rail_direction 0 to 9; for example, 6 gives "south_east". Larger values produce
     * no shape property.
     */
    private static final String[] RAIL_SHAPE = {
        "north_south", "east_west", "ascending_east", "ascending_west",
        "ascending_north", "ascending_south", "south_east", "south_west",
        "north_west", "north_east"
    };

    /**
     * toJavaKey consults RENAMES only when the name is unknown to the Java registry or is "snow"
     * or "stone_stairs".
     */
    private static final Map<String, String> RENAMES = new HashMap<>();
    /**
     * Maps a Bedrock base name to the Java suffix that legacyVariant prefixes with a colour.
     */
    private static final Map<String, String> COLOR_BLOCKS = new HashMap<>();
    /**
     * Stone slab type values whose Java slab name is not simply the type followed by "_slab".
     */
    private static final Map<String, String> SLAB_TYPES = new HashMap<>();

    static {
        // Each rename is applied with a single lookup, so chains are not followed. "snow_layer"
        // becomes "snow" and stays "snow" rather than going on to "snow_block".
        String[][] renames = {
            {"grass", "grass_block"}, {"snow_layer", "snow"}, {"snow", "snow_block"}, {"brick_block", "bricks"},
            {"nether_brick", "nether_bricks"}, {"red_nether_brick", "red_nether_bricks"},
            {"end_bricks", "end_stone_bricks"}, {"hardened_clay", "terracotta"},
            {"quartz_ore", "nether_quartz_ore"}, {"lit_pumpkin", "jack_o_lantern"},
            {"waterlily", "lily_pad"}, {"web", "cobweb"}, {"deadbush", "dead_bush"},
            {"yellow_flower", "dandelion"}, {"reeds", "sugar_cane"}, {"melon_block", "melon"},
            {"slime", "slime_block"}, {"noteblock", "note_block"}, {"golden_rail", "powered_rail"},
            {"mob_spawner", "spawner"}, {"invisible_bedrock", "barrier"}, {"invisiblebedrock", "barrier"},
            {"flowing_water", "water"}, {"flowing_lava", "lava"}, {"portal", "nether_portal"},
            {"piston_arm_collision", "piston_head"}, {"sticky_piston_arm_collision", "piston_head"},
            {"movingblock", "moving_piston"}, {"moving_block", "moving_piston"}, {"magma", "magma_block"},
            {"silver_glazed_terracotta", "light_gray_glazed_terracotta"}, {"undyed_shulker_box", "shulker_box"},
            {"wooden_door", "oak_door"}, {"wooden_button", "oak_button"},
            {"wooden_pressure_plate", "oak_pressure_plate"}, {"trapdoor", "oak_trapdoor"},
            {"fence_gate", "oak_fence_gate"}, {"standing_sign", "oak_sign"}, {"wall_sign", "oak_wall_sign"},
            {"trip_wire", "tripwire"}, {"tripwire", "tripwire"}, {"light_block", "light"},
            {"dirt_with_roots", "rooted_dirt"}, {"azalea_leaves_flowered", "flowering_azalea_leaves"},
            {"small_dripleaf_block", "small_dripleaf"}, {"lit_redstone_lamp", "redstone_lamp"},
            {"lit_furnace", "furnace"}, {"lit_smoker", "smoker"}, {"lit_blast_furnace", "blast_furnace"},
            {"lit_redstone_ore", "redstone_ore"}, {"lit_deepslate_redstone_ore", "deepslate_redstone_ore"},
            {"unlit_redstone_torch", "redstone_torch"}, {"unpowered_repeater", "repeater"},
            {"powered_repeater", "repeater"}, {"unpowered_comparator", "comparator"},
            {"powered_comparator", "comparator"}, {"daylight_detector_inverted", "daylight_detector"},
            {"stone_stairs", "cobblestone_stairs"}, {"normal_stone_stairs", "stone_stairs"},
            {"sealantern", "sea_lantern"}, {"frog_spawn", "frogspawn"}, {"grass_path", "dirt_path"},
            {"beetroot", "beetroots"}, {"bed", "red_bed"}, {"skull", "skeleton_skull"},
            {"standing_banner", "white_banner"}, {"wall_banner", "white_wall_banner"},
            {"underwater_torch", "torch"}, {"cave_vines_body_with_berries", "cave_vines_plant"},
            {"cave_vines_head_with_berries", "cave_vines"}, {"chain", "iron_chain"},
            {"darkoak_standing_sign", "dark_oak_sign"}, {"darkoak_wall_sign", "dark_oak_wall_sign"},
            {"concretepowder", "concrete_powder"}, {"stained_hardened_clay", "terracotta"}
        };
        // A key that appears twice keeps the later value, because HashMap.put overwrites.
        for (String[] pair : renames) RENAMES.put(pair[0], pair[1]);

        // Keys and values are identical here; the map serves as a membership test that also yields
        // the suffix.
        String[][] colored = {
            {"wool", "wool"}, {"carpet", "carpet"}, {"concrete", "concrete"},
            {"concrete_powder", "concrete_powder"}, {"stained_glass", "stained_glass"},
            {"stained_glass_pane", "stained_glass_pane"}, {"terracotta", "terracotta"},
            {"shulker_box", "shulker_box"}
        };
        for (String[] pair : colored) COLOR_BLOCKS.put(pair[0], pair[1]);

        // For example, type "wood" gives petrified_oak_slab, while an unlisted type such as
        // "brick" falls back to "brick_slab".
        String[][] slabs = {
            {"smooth_stone", "smooth_stone_slab"}, {"wood", "petrified_oak_slab"},
            {"prismarine_rough", "prismarine_slab"}, {"prismarine_dark", "dark_prismarine_slab"},
            {"prismarine_brick", "prismarine_brick_slab"}
        };
        for (String[] pair : slabs) SLAB_TYPES.put(pair[0], pair[1]);
    }

    /**
     * A null name is treated as air. Example trace: "minecraft:Stone" with stone_type
     * "granite_smooth" strips to "stone", lowercases, and becomes "polished_granite" in
     * legacyVariant. That name exists, so no rename happens, and the key starts with
     * "minecraft:polished_granite".
     */
    static String toJavaKey(String bedrockName, NbtTag.CompoundTag states) {
        // The namespace prefix is stripped before lowercasing, so only an exactly lowercase
        // "minecraft:" prefix is removed.
        String name = bedrockName == null ? "air" : bedrockName.trim();
        if (name.startsWith("minecraft:")) name = name.substring("minecraft:".length());
        name = name.toLowerCase(Locale.ROOT);

        // Every value becomes a string. Tags that stateValue does not handle become "", which bit
        // reads as false and number reads as unparsable.
        Map<String, String> source = new HashMap<>();
        if (states != null) {
            for (Map.Entry<String, NbtTag> entry : states.entries().entrySet()) {
                source.put(entry.getKey(), stateValue(entry.getValue()));
            }
        }

        // A TreeMap keeps the properties sorted by name, so the same state always yields the same
        // key whatever order the NBT entries came in.
        Map<String, String> out = new TreeMap<>();
        // legacyVariant must run first because it reads variant states while the name is still the
        // Bedrock base name. It may already have placed type, half or level into out.
        name = legacyVariant(name, source, out);
        // "snow" and "stone_stairs" exist in Java but name a different block there.
        if (name.equals("snow") || name.equals("stone_stairs") || !exists(name)) {
            // A single lookup; a name with no entry stays as it is.
            String renamed = RENAMES.get(name);
            if (renamed != null) name = renamed;
        }

        // Bedrock keeps some double slabs as separate identifiers while Java
        // uses the same slab block with type=double.
        if (name.endsWith("_double_slab")) {
            // For example, "blackstone_double_slab" becomes "blackstone_slab" with type=double.
            name = name.substring(0, name.length() - "_double_slab".length()) + "_slab";
            out.put("type", "double");
        } else if (name.startsWith("double_") && name.endsWith("_slab")) {
            // For example, "double_cut_copper_slab" becomes "cut_copper_slab" with type=double.
            name = name.substring("double_".length());
            out.put("type", "double");
        }

        if (name.endsWith("_standing_sign")) {
            // For example, "spruce_standing_sign" becomes "spruce_sign".
            name = name.substring(0, name.length() - "_standing_sign".length()) + "_sign";
        }
        // Applied anywhere in the name, so variants that escaped the rename table, such as
        // "darkoak_..." prefixes, still resolve.
        name = name.replace("darkoak", "dark_oak");

        // The original name is passed as well, because identifiers like "lit_furnace" have already
        // been renamed to "furnace" and only the original still shows the lit variant.
        translateStates(bedrockName, name, source, out);
        // Runs after translateStates so that it can overwrite facing for wall torches and use the
        // final translated name.
        name = stateDependentName(name, source, out);

        Block block = block(name);
        // A name the registry does not know can be validated against no property, so every
        // collected property is dropped.
        if (block == null) {
            // Unknown blocks keep their name but carry no properties.
            return "minecraft:" + name;
        }

        StringBuilder key = new StringBuilder("minecraft:").append(name);
        boolean first = true;
        // Properties that the block lacks, or whose value it cannot parse, are skipped silently.
        // For example, {facing=north, open=false} on a block with only facing gives
        // "[facing=north]". If nothing survives, no brackets are written.
        for (Map.Entry<String, String> entry : out.entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
            if (property == null || property.getValue(entry.getValue()).isEmpty()) continue;
            key.append(first ? '[' : ',').append(entry.getKey()).append('=').append(entry.getValue());
            first = false;
        }
        if (!first) key.append(']');
        return key.toString();
    }

    /**
     * Integer tags of every width are written in decimal, so a byte 1 becomes "1". Any other tag
     * type yields "".
     */
    private static String stateValue(NbtTag tag) {
        return switch (tag) {
            case NbtTag.ByteTag value -> String.valueOf(value.value());
            case NbtTag.ShortTag value -> String.valueOf(value.value());
            case NbtTag.IntTag value -> String.valueOf(value.value());
            case NbtTag.LongTag value -> String.valueOf(value.value());
            case NbtTag.StringTag value -> value.value();
            default -> "";
        };
    }

    private static boolean exists(String name) {
        return block(name) != null;
    }

    private static Block block(String name) {
        // tryParse returns null for characters an identifier cannot hold, so such names count as
        // nonexistent instead of throwing.
        Identifier id = Identifier.tryParse("minecraft:" + name);
        if (id == null) {
            return null;
        }
        // An unregistered identifier gives an empty Optional and therefore null.
        Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(id);
        return block.orElse(null);
    }

    /**
     * True only for "1" or a case-insensitive "true"; a missing key or any other text is false.
     */
    private static boolean bit(Map<String, String> in, String key) {
        String value = in.get(key);
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    /**
     * Integer.parseInt throws NumberFormatException both for bad text and for a missing key
     * (null), and both cases return the fallback. For example, "abc" gives the fallback.
     */
    private static int number(Map<String, String> in, String key, int fallback) {
        try {
            return Integer.parseInt(in.get(key));
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Returns null rather than throwing for an out-of-range index; put then ignores the null.
     */
    private static String pick(String[] values, int index) {
        return index >= 0 && index < values.length ? values[index] : null;
    }

    /**
     * "silver" is renamed to "light_gray". An empty value, which is what stateValue yields for a
     * non-string colour tag, becomes "white".
     */
    private static String color(String bedrock) {
        return switch (bedrock) {
            case "silver" -> "light_gray";
            case "" -> "white";
            default -> bedrock;
        };
    }

    /**
     * Returns the Java name for Bedrock blocks that keep their variant in a state, sometimes
     * adding properties to out. Names with no matching case pass through unchanged, except
     * "light_block_" names.
     */
    private static String legacyVariant(String name, Map<String, String> in, Map<String, String> out) {
        // Two spellings are normalized before the lookup. A coloured name is built only when a
        // color state exists; for example, "wool" with color "silver" gives "light_gray_wool".
        // Without a color state the name falls through to later steps.
        String colored = COLOR_BLOCKS.get(switch (name) {
            case "concretepowder" -> "concrete_powder";
            case "stained_hardened_clay" -> "terracotta";
            default -> name;
        });
        if (colored != null && in.containsKey("color")) {
            return color(in.get("color")) + "_" + colored;
        }

        // Every wood-based case defaults to oak when wood_type is absent.
        String wood = in.get("wood_type");
        switch (name) {
            case "planks" -> {
                return (wood == null ? "oak" : wood) + "_planks";
            }
            case "fence" -> {
                return (wood == null ? "oak" : wood) + "_fence";
            }
            case "wooden_slab" -> {
                return (wood == null ? "oak" : wood) + "_slab";
            }
            case "double_wooden_slab" -> {
                out.put("type", "double");
                return (wood == null ? "oak" : wood) + "_slab";
            }
            case "wood" -> {
                // For example, wood_type "birch" with stripped_bit 1 gives "stripped_birch_wood".
                return (bit(in, "stripped_bit") ? "stripped_" : "") + (wood == null ? "oak" : wood) + "_wood";
            }
            case "log" -> {
                // The first-generation and second-generation log and leaf families read different
                // state keys and have different defaults, oak and acacia.
                return in.getOrDefault("old_log_type", "oak") + "_log";
            }
            case "log2" -> {
                return in.getOrDefault("new_log_type", "acacia") + "_log";
            }
            case "leaves" -> {
                return in.getOrDefault("old_leaf_type", "oak") + "_leaves";
            }
            case "leaves2" -> {
                return in.getOrDefault("new_leaf_type", "acacia") + "_leaves";
            }
            case "sapling" -> {
                return in.getOrDefault("sapling_type", "oak") + "_sapling";
            }
            case "stone" -> {
                // Types without a polished mapping pass through unchanged; for example, "granite"
                // stays "granite".
                String type = in.getOrDefault("stone_type", "stone");
                return switch (type) {
                    case "granite_smooth" -> "polished_granite";
                    case "diorite_smooth" -> "polished_diorite";
                    case "andesite_smooth" -> "polished_andesite";
                    default -> type;
                };
            }
            case "sand" -> {
                return "red".equals(in.get("sand_type")) ? "red_sand" : "sand";
            }
            case "dirt" -> {
                return "coarse".equals(in.get("dirt_type")) ? "coarse_dirt" : "dirt";
            }
            case "stonebrick" -> {
                String type = in.getOrDefault("stone_brick_type", "default");
                return switch (type) {
                    case "mossy" -> "mossy_stone_bricks";
                    case "cracked" -> "cracked_stone_bricks";
                    case "chiseled" -> "chiseled_stone_bricks";
                    default -> "stone_bricks";
                };
            }
            case "sponge" -> {
                return "wet".equals(in.get("sponge_type")) ? "wet_sponge" : "sponge";
            }
            case "prismarine" -> {
                String type = in.getOrDefault("prismarine_block_type", "default");
                return type.equals("dark") ? "dark_prismarine"
                    : type.equals("bricks") ? "prismarine_bricks" : "prismarine";
            }
            case "quartz_block" -> {
                String type = in.getOrDefault("chisel_type", "default");
                return switch (type) {
                    case "chiseled" -> "chiseled_quartz_block";
                    case "lines" -> "quartz_pillar";
                    case "smooth" -> "smooth_quartz";
                    default -> "quartz_block";
                };
            }
            case "purpur_block" -> {
                return "lines".equals(in.get("chisel_type")) ? "purpur_pillar" : "purpur_block";
            }
            case "sandstone", "red_sandstone" -> {
                String type = in.getOrDefault("sand_stone_type", "default");
                // The base name is kept as a suffix, so red_sandstone with "cut" gives
                // "cut_red_sandstone".
                return switch (type) {
                    case "heiroglyphs" -> "chiseled_" + name;
                    case "cut" -> "cut_" + name;
                    case "smooth" -> "smooth_" + name;
                    default -> name;
                };
            }
            case "red_flower" -> {
                String type = in.getOrDefault("flower_type", "poppy");
                return switch (type) {
                    case "orchid" -> "blue_orchid";
                    case "houstonia" -> "azure_bluet";
                    case "tulip_red" -> "red_tulip";
                    case "tulip_orange" -> "orange_tulip";
                    case "tulip_white" -> "white_tulip";
                    case "tulip_pink" -> "pink_tulip";
                    case "oxeye" -> "oxeye_daisy";
                    default -> type;
                };
            }
            case "double_plant" -> {
                String type = in.getOrDefault("double_plant_type", "sunflower");
                return switch (type) {
                    case "syringa" -> "lilac";
                    case "grass" -> "tall_grass";
                    case "fern" -> "large_fern";
                    case "rose" -> "rose_bush";
                    case "paeonia" -> "peony";
                    default -> type;
                };
            }
            case "tallgrass" -> {
                // Any value other than "fern", including a missing one, gives short_grass.
                return "fern".equals(in.get("tall_grass_type")) ? "fern" : "short_grass";
            }
            case "seagrass" -> {
                String type = in.getOrDefault("sea_grass_type", "default");
                // A value such as "double_top" gives tall_seagrass with half=upper, and any other
                // "double" value gives half=lower.
                if (type.startsWith("double")) {
                    out.put("half", type.endsWith("top") ? "upper" : "lower");
                    return "tall_seagrass";
                }
                return "seagrass";
            }
            case "coral_block" -> {
                // For example, coral_color "red" with dead_bit 1 gives "dead_fire_coral_block".
                String coral = coralName(in.getOrDefault("coral_color", "blue"));
                return (bit(in, "dead_bit") ? "dead_" : "") + coral + "_coral_block";
            }
            case "monster_egg" -> {
                String type = in.getOrDefault("monster_egg_stone_type", "stone");
                return switch (type) {
                    case "cobblestone" -> "infested_cobblestone";
                    case "stone_brick" -> "infested_stone_bricks";
                    case "mossy_stone_brick" -> "infested_mossy_stone_bricks";
                    case "cracked_stone_brick" -> "infested_cracked_stone_bricks";
                    case "chiseled_stone_brick" -> "infested_chiseled_stone_bricks";
                    default -> "infested_stone";
                };
            }
            case "anvil" -> {
                String damage = in.getOrDefault("damage", "undamaged");
                return damage.equals("slightly_damaged") ? "chipped_anvil"
                    : damage.equals("very_damaged") ? "damaged_anvil" : "anvil";
            }
            case "cobblestone_wall" -> {
                String type = in.getOrDefault("wall_block_type", "cobblestone");
                // For example, "end_brick" gives "end_stone_brick_wall", while "mossy_cobblestone"
                // gives "mossy_cobblestone_wall".
                return (type.equals("end_brick") ? "end_stone_brick" : type) + "_wall";
            }
            case "stone_slab", "stone_slab2", "stone_slab3", "stone_slab4",
                "double_stone_slab", "double_stone_slab2", "double_stone_slab3", "double_stone_slab4" -> {
                String type = null;
                // All four type keys are checked, and the last one present wins.
                for (String key : new String[] {"stone_slab_type", "stone_slab_type_2", "stone_slab_type_3", "stone_slab_type_4"}) {
                    if (in.containsKey(key)) type = in.get(key);
                }
                // With no type state the name is returned unchanged. A name like
                // "double_stone_slab" is then rewritten by the double-prefix rule in toJavaKey.
                if (type == null) return name;
                if (name.startsWith("double_")) out.put("type", "double");
                // For example, "prismarine_dark" gives dark_prismarine_slab, and "brick" falls
                // back to "brick_slab".
                return SLAB_TYPES.getOrDefault(type, type + "_slab");
            }
            case "cauldron" -> {
                int fill = number(in, "fill_level", 0);
                // A fill level of zero or less, or one that cannot be parsed, gives an empty
                // cauldron; the lava cauldron gets no level either.
                if (fill <= 0) return "cauldron";
                String liquid = in.getOrDefault("cauldron_liquid", "water");
                if (liquid.equals("lava")) return "lava_cauldron";
                // The level is (fill + 1) / 2 clamped to 1..3, so fill 1 gives 1, fill 3 gives 2
                // and fill 6 gives 3.
                out.put("level", String.valueOf(Math.max(1, Math.min(3, (fill + 1) / 2))));
                return liquid.equals("powder_snow") ? "powder_snow_cauldron" : "water_cauldron";
            }
            default -> {
                if (name.startsWith("light_block_")) {
                    // For example, "light_block_7" gives light with level=7. The suffix is copied
                    // as text, and toJavaKey's registry check drops it if it is not a valid level.
                    out.put("level", name.substring("light_block_".length()));
                    return "light";
                }
                return name;
            }
        }
    }

    private static String coralName(String color) {
        return switch (color) {
            case "pink" -> "brain";
            case "purple" -> "bubble";
            case "red" -> "fire";
            case "yellow" -> "horn";
            // Any colour without a case, including the default "blue", maps to tube.
            default -> "tube";
        };
    }

    /**
     * Translates Bedrock state keys into Java property names in out. Later puts overwrite earlier
     * ones, so statement order sets priority. Among the facing sources, the last one present wins:
     * block_face over facing_direction over cardinal_direction, and the numeric forms after those.
     */
    private static void translateStates(String originalName, String name, Map<String, String> in, Map<String, String> out) {
        // Only lowercased, not stripped of its namespace; the endsWith checks below work either
        // way.
        String original = originalName == null ? "" : originalName.toLowerCase(Locale.ROOT);

        if (in.containsKey("pillar_axis")) out.put("axis", in.get("pillar_axis"));
        if (in.containsKey("minecraft:cardinal_direction")) out.put("facing", in.get("minecraft:cardinal_direction"));
        if (in.containsKey("minecraft:facing_direction")) out.put("facing", in.get("minecraft:facing_direction"));
        if (in.containsKey("minecraft:block_face")) out.put("facing", in.get("minecraft:block_face"));
        if (in.containsKey("weirdo_direction")) put(out, "facing", pick(STAIRS_DIRECTION, number(in, "weirdo_direction", -1)));
        if (in.containsKey("direction")) {
            int value = number(in, "direction", -1);
            // "_trapdoor" does not end with "_door", so trapdoors get their own table rather than
            // the door table.
            String[] table = name.endsWith("_door") ? DOOR_DIRECTION
                : name.endsWith("_trapdoor") ? TRAPDOOR_DIRECTION : DIRECTION4;
            put(out, "facing", pick(table, value));
        }
        if (in.containsKey("facing_direction")) {
            int value = number(in, "facing_direction", -1);
            if (name.endsWith("_button")) {
                // Buttons: 0 means ceiling and 1 means floor. Values 2 to 5 mean wall, with facing
                // taken from FACING6; for example, 3 gives wall facing south.
                if (value == 0) out.put("face", "ceiling");
                else if (value == 1) out.put("face", "floor");
                else {
                    out.put("face", "wall");
                    put(out, "facing", pick(FACING6, value));
                }
            } else put(out, "facing", pick(FACING6, value));
        }

        if (in.containsKey("upside_down_bit")) out.put("half", bit(in, "upside_down_bit") ? "top" : "bottom");
        // putIfAbsent keeps a type=double already set by legacyVariant rather than replacing it
        // with top or bottom.
        if (in.containsKey("minecraft:vertical_half")) out.putIfAbsent("type", in.get("minecraft:vertical_half"));
        if (in.containsKey("top_slot_bit")) out.putIfAbsent("type", bit(in, "top_slot_bit") ? "top" : "bottom");
        // Also writes "half", so for blocks that carry both bits it overrides the value from
        // upside_down_bit.
        if (in.containsKey("upper_block_bit")) out.put("half", bit(in, "upper_block_bit") ? "upper" : "lower");
        // Each pair writes "true" or "false" only when the Bedrock key is present. Several sources
        // target powered, and the later one wins.
        bit(in, "open_bit", out, "open");
        bit(in, "powered_bit", out, "powered");
        bit(in, "in_wall_bit", out, "in_wall");
        bit(in, "occupied_bit", out, "occupied");
        bit(in, "persistent_bit", out, "persistent");
        bit(in, "attached_bit", out, "attached");
        bit(in, "button_pressed_bit", out, "powered");
        bit(in, "rail_data_bit", out, "powered");
        bit(in, "end_portal_eye_bit", out, "eye");
        bit(in, "triggered_bit", out, "triggered");
        bit(in, "conditional_bit", out, "conditional");
        bit(in, "disarmed_bit", out, "disarmed");
        bit(in, "explode_bit", out, "unstable");
        bit(in, "output_lit_bit", out, "powered");
        bit(in, "hanging", out, "hanging");
        bit(in, "lit", out, "lit");
        bit(in, "crafting", out, "crafting");
        bit(in, "can_summon", out, "can_summon");
        if (in.containsKey("door_hinge_bit")) out.put("hinge", bit(in, "door_hinge_bit") ? "right" : "left");
        if (in.containsKey("head_piece_bit")) out.put("part", bit(in, "head_piece_bit") ? "head" : "foot");
        if (in.containsKey("output_subtract_bit")) out.put("mode", bit(in, "output_subtract_bit") ? "subtract" : "compare");
        // These mappings are inverted: a set toggle_bit disables the hopper, and extinguished
        // overrides any lit value written above.
        if (in.containsKey("toggle_bit") && name.equals("hopper")) out.put("enabled", bit(in, "toggle_bit") ? "false" : "true");
        if (in.containsKey("extinguished")) out.put("lit", bit(in, "extinguished") ? "false" : "true");

        // The offset is added to the parsed value, so repeater_delay 0 gives delay 1 and height 0
        // gives layers 1. Values that cannot be parsed are skipped.
        num(in, "age", out, "age", 0);
        num(in, "growth", out, "age", 0);
        num(in, "kelp_age", out, "age", 0);
        num(in, "growing_plant_age", out, "age", 0);
        num(in, "weeping_vines_age", out, "age", 0);
        num(in, "twisting_vines_age", out, "age", 0);
        num(in, "propagule_stage", out, "age", 0);
        num(in, "redstone_signal", out, "power", 0);
        num(in, "ground_sign_direction", out, "rotation", 0);
        num(in, "repeater_delay", out, "delay", 1);
        num(in, "candles", out, "candles", 1);
        num(in, "cluster_count", out, "pickles", 1);
        num(in, "height", out, "layers", 1);
        num(in, "bite_counter", out, "bites", 0);
        num(in, "honey_level", out, "honey_level", 0);
        num(in, "respawn_anchor_charge", out, "charges", 0);
        num(in, "moisturized_amount", out, "moisture", 0);
        num(in, "composter_fill_level", out, "level", 0);
        num(in, "brushed_progress", out, "dusted", 0);
        num(in, "light_level", out, "level", 0);
        // Limited to the two fluids so that other blocks keep their level from the sources above.
        if (name.equals("water") || name.equals("lava")) num(in, "liquid_depth", out, "level", 0);

        if (in.containsKey("rail_direction")) put(out, "shape", pick(RAIL_SHAPE, number(in, "rail_direction", -1)));

        for (String direction : new String[] {"north", "east", "south", "west"}) {
            String value = in.get("wall_connection_type_" + direction);
            // "short" becomes "low", and any other value, such as "tall", is copied as is.
            if (value != null) out.put(direction, value.equals("short") ? "low" : value);
        }
        if (in.containsKey("wall_post_bit")) out.put("up", bit(in, "wall_post_bit") ? "true" : "false");
        if (in.containsKey("vine_direction_bits")) {
            // One bit per side; for example, 5 sets south and north true and west and east false.
            int bits = number(in, "vine_direction_bits", 0);
            out.put("south", flag(bits, 1));
            out.put("west", flag(bits, 2));
            out.put("north", flag(bits, 4));
            out.put("east", flag(bits, 8));
        }
        if (in.containsKey("multi_face_direction_bits")) {
            // Six bits cover down, up, south, west, north and east in that order; for example, 34
            // sets only up and east.
            int bits = number(in, "multi_face_direction_bits", 0);
            out.put("down", flag(bits, 1));
            out.put("up", flag(bits, 2));
            out.put("south", flag(bits, 4));
            out.put("west", flag(bits, 8));
            out.put("north", flag(bits, 16));
            out.put("east", flag(bits, 32));
        }

        if (in.containsKey("lever_direction")) {
            String lever = in.get("lever_direction");
            // Four combined values map to ceiling or floor. Any other value is taken as a wall
            // facing.
            switch (lever) {
                case "down_east_west" -> { out.put("face", "ceiling"); out.put("facing", "east"); }
                case "down_north_south" -> { out.put("face", "ceiling"); out.put("facing", "north"); }
                case "up_east_west" -> { out.put("face", "floor"); out.put("facing", "east"); }
                case "up_north_south" -> { out.put("face", "floor"); out.put("facing", "north"); }
                default -> { out.put("face", "wall"); out.put("facing", lever); }
            }
            // For levers, open_bit means powered, so the "open" written earlier is removed.
            bit(in, "open_bit", out, "powered");
            out.remove("open");
        }
        if (in.containsKey("bamboo_leaf_size")) {
            String size = in.get("bamboo_leaf_size");
            out.put("leaves", size.startsWith("small") ? "small" : size.startsWith("large") ? "large" : "none");
        }
        if (in.containsKey("bamboo_stalk_thickness")) out.put("age", "thick".equals(in.get("bamboo_stalk_thickness")) ? "1" : "0");
        if (in.containsKey("dripstone_thickness")) {
            String thickness = in.get("dripstone_thickness");
            out.put("thickness", thickness.equals("merge") ? "tip_merge" : thickness);
            // Dripstone reuses the "hanging" state for vertical_direction, so the "hanging"
            // property copied earlier is removed.
            out.put("vertical_direction", bit(in, "hanging") ? "down" : "up");
            out.remove("hanging");
        }
        if (in.containsKey("turtle_egg_count")) {
            String eggs = in.get("turtle_egg_count");
            // Matched by prefix, so any value not starting with two, three or four counts as one
            // egg.
            out.put("eggs", eggs.startsWith("four") ? "4" : eggs.startsWith("three") ? "3" : eggs.startsWith("two") ? "2" : "1");
        }
        if (in.containsKey("cracked_state")) {
            String state = in.get("cracked_state");
            out.put("hatch", state.equals("max_cracked") ? "2" : state.equals("cracked") ? "1" : "0");
        }
        // On a sea pickle, dead_bit is the inverse of waterlogged.
        if (in.containsKey("dead_bit") && name.equals("sea_pickle")) out.put("waterlogged", bit(in, "dead_bit") ? "false" : "true");
        if (in.containsKey("big_dripleaf_tilt")) {
            String tilt = in.get("big_dripleaf_tilt");
            out.put("tilt", tilt.equals("partial_tilt") ? "partial" : tilt.equals("full_tilt") ? "full" : tilt);
        }
        if (in.containsKey("attachment")) {
            String value = in.get("attachment");
            out.put("attachment", switch (value) {
                case "standing" -> "floor";
                case "hanging" -> "ceiling";
                case "side" -> "single_wall";
                case "multiple" -> "double_wall";
                default -> value;
            });
        }
        if (in.containsKey("sculk_sensor_phase")) {
            int phase = number(in, "sculk_sensor_phase", 0);
            // 1 means active, 2 means cooldown, and anything else, including an unparsable value,
            // means inactive.
            out.put("sculk_sensor_phase", phase == 1 ? "active" : phase == 2 ? "cooldown" : "inactive");
        }
        if (in.containsKey("orientation")) out.put("orientation", in.get("orientation"));

        // Bedrock expresses several lit variants as different identifiers.
        if (original.endsWith("lit_redstone_lamp") || original.endsWith("lit_furnace")
            || original.endsWith("lit_smoker") || original.endsWith("lit_blast_furnace")
            || original.endsWith("lit_redstone_ore") || original.endsWith("lit_deepslate_redstone_ore")) {
            out.put("lit", "true");
        } else if (original.endsWith("unlit_redstone_torch")) {
            out.put("lit", "false");
        } else if ((original.endsWith("powered_repeater") && !original.endsWith("unpowered_repeater"))
            || (original.endsWith("powered_comparator") && !original.endsWith("unpowered_comparator"))) {
            // The negative test is needed because "unpowered_repeater" and "unpowered_comparator"
            // also end with the powered suffix; those get no powered value here. Only one branch
            // of this chain applies to any name.
            out.put("powered", "true");
        } else if (original.endsWith("daylight_detector_inverted")) {
            out.put("inverted", "true");
        } else if (original.endsWith("sticky_piston_arm_collision")) {
            // The arm of a sticky piston is a piston_head with type=sticky.
            out.put("type", "sticky");
        } else if (original.endsWith("_with_berries")) {
            out.put("berries", "true");
        }
    }

    /**
     * Chooses wall or stem variants whose Java name depends on a state. It may also set facing in
     * out.
     */
    private static String stateDependentName(String name, Map<String, String> in, Map<String, String> out) {
        if (in.containsKey("torch_facing_direction")
            && (name.equals("torch") || name.equals("redstone_torch") || name.equals("soul_torch") || name.equals("copper_torch"))) {
            String direction = in.get("torch_facing_direction");
            // "top" and "unknown" keep the standing torch. Any other direction gives a wall torch;
            // for example, soul_torch with "north" gives soul_wall_torch facing north.
            if (direction.equals("top") || direction.equals("unknown")) return name;
            out.put("facing", direction);
            return name.equals("redstone_torch") ? "redstone_wall_torch" : name.replace("torch", "wall_torch");
        }
        // Only an explicit head bit of false switches to the stem; a missing key keeps
        // big_dripleaf.
        if (name.equals("big_dripleaf") && in.containsKey("big_dripleaf_head") && !bit(in, "big_dripleaf_head")) {
            return "big_dripleaf_stem";
        }

        // facing_direction 2 to 5 means wall-mounted. A missing or unparsable value defaults to 1
        // and stays floor-standing. piston_head is excluded because it also ends with "_head". For
        // example, skeleton_skull with 3 gives skeleton_wall_skull.
        boolean attached = in.containsKey("facing_direction") && number(in, "facing_direction", 1) > 1;
        if (attached && !name.equals("piston_head") && (name.endsWith("_skull") || name.endsWith("_head"))) {
            return name.endsWith("_skull")
                ? name.replace("_skull", "_wall_skull") : name.replace("_head", "_wall_head");
        }
        // Only an explicit hanging=false selects the wall form; a missing key keeps the ceiling
        // sign.
        if (name.endsWith("_hanging_sign") && in.containsKey("hanging") && !bit(in, "hanging")) {
            return name.replace("_hanging_sign", "_wall_hanging_sign");
        }
        return name;
    }

    private static void put(Map<String, String> out, String key, String value) {
        // Lets callers pass pick's result directly, so an out-of-range index writes nothing.
        if (value != null) out.put(key, value);
    }

    private static void bit(Map<String, String> in, String source, Map<String, String> out, String target) {
        // Overload that copies a present boolean state as "true" or "false" under a new name.
        if (in.containsKey(source)) out.put(target, bit(in, source) ? "true" : "false");
    }

    private static void num(Map<String, String> in, String source, Map<String, String> out, String target, int offset) {
        if (in.containsKey(source)) {
            // Integer.MIN_VALUE marks a value that cannot be parsed, so nothing is written for it.
            int value = number(in, source, Integer.MIN_VALUE);
            if (value != Integer.MIN_VALUE) out.put(target, String.valueOf(value + offset));
        }
    }

    private static String flag(int bits, int mask) {
        // For example, bits 5 with mask 4 gives "true", and with mask 2 gives "false".
        return (bits & mask) != 0 ? "true" : "false";
    }
}
