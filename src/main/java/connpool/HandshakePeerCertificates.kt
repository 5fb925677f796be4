package connpool

import java.security.cert.X509Certificate

/** Supplies the peer certificates of the connection's handshake as X.509 certificates. */
internal class HandshakePeerCertificates(val connection: RealConnection) : () -> List<X509Certificate> {
    override operator fun invoke(): List<X509Certificate> {
        // Throws if the handshake is null or any peer certificate is not X.509.
        return connection.handshake!!.peerCertificates.map { it as X509Certificate }
    }
}
