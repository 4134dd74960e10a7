/*
 * Interface for a callback that rates a list of class_241 waypoints with one float score.
 */
package uk.co.pelnonia.bodkin_boats.ai.train_find_racing_line.bills;

import java.util.List;

import net.minecraft.class_241;

public interface BillsRacingLineScoringFunc {
    float score(List<class_241> line);
}
