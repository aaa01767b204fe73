package host

import android.app.AppComponentFactory
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * As on a device, a receiver of the manifest is made when a broadcast reaches it, once the app
 * runs: Robolectric would make them all before the application's onCreate (robolectric.properties
 * names this shadow for every test).
 */
@Implements(AppComponentFactory::class)
class ReceiverOnDelivery {
    @Implementation
    fun instantiateReceiver(cl: ClassLoader, className: String, intent: Intent?): BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) =
                (cl.loadClass(className).getDeclaredConstructor().newInstance() as BroadcastReceiver)
                    .onReceive(context, intent)
        }
}
