/*
 * Draws and runs a three-tab builder menu over the game. One tab is a searchable list of schematic
 * files to load, one nudges, rotates, mirrors and layer-slices the active placement, and one
 * selects an area to copy and saves the clipboard in a chosen format. init() computes one panel
 * geometry and then builds only the current tab's widgets, and most clicks call straight into the
 * SoldeZo singleton. tick() rebuilds the widgets when a state signature changes or a requested
 * load has produced a placement. The background and render passes reuse the same geometry fields
 * to draw cards, a status chip, per-tab text and a footer of key hints. Tab, search text, selected
 * file, save name, format and nudge step are static and persist across screen instances, while the
 * cached file list belongs to each instance.
 */
package com.soldezo.gui;

import com.soldezo.SoldeZo;
import com.soldezo.compat.McCompat;
import com.soldezo.input.BuilderKeys;
import com.soldezo.placement.LayerRange;
import com.soldezo.placement.Placement;
import com.soldezo.render.PlacementRenderCache;
import com.soldezo.schematic.Schematic;
import com.soldezo.schematic.SchematicIO;
import com.soldezo.selection.AreaSelection;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * The main GUI: a tabbed panel with schematics, live placement manipulation and
 * area selection/copy/save.
 */
public final class BuilderMenuScreen extends Screen {

    /**
     * Inner margin between the panel edge and the content column; cx and cw are inset by it on
     * both sides, and the title and footer hint use it too.
     */
    private static final int PAD = 8;
    /**
     * Width of the key binds header button; the status chip is positioned from it so that it ends
     * just left of that button.
     */
    private static final int KEYBINDS_WIDTH = 52;
    /** Height of one compact button row; text fields are three pixels shorter. */
    private static final int MID_ROW = 15;
    /**
     * Standard height of slider, switch and segment rows; the larger action buttons use 18
     * instead.
     */
    private static final int ROW = 16;
    /**
     * Spacing between move pad cells, used both horizontally and vertically.
     */
    private static final int GAP = 2;

    /**
     * Tabs in display order: ordinal() positions each tab button, and keyPressed maps keys 1 to 3
     * onto values(), so reordering the constants changes both. key is the translation key of the
     * tab label.
     */
    private enum Tab {
        SCHEMATICS("menu.client_builder_tools.tab.schematics"),
        PLACEMENT("menu.client_builder_tools.tab.placement"),
        SELECTION("menu.client_builder_tools.tab.selection");

        final String key;
        Tab(String key) {
            this.key = key;
        }
    }

    /**
     * Nudge distances in blocks, cycled by the centre move pad button; stepIndex indexes this
     * array and wraps with modulo.
     */
    private static final int[] STEPS = {1, 5, 10};

    // Session UI state (survives reopening the menu within one game run)
    private static Tab tab = Tab.SCHEMATICS;
    private static String searchText = "";
    /**
     * Name of the highlighted file; null until the user picks one, and checked by both load paths
     * before anything is loaded.
     */
    private static String selectedFile;
    private static String saveName = "";
    private static SchematicIO.Format saveFormat = SchematicIO.Format.SCHEM;
    /**
     * Index into STEPS, not the step itself; 0 means moves of 1 block.
     */
    private static int stepIndex = 0;

    /**
     * Unfiltered result of the last directory listing; filteredFiles() derives the visible list
     * from it, and selectedInfo() searches it directly.
     */
    private final List<SchematicIO.FileInfo> allFiles = new ArrayList<>();
    /**
     * Turns true once a listing has finished, even a failed one, while loadingFiles stops a second
     * listing from starting while one is in flight. Both start false with each new screen
     * instance.
     */
    private boolean filesLoaded;
    private boolean loadingFiles;
    /**
     * Set by loadSelected(); tick() uses it to jump to the placement tab once the requested load
     * has produced a placement.
     */
    private boolean placeRequested;

    /**
     * State string from signature(), captured when the widgets were built; tick() compares against
     * it to notice when the tab layout or button enablement is stale.
     */
    private String widgetSignature = "";

    // Panel geometry, computed in init() and reused while rendering.
    private int px;
    private int py;
    private int pw;
    private int ph;
    private int cx;
    private int cy;
    private int cw;
    private int ch;

    /**
     * Holds the list widget from the last schematics build. It is null before that and is not
     * cleared when another tab is built, which is why applyFilter() also checks the tab.
     */
    private FileListWidget fileList;

    public BuilderMenuScreen() {
        super(Component.translatable("menu.client_builder_tools.title"));
    }

    /**
     * Looks the singleton up on every call instead of caching it in a field.
     */
    private static SoldeZo tools() {
        return SoldeZo.get();
    }

    /**
     * Returning false keeps the game running behind the menu instead of pausing it.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // The panel is at most 400×236 and shrinks with the window, leaving at least 10 px at each
        // side and 8 px above and below. On a 480×270 scaled window this gives pw 400, ph 236, px
        // 40 and py 17. Content is then cx 48 and cw 384, starts at cy 67 below the header and tab
        // row, and has ch 168, which leaves 18 px for the footer.
        pw = Math.min(this.width - 20, 400);
        ph = Math.min(this.height - 16, 236);
        px = (this.width - pw) / 2;
        py = (this.height - ph) / 2;
        cx = px + PAD;
        cw = pw - PAD * 2;
        cy = py + 50;
        ch = ph - 50 - 18;
        // Recorded before the widgets are built, so tick() only rebuilds once the state moves away
        // from what these widgets reflect.
        widgetSignature = signature();

        // Header buttons
        addRenderableWidget(new FlatButton(px + pw - 20, py + 4, 16, 16,
                Component.literal("\u2715"), FlatButton.Style.SECONDARY, this::onClose));
        // Sits 4 px left of the close button. The key binds screen gets this screen as its parent,
        // so closing it returns here.
        addRenderableWidget(withTooltip(new FlatButton(px + pw - 20 - KEYBINDS_WIDTH - 4, py + 4,
                        KEYBINDS_WIDTH, 16,
                        Component.translatable("menu.client_builder_tools.keybinds_short"),
                        FlatButton.Style.SECONDARY,
                        () -> McCompat.setScreen(minecraft, new KeyBindsScreen(this, minecraft.options))),
                "menu.client_builder_tools.keybinds.tooltip"));

        // Three equal tab widths with 2 px gaps. With cw 384 each tab is 126 px, so the buttons
        // start at cx, cx+128 and cx+256. The second lambda reports whether this tab is the
        // current one, for the segment style.
        int tw = (cw - 4) / 3;
        for (Tab t : Tab.values()) {
            addRenderableWidget(new FlatButton(cx + t.ordinal() * (tw + 2), py + 26, tw, 18,
                    Component.translatable(t.key), FlatButton.Style.SEGMENT,
                    () -> switchTab(t), () -> tab == t));
        }

        // Only the current tab's widgets are created; switching tabs rebuilds the whole screen
        // through init().
        switch (tab) {
            case SCHEMATICS -> initSchematics();
            case PLACEMENT -> initPlacement();
            case SELECTION -> initSelection();
        }
    }

    /**
     * Switching to the tab already shown does nothing, which avoids a needless rebuild.
     */
    private void switchTab(Tab next) {
        if (tab != next) {
            tab = next;
            rebuildWidgets();
        }
    }

