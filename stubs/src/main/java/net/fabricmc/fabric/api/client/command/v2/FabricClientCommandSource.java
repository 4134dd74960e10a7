// Stand-in for Fabric API's client command source: the host implements it and decides where feedback goes.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

@FunctionalInterface
public interface FabricClientCommandSource {
    void sendFeedback(class_2561 message);
}
