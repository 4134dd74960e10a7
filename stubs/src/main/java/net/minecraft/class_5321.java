// Stand-in for the game's registry key (class_5321, RegistryKey): a registry id and a value id.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 comp_2637) {
    public static <T> class_5321<T> method_29179(class_2960 registry, class_2960 value) {
        return new class_5321<>(registry, value);
    }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + comp_2637 + "]"; }
}
