package com.soldezo.config;

import com.soldezo.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * User settings. Loaded at start-up, sanity-clamped, and saved back so new options appear in the file.
 */
public final class BuilderConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Whether holding {@link #selectionTool} enables corner placement. */
    public boolean selectionToolEnabled = true;
    /** Item used as the selection tool, as a namespaced id. */
    public String selectionTool = "minecraft:stick";
    /** Maximum distance (blocks) to raycast when picking selection corners. */
    public int selectionRaycastDistance = 128;

    /** Radius around the player (blocks) within which the schematic is rendered. */
    public int renderRadius = 48;
    /** Hard cap on ghost blocks. */
    public int maxGhostBlocks = 12_000;
    /** Hard cap on transparent world-anchored overlay boxes. */
    public int maxOverlayBoxes = 30_000;

    /** Opacity of ghost blocks (0 = invisible, 1 = solid). */
    public float ghostAlpha = DEFAULT_GHOST_ALPHA;
    /** Brightness multiplier for ghost blocks. 1.0 = unchanged. */
    public float ghostBrightness = 1.0f;

    /** Show the "already correct" ghost preview layer. */
    public boolean showCorrectBlocks = true;
    /** Compare block states exactly (facing, half, ...), not just the block type. */
    public boolean compareBlockStates = true;

    /** Default format when saving a copy: "schem", "litematic" or "nbt". */
    public String saveFormat = "schem";
    /** Default Sponge schematic version for new saves: 2 or 3. */
    public int schematicWriteVersion = 2;

    /** Largest schematic volume accepted, in blocks. */
    public long maxSchematicVolume = 64_000_000L;
    /** Selections larger than this are refused. */
    public long maxCopyVolume = 16_000_000L;
    /** Largest schematic file accepted, in MiB. */
    public int maxSchematicFileMiB = 512;
    /** Millisecond budget per tick for region copy work. */
    public int copyTimeBudgetMillis = 4;
    /** Millisecond budget for render cache rebuilding. */
    public int renderCacheBudgetMillis = 3;
    /** Place a freshly loaded schematic automatically. */
    public boolean autoPlaceOnLoad = true;
    /** Scroll cycles the build placement when this key is held; allowed: ALT, CONTROL, SHIFT. */
    public String scrollModifier = "ALT";

    /**
     * Gson leaves this at 0 when the field is absent from the file, and a fresh instance also
     * starts at 0, so both take the pre-version-2 path in sanitize().
     */
    public int configVersion;
    private static final int CONFIG_VERSION = 2;
    private static final float DEFAULT_GHOST_ALPHA = 0.55f;
    private static final float OLD_DEFAULT_GHOST_ALPHA = 0.45f;

    /**
     * Transient, so Gson neither writes the path into the JSON nor reads it back.
     */
    private transient Path file;

    /**
     * A missing, unreadable or malformed file falls back to defaults. Gson returns null for an
     * empty file, which also gets defaults. Every result is sanitized and written back.
     */
    public static BuilderConfig load(Path configDir) {
        Path file = configDir.resolve("client_builder_tools.json");
        BuilderConfig config = null;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                config = GSON.fromJson(reader, BuilderConfig.class);
            } catch (IOException | JsonParseException exception) {
                Constants.LOG.warn("Could not read {}, falling back to defaults", file, exception);
            }
        }
        if (config == null) config = new BuilderConfig();
        config.file = file;
        config.sanitize();
        // Rewriting on every load stores the clamped values and adds any fields the file lacked.
        config.save();
        return config;
    }

    public void save() {
        // Only instances created by load() have a path, so save() does nothing for others.
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException exception) {
            Constants.LOG.warn("Could not write {}", file, exception);
        }
    }

    private void sanitize() {
        if (selectionTool == null || selectionTool.isBlank()) selectionTool = "minecraft:stick";
        selectionRaycastDistance = clamp(selectionRaycastDistance, 4, 512);
        renderRadius = clamp(renderRadius, 8, 256);
        maxGhostBlocks = clamp(maxGhostBlocks, 0, 200_000);
        maxOverlayBoxes = clamp(maxOverlayBoxes, 0, 400_000);
        // Configs from before version 2 that still hold the old default opacity get the new default.
        if (configVersion < CONFIG_VERSION) {
            // Only an untouched old default is migrated, and a user-chosen opacity is kept. The
            // exact compare works because "0.45" in JSON parses to the same float as 0.45f.
            if (ghostAlpha == OLD_DEFAULT_GHOST_ALPHA) ghostAlpha = DEFAULT_GHOST_ALPHA;
            configVersion = CONFIG_VERSION;
        }
        ghostAlpha = clampAlpha(ghostAlpha);
        ghostBrightness = clampBrightness(ghostBrightness);
        // Matching ignores case and surrounding spaces and stores the normalized form, e.g. " NBT
        // " becomes "nbt". Null or unknown values become "schem".
        saveFormat = switch (saveFormat == null ? "" : saveFormat.trim().toLowerCase(Locale.ROOT)) {
            case "litematic", "nbt" -> saveFormat.trim().toLowerCase(Locale.ROOT);
            default -> "schem";
        };
        if (schematicWriteVersion != 2 && schematicWriteVersion != 3) schematicWriteVersion = 2;
        // Clamped to 1..Integer.MAX_VALUE - 8, so a volume always fits in an int.
        maxSchematicVolume = Math.max(1L, Math.min(maxSchematicVolume, 2_147_483_639L));
        maxCopyVolume = Math.max(1L, Math.min(maxCopyVolume, 2_147_483_639L));
        maxSchematicFileMiB = clamp(maxSchematicFileMiB, 1, 4096);
        copyTimeBudgetMillis = clamp(copyTimeBudgetMillis, 1, 40);
        renderCacheBudgetMillis = clamp(renderCacheBudgetMillis, 1, 40);
        scrollModifier = switch (scrollModifier == null ? "" : scrollModifier.trim().toUpperCase(Locale.ROOT)) {
            case "ALT", "CONTROL", "SHIFT" -> scrollModifier.trim().toUpperCase(Locale.ROOT);
            default -> "ALT";
        };
    }

    /** Clamps a ghost opacity to the allowed range; non-finite values fall back to the default. */
    public static float clampAlpha(float alpha) { return Float.isFinite(alpha) ? Math.max(0.05f, Math.min(1.0f, alpha)) : DEFAULT_GHOST_ALPHA; }

    /**
     * Clamps to 0.2..2.0; NaN or infinite values fall back to 1.0.
     */
    public static float clampBrightness(float brightness) { return Float.isFinite(brightness) ? Math.max(0.2f, Math.min(2.0f, brightness)) : 1.0f; }

    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
}
