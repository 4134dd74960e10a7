/*
 * Wraps one PowerUpCollectable as a payload and leaves its whole encoding to
 * PowerUpCollectable.PACKET_CODEC.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.track.PowerUpCollectable;

public record PowerUpCollectablePayload(PowerUpCollectable powerUpCollectable) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "power_up_collectable_packet");
    public static final class_8710.class_9154<PowerUpCollectablePayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);
    /**
     * The record adds no fields of its own, so its wire form is exactly that of
     * PowerUpCollectable.PACKET_CODEC, and any change there changes this payload on both ends.
     */
    public static final class_9139<class_9129, PowerUpCollectablePayload> CODEC = class_9139.method_56434(
            PowerUpCollectable.PACKET_CODEC, PowerUpCollectablePayload::powerUpCollectable,
            PowerUpCollectablePayload::new
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}
