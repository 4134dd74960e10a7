package uk.co.pelnonia.bodkin_boats.misc;

import net.minecraft.class_243;

/**
 * Immutable pair of a class_243 value and a float yaw.
 */
public record Vec3dAndYaw(
    class_243 vec3d,
    float yaw
) {
}
