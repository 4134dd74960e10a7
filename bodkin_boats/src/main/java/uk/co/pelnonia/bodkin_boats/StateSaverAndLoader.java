/*
 * Holds one world's track setup (checkpoints, power-up spawn points, starting grid, media room and
 * its screen, track cameras, BRS triggers, moving platforms, track name and message, and the
 * time-trial flag) and converts it to and from an NBT compound. method_75 writes each field under
 * a fixed string key, encoding lists and block positions through Codecs and writing plain values
 * directly. createFromNbt builds a fresh instance and reads the same keys back.
 * getPersistentStateType ties the no-argument constructor and createFromNbt together. Writing
 * throws on any encode failure, while reading is strict only for checkpoints and power-up spawn
 * points and falls back to the field defaults for everything else.
 */
package uk.co.pelnonia.bodkin_boats;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_7225;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.track.BrsTrigger;
import uk.co.pelnonia.bodkin_boats.track.Checkpoint;
import uk.co.pelnonia.bodkin_boats.track.MovingPlatform;
import uk.co.pelnonia.bodkin_boats.track.TrackCamera;

/**
 * The initializers are the defaults for a world with no saved data, and createFromNbt repeats the
 * same values as its fallbacks, so changing a default here without changing it there makes fresh
 * and reloaded worlds disagree.
 */
public class StateSaverAndLoader extends class_18 {
    /**
     * Encoded with Checkpoint.CODEC.listOf(); unlike most lists here, a failed decode of this one
     * aborts loading instead of falling back to an empty list.
     */
    public List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();

    /**
     * Uses the same list-of-positions encoding as startingGrid, but a failed decode throws on load
     * rather than leaving the list empty.
     */
    public List<class_2338> powerUpCollectableSpawnPoints = new ArrayList<class_2338>();

    public List<class_2338> startingGrid = new ArrayList<class_2338>();

    /**
     * Stored as a plain int; 360 is both the initializer and the fallback used when the key is
     * absent from a saved tag.
     */
    public int startingGridDirection = 360;

    public boolean startingGridCornerOfBlock = false;

    public int musicSet = 1;

    /**
     * Written through the position codec as a single value; when it cannot be decoded on load it
     * is reset to this same (0, -1000, 0).
     */
    public class_2338 mediaRoom = new class_2338(
            0,
            -1000,
            0
    );
    /**
     * Not codec-encoded: the three components, plus rotation and scale, are stored as five
     * separate float keys.
     */
    public Vector3f mediaRoomScreenPos = new Vector3f(0, -1000, 0);
    public float mediaRoomScreenRot = 0;
    public float mediaRoomScreenScale = 1;

    public List<TrackCamera> trackCameras = new ArrayList<TrackCamera>();

    public List<BrsTrigger> brsTriggers = new ArrayList<BrsTrigger>();

    /**
     * Defaults to -999 both here and when the key is missing on load.
     */
    public int globalBrsRecoverY = -999;

    /**
     * The only list decoded inside a try/catch, because its load uses getOrThrow rather than an
     * Optional result.
     */
    public List<MovingPlatform> movingPlatforms = new ArrayList<MovingPlatform>();

    public String trackName = "";
    public String trackMessage = "";

    public boolean timeTrial = false;

    /**
     * Pairs the no-argument constructor, which yields a state holding the defaults above, with
     * createFromNbt for loading saved data.
     */
    public static class_18.class_8645<StateSaverAndLoader> getPersistentStateType() {
        return new class_18.class_8645<>(StateSaverAndLoader::new, StateSaverAndLoader::createFromNbt, null);
    }

