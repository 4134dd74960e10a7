/*
 * Draws the bone child of BodkinBoatsClient.MODEL_CAR_LAYER with CAR_TEXTURE and turns it a little
 * further on each updateAngles call.
 */
package uk.co.pelnonia.bodkin_boats.entities.animated_prop.models;

import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_630;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.entities.animated_prop.AnimatedEntityModel;
import uk.co.pelnonia.bodkin_boats.entities.animated_prop.AnimatedPropEntity;

public class TestModel extends AnimatedEntityModel {

	private final class_630 bone;

	public TestModel() {
		class_630 root = class_310.method_1551().method_31974().method_32072(BodkinBoatsClient.MODEL_CAR_LAYER);
		this.bone = root.method_32086("bone");
	}

	@Override
	public void method_2828(
		class_4587 matrices,
		class_4588 vertices,
		int light,
		int overlay,
		int color
	) {
		this.bone.method_22699(matrices, vertices, light, overlay, color);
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
		class_1921 renderLayer = super.method_23500(BodkinBoatsClient.CAR_TEXTURE);

		matrices.method_22903();

		// Shifts the bone by -0.5, -2 and 0.5 inside the renderer's flipped frame before drawing.
		matrices.method_46416(-0.5f, -2f, 0.5f);

		this.method_2828(
				matrices,
				vertexConsumerProvider.getBuffer(renderLayer),
				light,
				overlay,
				color
		);

		matrices.method_22909();
	}

	@Override
	public void updateAngles(AnimatedPropEntity entity) {
		// The angles are only added to, never reset, and the instance is shared per id, so every
		// call moves them on. After 63 calls each of the three angles has gained 6.3 rad, about
		// one full turn.
		this.bone.field_3654 += 0.1f;
		this.bone.field_3674 += 0.1f;
		this.bone.field_3675 += 0.1f;
	}
}
