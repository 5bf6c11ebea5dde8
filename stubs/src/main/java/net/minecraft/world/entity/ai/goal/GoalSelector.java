// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.GoalSelector (not the real class): the
// registered goals by priority; goals do not run here.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoalSelector {
    private final Map<Goal, Integer> goals = new LinkedHashMap<>();

    public void m_25352_(int priority, Goal goal) {
        goals.put(goal, priority);
    }

    public void m_25363_(Goal goal) {
        goals.remove(goal);
    }

    public Map<Goal, Integer> goals() {
        return Map.copyOf(goals);
    }
}
