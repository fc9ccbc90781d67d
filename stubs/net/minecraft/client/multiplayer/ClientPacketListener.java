// Stand-in for Minecraft's ClientPacketListener: sends commands and chat; client commands run first.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final IntegratedServer server;
    private final CommandDispatcher<Object> clientCommands;
    private final Object commandSource = new Object();

    public ClientPacketListener(Minecraft minecraft, IntegratedServer server, CommandDispatcher<Object> clientCommands) {
        this.minecraft = minecraft;
        this.server = server;
        this.clientCommands = clientCommands;
    }

    /** The loader's client command dispatcher (stand-in only, for tab completion). */
    public CommandDispatcher<Object> clientCommands() {
        return clientCommands;
    }

    /** The source client commands run with. */
    public Object commandSource() {
        return commandSource;
    }

    /**
     * Sends a command line without its leading slash: a client command when the dispatcher knows the
     * first word, else the server's.
     */
    public void sendCommand(String command) {
        String first = command.split(" ", 2)[0];
        if (clientCommands.getRoot().getChild(first) == null) {
            server.handleCommand(command);
            return;
        }
        try {
            clientCommands.execute(command, commandSource);
        } catch (CommandSyntaxException e) {
            error(e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            error("Command failed: " + e);
        }
    }

    /** Sends a chat line; it comes back as {@code <Player> message}. */
    public void sendChat(String message) {
        // The message is shown locally with no server round trip; the real listener sends a chat
        // packet.
        minecraft.gui.getChat().addClientSystemMessage(
                Component.literal("<" + minecraft.player.getName().getString() + "> " + message));
    }

    private void error(String message) {
        minecraft.gui.getChat().addClientSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
    }
}
