/*
 * Adds a level 2, argument-free command that passes the server to BodkinBoats.closeNineHole.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class NineHoleCloseCommand {
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("nine_hole_close")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> {
                            // The server comes from the command source, so a console source with
                            // the level works too.
                            BodkinBoats.closeNineHole(context.getSource().method_9211());
                            return 0;
                        })
        ));
    }
}
