package uk.co.pelnonia.bodkin_boats.misc;

/**
 * Immutable pair of a pitch and a yaw, both floats.
 */
public record PitchAndYaw(float pitch, float yaw) {
}
