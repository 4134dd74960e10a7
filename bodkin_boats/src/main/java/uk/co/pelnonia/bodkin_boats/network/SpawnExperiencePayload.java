/*
 * Sends three floats and an int as one network message. The CODEC writes x, y and z with the same
 * float codec and then amount, and reads them back in that order into the constructor.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record SpawnExperiencePayload(
	float x,
	float y,
	float z,
	int amount
) implements class_8710 {
	public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "spawn_experience_packet");
	public static final class_8710.class_9154<SpawnExperiencePayload> PACKET_ID = new class_8710.class_9154<>(SpawnExperiencePayload.IDENTIFIER);
	/**
	 * The components are floats, so large values lose their fraction: 16777217 is the first
	 * integer a float cannot hold exactly.
	 */
	public static final class_9139<class_9129, SpawnExperiencePayload> CODEC = class_9139.method_56905(
		class_9135.field_48552, SpawnExperiencePayload::x,
		class_9135.field_48552, SpawnExperiencePayload::y,
		class_9135.field_48552, SpawnExperiencePayload::z,
		class_9135.field_49675, SpawnExperiencePayload::amount,
		SpawnExperiencePayload::new
	);
	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return PACKET_ID;
	}
}
