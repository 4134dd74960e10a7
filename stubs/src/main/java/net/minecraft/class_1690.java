// Stand-in for the game's boat (class_1690): variant, paddle inputs, location and the velocity/yaw state the mod's mixins reach; no physics beyond a plain velocity update.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Models only part of the game's boat: the tick has no damage wobble or paddle sounds, and a
 * location has three states where the game's boat also tells the under-water cases apart.
 */
public class class_1690 extends class_8836 implements class_9817 {
    private float yawVelocity;
    private double fallVelocity;
    private class_1690.class_1691 location = class_1690.class_1691.field_7719;
    private class_1690.class_1691 lastLocation = class_1690.class_1691.field_7719;
    private float velocityDecay;
    private int lerpTicks;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private float lerpYaw;
    private float lerpPitch;
    private boolean pressingLeft;
    private boolean pressingRight;
    private boolean pressingForward;
    private boolean pressingBack;
    /** The wood type is tracked data, so the client's copy of a boat has it too. */
    private static final class_2940<Byte> VARIANT = class_2945.method_12791(class_1690.class, class_2943.field_13319);
    @Nullable private class_9817.class_9818 leashData;

    public class_1690(class_1299<? extends class_1690> type, class_1937 world) {
        super(type, world);
    }

    public class_1690(class_1937 world, double x, double y, double z) {
        this(class_1299.BOAT, world);
        this.method_5808(x, y, z, 0.0f, 0.0f);
    }

    // ---- tick ----

    /** tick: finds where the boat is, applies paddle input and velocity, then moves. */
    @Override
    public void method_5773() {
        super.method_5773();
        this.lastLocation = this.location;
        this.location = this.checkLocation();
        if (this.lerpTicks > 0) {
            double t = 1.0 / this.lerpTicks;
            this.method_23327(
                    this.method_23317() + (this.lerpX - this.method_23317()) * t,
                    this.method_23318() + (this.lerpY - this.method_23318()) * t,
                    this.method_23321() + (this.lerpZ - this.method_23321()) * t
            );
            this.method_36456(this.method_36454() + (this.lerpYaw - this.method_36454()) * (float) t);
            this.method_36457(this.method_36455() + (this.lerpPitch - this.method_36455()) * (float) t);
            this.lerpTicks--;
        }
        if (this.method_5787()) {
            this.updateVelocity();
            this.updatePaddles();
            this.method_5784(class_1313.field_6308, this.method_18798());
        } else {
            this.method_18799(new class_243(0, 0, 0));
        }
    }

    /** checkLocation: in water when the block at the boat holds water, on land when on the ground, else in the air. */
    protected class_1690.class_1691 checkLocation() {
        class_1937 world = this.method_37908();
        // Only the one block at the boat's position is tested for water here, while the game's
        // boat checks the water level over its whole box.
        if (world != null && world.method_8316(this.method_24515()).method_15767(class_3486.field_15517)) {
            return class_1690.class_1691.field_7718;
        }
        return this.method_24828() ? class_1690.class_1691.field_7719 : class_1690.class_1691.field_7720;
    }

    /** updateVelocity: gravity, then the velocity decay for the boat's location. */
    protected void updateVelocity() {
        double gravity = -this.getGravity();
        this.velocityDecay = 0.05f;
        if (this.location == class_1690.class_1691.field_7718) {
            this.velocityDecay = 0.9f;
            // In water this stub only cancels gravity, while the game's boat adds lift toward the
            // water surface.
            gravity = 0.0;
        } else if (this.location == class_1690.class_1691.field_7720) {
            this.velocityDecay = 0.9f;
        } else if (this.location == class_1690.class_1691.field_7719) {
            this.velocityDecay = this.getNearbySlipperiness();
        }
        class_243 velocity = this.method_18798();
        this.method_18800(velocity.field_1352, velocity.field_1351 + gravity, velocity.field_1350);
        class_243 decayed = this.method_18798();
        this.method_18800(decayed.field_1352 * this.velocityDecay, decayed.field_1351, decayed.field_1350 * this.velocityDecay);
        this.yawVelocity *= this.velocityDecay;
    }

    /** updatePaddles: turns with left/right and pushes along the facing with forward/back while someone rides. */
    protected void updatePaddles() {
        if (!this.method_5782()) {
            return;
        }
        float thrust = 0.0f;
        if (this.pressingLeft) {
            this.yawVelocity -= 1.0f;
        }
        if (this.pressingRight) {
            this.yawVelocity += 1.0f;
        }
        if (this.pressingRight != this.pressingLeft && !this.pressingForward && !this.pressingBack) {
            thrust += 0.005f;
        }
        this.method_36456(this.method_36454() + this.yawVelocity);
        if (this.pressingForward) {
            thrust += 0.04f;
        }
        if (this.pressingBack) {
            thrust -= 0.005f;
        }
        double yawRad = this.method_36454() * (Math.PI / 180.0);
        this.method_5762(-Math.sin(yawRad) * thrust, 0.0, Math.cos(yawRad) * thrust);
    }

