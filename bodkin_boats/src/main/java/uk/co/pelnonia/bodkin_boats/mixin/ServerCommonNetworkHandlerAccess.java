/*
 * Reads the private server field of a common server network handler, returning the MinecraftServer
 * it holds.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_8609;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_8609.class)
public interface ServerCommonNetworkHandlerAccess {
    @Accessor("server")
    MinecraftServer getServer();
}
