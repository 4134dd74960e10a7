// Stand-in for the game's particle effect (class_2394, ParticleEffect): a particle type by id.
package net.minecraft;

public record class_2394(class_2960 id) {
}
