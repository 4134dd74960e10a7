/*
 * Server-only tick logic for the class_1481 passed in. On each call it reapplies a short
 * class_1293 effect and, while the turtle is held, pulls it toward a point 2 above the holder. It
 * then checks the nearest player within an attack distance of 2, or 4 while held. A player who is
 * neither the holder nor the holder's method_31483 result either triggers the shield response or
 * is sent a SpinOutPayload, and the turtle is then removed unless that player has GHOST_EFFECT.
 */
package uk.co.pelnonia.bodkin_boats.entities.turtle;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1481;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4051;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.network.SpinOutPayload;

public class TurtleLogic {
    public static void onTickMovement(class_1481 turtle) {
        if (!(turtle.method_37908().method_8608())) {
            // Duration 10, amplifier 10, reapplied on every call.
            turtle.method_6092(new class_1293(class_1294.field_5924, 10, 10, true, false, false));

            class_1297 originalLeashHolder = turtle.method_60952();

            class_1297 leashHolder = null;

            float attackDistance = 2;

            if(originalLeashHolder != null) {
                if (!originalLeashHolder.method_31481()) {
                    // The holder's method_31483 result is also kept out of the hit check below.
                    leashHolder = originalLeashHolder.method_31483();

                    class_243 deltaToTarget = originalLeashHolder.method_19538().method_1020(turtle.method_19538()).method_1031(0, 2, 0);

                    // The pull happens only when the gap is over 2; each call covers 0.3 of the
                    // gap, so a gap of 10 drops to 7.
                    if (deltaToTarget.method_1033() > 2) {
                        turtle.method_5814(
                            turtle.method_19538().field_1352 + deltaToTarget.method_10216() * 0.3f,
                            turtle.method_19538().field_1351 + deltaToTarget.method_10214() * 0.3f,
                            turtle.method_19538().field_1350 + deltaToTarget.method_10215() * 0.3f
                        );
                    }

                    attackDistance = 4;
                }
            }

            // Hits are possible only when method_5854 is null, field_6012 exceeds 20 and
            // method_5805 is true.
            if (turtle.method_5854() == null && turtle.field_6012 > 20 && turtle.method_5805()) {
                class_1657 player = turtle.method_37908().method_18461(class_4051.method_36625().method_18418(attackDistance), turtle.method_23317(), turtle.method_23318(), turtle.method_23321());

                // method_18461 searches within attackDistance, and the distance is then checked
                // again with a strict comparison.
                if (player != null && player.method_5739(turtle) < attackDistance) {
                    if (originalLeashHolder == null || player.method_5628() != originalLeashHolder.method_5628()) {
                        if (leashHolder == null || player.method_5628() != leashHolder.method_5628()) {
                            // A shielded player gets a sound and method_6012 instead of a
                            // spin-out.
                            if (player.method_6059(BodkinBoats.SHIELD_EFFECT)) {
                                player.method_37908().method_47967(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15150, class_3419.field_15248, 1.0f, 1.0f, 0L);
                                player.method_6012();
                            } else if (!player.method_6059(BodkinBoats.GHOST_EFFECT)) {
                                turtle.method_5783(class_3417.field_15152.comp_349(), 2, 1);
                                ServerPlayNetworking.send((class_3222) player, new SpinOutPayload(0));
                                // While RACE_STATE is 10, a spun-out player is also passed to
                                // spewSlitherScore with 32.
                                if (BodkinBoats.RACE_STATE == 10) {
                                    BodkinBoats.spewSlitherScore(((class_3222) player).field_13995, player, 32);
                                }
                            }
                            // Removal follows either outcome, including the shield case, unless
                            // the player has GHOST_EFFECT.
                            if (!player.method_6059(BodkinBoats.GHOST_EFFECT)) {
                                turtle.method_31472();
                            }
                        }
                    }
                }
            }
        }
    }
}
