/*
 * Client-side music sound. Each tick it moves to follow an entity chosen by id, parks far below
 * the world when that entity is absent, and stops itself when no client world is loaded.
 */
package uk.co.pelnonia.bodkin_boats.music;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_638;

import org.jetbrains.annotations.NotNull;

@Environment(EnvType.CLIENT)
public class MusicSoundInstance extends class_1101 {
    /**
     * Id of the entity to follow; null means none. It is reset to null when the entity can no
     * longer be found.
     */
    public Integer entityId = null;
    public final MusicLoopTypes musicLoopType;

    /**
     * Volume and pitch are stored in the inherited fields that the two getters below return.
     */
    protected MusicSoundInstance(@NotNull class_3414 soundEvent, MusicLoopTypes musicLoopType, float volume, float pitch) {
        super(soundEvent, class_3419.field_15247, class_1113.method_43221());
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.musicLoopType = musicLoopType;
    }

    @Override
    public void method_16896() {
        if (class_310.method_1551().field_1687 instanceof class_638 clientWorld) {
            // The position is copied every tick, so the sound keeps following a moving entity.
            if (this.entityId != null && clientWorld.method_8469(this.entityId) instanceof class_1297 entity) {
                this.field_5439 = entity.method_23317();
                this.field_5450 = entity.method_23318();
                this.field_5449 = entity.method_23321();
            }
            else{
                this.entityId = null;
                // With no entity to follow, the sound is parked at (0, -100, 0) instead of being
                // stopped.
                this.field_5439 = 0;
                this.field_5450 = -100;
                this.field_5449 = 0;
            }
        } else {
            // With no client world loaded, the sound marks itself done.
            this.method_24876();
        }
    }

    public float method_4781() {
        return this.field_5442;
    }

    public float method_4782() {
        return this.field_5441;
    }

    /**
     * Gives other code a public way to end playback, using the same call the tick uses.
     */
    public void stop() {
        this.method_24876();
    }
}
