/*
 * Holds one player's race result as display strings, plus the x, y offset that RaceResultsOverlay
 * animates.
 */
package uk.co.pelnonia.bodkin_boats.race_results;

public class RaceResultPlayerObject {
    public String name;
    public String gridPosition;
    public String finishPosition;
    public String points;
    public String fastestLap;

    public int x;
    public int y;

    /**
     * A finish position that is not a number sorts last, as 999.
     */
    public int getFinishPositionForSorting(){
        try {
            return Integer.parseInt(finishPosition);
        } catch (NumberFormatException e){
            return 999;
        }
    }
}
