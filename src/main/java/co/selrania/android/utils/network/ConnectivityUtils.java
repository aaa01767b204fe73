package co.selrania.android.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A utility class to inspect the system's connectivity state.
 * Requires permission {@code android.permission.ACCESS_NETWORK_STATE}
 */
public class ConnectivityUtils {

    /**
     * Checks if the device is connected to a network, of any type.
     * This does not mean that the network reaches the internet.
     *
     * @param context the application context.
     * @return true if the active network is connected, false otherwise.
     */
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
