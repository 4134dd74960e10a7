/*
 * An empty tick hook for class_1560; calling it has no effect.
 */
package uk.co.pelnonia.bodkin_boats.entities.enderman;

import net.minecraft.class_1560;

public class EndermanLogic {
    public static void onTick(class_1560 thisObject){
    }
}
