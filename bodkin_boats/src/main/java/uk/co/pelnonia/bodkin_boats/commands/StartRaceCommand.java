/*
 * Registers /start_race <laps> for sources that pass method_9259(2), passing the server and the
 * lap count straight to BodkinBoats.startRace.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class StartRaceCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<class_2168> command = class_2170.method_9247("start_race")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9244("laps", IntegerArgumentType.integer()).executes(context -> {
                        BodkinBoats.startRace(context.getSource().method_9211(), IntegerArgumentType.getInteger(context, "laps"));
                        return 0;
                    }));

            dispatcher.register(command);
        });
    }
}
