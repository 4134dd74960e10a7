/*
 * Bundles three ints, a long and a string into one network message under an identifier built from
 * the mod ID. The CODEC writes the components in declared order and reads them back in that same
 * order into the canonical constructor, so sender and receiver must share this layout.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record RaceStatePayload(
    int state,
    int maxLaps,
    long timestamp,
    int musicSet,
    String trackName
) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "race_state_packet");
    public static final class_8710.class_9154<RaceStatePayload> PACKET_ID = new class_8710.class_9154<>(RaceStatePayload.IDENTIFIER);
    /**
     * state, maxLaps and musicSet share one int field codec and timestamp uses a long one. Adding
     * a component means adding a getter and codec pair here at the matching position.
     */
    public static final class_9139<class_9129, RaceStatePayload> CODEC = class_9139.method_56906(
        class_9135.field_49675, RaceStatePayload::state,
        class_9135.field_49675, RaceStatePayload::maxLaps,
        class_9135.field_48551, RaceStatePayload::timestamp,
        class_9135.field_49675, RaceStatePayload::musicSet,
        class_9135.field_48554, RaceStatePayload::trackName,
        RaceStatePayload::new
    );
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }
}