    /**
     * Writes every field into the given tag and returns that same tag. Each codec encode goes
     * through result(), which turns a failure into an empty Optional. The empty case throws a
     * RuntimeException naming the field, so keys written before the failure stay in the tag but
     * the method does not return normally.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        Codec<List<Checkpoint>> codec = Checkpoint.CODEC.listOf();
        Optional<class_2520> result = codec.encodeStart(class_2509.field_11560, checkpoints).result();
        if (result.isEmpty()){
            throw new RuntimeException("Failed to write checkpoints to NBT");
        } else {
            nbt.method_10566("checkpoints", result.get());
        }

        {
            Codec<List<class_2338>> myCodec = class_2338.field_25064.listOf();
            Optional<class_2520> myCodecResult = myCodec.encodeStart(class_2509.field_11560, powerUpCollectableSpawnPoints).result();
            if (myCodecResult.isEmpty()){
                throw new RuntimeException("Failed to write powerUpCollectableSpawnPoints to NBT");
            } else {
                nbt.method_10566("powerUpCollectableSpawnPoints", myCodecResult.get());
            }
        }
        {
            Codec<List<class_2338>> myCodec = class_2338.field_25064.listOf();
            Optional<class_2520> myCodecResult = myCodec.encodeStart(class_2509.field_11560, startingGrid).result();
            if (myCodecResult.isEmpty()){
                throw new RuntimeException("Failed to write startingGrid to NBT");
            } else {
                nbt.method_10566("startingGrid", myCodecResult.get());
            }
        }
        // Plain values go straight into the tag without a codec, so they have no failure branch.
        nbt.method_10569("startingGridDirection", startingGridDirection);
        nbt.method_10556("startingGridCornerOfBlock", startingGridCornerOfBlock);

        nbt.method_10569("musicSet", musicSet);

        {
            // This is a single position, so the element codec is used directly rather than
            // listOf().
            Optional<class_2520> myCodecResult = class_2338.field_25064.encodeStart(class_2509.field_11560, mediaRoom).result();
            if (myCodecResult.isEmpty()){
                throw new RuntimeException("Failed to write mediaRoom to NBT");
            } else {
                nbt.method_10566("mediaRoom", myCodecResult.get());
            }
        }

        // All five keys are written together on every save; createFromNbt relies on this by
        // checking only mediaRoom_screen_x before reading the rest.
        nbt.method_10548("mediaRoom_screen_x", this.mediaRoomScreenPos.x);
        nbt.method_10548("mediaRoom_screen_y", this.mediaRoomScreenPos.y);
        nbt.method_10548("mediaRoom_screen_z", this.mediaRoomScreenPos.z);
        nbt.method_10548("mediaRoom_screen_rot", this.mediaRoomScreenRot);
        nbt.method_10548("mediaRoom_screen_scale", this.mediaRoomScreenScale);

        {
            Codec<List<TrackCamera>> myCodec = TrackCamera.CODEC.listOf();
            Optional<class_2520> myCodecResult = myCodec.encodeStart(class_2509.field_11560, this.trackCameras).result();
            if (myCodecResult.isEmpty()){
                throw new RuntimeException("Failed to write trackCameras to NBT");
            } else {
                nbt.method_10566("trackCameras", myCodecResult.get());
            }
        }

        {
            Codec<List<BrsTrigger>> myCodec = BrsTrigger.CODEC.listOf();
            Optional<class_2520> myCodecResult = myCodec.encodeStart(class_2509.field_11560, this.brsTriggers).result();
            if (myCodecResult.isEmpty()){
                throw new RuntimeException("Failed to write brsTriggers to NBT");
            } else {
                nbt.method_10566("brsTriggers", myCodecResult.get());
            }
        }

        nbt.method_10569("globalBrsRecoverY", this.globalBrsRecoverY);

        {
            Codec<List<MovingPlatform>> myCodec = MovingPlatform.CODEC.listOf();
            // getOrThrow replaces the Optional check used above: it still throws on an encode
            // failure, but with the codec's own error rather than a field-named message.
            DataResult<class_2520> myCodecResult = myCodec.encodeStart(class_2509.field_11560, this.movingPlatforms);
            nbt.method_10566("movingPlatforms", myCodecResult.getOrThrow());
        }

        nbt.method_10582("trackName", this.trackName);
        nbt.method_10582("trackMessage", this.trackMessage);

        nbt.method_10556("timeTrial", this.timeTrial);

        return nbt;
    }

    /**
     * Builds a new instance and fills each field from the tag, using the keys method_75 writes.
     * Checkpoints and power-up spawn points are strict and throw when they cannot be decoded. The
     * starting grid, media room, cameras, triggers and moving platforms print a message and fall
     * back to their defaults, so a bad entry for one of those does not stop the load.
     */
    public static StateSaverAndLoader createFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        StateSaverAndLoader state = new StateSaverAndLoader();

        class_2520 checkpointNbt = tag.method_10580("checkpoints");
        Codec<List<Checkpoint>> codec = Checkpoint.CODEC.listOf();
        Optional<List<Checkpoint>> result = codec.parse(class_2509.field_11560, checkpointNbt).result();
        if (result.isEmpty()){
            throw new RuntimeException("Failed to read checkpoints from NBT");
        } else {
            // Copied into a new ArrayList so the field holds a mutable list whatever list type the
            // codec returns.
            state.checkpoints = new ArrayList<>(result.get());
        }

