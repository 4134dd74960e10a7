// Stand-in for the game's vehicle entity (class_8836): damage makes it wobble and breaks it once the wobble passes 40.
package net.minecraft;

public abstract class class_8836 extends class_1297 {
    private int damageWobbleTicks;
    private int damageWobbleSide = 1;
    private float damageWobbleStrength;

    protected class_8836(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** damage */
    @Override
    public boolean damage(class_1282 source, float amount) {
        // Unlike the game's vehicle, this skips its client, invulnerability and creative-attacker
        // checks, and a break kills the entity without dropping it as an item.
        if (this.method_31481()) {
            return false;
        }
        this.damageWobbleSide = -this.damageWobbleSide;
        this.method_54299(10);
        this.method_54297(this.method_54295() + amount * 10.0f);
        if (this.method_54295() > 40.0f) {
            this.method_5768();
        }
        return true;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (damageWobbleTicks > 0) {
            damageWobbleTicks--;
        }
        if (damageWobbleStrength > 0.0f) {
            damageWobbleStrength = Math.max(0.0f, damageWobbleStrength - 1.0f);
        }
    }

    /** getDamageWobbleTicks */
    public int method_54294() {
        return damageWobbleTicks;
    }

    /** getDamageWobbleStrength */
    public float method_54295() {
        return damageWobbleStrength;
    }

    /** setDamageWobbleStrength */
    public void method_54297(float strength) {
        this.damageWobbleStrength = strength;
    }

    /** setDamageWobbleTicks */
    public void method_54299(int ticks) {
        this.damageWobbleTicks = ticks;
    }

    public int getDamageWobbleSide() {
        return damageWobbleSide;
    }
}
