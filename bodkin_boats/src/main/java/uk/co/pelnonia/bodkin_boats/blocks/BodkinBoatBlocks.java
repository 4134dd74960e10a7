/*
 * Creates the mod's blocks, each with a matching block item, as static fields of this class. Each
 * field calls register, which builds an id from BodkinBoats.MOD_ID and the name. It then adds the
 * item and then the block to their registries under that same id. Nothing runs until the class
 * initializes, and init() triggers that.
 */
package uk.co.pelnonia.bodkin_boats.blocks;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public class BodkinBoatBlocks {
	/**
	 * The two launch pad blocks use default settings only.
	 */
	public static final BlockAndBlockItem LAUNCH_PAD_BLOCK = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
		),
		"launch_pad"
	);
	public static final BlockAndBlockItem MINI_LAUNCH_PAD_BLOCK = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
		),
		"mini_launch_pad"
	);
	/**
	 * The ice family shares method_9632(0.5f) and a sound constant. The blocks differ in their
	 * class_3620 constant and their method_9628 value, which ranges from 0.9 for grey to 1.0 for
	 * orange.
	 */
	public static final BlockAndBlockItem RED_ICE_BLOCK = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_16002)
				.method_9628(0.98f)
				.method_9632(0.5f)
				.method_9626(class_2498.field_11537)
		),
		"red_ice"
	);
	public static final BlockAndBlockItem RED_BLUE_ICE_BLOCK = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_16012)
				.method_9628(0.989f)
				.method_9632(0.5f)
				.method_9626(class_2498.field_11537)
		),
		"red_blue_ice"
	);
	public static final BlockAndBlockItem WHITE_ICE_BLOCK = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_16022)
				.method_9628(0.98f)
				.method_9632(0.5f)
				.method_9626(class_2498.field_11537)
		),
		"white_ice"
	);
	public static final BlockAndBlockItem BLACK_ICE_BLOCK = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_16009)
				.method_9628(0.999f)
				.method_9632(0.5f)
				.method_9626(class_2498.field_11537)
		),
		"black_ice"
	);
	public static final BlockAndBlockItem GREY_ICE_BLOCK = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_15978)
				.method_9628(0.9f)
				.method_9632(0.5f)
				.method_9626(class_2498.field_11537)
		),
		"grey_ice"
	);
	public static final BlockAndBlockItem ORANGE_ICE_BLOCK = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_15987)
				.method_9628(1.0f)
				.method_9632(0.5f)
				.method_9626(class_2498.field_11537)
		),
		"orange_ice"
	);
	/**
	 * Same as the other ice blocks except for its class_3620 constant and for using
	 * class_2498.field_11547 in place of field_11537.
	 */
	public static final BlockAndBlockItem WOODEN_ICE_BLOCK = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
				.method_31710(class_3620.field_15977)
				.method_9628(0.98f)
				.method_9632(0.5f)
				.method_9626(class_2498.field_11547)
		),
		"wooden_ice"
	);
	/**
	 * The two pipe blocks and INVISIBLE_BLUE_ICE set only method_9628, all at 0.989.
	 */
	public static final BlockAndBlockItem PIPE_BLOCK = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
				.method_9628(0.989f)
		),
		"pipe"
	);
	public static final BlockAndBlockItem CRACKED_PIPE_BLOCK = BodkinBoatBlocks.register(
			new class_2248(
					class_4970.class_2251.method_9637()
							.method_9628(0.989f)
			),
			"cracked_pipe"
	);
	public static final BlockAndBlockItem INVISIBLE_BLUE_ICE = BodkinBoatBlocks.register(
		new class_2248(
			class_4970.class_2251.method_9637()
				.method_9628(0.989f)
		),
		"invisible_blue_ice"
	);
	/**
	 * The only entry built from MicBlock rather than a plain class_2248, so it gets that class's
	 * fixed shape and direction property.
	 */
	public static final BlockAndBlockItem MIC_BLOCK = BodkinBoatBlocks.register(
		new MicBlock(
			class_4970.class_2251.method_9637()
				.method_9632(0.5f)
				.method_22488()
				.method_9626(class_2498.field_11533)
		),
		"mic"
	);

	/**
	 * The item and the block share the id made from name, so one name serves both registries.
	 */
	public static BlockAndBlockItem register(class_2248 block, String name) {
		// Create the identifier for the item.
		class_2960 id = class_2960.method_60655(BodkinBoats.MOD_ID, name);

		// Create the item instance.
		class_1747 blockItem = new class_1747(block, new class_1792.class_1793());

		// Register the item.
		class_2378.method_10230(class_7923.field_41178, id, blockItem);

		// Register the block and return the registered block.
		class_2248 block2 = class_2378.method_10230(class_7923.field_41175, id, block);

		// The record holds the block as returned by method_10230, together with the item instance.
		return new BlockAndBlockItem(block2, blockItem);
	}

	/**
	 * Empty: calling it initializes the class, which runs every register call above once.
	 */
	public static void init() {
		// Initializes static members.
	}
}