    /** setInputs */
    public void setInputs(boolean pressingLeft, boolean pressingRight, boolean pressingForward, boolean pressingBack) {
        this.pressingLeft = pressingLeft;
        this.pressingRight = pressingRight;
        this.pressingForward = pressingForward;
        this.pressingBack = pressingBack;
    }

    @Override
    protected double getGravity() {
        return this.hasNoGravity() ? 0.0 : 0.04;
    }

    /** getNearbySlipperiness: the slipperiness of the block under the boat. */
    public float getNearbySlipperiness() {
        class_1937 world = this.method_37908();
        if (world == null) {
            return 0.6f;
        }
        // The game's boat averages slipperiness over every block under its box, while this stub
        // reads only the block below its position, and a missing world gives 0.6.
        return world.method_8320(this.method_24515().method_10074()).method_26204().method_9499();
    }

    @Override
    protected void fall(double heightDifference, boolean onGround, class_2680 state, class_2338 landedPosition) {
        // Only the vertical speed is recorded here; the game's boat also breaks apart on a hard
        // landing at this point, which this stub does not do.
        this.fallVelocity = this.method_18798().field_1351;
        super.fall(heightDifference, onGround, state, landedPosition);
    }

    @Override
    public void updateTrackedPositionAndAngles(double x, double y, double z, float yaw, float pitch, int interpolationSteps) {
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYaw = yaw;
        this.lerpPitch = pitch;
        this.lerpTicks = 10;
    }

    // ---- riding ----

    /** updatePassengerPosition: the rider turns with the boat. */
    @Override
    protected void updatePassengerPosition(class_1297 passenger) {
        super.updatePassengerPosition(passenger);
        // Only the rider's body yaw follows the boat here, while the game's boat also turns the
        // rider's head and places two riders apart along its length.
        passenger.method_36456(passenger.method_36454() + this.yawVelocity);
    }

    @Override
    protected boolean canAddPassenger(class_1297 passenger) {
        return this.method_5685().size() < 2;
    }

    @Override
    @Nullable
    public class_1309 method_5642() {
        return this.method_31483() instanceof class_1309 living ? living : null;
    }

    /** isLogicalSideForUpdatingMovement: the rider's side moves a ridden boat, the server an empty one. */
    @Override
    public boolean method_5787() {
        class_1309 controller = this.method_5642();
        if (controller instanceof class_1657 player) {
            return player.isMainPlayer();
        }
        return super.method_5787();
    }

    // ---- collision ----

    @Override
    public boolean method_30949(class_1297 other) {
        return (other.method_30948() || other.method_5810()) && !this.method_5794(other);
    }

    @Override
    public boolean method_30948() {
        return true;
    }

    @Override
    public boolean method_5810() {
        return true;
    }

    // ---- variant ----

    /** setVariant */
    public void method_47884(class_1690.class_1692 variant) {
        this.field_6011.method_12778(VARIANT, (byte) variant.ordinal());
    }

    /** getVariant */
    public class_1690.class_1692 method_47885() {
        return class_1690.class_1692.values()[this.field_6011.method_12789(VARIANT)];
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(VARIANT, (byte) class_1690.class_1692.field_7727.ordinal());
    }

    // ---- leash ----

    @Override
    @Nullable
    public class_9817.class_9818 method_60955() {
        return leashData;
    }

    @Override
    public void method_60960(@Nullable class_9817.class_9818 leashData) {
        this.leashData = leashData;
    }

    // ---- NBT ----

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Type")) {
            this.method_47884(class_1690.class_1692.byName(nbt.method_10558("Type")));
        }
        this.leashData = this.method_60967(nbt);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10582("Type", this.method_47885().getName());
        this.method_60962(nbt, leashData);
    }

    /** Where a boat is: in water, on land or in the air. */
    public enum class_1691 {
        /** in water */
        field_7718,
        /** on land */
        field_7719,
        /** in the air */
        field_7720
    }

    /** Boat wood type. */
    public enum class_1692 {
        field_7727("oak"),
        field_7729("birch"),
        field_7725("acacia");

        private final String name;

        class_1692(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static class_1690.class_1692 byName(String name) {
            for (class_1690.class_1692 type : values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return field_7727;
        }
    }
}
