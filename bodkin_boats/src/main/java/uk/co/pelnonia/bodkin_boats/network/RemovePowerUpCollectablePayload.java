/*
 * Payload pairing a block position with an entity id under the mod-scoped
 * remove_power_up_collectable_packet identifier, which method_56479 reports through PACKET_ID.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record RemovePowerUpCollectablePayload(class_2338 pos, int entityId) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "remove_power_up_collectable_packet");
    public static final class_8710.class_9154<RemovePowerUpCollectablePayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);

    /**
     * The position goes through class_2338's own codec field and the id as an int, then both are
     * read back in that order. Sender and receiver therefore need the same field order.
     */
    public static final class_9139<class_9129, RemovePowerUpCollectablePayload> CODEC = class_9139.method_56435(
            class_2338.field_48404, RemovePowerUpCollectablePayload::pos,
            class_9135.field_49675, RemovePowerUpCollectablePayload::entityId,
            RemovePowerUpCollectablePayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }

}
