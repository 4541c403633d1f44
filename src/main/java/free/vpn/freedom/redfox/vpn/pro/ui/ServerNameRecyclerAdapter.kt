/*
 * Shows one row per server name and, for each row, scans every server key in the activity's view
 * model, loading each config from the in-memory cache or MMKV storage. Keys whose remarks equal
 * the row name are collected, and for "free" or "preimum" lists the matching flag must also be
 * "1". Each match gets a background TCP ping. One match is then picked at random: its stored delay
 * is shown and, on click, it is saved as SELECTED_SERVER in the shared "MAIN" MMKV store before
 * HomeActivity opens. Drag and swipe callbacks reorder or remove keys in the view model's list.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.tencent.mmkv.MMKV

import free.vpn.freedom.redfox.vpn.pro.R
import free.vpn.freedom.redfox.vpn.pro.helper.ItemTouchHelperAdapter
import free.vpn.freedom.redfox.vpn.pro.helper.ItemTouchHelperViewHolder
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager
import free.vpn.freedom.redfox.vpn.pro.util.Utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * serverList holds the row names; type is compared with the exact strings "free" and "preimum",
 * and any other value applies no flag filter.
 */
class ServerNameRecyclerAdapter(
    private val activity: ServeListActivity,
    private val serverList: List<String>,
    private val type: String
) :
    RecyclerView.Adapter<ServerNameRecyclerAdapter.BaseViewHolder>(), ItemTouchHelperAdapter {

    companion object {
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_FOOTER = 2
    }

    private var mItemTouchHelper: ItemTouchHelper? = null
    private var mActivity: ServeListActivity
    /**
     * Opened on first use in multi-process mode; the click handler and onItemDismiss both read
     * SELECTED_SERVER here.
     */
    private val mainStorage by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
    init {
        mActivity = activity
    }


    /**
     * One row per name, so the count follows serverList rather than the view model's key list.
     */
    override fun getItemCount() = serverList.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is MainViewHolder) {
            holder.name.text = serverList[position]
            // The drawable name is built from the lowercased row name, e.g. "Japan" becomes
            // "ic_flag_japan".
            holder.flag.setImageResource(getImageId(mActivity, "ic_flag_" + serverList[position].lowercase()))
            // list holds the matching keys and num counts them, so num always equals list.size.
            val list = ArrayList<String>()
            var num=0
            // The full key list is scanned on every bind, so binding cost grows with the total
            // number of servers.
            val lists = mActivity.mainViewModel.serverList
            for (i in 0..<lists.size) {
                Log.i("webTag", "onBindViewHolder1: $i")
                // A server with no config is skipped; the others are still counted.
                val key = lists.getOrNull(i) ?: return
                // Wrapping the body in let means return@let ends only this key's work, and the
                // loop moves on to the next index.
                let {
                    // Prefer the in-memory cache, fall back to stored config
                    val config = mActivity.mainViewModel.serversCache[key] ?: MmkvManager.decodeServerConfig(key) ?: return@let
                    val outbound = config.proxyOutbound

                    when(type){
                        "free" ->{
                            if (config.remarks == serverList[position]&&config.free=="1") {
                                list+=key; num++
                                Log.i("webTag", "onBindViewHolder2: ${config.remarks}")
                                Log.i("webTag", "onBindViewHolder3: ${serverList[position]}")
                                outbound ?: return@let
                                val address = outbound.serverAddress ?: return@let
                                val port = outbound.serverPort ?: return@let
                                // One ping is launched per matching server that has both an
                                // address and a port, so a row with three such matches starts
                                // three pings.
                                pingTest(address, port.toInt())
                            }
                        }
                        "preimum" ->{
                            if (config.remarks == serverList[position]&&config.preimum=="1") {
                                list+=key; num++
                                Log.i("webTag", "onBindViewHolder2: ${config.remarks}")
                                Log.i("webTag", "onBindViewHolder3: ${serverList[position]}")
                                outbound ?: return@let
                                val address = outbound.serverAddress ?: return@let
                                val port = outbound.serverPort ?: return@let
                                pingTest(address, port.toInt())
                            }
                        }
                        else -> {
                            if (config.remarks == serverList[position]) {
                                list+=key; num++
                                Log.i("webTag", "onBindViewHolder2: ${config.remarks}")
                                Log.i("webTag", "onBindViewHolder3: ${serverList[position]}")
                                outbound ?: return@let
                                val address = outbound.serverAddress ?: return@let
                                val port = outbound.serverPort ?: return@let
                                pingTest(address, port.toInt())
                            }
                        }
                    }

                }
            }
            Log.i("webTag", "onBindViewHolder4: $num")
            // Pick one of the matching servers at random; with none, the row keeps only its name
            var random= (0..<num).randomOrNull() ?: return
            // With num = 3, random is 0, 1 or 2, and that key's affiliation info supplies the
            // delay; a rebind may pick a different key.
            val aff =
                MmkvManager.decodeServerAffiliationInfo(list.getOrNull(random) ?: return)
            // Missing affiliation info counts as 0, which clears the ping text below.
            val delayMillis = aff?.testDelayMillis ?: 0L
            // The stored delay is shown only when it is positive. Otherwise the ping text is
            // cleared, so a recycled row shows no other server's delay.
            if (delayMillis > 0L) {
                val testResult = aff?.testDelayString ?: ""
                holder.server_ping.text= testResult
            } else holder.server_ping.text = ""
           // For example, three matches display "3 servers".
           holder.server_num.text="$num servers"

            // The listener captures this bind's list and random, so the key saved on click is the
            // same one whose delay is shown.
            holder.container.setOnClickListener {
                Log.i("webTag", "onBindViewHolder: itembg is cliced")
                val selected = mainStorage?.decodeString("SELECTED_SERVER")
                val key = list.getOrNull(random) ?: return@setOnClickListener
                // Storage is written and rows refreshed only when the choice changes; either way
                // the app moves to HomeActivity and this activity finishes.
                if (key != selected) {
                    mainStorage?.encode("SELECTED_SERVER", key)
                    notifyItemChanged(mActivity.mainViewModel.serverList.indexOf(selected))
                    notifyItemChanged(mActivity.mainViewModel.serverList.indexOf(key))
                }
                mActivity.startActivity(Intent(mActivity, HomeActivity::class.java))
                mActivity.finish()
            }
        }
    }

    /**
     * Every view type inflates the same layout into a MainViewHolder; attachToRoot is false
     * because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_recycler_server_name_list, parent, false)
        return MainViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == mActivity.mainViewModel.serverList.size) {
            VIEW_TYPE_FOOTER
        } else {
            VIEW_TYPE_ITEM
        }
    }
    /**
     * Open base type so the adapter's type parameter covers all holders; only MainViewHolder is
     * filled in onBindViewHolder.
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Nothing to do here: each step of a drag is already applied in onItemMove.
     */
    override fun onItemMoveCompleted() {
    }

    /**
     * position is used as an index into the view model's key list; an out-of-range position
     * returns without any change.
     */
    override fun onItemDismiss(position: Int) {
        val key = mActivity.mainViewModel.serverList.getOrNull(position) ?: return
        // 避免删除当前选中的项目
        if (key == mainStorage?.decodeString("SELECTED_SERVER")) return

        mActivity.mainViewModel.removeServer(key)
        notifyItemRemoved(position)
    }

    /**
     * Swaps the two keys in the view model before notifying, so the data matches the moved row;
     * returning true accepts the move.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        mActivity.mainViewModel.swapServer(fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    var isRunning = false

    /**
     * View lookups run once per inflated row and are reused across binds.
     */
    class MainViewHolder(itemView: View) : BaseViewHolder(itemView), ItemTouchHelperViewHolder  {
        val item_bg: LinearLayout = itemView.findViewById(R.id.item_bg)
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val flag: ImageView = itemView.findViewById(R.id.iv_server_flag)
        val container: LinearLayout = itemView.findViewById(R.id.container)
        val server_num: TextView = itemView.findViewById(R.id.server_num)
        val server_ping: TextView = itemView.findViewById(R.id.server_ping)

        /**
         * Marks the row light gray while the touch helper is acting on it.
         */
        override fun onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY)
            Log.i("webTag", "onItemSelected: ")
        }

        override fun onItemClear() {
            // Clears the highlight set in onItemSelected.
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * The drawable is looked up by name at runtime; getIdentifier returns 0 when no such resource
     * exists.
     */
    fun getImageId(context: Context, imageName: String): Int {
        return context.resources.getIdentifier("drawable/$imageName", null, context.packageName)
    }



    /**
     * Each call builds a new IO-dispatcher scope and returns at once; the tcping result is only
     * logged, while the row's shown delay comes from stored affiliation info.
     */
    fun pingTest(serverAddress: String, serverPort: Int) {
        val scope by lazy { CoroutineScope(Dispatchers.IO) }
        with(scope) {
            launch {
                val tms = Utils.tcping(serverAddress, serverPort)
                Log.i("webTag", "pingTest $serverAddress: is $tms")
            }
        }

    }

}
