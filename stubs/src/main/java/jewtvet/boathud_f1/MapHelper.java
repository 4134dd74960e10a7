// Stand-in for the BoatHUD F1 mod's minimap helper: isIceBlock, the target of MiniMapMapHelperMixin.
package jewtvet.boathud_f1;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

public class MapHelper {

    /**
     * Ice, packed ice and blue ice count as ice.
     */
    public static boolean isIceBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10295)
                || state.method_27852(class_2246.field_10225)
                || state.method_27852(class_2246.field_10384);
    }
}
