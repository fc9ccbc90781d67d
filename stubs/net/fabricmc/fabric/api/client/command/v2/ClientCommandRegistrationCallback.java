// Stand-in for Fabric API's ClientCommandRegistrationCallback: registers client commands when a world is joined.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, context) ->
            listeners.forEach(l -> l.register(dispatcher, context)));

    /** Adds commands to the client dispatcher; {@code context} stands in for the CommandBuildContext. */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object context);
}
