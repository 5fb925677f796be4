/*
 * Namespace for Listener, whose onComplete ExecutorTask calls after its task returns.
 */
package app.executor;

/**
 * Background task callbacks.
 */
public final class TaskRunner {
    /** Told when a task has run. */
    public interface Listener {
        void onComplete();
    }
}
