/*
 * Registers start_ready_check for sources that pass method_9259(2). Outside a race, it clears
 * every player's ready status, sets BodkinBoats.DOING_READY_CHECK and broadcasts the race status.
 */
package uk.co.pelnonia.bodkin_boats.track;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class StartReadyCheckCommand {
	public static void init() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(class_2170.method_9247("start_ready_check")
				.requires(source -> source.method_9259(2))
				.executes(context -> {
			if(BodkinBoats.RACE_STATE != -1) {
				context.getSource().method_9226(() -> class_2561.method_43470("Cannot use mid race"), false);
				return 0;
			}

			// Statuses are cleared before the flag is set and the broadcast is sent, so the
			// broadcast follows the reset.
			BodkinBoats.removeReadyStatusFromAll(context.getSource().method_9211());

			BodkinBoats.DOING_READY_CHECK = true;

			BodkinBoats.broadcastRaceStatus(context.getSource().method_9211());

			return 0;
		})));
	}
}
