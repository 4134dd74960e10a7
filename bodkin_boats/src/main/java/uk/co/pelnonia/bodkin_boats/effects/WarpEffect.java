/*
 * Declares an effect in category field_18271 that takes its colour from PowerUpType.WARP;
 * method_5552 returns true for any duration and amplifier.
 */
package uk.co.pelnonia.bodkin_boats.effects;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

import uk.co.pelnonia.bodkin_boats.track.PowerUpType;

public class WarpEffect extends class_1291 {
    public WarpEffect() {
        super(class_4081.field_18271, PowerUpType.WARP.getColor());
    }

    @Override
    public boolean method_5552(int duration, int amplifier) {
        return true;
    }
}