    private String signature() {
        // Tracks state changes that require rebuilding widgets (e.g. load completed).
        SoldeZo t = tools();
        // For example SCHEMATICS|false|true|false means the schematics tab, no placement, a
        // clipboard present and an incomplete selection. These four values decide which placement
        // widgets exist and whether the copy and save buttons are active.
        return tab + "|" + (t.placement() != null) + "|" + (t.clipboard() != null)
                + "|" + t.selection().isComplete();
    }

    // --------------------------------------------------------------- shared

    private int listTop() {
        // The list starts below the 18 px search row plus a 4 px gap and ends 36 px above the
        // content bottom, leaving room for the info line and the load buttons; with ch 168 the
        // list is 110 px tall.
        return cy + 22;
    }

    private int listBottom() {
        return cy + ch - 36;
    }

    private void initSchematics() {
        // fw is the width of each of the two header buttons. The search box starts at cx+18 to
        // clear the magnifier glyph drawn at cx+6, and its width of cw−142 ends 4 px inside the
        // field background, which is cw−120 wide. Refresh starts at cx+cw−116 and the folder
        // button at cx+cw−56.
        int fw = 56;
        EditBox search = new EditBox(this.font, cx + 18, cy + 4, cw - fw * 2 - 30, MID_ROW - 3,
                Component.translatable("menu.client_builder_tools.search"));
        search.setBordered(false);
        search.setTextColor(Theme.TEXT);
        search.setHint(Component.translatable("menu.client_builder_tools.search")
                .withColor(Theme.TEXT_DIM));
        search.setValue(searchText);
        // Each keystroke stores the text in the static field and filters the list again
        // immediately.
        search.setResponder(value -> {
            searchText = value;
            applyFilter();
        });
        addRenderableWidget(search);

        addRenderableWidget(withTooltip(new FlatButton(cx + cw - fw * 2 - 4, cy, fw, 18,
                        Component.translatable("menu.client_builder_tools.refresh_short"),
                        FlatButton.Style.SECONDARY, this::refreshFiles),
                "menu.client_builder_tools.refresh"));
        addRenderableWidget(new FlatButton(cx + cw - fw, cy, fw, 18,
                Component.translatable("menu.client_builder_tools.open_folder_short"),
                FlatButton.Style.SECONDARY, this::openFolder));

        // A single click only records the selection; a double click records it and then loads and
        // places the file.
        fileList = new FileListWidget(cx, listTop(), cw, listBottom() - listTop(),
                entry -> selectedFile = entry.name(),
                entry -> {
                    selectedFile = entry.name();
                    loadSelected();
                });
        addRenderableWidget(fileList);
        // Fills the list right away from whatever allFiles holds, so a rebuilt tab shows the
        // cached listing or the loading message without waiting.
        applyFilter();

        // Both load buttons share one row 18 px above the content bottom, aligned right: Load only
        // spans cx+cw−236 to cx+cw−140, and Load and place takes the last 136 px after a 4 px gap.
        int by = cy + ch - ROW - 2;
        addRenderableWidget(withTooltip(new FlatButton(cx + cw - 236, by, 96, 18,
                        Component.translatable("menu.client_builder_tools.load_only"),
                        FlatButton.Style.SECONDARY, () -> {
                            if (selectedFile != null) {
                                // Unlike loadSelected(), this leaves placeRequested untouched, so
                                // no automatic switch to the placement tab follows.
                                tools().loadSchematic(minecraft, selectedFile, false);
                            }
                        }),
                "menu.client_builder_tools.load_only.tooltip"));
        addRenderableWidget(withTooltip(new FlatButton(cx + cw - 136, by, 136, 18,
                        Component.translatable("menu.client_builder_tools.load_place"),
                        FlatButton.Style.PRIMARY, this::loadSelected),
                "menu.client_builder_tools.load_place.tooltip"));

        // The first schematics build of each screen starts the listing; later rebuilds reuse
        // allFiles.
        if (!filesLoaded && !loadingFiles) {
            refreshFiles();
        }
    }

    private void refreshFiles() {
        // The callback runs on the executor passed as the second argument, the client instance, so
        // allFiles and the list widget are only touched from that thread.
        loadingFiles = true;
        tools().io().listDetailed().whenCompleteAsync((files, error) -> {
            loadingFiles = false;
            // The listing counts as loaded even when it failed, so tick() does not start a new
            // listing every tick; the Refresh button retries.
            filesLoaded = true;
            allFiles.clear();
            if (files != null) {
                allFiles.addAll(files);
            } else {
                // files is null when the listing failed. allFiles then stays empty and the list
                // shows the no-files message.
                SoldeZo.error(Component.translatable("message.client_builder_tools.list.failed", SoldeZo.describe(error)));
            }
            // applyFilter() returns early if the user switched away from the schematics tab while
            // the listing ran.
            applyFilter();
        }, minecraft);
    }

