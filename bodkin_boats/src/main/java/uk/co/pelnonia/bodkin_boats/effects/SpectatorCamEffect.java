/*
 * Declares an effect coloured 0xFFFFFF in category field_18273, with method_5552 returning true
 * for any duration and amplifier.
 */
package uk.co.pelnonia.bodkin_boats.effects;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

public class SpectatorCamEffect extends class_1291 {
    public SpectatorCamEffect() {
        super(class_4081.field_18273, 0xFFFFFF);
    }

    @Override
    public boolean method_5552(int duration, int amplifier) {
        return true;
    }
}
