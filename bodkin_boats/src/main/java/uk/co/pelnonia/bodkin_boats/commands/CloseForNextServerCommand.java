/*
 * Registers an operator command, close_for_next_server, through Fabric's
 * CommandRegistrationCallback; it updates event info through BodkinBoats and then disconnects
 * every connected player with the reason "next". The requires check lets the command run only for
 * sources that pass method_9259(2).
 */
package uk.co.pelnonia.bodkin_boats.commands;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;

import java.util.ArrayList;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class CloseForNextServerCommand
{
    /**
     * Call once during setup, because each call registers another listener on the registration
     * event.
     */
    public static void init()
    {
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) ->
                        dispatcher.register(
                                class_2170.method_9247("close_for_next_server")
                                        .requires(source -> source.method_9259(2))
                                        .executes(
                                                context ->
                                                {
                                                    // Stops early when method_3860 on the server returns
                                                    // false, sending the source a styled error without
                                                    // changing event info or disconnecting anyone.
                                                    if(!((class_2168) context.getSource()).method_9211().method_3860())
                                                    {
                                                        ((class_2168) context.getSource()).method_45068(
                                                                class_2561.method_30163("Can't in single player")
                                                                        .method_36136(class_2583.field_24360.method_36139(-65536)).getFirst()
                                                        );
                                                        // The refusal and the success path both return 0, so
                                                        // the result count doesn't tell callers whether the
                                                        // command did anything.
                                                        return 0;
                                                    }

                                                    // Event info is set to "KEEP" with false before any
                                                    // disconnect, so it is already recorded if
                                                    // disconnecting a player later throws.
                                                    BodkinBoats.updateEventInfo("KEEP", false, ((class_2168) context.getSource()).method_9211());

                                                    // Disconnect every player on the server
                                                    if(!((class_2168) context.getSource()).method_9211().method_3760().method_14571().isEmpty())
                                                    {
                                                        // A copy of the player list is iterated, since
                                                        // disconnecting removes players from the live list.
                                                        for(class_3222 serverPlayerEntity : new ArrayList<>(((class_2168) context.getSource()).method_9211().method_3760().method_14571()))
                                                        {
                                                            // Each player gets the literal text "next" as the
                                                            // disconnect reason.
                                                            serverPlayerEntity.field_13987.method_52396(class_2561.method_30163("next"));
                                                        }
                                                    }

                                                    // Reached whether or not any players were online.
                                                    return 0;
                                                }
                                        )
                        )
        );
    }
}
