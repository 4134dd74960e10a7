/*
 * Lap and checkpoint pair for one player, with UUID and name.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.UUID;

public record CheckpointReachedKeyModel(UUID player, String playerName, int lap, int checkpoint) {
}
