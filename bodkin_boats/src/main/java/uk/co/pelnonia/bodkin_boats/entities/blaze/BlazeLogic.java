/*
 * Drives a blaze each time onTickMovement is called, doing nothing unless the world's method_8608
 * check is false. A leashed blaze is pulled toward its holder and its reach doubles from 2 to 4;
 * then the closest player within reach, other than the holder or its passenger, is either stopped
 * by the shield effect or given the inversion effect for 100 ticks, and the blaze removes itself
 * unless that player has the ghost effect.
 */
package uk.co.pelnonia.bodkin_boats.entities.blaze;

import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1545;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4051;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class BlazeLogic {
    public static void onTickMovement(class_1545 entity) {
        if(!entity.method_37908().method_8608()){
            class_1297 leashHolder = entity.method_60952();
            class_1297 leashHolderPassenger = null;
            float attackDistance = 2f;
            if (leashHolder != null && !leashHolder.method_31481()) {
                leashHolderPassenger = leashHolder.method_31483();
                class_243 deltaToTarget = leashHolder.method_19538().method_1020(entity.method_19538());

                // Closes 30% of the gap per call while it exceeds 2 blocks: a gap of 5 shrinks to
                // 3.5, then 2.45, then 1.715, after which the pull stops.
                if (deltaToTarget.method_1033() > 2) {
                    float f = 0.3f;
                    entity.method_5814(
                        entity.method_19538().field_1352 + deltaToTarget.method_10216() * f,
                        entity.method_19538().field_1351 + deltaToTarget.method_10214() * f,
                        entity.method_19538().field_1350 + deltaToTarget.method_10215() * f
                    );
                }

                attackDistance = 4f;
            }
            // Only a blaze with no vehicle, still alive and past 20 on field_6012 can attack.
            if (entity.method_5854() == null && entity.field_6012 > 20 && entity.method_5805()) {
                class_1657 player = entity.method_37908().method_18461(class_4051.method_36625().method_18418(attackDistance), entity.method_23317(), entity.method_23318(), entity.method_23321());
                // Holder and its passenger are compared by id and excluded, so the player holding
                // the leash, or riding what holds it, is not targeted.
                if (player != null && player.method_5739(entity) < attackDistance && (
                    leashHolder == null || player.method_5628() != leashHolder.method_5628()) && (
                    leashHolderPassenger == null || player.method_5628() != leashHolderPassenger.method_5628())
                ) {
                    // A shield plays a sound and calls method_6012 on the player instead of
                    // applying inversion, whether or not the ghost effect is also present.
                    if(player.method_6059(BodkinBoats.SHIELD_EFFECT)) {
                        player.method_37908().method_47967(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15150, class_3419.field_15248, 1.0f, 1.0f, 0);
                        player.method_6012();
                    }
                    else if (!player.method_6059(BodkinBoats.GHOST_EFFECT)) {
                        player.method_37222(new class_1293(BodkinBoats.INVERSION_EFFECT, 100, 0), entity);
                    }
                    // Removal follows any hit except on a ghost player, so a shielded player still
                    // uses up the blaze.
                    if (!player.method_6059(BodkinBoats.GHOST_EFFECT)) {
                        entity.method_31472();
                    }
                }
            }
            // Past 1200 on field_6012 the blaze is killed, whatever else happened this call.
            if (entity.field_6012 > 1200) {
                entity.method_5768();
            }
        }
    }
}
