package connpool

import java.lang.ref.Reference
import java.net.Socket
import okhttp3.Handshake

/** A connection of the pool: its socket, its TLS handshake and the calls that hold it. */
class RealConnection(var socket: Socket?, var handshake: Handshake?) {
    /** The calls carried by this connection; a cleared reference is a call that was let go unclosed. */
    val calls = mutableListOf<Reference<*>>()
    /** When no new exchange may start on this connection. */
    var noNewExchanges = false
    /** System.nanoTime() when the connection became idle. */
    var idleAtNs = Long.MAX_VALUE
}
