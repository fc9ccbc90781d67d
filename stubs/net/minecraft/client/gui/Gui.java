// Stand-in for Minecraft's Gui (the in-game HUD): action bar messages and the chat.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();

    public Gui(Minecraft minecraft) {
    }

    /** Shows the text in the action bar; here it is printed as {@code [action bar] text}. */
    public void setOverlayMessage(Component text, boolean animateColor) {
        System.out.println("[action bar] " + text.getString());
    }

    public ChatComponent getChat() {
        return chat;
    }
}
