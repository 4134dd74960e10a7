/*
 * Registers two aliases, small_boat and small_car. Both are gated by the source predicate
 * method_9259(2), and both are handled by run, which passes the context to BoatCommand.runWithYaw
 * with null as the second argument and true as the third.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

public class SmallBoatCommand {

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("small_boat")
                    .requires(source -> source.method_9259(2))
                    .executes(SmallBoatCommand::run)
            );
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("small_car")
                    .requires(source -> source.method_9259(2))
                    .executes(SmallBoatCommand::run)
            );
        });
    }

    public static int run(CommandContext<class_2168> context)  {
        return BoatCommand.runWithYaw(context, null, true);
    }
}
