// Stand-in for the game's goal selector (class_1355, a mob's field_6201): a list of goals by priority; no AI runs them.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1355 {
    /** A goal and its priority. */
    public record PrioritizedGoal(int priority, class_1352 goal) {
    }

    private final List<PrioritizedGoal> goals = new ArrayList<>();

    /** add */
    public void method_6277(int priority, class_1352 goal) {
        goals.add(new PrioritizedGoal(priority, goal));
    }

    public List<PrioritizedGoal> getGoals() {
        return Collections.unmodifiableList(goals);
    }
}
