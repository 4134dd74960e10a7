/*
 * Registers spawn_power_up, which creates a collectable of a named PowerUpType at a block position
 * through BodkinBoats.spawnBespokePowerUpCollectable. It does so only for sources that pass
 * method_9259(2) and name a type that PowerUpType.fromString accepts.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class SpawnPowerUpCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(class_2170.method_9247("spawn_power_up")
                .then(class_2170.method_9244("type", StringArgumentType.string())
                .then(class_2170.method_9244("pos", class_2262.method_9698()).executes(context -> {
                    // The check sits inside the handler rather than in a requires clause, so the
                    // command stays listed for every source and refuses at run time with a
                    // message.
                    if(!context.getSource().method_9259(2)) {
                        context.getSource().method_9226(() -> class_2561.method_43470("Must be op to do this"), false);
                        return 0;
                    }

                    String powerUpString = StringArgumentType.getString(context, "type");
                    // Underscores become spaces before lookup, so "a_b" is looked up as "a b".
                    // This lets a type name with spaces be typed as one unquoted word.
                    powerUpString = powerUpString.replace('_', ' ');

                    class_2338 pos = class_2262.method_48299(context, "pos");

                    try {
                        // This first call only validates: an IllegalArgumentException gives the
                        // error reply. On success, fromString is called a second time below to get
                        // the value that is passed on.
                        PowerUpType.fromString(powerUpString);
                    }catch (IllegalArgumentException e) {
                        context.getSource().method_9226(() -> class_2561.method_43470("Invalid power-up type"), false);
                        return 0;
                    }

                    BodkinBoats.spawnBespokePowerUpCollectable(context.getSource().method_9211(), PowerUpType.fromString(powerUpString), pos);

                    return 0;
                })))));
    }
}
