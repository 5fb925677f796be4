package sync;

/**
 * Stand-in for a Play-services library's internal synchronisation job (no public counterpart), under
 * the name the code uses: one run of the job.
 */
public interface SyncTask {
    void execute();
}