        {
            class_2520 myTagNbt = tag.method_10580("powerUpCollectableSpawnPoints");
            Codec<List<class_2338>> myCodec = class_2338.field_25064.listOf();
            Optional<List<class_2338>> myCodecResult = myCodec.parse(class_2509.field_11560, myTagNbt).result();
            if (myCodecResult.isEmpty()){
                throw new RuntimeException("Failed to read powerUpCollectableSpawnPoints from NBT");
            } else {
                state.powerUpCollectableSpawnPoints = new ArrayList<>(myCodecResult.get());
            }
        }
        {
            class_2520 myTagNbt = tag.method_10580("startingGrid");
            Codec<List<class_2338>> myCodec = class_2338.field_25064.listOf();
            Optional<List<class_2338>> myCodecResult = myCodec.parse(class_2509.field_11560, myTagNbt).result();
            if (myCodecResult.isEmpty()){
                // Unlike the two lists above, a bad starting grid only logs to stdout and leaves
                // an empty grid.
                System.out.println("Failed to read startingGrid from NBT");
                state.startingGrid = new ArrayList<>();
            } else {
                state.startingGrid = new ArrayList<>(myCodecResult.get());
            }
        }
        // Each plain field is read only after a method_10545 check.
        if (tag.method_10545("startingGridDirection")) {
            state.startingGridDirection = tag.method_10550("startingGridDirection");
        } else {
            // This fallback mirrors the field initializer; every plain-value else branch below
            // does the same.
            state.startingGridDirection = 360;
        }
        if (tag.method_10545("startingGridCornerOfBlock")) {
            state.startingGridCornerOfBlock = tag.method_10577("startingGridCornerOfBlock");
        } else {
            state.startingGridCornerOfBlock = false;
        }

        if (tag.method_10545("musicSet")) {
            state.musicSet = tag.method_10550("musicSet");
        } else {
            state.musicSet = 1;
        }

        {
            class_2520 myTagNbt = tag.method_10580("mediaRoom");
            Optional<class_2338> myTagResult = class_2338.field_25064.parse(class_2509.field_11560, myTagNbt).result();
            if (myTagResult.isEmpty()) {
                System.out.println("Failed to read mediaRoom from NBT");
                state.mediaRoom = new class_2338(
                        0,
                        -1000,
                        0
                );
            } else {
                state.mediaRoom = myTagResult.get();
            }
        }

        // Only the x key is tested. If it exists, y, z, rot and scale are read unchecked, which
        // holds for tags written by method_75 because it writes all five together.
        if (tag.method_10545("mediaRoom_screen_x")) {
            state.mediaRoomScreenPos = new Vector3f(
                    tag.method_10583("mediaRoom_screen_x"),
                    tag.method_10583("mediaRoom_screen_y"),
                    tag.method_10583("mediaRoom_screen_z")
            );
            state.mediaRoomScreenRot = tag.method_10583("mediaRoom_screen_rot");
            state.mediaRoomScreenScale = tag.method_10583("mediaRoom_screen_scale");
        } else {
            state.mediaRoomScreenPos = new Vector3f(0, -1000, 0);
            state.mediaRoomScreenRot = 0;
            state.mediaRoomScreenScale = 1;
        }

        {
            class_2520 myTagNbt = tag.method_10580("trackCameras");
            Codec<List<TrackCamera>> myCodec = TrackCamera.CODEC.listOf();
            Optional<List<TrackCamera>> myCodecResult = myCodec.parse(class_2509.field_11560, myTagNbt).result();
            if (myCodecResult.isEmpty()){
                System.out.println("Failed to read trackCameras from NBT");
                state.trackCameras = new ArrayList<>();
            } else {
                state.trackCameras = new ArrayList<>(myCodecResult.get());
            }
        }

        {
            class_2520 myTagNbt = tag.method_10580("brsTriggers");
            Codec<List<BrsTrigger>> myCodec = BrsTrigger.CODEC.listOf();
            Optional<List<BrsTrigger>> myCodecResult = myCodec.parse(class_2509.field_11560, myTagNbt).result();
            if (myCodecResult.isEmpty()){
                System.out.println("Failed to read brsTriggers from NBT");
                state.brsTriggers = new ArrayList<>();
            } else {
                state.brsTriggers = new ArrayList<>(myCodecResult.get());
            }
        }

        if (tag.method_10545("globalBrsRecoverY")) {
            state.globalBrsRecoverY = tag.method_10550("globalBrsRecoverY");
        } else {
            state.globalBrsRecoverY = -999;
        }

        {
            class_2520 myTagNbt = tag.method_10580("movingPlatforms");
            // Needed because getOrThrow signals a decode failure by throwing; catching Exception
            // turns any such failure into a stack trace plus an empty list.
            try {
                Codec<List<MovingPlatform>> myCodec = MovingPlatform.CODEC.listOf();
                state.movingPlatforms = new ArrayList<>(
                        myCodec.parse(class_2509.field_11560, myTagNbt).getOrThrow()
                );
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failed to read movingPlatforms from NBT");
                state.movingPlatforms = new ArrayList<>();
            }
        }

        // String fields default to the empty string when absent, matching their initializers.
        if (tag.method_10545("trackName")) {
            state.trackName = tag.method_10558("trackName");
        } else {
            state.trackName = "";
        }

        if (tag.method_10545("trackMessage")) {
            state.trackMessage = tag.method_10558("trackMessage");
        } else {
            state.trackMessage = "";
        }

        if (tag.method_10545("timeTrial")) {
            state.timeTrial = tag.method_10577("timeTrial");
        } else {
            state.timeTrial = false;
        }

        return state;
    }
}
