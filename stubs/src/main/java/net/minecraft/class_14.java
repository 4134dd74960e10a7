// Stand-in for the game's land path node maker (class_14): the node type at a position for a mob (LandPathNodeMakerMixin target getNodeType).
package net.minecraft;

public class class_14 {
    /** getNodeType: blocked (field_3) where the block is not air, else walkable (field_12). */
    public class_7 getNodeType(class_9316 context, int x, int y, int z, class_1308 mob) {
        return mob.method_37908().method_8320(new class_2338(x, y, z)).method_26215() ? class_7.field_12 : class_7.field_3;
    }
}
