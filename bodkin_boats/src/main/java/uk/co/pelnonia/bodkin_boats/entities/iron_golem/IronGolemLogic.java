/*
 * Runs once per tick for a class_1439 entity, keeping it near a stored homePos and pushing it
 * toward a player who rides a class_1690 near that home. The first few steps run before the
 * method_8608 early return, and everything after runs only when it is false. homePos comes from
 * method_18412 and is first seeded from the entity's own block position if it is still within one
 * block of class_2338.field_10980. It is then used three ways: as the centre of the player search,
 * as the centre of the 8-block square the player must be inside, and as the point the entity
 * drifts back to otherwise. movingTowards is a separate helper that onTick does not call.
 */
package uk.co.pelnonia.bodkin_boats.entities.iron_golem;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1439;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_2183;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3417;
import net.minecraft.class_4051;

public class IronGolemLogic {
    public static void onTick(class_1439 ironGolemEntity){
        ironGolemEntity.method_5875(true);
        ironGolemEntity.field_5960 = true;
        if(ironGolemEntity.method_6032() > 1.0F){
            ironGolemEntity.method_6033(ironGolemEntity.method_6063());
        }
        if(ironGolemEntity.method_37908().method_8608()){
            return;
        }
        // An unset home position sits at the origin; anchor it to where the golem currently stands
        if(ironGolemEntity.method_18412().method_19455(class_2338.field_10980) <= 1){
            ironGolemEntity.method_18408(ironGolemEntity.method_24515(), 1000);
        }
        class_2338 homePos = ironGolemEntity.method_18412();
        // The search centres five blocks above homePos with a range of 32, so the player tested
        // below is picked for that point, not for the entity's own position.
        class_1657 player = ironGolemEntity.method_37908().method_18461(
                class_4051.method_36625().method_18418(32), homePos.method_10263(), homePos.method_10264() + 5, homePos.method_10260());
        if(player != null){
            // The effect is added only when the player is within 2.0 and does not already have
            // class_1294.field_5908, so it is not stacked while it lasts; it is given a duration
            // of 5.
            if(player.method_5739(ironGolemEntity) < 2.0F && !player.method_6059(class_1294.field_5908)){
                if(player.method_5854() instanceof class_1690 boatEntity){
                    // Zone test: the player may be at most 0.5 below homePos on y and within 8.0
                    // of it on both x and z. For example, with home at (0, 64, 0), a player at
                    // (7.9, 63.6, -8) passes and one at (8.1, 64, 0) fails.
                    if(player.method_19538().field_1351 + 0.5 >= homePos.method_10264()
                            && Math.abs(player.method_19538().field_1352 - homePos.method_10263()) <= 8.0
                            && Math.abs(player.method_19538().field_1350 - homePos.method_10260()) <= 8.0){
                        player.method_37222(new class_1293(class_1294.field_5908, 5, 0), ironGolemEntity);
                        // The sound plays only if the boat's y velocity is negative at that
                        // moment.
                        if(boatEntity.method_18798().field_1351 < 0.0){
                            ironGolemEntity.method_5783(class_3417.field_14649, 2.0f, 1.0f);
                        }
                    }
                }
            }
        }


        // This repeats the same zone test but drops the 2.0 distance condition, so the chase runs
        // for any qualifying player found in range.
        if(player != null && player.method_5854() instanceof class_1690 boatEntity
           && player.method_19538().field_1351 + 0.5 >= homePos.method_10264()
           && Math.abs(player.method_19538().field_1352 - homePos.method_10263()) <= 8.0
           && Math.abs(player.method_19538().field_1350 - homePos.method_10260()) <= 8.0
        ){
            // The aim point is the player's position plus twice the boat's velocity. Each tick, 9%
            // of the gap is passed to method_5762; e.g. a gap of (10, 0, 0) gives 0.9 on x.
            float distanceAhead = 2.0F;
            double dx = player.method_23317() + boatEntity.method_18798().field_1352 * distanceAhead - ironGolemEntity.method_23317();
            double dy = player.method_23318() + boatEntity.method_18798().field_1351 * distanceAhead - ironGolemEntity.method_23318();
            double dz = player.method_23321() + boatEntity.method_18798().field_1350 * distanceAhead - ironGolemEntity.method_23321();
            float d = 0.09f;
            double moveX = dx * d;
            double moveY = dy * d;
            double moveZ = dz * d;
            ironGolemEntity.method_5762(moveX, moveY, moveZ);
        } else {
            double dx = homePos.method_10263() - ironGolemEntity.method_23317();
            double dy = homePos.method_10264() - ironGolemEntity.method_23318();
            double dz = homePos.method_10260() - ironGolemEntity.method_23321();

            // The way home uses 5% of the gap through method_18800. It is skipped once the summed
            // absolute gap is 0.1 or less, so tiny offsets leave the current value untouched.
            if(Math.abs(dx) + Math.abs(dy) + Math.abs(dz) > 0.1f){
                float d = 0.05f;
                double moveX = dx * d;
                double moveY = dy * d;
                double moveZ = dz * d;
                ironGolemEntity.method_18800(moveX, moveY, moveZ);
            }

            if(player != null){
                // This call is made only when a player was found but fails the zone test. The
                // target is a fixed point (40, -10, 0), not the player.
                ironGolemEntity.method_5702(class_2183.class_2184.field_9851, new class_243(40.0, -10.0, 0.0));
            }
        }
    }

    /**
     * Returns true when moving other forward by its method_18798 vector brings it closer to the
     * entity. For example, with the entity at the origin and other at (5, 0, 0) moving (-1, 0, 0),
     * the distances are 5 and 4, so the result is true; equal distances give false.
     */
    public static boolean movingTowards(class_1439 ironGolemEntity, class_1297 other){
        double dis = ironGolemEntity.method_19538().method_1022(other.method_19538());
        double dis2 = ironGolemEntity.method_19538().method_1022(other.method_19538().method_1019(other.method_18798()));
        return dis > dis2;
    }
}
