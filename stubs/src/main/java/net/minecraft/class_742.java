// Stand-in for the game's client-side player (class_742): a player living in a client world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    /** clientWorld */
    public final class_638 field_17892;

    protected class_742(class_638 world, GameProfile profile) {
        super(world, profile);
        this.field_17892 = world;
    }
}
