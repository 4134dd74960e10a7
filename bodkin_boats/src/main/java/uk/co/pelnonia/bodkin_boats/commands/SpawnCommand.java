/*
 * Registers spawn, which moves the calling player to the position from method_43126() on their
 * method_51469(), one block higher. The request is refused for non-player sources. It is also
 * refused while BodkinBoats.RACE_STATE is not -1 and the player's method_5854() is a class_1690.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1690;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class SpawnCommand {

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("spawn")
                    .executes(context -> {
                        if(!context.getSource().method_43737()){
                            context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
                            return 0;
                        }

                        // The && short-circuits, so when RACE_STATE is -1 the riding test is never
                        // evaluated.
                        if(BodkinBoats.RACE_STATE != -1 && Objects.requireNonNull(context.getSource().method_44023()).method_5854() instanceof class_1690){
                            context.getSource().method_9226(() -> class_2561.method_43470("Cannot use /spawn mid race"), false);
                            return 0;
                        }

                        class_3222 player = context.getSource().method_44023();

                        if(player == null){
                            context.getSource().method_9226(() -> class_2561.method_43470("Cannot use /spawn when not a player"), false);
                            return 0;
                        }

                        player.method_29239();
                        // The y coordinate is raised by one, so a stored y of 64 sends the player
                        // to 65. x and z are used unchanged.
                        player.method_6082(player.method_51469().method_43126().method_10263() , player.method_51469().method_43126().method_10264() + 1, player.method_51469().method_43126().method_10260(), true);

                        return 0;
                    })
            );
        });
    }
}
