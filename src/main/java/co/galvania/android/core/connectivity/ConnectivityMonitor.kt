/*
 * Watches connectivity and Wi-Fi supplicant broadcasts and reports each change as a
 * ConnectivityUpdate. startMonitoring registers a receiver on the given context. That receiver
 * maps each intent to a state through parseConnectivity, then raises the state to CONNECTED
 * whenever ConnectivityUtils still sees a network. It calls listener only when the result differs
 * from lastState. stopMonitoring unregisters the receiver. lastState survives a stop and start, so
 * a later start compares against the last state seen before the stop.
 */
package co.galvania.android.core.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager

import co.selrania.android.application.util.safeUnRegisterReceiver
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.utils.network.ConnectivityUtils

class ConnectivityMonitor {

    var listener: ((ConnectivityUpdate) -> Unit)? = null
    /**
     * Stays null until the first broadcast arrives; it is updated after every broadcast, even when
     * listener is not called.
     */
    var lastState: ConnectivityUpdate? = null

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return
            var state = parseConnectivity(context, intent)
            // A NO_INTERNET or CONNECTING result from the intent is overridden while ConnectivityUtils
            // still reports a network connection.
            if (state != ConnectivityUpdate.CONNECTED && ConnectivityUtils.hasNetworkConnection(context)) {
                state = ConnectivityUpdate.CONNECTED
            }
            // The first CONNECTED is suppressed: with lastState null, a CONNECTED broadcast fires
            // nothing and only sets lastState. A later NO_INTERNET then fires. A first NO_INTERNET
            // fires at once, because it differs from null.
            if (lastState != state && !(lastState == null && state == ConnectivityUpdate.CONNECTED)) {
                listener?.invoke(state)
            }
            lastState = state
        }
    }

    fun startMonitoring(ctx: Context) {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION) // to detect when Wifi is enabled or disabled
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION) // to detect when Wifi connected
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) // to detect when Wifi a/authentication succeeded or other supplicant state changes
        // Registered on ctx, so stopMonitoring should be given the same context to unregister it.
        ctx.registerReceiver(connectivityReceiver, filter)
    }

    fun stopMonitoring(ctx: Context) {
        ctx.safeUnRegisterReceiver(connectivityReceiver)
    }

    fun parseConnectivity(ctx: Context, intent: Intent): ConnectivityUpdate {
        ServiceProvider[LoggingService::class].log(this, "Is connecting ${isConnecting(ctx)}")
        // Intents with no extras skip straight to the active-network check at the end.
        intent.extras?.let { extras ->
            when {
                // Basic boolean values
                extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) -> return ConnectivityUpdate.NO_INTERNET
                extras.getBoolean(ConnectivityManager.EXTRA_IS_FAILOVER, false) -> return ConnectivityUpdate.CONNECTING

                // Wifi supplicant state
                extras.containsKey(WifiManager.EXTRA_NEW_STATE) -> {
                    val supState = extras.get(WifiManager.EXTRA_NEW_STATE) as SupplicantState

                    supState.let {
                        // Scanning and handshake states map to CONNECTING, and COMPLETED maps to
                        // CONNECTED. Any other supplicant state, such as DISCONNECTED, falls
                        // through to the active-network check.
                        when (it) {
                            SupplicantState.SCANNING -> return ConnectivityUpdate.CONNECTING
                            SupplicantState.ASSOCIATED -> return ConnectivityUpdate.CONNECTING
                            SupplicantState.ASSOCIATING -> return ConnectivityUpdate.CONNECTING
                            SupplicantState.AUTHENTICATING -> return ConnectivityUpdate.CONNECTING
                            SupplicantState.COMPLETED -> return ConnectivityUpdate.CONNECTED
                            SupplicantState.FOUR_WAY_HANDSHAKE -> return ConnectivityUpdate.CONNECTING
                            SupplicantState.GROUP_HANDSHAKE -> return ConnectivityUpdate.CONNECTING
                            else -> {
                            }
                        }
                    }
                }
            }
        }

        // An active network that is already connected still yields NO_INTERNET here; the receiver
        // upgrades it to CONNECTED through ConnectivityUtils.
        return if (isConnecting(ctx)) {
            ConnectivityUpdate.CONNECTING
        } else {
            ConnectivityUpdate.NO_INTERNET
        }
    }

    private fun isConnecting(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = cm.activeNetworkInfo
        // Returns false when there is no active network.
        return networkInfo != null && networkInfo.state == NetworkInfo.State.CONNECTING
    }
}
