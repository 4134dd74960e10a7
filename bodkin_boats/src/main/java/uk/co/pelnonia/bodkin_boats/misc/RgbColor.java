package uk.co.pelnonia.bodkin_boats.misc;

/**
 * Immutable colour of three float channels: red, green, blue.
 */
public record RgbColor(float red, float green, float blue) {
}
