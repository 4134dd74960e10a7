/*
 * Sends a string, two vectors, a float and a byte array as one network message. The CODEC handles
 * them in declared order and rebuilds the record through the constructor.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.joml.Vector3f;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

/**
 * Because customBytes is an array, the record's equals and hashCode compare it by reference. The
 * canonical constructor stores the array and both mutable vectors as passed, without copying them.
 */
public record UsedPowerUpPayload(
	String powerUp,
	Vector3f position,
	Vector3f velocity,
	float rotation,
	byte[] customBytes
) implements class_8710 {
	public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "used_power_up_packet");
	public static final class_8710.class_9154<UsedPowerUpPayload> PACKET_ID = new class_8710.class_9154<>(UsedPowerUpPayload.IDENTIFIER);
	public static final class_9139<class_9129, UsedPowerUpPayload> CODEC = class_9139.method_56906(
		class_9135.field_48554, UsedPowerUpPayload::powerUp,
		class_9135.field_48558, UsedPowerUpPayload::position,
		class_9135.field_48558, UsedPowerUpPayload::velocity,
		class_9135.field_48552, UsedPowerUpPayload::rotation,
		class_9135.field_48987, UsedPowerUpPayload::customBytes,
		UsedPowerUpPayload::new
	);
	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return PACKET_ID;
	}
}
