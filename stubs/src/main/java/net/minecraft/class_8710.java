// Stand-in for the game's custom payload (class_8710, CustomPayload): a payload names its id (class_9154).
package net.minecraft;

public interface class_8710 {
    class_8710.class_9154<? extends class_8710> method_56479();

    /** A payload id: the identifier the payload is registered and routed under. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
        public class_9154 {
            if (comp_2242 == null) {
                throw new NullPointerException("payload id");
            }
        }

        @Override
        public String toString() { return "Id[" + comp_2242 + "]"; }
    }
}
