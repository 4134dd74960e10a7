// Stand-in for the game's leashable interface (class_9817): leash data held by the entity, attach/detach/holder look-up as plain state.
package net.minecraft;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface class_9817 {
    /** getLeashData */
    @Nullable
    class_9817.class_9818 method_60955();

    /** setLeashData */
    void method_60960(@Nullable class_9817.class_9818 leashData);

    /** isLeashed */
    default boolean method_60953() {
        return this.method_60952() != null;
    }

    /** getLeashHolder: the holding entity; a holder known only by UUID (read from NBT) is looked up among the world's players. */
    @Nullable
    default class_1297 method_60952() {
        class_9817.class_9818 data = this.method_60955();
        if (data == null) {
            return null;
        }
        if (data.holder == null && data.holderUuid != null && this instanceof class_1297 self && self.method_37908() != null) {
            data.holder = self.method_37908().method_18470(data.holderUuid);
        }
        return data.holder;
    }

    /** attachLeash */
    default void method_60964(class_1297 holder, boolean sendPacket) {
        this.method_60960(new class_9817.class_9818(holder));
    }

    /** detachLeash */
    default void method_5932(boolean sendPacket, boolean dropItem) {
        this.method_60960(null);
    }

    /** writeLeashDataToNbt */
    default void method_60962(class_2487 nbt, @Nullable class_9817.class_9818 leashData) {
        if (leashData != null) {
            UUID holder = leashData.holder != null ? leashData.holder.method_5667() : leashData.holderUuid;
            if (holder != null) {
                nbt.method_25927("leash", holder);
            }
        }
    }

    /** readLeashDataFromNbt */
    @Nullable
    default class_9817.class_9818 method_60967(class_2487 nbt) {
        return nbt.method_10545("leash") ? new class_9817.class_9818(nbt.method_25926("leash")) : null;
    }

    /**
     * tickLeash: drops the leash when the holder is gone or more than 10 blocks away. Called from the
     * entity's base tick for every leashable entity.
     */
    static void tickLeash(class_1297 entity) {
        if (entity instanceof class_9817 leashable && leashable.method_60955() != null) {
            class_1297 holder = leashable.method_60952();
            if (holder != null && (holder.method_31481() || holder.method_5739(entity) > 10.0f)) {
                leashable.method_5932(true, true);
            }
        }
    }

    /** Leash data: the holder, or its UUID until it is found again. */
    final class class_9818 {
        @Nullable public class_1297 holder;
        @Nullable public UUID holderUuid;

        public class_9818(class_1297 holder) {
            this.holder = holder;
            this.holderUuid = holder.method_5667();
        }

        public class_9818(UUID holderUuid) {
            this.holderUuid = holderUuid;
        }
    }
}
