/*
 * Registers start_race, which takes a lap count and passes it, with the server from method_9211,
 * to BodkinBoats.startRace. The requires predicate shuts out sources for which method_9259(2) is
 * false. The laps value is not range-checked, so zero or negative counts go through unchanged.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class StartRaceCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            dispatcher.register(class_2170
                    .method_9247("start_race").requires(source -> source.method_9259(2))
                    .then(class_2170.method_9244("laps", IntegerArgumentType.integer())
                            .executes((context) -> {
                                BodkinBoats.startRace(context.getSource().method_9211(), IntegerArgumentType.getInteger(context, "laps"));
                                return 0;
                            })));
        });
    }
}
