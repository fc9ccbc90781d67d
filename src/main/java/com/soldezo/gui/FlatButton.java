/*
 * Draws a flat, themed button that runs its Runnable when pressed. Its fill, border and text
 * colours come from the chosen Style and from whether the button is active or hovered. The
 * selected supplier is read on every draw and sets the on state, which only the SEGMENT and SWITCH
 * looks use; the shorter constructor passes one that always returns false. SWITCH and SECONDARY
 * share the default colours, and SWITCH then draws a toggle pill with a left-aligned label in
 * place of the centred label.
 */
package com.soldezo.gui;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** Flat dark button, segment or switch; affordance via border and fill. */
final class FlatButton extends AbstractButton {
    enum Style { PRIMARY, SECONDARY, DANGER, SEGMENT, SWITCH }

    private final Style style;
    private final Runnable action;
    private final BooleanSupplier selected;

    FlatButton(int x, int y, int width, int height, Component label, Style style, Runnable action) {
        // An always-false supplier means a button built this way never shows an on state.
        this(x, y, width, height, label, style, action, () -> false);
    }

    FlatButton(int x, int y, int width, int height, Component label, Style style, Runnable action,
               BooleanSupplier selected) {
        super(x, y, width, height, label);
        this.style = style;
        this.action = action;
        this.selected = selected;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        action.run();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int x = getX(), y = getY(), width = getWidth(), height = getHeight();
        // Hover counts only while the button is active, so a disabled button keeps its resting
        // colours under the pointer.
        boolean hovered = active && isHoveredOrFocused();
        boolean on = selected.getAsBoolean();

        int background, border, text;
        // SECONDARY and SWITCH have no case of their own and use the default branch.
        switch (style) {
            case PRIMARY -> {
                background = !active ? Theme.SURFACE : hovered ? Theme.ACCENT_HOVER : Theme.ACCENT;
                border = background;
                text = active ? Theme.TEXT_ON_ACCENT : Theme.TEXT_DIM;
            }
            case DANGER -> {
                background = !active ? Theme.SURFACE : hovered ? Theme.DANGER_HOVER : Theme.SURFACE;
                border = active ? Theme.DANGER : Theme.SURFACE_BORDER;
                text = !active ? Theme.TEXT_DIM : hovered ? Theme.TEXT_ON_ACCENT : Theme.DANGER;
            }
            case SEGMENT -> {
                // For a segment, the on state takes priority over hover, so a selected segment
                // keeps its accent fill under the pointer.
                background = on ? Theme.ACCENT_SOFT : hovered ? Theme.SURFACE_HOVER : Theme.SURFACE;
                border = on ? Theme.ACCENT : Theme.SURFACE_BORDER;
                text = !active ? Theme.TEXT_DIM : on ? Theme.TEXT : Theme.TEXT_MUTED;
            }
            default -> {
                background = hovered ? Theme.SURFACE_HOVER : Theme.SURFACE;
                border = hovered ? Theme.ACCENT : Theme.SURFACE_BORDER;
                text = active ? Theme.TEXT : Theme.TEXT_DIM;
            }
        }
        g.fill(x, y, x + width, y + height, background);
        g.outline(x, y, width, height, border);
        // Centres one line of text vertically, then shifts it down one pixel.
        int textY = y + (height - font.lineHeight) / 2 + 1;

        if (style == Style.SWITCH) {
            // Switch style: toggle pill on the right, label on the left.
            int switchWidth = 20;
            // The pill is 20 by 8 pixels, inset 4 pixels from the right edge and centred
            // vertically.
            int switchX = x + width - switchWidth - 4;
            int switchY = y + (height - 8) / 2;
            g.fill(switchX, switchY, switchX + switchWidth, switchY + 8, on ? Theme.SUCCESS : Theme.FIELD);
            g.outline(switchX, switchY, switchWidth, 8, on ? Theme.SUCCESS : Theme.SURFACE_BORDER);
            // The knob sits at the right end of the pill (switchX + 12) when on and at the left
            // end when off; the 1-pixel inset leaves a 6 by 6 square.
            int knob = on ? switchX + switchWidth - 8 : switchX;
            g.fill(knob + 1, switchY + 1, knob + 7, switchY + 7, Theme.TEXT);
            // The label is ellipsized to the width left beside the pill, minus 14 pixels of
            // margin.
            String label = Texts.ellipsize(font, getMessage().getString(), width - switchWidth - 14);
            g.text(font, label, x + 6, textY, active ? Theme.TEXT : Theme.TEXT_DIM, false);
            return;
        }

        if (style == Style.SEGMENT && on) {
            // A selected segment also gets a 1-pixel accent line along its bottom edge, inside the
            // border.
            g.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, Theme.ACCENT);
        }
        // Non-switch labels are centred and ellipsized to leave 3 pixels on each side.
        String label = Texts.ellipsize(font, getMessage().getString(), width - 6);
        g.text(font, label, x + (width - font.width(label)) / 2, textY, text, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
