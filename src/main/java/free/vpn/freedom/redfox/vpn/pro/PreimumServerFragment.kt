/*
 * Lists premium server names for the user to choose from and shows an instructions dialog until
 * the user acknowledges it. During onCreate the fragment fills serverNames. In openvpn mode the
 * names come from the appDetails JSON, and in v2ray and proxy modes they come from the view
 * model's server list. onCreateView then hands that same list to the adapter that matches the
 * connection method. Both adapters are lazy, so they are built only once the list is filled, and
 * the host activity must be a ServeListActivity or the casts in their initializers throw.
 */
package free.vpn.freedom.redfox.vpn.pro

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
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
import org.json.JSONObject
import java.util.Locale
import kotlin.collections.getOrNull

class PreimumServerFragment : Fragment() {
    /**
     * Created in onCreateView from the adapter that is shown, so swipe and drag gestures on the
     * list reach that adapter.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * Both adapters share this list, and each name appears in it at most once because every add
     * first checks contains.
     */
    var serverNames:MutableList<String>  = mutableListOf()

    private val serverNameAdapter: ServerNameRecyclerAdapter by lazy { ServerNameRecyclerAdapter(requireActivity() as ServeListActivity, serverNames,"preimum") }
    private val serverNameOpenVpnAdapter: ServerNameOpenVpnRecyclerAdapter by lazy { ServerNameOpenVpnRecyclerAdapter(requireActivity() as ServeListActivity, serverNames) }
    val mainViewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }
    val appConfig: AppConfig by lazy { AppConfig(requireActivity()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The dialog's button sets this flag to false, so the dialog keeps appearing on each
        // creation until it has been acknowledged once.
        if(appConfig.firstPremium!!)
            showPremiumDialog()

        setupViewModelObserver()

        // Any connection method other than these three leaves serverNames empty.
        if (appConfig.connectionMethod =="openvpn") {
            // Keeps the distinct "country" values of the "free" array in order of first
            // appearance; for example, countries DE, US, DE give [DE, US].
            val jsonObject= JSONObject(appConfig.appDetails)
            val jsonArray = jsonObject.getJSONArray("free")
            for (index in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(index)
                if (!serverNames.contains(jsonObject.getString("country")))
                    serverNames.add(jsonObject.getString("country"))
            }
        } else if (appConfig.connectionMethod == "v2ray" || appConfig.connectionMethod == "proxy") {
            val serverList = mainViewModel.serverList
            val count = serverList.size
            Log.i("webTag","onCreate: serlist size is "+count)
            for (index in 0 until count) {
                // A missing guid, or a guid with neither a cached nor a stored config, ends the
                // whole loop, so every server after it is skipped too.
                val guid = serverList.getOrNull(index) ?: break
                // cached config first, stored config otherwise
                val config = mainViewModel.serversCache[guid] ?: MmkvManager.decodeServerConfig(guid) ?: break
                val remarks =config.remarks
                val preimum =config.preimum
                // Only configs whose preimum field is the string "1" are added; for example, two
                // configs with remarks "X" and preimum "1" add "X" once, and a config with preimum
                // "0" adds nothing.
                if (!serverNames.contains(remarks) && preimum =="1")
                    serverNames.add(remarks)
            }

        }
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_preimum_server, container, false)
        view.findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(App.appContext)
        // In openvpn mode the names come from appDetails, which only the OpenVPN adapter binds.
        val adapter = if (appConfig.connectionMethod == "openvpn") serverNameOpenVpnAdapter else serverNameAdapter
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter=adapter
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper!!.attachToRecyclerView(view.findViewById(R.id.recycler_view))

        return view
    }

    private fun setupViewModelObserver() {

        mainViewModel.isRunning.observe(this@PreimumServerFragment, Observer { isRunning ->
            if(isRunning!=null) {
            }
        })
        // Runs on every onCreate of this fragment, after the observer has been registered.
        mainViewModel.startListenBroadcast()

    }


    private fun showPremiumDialog(){
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_premium)
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only bt_ok dismisses it and clears firstPremium.
        dialog.setCancelable(false)

        // Starts from the dialog's current window attributes and widens them to full width; they
        // are applied only after show().
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        val language = Locale.getDefault().displayLanguage
        // Compares the display name of the default locale's language with the Persian name, so
        // only Persian-language devices get the Persian texts and every other language gets
        // English.
        if (language == "فارسی" ) {
            dialog.findViewById<AppCompatButton>(R.id.bt_ok).text = "متوجه شدم"
            dialog.findViewById<TextView>(R.id.title_txt).text = "نحوه استفاده از سرورهای پریمیوم"
            dialog.findViewById<TextView>(R.id.sesitolic_txt).text = "برای استفاده از سرویس های پریمیوم، باید حتما یک آگهی تبلیغاتی را تا انتها مشاهده کنید. سرور را انتخاب کنید و به آن متصل شوید بعد از اتصال آگهی برای شما نمایش داده میشود. اگر در بارگذاری آگهی مشکلی پیش آمد ابتدا به یک سرور رایگان متصل شوید و بعد دوباره امتحان کنید"

        }
        else{
            dialog.findViewById<AppCompatButton>(R.id.bt_ok).text = "I understood"
            dialog.findViewById<TextView>(R.id.title_txt).text = "How to use premium servers"
            dialog.findViewById<TextView>(R.id.sesitolic_txt).text = "To use premium services, you must see an ad to the end. Select the server and connect to it. After connecting, an ad will be displayed for you. If there is a problem loading the ad, first connect to a free server and then try again"

        }

        dialog.findViewById<View>(R.id.bt_ok).setOnClickListener {
            appConfig.firstPremium= false
            dialog.dismiss()
        }
        dialog.show()
        dialog.window!!.attributes = layoutParams

    }


}
