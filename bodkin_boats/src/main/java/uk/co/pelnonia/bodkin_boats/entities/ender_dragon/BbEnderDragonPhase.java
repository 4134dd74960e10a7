/*
 * A dragon phase that never reacts: its hooks are empty and method_6852 turns any damage into 0.
 * Its only work is supplying a flight target. It chases the player picked by
 * EnderDragonLogic.getTargetPlayer. Failing that, it heads to a random spot near the start when a
 * boating player is inside a start rectangle, and otherwise to a random spot in a distant area.
 */
package uk.co.pelnonia.bodkin_boats.entities.ender_dragon;

import net.minecraft.class_1282;
import net.minecraft.class_1510;
import net.minecraft.class_1511;
import net.minecraft.class_1521;
import net.minecraft.class_1527;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public class BbEnderDragonPhase implements class_1521 {
    /**
     * Dragon whose world and random source drive the target choice.
     */
    private class_1510 dragonEntity;

    public BbEnderDragonPhase(class_1510 dragon) {
        this.dragonEntity = dragon;
    }

    @Override
    public boolean method_6848() {
        return false;
    }

    @Override
    public void method_6853() {
    }

    @Override
    public void method_6855() {
    }

    @Override
    public void method_6850(class_1511 crystal, class_2338 pos, class_1282 source, @Nullable class_1657 player) {
    }

    @Override
    public void method_6856() {
    }

    @Override
    public void method_6854() {
    }

    @Override
    public float method_6846() {
        return 50f;
    }

    @Override
    public float method_6847() {
        return 1f;
    }

    @Override
    public class_1527<? extends class_1521> method_6849() {
        return class_1527.field_7078;
    }

    @Override
    public @Nullable class_243 method_6851() {
        class_3222 closestServerPlayerEntity = EnderDragonLogic.getTargetPlayer(this.dragonEntity);
        if(closestServerPlayerEntity != null){
            return closestServerPlayerEntity.method_19538();
        }

        // Any player riding a class_1690 with x in (-246, 222) and z in (-208, 84) sets the flag;
        // height is not checked.
        boolean playersNearStart = false;

        if (this.dragonEntity.method_37908() instanceof class_3218 serverWorld) {
            for (class_3222 serverPlayerEntity : serverWorld.method_18456()) {
                if (serverPlayerEntity.method_5854() instanceof class_1690 &&
                    (
                        serverPlayerEntity.method_23317() > -246.0 && serverPlayerEntity.method_23317() < 222.0 &&
                        serverPlayerEntity.method_23321() > -208.0 && serverPlayerEntity.method_23321() < 84.0
                    )
                ) {
                    playersNearStart = true;
                }
            }
        }

        // Random point at height 67 with x from 56 up to 106 and z from 24 up to 74, since the
        // random float is in [0, 1).
        if(playersNearStart) {
            return new class_243(
                56 + this.dragonEntity.method_59922().method_43057()*50,
                67,
                24 + this.dragonEntity.method_59922().method_43057()*50
            );
        }

        // Otherwise a random point at height -5 with x from -437 up to -357 and z from 445 up to
        // 525.
        return new class_243(
            -437 + this.dragonEntity.method_59922().method_43057()*80,
            -5,
            445 + this.dragonEntity.method_59922().method_43057()*80
        );
    }

    @Override
    public float method_6852(class_1282 damageSource, float damage) {
        // Returns 0 whatever damage amount is passed in.
        return 0f;
    }
}
