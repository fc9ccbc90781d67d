/*
 * Builds the Brigadier command trees for selection corners, copying, schematic files, placement
 * editing, layer views and ghost display settings, and registers them on a dispatcher of any
 * source type. Every executing node funnels through run, which looks up the SoldeZo instance and
 * hands it to a lambda or method reference; with no instance the command returns 0 and does
 * nothing. Argument values are read from the command context inside those lambdas. The Minecraft
 * client instance is fetched when a command executes, not when it is registered. Schematic
 * filename suggestions are produced asynchronously and finished on the client thread, while help
 * prints translated lines through the static SoldeZo.info without going through run.
 */
package com.soldezo.command;

import com.soldezo.SoldeZo;
import com.soldezo.placement.LayerRange;
import com.soldezo.schematic.SchematicIO;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * Registers the client commands on a Brigadier dispatcher of any source type.
 * All actions go through to the SoldeZo singleton.
 */
public final class BuilderCommands {

    /**
     * Only static registration helpers live here, so construction is blocked.
     */
    private BuilderCommands() {
    }

    /**
     * Registers eight root literals whose names begin with a slash, so the dispatcher matches
     * input text that starts with that slash, such as /pos1 followed by its arguments. Each root
     * has a distinct name, so the order of these calls does not change which command matches. The
     * explicit <S> on each literal and argument call fixes the source type that Java could not
     * otherwise infer inside these nested builder chains.
     */
    public static <S> void register(CommandDispatcher<S> dispatcher) {
        // The corner numbers 1 and 2 are captured by posCommand's lambdas and passed to setPos
        // unchanged.
        dispatcher.register(posCommand("/pos1", 1));
        dispatcher.register(posCommand("/pos2", 2));
        // Neither command takes arguments, and each runs its action only when the singleton
        // exists; /copy fetches the client instance at execution time.
        dispatcher.register(BuilderCommands.<S>literal("/desel").executes(ctx -> run(SoldeZo::clearSelection)));
        dispatcher.register(BuilderCommands.<S>literal("/copy").executes(ctx -> run(tools -> tools.startCopy(Minecraft.getInstance()))));
        dispatcher.register(schemCommand());
        dispatcher.register(placementCommand());
        dispatcher.register(layerCommand());
        // /builder alone or /builder help prints help, and ghost toggles rendering. brightness
        // takes an integer from 20 to 200 and opacity one from 5 to 100; Brigadier's integer
        // parser rejects values outside those bounds with a syntax error before any action runs,
        // so setGhostBrightness never sees 10 or 250 from this path. reload hands the client to
        // reloadConfig.
        dispatcher.register(
                BuilderCommands.<S>literal("/builder")
                        .executes(ctx -> help())
                        .then(BuilderCommands.<S>literal("help").executes(ctx -> help()))
                        .then(
                                BuilderCommands.<S>literal("ghost")
                                        .executes(ctx -> run(SoldeZo::toggleGhostRendering)))
                        .then(
                                BuilderCommands.<S>literal("brightness")
                                        .then(
                                                BuilderCommands.<S, Integer>argument(
                                                        "percent",
                                                        IntegerArgumentType.integer(
                                                                20,
                                                                200))
                                                        .executes(
                                                                ctx ->
                                                                        run(
                                                                                tools ->
                                                                                        tools.setGhostBrightness(
                                                                                                IntegerArgumentType.getInteger(
                                                                                                        ctx, "percent"))))))
                        .then(
                                BuilderCommands.<S>literal("opacity")
                                        .then(
                                                BuilderCommands.<S, Integer>argument(
                                                        "percent",
                                                        IntegerArgumentType.integer(
                                                                5,
                                                                100))
                                                        .executes(
                                                                ctx ->
                                                                        run(
                                                                                tools ->
                                                                                        tools.setGhostOpacity(
                                                                                                IntegerArgumentType.getInteger(ctx, "percent"))))))
                        .then(
                                BuilderCommands.<S>literal("reload")
                                        .executes(ctx -> run(tools -> tools.reloadConfig(Minecraft.getInstance())))));
    }