    private List<SchematicIO.FileInfo> filteredFiles() {
        // Case-insensitive substring match on the trimmed query, using Locale.ROOT so the result
        // does not depend on the system language. For example, "  Tow " becomes "tow" and keeps
        // MyTower.schem. An empty or blank query keeps every file in listing order.
        String q = searchText.trim().toLowerCase(Locale.ROOT);
        List<SchematicIO.FileInfo> result = new ArrayList<>();
        for (SchematicIO.FileInfo f : allFiles) {
            if (!q.isEmpty() && !f.name().toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            result.add(f);
        }
        return result;
    }

    private void applyFilter() {
        if (fileList == null || tab != Tab.SCHEMATICS) {
            return;
        }
        // Empty-list text: "loading" before the first listing completes, "no_files" when the
        // listing is empty or failed, and otherwise "no_match" because the search filtered
        // everything out.
        Component empty = Component.translatable(!filesLoaded
                ? "menu.client_builder_tools.loading"
                : (allFiles.isEmpty() ? "menu.client_builder_tools.no_files"
                : "menu.client_builder_tools.no_match"));
        fileList.setEntries(filteredFiles(), empty);
        // Applied again after each filter so the highlight follows the name; a selected file
        // hidden by the filter stays in selectedFile.
        fileList.setSelected(selectedFile);
    }

    /**
     * Searches the unfiltered list, so the info line can still describe a selected file that the
     * search hides. Returns null when nothing is selected or the file is gone after a refresh.
     */
    private SchematicIO.FileInfo selectedInfo() {
        for (SchematicIO.FileInfo f : allFiles) {
            if (f.name().equals(selectedFile)) {
                return f;
            }
        }
        return null;
    }

    private void openFolder() {
        try {
            // Creates the folder first so that opening it also works when no schematics exist yet.
            // A failure in either step reports the directory path as an error message instead.
            Files.createDirectories(tools().io().directory());
            McCompat.openPath(tools().io().directory());
        } catch (IOException | RuntimeException exception) {
            SoldeZo.error(Component.literal(tools().io().directory().toString()));
        }
    }

    // -------------------------------------------------------------- placement

    /** Left column: placement info + render options; right column: manipulation. */
    private int infoCardWidth() {
        // The info card takes 44% of the content width, truncated; with cw 384 that is 168 px,
        // leaving 208 px for the right column after the 8 px gutter.
        return (int) (cw * 0.44);
    }

    private void initPlacement() {
        SoldeZo t = tools();
        // Without a placement the tab shows only centred buttons below the text drawn by
        // drawPlacementTab. With a clipboard, two 120 px buttons sit either side of the centre
        // with a 6 px gap; otherwise a single button leads back to the schematics tab.
        if (t.placement() == null) {
            int by = cy + ch / 2 + 6;
            int bw = 120;
            if (t.clipboard() != null) {
                addRenderableWidget(new FlatButton(cx + cw / 2 - bw - 3, by, bw, 18,
                        Component.translatable("menu.client_builder_tools.place_here"),
                        FlatButton.Style.PRIMARY, () -> tools().placeClipboard(minecraft)));
                addRenderableWidget(new FlatButton(cx + cw / 2 + 3, by, bw, 18,
                        Component.translatable("menu.client_builder_tools.place_crosshair"),
                        FlatButton.Style.SECONDARY, () -> tools().placeAtCrosshair(minecraft)));
            } else {
                addRenderableWidget(new FlatButton(cx + cw / 2 - bw / 2, by, bw, 18,
                        Component.translatable("menu.client_builder_tools.go_schematics"),
                        FlatButton.Style.PRIMARY, () -> switchTab(Tab.SCHEMATICS)));
            }
            return;
        }

        // ---- Left: render options pinned to the bottom of the info card ------
        int lw = infoCardWidth();
        int bottom = cy + ch;
        // The two sliders share the card width minus 6 px margins and a 2 px gap; with lw 168 each
        // is 77 px, and the second takes any odd pixel. Rows stack upward from the content bottom:
        // sliders at bottom−62, ghost switch at bottom−42 and remove at bottom−22.
        int sliderW = (lw - 14) / 2;
        // Brightness is edited in whole percent between 20 and 200. A config value of 1.0 opens
        // the slider at 100, and a slider value of 150 is written back as 1.5f. The third lambda
        // saves the config to keep the change.
        FlatSlider brightness = new FlatSlider(cx + 6, bottom - 48 - 14, sliderW, ROW,
                20, 200, 5, Math.round(t.config().ghostBrightness * 100),
                value -> "\u2600 " + value + "%",
                value -> tools().config().ghostBrightness = value / 100f,
                () -> tools().config().save());
        brightness.setTooltip(Tooltip.create(
                Component.translatable("menu.client_builder_tools.brightness.tooltip")));
        addRenderableWidget(brightness);
        // Opacity uses the same percent conversion over 5 to 100, so 0.5f in the config shows as
        // 50%.
        FlatSlider ghost = new FlatSlider(cx + 8 + sliderW, bottom - 48 - 14,
                lw - 14 - sliderW, ROW,
                5, 100, 5, Math.round(t.config().ghostAlpha * 100),
                value -> "\u25d0 " + value + "%",
                value -> tools().config().ghostAlpha = value / 100f,
                () -> tools().config().save());
        ghost.setTooltip(Tooltip.create(
                Component.translatable("menu.client_builder_tools.opacity.tooltip")));
        addRenderableWidget(ghost);
        addRenderableWidget(new FlatButton(cx + 6, bottom - 32 - 10, lw - 12, ROW,
                Component.translatable("menu.client_builder_tools.ghost_switch"),
                FlatButton.Style.SWITCH,
                () -> tools().toggleGhostRendering(),
                () -> tools().ghostRenderingEnabled()));
        addRenderableWidget(new FlatButton(cx + 6, bottom - 16 - 6, lw - 12, ROW,
                Component.translatable("menu.client_builder_tools.remove_placement"),
                FlatButton.Style.DANGER, () -> tools().removePlacement()));

        // ---- Right: move pad (nudge +X/-X/+Z/-Z around a Y column) ------------
        int rx = cx + lw + 8;
        // Move pad: 22×15 cells spaced by GAP form a cross, with −Z on top, −X and +X beside the
        // step button, and +Z below. The three rows take 3×15 + 2×2 = 49 px.
        int rw = cw - lw - 8;
        int y = cy + 11;
        int bw = 22;
        int bh = MID_ROW;

        addRenderableWidget(move(rx + bw + GAP, y, bw, bh, "\u2212Z", 0, 0, -1));
        addRenderableWidget(move(rx, y + bh + GAP, bw, bh, "\u2212X", -1, 0, 0));
        // The centre cell shows the current step, such as ×5. Clicking advances 1 → 5 → 10 → 1 and
        // rebuilds so the label updates. Its selected supplier always returns true, so it is
        // always drawn highlighted.
        addRenderableWidget(withTooltip(new FlatButton(rx + bw + GAP, y + bh + GAP, bw, bh,
                        Component.literal("\u00d7" + STEPS[stepIndex]),
                        FlatButton.Style.SEGMENT, () -> {
                            stepIndex = (stepIndex + 1) % STEPS.length;
                            rebuildWidgets();
                        }, () -> true),
                "menu.client_builder_tools.step.tooltip"));
        addRenderableWidget(move(rx + 2 * (bw + GAP), y + bh + GAP, bw, bh, "+X", 1, 0, 0));
        addRenderableWidget(move(rx + bw + GAP, y + 2 * (bh + GAP), bw, bh, "+Z", 0, 0, 1));

        // The Y column sits one cell plus 4 px right of the cross, at rx+76, with +Y on the top
        // row and −Y on the bottom row. The two place buttons take the remaining width, starting 6
        // px further right.
        int cxPad = rx + 3 * (bw + GAP) + 4;
        addRenderableWidget(move(cxPad, y, bw, bh, "+Y", 0, 1, 0));
        addRenderableWidget(move(cxPad, y + 2 * (bh + GAP), bw, bh, "\u2212Y", 0, -1, 0));

        int sx = cxPad + bw + 6;
        int sw = rx + rw - sx;
        addRenderableWidget(new FlatButton(sx, y, sw, bh,
                Component.translatable("menu.client_builder_tools.place_here_short"),
                FlatButton.Style.SECONDARY, () -> moveHere()));
        addRenderableWidget(withTooltip(new FlatButton(sx, y + bh + GAP, sw, bh,
                        Component.translatable("menu.client_builder_tools.place_crosshair_short"),
                        FlatButton.Style.SECONDARY, () -> tools().placeAtCrosshair(minecraft)),
                "menu.client_builder_tools.place_crosshair.tooltip"));

        // ---- Right: orientation ----------------------------------------------
        y += 3 * bh + 2 * GAP + 15;
        // The move pad's 49 px plus 15 px puts the orientation buttons 10 px under the header
        // drawn at cy+65. The same 64 px step is used by the section offsets in drawPlacementTab,
        // so the two must change together. The four columns have 2 px gaps, and the last mirror
        // button absorbs the rounding remainder so the row ends exactly at rx+rw.
        int sw4 = (rw - 6) / 4;
        addRenderableWidget(new FlatButton(rx, y, sw4, ROW,
                Component.literal("\u27f2 90\u00b0"), FlatButton.Style.SECONDARY,
                () -> tools().rotatePlacement(Rotation.COUNTERCLOCKWISE_90)));
        addRenderableWidget(new FlatButton(rx + sw4 + 2, y, sw4, ROW,
                Component.literal("\u27f3 90\u00b0"), FlatButton.Style.SECONDARY,
                () -> tools().rotatePlacement(Rotation.CLOCKWISE_90)));
        addRenderableWidget(new FlatButton(rx + 2 * (sw4 + 2), y, sw4, ROW,
                Component.translatable("menu.client_builder_tools.mirror_x"),
                FlatButton.Style.SEGMENT,
                () -> toggleMirror(Mirror.FRONT_BACK),
                () -> mirror() == Mirror.FRONT_BACK));
        addRenderableWidget(new FlatButton(rx + 3 * (sw4 + 2), y, rw - 3 * (sw4 + 2), ROW,
                Component.translatable("menu.client_builder_tools.mirror_z"),
                FlatButton.Style.SEGMENT,
                () -> toggleMirror(Mirror.LEFT_RIGHT),
                () -> mirror() == Mirror.LEFT_RIGHT));

        // ---- Right: layer mode + layer shift ----------------------------------
        y += 31;
        // Another 31 px down puts the layer row 10 px under the layers header at cy+96. Each mode
        // gets an equal segment with 2 px gaps, and the last segment takes the remainder. For
        // example, with rw 209 and three modes, seg is 68 and the last segment gets 209 − 2×70 =
        // 69.
        LayerRange.Mode[] modes = LayerRange.Mode.values();
        int seg = (rw - 2 * (modes.length - 1)) / modes.length;
        for (int i = 0; i < modes.length; i++) {
            LayerRange.Mode mode = modes[i];
            int sw3 = i == modes.length - 1 ? rw - i * (seg + 2) : seg;
            addRenderableWidget(new FlatButton(rx + i * (seg + 2), y, sw3, ROW,
                    Component.translatable("layer_mode.client_builder_tools." + mode.id()),
                    FlatButton.Style.SEGMENT,
                    () -> tools().setLayerMode(mode),
                    () -> tools().layers().mode() == mode));
        }
        // The shift arrows sit at the right edge of the next row. drawPlacementTab prints the
        // layer label on the same row, clipped to rw−54 to stay clear of them.
        y += ROW + 3;
        addRenderableWidget(new FlatButton(rx + rw - 48 - 2, y, 24, ROW, Component.literal("\u25b2"),
                FlatButton.Style.SECONDARY, () -> tools().shiftLayer(1)));
        addRenderableWidget(new FlatButton(rx + rw - 24, y, 24, ROW, Component.literal("\u25bc"),
                FlatButton.Style.SECONDARY, () -> tools().shiftLayer(-1)));
    }

    /**
     * The step is read from STEPS on click, not when the button is built, so every direction uses
     * the current step. With stepIndex 2, +X moves by (10, 0, 0) and −Y by (0, −10, 0).
     */
    private FlatButton move(int x, int y, int w, int h, String label, int dx, int dy, int dz) {
        FlatButton button = new FlatButton(x, y, w, h, Component.literal(label),
                FlatButton.Style.SECONDARY, () -> {
                    int step = STEPS[stepIndex];
                    tools().movePlacementBy(dx * step, dy * step, dz * step);
                });
        button.setTooltip(Tooltip.create(
                Component.translatable("menu.client_builder_tools.nudge.tooltip")));
        return button;
    }

    /**
     * Does nothing without a player; otherwise the placement moves to the block position the
     * player stands in.
     */
    private void moveHere() {
        if (minecraft.player != null) {
            tools().movePlacementTo(minecraft.player.blockPosition());
        }
    }

    /**
     * Treats a missing placement as NONE, so the mirror buttons' selected suppliers and
     * toggleMirror() work without a placement.
     */
    private Mirror mirror() {
        Placement placement = tools().placement();
        return placement == null ? Mirror.NONE : placement.mirror();
    }

    private void toggleMirror(Mirror target) {
        // Clicking the active mirror clears it, and clicking the other one replaces it, so at most
        // one axis is mirrored at a time.
        tools().mirrorPlacement(mirror() == target ? Mirror.NONE : target);
    }

    // --------------------------------------------------------------- selection

    /** Left column = selection + builder mode; right column = save to file. */
    private int halfWidth() {
        // Two equal columns with an 8 px gutter; with cw 384 each is 188 px. The right column gets
        // cw − halfWidth() − 8, which absorbs an odd pixel.
        return (cw - 8) / 2;
    }

    private void initSelection() {
        int lw = halfWidth();
        int x = cx + 6;
        int w = lw - 12;
        // Three buttons share w with 2 px gaps: with w 176 the two Pos buttons are 57 px and Clear
        // takes the remaining 58. They start at cy+54, below the text rows drawn by
        // drawSelectionTab.
        int third = (w - 4) / 3;
        int y = cy + 54;

        // playerPos() yields null when there is no player, and that null is passed on to setPos as
        // it is.
        addRenderableWidget(new FlatButton(x, y, third, ROW,
                Component.translatable("menu.client_builder_tools.pos1_here"),
                FlatButton.Style.SECONDARY, () -> tools().setPos(1, playerPos())));
        addRenderableWidget(new FlatButton(x + third + 2, y, third, ROW,
                Component.translatable("menu.client_builder_tools.pos2_here"),
                FlatButton.Style.SECONDARY, () -> tools().setPos(2, playerPos())));
        addRenderableWidget(new FlatButton(x + 2 * (third + 2), y, w - 2 * (third + 2), ROW,
                Component.translatable("menu.client_builder_tools.clear"),
                FlatButton.Style.SECONDARY, () -> tools().clearSelection()));

        y += 20;
        addRenderableWidget(withTooltip(new FlatButton(x, y, w, ROW,
                        Component.translatable("menu.client_builder_tools.builder_mode_switch"),
                        FlatButton.Style.SWITCH,
                        () -> tools().toggleBuilderMode(),
                        () -> tools().builderMode()),
                "menu.client_builder_tools.builder_mode.tooltip"));

        // Primary action at the bottom of the left column
        FlatButton copy = new FlatButton(x, cy + ch - ROW - 8, w, 18,
                Component.translatable("menu.client_builder_tools.copy"), FlatButton.Style.PRIMARY,
                () -> tools().startCopy(minecraft));
        // Evaluated once at build time. Selection completeness is part of signature(), so tick()
        // rebuilds when it changes and this flag stays current.
        copy.active = tools().selection().isComplete();
        addRenderableWidget(copy);

        // The right column's content is inset 6 px inside its card. These values match the field
        // background drawn by extractBackground at cy+46, and the name box sits 4 px inside that
        // field.
        int rx = cx + lw + 8 + 6;
        int rw = cw - lw - 8 - 12;

        EditBox name = new EditBox(this.font, rx + 4, cy + 50, rw - 8, MID_ROW - 3,
                Component.translatable("menu.client_builder_tools.save_name"));
        name.setBordered(false);
        name.setTextColor(Theme.TEXT);
        name.setMaxLength(96);
        name.setHint(Component.translatable("menu.client_builder_tools.save_name")
                .withColor(Theme.TEXT_DIM));
        name.setValue(saveName);
        // Only stores the typed text; the file name is worked out when Save is clicked.
        name.setResponder(value -> saveName = value);
        addRenderableWidget(name);

        // Only formats that can be written are offered. The segment row splits rw the same way as
        // the layer modes, with the last segment taking the remainder.
        List<SchematicIO.Format> formats = new ArrayList<>();
        for (SchematicIO.Format format : SchematicIO.Format.values()) {
            if (format.writable()) {
                formats.add(format);
            }
        }
        int seg = (rw - 2 * (formats.size() - 1)) / formats.size();
        for (int i = 0; i < formats.size(); i++) {
            SchematicIO.Format format = formats.get(i);
            int sw = i == formats.size() - 1 ? rw - i * (seg + 2) : seg;
            // Picking a format only sets the static saveFormat, so the choice survives reopening
            // and also updates the target path shown below the row.
            FlatButton formatButton = new FlatButton(rx + i * (seg + 2), cy + 70, sw, ROW,
                    Component.literal(format.extension()), FlatButton.Style.SEGMENT,
                    () -> saveFormat = format, () -> saveFormat == format);
            formatButton.setTooltip(Tooltip.create(Component.literal(format.label())));
            addRenderableWidget(formatButton);
        }

        FlatButton save = new FlatButton(rx, cy + ch - ROW - 8, rw, 18,
                Component.translatable("menu.client_builder_tools.save"), FlatButton.Style.PRIMARY,
                this::save);
        // Like the copy button, kept current because clipboard presence is part of signature().
        save.active = tools().clipboard() != null;
        addRenderableWidget(save);
    }

    private BlockPos playerPos() {
        return minecraft.player == null ? null : minecraft.player.blockPosition();
    }

    private void save() {
        Schematic clipboard = tools().clipboard();
        if (clipboard == null) {
            return;
        }
        // A blank name falls back to the clipboard's own name; otherwise surrounding spaces are
        // removed, so "  house " is saved as house in the chosen format.
        String name = saveName.isBlank() ? clipboard.name() : saveName.trim();
        tools().saveClipboard(minecraft, name, saveFormat);
        // Marks the cached listing as stale. tick() lists again once the schematics tab is open
        // and no IO tasks are pending, so the newly written file appears.
        filesLoaded = false;
    }

    // ============================================================== public API

    /** Loads and places the selected schematic; the placement tab opens once it is done. */
    public void loadSelected() {
        if (selectedFile != null) {
            // Set before the load starts, so tick() switches to the placement tab once a placement
            // exists and the IO queue is empty.
            placeRequested = true;
            tools().loadAndPlace(minecraft, selectedFile);
        }
    }

    /** Switches the visible tab; the index is clamped to the available tabs. */
    public void openTab(int index) {
        // Clamps indices outside the range instead of throwing: −1 opens schematics and 5 opens
        // selection.
        switchTab(Tab.values()[Math.max(0, Math.min(Tab.values().length - 1, index))]);
    }

    /** Names currently visible (after filtering) in the schematics list. */
    public List<String> visibleFiles() {
        // Reflects allFiles and the current search text, even while another tab is shown.
        List<String> names = new ArrayList<>();
        for (SchematicIO.FileInfo info : filteredFiles()) {
            names.add(info.name());
        }
        return names;
    }

    /** Selects a schematic by file name if visible; returns whether it was selected. */
    public boolean select(String fileName) {
        // Matches only among filtered files, so a name hidden by the search or missing from the
        // listing returns false and leaves selectedFile unchanged. The list widget is updated only
        // if the schematics tab has been built.
        for (SchematicIO.FileInfo info : filteredFiles()) {
            if (info.name().equals(fileName)) {
                selectedFile = fileName;
                if (fileList != null) {
                    fileList.setSelected(fileName);
                }
                return true;
            }
        }
        return false;
    }

    private static FlatButton withTooltip(FlatButton button, String key) {
        button.setTooltip(Tooltip.create(Component.translatable(key)));
        return button;
    }

    @Override
    public void tick() {
        super.tick();
        // The placement request is handled first and returns, because the rebuild already records
        // a fresh signature. It waits for pendingTasks to reach 0, so the switch happens only
        // after the IO queue has drained.
        if (placeRequested && tools().placement() != null && tools().io().pendingTasks() == 0) {
            placeRequested = false;
            tab = Tab.PLACEMENT;
            rebuildWidgets();
            return;
        }
        // Rebuilds when the tab, the presence of a placement or clipboard, or selection
        // completeness differs from build time; for example, a finished copy fills the clipboard
        // and enables Save.
        if (!signature().equals(widgetSignature)) {
            rebuildWidgets();
        }
        // Lists the files on first open or after a save, but only when IO is idle, so a just-saved
        // file is listed after its write task has left the queue.
        if (tab == Tab.SCHEMATICS && !filesLoaded && !loadingFiles
                && tools().io().pendingTasks() == 0) {
            refreshFiles();
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Don't let the tab hotkeys hijack typing in a text field.
        boolean typing = this.getFocused() instanceof EditBox;
        if (!typing) {
            BuilderKeys keys = tools().keys();
            // The key bound to openMenu closes this screen when no text field has focus.
            if (keys != null && keys.openMenu.matches(event)) {
                this.onClose();
                return true;
            }
            int key = event.key();
            // Relies on the codes for 1, 2 and 3 being consecutive: KEY_2 − KEY_1 is 1, which
            // selects PLACEMENT. Only the main-row digit keys are checked.
            if (key == InputConstants.KEY_1 || key == InputConstants.KEY_2 || key == InputConstants.KEY_3) {
                switchTab(Tab.values()[key - InputConstants.KEY_1]);
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                  float partialTick) {
        // Drawn back to front: the full-screen backdrop, a shadow offset 3 px right and down in
        // translucent black, the panel, a 22 px header band with a 1 px border under it, the
        // outline, and a separator 16 px above the bottom for the footer hint.
        graphics.fill(0, 0, this.width, this.height, Theme.BACKDROP);

        // Soft drop shadow so the panel looks like a floating card
        graphics.fill(px + 3, py + 3, px + pw + 3, py + ph + 3, 0x55000000);

        graphics.fill(px, py, px + pw, py + ph, Theme.PANEL);
        graphics.fill(px, py, px + pw, py + 22, Theme.HEADER);
        graphics.fill(px, py + 22, px + pw, py + 23, Theme.PANEL_BORDER);
        graphics.outline(px, py, pw, ph, Theme.PANEL_BORDER);

        graphics.fill(px, py + ph - 16, px + pw, py + ph - 15, Theme.PANEL_BORDER);

        // Tab body backgrounds
        switch (tab) {
            // The field behind the search box is 112 + 8 px short of the full width, so the
            // refresh and folder buttons sit outside it.
            case SCHEMATICS -> field(graphics, cx, cy, cw - 112 - 8, 18);
            case PLACEMENT -> {
                if (tools().placement() == null) {
                    card(graphics, cx, cy, cw, ch);
                } else {
                    // With a placement only the left info card gets a background, and the
                    // right-hand controls sit directly on the panel.
                    card(graphics, cx, cy, infoCardWidth(), ch);
                }
            }
            case SELECTION -> {
                card(graphics, cx, cy, halfWidth(), ch);
                card(graphics, cx + halfWidth() + 8, cy, cw - halfWidth() - 8, ch);
                // The field behind the save name box uses the same left edge and width as the
                // right column in initSelection.
                int sx = cx + halfWidth() + 8 + 6;
                field(graphics, sx, cy + 46, cw - halfWidth() - 8 - 12, 18);
            }
        }
    }

    private static void card(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, Theme.SURFACE);
        graphics.outline(x, y, w, h, Theme.SURFACE_BORDER);
    }

    private static void field(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, Theme.FIELD);
        graphics.outline(x, y, w, h, Theme.SURFACE_BORDER);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   float partialTick) {
        // super draws the widgets first; the title, status chip and tab text are drawn on top of
        // them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Title with a small accent swatch
        graphics.fill(px + PAD, py + 7, px + PAD + 3, py + 15, Theme.ACCENT);
        graphics.text(this.font, this.title.getString(), px + PAD + 8, py + 7, Theme.TEXT, false);

        drawStatusChip(graphics);

        switch (tab) {
            case SCHEMATICS -> drawSchematicsTab(graphics);
            case PLACEMENT -> drawPlacementTab(graphics);
            case SELECTION -> drawSelectionTab(graphics);
        }

        // The key hint is clipped to the panel's inner width and centred. It is empty while the
        // key bindings are not available.
        String hint = Texts.ellipsize(this.font, footerHint(), pw - PAD * 2);
        graphics.text(this.font, hint, px + (pw - this.font.width(hint)) / 2, py + ph - 12,
                Theme.TEXT_DIM, false);
    }

    private String footerHint() {
        BuilderKeys keys = tools().keys();
        if (keys == null) {
            return "";
        }
        return Component.translatable("menu.client_builder_tools.footer",
                keyName(keys.openMenu), keyName(keys.placeAtCrosshair),
                keyName(keys.toggleBuilderMode)).getString();
    }

    private static String keyName(KeyMapping mapping) {
        // An unbound key is shown as an em dash instead of an empty name.
        return mapping.isUnbound() ? "\u2014" : mapping.getTranslatedKeyMessage().getString();
    }

    /** Status pill left of the key binds button. */
    private void drawStatusChip(GuiGraphicsExtractor graphics) {
        SoldeZo t = tools();
        Component text;
        int color;
        // Picks one state in priority order: an active copy with its percentage (progress 0.374
        // shows 37), then pending IO, then an active placement, then ready.
        if (t.copyJob() != null) {
            text = Component.translatable("menu.client_builder_tools.chip.copying",
                    Math.round(t.copyJob().progress() * 100));
            color = Theme.WARNING;
        } else if (t.io().pendingTasks() > 0) {
            text = Component.translatable("menu.client_builder_tools.chip.working");
            color = Theme.WARNING;
        } else if (t.placement() != null) {
            text = Component.translatable("menu.client_builder_tools.chip.placement");
            color = Theme.SUCCESS;
        } else {
            text = Component.translatable("menu.client_builder_tools.chip.ready");
            color = Theme.TEXT_DIM;
        }
        String label = text.getString();
        // The pill is the label width plus 16 px for the dot and padding. It ends at px+pw−82, 6
        // px left of the key binds button at px+pw−76.
        int w = this.font.width(label) + 16;
        int x = px + pw - 30 - KEYBINDS_WIDTH - w;
        int y = py + 5;
        graphics.fill(x, y, x + w, y + 12, Theme.SURFACE);
        // The outline keeps the state colour's RGB and replaces its alpha with 0x88, giving a
        // fainter version of the dot's colour.
        graphics.outline(x, y, w, 12, (color & 0xFFFFFF) | 0x88000000);
        graphics.fill(x + 5, y + 4, x + 9, y + 8, color);
        graphics.text(this.font, label, x + 12, y + 2, Theme.TEXT_MUTED, false);
    }

    /** Search glyph, info line for the selected file and the action hint. */
    private void drawSchematicsTab(GuiGraphicsExtractor graphics) {
        graphics.text(this.font, "\u2315", cx + 6, cy + 5, Theme.TEXT_DIM, false);

        // Shows the selected file's name, format label and size, or, when nothing is selected or
        // the selection is gone, the count of files that pass the search.
        SchematicIO.FileInfo info = selectedInfo();
        int y = listBottom() + 5;
        if (info != null) {
            String fmt = info.format().label();
            String line = info.displayName() + "  \u00b7  " + fmt + "  \u00b7  "
                    + FileListWidget.formatSize(info.sizeBytes());
            graphics.text(this.font, Texts.ellipsize(this.font, line, cw), cx, y, Theme.TEXT_MUTED,
                    false);
        } else {
            String count = Component.translatable("menu.client_builder_tools.file_count",
                    filteredFiles().size()).getString();
            graphics.text(this.font, count, cx, y, Theme.TEXT_DIM, false);
        }

        int by = cy + ch - ROW - 2;
        // The double-click hint is clipped to the space left of the load buttons, cw − 236 − 8 px.
        String hintText = Texts.ellipsize(this.font,
                Component.translatable("menu.client_builder_tools.double_click").getString(),
                cw - 236 - 8);
        graphics.text(this.font, hintText, cx, by + 5, Theme.TEXT_DIM, false);
    }

    private void drawPlacementTab(GuiGraphicsExtractor graphics) {
        SoldeZo t = tools();
        Placement placement = t.placement();
        if (placement == null) {
            centered(graphics, Component.translatable("menu.client_builder_tools.empty_placement.title")
                    .getString(), cy + ch / 2 - 22, Theme.TEXT);
            String sub = t.clipboard() != null
                    ? Component.translatable("menu.client_builder_tools.empty_placement.clipboard",
                    t.clipboard().name()).getString()
                    : Component.translatable("menu.client_builder_tools.empty_placement.hint")
                            .getString();
            centered(graphics, sub, cy + ch / 2 - 10, Theme.TEXT_MUTED);
            return;
        }

        // ---- Left: placement information ---------------------------------------
        int x = cx + 8;
        // Left card text is inset 8 px on both sides. infoRow and dotRow each move y down 11 px
        // per row.
        int lw = infoCardWidth() - 16;
        int y = cy + 7;
        graphics.text(this.font, Texts.ellipsize(this.font, placement.schematic().name(), lw), x, y,
                Theme.ACCENT_HOVER, false);
        y += 13;

        BlockPos origin = placement.origin();
        y = infoRow(graphics, x, y, lw, "menu.client_builder_tools.info.position",
                origin.getX() + ", " + origin.getY() + ", " + origin.getZ());
        y = infoRow(graphics, x, y, lw, "menu.client_builder_tools.info.size",
                placement.sizeX() + " \u00d7 " + placement.sizeY() + " \u00d7 " + placement.sizeZ());
        // FRONT_BACK is labelled as flipping X and LEFT_RIGHT as flipping Z, matching the mirror_x
        // and mirror_z buttons built in initPlacement.
        String direction = placement.mirror() == Mirror.NONE
                ? ""
                : (placement.mirror() == Mirror.FRONT_BACK ? "  \u00b7  \u2194X" : "  \u00b7  \u2194Z");
        y = infoRow(graphics, x, y, lw, "menu.client_builder_tools.info.orientation",
                placement.rotationDegrees() + "\u00b0" + direction);

        y += 4;
        graphics.fill(x, y, x + lw, y + 1, Theme.SURFACE_BORDER);
        y += 5;

        if (t.ghostRenderingEnabled()) {
            // The counts come from a snapshot of the render cache and are shown only while ghost
            // rendering is on.
            PlacementRenderCache.Snapshot s = t.renderCache().snapshot();
            // Block counts per state: correct, wrong, missing.
            y = dotRow(graphics, x, y, lw, Theme.SUCCESS,
                    "menu.client_builder_tools.info.correct", s.totalCorrect());
            y = dotRow(graphics, x, y, lw, Theme.DANGER,
                    "menu.client_builder_tools.info.wrong", s.totalWrong());
            dotRow(graphics, x, y, lw, Theme.TEXT_MUTED,
                    "menu.client_builder_tools.info.missing", s.totalMissing());
        } else {
            graphics.text(this.font,
                    Component.translatable("hud.client_builder_tools.ghost_off").getString(),
                    x, y, Theme.TEXT_DIM, false);
        }

        // ---- Right: manipulation ------------------------------------------------
        int rx = cx + infoCardWidth() + 8;
        // The section offsets cy+1, +64 and +31 match the widget rows built by initPlacement,
        // which start 10 px below each header.
        int rw = cw - infoCardWidth() - 8;
        int sy = cy + 1;
        section(graphics, rx, sy, "menu.client_builder_tools.section.move");
        sy += 64;
        section(graphics, rx, sy, "menu.client_builder_tools.section.orientation");
        sy += 31;
        section(graphics, rx, sy, "menu.client_builder_tools.section.layers");

        LayerRange layers = t.layers();
        int ly = sy + 11 + ROW + 3;
        int minY = placement.origin().getY();
        int maxY = placement.maxCorner().getY();
        // ALL shows the full Y span from origin to maxCorner, and RANGE shows the chosen bounds.
        // Other modes show the current layer with its 1-based index: origin Y 64, maxCorner Y 79
        // and current 70 give "Y 70  (7/16)".
        String label = switch (layers.mode()) {
            case ALL -> "Y " + minY + " \u2013 " + maxY;
            case RANGE -> "Y " + layers.rangeMin() + " \u2013 " + layers.rangeMax();
            default ->
                    "Y " + layers.current() + "  (" + (layers.current() - minY + 1) + "/"
                            + (maxY - minY + 1) + ")";
        };
        graphics.text(this.font, Texts.ellipsize(this.font, label, rw - 48 - 6), rx + 2,
                ly + 5, Theme.TEXT, false);
    }

    private void drawSelectionTab(GuiGraphicsExtractor graphics) {
        SoldeZo t = tools();
        AreaSelection selection = t.selection();

        int x = cx + 8;
        int lw = halfWidth() - 16;
        int y = cy + 7;
        graphics.text(this.font,
                Component.translatable("menu.client_builder_tools.section.selection").getString()
                        .toUpperCase(Locale.ROOT), x, y, Theme.TEXT_DIM, false);
        y += 13;

        // posRow moves y down 12 px per row, so the size line lands at cy+45, just above the Pos
        // buttons at cy+54.
        y = posRow(graphics, x, y, lw, Theme.POS1, "Pos 1", selection.pos1());
        y = posRow(graphics, x, y, lw, Theme.POS2, "Pos 2", selection.pos2());
        String size;
        if (selection.isComplete()) {
            // The volume uses grouping separators under Locale.ROOT, so 12345 shows as 12,345.
            size = selection.sizeX() + " \u00d7 " + selection.sizeY() + " \u00d7 " + selection.sizeZ()
                    + "  \u00b7  " + String.format(Locale.ROOT, "%,d", selection.volume()) + " "
                    + Component.translatable("menu.client_builder_tools.blocks").getString();
        } else {
            size = Component.translatable("menu.client_builder_tools.selection_hint").getString();
        }
        graphics.text(this.font, Texts.ellipsize(this.font, size, lw), x, y + 1,
                selection.isComplete() ? Theme.SUCCESS : Theme.TEXT_DIM, false);

        // Usage tip between the selection rows and the copy button, if there is room.
        int tipY = cy + 96;
        // The tip needs at least 18 px between cy+96 and 28 px above the content bottom. With ch
        // 168 there are 44 px, and the tip is skipped once ch drops below 142.
        int tipBottom = cy + ch - 16 - 12;
        if (tipBottom - tipY >= 18 && t.keys() != null) {
            graphics.textWithWordWrap(this.font,
                    Component.translatable("menu.client_builder_tools.selection_tip",
                            keyName(t.keys().toggleBuilderMode)), x, tipY, lw, Theme.TEXT_DIM, false);
        }

        // ---- Right: save ----------------------------------------------------------
        int rx = cx + halfWidth() + 8 + 8;
        // The right column text is inset 8 px inside the save card.
        int rw = cw - halfWidth() - 8 - 16;
        y = cy + 7;
        graphics.text(this.font,
                Component.translatable("menu.client_builder_tools.section.save").getString()
                        .toUpperCase(Locale.ROOT), rx, y, Theme.TEXT_DIM, false);
        y += 13;
        Schematic clip = t.clipboard();
        String clipLine = clip == null
                ? Component.translatable("menu.client_builder_tools.clipboard_empty").getString()
                : clip.name() + "  (" + clip.width() + " \u00d7 " + clip.height() + " \u00d7 "
                + clip.length() + ")";
        graphics.text(this.font, Texts.ellipsize(this.font, clipLine, rw), rx, y,
                clip == null ? Theme.TEXT_DIM : Theme.TEXT, false);

        // Save target path under the name field and format row
        y = cy + 92;
        // Previews the same naming rule as save(): a blank name falls back to the clipboard name,
        // or to an ellipsis when nothing has been copied.
        String target = saveName.isBlank()
                ? (clip == null ? "\u2026" : clip.name())
                : saveName.trim();
        graphics.text(this.font, Texts.ellipsize(this.font, "\u2192 schematics/" + target
                + saveFormat.extension(), rw), rx, y, Theme.TEXT_MUTED, false);
    }

    private int infoRow(GuiGraphicsExtractor graphics, int x, int y, int w, String key,
                        String value) {
        graphics.text(this.font, Component.translatable(key).getString(), x, y, Theme.TEXT_MUTED,
                false);
        // The label sits on the left, and the value is right-aligned and clipped to half the width
        // plus 10 px so that long values don't overrun the label.
        String text = Texts.ellipsize(this.font, value, w / 2 + 10);
        graphics.text(this.font, text, x + w - this.font.width(text), y, Theme.TEXT, false);
        return y + 11;
    }

    /**
     * Same row layout as infoRow, with a 5 px coloured square before the label and the number
     * written with grouping separators.
     */
    private int dotRow(GuiGraphicsExtractor graphics, int x, int y, int w, int color,
                       String key, int value) {
        graphics.fill(x, y + 2, x + 5, y + 7, color);
        graphics.text(this.font, Component.translatable(key).getString(), x + 9, y, Theme.TEXT_MUTED,
                false);
        String text = String.format(Locale.ROOT, "%,d", value);
        graphics.text(this.font, text, x + w - this.font.width(text), y, Theme.TEXT, false);
        return y + 11;
    }

    /**
     * Like dotRow, but prints the coordinates, or a dash when the corner is unset, and moves y
     * down 12 px instead of 11.
     */
    private int posRow(GuiGraphicsExtractor graphics, int x, int y, int w, int color, String label,
                       BlockPos pos) {
        graphics.fill(x, y + 2, x + 5, y + 7, color);
        graphics.text(this.font, label, x + 9, y, Theme.TEXT_MUTED, false);
        String text = pos == null ? "\u2014" : pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
        graphics.text(this.font, text, x + w - this.font.width(text), y,
                pos == null ? Theme.TEXT_DIM : Theme.TEXT, false);
        return y + 12;
    }

    /**
     * Section headers are upper-cased with Locale.ROOT, so the result does not depend on the
     * system language.
     */
    private void section(GuiGraphicsExtractor graphics, int x, int y, String key) {
        graphics.text(this.font, Component.translatable(key).getString().toUpperCase(Locale.ROOT),
                x, y, Theme.TEXT_DIM, false);
    }

    /** Centers and clips a line of text within the content area. */
    private void centered(GuiGraphicsExtractor graphics, String text, int y, int color) {
        String clipped = Texts.ellipsize(this.font, text, cw - 16);
        graphics.text(this.font, clipped, cx + (cw - this.font.width(clipped)) / 2, y, color,
                false);
    }


}
