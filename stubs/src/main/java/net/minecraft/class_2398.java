// Stand-in for the game's particle types (class_2398, ParticleTypes): the particles the mod spawns.
package net.minecraft;

public final class class_2398 {
    private class_2398() {
    }

    public static final class_2394 field_11239 = new class_2394(class_2960.method_60654("particle.field_11239"));
    public static final class_2394 field_22247 = new class_2394(class_2960.method_60654("particle.field_22247"));
    public static final class_2394 field_28013 = new class_2394(class_2960.method_60654("particle.field_28013"));
    public static final class_2394 field_46763 = new class_2394(class_2960.method_60654("particle.field_46763"));
}
