package free.vpn.freedom.redfox.vpn.pro.helper

/**
 * Implemented by the view holders that show when their row is being dragged or swiped.
 */
interface ItemTouchHelperViewHolder {
    fun onItemSelected()

    fun onItemClear()
}
