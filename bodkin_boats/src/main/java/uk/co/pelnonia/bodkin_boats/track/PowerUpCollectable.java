/*
 * A power-up pickup made of a type string and a block position. CODEC stores it under "type" and
 * "pos". PACKET_CODEC writes the type, then x, y and z, and rebuilds through the int constructor.
 * The client turns type into a PowerUpType with PowerUpType.fromString, which throws for unknown
 * text, so type must equal a display name, ignoring case.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2338;
import net.minecraft.class_5699;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public class PowerUpCollectable {
    public String type;
    public class_2338 pos;

    public PowerUpCollectable(String type, class_2338 pos) {
        this.type = type;
        this.pos = pos;
    }

    public PowerUpCollectable(String type, int x, int y, int z){
        this(type, new class_2338(x, y, z));
    }


    public String getType(){
        return this.type;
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

    public static final Codec<PowerUpCollectable> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    class_5699.field_41759.fieldOf("type").forGetter(PowerUpCollectable::getType),
                    class_2338.field_25064.fieldOf("pos").forGetter(PowerUpCollectable::getBlockPos)
            ).apply(instance, PowerUpCollectable::new)
    );

    /**
     * Order is type, x, y, z; reader and writer must match it exactly.
     */
    public static final class_9139<class_9129, PowerUpCollectable> PACKET_CODEC = class_9139.method_56905(
            class_9135.field_48554,
            PowerUpCollectable::getType,
            class_9135.field_49675,
            PowerUpCollectable::getX,
            class_9135.field_49675,
            PowerUpCollectable::getY,
            class_9135.field_49675,
            PowerUpCollectable::getZ,
            PowerUpCollectable::new
    );
}
