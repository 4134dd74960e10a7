// Stand-in for the game's registry wrapper (class_7225): only its lookup type, passed through NBT saving and loading.
package net.minecraft;

public interface class_7225 {
    /** Registry lookup handed to persistent states; the stand-in's holds nothing. */
    interface class_7874 {
        class_7874 EMPTY = new class_7874() {
        };
    }
}
