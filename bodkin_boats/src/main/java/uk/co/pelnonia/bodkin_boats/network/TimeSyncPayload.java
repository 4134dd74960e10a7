/*
 * Sends a single long, now, as a network message. The one-component CODEC writes it and rebuilds
 * the record from it, and method_56479 returns PACKET_ID so this message and its codec stay paired
 * under their own identifier.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record TimeSyncPayload(
	long now
) implements class_8710 {
	public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "time_sync_packet");
	public static final class_8710.class_9154<TimeSyncPayload> PACKET_ID = new class_8710.class_9154<>(TimeSyncPayload.IDENTIFIER);
	public static final class_9139<class_9129, TimeSyncPayload> CODEC = class_9139.method_56434(
		class_9135.field_48551, TimeSyncPayload::now,
		TimeSyncPayload::new
	);
	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return PACKET_ID;
	}
}
