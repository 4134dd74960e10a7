/*
 * Lets the vehicle-move override write the handler's three updatedRidden coordinates, each
 * @Mutable so a final field can be set. It also calls handlePendingTeleport, whose boolean result
 * decides whether the move is processed.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_3244.class)
public interface ServerPlayNetworkHandlerAccess {
    @Mutable
    @Accessor("updatedRiddenX")
    void setUpdatedRiddenX(double value);
    @Mutable
    @Accessor("updatedRiddenY")
    void setUpdatedRiddenY(double value);
    @Mutable
    @Accessor("updatedRiddenZ")
    void setUpdatedRiddenZ(double value);

    @Invoker("handlePendingTeleport")
    boolean invokeHandlePendingTeleport();
}
