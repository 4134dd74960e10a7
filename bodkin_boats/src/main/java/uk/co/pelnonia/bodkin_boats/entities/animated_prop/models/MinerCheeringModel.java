/*
 * Draws the class_591 model built in the constructor with the miner_cheering texture, bobbing up
 * and down, and draws an item stack that follows the angles of field_27433. updateAngles must run
 * first on each frame, because it sets timeCounter and the part angles that render reads. The
 * instance is shared per id, so every per-entity value is rewritten on each updateAngles call.
 */
package uk.co.pelnonia.bodkin_boats.entities.animated_prop.models;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_591;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.entities.animated_prop.AnimatedEntityModel;
import uk.co.pelnonia.bodkin_boats.entities.animated_prop.AnimatedPropEntity;

public class MinerCheeringModel extends AnimatedEntityModel {

	private final class_591 playerEntityModel;
	/**
	 * Phase for the bob and the arm swing, rewritten on each updateAngles call. It ranges from
	 * -999 to 999 because % keeps the sign.
	 */
	private int timeCounter = 0;

	public MinerCheeringModel() {
		this.playerEntityModel = new class_591(
				class_310.method_1551().method_31974().method_32072(class_5602.field_27577),
				false
		);
	}

	@Override
	public void method_2828(
			class_4587 matrices,
			class_4588 vertices,
			int light,
			int overlay,
			int color
	) {
		this.playerEntityModel.method_2828(matrices, vertices, light, overlay, color);
	}

	@Override
	public void render(
			class_4587 matrices,
			class_4597 vertexConsumerProvider,
			int light,
			int overlay,
			int color,
			AnimatedPropEntity entity
	) {
		class_1921 renderLayer = super.method_23500(class_2960.method_60655(
				BodkinBoats.MOD_ID,
				"textures/entity/miner_cheering.png"
		));

		matrices.method_22903();

		// With t = timeCounter, the y offset is -3.5 - sin(t·π/10)/2, which cycles every 20 steps
		// between -4.0 and -3.0. For example, t = 5 gives sin(π/2) = 1 and an offset of -4.0.
		matrices.method_22904(0, -3.5 - Math.sin(this.timeCounter / 10.0f * Math.PI) / 2.0, 0);


		// The scale comes after the offset, so the bob distance is not doubled.
		matrices.method_22905(2.0f, 2.0f, 2.0f);

		this.method_2828(
				matrices,
				vertexConsumerProvider.getBuffer(renderLayer),
				light,
				overlay,
				color
		);

		// From here on the steps run under the bob and the scale, and they carry the frame to the
		// item. They use field_3674 of field_27433 plus π, and field_3654 of field_27433 negated,
		// so the item follows the angles that updateAngles gave that part.
		matrices.method_46416(0.15f, 0.75f, -0.05f);


		matrices.method_22907(class_7833.field_40718.rotation((float)(Math.PI + this.playerEntityModel.field_27433.field_3674)));
		matrices.method_22907(class_7833.field_40714.rotation(-this.playerEntityModel.field_27433.field_3654));

		matrices.method_46416(0.0f, -0.3f, 0.0f);

		// Fixed turns that orient the item in that frame before the last 0.15 shift.
		matrices.method_22907(class_7833.field_40718.rotationDegrees(-90.0f));
		matrices.method_22907(class_7833.field_40716.rotationDegrees(90.0f));
		matrices.method_22907(class_7833.field_40718.rotationDegrees(-135.0f));

		matrices.method_46416(0.15f, 0.0f, 0.0f);

		BodkinBoatsClient.renderItem(
				matrices,
				vertexConsumerProvider,
				(class_638) entity.method_37908(),
				new class_243(0, 0, 0),
				new class_1799(class_1802.field_8403),
				1,
				0,
				false
		);

		// Pops the frame pushed at the start, undoing the bob, the scale and the item transforms
		// in one step.
		matrices.method_22909();
	}

	@Override
	public void updateAngles(AnimatedPropEntity entity) {
		// Offset by position so neighbouring props are out of step
		this.timeCounter = (int)((entity.field_6012 + entity.method_19538().field_1352 * 110d + entity.method_19538().field_1350 * 305d) % 1000);

		this.playerEntityModel.field_3394.field_3665 = false;
		this.playerEntityModel.field_3483.field_3665 = false;

		this.playerEntityModel.field_3484.field_3665 = false;
		this.playerEntityModel.field_3486.field_3665 = false;

		this.playerEntityModel.field_3482.field_3665 = false;
		this.playerEntityModel.field_3479.field_3665 = false;

		this.playerEntityModel.field_3398.field_37938 = 0.75f; // Head Scale X
		this.playerEntityModel.field_3398.field_37939 = 0.75f; // Head Scale Y
		this.playerEntityModel.field_3398.field_37940 = 0.75f; // Head Scale Z

		// change animation based on random int based on entity
		int randomVal = Math.abs(entity.method_31477() + entity.method_31479() * 4) % 3;
		// Example: method_31477 of 5 and method_31479 of 2 give 5 + 8 = 13, and 13 % 3 = 1, so the
		// second branch runs. Each numbered branch holds field_27433 and field_3401 at a
		// field_3654 of -0.5. It swings field_3674 by up to 0.5 around -2.0 and 2.0 over 40
		// counter steps.
		if (randomVal == 0) { // Both Arms
			this.playerEntityModel.field_27433.field_3654 = -0.5f;
			this.playerEntityModel.field_3401.field_3654 = -0.5f;

			// The two swings mirror each other, since field_27433's value is always the negative
			// of field_3401's.
			this.playerEntityModel.field_27433.field_3674 = -2.0f - (float)Math.sin(timeCounter / 20.0f * Math.PI) / 2.0f;
			this.playerEntityModel.field_3401.field_3674 = 2.0f + (float)Math.sin(timeCounter / 20.0f * Math.PI)/ 2.0f;
		} else if (randomVal == 1) { // Both Arms
			this.playerEntityModel.field_27433.field_3654 = -0.5f;
			this.playerEntityModel.field_3401.field_3654 = -0.5f;

			// Both swing the same way: each value is its base plus half the sine.
			this.playerEntityModel.field_27433.field_3674 = -2.0f + (float)Math.sin(timeCounter / 20.0f * Math.PI) / 2.0f;
			this.playerEntityModel.field_3401.field_3674 = 2.0f + (float)Math.sin(timeCounter / 20.0f * Math.PI) / 2.0f;
		} else if (randomVal == 2) { // Both Arms
			this.playerEntityModel.field_27433.field_3654 = -0.5f;
			this.playerEntityModel.field_3401.field_3654 = -0.5f;

			// Both swing the same way but opposite to the previous branch: each value is its base
			// minus half the sine.
			this.playerEntityModel.field_27433.field_3674 = -2.0f - (float)Math.sin(timeCounter / 20.0f * Math.PI) / 2.0f;
			this.playerEntityModel.field_3401.field_3674 = 2.0f - (float)Math.sin(timeCounter / 20.0f * Math.PI) / 2.0f;
		} else { // No arms
			this.playerEntityModel.field_27433.field_3654 = 0;
			this.playerEntityModel.field_3401.field_3654 = 0;

			this.playerEntityModel.field_27433.field_3674 = 0;
			this.playerEntityModel.field_3401.field_3674 = 0;
		}

		// Small fixed opposite values, set on every call like everything above.
		this.playerEntityModel.field_3397.field_3674 = -0.02f;
		this.playerEntityModel.field_3392.field_3674 = 0.02f;
	}
}
