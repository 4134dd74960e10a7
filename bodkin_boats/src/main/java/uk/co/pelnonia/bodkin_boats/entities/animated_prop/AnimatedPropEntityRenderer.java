/*
 * Draws an AnimatedPropEntity by mapping its byte id to a lazily built model. That model first
 * sets its angles from the entity and is then rendered inside one pushed matrix frame, flipped and
 * turned to the entity's yaw.
 */
package uk.co.pelnonia.bodkin_boats.entities.animated_prop;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.entities.animated_prop.models.MinerCheeringModel;
import uk.co.pelnonia.bodkin_boats.entities.animated_prop.models.TestModel;

public class AnimatedPropEntityRenderer extends class_897<AnimatedPropEntity> {

	/**
	 * Four slots, filled on first use. The model in a filled slot is shared by every entity drawn
	 * with that id.
	 */
	private final AnimatedEntityModel[] models = new AnimatedEntityModel[4];

	public AnimatedPropEntityRenderer(class_5617.class_5618 context) {
		super(context);
	}

	@Override
	public class_2960 method_3931(AnimatedPropEntity entity) {
		return class_2960.method_60655(BodkinBoats.MOD_ID, "icon.png");
	}

	@Override
	public void method_3936(
		AnimatedPropEntity entity,
		float yaw,
		float tickDelta,
		class_4587 matrixStack,
		class_4597 vertexConsumerProvider,
		int light
	) {
		byte animatedEntityId = entity.getAnimatedEntityId();

		AnimatedEntityModel model = getModel(animatedEntityId);

		// Must come before render, because the shared model still holds whatever angles the
		// previous entity left in it.
		model.updateAngles(entity);

		matrixStack.method_22903();

		// Upside down, then turned to the entity's yaw
		matrixStack.method_22907(class_7833.field_40714.rotationDegrees(180.0f));
		matrixStack.method_22907(class_7833.field_40716.rotationDegrees(entity.method_36454()));

		model.render(
			matrixStack,
			vertexConsumerProvider,
			light,
			class_4608.field_21444,
			-1,
			entity
		);

		// Pops the frame pushed above so the flip and yaw don't carry into later draws.
		matrixStack.method_22909();
	}

	private AnimatedEntityModel getModel(byte animatedEntityId){
		// Ids outside 0 to 3 share slot 0. Any id other than 1 gets a TestModel.
		if(animatedEntityId < 0 || animatedEntityId >= this.models.length){
			animatedEntityId = 0;
		}
		// Example: ids -5 and 9 both reuse slot 0's TestModel, while ids 2 and 3 each get a
		// separate TestModel.
		if(this.models[animatedEntityId] == null){
			switch (animatedEntityId) {
				case 1:
					this.models[animatedEntityId] = new MinerCheeringModel();
					break;
				default:
					this.models[animatedEntityId] = new TestModel();
					break;
			}
		}

		return this.models[animatedEntityId];
	}
}
