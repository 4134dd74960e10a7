/*
 * Declares an effect in category field_18272 coloured from PowerUpType.BLAZE, not a power-up of
 * its own name; method_5552 returns true for any duration and amplifier.
 */
package uk.co.pelnonia.bodkin_boats.effects;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

import uk.co.pelnonia.bodkin_boats.track.PowerUpType;

public class InversionEffect extends class_1291 {
    public InversionEffect() {
        super(class_4081.field_18272, PowerUpType.BLAZE.getColor());
    }

    @Override
    public boolean method_5552(int duration, int amplifier) {
        return true;
    }
}
