// Stand-in for the game's ender dragon phase (class_1521): the hooks a dragon phase provides.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public interface class_1521 {
    /** isSittingOrHovering */
    boolean method_6848();

    /** clientTick */
    void method_6853();

    /** serverTick */
    void method_6855();

    /** crystalDestroyed */
    void method_6850(class_1511 crystal, class_2338 pos, class_1282 source, @Nullable class_1657 player);

    /** beginPhase */
    void method_6856();

    /** endPhase */
    void method_6854();

    /** getMaxYAcceleration */
    float method_6846();

    /** getYawAcceleration */
    float method_6847();

    /** getType */
    class_1527<? extends class_1521> method_6849();

    /** getPathTarget */
    @Nullable
    class_243 method_6851();

    /** modifyDamageTaken */
    float method_6852(class_1282 damageSource, float damage);
}
