/*
 * Draws a fixed-width status panel in the top-left corner of the HUD each time render is called.
 * It works in two passes: render and collectDetails build a list of typed lines from the mod's
 * copy job, IO queue, selection, clipboard and placement, then draw sizes the panel from that list
 * and paints each line. Nothing is drawn when the mod is absent, there is no player, the builder
 * menu is open, or the list ends up empty. Line heights are counted once for the panel size and
 * again as the cursor advances, so the two must agree.
 */
package com.soldezo.render;

import com.soldezo.SoldeZo;
import com.soldezo.compat.McCompat;
import com.soldezo.gui.BuilderMenuScreen;
import com.soldezo.gui.Texts;
import com.soldezo.gui.Theme;
import com.soldezo.placement.LayerRange;
import com.soldezo.placement.Placement;
import com.soldezo.schematic.CopyJob;
import com.soldezo.schematic.Schematic;
import com.soldezo.selection.AreaSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Mirror;

/**
 * The status panel in the top-left corner.
 */
public final class HudOverlay {

    private static final int MARGIN = 4;
    private static final int PADDING = 5;
    /**
     * Height of a normal line; Progress lines add 4 pixels for their bar and Separators use 5
     * instead.
     */
    private static final int LINE = 10;
    private static final int WIDTH = 168;

    // Each kind of panel content is a typed line.
    private sealed interface Line permits Title, Row, Dots, Progress, Separator {}
    private record Title(String text, int dotColor) implements Line {}
    private record Row(String label, String value, int labelColor, int valueColor) implements Line {}
    /**
     * Counts of correct, wrong and missing blocks, drawn as three coloured squares each followed
     * by its number.
     */
    private record Dots(int correct, int wrong, int missing) implements Line {}
    /**
     * value is a fraction where 1 means complete; the bar width is capped at 1 when drawn.
     */
    private record Progress(String label, float value) implements Line {}
    private record Separator() implements Line {}

    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        SoldeZo mod = SoldeZo.get();
        Minecraft client = Minecraft.getInstance();
        if (mod == null || client.player == null || McCompat.screen(client) instanceof BuilderMenuScreen) {
            return;
        }

        List<Line> lines = new ArrayList<>();

        // Long-running tasks only get a line while they are running.
        CopyJob job = mod.copyJob();
        if (job != null) {
            lines.add(new Progress(Component.translatable("hud.client_builder_tools.copying_label").getString(), job.progress()));
        }
        int ioWork = mod.io().pendingTasks();
        if (ioWork > 0) {
            lines.add(new Row(Component.translatable("hud.client_builder_tools.io_label").getString(), "…", Theme.WARNING, Theme.TEXT));
        }

        if (mod.builderMode()) {
            // A separator is only added when a progress or IO line already comes before the
            // details, so the panel never starts with a divider.
            if (!lines.isEmpty()) {
                lines.add(new Separator());
            }
            collectDetails(mod, lines);
        }

        if (lines.isEmpty()) {
            return;
        }

