// Stand-in for the Racing Scoreboard mod's row: plain public fields, set by the callers.
package uk.co.pelnonia.racing_scoreboard;

import net.minecraft.class_2561;

public class RacingScoreboardEntry {
    public boolean current;
    public boolean fastest;
    public boolean finished;
    public int position;
    public int pits;
    public class_2561 team;
    public class_2561 time;
    public class_2561 player;
    public int x;
    public int y;
    public int targetX;
    public int targetY;
}
