/*
 * Each call returns a new coroutine scope whose coroutines run on the IO dispatcher.
 */
package free.vpn.freedom.redfox.vpn.pro.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal object TcpingTestScopeFactory : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        return CoroutineScope(Dispatchers.IO)
    }
}
