/*
 * Keeps a map of named trackers, loads each one lazily on first lookup, and provides device and
 * network information for analytics. Subclasses must fill mTrackers before getTracker or setUserId
 * is called, and may override beforeLoad to configure a tracker just before it loads. setUserId
 * hashes the salted id once and hands it to every registered tracker, loading any that are not yet
 * loaded. Only one connectivity receiver is registered at a time, and it reports network type
 * changes by name.
 */
package co.galvania.android.core.firebasesupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The {@link CoreAnalyticsEnvironment} is a core utility class
 * which provides a lookup for all available analytics trackers.
 */
public abstract class CoreAnalyticsEnvironment {

    private String mSalt;
    private Context mContext;
    private BroadcastReceiver mNetworkConnectivityChangeReceiver;

    /**
     * Not created here; subclasses fill it, keyed by the names callers pass to getTracker.
     */
    protected HashMap<String, Tracker> mTrackers;

    public CoreAnalyticsEnvironment(final Context context, final String salt) {
        mContext = context;
        mSalt = salt;
    }

    /**
     * Returns null for an unknown name; otherwise calls beforeLoad and then load once, so a
     * tracker is configured before its first use and later lookups skip both.
     */
    public Tracker getTracker(String name) {
        Tracker tracker = mTrackers.get(name);
        if(tracker != null && !tracker.isLoaded()) {
            beforeLoad(name, tracker);
            tracker.load();
        }
        return tracker;
    }

    public void onNetworkTypeChange(final OnNetworkTypeChangeListener listener) {
        // Any earlier receiver is removed first, so only one listener is registered; passing null
        // just stops notifications.
        if(mNetworkConnectivityChangeReceiver != null) {
            mContext.unregisterReceiver(mNetworkConnectivityChangeReceiver);
            mNetworkConnectivityChangeReceiver = null;
        }

        if(listener != null) {
            mNetworkConnectivityChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    listener.onChange(getNetworkConnectivityName());
                }
            };

            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);

            mContext.registerReceiver(mNetworkConnectivityChangeReceiver, filter);
        }
    }

    /**
     * Called before a tracker is loaded, allowing implementers to
     * configure it.
     * @param name  The name of the tracker
     * @param tracker   The instance of the tracker
     */
    protected void beforeLoad(String name, Tracker tracker) {}

    public String getNetworkConnectivityName() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm == null) {
            return NetworkType.NONE;
        }

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if(networkInfo == null) {
            return NetworkType.NONE;
        }

        // Mobile subtypes not listed here and any other connection type report UNKNOWN, while a
        // missing service or no active network reports NONE.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return NetworkType.WIFI;

        else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return NetworkType.EDGE;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NetworkType._3G;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkType._4G;

                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return NetworkType.GPRS;

                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return NetworkType.UNKNOWN;
            }

        }else{
            return NetworkType.UNKNOWN;
        }
    }

    public String getDeviceInfo() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public void setUserId(final String userId) {
        String hashedUserId;
        if(userId == null) hashedUserId = null; else {
            // The salt, when present, is put in front before hashing, so "abc" with salt "s"
            // hashes "sabc"; a null id sends null to every tracker.
            String id = mSalt != null ? mSalt + userId : userId;
            hashedUserId = md5(id);
        }

        for(Map.Entry<String, Tracker> element : mTrackers.entrySet()) {
            // Looking each tracker up through getTracker loads it before it receives the id.
            Tracker tracker = getTracker(element.getKey());
            if(tracker != null) {
                tracker.setHashedUserId(hashedUserId);
            }
        }
    }

    private final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII ids the hash depends on
            // that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF avoids sign extension, so byte -1 gives "ff" rather than
                // "ffffffff"; the loop pads "a" to "0a", giving 32 lowercase hex digits.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the empty string is sent as the hashed id.
            return "";
        }
    }

    public interface OnNetworkTypeChangeListener {
        void onChange(String typeName);
    }

    /**
     * Serves as a holder for the network name constants returned by getNetworkConnectivityName.
     */
    public @interface NetworkType {

        String WIFI = "WIFI";
        String EDGE = "EDGE";
        String GPRS = "GPRS";
        String _3G = "3G";
        String _4G = "4G";
        String UNKNOWN = "UNKNOWN";
        String NONE = "NONE";
    }

}
