/*
 * One season standing row, held as display strings plus an animated screen offset.
 */
package uk.co.pelnonia.bodkin_boats.race_results;

public class SeasonStandingObject {
    public String name;
    public String points;

    public int x;
    public int y;

    // higher points sort first
    public int getPointsForSorting(){
        try {
            // For example, 30 points gives 970, which sorts ahead of 12 points at 988. Unparseable
            // points give 999.
            return 1000 - Integer.parseInt(points);
        } catch (NumberFormatException e){
            return 999;
        }
    }
}
