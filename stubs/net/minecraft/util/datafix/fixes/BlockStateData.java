// Stand-in for Minecraft's BlockStateData: the flattening table from legacy numeric id (id << 4 | meta) to block state.
package net.minecraft.util.datafix.fixes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a legacy block number, packed as id << 4 | meta, to a Name/Properties record. The table is
 * built once in the static block as "minecraft:name[key=value,...]" strings, and each lookup
 * splits one of these strings into the record. It covers only a few dozen ids: stone, dirt,
 * planks, fluids, wool, logs, torches, oak stairs, chests, furnaces, stone bricks and wooden
 * slabs. So id 14 (packed 224) comes back as air, where the game's far larger table gives gold
 * ore.
 */
public final class BlockStateData {
    private static final Map<Integer, String> STATES = new HashMap<>();
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak"};
    private static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime",
        "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    /** Legacy stairs facing by meta & 3, and chest/furnace facing by meta 2..5. */
    private static final String[] STAIRS_FACING = {"east", "west", "south", "north"};
    private static final String[] CONTAINER_FACING = {"north", "north", "north", "south", "west", "east"};

    static {
        put(0, 0, "air");
        String[] stones = {"stone", "granite", "polished_granite", "diorite", "polished_diorite", "andesite",
            "polished_andesite"};
        for (int meta = 0; meta < stones.length; meta++) {
            put(1, meta, stones[meta]);
        }
        put(2, 0, "grass_block[snowy=false]");
        put(3, 0, "dirt");
        put(3, 1, "coarse_dirt");
        put(3, 2, "podzol[snowy=false]");
        put(4, 0, "cobblestone");
        for (int meta = 0; meta < WOODS.length; meta++) {
            put(5, meta, WOODS[meta] + "_planks");
        }
        put(7, 0, "bedrock");
        for (int meta = 0; meta < 16; meta++) {
            put(8, meta, "water[level=" + meta + "]");
            put(9, meta, "water[level=" + meta + "]");
            put(10, meta, "lava[level=" + meta + "]");
            put(11, meta, "lava[level=" + meta + "]");
            put(35, meta, COLORS[meta] + "_wool");
        }
        put(12, 0, "sand");
        put(12, 1, "red_sand");
        put(13, 0, "gravel");
        String[] axes = {"y", "x", "z"};
        for (int meta = 0; meta < 16; meta++) {
            String wood = WOODS[meta & 3];
            put(17, meta, meta >> 2 == 3 ? wood + "_wood[axis=y]" : wood + "_log[axis=" + axes[meta >> 2] + "]");
        }
        put(20, 0, "glass");
        put(41, 0, "gold_block");
        put(42, 0, "iron_block");
        put(45, 0, "bricks");
        put(50, 0, "torch");
        put(50, 5, "torch");
        for (int meta = 1; meta <= 4; meta++) {
            put(50, meta, "wall_torch[facing=" + new String[] {"east", "west", "south", "north"}[meta - 1] + "]");
        }
        for (int meta = 0; meta < 8; meta++) {
            put(53, meta, "oak_stairs[facing=" + STAIRS_FACING[meta & 3] + ",half=" + (meta < 4 ? "bottom" : "top")
                    + ",shape=straight,waterlogged=false]");
        }
        for (int meta = 0; meta < CONTAINER_FACING.length; meta++) {
            String facing = CONTAINER_FACING[meta];
            put(54, meta, "chest[facing=" + facing + ",type=single,waterlogged=false]");
            put(61, meta, "furnace[facing=" + facing + ",lit=false]");
            put(62, meta, "furnace[facing=" + facing + ",lit=true]");
        }
        put(98, 0, "stone_bricks");
        put(98, 1, "mossy_stone_bricks");
        put(98, 2, "cracked_stone_bricks");
        put(98, 3, "chiseled_stone_bricks");
        for (int meta = 0; meta < WOODS.length; meta++) {
            put(125, meta, WOODS[meta] + "_slab[type=double,waterlogged=false]");
            put(126, meta, WOODS[meta] + "_slab[type=bottom,waterlogged=false]");
            put(126, meta | 8, WOODS[meta] + "_slab[type=top,waterlogged=false]");
        }
    }

    private BlockStateData() {
    }

    private static void put(int id, int meta, String state) {
        STATES.put(id << 4 | meta, "minecraft:" + state);
    }

    /**
     * The flattened state of a legacy id packed as {@code id << 4 | meta}, as a {Name, Properties}
     * record; an unknown meta falls back to the id's meta 0, an unknown id to air.
     */
    public static Dynamic<?> getTag(int packed) {
        String state = STATES.get(packed);
        if (state == null) {
            state = STATES.getOrDefault(packed & ~0xF, "minecraft:air");
        }
        int bracket = state.indexOf('[');
        JsonObject tag = new JsonObject();
        tag.addProperty("Name", bracket < 0 ? state : state.substring(0, bracket));
        if (bracket >= 0) {
            JsonObject properties = new JsonObject();
            for (String pair : state.substring(bracket + 1, state.length() - 1).split(",")) {
                int eq = pair.indexOf('=');
                properties.addProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
            tag.add("Properties", properties);
        }
        return new Dynamic<JsonElement>(JsonOps.INSTANCE, tag);
    }
}
