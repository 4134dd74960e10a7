/*
 * Reports a power-up by name together with a position vector, a velocity vector and a float
 * rotation, with the id and codec that send them.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record UsedPowerUpPayload(String powerUp, Vector3f position, Vector3f velocity, float rotation) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "used_power_up_packet");
    public static final class_8710.class_9154<UsedPowerUpPayload> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);
    /**
     * The same vector codec serves both Vector3f components, so position and velocity are told
     * apart only by their place in this list; swapping the two pairs would swap them on the
     * receiver.
     */
    public static final class_9139<class_9129, UsedPowerUpPayload> CODEC = class_9139.method_56905(
            class_9135.field_48554, UsedPowerUpPayload::powerUp,
            class_9135.field_48558, UsedPowerUpPayload::position,
            class_9135.field_48558, UsedPowerUpPayload::velocity,
            class_9135.field_48552, UsedPowerUpPayload::rotation,
            UsedPowerUpPayload::new
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}
