/*
 * Integer slider widget whose value always stays snapped to a multiple of step from min and
 * bounded to [min, max]. A click or drag maps the mouse x position onto the range and calls
 * onChange only when the snapped value actually changes. A mouse release, or each scroll step over
 * the widget, calls onCommit. Rendering fills the track in proportion to the value and centres the
 * label text produced for the current value.
 */
package com.soldezo.gui;

import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Flat integer slider using the mod's colors, with the current value centered. Updates on mouse down/drag;
 * commits on mouse release and on each scroll step.
 */
final class FlatSlider extends AbstractWidget {
    private final int min, max, step;
    private final IntFunction<String> label;
    private final IntConsumer onChange;
    private final Runnable onCommit;
    private int value;

    FlatSlider(int x, int y, int width, int height, int min, int max, int step, int value,
               IntFunction<String> label, IntConsumer onChange, Runnable onCommit) {
        super(x, y, width, height, Component.empty());
        this.min = min;
        this.max = max;
        this.step = step;
        this.label = label;
        this.onChange = onChange;
        this.onCommit = onCommit;
        this.value = clamp(value);
    }

    private int clamp(int raw) {
        // Snaps relative to min, then bounds. With min 0 and step 5, raw 12 gives 12/5 = 2.4,
        // which rounds to 2, so 10; raw 13 gives 2.6, which rounds to 3, so 15.
        int snapped = Math.round((float) (raw - min) / step) * step + min;
        return Math.max(min, Math.min(max, snapped));
    }

    private void set(int raw) {
        int next = clamp(raw);
        // Comparing against the old value means a drag that stays inside one snapped bucket fires
        // onChange only once.
        if (next != value) {
            value = next;
            onChange.accept(value);
        }
    }

    private void setFromMouse(double mouseX) {
        // Uses a 3px inset on each side, and Math.max keeps the divisor at least 1 for narrow
        // widgets. With x 100, width 106 and mouseX 153, t = 50/100 = 0.5, so a 0..20 range gives
        // 10.
        double t = (mouseX - getX() - 3.0) / Math.max(1.0, getWidth() - 6.0);
        set((int) Math.round(min + Math.max(0.0, Math.min(1.0, t)) * (max - min)));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        boolean hovered = isHoveredOrFocused();

        graphics.fill(x, y, x + w, y + h, hovered ? Theme.SURFACE_HOVER : Theme.SURFACE);
        // The fill spans the w-2 inner width, and max(1, …) avoids dividing by zero when min
        // equals max. With w 102 and value 5 in 0..10, fill = 50.
        int fill = (int) Math.round((double) (w - 2) * (value - min) / Math.max(1, max - min));
        graphics.fill(x + 1, y + 1, x + 1 + fill, y + h - 1, Theme.ACCENT_SOFT);
        // A 2px accent marker is drawn at the fill's right end.
        graphics.fill(x + fill, y + 1, x + fill + 2, y + h - 1, Theme.ACCENT);
        graphics.outline(x, y, w, h, hovered ? Theme.ACCENT : Theme.SURFACE_BORDER);

        // The label is ellipsized to leave 3px padding per side, centred horizontally, and nudged
        // down 1px.
        String text = Texts.ellipsize(font, label.apply(value), w - 6);
        int textX = x + (w - font.width(text)) / 2;
        graphics.text(font, text, textX, y + (h - font.lineHeight) / 2 + 1, Theme.TEXT, false);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setFromMouse(event.x());
    }

    @Override
    public void onRelease(MouseButtonEvent event) {
        // Commits on every release, even when the value did not change.
        onCommit.run();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Returns true only when consumed. Each step commits, even if the value is already at a
        // bound.
        if (isMouseOver(mouseX, mouseY) && scrollY != 0) {
            set(value + (scrollY > 0 ? step : -step));
            onCommit.run();
            return true;
        }
        return false;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.literal(label.apply(value)));
    }
}
