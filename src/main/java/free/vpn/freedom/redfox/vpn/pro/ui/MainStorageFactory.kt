/*
 * Opens the multi-process MMKV store with ID "MAIN" each time it is invoked.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import com.tencent.mmkv.MMKV

internal object MainStorageFactory : () -> MMKV {
    override fun invoke(): MMKV {
        return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE)
    }
}
