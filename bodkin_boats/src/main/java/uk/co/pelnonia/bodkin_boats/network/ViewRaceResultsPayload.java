/*
 * Sends two strings, season then race, as one network message. The CODEC uses the two-component
 * form with the same string codec for both, so swapping their order here would swap the values on
 * the receiving side.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record ViewRaceResultsPayload(
	String season,
	String race
) implements class_8710 {
	public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "view_race_results_packet");
	public static final class_8710.class_9154<ViewRaceResultsPayload> PACKET_ID = new class_8710.class_9154<>(ViewRaceResultsPayload.IDENTIFIER);
	public static final class_9139<class_9129, ViewRaceResultsPayload> CODEC = class_9139.method_56435(
		class_9135.field_48554, ViewRaceResultsPayload::season,
		class_9135.field_48554, ViewRaceResultsPayload::race,
		ViewRaceResultsPayload::new
	);
	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return PACKET_ID;
	}
}
