/*
 * Checks that LazyDelegatingProvider asks its factory about each socket and builds the delegate
 * from the first one that matches, then routes every later call, for any socket, to that one
 * delegate. Before a match, getSelectedProtocol answers null and configureTls does nothing.
 * Delegate is a fake that always answers h2 and records the hostname it was configured with.
 */
package tls.provider;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;

public class LazyDelegatingProviderTest {
    static class Delegate implements SocketProvider {
        String configured;

        public boolean isSupported(@NotNull SSLSocket socket) {
            return true;
        }

        public String getSelectedProtocol(@NotNull SSLSocket socket) {
            return "h2";
        }

        public boolean handlesAnySocket() {
            return false;
        }

        public void configureTls(@NotNull SSLSocket socket, String hostname, @NotNull List<? extends Protocol> protocols) {
            configured = hostname;
        }
    }

    @Test
    public void firstAcceptedSocketCreatesTheDelegateThatServesAllLaterOnes() throws Exception {
        // Unconnected sockets from the default factory are enough, since matching is by identity.
        SSLSocket accepted = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        SSLSocket other = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        Delegate delegate = new Delegate();
        int[] created = new int[1];
        LazyDelegatingProvider provider = new LazyDelegatingProvider(new LazyDelegatingProvider.DelegateFactory() {
            public boolean matches(@NotNull SSLSocket socket) {
                return socket == accepted;
            }

            public SocketProvider create(@NotNull SSLSocket socket) {
                created[0]++;
                return delegate;
            }
        });
        assertNull(provider.getSelectedProtocol(other));
        provider.configureTls(other, "skipped", Collections.emptyList());
        assertNull(delegate.configured);

        assertEquals("h2", provider.getSelectedProtocol(accepted));
        // `other` never matched, yet reaches the delegate now that the previous call created it.
        provider.configureTls(other, "localhost", Collections.singletonList(Protocol.HTTP_2));
        assertEquals("localhost", delegate.configured);
        // Two calls after the match, one creation.
        assertEquals(1, created[0]);
    }
}
