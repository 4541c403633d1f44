/*
 * Turns RecyclerView touch gestures into calls on the adapter and on the row's view holder, in a
 * fixed order. A gesture starts with onSelectedChanged, which marks the row as picked up. A drag
 * then calls onMove each time the row passes another one, and a swipe calls onSwiped once. At the
 * end, clearView puts the row down and lets the adapter act once on the final state.
 */
package free.vpn.freedom.redfox.vpn.pro.helper

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Hands the list's drags (up and down) and swipes (either side) to the adapter, and tells the row's
 * view holder when it is picked up and put down.
 */
class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)

    /**
     * Returning the adapter's answer lets the adapter refuse a move. With false, ItemTouchHelper
     * treats the row as not moved.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = adapter.onItemMove(source.adapterPosition, target.adapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // When a gesture ends, this is called with ACTION_STATE_IDLE and usually a null holder, so
        // only drag and swipe starts reach onItemSelected. The end of a gesture is handled in
        // clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            (viewHolder as? ItemTouchHelperViewHolder)?.onItemSelected()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The default reset runs first, then the holder's own state is cleared. This also happens
        // after a swipe, so onItemMoveCompleted is called once per gesture of either kind.
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? ItemTouchHelperViewHolder)?.onItemClear()
        adapter.onItemMoveCompleted()
    }
}
