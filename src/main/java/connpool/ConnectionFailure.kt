package connpool

import java.io.IOException

/** A failure while connecting, keeping the first cause and the most recent one. */
class ConnectionFailure(firstConnectException: IOException) : RuntimeException(firstConnectException) {
    val firstCause = firstConnectException
    /**
     * Mutable so a later failure can replace it, while firstCause stays fixed.
     */
    var lastCause = firstConnectException
}
