/*
 * Registers add_track_camera with a boolean fixPitchYaw, an integer fov and a boolean mediaRoom.
 * It builds a TrackCamera at the source's block position passed through method_10069(0, 1, 0).
 * When fixPitchYaw is true, the second and third constructor arguments come from method_5791() and
 * method_36455() of that same source value; otherwise both are 999. mediaRoom true becomes 2 and
 * false becomes 1. The camera is stored in the shared StateSaverAndLoader only if no camera has an
 * equal position, then method_80() runs and the cameras are broadcast.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class AddTrackCameraCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, commandBuildContext, commandRegistrationEnvironment) ->
        {
            // fov is bounded by its argument type to 1–180 inclusive, so out-of-range input is
            // rejected by the parser before executes runs.
            dispatcher.register(class_2170.method_9247("add_track_camera")
                    .then(class_2170.method_9244("fixPitchYaw", BoolArgumentType.bool())
                    .then(class_2170.method_9244("fov", IntegerArgumentType.integer(1, 180))
                    .then(class_2170.method_9244("mediaRoom", BoolArgumentType.bool())
                    .executes(context -> {
                        // A true result from checkIfCreativePlayer stops the command before the
                        // camera is built. After this point, a null method_44023() result throws a
                        // NullPointerException through requireNonNull.
                        if (BodkinBoats.checkIfCreativePlayer(context)) {
                            return 0;
                        }

                        // 999 marks yaw / pitch as dynamic
                        TrackCamera trackCamera = new TrackCamera(
                                Objects.requireNonNull(context.getSource().method_44023()).method_24515().method_10069(0, 1, 0),
                                BoolArgumentType.getBool(context, "fixPitchYaw") ?
                                        Objects.requireNonNull(context.getSource().method_44023()).method_5791() :
                                        999,
                                BoolArgumentType.getBool(context, "fixPitchYaw") ?
                                        Objects.requireNonNull(context.getSource().method_44023()).method_36455() :
                                        999,
                                IntegerArgumentType.getInteger(context, "fov"),
                                BoolArgumentType.getBool(context, "mediaRoom") ?
                                        2 : 1
                        );

                        StateSaverAndLoader state =
                                context.getSource().method_9211().method_30002().method_17983()
                                        .method_17924(StateSaverAndLoader.getPersistentStateType(), BodkinBoats.MOD_ID);

                        // Only the shifted position is compared. A second camera at the same spot
                        // is refused even with a different fov, mediaRoom or angles.
                        if (state.trackCameras.stream().anyMatch(x -> x.pos.equals(trackCamera.pos))) {
                            context.getSource().method_9226(
                                    () -> class_2561.method_43470("Already a camera here"),
                                    false);
                            return 0;
                        }

                        // method_80() follows the append directly, before the feedback and the
                        // broadcast.
                        state.trackCameras.add(trackCamera);
                        state.method_80();

                        // fixedYaw() and fixedPitch() decide whether the feedback prints the
                        // stored angle or the word dynamic.
                        context.getSource().method_9226(
                                () -> class_2561.method_43470("Added camera at "
                                        + trackCamera.pos.method_10263() + ", "
                                        + trackCamera.pos.method_10264() + ", "
                                        + trackCamera.pos.method_10260() + ", "
                                        + " with yaw " + (trackCamera.fixedYaw() ? trackCamera.yaw : "dynamic")
                                        + "  and pitch " +  (trackCamera.fixedPitch() ? trackCamera.pitch : "dynamic")
                                        + "  with fov " + trackCamera.fov + " "),
                                false);

                        BodkinBoats.broadcastTrackCameras(context.getSource().method_9211());

                        // Every path returns 0, whether the camera was added or refused.
                        return 0;
                    })))));
        });
    }
}
