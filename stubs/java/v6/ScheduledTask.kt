package v6

import okhttp3.internal.concurrent.Task

/** Stand-in for OkHttp's internal concurrent Task under the name the code uses: each run calls cleanup(). */
abstract class ScheduledTask(name: String, cancelable: Boolean) : Task(name, cancelable) {
    /** Returns the nanoseconds until the next run, or -1 for none. */
    abstract fun cleanup(): Long

    override fun runOnce(): Long = cleanup()
}
