/*
 * Stand-in for the app's config server, which cannot be reached from here: serves the app's two
 * calls (ApiInterface.getConfig, getMasterServers) on 127.0.0.1 from the files in stubs/server/data.
 * Each .ovpn file that api/servers names is sent as Base64 text, the form EncryptData decodes.
 */
package configserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64

class ConfigServer(private val data: File = File("stubs/server/data")) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The ApiInterface.BASE_URL that points the app at this server. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/app/"

    init {
        serve("/app/shadowConfig.php") { File(data, "shadowConfig.json").readText() }
        serve("/app/api/servers") {
            File(data, "servers.json").readText().replace(Regex("\"([\\w-]+\\.ovpn)\"")) {
                "\"" + Base64.getEncoder().encodeToString(File(data, it.groupValues[1]).readBytes()) + "\""
            }
        }
    }

    private fun serve(path: String, body: () -> String) = server.createContext(path) { exchange ->
        val bytes = body().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
