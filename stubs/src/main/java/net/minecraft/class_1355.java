// Stand-in for the game's goal selector (class_1355, a mob's field_6201): goals by priority, run each server tick by their mob.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1355 {
    /** A goal and its priority. */
    public record PrioritizedGoal(int priority, class_1352 goal) {
    }

    private final List<PrioritizedGoal> goals = new ArrayList<>();
    private final List<class_1352> running = new ArrayList<>();

    /** add */
    public void method_6277(int priority, class_1352 goal) {
        goals.add(new PrioritizedGoal(priority, goal));
    }

    public List<PrioritizedGoal> getGoals() {
        return Collections.unmodifiableList(goals);
    }

    /** tick: stops the running goals that should not go on, starts the others that can start, then ticks the running ones. */
    public void method_6275() {
        running.removeIf(goal -> {
            if (goal.method_6266()) {
                return false;
            }
            goal.method_6270();
            return true;
        });
        for (PrioritizedGoal entry : goals) {
            if (!running.contains(entry.goal()) && entry.goal().method_6264()) {
                entry.goal().method_6269();
                running.add(entry.goal());
            }
        }
        running.forEach(class_1352::method_6268);
    }
}
