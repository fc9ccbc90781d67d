/*
 * Shows schematic files as a scrollable list of fixed 18-pixel rows, drawing only the rows that
 * fall inside the visible area. The scroll field is a pixel offset, kept between 0 and maxScroll,
 * and both drawing and click hit-testing are based on it. The selection is stored by file name
 * rather than by index, so it survives a replacement of the entries. A click selects a row and
 * reports it through onSelect; a double click also reports it through onActivate. setSelected
 * changes the highlight and scroll position without calling either callback.
 */
package com.soldezo.gui;

import com.soldezo.schematic.SchematicIO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Virtualized, scrollable schematic file list. */
final class FileListWidget extends AbstractWidget {
    private static final int ROW_HEIGHT = 18;
    private static final int SCROLLBAR = 3;

    private final Consumer<SchematicIO.FileInfo> onSelect;
    private final Consumer<SchematicIO.FileInfo> onActivate;
    private List<SchematicIO.FileInfo> entries = List.of();
    private String selected;
    private double scroll;
    private Component emptyText = Component.empty();

    FileListWidget(int x, int y, int width, int height,
            Consumer<SchematicIO.FileInfo> onSelect, Consumer<SchematicIO.FileInfo> onActivate) {
        super(x, y, width, height, Component.translatable("menu.client_builder_tools.tab.schematics"));
        this.onSelect = onSelect;
        this.onActivate = onActivate;
    }

    void setEntries(List<SchematicIO.FileInfo> entries, Component emptyText) {
        // The list is copied, so later changes to the caller's list do not affect what is drawn or
        // clicked.
        this.entries = new ArrayList<>(entries);
        this.emptyText = emptyText;
        // When the list shrinks, the scroll offset is lowered to fit; for example, scroll 200 with
        // a new list shorter than the widget gives a maxScroll of 0, so scroll becomes 0.
        this.scroll = Math.min(scroll, maxScroll());
    }

    /** Marks an entry and scrolls it into view; does not notify the select callback. */
    void setSelected(String name) {
        // The name is kept even when no entry matches it, so that entry shows as selected if it
        // appears in a later setEntries call.
        this.selected = name;
        int index = indexOf(name);
        if (index >= 0) {
            // The list scrolls only as far as needed to show the row; with height 90, scroll 0 and
            // index 7, top is 126, and 144 > 90 gives a scroll of 54.
            double top = index * ROW_HEIGHT;
            if (top < scroll) scroll = top;
            else if (top + ROW_HEIGHT > scroll + getHeight()) scroll = top + ROW_HEIGHT - getHeight();
        }
    }

    private int indexOf(String name) {
        for (int i = 0; i < entries.size(); i++) if (entries.get(i).name().equals(name)) return i;
        return -1;
    }

