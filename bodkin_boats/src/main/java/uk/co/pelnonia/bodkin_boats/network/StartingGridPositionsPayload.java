/*
 * Sends a list of block positions plus a boolean as one network message. The CODEC encodes the
 * list by wrapping the per-position codec in a list codec, then the boolean, and decodes both back
 * into the constructor in that order.
 */
package uk.co.pelnonia.bodkin_boats.network;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record StartingGridPositionsPayload(
	List<class_2338> positions,
	boolean cornerOfBlock
) implements class_8710 {
	public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "starting_grid_positions_packet");
	public static final class_8710.class_9154<StartingGridPositionsPayload> PACKET_ID = new class_8710.class_9154<>(StartingGridPositionsPayload.IDENTIFIER);
	/**
	 * Each list entry goes through the position codec in list order, so the receiver gets the
	 * positions in the order the sender listed them.
	 */
	public static final class_9139<class_9129, StartingGridPositionsPayload> CODEC = class_9139.method_56435(
		class_2338.field_48404.method_56433(class_9135.method_56363()), StartingGridPositionsPayload::positions,
		class_9135.field_48547, StartingGridPositionsPayload::cornerOfBlock,
		StartingGridPositionsPayload::new
	);
	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return PACKET_ID;
	}
}
