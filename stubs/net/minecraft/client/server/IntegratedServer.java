// Stand-in for Minecraft's IntegratedServer: runs the few server commands a test world needs, on the client's level.
package net.minecraft.client.server;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class IntegratedServer {
    private static final int FILL_LIMIT = 32768;
    private final Minecraft minecraft;
    private final ClientLevel level;
    private long dayTime;

    public IntegratedServer(Minecraft minecraft, ClientLevel level) {
        this.minecraft = minecraft;
        this.level = level;
    }

    /** Runs a command line (no leading slash): setblock, fill, tp/teleport, give, time, weather. */
    public void handleCommand(String command) {
        String[] args = command.trim().split("\\s+");
        try {
            // Only these command names are known here; any other command the game would accept
            // ends in the unknown-command message.
            switch (args[0]) {
                case "setblock" -> setblock(args);
                case "fill" -> fill(args);
                case "tp", "teleport" -> teleport(args);
                case "give" -> give(args);
                case "time" -> feedback(time(args));
                case "weather" -> feedback(weather(args));
                default -> throw new CommandException("Unknown command: " + args[0]);
            }
        } catch (CommandException e) {
            minecraft.gui.getChat().addClientSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }

    private void setblock(String[] args) {
        need(args, 5, "setblock <x> <y> <z> <block>");
        BlockPos pos = blockPos(args, 1);
        BlockState state = parseBlock(args[4]);
        if (level.getBlockState(pos) == state) {
            throw new CommandException("Could not set the block");
        }
        level.setBlock(pos, state, 3);
        feedback("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
    }

    private void fill(String[] args) {
        need(args, 8, "fill <x1> <y1> <z1> <x2> <y2> <z2> <block>");
        BlockPos a = blockPos(args, 1);
        BlockPos b = blockPos(args, 4);
        BlockState state = parseBlock(args[7]);
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > FILL_LIMIT) {
            throw new CommandException("Too many blocks in the specified area (maximum " + FILL_LIMIT + ", specified " + volume + ")");
        }
        int changed = 0;
        for (int y = y0; y <= y1; y++) {
            for (int z = z0; z <= z1; z++) {
                for (int x = x0; x <= x1; x++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockState(pos) != state) {
                        level.setBlock(pos, state, 3);
                        changed++;
                    }
                }
            }
        }
        if (changed == 0) {
            throw new CommandException("No blocks were filled");
        }
        feedback("Successfully filled " + changed + " block(s)");
    }

    /** {@code tp [@s] x y z [facing x y z | yaw pitch]}; whole x and z are centred on the block. */
    private void teleport(String[] args) {
        LocalPlayer player = minecraft.player;
        int i = 1;
        // Any selector starting with @, and the player's own name, are taken to mean the local
        // player, unlike the game, which resolves selectors such as @a or @e to every matching
        // entity.
        if (args.length > 1 && (args[1].startsWith("@") || args[1].equals(player.getName().getString()))) {
            i = 2;
        }
        need(args, i + 3, "tp [<target>] <x> <y> <z> [facing <x> <y> <z>]");
        double x = coordinate(args[i], player.getX(), true);
        double y = coordinate(args[i + 1], player.getY(), false);
        double z = coordinate(args[i + 2], player.getZ(), true);
        player.setPos(x, y, z);
        if (args.length > i + 3 && args[i + 3].equals("facing")) {
            need(args, i + 7, "tp [<target>] <x> <y> <z> facing <x> <y> <z>");
            double dx = coordinate(args[i + 4], x, true) - x;
            double dy = coordinate(args[i + 5], player.getEyeY(), false) - player.getEyeY();
            double dz = coordinate(args[i + 6], z, true) - z;
            player.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
            player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        } else if (args.length > i + 4) {
            player.setYRot((float) coordinate(args[i + 3], player.getYRot(), false));
            player.setXRot((float) coordinate(args[i + 4], player.getXRot(), false));
        }
        player.yRotO = player.getYRot();
        player.xRotO = player.getXRot();
        feedback(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f", player.getName().getString(), x, y, z));
    }

    /** {@code give <target> <item> [count]}: the item goes into the main hand. */
    private void give(String[] args) {
        need(args, 3, "give <target> <item> [<count>]");
        Identifier id = Identifier.tryParse(args[2]);
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty()) {
            throw new CommandException("Unknown item '" + args[2] + "'");
        }
        int count = args.length > 3 ? integer(args[3]) : 1;
        LocalPlayer player = minecraft.player;
        // The target and the count are ignored here: the selected slot is overwritten with a
        // one-item stack, unlike the game's give, which adds count items to the target's
        // inventory.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(item.get()));
        feedback("Gave " + count + " [" + id + "] to " + player.getName().getString());
    }

    /** {@code time set|add|query ...} on the server's day time (nothing in the stand-in's world follows it). */
    private String time(String[] args) {
        need(args, 2, "time (set|add|query) ...");
        if (args[1].equals("query")) {
            return "The time is " + dayTime;
        }
        need(args, 3, "time (set|add) <time>");
        long value = switch (args[2]) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> integer(args[2]);
        };
        dayTime = args[1].equals("add") ? dayTime + value : value;
        return "Set the time to " + dayTime;
    }

    private static String weather(String[] args) {
        need(args, 2, "weather (clear|rain|thunder) [<duration>]");
        // Only a message is made; the level's weather is left unchanged and any duration is
        // ignored, unlike the game's weather command, which changes the weather.
        return switch (args[1]) {
            case "clear" -> "Set the weather to clear";
            case "rain" -> "Set the weather to rain";
            case "thunder" -> "Set the weather to rain & thunder";
            default -> throw new CommandException("Unknown weather '" + args[1] + "'");
        };
    }

    /** Parses {@code id[prop=value,...]}, the namespace defaulting to minecraft. */
    private static BlockState parseBlock(String text) {
        int bracket = text.indexOf('[');
        String idText = bracket < 0 ? text : text.substring(0, bracket);
        Identifier id = Identifier.tryParse(idText);
        Optional<Block> block = id == null ? Optional.empty() : BuiltInRegistries.BLOCK.getOptional(id);
        if (block.isEmpty()) {
            throw new CommandException("Unknown block type '" + idText + "'");
        }
        BlockState state = block.get().defaultBlockState();
        if (bracket >= 0) {
            if (!text.endsWith("]")) {
                throw new CommandException("Expected closing ] for block state properties");
            }
            String body = text.substring(bracket + 1, text.length() - 1);
            for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
                String[] kv = pair.split("=", 2);
                Property<?> property = block.get().getStateDefinition().getProperty(kv[0].trim());
                if (property == null) {
                    throw new CommandException("Block " + id + " does not have property '" + kv[0].trim() + "'");
                }
                state = withValue(state, property, kv.length < 2 ? "" : kv[1].trim(), id);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property,
            String value, Identifier id) {
        Optional<T> parsed = property.getValue(value);
        if (parsed.isEmpty()) {
            throw new CommandException("Block " + id + " does not accept '" + value + "' for " + property.getName() + " property");
        }
        return state.setValue(property, parsed.get());
    }

    private BlockPos blockPos(String[] args, int start) {
        LocalPlayer player = minecraft.player;
        return BlockPos.containing(blockCoordinate(args[start], player.getX()),
                blockCoordinate(args[start + 1], player.getY()), blockCoordinate(args[start + 2], player.getZ()));
    }

    private static double blockCoordinate(String token, double base) {
        return token.startsWith("~") ? coordinate(token, base, false) : integer(token);
    }

    /** A number, or {@code ~}/{@code ~N} relative to {@code base}; whole numbers get +0.5 when centred. */
    private static double coordinate(String token, double base, boolean centre) {
        try {
            if (token.startsWith("~")) {
                return base + (token.length() == 1 ? 0.0 : Double.parseDouble(token.substring(1)));
            }
            double value = Double.parseDouble(token);
            return centre && !token.contains(".") ? value + 0.5 : value;
        } catch (NumberFormatException e) {
            throw new CommandException("Expected a number but found '" + token + "'");
        }
    }

    private static int integer(String token) {
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandException("Expected an integer but found '" + token + "'");
        }
    }

    private static void need(String[] args, int count, String usage) {
        if (args.length < count) {
            throw new CommandException("Incomplete command, usage: " + usage);
        }
    }

    private void feedback(String message) {
        minecraft.gui.getChat().addClientSystemMessage(Component.literal(message));
    }

    private static final class CommandException extends RuntimeException {
        CommandException(String message) {
            super(message);
        }
    }
}
