package free.vpn.freedom.redfox.vpn.pro.helper

/**
 * Implemented by the list adapters whose rows can be dragged to a new place or swiped away.
 */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemMoveCompleted()

    fun onItemDismiss(position: Int)
}
