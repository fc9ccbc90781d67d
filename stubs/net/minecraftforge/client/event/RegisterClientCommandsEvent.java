// Stand-in for Forge's RegisterClientCommandsEvent: posted when a world is joined so mods add client commands.
package net.minecraftforge.client.event;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterClientCommandsEvent {
    public static final EventBus<RegisterClientCommandsEvent> BUS = new EventBus<>();
    private final CommandDispatcher<Object> dispatcher;

    public RegisterClientCommandsEvent(CommandDispatcher<Object> dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** The client command dispatcher. */
    public CommandDispatcher<Object> getDispatcher() {
        return dispatcher;
    }
}
