/*
 * Wraps a SocketProvider that a DelegateFactory builds on demand from the first socket it accepts;
 * that delegate is then reused for all later sockets. Support is decided by the factory's match
 * test alone. Protocol queries and TLS setup go to the delegate, and they return null or do
 * nothing while no delegate exists.
 */
package tls.provider

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

class LazyDelegatingProvider(
  val factory: DelegateFactory
) : SocketProvider {
  var delegate: SocketProvider? = null

  override fun isSupported(socket: SSLSocket): Boolean {
    return factory.matches(socket)
  }

  override fun getSelectedProtocol(socket: SSLSocket): String? {
    return findDelegate(socket)?.getSelectedProtocol(socket)
  }

  override fun handlesAnySocket(): Boolean = true

  override fun configureTls(
    socket: SSLSocket,
    hostname: String?,
    protocols: List<out Protocol>
  ) {
    findDelegate(socket)?.configureTls(socket, hostname, protocols)
  }

  // The delegate is created once, from the first socket the factory accepts.
  @Synchronized
  fun findDelegate(socket: SSLSocket): SocketProvider? {
    // A non-matching socket before any match leaves the delegate null. Once it is created, every
    // later socket gets the same delegate, whether or not it matches.
    if (delegate == null && factory.matches(socket)) {
      delegate = factory.create(socket)
    }
    return delegate
  }

  interface DelegateFactory {
    fun matches(socket: SSLSocket): Boolean
    fun create(socket: SSLSocket): SocketProvider
  }
}
