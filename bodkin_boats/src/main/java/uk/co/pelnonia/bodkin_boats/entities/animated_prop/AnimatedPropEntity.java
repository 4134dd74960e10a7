/*
 * Entity that carries one byte, the prop id, in its tracked data and saves it in NBT under
 * animatedEntityType. AnimatedPropEntityRenderer reads the id to choose which model draws it.
 */
package uk.co.pelnonia.bodkin_boats.entities.animated_prop;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

public class AnimatedPropEntity extends class_1297 {

	private static final class_2940<Byte> ANIMATED_ENTITY_ID = class_2945.method_12791(AnimatedPropEntity.class, class_2943.field_13319);

	public AnimatedPropEntity(class_1299<?> type, class_1937 world) {
		super(type, world);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		// Starts at 0, which the renderer draws with a TestModel.
		builder.method_56912(ANIMATED_ENTITY_ID, (byte) 0);
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		// Without the key the id keeps its current value, which is 0 for a new entity.
		if (nbt.method_10545("animatedEntityType")) {
			this.setAnimatedEntityId(nbt.method_10571("animatedEntityType"));
		}
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		nbt.method_10567("animatedEntityType", this.getAnimatedEntityId());
	}

	public byte getAnimatedEntityId() {
		return this.method_5841().method_12789(ANIMATED_ENTITY_ID);
	}

	public void setAnimatedEntityId(byte animatedEntityId) {
		this.method_5841().method_12778(ANIMATED_ENTITY_ID, animatedEntityId);
	}

	@Override
	public boolean method_5675() {
		return false;
	}

	@Override
	public void method_5773() {
		// Called with true on every tick, before the base tick runs.
		this.method_5875(true);
		super.method_5773();
	}
}
