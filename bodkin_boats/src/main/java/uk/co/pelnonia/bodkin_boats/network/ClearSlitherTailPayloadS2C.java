/*
 * Network payload naming a player by UUID string and display name, together with a boat entity id.
 * It uses the mod-scoped clear_slither_tail_s2c_packet identifier, which method_56479 reports
 * through PACKET_ID.
 */
package uk.co.pelnonia.bodkin_boats.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;

public record ClearSlitherTailPayloadS2C(String playerUuidStr, String playerName, int boatEntityId) implements class_8710 {
    public static final class_2960 IDENTIFIER = class_2960.method_60655(BodkinBoats.MOD_ID, "clear_slither_tail_s2c_packet");
    public static final class_8710.class_9154<ClearSlitherTailPayloadS2C> PACKET_ID = new class_8710.class_9154<>(IDENTIFIER);

    /**
     * The fields are written as string, string, int in this order and decoded back positionally.
     * The UUID travels as text, so turning it into a UUID is left to whichever code handles the
     * payload.
     */
    public static final class_9139<class_9129, ClearSlitherTailPayloadS2C> CODEC = class_9139.method_56436(
            class_9135.field_48554, ClearSlitherTailPayloadS2C::playerUuidStr,
            class_9135.field_48554, ClearSlitherTailPayloadS2C::playerName,
            class_9135.field_49675, ClearSlitherTailPayloadS2C::boatEntityId,
            ClearSlitherTailPayloadS2C::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_ID;
    }

}
