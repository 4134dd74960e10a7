/*
 * Adds a set_global_brs_recover_y command with one integer argument, y, that writes it to
 * globalBrsRecoverY on the mod's StateSaverAndLoader and then calls
 * BodkinBoats.broadcastBrsTriggers. init only hooks the registration callback. run does the rest
 * in this order: gate check, state lookup, write, feedback, broadcast.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.StateSaverAndLoader;

public class SetGlobalBrsRecoverYCommand {
	public static void init() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
				class_2170.method_9247("set_global_brs_recover_y")
				.then(
						class_2170.method_9244("y", IntegerArgumentType.integer())
						.executes(SetGlobalBrsRecoverYCommand::run)
				)
		));
	}

	private static int run(CommandContext<class_2168> commandContext){
		// When this check returns true the command ends here and nothing is stored.
		if(BodkinBoats.checkIfCreativePlayer(commandContext)){
			return 0;
		}

		// The argument has no bounds, so negative values are accepted as given.
		int defaultRecoverY = IntegerArgumentType.getInteger(commandContext, "y");

		StateSaverAndLoader stateSaverAndLoader = commandContext.getSource().method_9211().method_30002().method_17983().method_17924(
			StateSaverAndLoader.getPersistentStateType(),
			BodkinBoats.MOD_ID
		);

		stateSaverAndLoader.globalBrsRecoverY = defaultRecoverY;
		stateSaverAndLoader.method_80();

		// The feedback text is built through a supplier and reports the value just stored.
		commandContext.getSource().method_9226(() -> class_2561.method_43470("Set global BRS recover Y to " + defaultRecoverY), false);

		// Update all clients brs and brs recover y
		BodkinBoats.broadcastBrsTriggers(commandContext.getSource().method_9211());

		return 0;
	}
}
