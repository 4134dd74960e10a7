// Stand-in for the game's living entity (class_1309): health, equipment and a map of status effects with the applied/upgraded/removed callbacks.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class class_1309 extends class_1297 {
    private final Map<class_6880<class_1291>, class_1293> activeStatusEffects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    private float maxHealth = 20.0f;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        this.health = maxHealth;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.tickStatusEffects();
        this.tickMovement();
    }

    /**
     * tickMovement: living entities move by their velocity; mobs hook their own behaviour in here. On the side that
     * moves it and while it rides nothing, the entity also falls (slowed x 0.98 by the air) and lands on blocks.
     */
    public void tickMovement() {
        boolean falls = this.method_5787() && !this.method_5765();
        if (falls) {
            class_243 v = this.method_18798();
            this.method_18800(v.field_1352, v.field_1351 - this.getGravity(), v.field_1350);
        }
        class_243 velocity = this.method_18798();
        if (velocity.method_1027() > 1.0E-7) {
            this.method_5784(class_1313.field_6308, velocity);
        }
        if (falls) {
            class_243 v = this.method_18798();
            this.method_18800(v.field_1352, v.field_1351 * 0.98, v.field_1350);
        }
    }

    /** getGravity: 0.08 a tick; with slow falling at most 0.01 while it does not rise. */
    @Override
    protected double getGravity() {
        double gravity = this.hasNoGravity() ? 0.0 : 0.08;
        return this.method_18798().field_1351 <= 0.0 && this.method_6059(class_1294.field_5906) ? Math.min(gravity, 0.01) : gravity;
    }

    // ---- health ----

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.clamp(health, 0.0f, maxHealth);
    }

    public float method_6063() {
        return maxHealth;
    }

    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0f;
    }

    @Override
    public boolean damage(class_1282 source, float amount) {
        if (this.method_31481() || health <= 0.0f) {
            return false;
        }
        this.method_6033(health - amount);
        if (health <= 0.0f) {
            this.remove();
        }
        return true;
    }

    /** teleport */
    public boolean method_6082(double x, double y, double z, boolean particleEffects) {
        this.method_5814(x, y, z);
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        return true;
    }

    // ---- equipment ----

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    // ---- status effects ----

    public boolean method_6059(class_6880<class_1291> effect) {
        return activeStatusEffects.containsKey(effect);
    }

    @Nullable
    public class_1293 method_6112(class_6880<class_1291> effect) {
        return activeStatusEffects.get(effect);
    }

    /** getStatusEffects */
    public Collection<class_1293> method_6026() {
        return Collections.unmodifiableCollection(activeStatusEffects.values());
    }

    public boolean method_6092(class_1293 effect) {
        return this.method_37222(effect, null);
    }

    /** addStatusEffect: a new effect is applied; an existing one is upgraded if the new one is stronger or longer. */
    public boolean method_37222(class_1293 effect, @Nullable class_1297 source) {
        class_1293 existing = activeStatusEffects.get(effect.method_5579());
        if (existing == null) {
            activeStatusEffects.put(effect.method_5579(), effect);
            this.onStatusEffectApplied(effect, source);
            return true;
        }
        if (existing.upgrade(effect)) {
            this.onStatusEffectUpgraded(existing, true, source);
            return true;
        }
        return false;
    }

    /** Puts an effect in place as it is (as a received effect packet does), without the callbacks. */
    public void setStatusEffect(class_1293 effect) {
        activeStatusEffects.put(effect.method_5579(), effect);
    }

    /** removeStatusEffect */
    public boolean method_6016(class_6880<class_1291> effect) {
        class_1293 removed = activeStatusEffects.remove(effect);
        if (removed == null) {
            return false;
        }
        this.onStatusEffectRemoved(removed);
        return true;
    }

    /** clearStatusEffects */
    public boolean method_6012() {
        if (activeStatusEffects.isEmpty()) {
            return false;
        }
        for (class_1293 effect : new ArrayList<>(activeStatusEffects.values())) {
            activeStatusEffects.remove(effect.method_5579());
            this.onStatusEffectRemoved(effect);
        }
        return true;
    }

    /** Counts every effect down by one tick; on the server, effects that run out are removed. */
    protected void tickStatusEffects() {
        boolean server = this.method_37908() != null && !this.method_37908().method_8608();
        Iterator<class_1293> it = new ArrayList<>(activeStatusEffects.values()).iterator();
        while (it.hasNext()) {
            class_1293 effect = it.next();
            if (!effect.tickDuration(this) && server) {
                activeStatusEffects.remove(effect.method_5579());
                this.onStatusEffectRemoved(effect);
            }
        }
    }

    protected void onStatusEffectApplied(class_1293 effect, @Nullable class_1297 source) {
    }

    protected void onStatusEffectUpgraded(class_1293 effect, boolean reapplyEffect, @Nullable class_1297 source) {
    }

    protected void onStatusEffectRemoved(class_1293 effect) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Health")) {
            this.health = nbt.method_10583("Health");
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("Health", health);
    }
}
