/*
 * Wraps a Runnable so that, once it returns, the optional listener's onComplete runs on the same
 * thread.
 */
package app.executor;

/**
 * Runs a task, then tells its listener.
 */
public final class ExecutorTask implements Runnable {
    public final Runnable task;
    public final TaskRunner.Listener listener;
    public final int type;

    public ExecutorTask(Runnable task, TaskRunner.Listener listener, int type) {
        this.task = task;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void run() {
        // An exception thrown by task skips onComplete.
        this.task.run();
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }
}
