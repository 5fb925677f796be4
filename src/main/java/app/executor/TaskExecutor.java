/*
 * Holds an Executor passed in at construction, exposed as a final field.
 */
package app.executor;

import java.util.concurrent.Executor;

/**
 * Holds the executor that background tasks are submitted to.
 */
public final class TaskExecutor {
    public final Executor executor;

    public TaskExecutor(Executor executor) {
        this.executor = executor;
    }
}
