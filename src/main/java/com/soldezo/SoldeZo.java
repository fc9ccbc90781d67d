/*
 * Coordinates a client-side building helper: one lazily created instance holds the area selection,
 * clipboard schematic, current placement, layer range, ghost render cache and the incremental copy
 * job. The tick-start hook watches for dimension changes and turns key presses into actions. In
 * builder mode, or with the selection tool held, it also turns attack/use clicks into selection
 * corners. The tick-end hook advances any copy job under a time budget and refreshes the ghost
 * cache. Copying or loading fills the clipboard, a placement wraps the clipboard at an origin, and
 * the layer range follows that placement. Async file work reports back on the client thread, and
 * every chat message goes through static helpers that add a coloured prefix.
 */
package com.soldezo;

import com.soldezo.compat.McCompat;
import com.soldezo.config.BuilderConfig;
import com.soldezo.gui.BuilderMenuScreen;
import com.soldezo.input.BuilderKeys;
import com.soldezo.placement.LayerRange;
import com.soldezo.placement.Placement;
import com.soldezo.render.HudOverlay;
import com.soldezo.render.PlacementRenderCache;
import com.soldezo.render.WorldOverlayRenderer;
import com.soldezo.schematic.CopyJob;
import com.soldezo.schematic.Schematic;
import com.soldezo.schematic.SchematicIO;
import com.soldezo.selection.AreaSelection;
import com.soldezo.selftest.InGameSelfTest;

