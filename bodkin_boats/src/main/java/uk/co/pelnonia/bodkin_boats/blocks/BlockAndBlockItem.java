/*
 * Immutable pair holding a registered block and the item created for it, as returned by
 * BodkinBoatBlocks.register.
 */
package uk.co.pelnonia.bodkin_boats.blocks;

public class BlockAndBlockItem {

    public final net.minecraft.class_2248 block;
    public final net.minecraft.class_1792 item;

    public BlockAndBlockItem(net.minecraft.class_2248 block, net.minecraft.class_1792 item){
        this.block = block;
        this.item = item;
    }
}
