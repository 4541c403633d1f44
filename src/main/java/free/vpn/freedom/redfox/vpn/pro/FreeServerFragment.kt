/*
 * Shows the names of free servers in a RecyclerView. onCreate walks the view model's server guids
 * and resolves each one to a config, from the in-memory cache or from MMKV. It collects the
 * distinct remarks of the free entries into serverNames. That list goes to the lazily built
 * adapter, which onCreateView attaches to the RecyclerView along with an ItemTouchHelper whose
 * callback wraps the same adapter. The view model is also set to observe its running state and to
 * listen for broadcasts.
 */
package free.vpn.freedom.redfox.vpn.pro

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.blinkt.openvpn.core.App
import free.vpn.freedom.redfox.vpn.pro.helper.SimpleItemTouchHelperCallback
import free.vpn.freedom.redfox.vpn.pro.ui.ServeListActivity
import free.vpn.freedom.redfox.vpn.pro.ui.ServerNameOpenVpnRecyclerAdapter
import free.vpn.freedom.redfox.vpn.pro.ui.ServerNameRecyclerAdapter
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager
import free.vpn.freedom.redfox.vpn.pro.viewmodel.MainViewModel

class FreeServerFragment : Fragment() {
    private var mItemTouchHelper: ItemTouchHelper? = null

    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, not to its host
     * activity.
     */
    val mainViewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }
    val appConfig by lazy {
        AppConfig(requireActivity())
    }

    var serverNames : MutableList<String> = mutableListOf<String>()


    override fun onCreate(savedInstanceState: Bundle?) {

        // The count is read once, and getOrNull skips any position that is past the end of the
        // list.
        val itemCount = mainViewModel.serverList.count()

        Log.i("webTag", "onCreate: serverlist size is $itemCount")

        setupViewModelObserver()

        for (position in 0 until itemCount) {
            val guid = mainViewModel.serverList.getOrNull(position) ?: continue
            // The in-memory cache is checked first, then the config is decoded from MMKV storage.
            // An entry with no config is skipped.
            val config = mainViewModel.serversCache[guid]
                ?: MmkvManager.decodeServerConfig(guid)
                ?: continue

            // Only free servers are listed here, each name once
            if (!serverNames.contains(config.remarks) && config.free == "1"){
                // Example: remarks US, US, DE with free set to 1, 1, 0 give [US], because the
                // second US repeats and DE is not free.
                serverNames.add(config.remarks)
            }
        }

        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_free_server, container, false)

        view.findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(App.appContext)
        // The first use of serverNameAdapter builds it here, so the fragment must be attached to a
        // ServeListActivity or the cast throws.
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = serverNameAdapter




        // The callback wraps the same adapter that the list displays, so touch gestures act on its
        // items.
        val callback = SimpleItemTouchHelperCallback(serverNameAdapter)
        mItemTouchHelper = ItemTouchHelper(callback)
       mItemTouchHelper?.attachToRecyclerView(view.findViewById<RecyclerView>(R.id.recycler_view))

        return view
    }

    private val serverNameAdapter by lazy {

        ServerNameRecyclerAdapter(
            requireActivity() as ServeListActivity,
            serverNames
         , "free")
    }

    private val serverNameOpenVpnAdapter by lazy {

        ServerNameOpenVpnRecyclerAdapter(
            requireActivity() as ServeListActivity,
            serverNames
        )
    }

    private fun setupViewModelObserver() {
        mainViewModel.isRunning.observe(this) { }
        mainViewModel.startListenBroadcast()
    }

}
