/*
 * Sends one long as a network message with its own identifier under the mod ID. The CODEC writes
 * timeMs with the same long codec that RaceStatePayload uses for its timestamp, and reads it back
 * into the constructor.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record SubmitTtTimePayload(
	long timeMs
) implements class_8710 {
	public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "submit_tt_time_packet");
	public static final class_8710.class_9154<SubmitTtTimePayload> PACKET_ID = new class_8710.class_9154<>(SubmitTtTimePayload.IDENTIFIER);
	public static final class_9139<class_9129, SubmitTtTimePayload> CODEC = class_9139.method_56434(
		class_9135.field_48551, SubmitTtTimePayload::timeMs,
		SubmitTtTimePayload::new
	);
	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return PACKET_ID;
	}
}
