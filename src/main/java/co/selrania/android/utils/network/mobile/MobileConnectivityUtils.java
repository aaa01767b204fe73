package co.selrania.android.utils.network.mobile;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * A utility class to inspect the system's mobile connectivity state.
 * It contains utilities to check if data connectivity is available / enabled etc.
 * <p/>
 * Warning: There are permissions required for several methods.
 */
public class MobileConnectivityUtils {

    /**
     * Checks if the device has a active mobile data connection.
     * This does not mean that the network has connectivity.
     * Requires permission {@code android.permission.ACCESS_NETWORK_STATE}
     *
     * @param context the application context.
     * @return true if the device has an active mobile data connection, false otherwise.
     */
    public static boolean hasMobileConnection(Context context) {
        // Yields false when no connectivity service or no mobile network info is returned; a
        // connection that is still connecting already counts as true.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasMobileConnection = false;

        if (connectivityManager != null) {
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mobileNetwork != null) {
                hasMobileConnection = mobileNetwork.isConnectedOrConnecting();
            }
        }

        return hasMobileConnection;
    }


    /**
     * Checks if there is a carrier available on the current device.
     * <p/>
     * Due to possible "airplane mode",
     * this does not guarantee that the data connection is available.
     *
     * @param context the application context.
     * @return true if a carrier is available, false otherwise.
     */
    public static boolean isMobileAvailable(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only an empty network operator counts as no carrier available.
        return telephony.getNetworkOperator() == null || !telephony.getNetworkOperator().equals("");
    }


    /**
     * Checks if the device is currently in roaming.
     * <p/>
     * This is only possible if {@link #hasMobileConnection(Context)},
     * {@link #isMobileAvailable(Context)} and {@link #isRoamingEnabled(Context)} return true.
     *
     * @param context the application context.
     * @return true if the device is in roaming, false otherwise.
     */
    public static boolean isRoaming(Context context) {
        // Reads the currently active network, whatever its type, so roaming is reported only for
        // that network. No active network gives false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isRoaming();
    }


    /**
     * Checks if roaming is enabled in the current system settings.
     *
     * @param context the application context.
     * @return true if roaming is enabled, false otherwise.
     */
    public static boolean isRoamingEnabled(Context context) {
        boolean isRoamingEnabled = false;

        // A missing setting is swallowed and leaves the result false.
        try {
            // From API 17 on the roaming flag is read from Settings.Global; older devices read it
            // from Settings.Secure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isRoamingEnabled = isRoamingEnabledJellyBeanMr1(context);
            } else {
                // Only the value 1 counts as enabled; any other value reads as disabled.
                isRoamingEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING) == 1;
            }
        } catch (Settings.SettingNotFoundException e) {
            // Intentionally left blank.
        }

        return isRoamingEnabled;
    }

    /**
     * Checks if roaming is enabled in the current system settings for devices with JELLY_BEAN MR1 and above.
     *
     * @param context the application context.
     * @return true if roaming is enabled, false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isRoamingEnabledJellyBeanMr1(Context context) throws Settings.SettingNotFoundException {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING) == 1;
    }


    /**
     * Tries to enable or disable the mobile data connectivity of the device.
     * <p/>
     * It is only possible to set the state of the mobile data connectivity.
     * Tries to do this via reflection.
     * <p/>
     * If using this method, a toast message, or similar
     * should tell the user that data was changed automatically.
     *
     * @param context the application context.
     * @param enabled true to enable mobile data, false to disable it.
     * @return whether or not the operation was successful.
     */
    public static boolean setMobileDataEnabled(Context context, boolean enabled) {
        // Not supported from API 21 on.
        //noinspection SimplifiableIfStatement
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above no attempt is made and false is returned.
            return false;
        }

        try {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Boolean.TYPE matches a primitive boolean parameter, not a Boolean one.
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            // Lets the call go through even if the method is not public.
            method.setAccessible(true);
            method.invoke(conman, enabled);
            // True only means the call returned without an exception, not that the data state was
            // confirmed. Exceptions other than the three caught below reach the caller.
            return true;
        } catch (java.lang.NoSuchMethodException ex) {
            return false;
        } catch (java.lang.IllegalAccessException ex) {
            return false;
        } catch (java.lang.reflect.InvocationTargetException ex) {
            return false;
        }
    }

}
