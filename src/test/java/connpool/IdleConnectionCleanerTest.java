package connpool;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class IdleConnectionCleanerTest {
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

        assertEquals(0L, cleaner.cleanup());
        assertTrue(oldest.getSocket().isClosed());
        assertTrue(oldest.getNoNewExchanges());
        assertEquals(1, pool.getConnections().size());

        long delay = cleaner.cleanup();
        assertTrue(delay > TimeUnit.SECONDS.toNanos(280) && delay <= TimeUnit.SECONDS.toNanos(290));
        assertFalse(recent.getSocket().isClosed());
        pool.getConnections().clear();
        assertEquals(-1L, cleaner.cleanup());
    }

    @Test
    public void handshakePeerCertificatesAreTheHandshakesX509Certificates() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/com/garrorix/news/pushmanager/firebase/localhost.p12")) {
            keys.load(in, "localhost".toCharArray());
        }
        X509Certificate certificate = (X509Certificate) keys.getCertificate(keys.aliases().nextElement());
        okhttp3.Handshake handshake = okhttp3.Handshake.get(okhttp3.TlsVersion.TLS_1_2, okhttp3.CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                Collections.singletonList(certificate), Collections.emptyList());
        assertEquals(Collections.singletonList(certificate),
                new HandshakePeerCertificates(new RealConnection(new Socket(), handshake)).invoke());
        try {
            new HandshakePeerCertificates(new RealConnection(new Socket(), null)).invoke();
            fail();
        } catch (NullPointerException expected) {
            // no handshake
        }
    }
}
