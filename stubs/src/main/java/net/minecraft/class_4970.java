// Stand-in for the game's abstract block (class_4970, AbstractBlock): block settings (class_2251) and the shape hooks blocks override.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/**
 * Block settings and default shapes, where the outline shape comes from the settings' air flag.
 */
public abstract class class_4970 {
    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    protected abstract MapCodec<? extends class_2248> method_53969();

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return field_23155.air ? class_265.EMPTY : class_265.FULL_CUBE;
    }

    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return field_23155.collidable ? method_9530(state, world, pos, context) : class_265.EMPTY;
    }

    /** Block settings, built fluently. */
    public static class class_2251 {
        float slipperiness = 0.6F;
        float hardness;
        float resistance;
        boolean opaque = true;
        boolean collidable = true;
        boolean air;
        class_3620 mapColor;
        class_2498 soundGroup;

        public static class_2251 method_9637() { return new class_2251(); }

        public class_2251 method_31710(class_3620 color) {
            this.mapColor = color;
            return this;
        }

        public class_2251 method_9628(float slipperiness) {
            this.slipperiness = slipperiness;
            return this;
        }

        public class_2251 method_9632(float strength) {
            this.hardness = strength;
            this.resistance = strength;
            return this;
        }

        public class_2251 method_9626(class_2498 group) {
            this.soundGroup = group;
            return this;
        }

        public class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        /** noCollision */
        public class_2251 method_9634() {
            // The game's noCollision also clears the opaque flag, but this stub leaves it set.
            this.collidable = false;
            return this;
        }

        /** Marks the block as air (the stand-in's own use, for class_2246's air). */
        class_2251 air() {
            this.air = true;
            this.opaque = false;
            return this;
        }
    }
}
