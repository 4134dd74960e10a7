/*
 * Wraps a single string in a network message with its own identifier under the mod ID. The CODEC
 * writes and reads that one string, and method_56479 returns PACKET_ID so this message stays
 * paired with this codec.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record RanIntoSnakePayload(
	String ranInTo
) implements class_8710 {
	public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "ran_into_snake_packet");
	public static final class_8710.class_9154<RanIntoSnakePayload> PACKET_ID = new class_8710.class_9154<>(RanIntoSnakePayload.IDENTIFIER);
	/**
	 * The one-component form takes the string's getter for writing and rebuilds the record through
	 * the constructor when reading.
	 */
	public static final class_9139<class_9129, RanIntoSnakePayload> CODEC = class_9139.method_56434(
		class_9135.field_48554, RanIntoSnakePayload::ranInTo,
		RanIntoSnakePayload::new
	);
	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return PACKET_ID;
	}
}
