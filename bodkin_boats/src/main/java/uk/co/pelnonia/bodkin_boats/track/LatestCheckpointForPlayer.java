/*
 * Mutable record of a player's latest lap, checkpoint and timestamp.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.UUID;

public class LatestCheckpointForPlayer {
    public UUID uuid;
    public String name;
    public int lap;
    public int checkpoint;
    public long timestamp;
}
