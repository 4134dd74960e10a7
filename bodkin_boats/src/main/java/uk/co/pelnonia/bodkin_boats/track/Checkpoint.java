/*
 * A numbered track checkpoint with a block position and a size, held in public mutable fields.
 * CODEC stores index, pos and scale under named keys. PACKET_CODEC writes index, x, y, z and scale
 * in that fixed order and rebuilds the object through the int-coordinate constructor. Trackers
 * look up checkpoints by index, and scale is the full width of the square trigger centred on pos.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2338;
import net.minecraft.class_5699;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public class Checkpoint {
    public int index;
    public class_2338 pos;
    public float scale = 1.0f;

    public Checkpoint(int index, int x, int y, int z, float scale){
        this(index, new class_2338(x, y, z), scale);
    }

    public Checkpoint(int index, class_2338 pos, float scale) {
        this.index = index;
        this.pos = pos;
        this.scale = scale;
    }


    public int getIndex(){
        return this.index;
    }

    public class_2338 getBlockPos(){
        return this.pos;
    }

    public int getX(){
        return this.pos.method_10263();
    }

    public int getY(){
        return this.pos.method_10264();
    }

    public int getZ(){
        return this.pos.method_10260();
    }

    public float getScale(){ return this.scale; }

    public static final Codec<Checkpoint> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    class_5699.field_33442.fieldOf("index").forGetter(Checkpoint::getIndex),
                    class_2338.field_25064.fieldOf("pos").forGetter(Checkpoint::getBlockPos),
                    class_5699.field_34387.fieldOf("scale").forGetter(Checkpoint::getScale)
            ).apply(instance, Checkpoint::new)
    );

    /**
     * Fields are written and read in this order, so both ends must list them identically; pos is
     * split into three ints and rebuilt by the first constructor.
     */
    public static final class_9139<class_9129, Checkpoint> PACKET_CODEC = class_9139.method_56906(
            class_9135.field_49675,
            Checkpoint::getIndex,
            class_9135.field_49675,
            Checkpoint::getX,
            class_9135.field_49675,
            Checkpoint::getY,
            class_9135.field_49675,
            Checkpoint::getZ,
            class_9135.field_48552,
            Checkpoint::getScale,
            Checkpoint::new
    );
}
