/*
 * Registers four chat commands (set_boat_color, set_boat_colour, set_car_color and set_car_colour)
 * that each take red, green and blue integers and all run the same handler. The handler first
 * rejects non-players and out-of-range values. It then stores the colour as fractions of 256 in
 * BbDatabase under the caller's method_5667 key. Last, it sends a BoatColorPayload carrying the
 * same fractions and keyed by method_5845 to every player in the server's player list.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import uk.co.pelnonia.bodkin_boats.network.BoatColorPayload;

public class SetBoatColorCommand {
    public static void init() {
        // The four registrations differ only in the literal name, so any change to the argument
        // tree or handler must be repeated in all four to keep the spellings in step.
        // IntegerArgumentType.integer() has no bounds, so all range checking happens in run.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(class_2170.method_9247("set_boat_color")
                .then(class_2170.method_9244("red", IntegerArgumentType.integer())
                .then(class_2170.method_9244("green", IntegerArgumentType.integer())
                .then(class_2170.method_9244("blue", IntegerArgumentType.integer()).executes(SetBoatColorCommand::run))))));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(class_2170.method_9247("set_boat_colour")
                .then(class_2170.method_9244("red", IntegerArgumentType.integer())
                .then(class_2170.method_9244("green", IntegerArgumentType.integer())
                .then(class_2170.method_9244("blue", IntegerArgumentType.integer()).executes(SetBoatColorCommand::run))))));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(class_2170.method_9247("set_car_color")
                .then(class_2170.method_9244("red", IntegerArgumentType.integer())
                .then(class_2170.method_9244("green", IntegerArgumentType.integer())
                .then(class_2170.method_9244("blue", IntegerArgumentType.integer()).executes(SetBoatColorCommand::run))))));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(class_2170.method_9247("set_car_colour")
                .then(class_2170.method_9244("red", IntegerArgumentType.integer())
                .then(class_2170.method_9244("green", IntegerArgumentType.integer())
                .then(class_2170.method_9244("blue", IntegerArgumentType.integer()).executes(SetBoatColorCommand::run))))));
    }

    /**
     * Returns 0 on every path, both after an error reply and after success, so the return value
     * never tells a caller whether the colour changed.
     */
    public static int run(CommandContext<class_2168> context) {
        if(!context.getSource().method_43737()) {
            context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
            return 0;
        }

        class_3222 player = context.getSource().method_44023();

        // Java assertions run only when enabled with -ea; otherwise this line does nothing and
        // player is used unchecked.
        assert player != null;

        int red = IntegerArgumentType.getInteger(context, "red");
        int green = IntegerArgumentType.getInteger(context, "green");
        int blue = IntegerArgumentType.getInteger(context, "blue");

        // Each channel accepts 0 to 256 inclusive. Channels are checked in red, green, blue order
        // and the first bad one ends the command. For example, a valid red with 300 for green
        // gives only the green message, and nothing is stored or sent.
        if(!(red <= 256 && red >= 0)) {
            context.getSource().method_9226(() -> class_2561.method_43470("Red must be between 0 and 256"), false);
            return 0;
        }

        if(!(green <= 256 && green >= 0)) {
            context.getSource().method_9226(() -> class_2561.method_43470("Green must be between 0 and 256"), false);
            return 0;
        }

        if(!(blue <= 256 && blue >= 0)) {
            context.getSource().method_9226(() -> class_2561.method_43470("Blue must be between 0 and 256"), false);
            return 0;
        }

        // Each channel is divided by 256, so 128 becomes 0.5, 256 becomes 1.0 and 255 about 0.996.
        // The database write happens before any payload is sent, and the same three fractions go
        // to both.
        BbDatabase.setColor(player.method_5667(), red / 256f, green / 256f, blue / 256f);

        for(class_3222 serverPlayerEntity : context.getSource().method_9211().method_3760().method_14571()) {
            ServerPlayNetworking.send(serverPlayerEntity, new BoatColorPayload(player.method_5845(), red / 256f, green / 256f, blue / 256f));
        }

        context.getSource().method_9226(() -> class_2561.method_43470("Color set"), false);

        return 0;
    }
}
