// Stand-in for the game's block (class_2248, Block): settings, a state manager and its default state.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public class class_2248 extends class_4970 {
    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.field_10647 = builder.build();
        this.defaultState = field_10647.method_11664();
    }

    /**
     * A codec for a block type made from settings. The stand-in keeps no settings in data, so it
     * reads the id of a registered block and writes the block's id.
     */
    @SuppressWarnings("unchecked")
    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) {
        return Codec.STRING.xmap(
                id -> (B) class_7923.field_41175.method_10223(class_2960.method_60654(id)),
                block -> String.valueOf(class_7923.field_41175.method_10221(block))
        ).fieldOf("block");
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return method_54094(class_2248::new);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public class_2689<class_2248, class_2680> method_9595() { return field_10647; }

    public final class_2680 method_9564() { return defaultState; }

    protected final void method_9590(class_2680 state) { this.defaultState = state; }

    /** The state placed from an item use. */
    public class_2680 method_9605(class_1750 context) { return method_9564(); }

    public float method_9499() { return field_23155.slipperiness; }

    boolean isAir() { return field_23155.air; }

    class_265 outlineShape(class_2680 state) {
        return method_9530(state, null, class_2338.field_10980, class_3726.method_16194());
    }

    class_265 collisionShape(class_2680 state) {
        return method_9549(state, null, class_2338.field_10980, class_3726.method_16194());
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
