/*
 * Registers the operator command /start_ready_check, which calls removeReadyStatusFromAll, turns
 * on BodkinBoats.DOING_READY_CHECK and broadcasts the race status. It proceeds only when
 * BodkinBoats.RACE_STATE equals -1, and any other value gets a "Cannot use mid race" reply.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class StartReadyCheckCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<class_2168> command = class_2170.method_9247("start_ready_check")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        if(BodkinBoats.RACE_STATE != -1){
                            context.getSource().method_9226(() -> class_2561.method_43470("Cannot use mid race"), false);
                            return 0;
                        }

                        // Order matters here: readiness is cleared and the flag set before
                        // broadcastRaceStatus runs, so any of that state the broadcast reads is
                        // already updated.
                        BodkinBoats.removeReadyStatusFromAll(context.getSource().method_9211());
                        BodkinBoats.DOING_READY_CHECK = true;
                        BodkinBoats.broadcastRaceStatus(context.getSource().method_9211());

                        return 0;
                    });

            dispatcher.register(command);
        });
    }
}
