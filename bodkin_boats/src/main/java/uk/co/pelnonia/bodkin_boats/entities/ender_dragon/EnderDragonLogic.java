/*
 * Server-side dragon behaviour. onTick applies a status effect to a player within 8 blocks, sounds
 * when that player's boat is falling, and pulls the dragon toward a point ahead of the chosen
 * target's boat. getTargetPlayer picks the nearest boating player inside three course boxes.
 * BbEnderDragonPhase also uses it for its flight target, so the two agree on who is chased.
 */
package uk.co.pelnonia.bodkin_boats.entities.ender_dragon;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1510;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_4051;

import org.jetbrains.annotations.Nullable;

public class EnderDragonLogic {
    public static void onTick(class_1510 thisObject){
        // Returns at once on the client, so none of the effects below run there.
        if(thisObject.method_37908().method_8608()){
            return;
        }

        // The lookup uses a base range of 8, and the explicit check below still requires a
        // distance under 8 blocks.
        class_1657 player = thisObject.method_37908().method_18461(class_4051.method_36625().method_18418(8), thisObject.method_23317(), thisObject.method_23318(), thisObject.method_23321());
        if(player != null){
            if(player.method_5739(thisObject) < 8f){
                // Effect class_1294.field_5908 lasts 5 ticks at amplifier 0, with the dragon
                // passed as its source.
                player.method_37222(new class_1293(class_1294.field_5908, 5, 0), thisObject);
                if(player.method_5854() instanceof class_1690 boatEntity){
                    // The sound plays only while the boat's vertical velocity is negative.
                    if(boatEntity.method_18798().field_1351 < 0){
                        thisObject.method_5783(class_3417.field_14934, 2f, 1f);
                    }
                }
            }
        }

        class_3222 closestServerPlayerEntity = getTargetPlayer(thisObject);
        float distanceAhead = 15f;
        if(closestServerPlayerEntity != null && closestServerPlayerEntity.method_5854() instanceof class_1690 boatEntity) {
            // The aim point is the boat's position plus 15 times its velocity; for example, x 100
            // with boat velocity 0.4 gives 106.
            double dx = closestServerPlayerEntity.method_23317() + boatEntity.method_18798().field_1352 * distanceAhead - thisObject.method_23317();
            double dy = closestServerPlayerEntity.method_23318() + boatEntity.method_18798().field_1351 * distanceAhead - thisObject.method_23318();
            double dz = closestServerPlayerEntity.method_23321() + boatEntity.method_18798().field_1350 * distanceAhead - thisObject.method_23321();

            // Each call pushes by 0.7% of the gap on each axis: an aim of 106 with the dragon at x
            // 6 adds 0.7 to its x velocity through method_5762.
            float speed = 0.007f;
            double moveX = (dx) * speed;
            double moveY = dy * speed;
            double moveZ = dz * speed;

            thisObject.method_5762(
                moveX,
                moveY,
                moveZ
            );
        }
    }

    @Nullable
    public static class_3222 getTargetPlayer(class_1510 dragonEntity){
        // Only a class_3218 world is searched; any other world yields null.
        if(dragonEntity.method_37908() instanceof class_3218 serverWorld){
            class_3222 closestServerPlayerEntity = null;

            for(class_3222 serverPlayerEntity: serverWorld.method_18456()) {
                // A player qualifies only while riding a class_1690 and strictly inside one of
                // three boxes. Boxes may overlap, and any one is enough.
                if(serverPlayerEntity.method_5854() instanceof class_1690 &&
                    (
                        (serverPlayerEntity.method_23317() > -24 && serverPlayerEntity.method_23317() < 152 && serverPlayerEntity.method_23318() > 59 && serverPlayerEntity.method_23318() < 85 && serverPlayerEntity.method_23321() > -42 && serverPlayerEntity.method_23321() < 81) ||
                            (serverPlayerEntity.method_23317() > 82 && serverPlayerEntity.method_23317() < 138 && serverPlayerEntity.method_23318() > 0 && serverPlayerEntity.method_23318() < 120 && serverPlayerEntity.method_23321() > -49 && serverPlayerEntity.method_23321() < 11) ||
                            (serverPlayerEntity.method_23317() > 17 && serverPlayerEntity.method_23317() < 114 && serverPlayerEntity.method_23318() > 90 && serverPlayerEntity.method_23318() < 100 && serverPlayerEntity.method_23321() > -16 && serverPlayerEntity.method_23321() < 58)
                    )
                ) {
                    // Keeps the nearest qualifier; on a tie, the earlier player in the list stays.
                    // Null means no one qualified.
                    if(closestServerPlayerEntity == null || (serverPlayerEntity.method_5739(dragonEntity) < closestServerPlayerEntity.method_5739(dragonEntity))){
                        closestServerPlayerEntity = serverPlayerEntity;
                    }
                }
            }

            return closestServerPlayerEntity;
        }

        return null;
    }
}
