/*
 * Defines how a provider checks SSL socket support, configures TLS with hostname and protocols,
 * and reports the negotiated protocol.
 */
package tls.provider

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

interface SocketProvider {
  fun isSupported(socket: SSLSocket): Boolean
  fun getSelectedProtocol(socket: SSLSocket): String?
  fun handlesAnySocket(): Boolean
  fun configureTls(socket: SSLSocket, hostname: String?, protocols: List<out Protocol>)
}
