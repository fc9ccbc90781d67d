// Stand-in for Minecraft's ChatComponent: the chat, printed to standard output as "[chat] text".
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<String> lines = new ArrayList<>();

    /** Shows a client-side system message: prints {@code [chat] text} and keeps the line. */
    public void addClientSystemMessage(Component message) {
        String text = message.getString();
        synchronized (lines) {
            // Never trimmed here; Minecraft keeps only the newest 100 messages.
            lines.add(text);
        }
        System.out.println("[chat] " + text);
    }

    /** Clears the chat; {@code clearSentMsgHistory} also forgets typed lines (none are kept here). */
    public void clearMessages(boolean clearSentMsgHistory) {
        synchronized (lines) {
            lines.clear();
        }
    }

    /** The lines shown since the last clear, oldest first (stand-in only, for tests). */
    public List<String> recentLines() {
        synchronized (lines) {
            return List.copyOf(lines);
        }
    }
}
