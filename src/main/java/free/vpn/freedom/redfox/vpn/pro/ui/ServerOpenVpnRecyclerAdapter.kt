/*
 * Binds a list of OpenVPN servers into rows that show country, city, IP, a flag image and a ping
 * time, and turns a row tap into a server choice. Each bind starts a background ping, and its
 * result is posted back to the row only while the row still shows the same position. Tapping a row
 * stores the server's ID through AppConfig, opens HomeActivity and closes the list screen. Drag
 * and swipe callbacks reorder or remove entries in the activity's view model and notify the
 * adapter of each change.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mmkv.MMKV
import free.vpn.freedom.redfox.vpn.pro.R
import free.vpn.freedom.redfox.vpn.pro.helper.ItemTouchHelperAdapter
import free.vpn.freedom.redfox.vpn.pro.helper.ItemTouchHelperViewHolder
import free.vpn.freedom.redfox.vpn.pro.util.AppConfig
import free.vpn.freedom.redfox.vpn.pro.web_service.ServerOpenVpn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor list drives the item count and binding, while drag and swipe edits go to the
 * activity's view model list.
 */
class ServerOpenVpnRecyclerAdapter(private val activity: ServeListActivity, private val serverList: List<ServerOpenVpn>) : RecyclerView.Adapter<ServerOpenVpnRecyclerAdapter.BaseViewHolder>(),

    ItemTouchHelperAdapter {

    companion object {
        private val VIEW_TYPE_ITEM = 1;
        private val VIEW_TYPE_FOOTER = 2;
    }

    var isRunning = false

    private var mActivity: ServeListActivity = activity
    /**
     * Opened in multi-process mode under the ID "MAIN", and read here only to find the selected
     * server.
     */
    private val mainStorage by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
    val appConfig by lazy { AppConfig(activity) }

    override fun getItemCount() = serverList.size


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        if (holder is MainViewHolder) {
            holder.name.text = serverList[position].Country
            holder.city.text = serverList[position].City
            holder.statistics.text = serverList[position].IP
            // Clears the gray that onItemSelected sets, since a recycled row may still carry it.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)

            var image = serverList[position].Image
            // Builds a drawable name by appending the server's Image field to "ic_flag_".
            holder.flag.setImageResource(getImageId(mActivity, "ic_flag_$image"))


            holder.infoContainer.setOnClickListener {
                // Uses the position captured when this row was bound.
                appConfig.selectOpenVPN(serverList[position].ID)
                mActivity.startActivity(Intent(mActivity, HomeActivity::class.java))
                mActivity.finish()
            }


            val ip = serverList[position].IP
            // The pings run on an IO thread; the result shows only if the row still holds this server.
            holder.tv_test_result.text = ""
            CoroutineScope(Dispatchers.IO).launch {
                val result = ping(ip)
                // post moves the text update onto the view's UI thread, since views are not
                // touched from the IO thread.
                holder.tv_test_result.post { if (holder.bindingAdapterPosition == position) holder.tv_test_result.text = result }
            }



        }
    }

    /**
     * Inflates the same row layout whatever viewType is passed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_server_list, parent, false)
        return MainViewHolder(view)
    }

    /**
     * Reports the footer type only at a position equal to the view model list's size, and
     * onCreateViewHolder builds a MainViewHolder either way.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == mActivity.mainViewModel.serverList.size) {
            ServerOpenVpnRecyclerAdapter.VIEW_TYPE_FOOTER
        } else {
            ServerOpenVpnRecyclerAdapter.VIEW_TYPE_ITEM
        }
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class MainViewHolder(itemView: View) : ServerOpenVpnRecyclerAdapter.BaseViewHolder(itemView), ItemTouchHelperViewHolder {
        val radio: AppCompatRadioButton = itemView.findViewById(R.id.btn_radio)
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val city: TextView = itemView.findViewById(R.id.tv_city)
        val test_result: TextView = itemView.findViewById(R.id.tv_test_result)
        val statistics: TextView = itemView.findViewById(R.id.tv_statistics)
        val infoContainer: LinearLayout = itemView.findViewById(R.id.info_container)
        val flag: ImageView = itemView.findViewById(R.id.iv_server_flag)


        /**
         * Looks up the same view ID as test_result, so both fields refer to one TextView.
         */
        val tv_test_result: TextView = itemView.findViewById(R.id.tv_test_result)

        override fun onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY)
        }

        override fun onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }


    /**
     * Removes the entry and notifies only when it differs from the string saved under
     * SELECTED_SERVER; otherwise the list is left untouched.
     */
    override fun onItemDismiss(position: Int) {
        mActivity.mainViewModel.serverList.getOrNull(position)?.let {
            if (it != mainStorage?.decodeString("SELECTED_SERVER")) {
                mActivity.mainViewModel.removeServer(it)
                notifyItemRemoved(position)
            }
        }
    }

    /**
     * Swaps the two entries in the view model first, then tells RecyclerView; it returns true for
     * every move.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        mActivity.mainViewModel.swapServer(fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onItemMoveCompleted() {
    }


    fun getImageId(context: Context, imageName: String): Int {
        // getIdentifier returns 0 when no drawable has this name.
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }

    /**
     * Runs three pings to the address and waits for all of their output on the calling thread, so
     * it is called off the main thread;
     * "-1ms" stands for every case with no usable result.
     */
    fun ping(url: String): String {
        try {
            val runtime = Runtime.getRuntime()


            // construct ping command


            if (url.isBlank() || url.startsWith("-")) return "-1ms"

            // The arguments go to exec as an array, so no shell parses the address, and the
            // earlier check on a leading "-" keeps ping from reading it as an option; "-c 3" stops
            // ping after three probes.
            val command = arrayOf("/system/bin/ping", "-c", "3", url)


            // run ping command


            val ipProcess = runtime.exec(command)


            // read output stream of ping command


            val ipReader = ipProcess.inputStream.bufferedReader()


            // readText keeps reading until ping closes its output stream, normally when it exits.
            var pingOutput = ipReader.use { it.readText() }
            // Closes the process's streams and ends it.
            ipProcess.destroy()

            if (pingOutput.isBlank()) return "-1ms";

            // 19 skips the marker and its " = ", so the text left starts with the minimum.
            pingOutput = pingOutput.substring(pingOutput.indexOf("min/avg/max/mdev") + 19);

            // For "12.345/15.0/18.2/2.1 ms" the split gives four pieces, and the first one is the
            // minimum, "12.345".
            val pingSplit = pingOutput.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // A first piece of ten or more characters gives "-1ms", and a short non-numeric one
            // throws in toFloat and is caught below.
            if (pingSplit!!.isNotEmpty() && pingSplit[0].length < 10) {
                // The float is truncated toward zero, so 12.345 gives "12ms".
                return "${pingSplit[0].toFloat().toInt()}ms"
            } else return "-1ms"

        } catch (ex: Exception) {
            ex.printStackTrace()
            // A failed exec and a parse error both end here.
            return "-1ms"
        }


    }

}
