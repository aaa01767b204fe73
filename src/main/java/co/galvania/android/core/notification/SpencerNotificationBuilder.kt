package co.galvania.android.core.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import co.selrania.android.utils.uri.UriBuilder
import co.galvania.android.core.app.EntryActivity

import com.obravia.android.spencer.core.config.SpencerConfig

class SpencerNotificationBuilder(context: Context, spencerConfig: SpencerConfig) : NotificationCompat.Builder(context) {
    /**
     * Defaults to the dashboard, which EntryActivity opens as home. Callers change it before build.
     */
    var uriBuilder: UriBuilder = UriBuilder
        .Builder(SpencerConfig.getRoutingScheme(context))
        .setPath("dashboard")

    /**
     * The content intent is built here so it reflects uriBuilder as it is at build time.
     */
    override fun build(): Notification {
        val entryIntent = EntryActivity.createIntent(mContext, uriBuilder.build())

        // Adds EntryActivity's parent stack for back navigation. The request code follows the uri, so
        // each notification keeps its own extras.
        val resultPendingIntent = TaskStackBuilder.create(mContext).run {
            addNextIntentWithParentStack(entryIntent)
            getPendingIntent(uriBuilder.build().hashCode(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        setContentIntent(resultPendingIntent)

        return super.build()
    }
}
