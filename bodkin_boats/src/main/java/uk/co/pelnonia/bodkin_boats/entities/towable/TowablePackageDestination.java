/*
 * A fixed set of destinations, each with a display name, integer x, y and z, and a points value;
 * getRandom picks one by index.
 */
package uk.co.pelnonia.bodkin_boats.entities.towable;

import net.minecraft.class_5819;

public enum TowablePackageDestination {
    TEST("Test", 1, 2, 3, 10);

    public final String name;
    public final int x;
    public final int y;
    public final int z;
    public final int points;

    TowablePackageDestination(String name, int x, int y, int z, int points){
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.points = points;
    }

    public static TowablePackageDestination getRandom(class_5819 rand){
        TowablePackageDestination[] values = TowablePackageDestination.values();
        // The index comes from method_43048 given the number of constants, currently one, and must
        // fall in 0..count-1 for the array access to succeed.
        return values[rand.method_43048(values.length)];
    }
}
