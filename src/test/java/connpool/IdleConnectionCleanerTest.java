/*
 * Runs single passes of IdleConnectionCleaner over a pool keeping 1 idle connection for up to 300
 * s: the first pass closes and removes the longest-idle surplus connection and returns 0, the next
 * returns nanoseconds until the survivor expires, and an empty pool gives -1.
 */
package connpool;

import static org.junit.Assert.*;

import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class IdleConnectionCleanerTest {
    /**
     * Backdates idleAtNs so the connection counts as idle for idleSeconds without any sleeping.
     */
    private static RealConnection idle(ConnectionPool pool, long now, long idleSeconds) {
        RealConnection connection = new RealConnection(new Socket(), null);
        connection.setIdleAtNs(now - TimeUnit.SECONDS.toNanos(idleSeconds));
        pool.getConnections().add(connection);
        return connection;
    }

    @Test
    public void evictsTheLongestIdleConnectionPastTheIdleLimitThenWaitsForKeepAlive() {
        ConnectionPool pool = new ConnectionPool(1, 300, TimeUnit.SECONDS);
        IdleConnectionCleaner cleaner = new IdleConnectionCleaner(pool, "cleanup");
        long now = System.nanoTime();
        RealConnection recent = idle(pool, now, 10);
        RealConnection oldest = idle(pool, now, 120);

        assertEquals(0L, cleaner.runOnce());
        assertTrue(oldest.getSocket().isClosed());
        assertTrue(oldest.getNoNewExchanges());
        assertEquals(1, pool.getConnections().size());

        long delay = cleaner.runOnce();
        // About 300 − 10 = 290 s remain for the survivor idle for 10 s, less the time the test
        // itself has run.
        assertTrue(delay > TimeUnit.SECONDS.toNanos(280) && delay <= TimeUnit.SECONDS.toNanos(290));
        assertFalse(recent.getSocket().isClosed());
        pool.getConnections().clear();
        assertEquals(-1L, cleaner.runOnce());
    }
}
