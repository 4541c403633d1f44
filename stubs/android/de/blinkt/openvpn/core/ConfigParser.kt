/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which is not served: reads the options of
 * an .ovpn config (one option a line, inline <tag> blocks) and builds a profile from them.
 */
package de.blinkt.openvpn.core

import de.blinkt.openvpn.VpnProfile
import java.io.Reader

class ConfigParser {
    class ConfigParseError(message: String) : Exception(message)

    private val options = LinkedHashMap<String, MutableList<List<String>>>()

    fun parseConfig(reader: Reader?) {
        var block: String? = null
        val content = StringBuilder()
        reader!!.buffered().forEachLine { raw ->
            val line = raw.trim()
            if (block != null) {
                if (line == "</$block>") {
                    options.getOrPut(block!!) { mutableListOf() }.add(listOf(content.toString()))
                    block = null
                } else {
                    content.appendLine(raw)
                }
            } else if (line.startsWith("<") && line.endsWith(">")) {
                block = line.substring(1, line.length - 1)
                content.setLength(0)
            } else if (line.isNotEmpty() && !line.startsWith("#") && !line.startsWith(";")) {
                val words = line.split(Regex("\\s+"))
                options.getOrPut(words[0]) { mutableListOf() }.add(words.drop(1))
            }
        }
        if (block != null) throw ConfigParseError("Unterminated <$block> block")
    }

    /**
     * Only the first remote's host, port and protocol reach the profile, and every other option,
     * inline blocks included, is stored but never applied, whereas the OpenVPN library's converter
     * also applies those options.
     */
    fun convertProfile(): VpnProfile {
        val remote = options["remote"]?.firstOrNull()?.takeIf { it.isNotEmpty() }
            ?: throw ConfigParseError("The config has no remote")
        return VpnProfile("converted Profile").apply {
            mServerName = remote[0]
            remote.getOrNull(1)?.let { mServerPort = it }
            val proto = remote.getOrNull(2) ?: options["proto"]?.firstOrNull()?.firstOrNull()
            mUseUdp = proto == null || proto == "udp"
        }
    }
}
