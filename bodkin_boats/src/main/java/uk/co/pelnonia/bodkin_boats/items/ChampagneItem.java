/*
 * An item that, when used, pushes the user backwards on the client and sprays particles from the
 * user's eyes on the server, returning the stack unchanged.
 */
package uk.co.pelnonia.bodkin_boats.items;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public class ChampagneItem extends class_1792 {
    public ChampagneItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Use the item when the player right-clicks
        class_1799 stack = user.method_5998(hand);

        // The look vector comes from the user's pitch and head yaw. Normalised and scaled by -0.5,
        // it becomes a push away from the facing direction: looking straight along +Z adds (0, 0,
        // -0.5) to velocity.
        class_243 lookVec = user.method_5631(user.method_36455(), user.method_5791());

        if (world.method_8608()) {
            user.method_60491(lookVec.method_1029().method_1021(-0.5));
        } else {
            class_243 headPos = user.method_33571();
            // Ten particles spawn at the eye position with an offset of the look vector times 0.01
            // (0.01 along Z for that same look) and a speed of 0.1.
            if (world instanceof class_3218) {
                ((class_3218)world).method_14199(
                        class_2398.field_28013,
                        headPos.method_10216(),
                        headPos.method_10214(),
                        headPos.method_10215(),
                        10,
                        lookVec.method_10216() * 0.01f, lookVec.method_10214() * 0.01f, lookVec.method_10215() * 0.01f,
                        0.1f
                );
            }
        }

        // Return the stack unchanged
        return class_1271.method_29237(stack, false);
    }
}
