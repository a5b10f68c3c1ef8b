// Stand-in for Minecraft's GoalSelector: runs the usable goals by priority, one per flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        // Sorting by priority differs from the game, which keeps goals in the order they were
        // added; goals of equal priority stay in added order here, as List.sort is stable.
        goals.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    public void tick() {
        for (Entry entry : goals) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.stop();
            }
        }
        for (Entry entry : goals) {
            if (!entry.running && canReplaceAll(entry) && entry.goal.canUse()) {
                for (Entry other : goals) {
                    if (other.running && other.conflictsWith(entry)) {
                        other.stop();
                    }
                }
                entry.running = true;
                entry.goal.start();
            }
        }
        for (Entry entry : goals) {
            if (entry.running) {
                entry.goal.tick();
            }
        }
    }

    private boolean canReplaceAll(Entry candidate) {
        for (Entry other : goals) {
            if (other.running && other.conflictsWith(candidate) && (other.priority <= candidate.priority || !other.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        boolean conflictsWith(Entry other) {
            return goal.getFlags().stream().anyMatch(other.goal.getFlags()::contains);
        }

        void stop() {
            running = false;
            goal.stop();
        }
    }
}
