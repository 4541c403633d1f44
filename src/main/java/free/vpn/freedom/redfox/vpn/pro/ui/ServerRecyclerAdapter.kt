/*
 * Shows a list of server guids as rows with name, city, flag, ping result and address. A radio
 * button marks the guid saved under "SELECTED_SERVER" in the multi-process "MAIN" MMKV store.
 * Tapping a row saves that guid, refreshes the old and new rows, then opens HomeActivity and
 * finishes the list screen. Drag and swipe callbacks swap or remove servers through the activity's
 * view model. Binding reads the `serverList` passed in, but position lookups use
 * `mainViewModel.serverList`, so both must keep the same order.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tencent.mmkv.MMKV

import free.vpn.freedom.redfox.vpn.pro.R
import free.vpn.freedom.redfox.vpn.pro.helper.ItemTouchHelperAdapter
import free.vpn.freedom.redfox.vpn.pro.helper.ItemTouchHelperViewHolder
import free.vpn.freedom.redfox.vpn.pro.util.MmkvManager

class ServerRecyclerAdapter(private val activity: ServeListActivity, private val serverList: List<String>) : RecyclerView.Adapter<ServerRecyclerAdapter.BaseViewHolder>(), ItemTouchHelperAdapter {

    var isRunning: Boolean = false
    private var mActivity: ServeListActivity = activity
    /**
     * Created on first bind and opened by ID in multi-process mode. Each bind reads the selection
     * here, so the radio matches the stored value at that moment.
     */
    private val mainStorage by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }

    override fun getItemCount() = this.serverList.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is MainViewHolder) {
            val guid = serverList.getOrNull(position) ?: return
            // Looks in the view model's cache first, then decodes from storage. If neither has a
            // config the method returns early, and the holder keeps whatever the recycled view
            // last showed.
            val config = mActivity.mainViewModel.serversCache[guid] ?: MmkvManager.decodeServerConfig(guid) ?: return
            val outbound = config.proxyOutbound
            val aff = MmkvManager.decodeServerAffiliationInfo(guid)

            holder.name.text = config.remarks
            holder.city.text = config.city
            // Only one guid is stored, so this checks the radio on at most one row in the bound
            // list.
            holder.radio.isChecked = guid == mainStorage?.decodeString("SELECTED_SERVER")
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            holder.test_result.text = aff?.testDelayString.orEmpty()
            // A missing affiliation counts as 0 delay and gets the ping colour. Only a negative
            // delay, such as -1, turns the text red.
            if ((aff?.testDelayMillis ?: 0L) < 0L) {
                holder.test_result.setTextColor(ContextCompat.getColor(mActivity, android.R.color.holo_red_dark))
            } else {
                holder.test_result.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPing))
            }
            // The flag drawable name comes from the lowercased remarks, so remarks "DE" looks up
            // "ic_flag_de". Null remarks make the `!!` throw here.
            val flagName = config.remarks!!.toLowerCase()
            holder.flag.setImageResource(getImageId(mActivity, "ic_flag_${flagName}"))
            holder.statistics.text = "${outbound?.serverAddress}"
            holder.infoContainer.setOnClickListener {
                val selected = mainStorage?.decodeString("SELECTED_SERVER")
                if (guid != selected) {
                    mainStorage?.encode("SELECTED_SERVER", guid)
                    // Redraws the row that lost the selection and then the new one. Both indices
                    // come from the view model's list.
                    notifyItemChanged(mActivity.mainViewModel.serverList.indexOf(selected))
                    notifyItemChanged(mActivity.mainViewModel.serverList.indexOf(guid))
                }
                // The selection is saved before HomeActivity starts, so that screen reads the new
                // guid from storage.
                mActivity.startActivity(Intent(mActivity, HomeActivity::class.java))
                mActivity.finish()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return MainViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_server_list, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        // Footer type only for a position one past the view model's last server.
        return if (position == mActivity.mainViewModel.serverList.size) {
            VIEW_TYPE_FOOTER
        } else {
            VIEW_TYPE_ITEM
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // The view model swaps first so the data already matches when the move animation runs.
        mActivity.mainViewModel.swapServer(fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onItemMoveCompleted() {
        // do nothing
    }

    override fun onItemDismiss(position: Int) {
        // Swiping the currently selected server leaves both the list and the adapter untouched.
        // Any other guid is removed from the view model before the row is notified as removed.
        val selected = mActivity.mainViewModel.serverList.getOrNull(position)
        selected?.let {
            if (it != mainStorage?.decodeString("SELECTED_SERVER")) {
                mActivity.mainViewModel.removeServer(it)
                notifyItemRemoved(position)
            }
        }
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class MainViewHolder(itemView: View) : BaseViewHolder(itemView), ItemTouchHelperViewHolder {
        val radio: AppCompatRadioButton = itemView.findViewById(R.id.btn_radio)
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val city: TextView = itemView.findViewById(R.id.tv_city)
        val test_result: TextView = itemView.findViewById(R.id.tv_test_result)
        val statistics: TextView = itemView.findViewById(R.id.tv_statistics)
        val infoContainer: LinearLayout = itemView.findViewById(R.id.info_container)
        val flag: ImageView = itemView.findViewById(R.id.iv_server_flag)
        /**
         * Grey background while the item-touch helper holds this row for drag or swipe;
         * `onItemClear` resets it.
         */
        override fun onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY)
        }

        override fun onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Resolves a drawable by name at runtime through `Resources.getIdentifier`, which returns 0
     * when no drawable of that name exists.
     */
    fun getImageId(context: Context, imageName: String): Int {
        return context.resources.getIdentifier("drawable/$imageName", null, context
            .packageName)
    }

    companion object {
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_FOOTER = 2
    }
}
