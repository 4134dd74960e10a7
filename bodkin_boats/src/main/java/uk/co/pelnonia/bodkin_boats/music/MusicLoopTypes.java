/*
 * Names the kinds of loop that a MusicSoundInstance records in its musicLoopType field.
 */
package uk.co.pelnonia.bodkin_boats.music;

public enum MusicLoopTypes {
    OtherPlayer,
    Blaze,
    AttachedBlaze,
    AttachedShield,
    AttachedWarp,

    Fireball,

    SectionA,
    SectionB,
    SectionC

}
