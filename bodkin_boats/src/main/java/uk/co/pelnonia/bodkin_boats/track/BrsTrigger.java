/*
 * Holds one trigger: a center block and box size for detection, plus a target block for the carry.
 * It converts to and from two encoded forms. CODEC maps the named fields center, scale and target
 * onto the three-argument constructor. PACKET_CODEC uses a fixed 28-byte layout that getByteArray
 * writes and the byte constructor reads: center x, y, z, then scale, then target x, y, z, four
 * bytes each in ByteBuffer's default big-endian order.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.ByteBuffer;

import net.minecraft.class_2338;
import net.minecraft.class_5699;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public class BrsTrigger {
    public class_2338 center;
    public float scale = 1f;
    public class_2338 target;

    public BrsTrigger(class_2338 center, float scale, class_2338 target){
        this.center = center;
        this.scale = scale;
        this.target = target;
    }

    /**
     * Must read in exactly the order getByteArray writes. An array shorter than 28 bytes fails
     * with BufferUnderflowException.
     */
    public BrsTrigger(byte[] bytes){
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        this.center = new class_2338(byteBuffer.getInt(), byteBuffer.getInt(), byteBuffer.getInt());
        this.scale = byteBuffer.getFloat();
        this.target = new class_2338(byteBuffer.getInt(), byteBuffer.getInt(), byteBuffer.getInt());
    }

    public class_2338 getCenter() {
        return center;
    }

    public int getCenterX(){
        return center.method_10263();
    }

    public int getCenterY(){
        return center.method_10264();
    }

    public int getCenterZ(){
        return center.method_10260();
    }

    public float getScale() {
        return scale;
    }

    public class_2338 getTarget() {
        return target;
    }

    public int getTargetX(){
        return target.method_10263();
    }

    public int getTargetY(){
        return target.method_10264();
    }

    public int getTargetZ(){
        return target.method_10260();
    }

    public byte[] getByteArray(){
        // Six ints and one float at four bytes each.
        ByteBuffer bb = ByteBuffer.wrap(new byte[28]);
        bb.putInt(getCenterX());
        bb.putInt(getCenterY());
        bb.putInt(getCenterZ());
        bb.putFloat(getScale());
        bb.putInt(getTargetX());
        bb.putInt(getTargetY());
        bb.putInt(getTargetZ());
        return bb.array();
    }

    public static final Codec<BrsTrigger> CODEC = RecordCodecBuilder.create((instance) -> {
        return instance.group(
                class_2338.field_25064.fieldOf("center").forGetter(BrsTrigger::getCenter),
                class_5699.field_34387.fieldOf("scale").forGetter(BrsTrigger::getScale),
                class_2338.field_25064.fieldOf("target").forGetter(BrsTrigger::getTarget)
            ).apply(
                instance,
                BrsTrigger::new
            );
    });

    public static final class_9139<class_9129, BrsTrigger> PACKET_CODEC = class_9139.method_56434(
        class_9135.field_48987,
        BrsTrigger::getByteArray,
        BrsTrigger::new
    );
}
