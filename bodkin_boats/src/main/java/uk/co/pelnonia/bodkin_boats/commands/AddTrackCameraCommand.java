/*
 * Registers the add_track_camera command, which takes fixPitchYaw, fov and mediaRoom and saves a
 * TrackCamera one block above the calling player into StateSaverAndLoader.trackCameras. The
 * handler first applies the checkIfCreativePlayer gate and builds the camera. It then refuses a
 * camera whose position is already taken. Only after that does it append the camera, call
 * method_80, report the settings and call BodkinBoats.broadcastTrackCameras.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;
import uk.co.pelnonia.bodkin_boats.track.TrackCamera;

public class AddTrackCameraCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(net.minecraft.class_2170.method_9247("add_track_camera")
                .then(net.minecraft.class_2170.method_9244(
                    "fixPitchYaw",
                    BoolArgumentType.bool()
                )
                .then(net.minecraft.class_2170.method_9244(
                    "fov",
                    IntegerArgumentType.integer(1, 180)
                )
                .then(net.minecraft.class_2170.method_9244(
                    "mediaRoom",
                    BoolArgumentType.bool()
                )
                .executes(
                    context -> {
                        // A true result from checkIfCreativePlayer ends the command with 0 before
                        // anything is built.
                        if(BodkinBoats.checkIfCreativePlayer(context)) return 0;

                        // The camera sits one block above the player's block position. When
                        // fixPitchYaw is false, 999 is passed for both angles instead of the
                        // player's method_5791 and method_36455 values. mediaRoom true passes 2
                        // and false passes 1. The dispatcher rejects an fov outside 1 to 180, such
                        // as 0, before this handler runs.
                        TrackCamera trackCamera = new TrackCamera(
                            Objects.requireNonNull(context.getSource().method_44023()).method_24515()
                                    .method_10069(0, 1, 0),
                            BoolArgumentType.getBool(context, "fixPitchYaw") ? Objects.requireNonNull(context.getSource().method_44023()).method_5791() : 999,
                            BoolArgumentType.getBool(context, "fixPitchYaw") ? Objects.requireNonNull(context.getSource().method_44023()).method_36455() : 999,
                            IntegerArgumentType.getInteger(context, "fov"),
                            BoolArgumentType.getBool(context, "mediaRoom") ? 2 : 1
                        );

                        StateSaverAndLoader state = ((StateSaverAndLoader) context.getSource().method_9211().method_30002().method_17983().method_17924(
                                StateSaverAndLoader.getPersistentStateType(),
                                BodkinBoats.MOD_ID
                        ));
                        // The duplicate check compares the raised position. Running the command
                        // twice from the same block is refused, but cameras differing only in fov
                        // or angles are never allowed at one spot.
                        if(state.trackCameras.stream().anyMatch(x -> x.pos.equals(trackCamera.pos))) {
                            context.getSource().method_9226(
                                    () -> net.minecraft.class_2561.method_43470("Already a camera here"),
                                    false
                            );
                            return 0;
                        }

                        state.trackCameras.add(trackCamera);
                        state.method_80();

                        // The report shows the stored yaw and pitch only when fixedYaw() and
                        // fixedPitch() return true, and shows "dynamic" otherwise.
                        context.getSource().method_9226(
                            () -> net.minecraft.class_2561.method_43470("Added camera at " +
                                    trackCamera.pos.method_10263() + ", " + trackCamera.pos.method_10264() + ", " + trackCamera.pos.method_10260() +
                                    ",  with yaw " + ((trackCamera.fixedYaw()) ? trackCamera.yaw : "dynamic") + "  and pitch " + ((trackCamera.fixedPitch()) ? trackCamera.pitch : "dynamic") +
                                    "  with fov " + trackCamera.fov + " "),
                            false
                        );
                        BodkinBoats.broadcastTrackCameras(context.getSource().method_9211());
                        return 0;
                    }
                ))))
            )
        );
    }
}
