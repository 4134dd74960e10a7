/*
 * Base for the prop models. AnimatedPropEntityRenderer keeps one instance per id and, on each
 * frame, calls updateAngles and then render with the same entity.
 */
package uk.co.pelnonia.bodkin_boats.entities.animated_prop;

import net.minecraft.class_1921;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

public abstract class AnimatedEntityModel extends class_3879 {

	public AnimatedEntityModel() {
		// Subclasses turn a texture id into a layer through this factory when they call
		// method_23500.
		super(class_1921::method_23572);
	}

	@Override
	public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
		// Renders nothing unless overridden
	}

	public abstract void render(class_4587 matrices, class_4597 vertexConsumerProvider, int light, int overlay, int color, AnimatedPropEntity entity);

	public abstract void updateAngles(AnimatedPropEntity entity);
}
