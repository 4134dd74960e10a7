/*
 * Registers the operator command train_find_racing_line_bills, which builds a new
 * TrainFindRacingLineBills from the caller's world, block position and method_5791 value and
 * stores it in the static BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS. Running it again replaces the
 * stored instance after interrupting the previous instance's training thread.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import java.util.Objects;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.ai.train_find_racing_line.bills.TrainFindRacingLineBills;

public class TrainFindRacingLineBillsCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            var argumentBuilder = class_2170.method_9247("train_find_racing_line_bills")
                .requires(source -> source.method_9259(2))
                .executes(context -> {
                    if(!context.getSource().method_43737()){
                        context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
                        return 0;
                    }

                    if(BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS != null){
                        // Thread.interrupt only sets the interrupt flag and does not wait, so the
                        // old training thread can still be finishing while the new instance
                        // starts.
                        BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS.trainingThread.interrupt();
                    }

                    // The player from method_44023 is fetched twice. requireNonNull guards the
                    // first lookup, and the method_43737 check above ensures the source is a
                    // player.
                    BodkinBoats.TRAIN_FIND_RACING_LINE_BILLS = new TrainFindRacingLineBills(
                        context.getSource().method_9225(),
                        Objects.requireNonNull(context.getSource().method_44023()).method_24515(),
                        context.getSource().method_44023().method_5791()
                    );
                    return 0;
                });
            dispatcher.register(argumentBuilder);
        });
    }
}