    private double maxScroll() {
        // Total content height minus the visible height, never negative; 10 entries in a 100-pixel
        // widget give 180 - 100 = 80.
        return Math.max(0, entries.size() * ROW_HEIGHT - getHeight());
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int x = getX(), y = getY(), width = getWidth(), height = getHeight();
        g.fill(x, y, x + width, y + height, Theme.FIELD);
        g.outline(x, y, width, height, Theme.SURFACE_BORDER);

        if (entries.isEmpty()) {
            String text = Texts.ellipsize(font, emptyText.getString(), width - 12);
            g.text(font, text, x + (width - font.width(text)) / 2, y + height / 2 - 4, Theme.TEXT_DIM, false);
            return;
        }

        // The scissor clips rows that lie partly outside the list, keeping them inside the 1-pixel
        // border.
        g.enableScissor(x + 1, y + 1, x + width - 1, y + height - 1);
        // Drawing starts at the first row that is partly visible; scroll 40 gives first = 2, drawn
        // at y + 1 + 36 - 40 = y - 3 and clipped at the top.
        int first = (int) (scroll / ROW_HEIGHT);
        for (int i = first; i < entries.size(); i++) {
            int rowY = y + 1 + i * ROW_HEIGHT - (int) scroll;
            if (rowY > y + height) break;
            SchematicIO.FileInfo entry = entries.get(i);
            boolean isSelected = entry.name().equals(selected);
            // The hover test excludes the scrollbar strip and also requires the pointer to be
            // inside the widget, so a clipped row does not react to the pointer above or below the
            // list.
            boolean hovered = mouseX >= x && mouseX < x + width - SCROLLBAR - 2
                    && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT && mouseY >= y && mouseY < y + height;
            int rowRight = x + width - SCROLLBAR - 3;
            if (isSelected) {
                g.fill(x + 1, rowY, rowRight, rowY + ROW_HEIGHT - 1, Theme.ACCENT_SOFT);
                g.fill(x + 1, rowY, x + 3, rowY + ROW_HEIGHT - 1, Theme.ACCENT);
            } else if (hovered) {
                g.fill(x + 1, rowY, rowRight, rowY + ROW_HEIGHT - 1, Theme.SURFACE_HOVER);
            }

            // Format badge: a fixed-width colored tag.
            String badge = entry.format().badge();
            int badgeWidth = 30;
            int badgeX = x + 6, badgeY = rowY + 4;
            int badgeColor = entry.format().color();
            // The badge background reuses the badge colour's RGB with a low alpha, giving a faint
            // tint behind the coloured outline and text.
            g.fill(badgeX, badgeY, badgeX + badgeWidth, badgeY + 10, (badgeColor & 0x00FFFFFF) | 0x33000000);
            g.outline(badgeX, badgeY, badgeWidth, 10, badgeColor);
            g.text(font, badge, badgeX + (badgeWidth - font.width(badge)) / 2, badgeY + 1, badgeColor, false);

            String meta = formatSize(entry.sizeBytes());
            int metaWidth = font.width(meta);
            g.text(font, meta, rowRight - metaWidth - 4, rowY + 5, Theme.TEXT_DIM, false);

            String name = entry.displayName();
            int nameX = badgeX + badgeWidth + 6;
            // The name is ellipsized to the space between the badge and the right-aligned size
            // text, so the two never overlap.
            String shown = Texts.ellipsize(font, name, rowRight - metaWidth - 10 - nameX);
            g.text(font, shown, nameX, rowY + 5, isSelected ? Theme.TEXT : Theme.TEXT_MUTED, false);
        }
        g.disableScissor();

        // Scrollbar, only when needed.
        double max = maxScroll();
        if (max > 0) {
            int barX = x + width - SCROLLBAR - 1;
            // The thumb height is proportional to the visible share of the content, with a minimum
            // of 12; height 100 over 180 content pixels gives 55.
            int thumbHeight = Math.max(12, (int) ((double) height * height / (entries.size() * ROW_HEIGHT)));
            // The thumb moves through height - thumbHeight in proportion to scroll / max; scroll
            // 40 of 80 with a 55-pixel thumb puts it 22 pixels down.
            int thumbY = y + (int) ((height - thumbHeight) * (scroll / max));
            g.fill(barX, y + 1, barX + SCROLLBAR, y + height - 1, Theme.SURFACE);
            g.fill(barX, thumbY, barX + SCROLLBAR, thumbY + thumbHeight, Theme.TEXT_DIM);
        }
    }

    /**
     * Uses 1024-based units with the root locale, so a dot is always the decimal mark: 512 gives
     * "512 B", 2048 gives "2 KB", and 1572864 gives "1.5 MB".
     */
    static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.ROOT, "%.0f KB", bytes / 1024.0);
        return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubleClick) {
        // Maps the click's y position, relative to the list content, to a row; a click 20 pixels
        // below the inner top with scroll 0 gives 20 / 18 = row 1.
        int index = (int) ((click.y() - getY() - 1 + scroll) / ROW_HEIGHT);
        if (index < 0 || index >= entries.size()) return;
        SchematicIO.FileInfo entry = entries.get(index);
        // The selection is updated before the callbacks run, so it is already current when they
        // are called.
        selected = entry.name();
        onSelect.accept(entry);
        if (doubleClick) onActivate.accept(entry);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        // Each wheel step moves two rows (36 pixels); a positive scrollY moves toward the top, and
        // the result is clamped to 0..maxScroll.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - scrollY * ROW_HEIGHT * 2));
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("menu.client_builder_tools.tab.schematics"));
    }
}
