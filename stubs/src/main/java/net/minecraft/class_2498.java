// Stand-in for the game's block sound group (class_2498, BlockSoundGroup): a named group.
package net.minecraft;

public final class class_2498 {
    public static final class_2498 field_11533 = new class_2498("field_11533");
    public static final class_2498 field_11537 = new class_2498("field_11537");
    public static final class_2498 field_11547 = new class_2498("field_11547");

    private final String name;

    private class_2498(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
