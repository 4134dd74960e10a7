// Stand-in for the game's mob entity (class_1308): goals (run each server tick before it moves), target, persistence, leash.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public abstract class class_1308 extends class_1309 implements class_9817 {
    /** goalSelector */
    public final class_1355 field_6201;
    @Nullable private class_1309 target;
    private boolean persistent;
    @Nullable private class_9817.class_9818 leashData;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6201 = new class_1355();
        if (world != null && !world.method_8608()) {
            this.initGoals();
        }
    }

    /** initGoals: plain mobs add no goals. */
    protected void initGoals() {
    }

    /** mobTick: server-side per-tick mob logic (none in the stand-in). */
    protected void mobTick() {
    }

    /** On the server the goals run first, then the mob moves. */
    @Override
    public void tickMovement() {
        if (this.method_37908() != null && !this.method_37908().method_8608()) {
            this.field_6201.method_6275();
        }
        super.tickMovement();
        if (this.method_37908() != null && !this.method_37908().method_8608()) {
            this.mobTick();
        }
    }

    /** isDisallowedInPeaceful */
    public boolean isDisallowedInPeaceful() {
        return false;
    }

    /** getTarget */
    @Nullable
    public class_1309 method_5968() {
        return target;
    }

    public void setTarget(@Nullable class_1309 target) {
        this.target = target;
    }

    /** setPersistent */
    public void method_5971() {
        this.persistent = true;
    }

    public boolean isPersistent() {
        return persistent;
    }

    /** lookAtEntity: turns straight to the other entity's eyes (the turn limits are not modelled). */
    public void method_5951(class_1297 entity, float maxYawChange, float maxPitchChange) {
        this.method_5702(class_2183.class_2184.field_9853, entity.method_33571());
    }

    /**
     * initialize: called once when a mob is spawned on purpose. The stand-in keeps no local difficulty
     * or spawn data; it hands back the entity data it was given.
     */
    @Nullable
    public Object method_5943(class_3218 world, class_1266 difficulty, class_3730 spawnReason, @Nullable Object entityData) {
        return entityData;
    }

    @Override
    @Nullable
    public class_9817.class_9818 method_60955() {
        return leashData;
    }

    @Override
    public void method_60960(@Nullable class_9817.class_9818 leashData) {
        this.leashData = leashData;
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.persistent = nbt.method_10577("PersistenceRequired");
        this.leashData = this.method_60967(nbt);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
        this.method_60962(nbt, leashData);
    }
}
