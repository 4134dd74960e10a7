// Stand-in for the game's sound instance (class_1113) with its attenuation type (class_1114): what a playing sound tells the sound manager.
package net.minecraft;

public interface class_1113 {
    /** createRandom */
    static class_5819 method_43221() {
        return class_5819.method_43047();
    }

    /** getId */
    class_2960 method_4775();

    /** getCategory */
    class_3419 method_4774();

    /** isRepeatable */
    boolean method_4786();

    /** getVolume */
    float method_4781();

    /** getPitch */
    float method_4782();

    /** getX, getY, getZ */
    double method_4784();

    double method_4779();

    double method_4778();

    enum class_1114 {
        /** NONE */
        field_5476,
        /** LINEAR */
        field_5478
    }
}
