/*
 * Holds one track camera: a block position in class_2338, a yaw, a pitch, a field of view and a
 * media-room flag kept as an int. The value 999 in yaw, pitch or fov means the value is not fixed,
 * and the fixed* methods test for it. The three constructors accept the same data as fields or as
 * Vector3f pairs, and two codecs build on them. CODEC reads and writes the data through the
 * getters. PACKET_CODEC sends everything as two Vector3f values and two ints.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2338;
import net.minecraft.class_5699;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.joml.Vector3f;

public class TrackCamera {
    public class_2338 pos;
    /**
     * 999 is the "not fixed" marker that fixedYaw, fixedPitch and fixedFov compare against, so a
     * real angle of exactly 999 cannot be stored as fixed.
     */
    public float yaw = 999;
    public float pitch = 999;
    public int fov = 999;
    /**
     * Only the value 2 makes getMediaRoom return true; the default 1 and any other value mean
     * false.
     */
    public int mediaRoomAsInt = 1;

    public TrackCamera(
        class_2338 pos,
        float yaw,
        float pitch,
        int fov,
        int mediaRoomAsInt
    ){
        this.pos = pos;
        this.yaw = yaw;
        this.pitch = pitch;
        this.fov = fov;
        this.mediaRoomAsInt = mediaRoomAsInt;
    }

    public TrackCamera(
        class_2338 pos,
        Vector3f yawAndPitchAsVector3f,
        int fov,
        int mediaRoomAsInt
    ){
        this.pos = pos;
        this.yaw = yawAndPitchAsVector3f.x;
        this.pitch = yawAndPitchAsVector3f.y;
        this.fov = fov;
        this.mediaRoomAsInt = mediaRoomAsInt;
    }

    /**
     * PACKET_CODEC decodes through this constructor. The int casts truncate toward zero, so a
     * position sent as (12.0, 64.0, -3.0) comes back as exactly 12, 64, -3.
     */
    public TrackCamera(
        Vector3f posAsVector3f,
        Vector3f yawAndPitchAsVector3f,
        int fov,
        int mediaRoomAsInt
    ){
        this.pos = new class_2338((int)posAsVector3f.x, (int)posAsVector3f.y, (int)posAsVector3f.z);
        this.yaw = yawAndPitchAsVector3f.x;
        this.pitch = yawAndPitchAsVector3f.y;
        this.fov = fov;
        this.mediaRoomAsInt = mediaRoomAsInt;
    }

    public class_2338 getPos(){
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

    public float getYaw(){
        return this.yaw;
    }

    public float getPitch(){
        return this.pitch;
    }

    /**
     * An unfixed camera reports 90. Both codecs serialise fov through this getter, so a stored 999
     * is written out as 90 and reads back as a fixed 90.
     */
    public int getFov(){
        if(this.fixedFov()){
            return this.fov;
        }
        return 90;
    }

    public boolean fixedYaw(){
        return this.yaw != 999f;
    }

    public boolean fixedPitch(){
        return this.pitch != 999f;
    }

    public boolean fixedFov(){
        return this.fov != 999;
    }

    public boolean getMediaRoom(){
        return this.mediaRoomAsInt == 2;
    }

    public int getMediaRoomAsInt(){
        return this.mediaRoomAsInt;
    }

    public Vector3f getPosAsVector3f(){
        return new Vector3f(this.pos.method_10263(), this.pos.method_10264(), this.pos.method_10260());
    }

    /**
     * Z is always 0. The constructors read only x as yaw and y as pitch.
     */
    public Vector3f getYawAndPitchAsVector3f(){
        return new Vector3f(this.yaw, this.pitch, 0.0f);
    }

    /**
     * Decoding gives a class_2338, a Vector3f and two ints, which selects the constructor that
     * takes a class_2338 and a yaw/pitch vector.
     */
    public static final Codec<TrackCamera> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        class_2338.field_25064.fieldOf("pos").forGetter(TrackCamera::getPos),
        class_5699.field_40723.fieldOf("yawPitch").forGetter(TrackCamera::getYawAndPitchAsVector3f),
        class_5699.field_33442.fieldOf("fov").forGetter(TrackCamera::getFov),
        class_5699.field_33442.fieldOf("mediaRoom").forGetter(TrackCamera::getMediaRoomAsInt)
    ).apply(instance, TrackCamera::new));

    /**
     * The position goes out as a Vector3f from getPosAsVector3f and is truncated back to ints by
     * the Vector3f-and-Vector3f constructor.
     */
    public static final class_9139<class_9129, TrackCamera> PACKET_CODEC = class_9139.method_56905(
        class_9135.field_48558, TrackCamera::getPosAsVector3f,
        class_9135.field_48558, TrackCamera::getYawAndPitchAsVector3f,
        class_9135.field_49675, TrackCamera::getFov,
        class_9135.field_49675, TrackCamera::getMediaRoomAsInt,
        TrackCamera::new
    );
}
