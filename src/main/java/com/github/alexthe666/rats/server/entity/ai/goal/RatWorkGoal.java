package com.github.alexthe666.rats.server.entity.ai.goal;

/**
 * A goal that is part of a rat's job, as opposed to what it does for itself.
 */
public interface RatWorkGoal {
    TaskType getRatTaskType();

    enum TaskType {
        HARVEST
    }
}
