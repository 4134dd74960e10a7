// Stand-in for the game's constant argument serializer (class_2319): makes an argument type from a supplier.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import java.util.function.Supplier;

public final class class_2319<A extends ArgumentType<?>> {
    private final Supplier<A> typeSupplier;

    private class_2319(Supplier<A> typeSupplier) {
        this.typeSupplier = typeSupplier;
    }

    public static <A extends ArgumentType<?>> class_2319<A> method_41999(Supplier<A> typeSupplier) {
        return new class_2319<>(typeSupplier);
    }

    public A create() { return typeSupplier.get(); }
}
