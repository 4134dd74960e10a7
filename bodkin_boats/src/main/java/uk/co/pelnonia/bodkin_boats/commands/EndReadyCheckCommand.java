package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class EndReadyCheckCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<class_2168> command = class_2170.method_9247("end_ready_check")
                    .requires(source -> source.method_9259(2))
                    .executes(context -> {
                        // The counterpart of start_ready_check: the flag is cleared and broadcast,
                        // so /ready is refused again. READY statuses stay until the race starts.
                        BodkinBoats.DOING_READY_CHECK = false;
                        BodkinBoats.broadcastRaceStatus(context.getSource().method_9211());

                        return 0;
                    });

            dispatcher.register(command);
        });
    }
}
