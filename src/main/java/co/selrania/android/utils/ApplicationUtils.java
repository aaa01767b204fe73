package co.selrania.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Utilities about other applications.
 */
public class ApplicationUtils {

    /**
     * Opens the store page of the app with the given application id: in the Play Store app when
     * it is installed, else in the browser.
     */
    public static void openAppInPlayStore(Context context, String appId) {
        try {
            context.startActivity(storeIntent("market://details?id=" + appId));
        } catch (ActivityNotFoundException e) {
            context.startActivity(storeIntent("https://play.google.com/store/apps/details?id=" + appId));
        }
    }

    private static Intent storeIntent(String uri) {
        // A non-activity context needs a new task to start an activity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