    /**
     * Gives call sites a place to state S explicitly, as in BuilderCommands.<S>literal, and
     * otherwise just delegates to Brigadier's factory.
     */
    private static <S> LiteralArgumentBuilder<S> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /**
     * Same as literal but for a typed argument node, where T is the parsed value type, Integer or
     * String in this class.
     */
    private static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Every executing node funnels through here. When SoldeZo.get() returns null the action is
     * skipped and 0 is returned; otherwise the action runs and 1 is returned, whatever it did
     * internally. This keeps each lambda free of its own null check on the instance.
     */
    private static int run(Action action) {
        SoldeZo tools = SoldeZo.get();
        if (tools == null) {
            return 0;
        }
        // An exception from the action propagates out of run, so in that case no result value is
        // returned at all.
        action.run(tools);
        return 1;
    }

    /**
     * Callback that receives the live instance; the lambdas and method references below all fit it
     * because it takes one SoldeZo and returns nothing.
     */
    @FunctionalInterface
    private interface Action {
        void run(SoldeZo tools);
    }

    /**
     * Builds /pos1 or /pos2 with four forms: bare, here, look and three unbounded integers. For
     * example, /pos1 10 64 -5 builds BlockPos (10, 64, -5) and sets corner 1 there. look sets the
     * corner from the raycast alone, so it may pass null when raycastTarget returns null.
     */
    private static <S> LiteralArgumentBuilder<S> posCommand(String name, int corner) {
        return BuilderCommands.<S>literal(name)
                .executes(
                        ctx ->
                                run(
                                        tools -> {
                                            // The client instance is read on each execution
                                            // instead of being captured at registration.
                                            Minecraft minecraft = Minecraft.getInstance();
                                            BlockPos target = tools.raycastTarget(minecraft);
                                            // Falls back to the player's own block position only
                                            // when the raycast yields null and a player exists;
                                            // with neither, target stays null and setPos receives
                                            // null.
                                            if (target == null && minecraft.player != null) {
                                                target = minecraft.player.blockPosition();
                                            }
                                            tools.setPos(corner, target);
                                        }))
                .then(
                        BuilderCommands.<S>literal("here")
                                .executes(
                                        ctx ->
                                                run(
                                                        tools -> {
                                                            Minecraft minecraft = Minecraft.getInstance();
                                                            // here ignores the raycast entirely; with no player
                                                            // it still calls setPos, passing null rather than
                                                            // skipping the call.
                                                            tools.setPos(
                                                                    corner,
                                                                    minecraft.player == null
                                                                            ? null
                                                                            : minecraft.player.blockPosition());
                                                        })))
                .then(
                        BuilderCommands.<S>literal("look")
                                .executes(
                                        ctx ->
                                                run(
                                                        tools ->
                                                                tools.setPos(
                                                                        corner, tools.raycastTarget(Minecraft.getInstance())))))
                .then(
                        BuilderCommands.<S, Integer>argument("x", IntegerArgumentType.integer())
                                .then(
                                        BuilderCommands.<S, Integer>argument("y", IntegerArgumentType.integer())
                                                .then(
                                                        BuilderCommands.<S, Integer>argument("z", IntegerArgumentType.integer())
                                                                .executes(
                                                                        ctx ->
                                                                                run(
                                                                                        tools ->
                                                                                                tools.setPos(
                                                                                                        corner,
                                                                                                        new BlockPos(
                                                                                                                IntegerArgumentType.getInteger(
                                                                                                                        ctx, "x"),
                                                                                                                IntegerArgumentType.getInteger(ctx, "y"),
                                                                                                                IntegerArgumentType.getInteger(ctx, "z"))))))));
    }

