/*
 * Gathers a race's starting grid, go timestamp, lap limit and each player's latest checkpoint.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.ArrayList;
import java.util.List;

public class RaceReport {
    List<PlayerNameAndUuid> grid = new ArrayList<>();
    long goTimestamp = 0;
    int maxLaps = 0;
    List<LatestCheckpointForPlayer> checkpoints = new ArrayList<>();
}
