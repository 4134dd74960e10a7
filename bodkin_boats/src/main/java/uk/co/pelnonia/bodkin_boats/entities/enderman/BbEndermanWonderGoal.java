/*
 * A wander goal limited to particular ground. Each candidate comes from method_31541 with ranges
 * 16 and 0, offset from the mob's block position. It is kept only if the block below is in tag
 * class_3481.field_15467 and the block two below is class_2246.field_10471. method_31543 then
 * chooses among the kept candidates, scored by the mob's method_6149.
 */
package uk.co.pelnonia.bodkin_boats.entities.enderman;

import net.minecraft.class_1314;
import net.minecraft.class_1379;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3481;
import net.minecraft.class_5535;

import org.jetbrains.annotations.Nullable;

public class BbEndermanWonderGoal extends class_1379 {
    public BbEndermanWonderGoal(class_1314 mob, double speed) {
        super(mob, speed);
    }

    @Override
    protected @Nullable class_243 method_6302() {
        class_243 vec3d;

        vec3d = class_5535.method_31543(() -> {
            class_2338 blockPos = class_5535.method_31541(this.field_6566.method_59922(), 16, 0);
            blockPos = blockPos.method_10081(this.field_6566.method_24515());

            // Returning null discards this candidate rather than ending the search.
            if (!this.field_6566.method_37908().method_8320(blockPos.method_10069(0, -1, 0)).method_26164(class_3481.field_15467)) {
                return null;
            }

            if (!this.field_6566.method_37908().method_8320(blockPos.method_10069(0, -2, 0)).method_27852(class_2246.field_10471)) {
                return null;
            }

            return blockPos;

        }, this.field_6566::method_6149);

        return vec3d;
    }
}