    /**
     * Builds /schem: save and load each take a filename that uses the shared suggestion provider,
     * and list takes nothing.
     */
    private static <S> LiteralArgumentBuilder<S> schemCommand() {
        // Suggests schematic names from io().list(). The matching and builder calls run in
        // thenApplyAsync with the Minecraft instance as the Executor, so they happen on the client
        // thread once the list future completes.
        SuggestionProvider<S> files =
                (ctx, builder) -> {
                    SoldeZo tools = SoldeZo.get();
                    // Without the singleton, an empty, already completed suggestion set is
                    // returned.
                    if (tools == null) {
                        return builder.buildFuture();
                    }
                    // Read before the async stage so the lowercase typed prefix is fixed; it is
                    // compared with both the lowercase raw name and the lowercase quoted form.
                    String remaining = builder.getRemainingLowerCase();
                    return tools
                            .io()
                            .list()
                            .thenApplyAsync(
                                    names -> {
                                        for (String name : names) {
                                            // A name is offered in the form the parser will
                                            // accept, and it matches whether or not the player
                                            // started typing with a quote. For the name my house
                                            // the suggestion is the quoted form. A typed prefix my
                                            // matches it through the raw name, and a typed opening
                                            // quote plus my matches it through the quoted form.
                                            String suggestion = quoteIfNeeded(name);
                                            if (suggestion.toLowerCase(Locale.ROOT).startsWith(remaining)
                                                    || name.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                                                builder.suggest(suggestion);
                                            }
                                        }
                                        // Built once after every name has been checked, so the
                                        // result holds all matching suggestions collected in this
                                        // stage.
                                        return builder.build();
                                    },
                                    Minecraft.getInstance());
                };
        // save with a bare filename passes null as the format, leaving the choice to
        // saveClipboard; the schem, litematic and nbt words pick SchematicIO.Format values
        // explicitly. StringArgumentType.string accepts one unquoted word or a quoted string,
        // which is why suggestions are quoted when needed. The save, load and list actions each
        // receive the client instance fetched at execution time.
        return BuilderCommands.<S>literal("/schem")
                .then(
                        BuilderCommands.<S>literal("save")
                                .then(
                                        BuilderCommands.<S, String>argument("filename", StringArgumentType.string())
                                                .suggests(files)
                                                .executes(
                                                        ctx ->
                                                                run(
                                                                        tools ->
                                                                                tools.saveClipboard(
                                                                                        Minecraft.getInstance(),
                                                                                        StringArgumentType.getString(ctx, "filename"),
                                                                                        null)))
                                                .then(
                                                        BuilderCommands.<S>literal("schem")
                                                                .executes(
                                                                        ctx ->
                                                                                run(
                                                                                        tools ->
                                                                                                tools.saveClipboard(
                                                                                                        Minecraft.getInstance(),
                                                                                                        StringArgumentType.getString(ctx, "filename"),
                                                                                                        SchematicIO.Format.SCHEM))))
                                                .then(
                                                        BuilderCommands.<S>literal("litematic")
                                                                .executes(
                                                                        ctx ->
                                                                                run(
                                                                                        tools ->
                                                                                                tools.saveClipboard(
                                                                                                        Minecraft.getInstance(),
                                                                                                        StringArgumentType.getString(ctx, "filename"),
                                                                                                        SchematicIO.Format.LITEMATIC))))
                                                .then(
                                                        BuilderCommands.<S>literal("nbt")
                                                                .executes(
                                                                        ctx ->
                                                                                run(
                                                                                        tools ->
                                                                                                tools.saveClipboard(
                                                                                                        Minecraft.getInstance(),
                                                                                                        StringArgumentType.getString(ctx, "filename"),
                                                                                                        SchematicIO.Format.NBT))))))
                .then(
                        BuilderCommands.<S>literal("load")
                                .then(
                                        BuilderCommands.<S, String>argument("filename", StringArgumentType.string())
                                                .suggests(files)
                                                .executes(
                                                        ctx ->
                                                                run(
                                                                        tools ->
                                                                                tools.loadSchematic(
                                                                                        Minecraft.getInstance(),
                                                                                        StringArgumentType.getString(ctx, "filename"))))))
                .then(BuilderCommands.<S>literal("list").executes(ctx -> run(tools -> tools.listSchematics(Minecraft.getInstance()))));
    }

