/*
 * Describes one track camera: a block position, a yaw and pitch, a field of view and a media-room
 * flag, with the value 999 in yaw, pitch or fov meaning that value is absent. The fixedYaw,
 * fixedPitch and fixedFov checks test for that 999, and getFov falls back to 90 when fov is
 * absent. CODEC and PACKET_CODEC both carry the same four values and rebuild the camera through
 * the Vector3f constructors. The entity id and offset the camera may be fixed to are carried by
 * neither codec, so both start fresh after decoding and only equals reads them.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_5699;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class TrackCamera
{
    public class_2338 pos;
    /**
     * The 999 sentinel is compared exactly in fixedYaw and fixedPitch, so a real angle of 999
     * would also read as absent.
     */
    public float yaw = 999; // absent
    public float pitch = 999; // absent
    public int fov = 999; // Absent
    /**
     * Only the value 2 makes getMediaRoom true, so any value other than 2, not just 1, reads as
     * false.
     */
    public int mediaRoomAsInt = 1; // 1 = false

    /**
     * No constructor sets this or the offset below, so every new or decoded camera starts with no
     * id and a zero offset.
     */
    public UUID cameraFixedTo = null;
    public class_243 cameraFixedToOffset = new class_243(0, 0, 0);

    // create the TrackCamera from a block position
    public TrackCamera(class_2338 pos, float yaw, float pitch, int fov, int mediaRoomAsInt)
    {
        this.pos = pos;
        this.yaw = yaw;
        this.pitch = pitch;
        this.fov = fov;
        this.mediaRoomAsInt = mediaRoomAsInt;
    }

    // create the TrackCamera from a block position
    public TrackCamera(class_2338 pos, Vector3f yawAndPitchAsVector3f, int fov, int mediaRoomAsInt)
    {
        this.pos = pos;
        // Yaw comes from x and pitch from y; z is ignored, matching the z of 0 written by
        // getYawAndPitchAsVector3f.
        this.yaw = yawAndPitchAsVector3f.x;
        this.pitch = yawAndPitchAsVector3f.y;
        this.fov = fov;
        this.mediaRoomAsInt = mediaRoomAsInt;
    }

    public TrackCamera(Vector3f posAsVector3f, Vector3f yawAndPitchAsVector3f, int fov, int mediaRoomAsInt)
    {
        // The int cast truncates toward zero, so x of 2.9 becomes 2 and -0.5 becomes 0, not -1;
        // whole-number coordinates from getPosAsVector3f come back unchanged.
        this.pos = new class_2338((int) posAsVector3f.x, (int) posAsVector3f.y, (int) posAsVector3f.z);
        this.yaw = yawAndPitchAsVector3f.x;
        this.pitch = yawAndPitchAsVector3f.y;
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
        return this.yaw;
    }

    public float getPitch() {
        return this.pitch;
    }

    public int getFov() {  // 999 is no fov, inherit existing, otherwise the fov is fixed

        // For example, a fov of 70 returns 70, while the absent 999 skips this branch and returns
        // 90.
        if(fixedFov())
        {
            return this.fov;
        }

        // Assume that 90 is the default fov
        return 90;
    }

    public boolean fixedYaw() {
        return this.yaw != 999;
    }

    public boolean fixedPitch() {
        return this.pitch != 999;
    }

    public boolean fixedFov() {
        return this.fov != 999;
    }

    public boolean getMediaRoom() {
        return this.mediaRoomAsInt == 2;
    }

    public int getMediaRoomAsInt() {
        return this.mediaRoomAsInt;
    }

    public Vector3f getPosAsVector3f() {
        // Coordinates are widened to float, so each round-trips exactly while its magnitude stays
        // within 2^24.
        return new Vector3f(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    public Vector3f getYawAndPitchAsVector3f() {
        return new Vector3f(yaw, pitch, 0);
    }

    public boolean equals(@Nullable TrackCamera other)
    {
        if(other == null)
        {
            return false;
        }

        // Cameras match when position, pitch, yaw, fixed-to id and offset all match; fov and media
        // room are not compared.
        if(!this.pos.equals(other.pos))
        {
            return false;
        }

        if (this.pitch != other.pitch)
            return false;

        if (this.yaw != other.yaw)
            return false;

        // These two checks reject a pair where exactly one side has an id, leaving the equals call
        // below for when both are set.
        if (this.cameraFixedTo == null && other.cameraFixedTo != null)
            return false;

        if (this.cameraFixedTo != null && other.cameraFixedTo == null)
            return false;

        if (this.cameraFixedTo != null && !this.cameraFixedTo.equals(other.cameraFixedTo))
            return false;

        if (this.cameraFixedToOffset == null && other.cameraFixedToOffset != null)
            return false;

        if (this.cameraFixedToOffset != null && other.cameraFixedToOffset == null)
            return false;

        if (this.cameraFixedToOffset != null && !this.cameraFixedToOffset.equals(other.cameraFixedToOffset))
            return false;

        return true;
    }

    /**
     * Only pos, yaw/pitch, fov and media room are stored, so cameraFixedTo and its offset come
     * back as null and (0, 0, 0) after decoding. The fov is written as stored, so an absent
     * 999 is saved as 999 and reads back as absent.
     */
    public static final Codec<TrackCamera> CODEC = RecordCodecBuilder.create(
            instance ->  
                instance.group(
                        class_2338.field_25064.fieldOf("pos").forGetter(TrackCamera::getPos), 
                        class_5699.field_40723.fieldOf("yawPitch").forGetter(TrackCamera::getYawAndPitchAsVector3f), 
                        class_5699.field_33442.fieldOf("fov").forGetter((TrackCamera camera) -> camera.fov),
                        class_5699.field_33442.fieldOf("mediaRoom").forGetter(TrackCamera::getMediaRoomAsInt)
                )
                .apply(
                    instance, 
                    (pos, yawAndPitchAsVector3f, fov, mediaRoomAsInt) -> new TrackCamera(
                        pos, 
                        yawAndPitchAsVector3f, 
                        fov, 
                        mediaRoomAsInt
                    )
                )
    );

    /**
     * Encodes position, yaw and pitch, fov and media room in that order, and decodes through the
     * Vector3f constructor, so the fixed-to id and offset come back as null and zero as with
     * CODEC.
     */
    public static final class_9139<class_9129, TrackCamera> PACKET_CODEC = class_9139.method_56905(
            class_9135.field_48558, TrackCamera::getPosAsVector3f, 
            class_9135.field_48558, TrackCamera::getYawAndPitchAsVector3f,
            class_9135.field_49675, (TrackCamera camera) -> camera.fov, 
            class_9135.field_49675, TrackCamera::getMediaRoomAsInt,
            (pos, yawPitch, fov, mediaRoomAsInt) -> 
                new TrackCamera(pos, yawPitch, fov, mediaRoomAsInt)
        );
}
