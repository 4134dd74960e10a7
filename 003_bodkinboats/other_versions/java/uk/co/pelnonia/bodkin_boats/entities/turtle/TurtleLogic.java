/*
 * Runs once per tick for a class_1481 entity and does nothing when method_37908().method_8608() is
 * true. Otherwise it first pulls the entity toward its leashHolder; that step also sets
 * attackDistance and leashHolderPassenger, which the player check then reads, so the leash block
 * has to come first. A player that passes the check either gets a sound and method_6012 if they
 * have SHIELD_EFFECT, or gets a SpinOutPayload if they lack GHOST_EFFECT. Whenever that player
 * lacks GHOST_EFFECT, the entity then calls method_31472 on itself, whichever branch ran.
 */
package uk.co.pelnonia.bodkin_boats.entities.turtle;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1481;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4051;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;

public class TurtleLogic {
    public static void onTickMovement(class_1481 thisObject){
        if(thisObject.method_37908().method_8608()){
            return;
        }
        class_1297 leashHolder = thisObject.method_60952();
        class_1297 leashHolderPassenger = null;
        float attackDistance = 2.0f;
        if(leashHolder != null && !leashHolder.method_31481()){
            leashHolderPassenger = leashHolder.method_31483();
            // The target is the holder's position minus this entity's, raised by 2 on y, so the
            // pull aims at a point two blocks above the holder.
            class_243 deltaToTarget = leashHolder.method_19538().method_1020(thisObject.method_19538())
                    .method_1031(0.0, 2.0, 0.0);

            // The entity jumps 30% of the way only while the offset is longer than 2.0; e.g. an
            // offset of (10, 2, 0) moves it by (3, 0.6, 0) this tick, so it closes in by a
            // shrinking step and stops within 2.0.
            if (deltaToTarget.method_1033() > 2.0) {
                thisObject.method_5814(
                        thisObject.method_19538().field_1352 + deltaToTarget.method_10216() * 0.3f,
                        thisObject.method_19538().field_1351 + deltaToTarget.method_10214() * 0.3f,
                        thisObject.method_19538().field_1350 + deltaToTarget.method_10215() * 0.3f
                );
            }

            // A leashed entity reaches farther: 4.0 instead of the default 2.0, used for both the
            // player search radius and the distance test below.
            attackDistance = 4.0f;
        }
        if(
                thisObject.method_5854() == null
                && thisObject.field_6012 > 20
                && thisObject.method_5805()
        ){
            class_1657 player = thisObject.method_37908().method_18461(
                    class_4051.method_36625().method_18418(attackDistance),
                    thisObject.method_23317(), thisObject.method_23318(), thisObject.method_23321());
            if(
                    player != null
                    && player.method_5739(thisObject) < attackDistance
                    && (leashHolder == null || player.method_5628() != leashHolder.method_5628())
                    && (leashHolderPassenger == null || player.method_5628() != leashHolderPassenger.method_5628())
            ){
                if(player.method_6059(BodkinBoats.SHIELD_EFFECT)){
                    player.method_37908().method_47967(
                            null, player.method_23317(), player.method_23318(), player.method_23321(),
                            class_3417.field_15150, class_3419.field_15248,
                            1.0f, 1.0f, 0);
                    player.method_6012();
                } else if(!player.method_6059(BodkinBoats.GHOST_EFFECT)){
                    thisObject.method_5783((class_3414) class_3417.field_15152.comp_349(), 2.0f, 1.0f);
                    ServerPlayNetworking.send((class_3222) player, new SpinOutPayload(0));
                }

                if(!player.method_6059(BodkinBoats.GHOST_EFFECT)){
                    thisObject.method_31472();
                }
            }
        }
    }
}
