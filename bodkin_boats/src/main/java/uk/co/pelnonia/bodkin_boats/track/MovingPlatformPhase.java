/*
 * Holds one keyframe of a moving platform: a position, a yaw and the time in the loop at which it
 * is reached. CODEC reads and writes all three through the getters.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_243;
import net.minecraft.class_5699;

public class MovingPlatformPhase {
    public class_243 pos;
    public float yaw;
    /**
     * Loop time of this keyframe. The last phase's value sets the whole loop length.
     */
    public int time;

    public MovingPlatformPhase(
        class_243 pos,
        float yaw,
        int time
    ){
        this.pos = pos;
        this.yaw = yaw;
        this.time = time;
    }

    public class_243 getPos(){
        return this.pos;
    }

    /**
     * Returns the stored yaw plus 720, so -90 reads as 630. CODEC also serialises through this
     * getter, so each encode and decode cycle adds 720 to the stored field.
     */
    public float getYaw(){
        return this.yaw + 720;
    }

    public int getTime(){
        return this.time;
    }

    public static final Codec<MovingPlatformPhase> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        class_243.field_38277.fieldOf("pos").forGetter(MovingPlatformPhase::getPos),
        class_5699.field_34387.fieldOf("yaw").forGetter(MovingPlatformPhase::getYaw),
        class_5699.field_33441.fieldOf("time").forGetter(MovingPlatformPhase::getTime)
    ).apply(instance, MovingPlatformPhase::new));
}
