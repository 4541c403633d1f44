/*
 * Shows one row per country name with its flag and a count of the free OpenVPN servers parsed from
 * the app config JSON when the adapter is built. Tapping a row selects one of that country's
 * servers through AppConfig, starts HomeActivity and finishes the list activity. The parsed list
 * in serverOpenVpnList is filled once in init and only read afterwards. Drag and swipe callbacks
 * work on the activity's view model list rather than on serverList.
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
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import free.vpn.freedom.redfox.vpn.pro.util.ViewAnimation
import free.vpn.freedom.redfox.vpn.pro.web_service.ServerOpenVpn

import org.json.JSONArray
import org.json.JSONObject

class ServerNameOpenVpnRecyclerAdapter(private val activity: ServeListActivity, private val serverList: List<String>) :
    RecyclerView.Adapter<ServerNameOpenVpnRecyclerAdapter.BaseViewHolder>(),
    ItemTouchHelperAdapter {
    companion object {
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_FOOTER = 2
    }

    var isRunning: Boolean = false

    private var mItemTouchHelper: ItemTouchHelper? = null
    private var mActivity: ServeListActivity = activity
    /**
     * Opened lazily as the "MAIN" store in multi-process mode and read only when a swipe checks
     * the selected server.
     */
    private val mainStorage by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
    var serverOpenVpnList: MutableList<ServerOpenVpn> = ArrayList()
    val appConfig by lazy { AppConfig(activity) }

    /**
     * Reads the "free" array from appConfig.appDetails; getJSONArray and getString throw
     * JSONException when a key is missing, so one incomplete entry stops construction.
     */
    init {
        val details = JSONObject(appConfig.appDetails)
        val freeServers: JSONArray = details.getJSONArray("free")
        for (i in 0 until freeServers.length()) {
            val server: JSONObject = freeServers.getJSONObject(i)
            val vpn = ServerOpenVpn()
            vpn.ID = server.getString("id")
            vpn.FileID = server.getString("file")
            vpn.City = server.getString("city")
            vpn.Country = server.getString("country")
            vpn.Image = server.getString("image")
            vpn.IP = server.getString("ip")
            vpn.Active = server.getString("active")
            vpn.Signal = server.getString("signal")
            serverOpenVpnList.add(vpn)
        }
    }


    override fun getItemCount(): Int {
        return serverList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        if (holder is MainViewHolder) {

            holder.name.text = serverList[position]
            val countryName = serverList[position]
            val lowCase = countryName.lowercase()
            // The flag drawable is looked up by name, so "Germany" resolves to "ic_flag_germany".
            val flagID = getImageId(mActivity, "ic_flag_$lowCase")
            holder.flag.setImageResource(flagID)
            val filterServerByName = ArrayList<ServerOpenVpn>()
            val adapter by lazy { ServerOpenVpnRecyclerAdapter(mActivity, filterServerByName) }
            var count = 0
            // Matches servers whose Country equals the row's name exactly, so count always equals
            // filterServerByName.size.
            for (i in serverOpenVpnList.indices) {

                if (serverOpenVpnList[i].Country == (serverList[position])) {

                    count++
                    filterServerByName.add(serverOpenVpnList[i]);
                    Log.i("webTag", "onBindViewHolder: " + serverList[position])
                }

            }
            holder.server_num.text = count.toString()
            // The index is drawn once per bind, so with count 3 it is 0, 1 or 2, and repeated taps
            // on a row reuse it until the row is bound again.
            val random = (0 until count).random()
            holder.container.setOnClickListener {
                // Passes only the chosen server's ID to AppConfig before switching screens.
                appConfig.selectOpenVPN(filterServerByName.get(random).ID)

                mActivity.startActivity(Intent(mActivity, HomeActivity::class.java))
                mActivity.finish()
            }

        }
    }

    /**
     * Returns true when the arrow starts turning to 180 degrees, which the caller treats as
     * expand, and false when it turns back to 0.
     */
    private fun toggleArrowServer(view: View): Boolean {
        return if (view.rotation == 0f) {
            view.animate().setDuration(200).rotation(180f)
            true
        } else {
            view.animate().setDuration(200).rotation(0f)
            false
        }
    }

    /**
     * The arrow's new direction decides whether listView expands or collapses.
     */
    private fun toggleSectionServer(view: View, listView: View, serverName: String) {
        val show = toggleArrowServer(view)
        if (show) {
            mActivity.mainViewModel.serverList.size

            ViewAnimation.expand(listView, object : ViewAnimation.AnimListener {
                override fun onFinish() {
                }
            })
        } else {
            ViewAnimation.collapse(listView)
        }
    }

    /**
     * Inflates the same row layout whatever viewType is passed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_server_name_list, parent, false)
        return MainViewHolder(view)


    }


    /**
     * Positions are compared with the view model's list size, so only the index one past its end
     * reports the footer type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == mActivity.mainViewModel.serverList.size) {
            VIEW_TYPE_FOOTER
        } else {
            VIEW_TYPE_ITEM
        }
    }

    /**
     * Swaps the entries in the view model before notifying, so the data and the displayed order
     * move together; returning true accepts the move.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        mActivity.mainViewModel.swapServer(fromPosition, toPosition)

        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onItemMoveCompleted() {
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun onItemDismiss(position: Int) {
        // ignore footer view
        val guid = mActivity.mainViewModel.serverList.getOrNull(position) ?: return
        // ignore selected server
        if (guid == mainStorage?.decodeString("SELECTED_SERVER")) {
            return
        }
        /**
         * The view model entry is removed before notifyItemRemoved so the adapter's count matches
         * when RecyclerView animates the removal.
         */
        mActivity.mainViewModel.removeServer(guid)

        notifyItemRemoved(position)
    }

    /**
     * Binds the row's views once, and turns the row light gray while it is dragged.
     */
    class MainViewHolder(
        itemView: View
    ) : BaseViewHolder(itemView), ItemTouchHelperViewHolder {
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val flag: ImageView = itemView.findViewById(R.id.iv_server_flag)
        val container: LinearLayout = itemView.findViewById(R.id.container)
        val server_num: TextView = itemView.findViewById(R.id.server_num)
        override fun onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY)
            Log.i("webTag", "onItemSelected: ")
        }

        override fun onItemClear() {
            // Clears the drag highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * The type-qualified name "drawable/..." with a null defType resolves in the app package;
     * getIdentifier returns 0 when no drawable matches.
     */
    fun getImageId(context: Context, imageName: String): Int {
        return context.resources.getIdentifier("drawable/$imageName", null, context.packageName)
    }
}
