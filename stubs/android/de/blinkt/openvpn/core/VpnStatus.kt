/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which is not served: hands the engine's
 * state changes and byte counts to the listeners.
 */
package de.blinkt.openvpn.core

import java.util.concurrent.CopyOnWriteArrayList

enum class ConnectionStatus { LEVEL_CONNECTED, LEVEL_NOTCONNECTED }

object VpnStatus {
    interface StateListener {
        fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: ConnectionStatus?)
        fun setConnectedVPN(uuid: String?)
    }

    interface ByteCountListener {
        fun updateByteCount(ins: Long, outs: Long, diffIns: Long, diffOut: Long)
    }

    private val stateListeners = CopyOnWriteArrayList<StateListener>()
    private val byteCountListeners = CopyOnWriteArrayList<ByteCountListener>()

    /**
     * A new state listener hears only later changes, whereas the OpenVPN library's VpnStatus also
     * replays the last state to it at once.
     */
    @JvmStatic fun addStateListener(listener: StateListener) { stateListeners.addIfAbsent(listener) }
    @JvmStatic fun removeStateListener(listener: StateListener) { stateListeners.remove(listener) }
    @JvmStatic fun addByteCountListener(listener: ByteCountListener) { byteCountListeners.addIfAbsent(listener) }
    @JvmStatic fun removeByteCountListener(listener: ByteCountListener) { byteCountListeners.remove(listener) }

    @JvmStatic
    fun updateStateString(state: String, message: String, resId: Int, level: ConnectionStatus) {
        stateListeners.forEach { it.updateState(state, message, resId, level) }
    }
}
