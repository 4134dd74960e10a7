/*
 * Registers the add_brs_trigger command, which takes a float scale and integer target coordinates
 * and saves a new BrsTrigger placed relative to the calling player. The handler runs in a fixed
 * order. First comes the BodkinBoats.checkIfCreativePlayer gate, then the trigger is built and the
 * StateSaverAndLoader is loaded under MOD_ID. The trigger is then appended and method_80 is
 * called, the values are reported back, and finally BodkinBoats.broadcastBrsTriggers runs. The
 * scale, target and computed centre all live in the saved brsTriggers list.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;
import uk.co.pelnonia.bodkin_boats.track.BrsTrigger;

public class AddBrsTriggerCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(net.minecraft.class_2170.method_9247("add_brs_trigger")
                .then(net.minecraft.class_2170.method_9244(
                        "scale",
                        FloatArgumentType.floatArg()
                )
                .then(net.minecraft.class_2170.method_9244(
                        "targetX",
                        IntegerArgumentType.integer()
                )
                .then(net.minecraft.class_2170.method_9244(
                        "targetY",
                        IntegerArgumentType.integer()
                )
                .then(net.minecraft.class_2170.method_9244(
                        "targetZ",
                        IntegerArgumentType.integer()
                )
                .executes(
                    context -> {
                        // When checkIfCreativePlayer returns true, the command returns 0 before
                        // reading any argument, so nothing is added or broadcast.
                        if(BodkinBoats.checkIfCreativePlayer(context)) return 0;

                        // Math.round on the float half-scale gives an int offset. A scale of 5
                        // moves the centre down round(2.5)=3 blocks, a scale of 1 moves it down 1,
                        // and a negative scale such as -4 moves it up 2.
                        float scale = FloatArgumentType.getFloat(context, "scale");
                        // Trigger is centred half its scale below the player's block position
                        BrsTrigger brsTrigger = new BrsTrigger(
                                Objects.requireNonNull(context.getSource().method_44023())
                                        .method_24515().method_10069(0, -Math.round(scale/2), 0),
                                scale,

                                new net.minecraft.class_2338(
                                        IntegerArgumentType.getInteger(context, "targetX"),
                                        IntegerArgumentType.getInteger(context, "targetY"),
                                        IntegerArgumentType.getInteger(context, "targetZ")
                                )
                        );

                        // The state is fetched again on every run rather than kept in a field. The
                        // cast relies on the entry stored under MOD_ID being a
                        // StateSaverAndLoader.
                        StateSaverAndLoader state = ((StateSaverAndLoader) context.getSource().method_9211().method_30002().method_17983().method_17924(
                                StateSaverAndLoader.getPersistentStateType(),
                                BodkinBoats.MOD_ID
                        ));
                        // No existing trigger is compared before adding, so running the command
                        // twice at the same spot stores two triggers.
                        state.brsTriggers.add(brsTrigger);
                        state.method_80();

                        context.getSource().method_9226(
                                () -> net.minecraft.class_2561.method_43470("Added brsTrigger at " +
                                        brsTrigger.center.method_10263() + ", " + brsTrigger.center.method_10264() + ", " + brsTrigger.center.method_10260() +
                                        ",  with scale " + brsTrigger.scale +
                                        " and target " + brsTrigger.target.method_10263() + ", " + brsTrigger.target.method_10264() + ", " + brsTrigger.target.method_10260()),
                                false
                        );
                        // Runs only after the trigger is stored and reported. The command returns
                        // 0 whether it succeeds or exits early.
                        BodkinBoats.broadcastBrsTriggers(context.getSource().method_9211());
                        return 0;
                    }
                )))))
            )
        );
    }
}
