// Stand-in for Minecraft's AccessibilityOnboardingScreen: the first-launch screen; closing it ends onboarding.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's onboarding screen, this one adds no buttons, so Escape is the only way to
 * finish onboarding.
 */
public class AccessibilityOnboardingScreen extends Screen {
    private final Options options;
    private final Runnable onClose;

    /** {@code onClose} runs once onboarding is finished (Escape). */
    public AccessibilityOnboardingScreen(Options options, Runnable onClose) {
        super(Component.literal("Welcome to Minecraft!"));
        this.options = options;
        this.onClose = onClose;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, height / 4, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        options.onboardAccessibility = false;
        options.save();
        onClose.run();
    }
}
