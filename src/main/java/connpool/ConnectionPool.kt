/*
 * Keeps the pooled connections with an idle-count limit and a keep-alive held in nanoseconds. It
 * also counts the calls that still hold a connection, dropping cleared call references along the
 * way. A connection that loses its last call this way is barred from new exchanges and marked idle
 * for the full keep-alive.
 */
package connpool

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner

/** The connections kept for reuse, with the limits that IdleConnectionCleaner applies. */
class ConnectionPool(val maxIdleConnections: Int, keepAliveDuration: Long, timeUnit: TimeUnit) {
    /**
     * For example, 5 with TimeUnit.MINUTES gives 300_000_000_000.
     */
    val keepAliveDurationNs = timeUnit.toNanos(keepAliveDuration)
    val cleanupQueue: TaskQueue = TaskRunner.INSTANCE.newQueue()
    val connections = ConcurrentLinkedQueue<RealConnection>()

    /** Drops the calls that were let go unclosed and returns how many calls still hold the connection. */
    fun pruneAndGetAllocationCount(connection: RealConnection, now: Long): Int {
        val references = connection.calls
        val i = references.iterator()
        while (i.hasNext()) {
            // A cleared reference means the call was let go without being closed, so its slot is
            // removed and the connection takes no further exchanges.
            if (i.next().get() == null) {
                i.remove()
                connection.noNewExchanges = true
                if (references.isEmpty()) {
                    // Backdating idleness by the keep-alive makes now minus idleAtNs equal the
                    // keep-alive at once: with a 5-minute keep-alive at now = 10 min, idleAtNs
                    // becomes 5 min.
                    connection.idleAtNs = now - keepAliveDurationNs
                    return 0
                }
            }
        }
        return references.size
    }
}
