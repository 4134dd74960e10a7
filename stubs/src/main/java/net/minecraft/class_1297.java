// Stand-in for the game's entity (class_1297): plain state (id, UUID, position, velocity, rotation, world, passengers, name, tags); a move stops at solid blocks, no other physics.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private class_243 velocity = new class_243(0, 0, 0);
    private float yaw;
    private float pitch;
    private float prevYaw;
    private float prevPitch;
    /** Position at the start of the current tick (prevX, prevY, prevZ). */
    public double field_6014;
    public double field_6036;
    public double field_5969;
    /** noClip */
    public boolean field_5960;
    /** velocityDirty */
    public boolean field_5985;
    /** age in ticks */
    public int field_6012;
    /** fallDistance */
    public float field_6017;
    /** horizontalCollision */
    public boolean field_5976;
    /** dataTracker (named "dataTracker" by the mod's EntityAccess mixin). */
    protected final class_2945 field_6011;
    protected final class_5819 random = class_5819.method_43047();
    protected boolean onGround;
    private boolean noGravity;
    private boolean removed;
    private class_4048 dimensions;
    private final List<class_1297> passengers = new ArrayList<>();
    @Nullable private class_1297 vehicle;
    @Nullable private class_2561 customName;
    private boolean customNameVisible;
    private final Set<String> commandTags = new HashSet<>();
    private int fireTicks;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = type != null ? type.getDimensions() : class_4048.method_18385(0.6f, 1.8f);
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        this.method_5693(builder);
        this.field_6011 = builder.method_56914();
    }

    // ---- overridden by subclasses ----

    /** initDataTracker */
    protected void method_5693(class_2945.class_9222 builder) {
    }

    /** readCustomDataFromNbt */
    protected void method_5749(class_2487 nbt) {
    }

    /** writeCustomDataToNbt */
    protected void method_5652(class_2487 nbt) {
    }

    // ---- identity, type, world ----

    public class_1299<?> getType() {
        return type;
    }

    public int method_5628() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public class_1937 method_37908() {
        return world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    @Nullable
    public MinecraftServer method_5682() {
        return world instanceof class_3218 serverWorld ? serverWorld.method_8503() : null;
    }

    public class_5819 method_59922() {
        return random;
    }

    public class_2945 method_5841() {
        return field_6011;
    }

    // ---- lifecycle ----

    /** tick */
    public void method_5773() {
        this.method_5670();
    }

    /**
     * One tick of this entity as the world runs it (the world calls this for each entity, vehicles before
     * their riders): remembers last tick's position and rotation, ages, then ticks.
     */
    public void worldTick() {
        this.resetPosition();
        this.field_6012++;
        this.method_5773();
    }

    /** Makes the current position and rotation the "last tick" ones. */
    public void resetPosition() {
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        this.prevYaw = yaw;
        this.prevPitch = pitch;
    }

    /** baseTick: burns down fire and ticks the leash. */
    public void method_5670() {
        // Fire only counts down here and never hurts. The game's baseTick also deals fire damage
        // and handles water, lava, portals and more.
        if (fireTicks > 0) {
            fireTicks--;
        }
        if (this instanceof class_9817) {
            class_9817.tickLeash(this);
        }
    }

    /** kill */
    public void method_5768() {
        this.remove();
    }

    /** discard */
    public void method_31472() {
        this.remove();
    }

    protected void remove() {
        this.removed = true;
        this.stopRiding();
        for (class_1297 passenger : new ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    public boolean method_31481() {
        return removed;
    }

    public boolean method_5805() {
        return !removed;
    }

    /** damage: plain entities take no damage. */
    public boolean damage(class_1282 source, float amount) {
        return false;
    }

    // ---- position ----

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31477() {
        return (int) Math.floor(x);
    }

    public int method_31479() {
        return (int) Math.floor(z);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** setPos */
    public void method_23327(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Passengers are moved onto their seats at once here. The game's setPos leaves them where
        // they are until their vehicle positions them during the tick.
        for (class_1297 passenger : passengers) {
            this.positionPassenger(passenger);
        }
    }

    /** setPosition */
    public void method_5814(double x, double y, double z) {
        this.method_23327(x, y, z);
    }

    /** refreshPositionAndAngles */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.method_23327(x, y, z);
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        this.method_36456(yaw);
        this.method_36457(pitch);
        this.prevYaw = this.yaw;
        this.prevPitch = this.pitch;
    }

    public void method_60949(class_243 pos, float yaw, float pitch) {
        this.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, pitch);
    }

    public void method_5725(class_2338 pos, float yaw, float pitch) {
        this.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, pitch);
    }

    /** getLerpedPos */
    public class_243 method_30950(float tickDelta) {
        return new class_243(
                class_3532.method_16436(tickDelta, field_6014, x),
                class_3532.method_16436(tickDelta, field_6036, y),
                class_3532.method_16436(tickDelta, field_5969, z)
        );
    }

    /**
     * move: adds the movement to the position. A sideways move stops at the side of a solid block (along x, then
     * z; a noClip entity goes through): the movement is cut on the axis that hits, horizontalCollision is set and
     * the velocity is set with that axis zeroed. A downward move stops on the top of a solid block, and the entity
     * is then on the ground (its vertical velocity stops).
     */
    public void method_5784(class_1313 movementType, class_243 movement) {
        // Unlike the game's move, movementType is ignored, an upward move passes through ceilings
        // and there is no step-up onto blocks. Touched blocks get no stepping or landing
        // callbacks. A move with no vertical part leaves onGround as it was, where the game
        // recomputes it on every move.
        double moveX = movement.field_1352;
        double moveZ = movement.field_1350;
        if (world != null && !field_5960) {
            class_238 box = this.method_5829();
            moveX = world.sidewaysClip(box, true, moveX);
            moveZ = world.sidewaysClip(box.method_997(new class_243(moveX, 0.0, 0.0)), false, moveZ);
        }
        boolean hitX = moveX != movement.field_1352;
        boolean hitZ = moveZ != movement.field_1350;
        this.field_5976 = hitX || hitZ;
        double newX = x + moveX;
        double newY = y + movement.field_1351;
        double newZ = z + moveZ;
        if (movement.field_1351 != 0 && world != null) {
            double top = movement.field_1351 < 0 ? world.landingTop(dimensions.method_30757(new class_243(newX, y, newZ)), newY) : Double.NaN;
            this.onGround = !Double.isNaN(top);
            if (onGround) {
                newY = top;
            }
            class_2338 below = new class_2338(class_3532.method_15357(newX), class_3532.method_15357(newY - 0.2), class_3532.method_15357(newZ));
            this.fall(movement.field_1351, onGround, world.method_8320(below), below);
            if (onGround) {
                this.velocity = new class_243(velocity.field_1352, 0.0, velocity.field_1350);
            }
        }
        this.method_23327(newX, newY, newZ);
        if (hitX || hitZ) {
            class_243 v = this.method_18798();
            this.method_18800(hitX ? 0.0 : v.field_1352, v.field_1351, hitZ ? 0.0 : v.field_1350);
        }
    }

    /**
     * One tick of a plain entity the game lets fall (orbs, items), on the side that moves it: gravity pulls its
     * velocity down, it moves by it (landing on blocks), then the air slows it (x 0.98), and the ground slows it
     * along x and z (x 0.98 of the block's slipperiness) once it lies on it.
     */
    protected void fallAndMove() {
        if (!this.method_5787()) {
            return;
        }
        this.method_18800(velocity.field_1352, velocity.field_1351 - this.getGravity(), velocity.field_1350);
        this.method_5784(class_1313.field_6308, velocity);
        double slide = 0.98 * (onGround ? world.method_8320(this.method_24515().method_10074()).method_26204().method_9499() : 1.0);
        this.method_18800(velocity.field_1352 * slide, velocity.field_1351 * 0.98, velocity.field_1350 * slide);
    }

    /** fall: counts fall distance while falling, clears it on landing. */
    protected void fall(double heightDifference, boolean onGround, class_2680 state, class_2338 landedPosition) {
        // Here this only resets or counts the distance. The game's fall also calls the landed-on
        // block's onLandedUpon on landing, which is where fall damage comes from, so nothing takes
        // fall damage here.
        if (onGround) {
            this.method_38785();
        } else if (heightDifference < 0.0) {
            this.field_6017 -= (float) heightDifference;
        }
    }

    /** onLanding */
    public void method_38785() {
        this.field_6017 = 0;
    }

    public boolean method_24828() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** updateTrackedPositionAndAngles: a position update received from the other side. */
    public void updateTrackedPositionAndAngles(double x, double y, double z, float yaw, float pitch, int interpolationSteps) {
        this.method_23327(x, y, z);
        this.method_36456(yaw);
        this.method_36457(pitch);
    }

    /** playSound: played by the world at this entity (neutral category). */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (world != null) {
            world.method_43129(null, this, sound, class_3419.field_15254, volume, pitch);
        }
    }

    // ---- velocity ----

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.method_18799(new class_243(x, y, z));
    }

    /** addVelocity */
    public void method_5762(double x, double y, double z) {
        this.method_18799(velocity.method_1031(x, y, z));
        this.field_5985 = true;
    }

    /** addVelocity */
    public void method_60491(class_243 v) {
        this.method_5762(v.field_1352, v.field_1351, v.field_1350);
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean hasNoGravity() {
        return noGravity;
    }

    protected double getGravity() {
        // Every entity falls at 0.04 a tick here unless a subclass overrides this. In the game the
        // base entity's gravity is 0, each kind sets its own, and no-gravity is applied by a
        // separate final-gravity method.
        return noGravity ? 0.0 : 0.04;
    }

    // ---- rotation ----

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        if (Float.isFinite(yaw)) {
            this.yaw = yaw;
        }
    }

    public void method_36457(float pitch) {
        if (Float.isFinite(pitch)) {
            this.pitch = Math.clamp(pitch % 360.0f, -90.0f, 90.0f);
        }
    }

    /** getYaw(tickDelta) */
    public float method_5705(float tickDelta) {
        return tickDelta == 1.0f ? yaw : class_3532.method_16439(tickDelta, prevYaw, yaw);
    }

    /** getPitch(tickDelta) */
    public float method_5695(float tickDelta) {
        return tickDelta == 1.0f ? pitch : class_3532.method_16439(tickDelta, prevPitch, pitch);
    }

    /** getLerpedYaw */
    public float method_60951(float tickDelta) {
        return this.method_5705(tickDelta);
    }

    public float method_5791() {
        return yaw;
    }

    public class_243 method_5720() {
        return this.method_5631(pitch, yaw);
    }

    /** getRotationVector(pitch, yaw) */
    public class_243 method_5631(float pitch, float yaw) {
        double f = pitch * (Math.PI / 180.0);
        double g = -yaw * (Math.PI / 180.0);
        double cosF = Math.cos(f);
        return new class_243(Math.sin(g) * cosF, -Math.sin(f), Math.cos(g) * cosF);
    }

    /** lookAt */
    public void method_5702(class_2183.class_2184 anchor, class_243 target) {
        class_243 from = anchor == class_2183.class_2184.field_9853 ? this.method_33571() : this.method_19538();
        double dx = target.field_1352 - from.field_1352;
        double dy = target.field_1351 - from.field_1351;
        double dz = target.field_1350 - from.field_1350;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Unlike the game, yaw is not wrapped to -180..180, and neither the head yaw nor the
        // last-tick rotation is set, so lerped rotation still blends from the old one. For a
        // target at dx -1 and dz -0.01, atan2 gives about -179.4 degrees, so yaw becomes about
        // -269.4 where the game has about 90.6.
        this.method_36457((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        this.method_36456((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
    }

    // ---- size ----

    public class_4048 method_18377(class_4050 pose) {
        return type != null ? type.getDimensions() : dimensions;
    }

    public void method_60490(class_4048 dimensions) {
        this.dimensions = dimensions;
    }

    public float getStandingEyeHeight() {
        return dimensions.comp_2186() * 0.85f;
    }

    /** getEyePos */
    public class_243 method_33571() {
        return new class_243(x, y + this.getStandingEyeHeight(), z);
    }

    public class_238 method_5829() {
        return dimensions.method_30757(this.method_19538());
    }

    /** getVisibilityBoundingBox */
    public class_238 method_33332() {
        return this.method_5829();
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(this.method_5858(other));
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- collision flags ----

    /** isCollidable */
    public boolean method_30948() {
        return false;
    }

    /** isPushable */
    public boolean method_5810() {
        return false;
    }

    /** collidesWith */
    public boolean method_30949(class_1297 other) {
        return (other.method_30948() || other.method_5810()) && !this.method_5794(other);
    }

    /** A yes/no property the mod's own non-living entities switch off; nothing in the stand-in consults it. */
    public boolean method_5675() {
        return true;
    }

    /** isLogicalSideForUpdatingMovement: the server moves entities nobody controls. */
    public boolean method_5787() {
        return world != null && !world.method_8608();
    }

    public class_243 method_29919() {
        return new class_243(0.0, this.getStandingEyeHeight(), dimensions.comp_2185() * 0.4f);
    }

    /** extinguish */
    public void method_5646() {
        this.fireTicks = 0;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    // ---- passengers and vehicle ----

    public boolean method_5873(class_1297 entity, boolean force) {
        if (entity == this.vehicle || entity == this) {
            return false;
        }
        for (class_1297 v = entity.vehicle; v != null; v = v.vehicle) {
            if (v == this) {
                return false;
            }
        }
        // force skips only canAddPassenger here. The game also checks the rider's canStartRiding,
        // which force skips too.
        if (!force && !entity.canAddPassenger(this)) {
            return false;
        }
        if (this.method_5765()) {
            this.stopRiding();
        }
        this.vehicle = entity;
        entity.passengers.add(this);
        entity.positionPassenger(this);
        return true;
    }

    /** stopRiding */
    public void stopRiding() {
        if (this.vehicle != null) {
            class_1297 old = this.vehicle;
            this.vehicle = null;
            old.passengers.remove(this);
        }
    }

    protected boolean canAddPassenger(class_1297 passenger) {
        return this.passengers.isEmpty();
    }

    /** updatePassengerPosition: once a tick, as the world ticks the passenger. */
    protected void updatePassengerPosition(class_1297 passenger) {
        this.positionPassenger(passenger);
    }

    /** Puts the passenger on its seat (as it mounts and whenever this entity is moved). */
    protected void positionPassenger(class_1297 passenger) {
        // The seat is at three quarters of this entity's height. The game places riders from the
        // vehicle's passenger attachment point, by default at its top.
        passenger.method_23327(x, y + dimensions.comp_2186() * 0.75, z);
    }

    public List<class_1297> method_5685() {
        return Collections.unmodifiableList(passengers);
    }

    public boolean method_5782() {
        return !passengers.isEmpty();
    }

    @Nullable
    public class_1297 method_31483() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    /** getControllingPassenger */
    @Nullable
    public class_1309 method_5642() {
        return null;
    }

    /** hasPassenger(predicate) */
    public boolean method_5703(Predicate<class_1297> predicate) {
        for (class_1297 passenger : passengers) {
            // This also searches passengers' passengers. The game's hasPassenger(predicate) tests
            // only direct passengers.
            if (predicate.test(passenger) || passenger.method_5703(predicate)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public class_1297 method_5668() {
        class_1297 root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    /** isConnectedThroughVehicle */
    public boolean method_5794(class_1297 other) {
        return this.method_5668() == other.method_5668();
    }

    // ---- names and tags ----

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_30163(type != null ? type.toString() : this.getClass().getSimpleName());
    }

    public class_2561 method_5476() {
        return this.method_5477();
    }

    public String method_5820() {
        return this.method_5845();
    }

    @Nullable
    public class_2561 getCustomName() {
        return customName;
    }

    public boolean method_16914() {
        return customName != null;
    }

    public void method_5665(@Nullable class_2561 name) {
        this.customName = name;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public Set<String> getCommandTags() {
        return commandTags;
    }

    public boolean addCommandTag(String tag) {
        return commandTags.add(tag);
    }

    /** getScoreboardTeam: the team the world's scoreboard puts this entity's scoreboard name in. */
    @Nullable
    public class_268 method_5781() {
        class_269 scoreboard = world == null ? null : world.method_8428();
        return scoreboard == null ? null : scoreboard.method_1164(this.method_5820());
    }

    // ---- NBT ----

    /** Writes the plain fields, then the subclass's own data. */
    public class_2487 writeNbt(class_2487 nbt) {
        // The layout differs from the game's. Position, motion and rotation are separate keys
        // instead of the Pos, Motion and Rotation lists, the custom name is stored as plain text
        // instead of the game's serialized text, and Tags is one newline-joined string instead of
        // a list, so NBT written by the game does not read back here.
        putDouble(nbt, "PosX", x);
        putDouble(nbt, "PosY", y);
        putDouble(nbt, "PosZ", z);
        putDouble(nbt, "MotionX", velocity.field_1352);
        putDouble(nbt, "MotionY", velocity.field_1351);
        putDouble(nbt, "MotionZ", velocity.field_1350);
        nbt.method_10548("Yaw", yaw);
        nbt.method_10548("Pitch", pitch);
        nbt.method_10548("FallDistance", field_6017);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("NoGravity", noGravity);
        nbt.method_10569("Age", field_6012);
        nbt.method_10569("Fire", fireTicks);
        nbt.method_25927("UUID", uuid);
        if (customName != null) {
            nbt.method_10582("CustomName", customName.getString());
        }
        nbt.method_10556("CustomNameVisible", customNameVisible);
        nbt.method_10582("Tags", String.join("\n", commandTags));
        this.method_5652(nbt);
        return nbt;
    }

    /** readNbt */
    public void readNbt(class_2487 nbt) {
        this.method_23327(getDouble(nbt, "PosX"), getDouble(nbt, "PosY"), getDouble(nbt, "PosZ"));
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        this.velocity = new class_243(getDouble(nbt, "MotionX"), getDouble(nbt, "MotionY"), getDouble(nbt, "MotionZ"));
        this.method_36456(nbt.method_10583("Yaw"));
        this.method_36457(nbt.method_10583("Pitch"));
        this.prevYaw = yaw;
        this.prevPitch = pitch;
        this.field_6017 = nbt.method_10583("FallDistance");
        this.onGround = nbt.method_10577("OnGround");
        this.noGravity = nbt.method_10577("NoGravity");
        this.field_6012 = nbt.method_10550("Age");
        this.fireTicks = nbt.method_10550("Fire");
        if (nbt.method_10545("UUID")) {
            this.uuid = nbt.method_25926("UUID");
        }
        this.customName = nbt.method_10545("CustomName") ? class_2561.method_30163(nbt.method_10558("CustomName")) : null;
        this.customNameVisible = nbt.method_10577("CustomNameVisible");
        commandTags.clear();
        String tags = nbt.method_10545("Tags") ? nbt.method_10558("Tags") : "";
        if (!tags.isEmpty()) {
            commandTags.addAll(List.of(tags.split("\n")));
        }
        this.method_5749(nbt);
    }

    private static void putDouble(class_2487 nbt, String key, double value) {
        nbt.method_10566(key, new class_2520.NbtNumber(class_2520.DOUBLE, value));
    }

    private static double getDouble(class_2487 nbt, String key) {
        return nbt.method_10580(key) instanceof class_2520.NbtNumber number ? number.value().doubleValue() : 0.0;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[id=" + id + ", x=" + x + ", y=" + y + ", z=" + z + (removed ? ", removed" : "") + "]";
    }
}
