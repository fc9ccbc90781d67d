// Stand-in for Fabric API's FabricClientCommandSource: the source type of client commands.
package net.fabricmc.fabric.api.client.command.v2;

/**
 * Declares no methods here; Fabric API's source offers getClient, getPlayer and sendFeedback,
 * among others.
 */
public interface FabricClientCommandSource {
}
