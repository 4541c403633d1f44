package free.vpn.freedom.redfox.vpn.pro.util

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import free.vpn.freedom.redfox.vpn.pro.dto.ServerAffiliationInfo
import free.vpn.freedom.redfox.vpn.pro.dto.ServerConfig

/**
 * The MMKV stores: ID_MAIN holds the selection and the ordered server list, ID_SETTING the settings
 * that SettingsViewModel copies, and a store of its own each server's config JSON by guid.
 */
object MmkvManager {
    const val ID_MAIN = "MAIN"
    const val ID_SETTING = "SETTING"
    private const val ID_SERVER_CONFIG = "SERVER_CONFIG"
    private const val ID_SERVER_AFF = "SERVER_AFF"
    private const val KEY_SERVER_LIST = "SERVER_LIST"

    private val gson = Gson()

    private fun storage(id: String) = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE)

    fun decodeServerList(): MutableList<String> =
        storage(ID_MAIN).decodeString(KEY_SERVER_LIST)
            ?.let { gson.fromJson(it, Array<String>::class.java).toMutableList() }
            ?: mutableListOf()

    fun encodeServerList(list: List<String>) {
        storage(ID_MAIN).encode(KEY_SERVER_LIST, gson.toJson(list))
    }

    fun decodeServerConfig(guid: String): ServerConfig? =
        storage(ID_SERVER_CONFIG).decodeString(guid)?.let { gson.fromJson(it, ServerConfig::class.java) }

    /** Stores a server's config JSON under its guid; a new guid goes to the end of the list. */
    fun encodeServerConfig(guid: String, json: String) {
        storage(ID_SERVER_CONFIG).encode(guid, json)
        val list = decodeServerList()
        if (guid !in list) encodeServerList(list + guid)
    }

    fun removeServer(guid: String) {
        storage(ID_SERVER_CONFIG).removeValueForKey(guid)
        encodeServerList(decodeServerList() - guid)
    }

    fun decodeServerAffiliationInfo(guid: String): ServerAffiliationInfo? =
        storage(ID_SERVER_AFF).decodeString(guid)?.let { gson.fromJson(it, ServerAffiliationInfo::class.java) }
}
