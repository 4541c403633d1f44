/*
 * Stand-in for the v2ray core, a native engine that is not served: it takes the outbound that the
 * v2ray service hands it and keeps it while it "runs"; it carries no traffic.
 */
package v2ray.core

object V2RayCore {
    /** "protocol://[credentials@]address:port" of the outbound that runs, or null while stopped. */
    var outbound: String? = null
        private set

    val isRunning: Boolean get() = outbound != null

    /** Starts on the given outbound; false when the address or port cannot be used. */
    fun start(protocol: String, address: String, port: Int, password: String?): Boolean {
        if (address.isBlank() || port !in 1..65535) return false
        outbound = "$protocol://${password?.let { "$it@" } ?: ""}$address:$port"
        return true
    }

    fun stop() {
        outbound = null
    }
}
