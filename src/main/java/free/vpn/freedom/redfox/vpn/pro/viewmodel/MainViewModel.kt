package free.vpn.freedom.redfox.vpn.pro.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import free.vpn.freedom.redfox.vpn.pro.dto.ServerConfig
import free.vpn.freedom.redfox.vpn.pro.service.V2RayServiceManager
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager
import java.util.Collections

/**
 * The stored v2ray servers in their order, and whether the v2ray service runs.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    val serverList: MutableList<String> = MmkvManager.decodeServerList()
    val serversCache = HashMap<String, ServerConfig>()
    val isRunning = MutableLiveData<Boolean>()

    private var listening = false
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            isRunning.value = intent?.getBooleanExtra(V2RayServiceManager.EXTRA_RUNNING, false)
        }
    }

    init {
        serverList.forEach { guid -> MmkvManager.decodeServerConfig(guid)?.let { serversCache[guid] = it } }
    }

    /**
     * Follows the service's state reports, and asks for the current state: like every report, the
     * answer comes as a broadcast, so isRunning gets it soon after, not during, this call.
     */
    fun startListenBroadcast() {
        if (!listening) {
            V2RayServiceManager.registerReceiver(getApplication(), stateReceiver, V2RayServiceManager.ACTION_STATE)
            listening = true
        }
        V2RayServiceManager.reportState(getApplication())
    }

    fun swapServer(fromPosition: Int, toPosition: Int) {
        Collections.swap(serverList, fromPosition, toPosition)
        MmkvManager.encodeServerList(serverList)
    }

    fun removeServer(guid: String) {
        serverList.remove(guid)
        serversCache.remove(guid)
        MmkvManager.removeServer(guid)
    }

    override fun onCleared() {
        if (listening) getApplication<Application>().unregisterReceiver(stateReceiver)
        super.onCleared()
    }
}
