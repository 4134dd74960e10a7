/*
 * Registers an operator command, spawn_power_up, that takes a power-up type and a block position
 * and hands both to BodkinBoats.spawnBespokePowerUpCollectable together with the server from the
 * command source. The command exists only if init is called before the server fires the Fabric
 * command registration callback.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.commands.argumentTypes.PowerUpArgumentType;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;

public class SpawnPowerUpCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            var command = class_2170.method_9247("spawn_power_up")
                .then(class_2170.method_9244("type", PowerUpArgumentType.instance)
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(context -> {
                                    // The method_9259(2) check runs inside executes rather than in
                                    // requires, so every source can see the command and a non-op
                                    // gets a chat reply instead of a parse failure.
                                    if(!context.getSource().method_9259(2)){
                                        context.getSource().method_9226(() -> class_2561.method_43470("Must be op to do this"), false);
                                        return 0;
                                    }

                                    PowerUpType powerUp = PowerUpArgumentType.getPowerUpType(context, "type");

                                    class_2338 pos = class_2262.method_48299(context, "pos");

                                    // The parsed type is turned back into text with underscores
                                    // replaced by spaces and then parsed again by
                                    // PowerUpType.fromString, so fromString receives the spaced
                                    // form; for example, a name like A_B arrives as "A B".
                                    BodkinBoats.spawnBespokePowerUpCollectable(
                                            context.getSource().method_9211(),
                                            PowerUpType.fromString(powerUp.toString().replace("_", " ")),
                                            pos
                                    );
                                    // Returns 0 on success as well as on the refusal path.
                                    return 0;
                                })));
            dispatcher.register(command);
        });
    }
}
