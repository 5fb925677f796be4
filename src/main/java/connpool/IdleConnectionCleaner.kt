/*
 * Finds the pool's longest-idle connection and either evicts it or returns how long to wait before
 * the next check. One pass over `pool.connections` locks each connection in turn, counts in-use
 * and idle ones, and records the idle one with the greatest `now - idleAtNs`. When that connection
 * has reached the keep-alive duration, or more connections are idle than `maxIdleConnections`
 * allows, it is re-checked under its lock, removed and its socket closed.
 */
package connpool

import okhttp3.internal.closeQuietly
import okhttp3.internal.concurrent.Task

/** Evicts the connection that has been idle the longest once it exceeds the keep-alive or idle limits. */
class IdleConnectionCleaner(val pool: ConnectionPool, name: String) : Task(name, true) {

    /** Returns the nanoseconds until the next run, or -1 when the pool holds no connections. */
    override fun runOnce(): Long {
        val now = System.nanoTime()
        var idleConnectionCount = 0
        var longestIdleDurationNs = Long.MIN_VALUE
        var longestIdleConnection: RealConnection? = null
        var inUseConnectionCount = 0

        for (connection in pool.connections) {
            synchronized(connection) {
                if (pool.pruneAndGetAllocationCount(connection, now) > 0) {
                    inUseConnectionCount++
                } else {
                    idleConnectionCount++
                    val idleDurationNs = now - connection.idleAtNs
                    if (idleDurationNs > longestIdleDurationNs) {
                        longestIdleConnection = connection
                        longestIdleDurationNs = idleDurationNs
                    }
                }
            }
        }

        var delayNs = pool.keepAliveDurationNs
        // Example: keep-alive 300 s, longest idle 100 s, idle count within limit: delay becomes
        // 200 s, when that connection would expire.
        if (longestIdleDurationNs < delayNs && idleConnectionCount <= pool.maxIdleConnections) {
            if (idleConnectionCount > 0) {
                delayNs -= longestIdleDurationNs
            } else if (inUseConnectionCount <= 0) {
                // With nothing idle but something in use, the delay stays at the full keep-alive.
                delayNs = -1L
            }
        } else {
            val connection = longestIdleConnection!!
            synchronized(connection) {
                // Zero asks for an immediate rerun, both when eviction is skipped and after an
                // eviction.
                delayNs = 0L
                // Calls may have been added after the scan released this lock.
                if (connection.calls.isNotEmpty()) {
                    return delayNs
                }
                // The connection was used again since it was picked.
                if (connection.idleAtNs + longestIdleDurationNs != now) {
                    return delayNs
                }
                // Blocks new exchanges before removal, so the connection is not handed out again
                // while closing.
                connection.noNewExchanges = true
                pool.connections.remove(connection)
            }
            // The socket is closed after the lock is released.
            connection.socket!!.closeQuietly()
            if (pool.connections.isEmpty()) {
                pool.cleanupQueue.cancelAll()
            }
        }
        return delayNs
    }
}
