package t6

import java.net.Socket

/** Stand-in for OkHttp's internal Util (no public counterpart): closing a socket without failing. */
object Util {
    fun closeQuietly(socket: Socket) {
        try {
            socket.close()
        } catch (e: RuntimeException) {
            throw e
        } catch (_: Exception) {
        }
    }
}