    /** Wraps a file name in quotes when it holds characters unquoted arguments cannot. */
    private static String quoteIfNeeded(String name) {
        // The first character that Brigadier's StringReader does not allow in unquoted strings
        // causes the whole name to be quoted; the characters after it are not checked.
        for (int i = 0; i < name.length(); i++) {
            if (!StringReader.isAllowedInUnquotedString(name.charAt(i))) {
                // Backslashes are escaped before quotes. In the other order, the backslash added
                // before each quote would itself be doubled, and the quote would then end the
                // string early. A name a\b becomes "a\\b" and a"b becomes "a\"b".
                return "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            }
        }
        // No disallowed character was found, for example in castle_v2, so the name is used as is.
        return name;
    }

    /**
     * Builds /placement: the bare command and info both run placementInfo, place hands the client
     * to placeClipboard, and remove calls removePlacement. rotate alone turns clockwise 90 degrees
     * like cw, while ccw and 180 use the other Rotation constants. mirror x maps to
     * Mirror.FRONT_BACK, z to Mirror.LEFT_RIGHT and none to Mirror.NONE. move dx dy dz takes
     * unbounded integers, so move 0 -3 0 passes (0, -3, 0) to movePlacementBy.
     */
    private static <S> LiteralArgumentBuilder<S> placementCommand() {
        return BuilderCommands.<S>literal("/placement")
                .executes(ctx -> run(SoldeZo::placementInfo))
                .then(
                        BuilderCommands.<S>literal("place")
                                .executes(ctx -> run(tools -> tools.placeClipboard(Minecraft.getInstance()))))
                .then(BuilderCommands.<S>literal("remove").executes(ctx -> run(SoldeZo::removePlacement)))
                .then(BuilderCommands.<S>literal("info").executes(ctx -> run(SoldeZo::placementInfo)))
                .then(
                        BuilderCommands.<S>literal("move")
                                .then(
                                        BuilderCommands.<S>literal("here")
                                                .executes(
                                                        ctx ->
                                                                run(
                                                                        tools -> {
                                                                            // move here needs the player's block position. With
                                                                            // no player nothing is called, yet run still returns
                                                                            // 1, unlike the pos here form, which passes null.
                                                                            Minecraft minecraft = Minecraft.getInstance();
                                                                            if (minecraft.player != null) {
                                                                                tools.movePlacementTo(minecraft.player.blockPosition());
                                                                            }
                                                                        })))
                                .then(
                                        BuilderCommands.<S, Integer>argument("dx", IntegerArgumentType.integer())
                                                .then(
                                                        BuilderCommands.<S, Integer>argument("dy", IntegerArgumentType.integer())
                                                                .then(
                                                                        BuilderCommands.<S, Integer>argument("dz", IntegerArgumentType.integer())
                                                                                .executes(
                                                                                        ctx ->
                                                                                                run(
                                                                                                        tools ->
                                                                                                                tools.movePlacementBy(
                                                                                                                        IntegerArgumentType.getInteger(ctx, "dx"),
                                                                                                                        IntegerArgumentType.getInteger(ctx, "dy"),
                                                                                                                        IntegerArgumentType.getInteger(ctx, "dz"))))))))
                .then(
                        BuilderCommands.<S>literal("rotate")
                                .executes(
                                        ctx -> run(tools -> tools.rotatePlacement(Rotation.CLOCKWISE_90)))
                                .then(
                                        BuilderCommands.<S>literal("cw")
                                                .executes(
                                                        ctx -> run(tools -> tools.rotatePlacement(Rotation.CLOCKWISE_90))))
                                .then(
                                        BuilderCommands.<S>literal("ccw")
                                                .executes(
                                                        ctx ->
                                                                run(tools -> tools.rotatePlacement(Rotation.COUNTERCLOCKWISE_90))))
                                .then(
                                        BuilderCommands.<S>literal("180")
                                                .executes(
                                                        ctx -> run(tools -> tools.rotatePlacement(Rotation.CLOCKWISE_180)))))
                .then(
                        BuilderCommands.<S>literal("mirror")
                                .then(
                                        BuilderCommands.<S>literal("none")
                                                .executes(ctx -> run(tools -> tools.mirrorPlacement(Mirror.NONE))))
                                .then(
                                        BuilderCommands.<S>literal("x")
                                                .executes(
                                                        ctx -> run(tools -> tools.mirrorPlacement(Mirror.FRONT_BACK))))
                                .then(
                                        BuilderCommands.<S>literal("z")
                                                .executes(
                                                        ctx -> run(tools -> tools.mirrorPlacement(Mirror.LEFT_RIGHT)))));
    }

    /**
     * Builds /layer. mode has one child per LayerRange.Mode constant, named by its id(), so the
     * list of modes follows the enum. set takes one y, and range takes min and max exactly as
     * typed with no ordering check here; for example, range 70 60 passes 70 then 60. up and down
     * call shiftLayer with +1 and -1.
     */
    private static <S> LiteralArgumentBuilder<S> layerCommand() {
        // Declared with type LiteralArgumentBuilder<S>, so S is inferred from the local variable
        // here, unlike inside the chains.
        LiteralArgumentBuilder<S> mode = literal("mode");
        // Each loop pass has its own value variable, so every lambda captures the constant it was
        // built for. Brigadier merges children that share a name, so two constants with the same
        // id would end up as one node.
        for (LayerRange.Mode value : LayerRange.Mode.values()) {
            mode.then(BuilderCommands.<S>literal(value.id()).executes(ctx -> run(tools -> tools.setLayerMode(value))));
        }
        return BuilderCommands.<S>literal("/layer")
                .then(mode)
                .then(
                        BuilderCommands.<S>literal("set")
                                .then(
                                        BuilderCommands.<S, Integer>argument("y", IntegerArgumentType.integer())
                                                .executes(
                                                        ctx ->
                                                                run(
                                                                        tools ->
                                                                                tools.setLayer(IntegerArgumentType.getInteger(ctx, "y"))))))
                .then(
                        BuilderCommands.<S>literal("range")
                                .then(
                                        BuilderCommands.<S, Integer>argument("min", IntegerArgumentType.integer())
                                                .then(
                                                        BuilderCommands.<S, Integer>argument("max", IntegerArgumentType.integer())
                                                                .executes(
                                                                        ctx ->
                                                                                run(
                                                                                        tools ->
                                                                                                tools.setLayerRange(
                                                                                                        IntegerArgumentType.getInteger(ctx, "min"),
                                                                                                        IntegerArgumentType.getInteger(ctx, "max")))))))
                .then(BuilderCommands.<S>literal("up").executes(ctx -> run(tools -> tools.shiftLayer(1))))
                .then(BuilderCommands.<S>literal("down").executes(ctx -> run(tools -> tools.shiftLayer(-1))));
    }

    /**
     * Prints a gold header and then one gray line per key. It calls the static SoldeZo.info
     * directly instead of going through run, so it does not depend on SoldeZo.get() and always
     * returns 1.
     */
    private static int help() {
        SoldeZo.info(
                Component.translatable("help.client_builder_tools.header").withStyle(ChatFormatting.GOLD));
        // The array order is the printed order. Each entry becomes help.client_builder_tools plus
        // the key, a translation key resolved on the client, where Minecraft shows the raw key if
        // the language file lacks it.
        String[] keys = {"pos", "desel", "copy", "schem", "placement", "layer", "builder"};
        for (String key : keys) {
            SoldeZo.info(
                    Component.translatable("help.client_builder_tools." + key).withStyle(ChatFormatting.GRAY));
        }
        return 1;
    }
}
