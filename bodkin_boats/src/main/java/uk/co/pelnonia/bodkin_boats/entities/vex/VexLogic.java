/*
 * Runs once per tick for a class_1634 entity, which chases the player whose UUID comes from
 * BodkinBoats.getP1. It does so only while its hand slot is not empty, RACE_STATE is 0 and that
 * player rides a class_1690. Every failed condition ends the tick with an upward method_5762 push
 * of 0.2, and above y 500 the entity calls method_5768 and stops. When the chase gets within 1.0
 * of its aim point, it replaces its hand item and spawns a class_1541 just below itself, with a
 * fuse value of 15.
 */
package uk.co.pelnonia.bodkin_boats.entities.vex;

import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1541;
import net.minecraft.class_1634;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class VexLogic {
    public static void onTick(class_1634 thisObject){
        thisObject.method_5670();
        thisObject.field_5960 = true;
        thisObject.method_5875(true);
        // Velocity is scaled by 0.9 every tick before any check, so the pushes added below fade
        // out; a single 0.2 push drops to about 0.18 and then 0.16 on the next two ticks.
        thisObject.method_18799(thisObject.method_18798().method_1021(0.9f));

        if(thisObject.method_37908().method_8608()){
            return;
        }
        if(thisObject.method_23318() > 500.0){
            thisObject.method_5768();
            return;
        }
        if(thisObject.method_6118(class_1304.field_6173).method_7960()){
            thisObject.method_5762(0.0, 0.2f, 0.0);
            return;
        }
        if(BodkinBoats.RACE_STATE != 0){
            thisObject.method_5762(0.0, 0.2f, 0.0);
            return;
        }
        UUID p1uuid = BodkinBoats.getP1();
        if(p1uuid == null){
            thisObject.method_5762(0.0, 0.2f, 0.0);
            return;
        }

        class_1657 player = thisObject.method_37908().method_18470(p1uuid);
        if(player == null){
            thisObject.method_5762(0.0, 0.2f, 0.0);
            return;
        }

        if(player.method_5854() instanceof class_1690 boatEntity){
            float distanceAhead = 20.0F;
            double dx = player.method_23317() + boatEntity.method_18798().field_1352 * distanceAhead - thisObject.method_23317();
            // The aim point is 20 times the boat's horizontal velocity ahead of the player and 3.5
            // above them; the boat's y velocity plays no part.
            double dy = player.method_23318() + 3.5 - thisObject.method_23318();
            double dz = player.method_23321() + boatEntity.method_18798().field_1350 * distanceAhead - thisObject.method_23321();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            float speed = 0.4F;
            // The offset is normalised and scaled to 0.4, so each tick adds a push of the same
            // length whatever the distance; e.g. an offset of (3, 0, 4) with distance 5 adds
            // (0.24, 0, 0.32).
            double moveX = (dx / distance) * speed;
            double moveY = (dy / distance) * speed;
            double moveZ = (dz / distance) * speed;
            thisObject.method_5762(moveX, moveY, moveZ);
            thisObject.method_5951(player, 1, 1);

            // This distance is measured before this tick's push and to the moving aim point, not
            // to the player.
            if(distance <= 1.0){
                // Empty the hand and drop a primed TNT below
                thisObject.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8162));
                class_1541 tntEntity = new class_1541(
                        thisObject.method_37908(),
                        thisObject.method_23317(), thisObject.method_23318() - 0.6f, thisObject.method_23321(),
                        thisObject
                );
                tntEntity.method_6967(15);
                thisObject.method_37908().method_8649(tntEntity);
            }
        } else {
            thisObject.method_5762(0.0, 0.2f, 0.0);
        }
    }
}
