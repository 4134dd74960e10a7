/*
 * Registers the boat and car commands, which both spawn a new boat entity at the calling player
 * and put the player on it. runWithYaw carries out every check and the spawn. run calls it with no
 * yaw and small false, so the boat takes the player's own yaw. The checks run in a fixed order
 * before anything is spawned: the source must be a player, BodkinBoats.RACE_STATE must not be 7,
 * and a RACE_STATE other than -1 requires permission level 2. Finally, the player must not already
 * be riding.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class BoatCommand {
    public static void init() {
        // The boat and car commands use separate registrations but both run run, so they behave
        // the same.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(net.minecraft.class_2170.method_9247("boat")
                .executes(BoatCommand::run)));
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(net.minecraft.class_2170.method_9247("car")
                    .executes(BoatCommand::run)));
    }

    /**
     * Delegates with yaw null and small false.
     */
    public static int run(CommandContext<net.minecraft.class_2168> context) {
        return BoatCommand.runWithYaw(context, null, false);
    }

    /**
     * A null yaw means the boat copies the player's method_5791 value. small true applies
     * class_1692.field_7725 to the boat.
     */
    public static int runWithYaw(CommandContext<net.minecraft.class_2168> context, @Nullable Integer yaw, boolean small) {
        if (!context.getSource().method_43737()) {
            context.getSource().method_9226(
                () -> net.minecraft.class_2561.method_43470("Must be a player to use this command"),
                false
            );
            return 0;
        }

        // RACE_STATE 7 is refused for everyone, including operators, because this check comes
        // before the permission check below.
        if(BodkinBoats.RACE_STATE == 7){
            context.getSource().method_9226(
                () -> net.minecraft.class_2561.method_43470("Cannot use /boat in time trials, use /reset instead"),
                false
            );
            return 0;
        }

        // Any RACE_STATE other than -1 and 7 is allowed only for sources with permission level 2
        // or higher.
        if(BodkinBoats.RACE_STATE != -1 && !context.getSource().method_9259(2)) { // Operator
            context.getSource().method_9226(
                () -> net.minecraft.class_2561.method_43470("Cannot use /boat mid race"),
                false
            );
            return 0;
        }

        net.minecraft.class_3222 player = context.getSource().method_44023();
        // The method_43737 check above is what guarantees a player here. The assert only runs when
        // assertions are enabled.
        assert player != null;
        // If method_5765 returns true, the command stops, so a player never gets a second boat
        // while riding.
        if(player.method_5765()) {
            context.getSource().method_9226(() -> net.minecraft.class_2561.method_43470("Already in a vehicle"), false);
            return 0;
        }

        // The boat is created half a block above the player's position, in the player's world.
        net.minecraft.class_1690 boatEntity = new net.minecraft.class_1690(player.method_51469(), player.method_23317(), player.method_23318() + 0.5, player.method_23321());
        if(small){
            boatEntity.method_47884(net.minecraft.class_1690.class_1692.field_7725);
        }
        if(yaw == null) {
            boatEntity.method_36456(player.method_5791());
        }
        else {
            boatEntity.method_36456(yaw);
        }
        // The entity is added to the world first, then the player's game mode is set to
        // field_9216, and only then does method_5873 seat the player on the boat.
        player.method_51469().method_8649(boatEntity);
        player.method_7336(net.minecraft.class_1934.field_9216);
        player.method_5873(boatEntity, true);

        return 0;
    }
}
