// Stand-in for the game's render layers lookup (class_4696): the layer a block state is drawn in.
package net.minecraft;

public class class_4696 {
    /** getEntityBlockLayer */
    public static class_1921 method_29359(class_2680 state) {
        return class_1921.method_23572(class_1059.field_5275);
    }
}
