/*
 * Gives other code direct access to private state and methods of class_1690. This includes the yaw
 * and fall velocities, the current and last location values, velocity decay, lerp ticks and the
 * four pressing flags. It also exposes the checkLocation, updateVelocity and updatePaddles
 * methods. BoatEntityMixin casts a boat to this interface and passes it to BodkinBoat.onTick,
 * which lets that code drive the boat in place of the normal tick.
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

    @Accessor("yawVelocity")
    @Mutable
    void setYawVelocity(float newYawVelocity);

    @Accessor("fallVelocity")
    @Mutable
    void setFallVelocity(double newFallVelocity);

    @Accessor("location")
    class_1690.class_1691 getLocation();

 	@Accessor("location")
 	@Mutable
 	void setLocation(class_1690.class_1691 newLocation);

    @Accessor("lastLocation")
 	class_1690.class_1691 getLastLocation();

    @Accessor("lastLocation")
	@Mutable
    void setLastLocation(class_1690.class_1691 newLastLocation);

    @Accessor("velocityDecay")
    @Mutable
    void setVelocityDecay(float newVelocityDecay);

    /**
     * Invokers call the named private method on the boat with no arguments and return what it
     * returns.
     */
    @Invoker("checkLocation")
    class_1690.class_1691 invokeCheckLocation();

    @Accessor("lerpTicks")
    @Mutable
    void setLerpTicks(int newLerpTicks);

    @Invoker("updateVelocity")
    void invokeUpdateVelocity();

    @Invoker("updatePaddles")
    void invokeUpdatePaddles();

    @Accessor("pressingForward")
   	boolean getPressingForward();

    @Accessor("pressingForward")
    @Mutable
    void setPressingForward(boolean newPressingForward);

    @Accessor("pressingBack")
   	boolean getPressingBack();

    @Accessor("pressingBack")
    @Mutable
    void setPressingBack(boolean newPressingBack);

    @Accessor("pressingLeft")
   	boolean getPressingLeft();

    @Accessor("pressingLeft")
    @Mutable
    void setPressingLeft(boolean newPressingLeft);

    @Accessor("pressingRight")
   	boolean getPressingRight();

    @Accessor("pressingRight")
    @Mutable
    void setPressingRight(boolean newPressingRight);

}