        draw(graphics, client.font, lines);
    }

    private static void collectDetails(SoldeZo mod, List<Line> lines) {
        Placement placement = mod.placement();
        lines.add(new Title(Component.translatable("hud.client_builder_tools.title").getString(),
                placement != null ? Theme.SUCCESS : Theme.ACCENT));

        AreaSelection selection = mod.selection();
        // An unset corner shows a dash from format and gets the dim value colour.
        lines.add(new Row("Pos 1", format(selection.pos1()), Theme.POS1,
                selection.pos1() == null ? Theme.TEXT_DIM : Theme.TEXT));
        lines.add(new Row("Pos 2", format(selection.pos2()), Theme.POS2,
                selection.pos2() == null ? Theme.TEXT_DIM : Theme.TEXT));

        if (selection.isComplete()) {
            lines.add(new Row(Component.translatable("hud.client_builder_tools.size_label").getString(),
                    selection.sizeX() + "×" + selection.sizeY() + "×" + selection.sizeZ(), Theme.TEXT_MUTED, Theme.SUCCESS));
        }

        Schematic clipboard = mod.clipboard();
        if (clipboard != null) {
            lines.add(new Row(Component.translatable("hud.client_builder_tools.clipboard_label").getString(),
                    clipboard.name(), Theme.TEXT_MUTED, Theme.TEXT));
        }

        if (placement != null) {
            lines.add(new Separator());
            lines.add(new Row(Component.translatable("hud.client_builder_tools.placement_label").getString(),
                    placement.schematic().name(), Theme.TEXT_MUTED, Theme.ACCENT_HOVER));

            BlockPos origin = placement.origin();
            // A 90 degree turn with FRONT_BACK gives "90°  ↔X", while no mirror gives just "90°".
            String orientation = placement.rotationDegrees() + "°"
                    + (placement.mirror() == Mirror.NONE ? "" : "  ↔" + (placement.mirror() == Mirror.FRONT_BACK ? "X" : "Z"));
            lines.add(new Row(Component.translatable("hud.client_builder_tools.origin_label").getString(),
                    origin.getX() + ", " + origin.getY() + ", " + origin.getZ(), Theme.TEXT_MUTED, Theme.TEXT));
            lines.add(new Row(Component.translatable("hud.client_builder_tools.orientation_label").getString(),
                    orientation, Theme.TEXT_MUTED, Theme.TEXT));
            lines.add(new Row(Component.translatable("hud.client_builder_tools.layers_label").getString(),
                    layerText(mod.layers(), placement), Theme.TEXT_MUTED, Theme.TEXT));

            // Block tallies come from the render cache snapshot only while ghost rendering is on;
            // otherwise a dimmed row takes their place.
            if (mod.ghostRenderingEnabled()) {
                PlacementRenderCache.Snapshot snapshot = mod.renderCache().snapshot();
                lines.add(new Dots(snapshot.totalCorrect(), snapshot.totalWrong(), snapshot.totalMissing()));
            } else {
                lines.add(new Row(Component.translatable("hud.client_builder_tools.ghost_off").getString(), "", Theme.TEXT_DIM, Theme.TEXT_DIM));
            }
        }
    }

    private static void draw(GuiGraphicsExtractor graphics, Font font, List<Line> lines) {
        // These increments must match the cursor steps in the drawing loop below, or the
        // background would not fit the drawn content.
        int height = PADDING * 2;
        for (Line line : lines) {
            height += line instanceof Separator ? 5 : line instanceof Progress ? LINE + 4 : LINE;
        }

        int x = MARGIN;
        int y = MARGIN;

        // Panel plus an accent line on the left edge.
        graphics.fill(x, y, x + WIDTH, y + height, Theme.HUD_BACKGROUND);
        graphics.outline(x, y, WIDTH, height, Theme.PANEL_BORDER);
        // This 2-pixel accent strip is why text starts at PADDING + 2 from the panel's left edge.
        graphics.fill(x, y, x + 2, y + height, Theme.ACCENT);

        int left = x + PADDING + 2;
        int right = x + WIDTH - PADDING;
        int cursor = y + PADDING;

        for (Line line : lines) {
            switch (line) {
                case Title title -> {
                    graphics.fill(left, cursor + 2, left + 4, cursor + 6, title.dotColor());
                    graphics.text(font, title.text(), left + 8, cursor, Theme.TEXT, false);
                    cursor += LINE;
                }
                case Row row -> {
                    graphics.text(font, row.label(), left, cursor, row.labelColor(), false);
                    int labelWidth = font.width(row.label());
                    // The value gets whatever width the label leaves, minus a 6-pixel gap, and is
                    // right-aligned against the inner padding.
                    String value = Texts.ellipsize(font, row.value(), right - left - labelWidth - 6);
                    graphics.text(font, value, right - font.width(value), cursor, row.valueColor(), false);
                    cursor += LINE;
                }
                case Dots dots -> {
                    // Each dot returns the x just past its number, so the next one starts 8 pixels
                    // later whatever the digit count.
                    int cx = dot(graphics, font, left, cursor, Theme.SUCCESS, dots.correct());
                    cx = dot(graphics, font, cx + 8, cursor, Theme.DANGER, dots.wrong());
                    dot(graphics, font, cx + 8, cursor, Theme.TEXT_MUTED, dots.missing());
                    cursor += LINE;
                }
                case Progress progress -> {
                    // A value of 0.437 prints as "44%"; unlike the bar, the percent text is not
                    // capped at 100.
                    String percent = String.format(Locale.ROOT, "%.0f%%", progress.value() * 100);
                    graphics.text(font, progress.label(), left, cursor, Theme.WARNING, false);
                    graphics.text(font, percent, right - font.width(percent), cursor, Theme.TEXT, false);

                    int by = cursor + LINE;
                    graphics.fill(left, by, right, by + 2, Theme.FIELD);
                    graphics.fill(left, by, left + (int) ((right - left) * Math.min(1f, progress.value())), by + 2, Theme.WARNING);
                    cursor += LINE + 4;
                }
                case Separator ignored -> {
                    graphics.fill(left, cursor + 1, right, cursor + 2, Theme.SURFACE_BORDER);
                    cursor += 5;
                }
            }
        }
    }

    private static int dot(GuiGraphicsExtractor graphics, Font font, int x, int y, int color, int count) {
        graphics.fill(x, y + 2, x + 4, y + 6, color);
        // Locale.ROOT groups thousands with commas, so 12345 shows as 12,345 whatever the player's
        // locale.
        String text = String.format(Locale.ROOT, "%,d", count);
        graphics.text(font, text, x + 7, y, Theme.TEXT, false);
        return x + 7 + font.width(text);
    }

    private static String layerText(LayerRange layers, Placement placement) {
        int minY = placement.origin().getY();
        int maxY = placement.maxCorner().getY();
        return switch (layers.mode()) {
            case ALL -> Component.translatable("layer_mode.client_builder_tools.all").getString();
            // Layer values are absolute world Y, so the position within the placement counts from
            // its origin: origin Y 64, top Y 73 and current 66 give "Y 66 (3/10)".
            case SINGLE -> "Y " + layers.current() + " (" + (layers.current() - minY + 1) + "/" + (maxY - minY + 1) + ")";
            case ALL_BELOW -> "≤ Y " + layers.current();
            case RANGE -> "Y " + layers.rangeMin() + "–" + layers.rangeMax();
        };
    }

    private static String format(BlockPos pos) {
        return pos == null ? "—" : pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }
}
