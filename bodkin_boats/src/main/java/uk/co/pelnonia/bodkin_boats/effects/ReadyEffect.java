/*
 * Declares an effect in category field_18271 with the fixed colour 0x55FF55; method_5552 returns
 * true for any duration and amplifier.
 */
package uk.co.pelnonia.bodkin_boats.effects;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

public class ReadyEffect extends class_1291 {
    public ReadyEffect() {
        super(class_4081.field_18271, 0x55FF55);
    }

    @Override
    public boolean method_5552(int duration, int amplifier) {
        return true;
    }
}
