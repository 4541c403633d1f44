/*
 * Opens the multi-process MMKV store with ID "SETTING" each time it is invoked.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import com.tencent.mmkv.MMKV

internal object SettingsStorageFactory : () -> MMKV {
    override fun invoke(): MMKV {
        return MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)
    }
}
