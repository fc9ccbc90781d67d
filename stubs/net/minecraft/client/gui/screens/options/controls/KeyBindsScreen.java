// Stand-in for Minecraft's KeyBindsScreen: lists every key mapping by category with its key.
package net.minecraft.client.gui.screens.options.controls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * This screen only shows the bindings. Unlike Minecraft's, no row can be clicked to rebind a key,
 * and there is no Reset Keys button, only Done.
 */
public class KeyBindsScreen extends Screen {
    private static final int TOP = 24;
    private static final int ROW = 12;
    private final Screen lastScreen;
    private final Options options;
    private double scroll;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Key Binds"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        addRenderableWidget(new AbstractButton(width / 2 - 100, height - 26, 200, 20, Component.literal("Done")) {
            @Override
            public void onPress(InputWithModifiers input) {
                onClose();
            }

            @Override
            protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                graphics.fill(getX(), getY(), getX() + width, getY() + height, isHoveredOrFocused() ? 0xFF5A5A5A : 0xFF3C3C3C);
                graphics.outline(getX(), getY(), width, height, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000);
                graphics.centeredText(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
                defaultButtonNarrationText(output);
            }
        });
    }

    /** A category heading (no key) or a mapping with its key's name. */
    private record Row(String label, String key) {}

    private List<Row> rows() {
        Map<KeyMapping.Category, List<KeyMapping>> byCategory = new LinkedHashMap<>();
        for (KeyMapping mapping : options.keyMappings) {
            byCategory.computeIfAbsent(mapping.getCategory(), c -> new ArrayList<>()).add(mapping);
        }
        List<Row> rows = new ArrayList<>();
        byCategory.forEach((category, mappings) -> {
            rows.add(new Row(Component.translatable("key.category." + category.id().getNamespace() + "."
                    + category.id().getPath()).getString(), null));
            for (KeyMapping mapping : mappings) {
                rows.add(new Row(Component.translatable(mapping.getName()).getString(),
                        mapping.getTranslatedKeyMessage().getString()));
            }
        });
        return rows;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        int bottom = height - 32;
        graphics.enableScissor(0, TOP, width, bottom);
        int y = TOP + 2 - (int) scroll;
        int left = width / 2 - 150, right = width / 2 + 150;
        for (Row row : rows()) {
            if (row.key() == null) {
                graphics.centeredText(font, Component.literal(row.label()), width / 2, y + 2, 0xFFFFFF55);
            } else {
                graphics.text(font, row.label(), left, y + 2, 0xFFFFFFFF, true);
                graphics.fill(right - 70, y, right, y + ROW - 1, 0xFF303030);
                graphics.centeredText(font, Component.literal(row.key()), right - 35, y + 2, 0xFFE0E0E0);
            }
            y += ROW;
        }
        graphics.disableScissor();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int max = Math.max(0, rows().size() * ROW - (height - 32 - TOP));
        scroll = Math.max(0, Math.min(max, scroll - scrollY * ROW * 2));
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
