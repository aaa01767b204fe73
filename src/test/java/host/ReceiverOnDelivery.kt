package host

import android.app.AppComponentFactory
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * As on a device, a receiver of the manifest is made when a broadcast reaches it, once the app
 * runs: Robolectric would make them all before the application's onCreate (robolectric.properties
 * names this shadow for every test). A broadcast that names a receiver's class (as Firebase's own
 * to its receiver) reaches that receiver too, once [receiversByName] has run with the app.
 */
@Implements(AppComponentFactory::class)
class ReceiverOnDelivery {
    @Implementation
    fun instantiateReceiver(cl: ClassLoader, className: String, intent: Intent?): BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val receiver = cl.loadClass(className).getDeclaredConstructor().newInstance() as BroadcastReceiver
                // the app's receiver owns the delivery: one that goes async finishes it later itself
                BroadcastReceiver::class.java.getMethod("setPendingResult", BroadcastReceiver.PendingResult::class.java)
                    .invoke(receiver, goAsync())
                receiver.onReceive(context, intent)
                receiver.pendingResult?.finish()
            }
        }
}

/** The manifest's receivers, made once the app runs, for the broadcasts that name their class. */
fun receiversByName(app: Application) =
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_RECEIVERS).receivers?.forEach {
        val receiver = Class.forName(it.name).getDeclaredConstructor().newInstance() as BroadcastReceiver
        app.registerReceiver(receiver, IntentFilter(), null, null, Context.RECEIVER_NOT_EXPORTED)
    }
