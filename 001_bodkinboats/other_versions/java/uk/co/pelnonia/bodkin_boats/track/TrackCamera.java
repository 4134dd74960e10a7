/*
 * Holds one track camera: a block position, an optional fixed yaw, pitch and field of view, and an
 * integer marking media-room cameras. It also carries a Codec for saving and a packet codec for
 * network transfer. The value 999 marks a setting as unset, which fixedYaw, fixedPitch and
 * fixedFov test. TrackCameraSystem uses those flags when it picks and aims a camera.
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

public class TrackCamera{
    public class_2338 pos;

    /**
     * 999 means this angle is not fixed; any other value, including 0, counts as fixed.
     */
    public float yaw = 999;
    public float pitch = 999;

    public int fov = 999;

    /**
     * Only the value 2 makes getMediaRoom true; 1 and every other value mean a normal camera.
     */
    public int mediaRoomAsInt = 1;

    public TrackCamera(class_2338 pos, float yaw, float pitch, int fov, int mediaRoomAsInt){
        this.pos = pos;
        this.yaw = yaw;
        this.pitch = pitch;
        this.fov = fov;
        this.mediaRoomAsInt = mediaRoomAsInt;
    }

    public TrackCamera(class_2338 pos, Vector3f yawAndPitchAsV3F, int fov, int mediaRoomAsInt){
        this.pos = pos;
        this.yaw = yawAndPitchAsV3F.x;
        this.pitch = yawAndPitchAsV3F.y;
        this.fov = fov;
        this.mediaRoomAsInt = mediaRoomAsInt;
    }
    /**
     * PACKET_CODEC decodes through this constructor. Each coordinate is cast with (int), which
     * truncates toward zero, so 3.9 becomes 3 and -2.7 becomes -2. Whole-number values from
     * getPosAsVector3f come back unchanged.
     */
    public TrackCamera(Vector3f posAsV3F, Vector3f yawAndPitchAsV3F, int fov, int mediaRoomAsInt){
        this.pos = new class_2338((int) posAsV3F.x, (int) posAsV3F.y, (int) posAsV3F.z);
        this.yaw = yawAndPitchAsV3F.x;
        this.pitch = yawAndPitchAsV3F.y;
        this.fov = fov;
        this.mediaRoomAsInt = mediaRoomAsInt;
    }

    public class_2338 getPos() {
        return pos;
    }

    public int getX() {
        return pos.method_10263();
    }

    public int getY() {
        return pos.method_10264();
    }

    public int getZ() {
        return pos.method_10260();
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public int getFov() {
        return fov;
    }

    public boolean fixedYaw(){
        return yaw != 999;
    }

    public boolean fixedPitch(){
        return pitch != 999;
    }

    public boolean fixedFov(){
        return fov != 999;
    }

    public boolean getMediaRoom() {
        return mediaRoomAsInt == 2;
    }

    public int getMediaRoomAsInt() {
        return mediaRoomAsInt;
    }

    public Vector3f getPosAsVector3f() {
        return new Vector3f(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /**
     * The z component is always 0 and the constructors ignore it; they read only x as yaw and y as
     * pitch.
     */
    public Vector3f getYawAndPitchAsVector3f() {
        return new Vector3f(yaw, pitch, 0);
    }

    /**
     * The saved form has four keys: pos, yawPitch, fov and mediaRoom. Decoding feeds them to the
     * (class_2338, Vector3f, int, int) constructor, so renaming a key stops stored cameras from
     * being read.
     */
    public static final Codec<TrackCamera> CODEC = RecordCodecBuilder.create(instance -> {
        return instance.group(
                class_2338.field_25064.fieldOf("pos").forGetter(TrackCamera::getPos),
                class_5699.field_40723.fieldOf("yawPitch").forGetter(TrackCamera::getYawAndPitchAsVector3f),
                class_5699.field_33442.fieldOf("fov").forGetter(TrackCamera::getFov),
                class_5699.field_33442.fieldOf("mediaRoom").forGetter(TrackCamera::getMediaRoomAsInt)
        ).apply(instance, (TrackCamera::new));
    });

    /**
     * The network form sends the position as a Vector3f rather than a block position, so decoding
     * goes through the all-Vector3f constructor. The field order here must match on both ends.
     */
    public static final class_9139<class_9129, TrackCamera> PACKET_CODEC = class_9139.method_56905(
            class_9135.field_48558,
            TrackCamera::getPosAsVector3f,
            class_9135.field_48558,
            TrackCamera::getYawAndPitchAsVector3f,
            class_9135.field_49675,
            TrackCamera::getFov,
            class_9135.field_49675,
            TrackCamera::getMediaRoomAsInt,
            TrackCamera::new
    );
}
