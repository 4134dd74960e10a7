/*
 * Defines a small block with one direction property, field_11177, inherited from class_2383. The
 * constructor defaults it to class_2350.field_11043, method_9605 sets it on placement, and both
 * shape queries return the same fixed box whatever the state.
 */
package uk.co.pelnonia.bodkin_boats.blocks;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

public class MicBlock extends class_2383 {
	public static final com.mojang.serialization.MapCodec<MicBlock> CODEC = MicBlock.method_54094(MicBlock::new);

	/**
	 * Box from (6, 0, 6) to (10, 4, 10). Both shape methods share it, so facing does not change
	 * it.
	 */
	private static final class_265 SHAPE = MicBlock.method_9541(
            6, 0, 6,
            10, 4, 10
    );

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }



	public MicBlock(class_4970.class_2251 settings) {
		super(settings);
		method_9590(method_9595().method_11664().method_11657(field_11177, class_2350.field_11043));
	}

	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		// Registers field_11177 so states can hold the value that the constructor and method_9605
		// set.
		builder.method_11667(new class_2769[]{field_11177});
	}

	public class_2680 method_9605(class_1750 ctx) {
		// Uses the direction that method_10153 derives from ctx.method_8042().
		return method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return SHAPE;
	}

	@Override
	protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return SHAPE;
	}
}
