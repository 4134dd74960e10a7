// Stand-in for the game's buffer renderer (class_286): drawing a built buffer does nothing.
package net.minecraft;

public class class_286 {
    /** drawWithGlobalProgram */
    public static void method_43433(class_9801 buffer) {
    }
}
