/*
 * Decides which packets are dropped: none client-to-server, and server-to-client every class_2692
 * plus any class_2743 whose entity is a class_1690.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_2596;
import net.minecraft.class_2692;
import net.minecraft.class_2743;
import net.minecraft.server.MinecraftServer;

public class PacketsToCancel {
    public static boolean cancelC2S(class_2596<?> packet){
        return false;
    }

    public static boolean cancelS2C(class_2596<?> packet, MinecraftServer server){

        // boat velocity is synced through the mod's own payloads instead
        if (packet instanceof class_2743 entityVelocityUpdateS2CPacket){
            // The id is looked up only in the world returned by method_30002, so an entity not
            // found there fails the check below and the packet is kept.
            class_1297 entity = server.method_30002().method_8469(entityVelocityUpdateS2CPacket.method_11818());
            if (entity instanceof class_1690){
                return true;
            }
        }

        return packet instanceof class_2692;
    }
}
