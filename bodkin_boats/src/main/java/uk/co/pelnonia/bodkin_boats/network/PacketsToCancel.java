/*
 * Decides whether a packet should be dropped, with true meaning cancel. cancelC2S lets every
 * client-to-server packet through. cancelS2C drops velocity, position and relative-move packets
 * according to the kind of entity they refer to, and drops every class_2692 packet.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_2596;
import net.minecraft.class_2684;
import net.minecraft.class_2692;
import net.minecraft.class_2743;
import net.minecraft.class_2777;
import net.minecraft.server.MinecraftServer;

import uk.co.pelnonia.bodkin_boats.entities.towable.TowableEntity;

public class PacketsToCancel {
    public static boolean cancelC2S(class_2596<?> packet){
        return false;
    }

    public static boolean cancelS2C(class_2596<?> packet, MinecraftServer server){
        // Velocity updates are dropped for class_1690 entities as well as towables. The two later
        // checks drop only towables.
        if(packet instanceof class_2743 entityVelocityUpdateS2CPacket){
            // Ids are resolved only in the world from method_30002. An id not found there gives
            // null, which fails the instanceof tests, so the packet is kept.
            class_1297 entity = (server.method_30002().method_8469(entityVelocityUpdateS2CPacket.method_11818()));
            if(
                    entity instanceof class_1690
                    || entity instanceof TowableEntity
            ){
                return true;
            }
        }

        if(packet instanceof class_2777 entityPositionS2CPacket){
            class_1297 entity = (server.method_30002().method_8469(entityPositionS2CPacket.method_11916()));
            if(entity instanceof TowableEntity){
                return true;
            }
        }

        if(packet instanceof class_2684.class_2685 entityS2CPacket){
            class_1297 entity = (entityS2CPacket.method_11645(server.method_30002()));
            if(entity instanceof TowableEntity){
                return true;
            }
        }

        if(packet instanceof class_2692){
            return true;
        }

        return false;
    }
}
