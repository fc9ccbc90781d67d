// Stand-in for NeoForge's RegisterClientCommandsEvent: posted when a world is joined so mods add client commands.
package net.neoforged.neoforge.client.event;

import com.mojang.brigadier.CommandDispatcher;
import net.neoforged.bus.api.Event;

public final class RegisterClientCommandsEvent extends Event {
    private final CommandDispatcher<Object> dispatcher;

    /**
     * Object source here; NeoForge's uses CommandSourceStack.
     */
    public RegisterClientCommandsEvent(CommandDispatcher<Object> dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** The client command dispatcher. */
    public CommandDispatcher<Object> getDispatcher() {
        return dispatcher;
    }
}