import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Central client-side coordinator. Owns all runtime state and exposes the
 * high-level operations used by commands, the menu and the world renderer.
 * One instance per client session, created in {@link #init(Path)}.
 */
public final class SoldeZo {
    /**
     * Set once by init; get returns null until init has run.
     */
    private static SoldeZo instance;

    /**
     * Not final because reloadConfig replaces it, so a caller that kept an earlier result of
     * config() still holds the previous object.
     */
    private BuilderConfig config;
    /**
     * Rooted at the absolute, normalised schematics folder under the game directory;
     * listSchematics reports this path when the folder holds nothing.
     */
    private final SchematicIO io;
    private final AreaSelection selection = new AreaSelection();
    private final LayerRange layers = new LayerRange();
    private final PlacementRenderCache renderCache = new PlacementRenderCache();
    private final WorldOverlayRenderer worldRenderer = new WorldOverlayRenderer();
    private final HudOverlay hud = new HudOverlay();

    private BuilderKeys keys;
    /**
     * Filled by a finished copy job or a successful load. createPlacement hands it to Placement,
     * so assigning a new clipboard later does not change the placement field.
     */
    private Schematic clipboard;
    private Placement placement;
    /**
     * Non-null only while a copy is running. startCopy refuses a second job, and the field is
     * cleared on DONE, FAILED or a dimension change.
     */
    private CopyJob copyJob;

    private boolean builderMode;
    private boolean ghostRendering = true;

    /**
     * Looked up lazily from the configured item id. The resolved flag separates "not looked up
     * yet" from "looked up and unknown (null)", so an unknown id logs one warning until
     * reloadConfig resets the flag.
     */
    private Item selectionTool;
    private boolean selectionToolResolved;
    /**
     * Null before any level is seen, and null again whenever the client has no level.
     */
    private ResourceKey<Level> lastDimension;

    /**
     * May be null; onClientTickEnd skips it in that case.
     */
    private final InGameSelfTest selfTest;

    private SoldeZo(Path gameDirectory) {
        // Both the config and the schematics folder are resolved under the game directory passed
        // to init.
        this.config = BuilderConfig.load(gameDirectory.resolve("config"));
        this.io = new SchematicIO(gameDirectory.resolve("schematics").toAbsolutePath().normalize());
        this.selfTest = InGameSelfTest.fromSystemProperties();
    }

    /**
     * Only the first call constructs; later calls ignore their argument and return the existing
     * instance.
     */
    public static SoldeZo init(Path gameDirectory) {
        if (instance == null) {
            instance = new SoldeZo(gameDirectory);
            Constants.LOG.info("{} initialised, schematics directory: {}", Constants.MOD_NAME,
                    instance.io.directory());
        }
        return instance;
    }

    public static SoldeZo get() {
        return instance;
    }

    // ------------------------------------------------------------------ state accessors

    public void setKeys(BuilderKeys keys) {
        this.keys = keys;
    }

    public BuilderKeys keys() {
        return keys;
    }

    public BuilderConfig config() {
        return config;
    }

    public SchematicIO io() {
        return io;
    }

    public AreaSelection selection() {
        return selection;
    }

    public LayerRange layers() {
        return layers;
    }

    public PlacementRenderCache renderCache() {
        return renderCache;
    }

    public WorldOverlayRenderer worldRenderer() {
        return worldRenderer;
    }

    public HudOverlay hud() {
        return hud;
    }

    public Schematic clipboard() {
        return clipboard;
    }

    public Placement placement() {
        return placement;
    }

    public CopyJob copyJob() {
        return copyJob;
    }

    public boolean builderMode() {
        return builderMode;
    }

    public boolean ghostRenderingEnabled() {
        return ghostRendering;
    }

    /** True when anything should be drawn in the world (selection or ghost). */
    public boolean hasWorldOverlay() {
        // True as soon as one corner is set, even while the selection is incomplete.
        return selection.pos1() != null || selection.pos2() != null || placement != null;
    }

    // ------------------------------------------------------------------ client tick

    public void onClientTickStart(Minecraft client) {
        // Runs before the null checks, so a tick with no level still counts as a change and clears
        // selection, placement and copy job when leaving a world.
        trackDimension(client);
        if (client.player == null || client.level == null || keys == null) {
            return;
        }
        handleKeys(client);
        // Clicks are only intercepted while no screen is open, so menus and chat keep normal mouse
        // input.
        if (McCompat.screen(client) == null && isSelectionInputActive(client.player)) {
            handleSelectionClicks(client);
        }
    }

    public void onClientTickEnd(Minecraft client) {
        ClientLevel level = client.level;

        // Incremental copy job: time-budgeted so large selections never freeze the client.
        if (copyJob != null) {
            // Compares level objects, not dimension keys, so a replaced level of the same
            // dimension also cancels the job before it is stepped this tick.
            if (level != copyJob.level()) {
                copyJob.cancel("level changed");
            }
            // Milliseconds to nanoseconds, widened to long before multiplying: a 5 ms budget
            // becomes 5,000,000 ns.
            CopyJob.Status status = copyJob.step((long) config.copyTimeBudgetMillis * 1_000_000L);
            // DONE moves the result into the clipboard and FAILED reports the failure; both clear
            // the job. Any other status leaves it to continue next tick.
            if (status == CopyJob.Status.DONE) {
                clipboard = copyJob.result();
                success(Component.translatable("message.client_builder_tools.copy.done",
                        clipboard.width(), clipboard.height(), clipboard.length(),
                        String.format(Locale.ROOT, "%,d", clipboard.nonAirBlocks()),
                        clipboard.blockEntities().size()));
                copyJob = null;
            } else if (status == CopyJob.Status.FAILED) {
                error(Component.translatable("message.client_builder_tools.copy.failed", copyJob.failure()));
                copyJob = null;
            }
        }

        // The cache is refreshed around the player only while ghosts are on. With a placement but
        // ghosts off, the cache is left as toggleGhostRendering cleared it. It is only cleared
        // here when no placement exists.
        if (client.player != null && level != null && placement != null && ghostRendering) {
            renderCache.tick(level, placement, layers, client.player.blockPosition(), config,
                    (long) config.renderCacheBudgetMillis * 1_000_000L);
        } else if (placement == null) {
            renderCache.clear();
        }

        if (selfTest != null) {
            selfTest.tick(client);
        }
    }

    /**
     * The first level after startup only records its key; state is cleared only when a previously
     * seen dimension changes, including a change to no level.
     */
    private void trackDimension(Minecraft client) {
        ResourceKey<Level> dimension = client.level == null ? null : client.level.dimension();
        if (!Objects.equals(dimension, lastDimension)) {
            if (lastDimension != null) {
                selection.clear();
                placement = null;
                renderCache.clear();
                if (copyJob != null) {
                    copyJob.cancel("dimension changed");
                    copyJob = null;
                }
            }
            lastDimension = dimension;
        }
    }

    /**
     * Each loop drains every queued click of its key, so two presses in one tick run the action
     * twice. The menu opens only when no screen is shown, so extra clicks never stack screens.
     */
    private void handleKeys(Minecraft client) {
        while (keys.openMenu.consumeClick()) {
            if (McCompat.screen(client) == null) {
                McCompat.setScreen(client, new BuilderMenuScreen());
            }
        }
        while (keys.toggleBuilderMode.consumeClick()) {
            toggleBuilderMode();
        }
        while (keys.placeAtCrosshair.consumeClick()) {
            placeAtCrosshair(client);
        }
        while (keys.toggleGhost.consumeClick()) {
            toggleGhostRendering();
        }
        while (keys.layerUp.consumeClick()) {
            shiftLayer(1);
        }
        while (keys.layerDown.consumeClick()) {
            shiftLayer(-1);
        }
        while (keys.cycleLayerMode.consumeClick()) {
            // Goes through setLayerMode rather than the range directly, so the cursor and range
            // are pulled into the placement's Y span.
            setLayerMode(layers.mode().next());
        }
        while (keys.setPos1.consumeClick()) {
            setPos(1, raycastTarget(client));
        }
        while (keys.setPos2.consumeClick()) {
            setPos(2, raycastTarget(client));
        }
    }

    /**
     * Left/right click position selection. Consumes the vanilla attack/use
     * clicks and releases both keys, so the clicks set the selection corners
     * instead of breaking or using blocks.
     */
    private void handleSelectionClicks(Minecraft client) {
        KeyMapping attack = client.options.keyAttack;
        KeyMapping use = client.options.keyUse;
        boolean pos1 = false;
        boolean pos2 = false;
        // Several clicks in one tick still set each corner only once, using one raycast after
        // draining.
        while (attack.consumeClick()) {
            pos1 = true;
        }
        while (use.consumeClick()) {
            pos2 = true;
        }
        attack.setDown(false);
        use.setDown(false);
        if (pos1) {
            setPos(1, raycastTarget(client));
        }
        if (pos2) {
            setPos(2, raycastTarget(client));
        }
    }

    private boolean isSelectionInputActive(LocalPlayer player) {
        // Builder mode enables click selection whatever is held. Otherwise the config flag must be
        // on and the main-hand item must match the resolved tool.
        if (builderMode) {
            return true;
        }
        if (!selectionToolResolved) {
            resolveSelectionTool();
        }
        return config.selectionToolEnabled && selectionTool != null
                && player.getMainHandItem().is(selectionTool);
    }

    private void resolveSelectionTool() {
        // The flag is set before the lookup so an unknown or malformed id is not retried every
        // tick. tryParse yields null for a malformed id, which is handled like an unknown item.
        selectionToolResolved = true;
        Identifier id = Identifier.tryParse(config.selectionTool);
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        selectionTool = item.orElse(null);
        if (selectionTool == null) {
            Constants.LOG.warn("Unknown selection tool item '{}', tool selection disabled", config.selectionTool);
        }
    }

    /**
     * Mouse wheel layer navigation, active only while a placement exists and
     * the configured modifier key is held. Returns true when consumed.
     */
    public boolean onScroll(Minecraft client, double scrollY) {
        // Returning false leaves the scroll for normal handling. Any non-zero scroll moves exactly
        // one layer, up for positive values and down for negative, whatever its size.
        if (placement == null || McCompat.screen(client) != null || scrollY == 0.0 || !isScrollModifierDown(client)) {
            return false;
        }
        shiftLayer(scrollY > 0 ? 1 : -1);
        return true;
    }

    private boolean isScrollModifierDown(Minecraft client) {
        // Any other configured value, including unrecognised text, falls back to Alt.
        return switch (config.scrollModifier) {
            case "CONTROL" -> client.hasControlDown();
            case "SHIFT" -> client.hasShiftDown();
            default -> client.hasAltDown();
        };
    }

    // ------------------------------------------------------------------ raycast + selection

    public BlockPos raycastTarget(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null) {
            return null;
        }
        float partialTicks = client.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // includeFluids = false: water surfaces are not solid for selection purposes.
        HitResult hit = player.pick(config.selectionRaycastDistance, partialTicks, false);
        // A miss or an entity hit gives null. The position is made immutable so later use of the
        // hit result cannot change it.
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            return blockHit.getBlockPos().immutable();
        }
        return null;
    }

    /**
     * which equal to 1 sets the first corner and any other value sets the second. A null position
     * only reports "no target" and leaves the selection unchanged.
     */
    public void setPos(int which, BlockPos pos) {
        if (pos == null) {
            error(Component.translatable("message.client_builder_tools.no_target"));
            return;
        }
        if (which == 1) {
            selection.setPos1(pos);
        } else {
            selection.setPos2(pos);
        }
        MutableComponent message = Component.translatable("message.client_builder_tools.pos_set",
                which, pos.getX(), pos.getY(), pos.getZ());
        // The size and volume are appended only once both corners are set.
        if (selection.isComplete()) {
            message.append(" ").append(Component.translatable("message.client_builder_tools.selection_size",
                    selection.sizeX(), selection.sizeY(), selection.sizeZ(),
                    String.format(Locale.ROOT, "%,d", selection.volume())));
        }
        info(message.withStyle(which == 1 ? ChatFormatting.BLUE : ChatFormatting.RED));
    }

    public void clearSelection() {
        selection.clear();
        info(Component.translatable("message.client_builder_tools.selection_cleared"));
    }

    // ------------------------------------------------------------------ copy / save

    public void startCopy(Minecraft client) {
        // Checks run in order: world present, no running job, complete selection, volume limit,
        // per-axis limit, build height, loaded chunks. The first failure reports and returns
        // without starting a job.
        ClientLevel level = client.level;
        LocalPlayer player = client.player;
        if (level == null || player == null) {
            return;
        }
        if (copyJob != null) {
            error(Component.translatable("message.client_builder_tools.copy.busy"));
            return;
        }
        if (!selection.isComplete()) {
            error(Component.translatable("message.client_builder_tools.selection_incomplete"));
            return;
        }
        long volume = selection.volume();
        if (volume > config.maxCopyVolume) {
            error(Component.translatable("message.client_builder_tools.copy.too_large",
                    String.format(Locale.ROOT, "%,d", volume),
                    String.format(Locale.ROOT, "%,d", config.maxCopyVolume)));
            return;
        }
        // Each axis must stay within 65,535 here, separately from the total volume check above.
        if (selection.sizeX() > 65_535 || selection.sizeY() > 65_535 || selection.sizeZ() > 65_535) {
            error(Component.translatable("message.client_builder_tools.copy.dimension_limit"));
            return;
        }

        BlockPos min = selection.min();
        BlockPos max = selection.max();
        // Both the lowest and highest selected Y must lie inside the level's height bounds.
        if (min.getY() < level.getMinY() || max.getY() > level.getMaxY()) {
            error(Component.translatable("message.client_builder_tools.copy.outside_height",
                    level.getMinY(), level.getMaxY()));
            return;
        }

        int missing = 0;
        // >> 4 is a floor division by 16, also for negatives. For example, x from -3 to 20 gives
        // chunk columns -1 to 1, and every unloaded column in the X by Z grid is counted.
        for (int cx = min.getX() >> 4; cx <= (max.getX() >> 4); cx++) {
            for (int cz = min.getZ() >> 4; cz <= (max.getZ() >> 4); cz++) {
                if (!isChunkLoaded(level, cx, cz)) {
                    missing++;
                }
            }
        }
        if (missing > 0) {
            error(Component.translatable("message.client_builder_tools.copy.chunks_unloaded", missing));
            return;
        }

        // The job captures the level, bounds, the player's block position, the name "clipboard"
        // and the game's data version; onClientTickEnd then steps it.
        copyJob = new CopyJob(level, min, max, player.blockPosition(), "clipboard", currentDataVersion());
        info(Component.translatable("message.client_builder_tools.copy.started",
                String.format(Locale.ROOT, "%,d", volume)));
    }

    public void saveClipboard(Minecraft client, String fileName, SchematicIO.Format explicitFormat) {
        if (clipboard == null) {
            error(Component.translatable("message.client_builder_tools.no_clipboard"));
            return;
        }
        // An explicit format wins. Otherwise the file name decides, with a fallback taken from the
        // config id, and the config id itself falls back to SCHEM.
        SchematicIO.Format fallback = SchematicIO.Format.fromId(config.saveFormat, SchematicIO.Format.SCHEM);
        SchematicIO.Format format = explicitFormat != null
                ? explicitFormat : SchematicIO.Format.fromName(fileName, fallback);
        // Falls back to "unknown" as author when no player exists.
        String author = client.player != null ? client.player.getName().getString() : "unknown";
        info(Component.translatable("message.client_builder_tools.save.started", fileName));
        // whenCompleteAsync with the client as executor runs the callback on the client thread,
        // where chat messages are sent.
        io.save(clipboard, fileName, format, config.schematicWriteVersion, author, currentDataVersion())
                .whenCompleteAsync((path, failure) -> {
                    if (failure != null) {
                        error(Component.translatable("message.client_builder_tools.save.failed",
                                describe(failure)));
                    } else if (format == SchematicIO.Format.SCHEM) {
                        success(Component.translatable("message.client_builder_tools.save.done",
                                path.getFileName().toString(), config.schematicWriteVersion));
                    } else {
                        success(Component.translatable("message.client_builder_tools.save.done_file",
                                path.getFileName().toString()));
                    }
                }, client);
    }

    // ------------------------------------------------------------------ load / placement

    public void toggleBuilderMode() {
        builderMode = !builderMode;
        actionBar(Component.translatable(builderMode
                ? "message.client_builder_tools.builder_mode.on"
                : "message.client_builder_tools.builder_mode.off"));
    }

    public void placeAtCrosshair(Minecraft client) {
        BlockPos target = raycastTarget(client);
        if (target == null) {
            error(Component.translatable("message.client_builder_tools.no_target"));
            return;
        }
        // The origin is one block above the hit block, so the placement starts on top of the
        // targeted surface.
        BlockPos origin = target.above();
        // The first use creates a placement from the clipboard. Later uses only move the existing
        // placement, even if the clipboard has changed since.
        if (placement == null) {
            if (clipboard == null) {
                error(Component.translatable("message.client_builder_tools.no_clipboard"));
                return;
            }
            createPlacement(origin);
        } else {
            movePlacementTo(origin);
        }
    }

    /** Loads a schematic and always places it afterwards. */
    public void loadAndPlace(Minecraft client, String relativePath) {
        loadSchematic(client, relativePath, true);
    }

    /** Loads a schematic and places it only when {@code config.autoPlaceOnLoad} is set. */
    public void loadSchematic(Minecraft client, String relativePath) {
        loadSchematic(client, relativePath, config.autoPlaceOnLoad);
    }

    /**
     * Loads a schematic asynchronously. Reports the loading state in chat and
     * warns when the file uses a newer data version or contains blocks that
     * could not be loaded.
     */
    public void loadSchematic(Minecraft client, String relativePath, boolean autoPlace) {
        info(Component.translatable("message.client_builder_tools.load.started", relativePath));
        // MiB to bytes, widened to long first: 64 becomes 67,108,864.
        long maxBytes = (long) config.maxSchematicFileMiB * 1024 * 1024;
        io.load(relativePath, config.maxSchematicVolume, maxBytes).whenCompleteAsync((schematic, failure) -> {
            if (failure != null) {
                // Unwrapping strips completion and execution wrappers so the real cause decides
                // which message is shown.
                Throwable cause = unwrap(failure);
                if (cause instanceof NoSuchFileException) {
                    error(Component.translatable("message.client_builder_tools.load.not_found", relativePath));
                } else if (cause instanceof OutOfMemoryError) {
                    error(Component.translatable("message.client_builder_tools.load.out_of_memory"));
                } else {
                    error(Component.translatable("message.client_builder_tools.load.failed", describe(failure)));
                }
                return;
            }
            // The loaded schematic replaces the clipboard. An existing placement keeps its
            // schematic unless autoPlace creates a new one below.
            clipboard = schematic;
            success(Component.translatable("message.client_builder_tools.load.done",
                    schematic.name(), schematic.width(), schematic.height(), schematic.length(),
                    String.format(Locale.ROOT, "%,d", schematic.nonAirBlocks())));
            int currentVersion = currentDataVersion();
            // Warns only when the file's data version is higher than the running game's; older
            // versions pass silently.
            if (schematic.dataVersion() > currentVersion) {
                warn(Component.translatable("message.client_builder_tools.load.newer_version",
                        schematic.dataVersion(), currentVersion));
            }
            if (schematic.unknownStates() > 0) {
                warn(Component.translatable("message.client_builder_tools.load.unknown_states",
                        schematic.unknownStates()));
            }
            // Auto-placing needs a player, and placeClipboard replaces any existing placement.
            if (autoPlace && client.player != null) {
                placeClipboard(client);
            }
        }, client);
    }

    /** Lists schematics asynchronously and prints the result to chat. */
    public void listSchematics(Minecraft client) {
        io.list().whenCompleteAsync((names, failure) -> {
            if (failure != null) {
                error(Component.translatable("message.client_builder_tools.list.failed", describe(failure)));
                return;
            }
            // An empty result shows the schematics folder path instead of a header.
            if (names.isEmpty()) {
                info(Component.translatable("message.client_builder_tools.list.empty", io.directory().toString()));
                return;
            }
            info(Component.translatable("message.client_builder_tools.list.header", names.size()));
            for (String name : names) {
                info(Component.literal(" - " + name).withStyle(ChatFormatting.GRAY));
            }
        }, client);
    }

    /** Places the clipboard at the player's block position, shifted by the clipboard's copy offset. */
    public void placeClipboard(Minecraft client) {
        if (clipboard == null) {
            error(Component.translatable("message.client_builder_tools.no_clipboard"));
            return;
        }
        if (client.player == null) {
            return;
        }
        // For example, a player at (10, 64, 5) and a copy offset of (-2, 0, 3) give origin (8, 64,
        // 8).
        BlockPos origin = client.player.blockPosition().offset(clipboard.copyOffset());
        createPlacement(origin);
    }

    private void createPlacement(BlockPos origin) {
        // The layer range is reset to the new placement's span, from origin Y to its top corner Y.
        // The cache is cleared so no ghost of the previous placement remains.
        placement = new Placement(clipboard, origin);
        layers.resetFor(origin.getY(), placement.maxCorner().getY());
        renderCache.clear();
        success(Component.translatable("message.client_builder_tools.placement.placed",
                clipboard.name(), origin.getX(), origin.getY(), origin.getZ()));
    }

    public void removePlacement() {
        if (requirePlacement()) {
            placement = null;
            renderCache.clear();
            info(Component.translatable("message.client_builder_tools.placement.removed"));
        }
    }

    public void movePlacementTo(BlockPos origin) {
        if (requirePlacement()) {
            // The old Y is read before setOrigin. For example, moving origin Y from 64 to 70 moves
            // cursor 66 to 72 and range 64..68 to 70..74.
            int oldY = placement.origin().getY();
            placement.setOrigin(origin);
            shiftLayerValues(origin.getY() - oldY);
            info(Component.translatable("message.client_builder_tools.placement.moved",
                    origin.getX(), origin.getY(), origin.getZ()));
        }
    }

    public void movePlacementBy(int dx, int dy, int dz) {
        if (requirePlacement()) {
            // Delegates so the layer shift and the message happen in one place; the repeated
            // placement check is harmless.
            movePlacementTo(placement.origin().offset(dx, dy, dz));
        }
    }

    public void rotatePlacement(Rotation rotation) {
        if (requirePlacement()) {
            placement.rotate(rotation);
            info(Component.translatable("message.client_builder_tools.placement.rotated",
                    placement.rotationDegrees()));
        }
    }

    public void mirrorPlacement(Mirror mirror) {
        if (requirePlacement()) {
            placement.setMirror(mirror);
            info(Component.translatable("message.client_builder_tools.placement.mirrored",
                    mirror.name().toLowerCase(Locale.ROOT)));
        }
    }

    public void placementInfo() {
        if (!requirePlacement()) {
            return;
        }
        BlockPos origin = placement.origin();
        BlockPos max = placement.maxCorner();
        // Counts come from the render cache, whose content depends on ticks having run with ghosts
        // enabled.
        PlacementRenderCache.Snapshot snapshot = renderCache.snapshot();
        info(Component.translatable("message.client_builder_tools.placement.info",
                placement.schematic().name(),
                origin.getX(), origin.getY(), origin.getZ(),
                max.getX(), max.getY(), max.getZ(),
                placement.rotationDegrees(), placement.mirror().name().toLowerCase(Locale.ROOT),
                snapshot.totalCorrect(), snapshot.totalWrong(), snapshot.totalMissing()));
    }

    /**
     * Reports the error itself, so callers only need to skip their work on false.
     */
    private boolean requirePlacement() {
        if (placement == null) {
            error(Component.translatable("message.client_builder_tools.no_placement"));
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ layers + ghost

    public void setLayerMode(LayerRange.Mode mode) {
        layers.setMode(mode);
        // When entering a layer-limited mode, move the cursor and range into the
        // placement's own Y span if they lie outside it.
        if (placement != null && mode != LayerRange.Mode.ALL) {
            int originY = placement.origin().getY();
            int topY = placement.maxCorner().getY();
            // For example, with origin Y 64 and top 80, cursor 100 moves to 64. A range of 90..95,
            // lying fully above, becomes 64..68. With top 66 it becomes 64..66.
            if (layers.current() < originY || layers.current() > topY) {
                layers.setCurrent(originY);
            }
            if (layers.rangeMax() < originY || layers.rangeMin() > topY) {
                layers.setRange(originY, Math.min(topY, originY + 4));
            }
        }
        actionBar(Component.translatable("message.client_builder_tools.layer.mode",
                Component.translatable("layer_mode.client_builder_tools." + mode.id())));
    }

    public void setLayer(int y) {
        layers.setCurrent(y);
        // ALL and RANGE switch to SINGLE so the chosen layer takes effect; other modes keep their
        // mode and use the new cursor. The value is not clamped here.
        if (layers.mode() == LayerRange.Mode.ALL || layers.mode() == LayerRange.Mode.RANGE) {
            layers.setMode(LayerRange.Mode.SINGLE);
        }
        actionBar(Component.translatable("message.client_builder_tools.layer.set", y));
    }

    public void setLayerRange(int yMin, int yMax) {
        layers.setRange(yMin, yMax);
        layers.setMode(LayerRange.Mode.RANGE);
        // The reported bounds are read back from layers rather than taken from the arguments.
        actionBar(Component.translatable("message.client_builder_tools.layer.range",
                layers.rangeMin(), layers.rangeMax()));
    }

    public void shiftLayer(int delta) {
        int min;
        int max;
        // Bounds are the placement's own Y span if one exists, otherwise the whole level height.
        // With neither a placement nor a level, nothing happens.
        if (placement != null) {
            min = placement.origin().getY();
            max = placement.maxCorner().getY();
        } else {
            Minecraft client = Minecraft.getInstance();
            if (client.level == null) {
                return;
            }
            min = client.level.getMinY();
            max = client.level.getMaxY();
        }
        layers.shift(delta, min, max);
        if (layers.mode() == LayerRange.Mode.RANGE) {
            actionBar(Component.translatable("message.client_builder_tools.layer.range",
                    layers.rangeMin(), layers.rangeMax()));
        } else {
            actionBar(Component.translatable("message.client_builder_tools.layer.set", layers.current()));
        }
    }

    /** Keeps layer values attached to the placement when it is moved vertically. */
    private void shiftLayerValues(int deltaY) {
        // A purely horizontal move leaves layer values untouched.
        if (deltaY != 0) {
            layers.setCurrent(layers.current() + deltaY);
            layers.setRange(layers.rangeMin() + deltaY, layers.rangeMax() + deltaY);
        }
    }

    public void toggleGhostRendering() {
        ghostRendering = !ghostRendering;
        // Turning ghosts off drops the cache at once; turning them on rebuilds it from the next
        // tick end.
        if (!ghostRendering) {
            renderCache.clear();
        }
        actionBar(Component.translatable(ghostRendering
                ? "message.client_builder_tools.ghost.on"
                : "message.client_builder_tools.ghost.off"));
    }

    public void setGhostBrightness(int percent) {
        // Percent to a fraction, clamped, then saved at once. The reported value is read back
        // after clamping, so an out-of-range input shows the value actually kept.
        config.ghostBrightness = BuilderConfig.clampBrightness(percent / 100f);
        config.save();
        actionBar(Component.translatable("message.client_builder_tools.ghost.brightness",
                Math.round(config.ghostBrightness * 100)));
    }

    public void setGhostOpacity(int percent) {
        config.ghostAlpha = BuilderConfig.clampAlpha(percent / 100f);
        config.save();
        actionBar(Component.translatable("message.client_builder_tools.ghost.opacity",
                Math.round(config.ghostAlpha * 100)));
    }

    // ------------------------------------------------------------------ misc

    public void reloadConfig(Minecraft client) {
        // Reads the client's current game directory. Resetting the tool flag and the cache makes
        // new tool and render settings apply.
        config = BuilderConfig.load(client.gameDirectory.toPath().resolve("config"));
        selectionToolResolved = false;
        renderCache.clear();
        success(Component.translatable("message.client_builder_tools.config_reloaded"));
    }

    public static boolean isChunkLoaded(ClientLevel level, int chunkX, int chunkZ) {
        return level.getChunkSource().hasChunk(chunkX, chunkZ);
    }

    /**
     * The running game's data version, stamped into copies and saves and compared against loaded
     * files.
     */
    public static int currentDataVersion() {
        return SharedConstants.getCurrentVersion().dataVersion().version();
    }

    // ------------------------------------------------------------------ messaging

    private static Throwable unwrap(Throwable failure) {
        Throwable cause = failure;
        // Stops when a wrapper has no cause, returning the wrapper itself. For example, a
        // CompletionException around an ExecutionException around an IOException yields the
        // IOException.
        while ((cause instanceof CompletionException || cause instanceof ExecutionException)
                && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

    /** The root cause's message (or its class name) for chat; logs the failure. */
    public static String describe(Throwable failure) {
        Throwable cause = unwrap(failure);
        String message = cause.getMessage();
        // A missing or blank message falls back to the simple class name, e.g. "IOException".
        if (message == null || message.isBlank()) {
            message = cause.getClass().getSimpleName();
        }
        // Logs on every call, with the stack trace, so each reported failure also appears in the
        // log.
        Constants.LOG.warn("Schematic operation failed", cause);
        return message;
    }

    private static MutableComponent prefix() {
        // Built fresh on every call because send appends the message to the returned component.
        return Component.literal("◆ ").withColor(0x4F8CFF)
                .append(Component.literal("Builder").withColor(0x9AA0AA))
                .append(Component.literal(" › ").withColor(0x6B7280));
    }

    public static void info(Component message) {
        // Messages without an explicit color are given white.
        send(message.copy().withStyle(style -> style.getColor() == null ? style.withColor(ChatFormatting.WHITE) : style));
    }

    public static void success(Component message) {
        // Green replaces any colour the message already had; warn and error do the same with gold
        // and red.
        send(message.copy().withStyle(ChatFormatting.GREEN));
    }

    public static void warn(Component message) {
        send(message.copy().withStyle(ChatFormatting.GOLD));
    }

    public static void error(Component message) {
        send(message.copy().withStyle(ChatFormatting.RED));
    }

    private static void send(Component message) {
        ChatComponent chat = McCompat.chat(Minecraft.getInstance());
        // With no chat component available, the message is dropped.
        if (chat != null) {
            chat.addClientSystemMessage(prefix().append(message));
        }
    }

    public static void actionBar(Component message) {
        McCompat.setOverlayMessage(Minecraft.getInstance(), message);
    }
}
