/*
 * Casting a boat entity to this interface gives read and write access to its private yaw velocity,
 * location, last location and four pressing flags. It gives write-only access to velocity decay
 * and lerp ticks, and lets other code call three private methods. BoatEntityMixin makes that cast
 * and passes the result to BodkinBoat.onTick.
 */
package uk.co.pelnonia.bodkin_boats.mixin;

import net.minecraft.class_1690;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1690.class)
public interface BoatEntityAccess {
    @Accessor("yawVelocity")
    float getYawVelocity();

    @Mutable
    @Accessor("yawVelocity")
    void setYawVelocity(float newValue);

    @Accessor("location")
    class_1690.class_1691 getLocation();

    @Mutable
    @Accessor("location")
    void setLocation(class_1690.class_1691 value);

    @Accessor("lastLocation")
    class_1690.class_1691 getLastLocation();

    @Mutable
    @Accessor("lastLocation")
    void setLastLocation(class_1690.class_1691 value);

    @Mutable
    @Accessor("velocityDecay")
    void setVelocityDecay(float value);

    @Invoker("checkLocation")
    class_1690.class_1691 invokeCheckLocation();

    @Mutable
    @Accessor("lerpTicks")
    void setLerpTicks(int value);

    @Invoker("updateVelocity")
    void invokeUpdateVelocity();

    @Invoker("updatePaddles")
    void invokeUpdatePaddles();

    @Accessor("pressingForward")
    boolean getPressingForward();

    @Mutable
    @Accessor("pressingForward")
    void setPressingForward(boolean value);

    @Accessor("pressingBack")
    boolean getPressingBack();

    @Mutable
    @Accessor("pressingBack")
    void setPressingBack(boolean value);

    @Accessor("pressingLeft")
    boolean getPressingLeft();

    @Mutable
    @Accessor("pressingLeft")
    void setPressingLeft(boolean value);

    @Accessor("pressingRight")
    boolean getPressingRight();


    @Mutable
    @Accessor("pressingRight")
    void setPressingRight(boolean value);
}
