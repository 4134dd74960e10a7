// Stand-in for the game's player abilities (class_1656, returned by class_1657.method_31549): the three flags the mod reads.
package net.minecraft;

public class class_1656 {
    /** allowModifyWorld */
    public boolean field_7476 = true;
    /** creativeMode */
    public boolean field_7477;
    /** allowFlying */
    public boolean field_7478;
}
