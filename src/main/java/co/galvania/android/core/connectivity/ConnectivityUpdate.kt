/*
 * Three-state connectivity status that ConnectivityMonitor passes to its listener.
 */
package co.galvania.android.core.connectivity

enum class ConnectivityUpdate { NO_INTERNET, CONNECTING, CONNECTED }
