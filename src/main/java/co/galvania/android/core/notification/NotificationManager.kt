/*
 * Keeps the notification permission card in the feed in step with the permission. It also turns
 * push payloads into configured SpencerNotificationBuilder instances and mirrors push categories
 * onto Android notification channels. sync is a Completable, so nothing runs until it is
 * subscribed. createNotification only configures the builder; posting it is left to the caller,
 * for example through the showNotification extensions. Channel reconciliation needs API 26 and
 * otherwise only logs.
 */
package co.galvania.android.core.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.permission.PermissionManager
import co.galvania.android.core.permission.card.PermissionCard
import co.galvania.android.core.permission.card.PermissionCardConfig

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.push.model.PushCategory
import com.obravia.android.spencer.core.push.model.PushModel

import io.reactivex.Completable

class NotificationManager(
    private val ctx: Context,
    private val spencerConfig: SpencerConfig,
    private val permissionManager: PermissionManager,
    private val nativeFeedService: FeedService
) {
    /**
     * Cards are matched by the permission id "notification". Granting the permission removes all
     * of them, while lacking it adds a card only when none exists, so repeated syncs don't add a
     * second card.
     */
    fun sync() = Completable.fromAction {
        if (permissionManager.hasNotificationPermission(ctx)) {
            permissionManager.removePermissionCardsForPermissionId(nativeFeedService, "notification")
        } else {
            val existingCards = permissionManager.fetchPermissionCardsForPermissionId(nativeFeedService, "notification")
            if (existingCards.isEmpty()) {
                nativeFeedService.addCard(
                    PermissionCard(
                        PermissionCardConfig(
                            ctx.getString(R.string.core_notification_permissioncard_title),
                            ctx.getString(R.string.core_notification_permissioncard_description),
                            ctx.getString(R.string.core_notification_permissioncard_button),
                            "notification"
                        )
                    )
                )
            }
        }
    }

    fun createNotification(pushModel: PushModel): SpencerNotificationBuilder {
        val builder = SpencerNotificationBuilder(
            ctx,
            spencerConfig
        )

        // Without a uri the builder keeps its default dashboard path and gets no details param.
        pushModel.uri?.let {
            builder.uriBuilder.setUri(it)
            // Marks the link with the push-notification entry point value from
            // GenericAnalyticsEntryPoint.
            builder.uriBuilder.setParam("details", GenericAnalyticsEntryPoint.PUSH_NOTIFICATION.value)
        }
        builder.setContentTitle(pushModel.title)
        builder.setContentText(pushModel.body)
        builder.setAutoCancel(true)
        builder.setColor(ctx.getSupportColor(R.color.global_1))
        builder.setSmallIcon(R.drawable.ico_app_notification)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(pushModel.body))
        // Posts to the Spencer channel, which the showNotification extensions create if absent,
        // rather than to a push-category channel.
        builder.setChannelId("Spencer")

        return builder
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun updateAvailablePushCategories(pushCategories: List<PushCategory>) {
        // TargetApi only quiets lint; this runtime check is what keeps the channel APIs off older
        // devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ServiceProvider.get(LoggingService::class.java).log(this, "No registering notificaiton channels, api too low.")
            return
        }

        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager

        // Channels whose id is not a category name are deleted. Channels whose id is a category
        // name get that category's display name. Categories whose name is not an existing channel
        // group id are created as channels. This also deletes the Spencer channel unless a
        // category is named Spencer; the showNotification extensions recreate it the next time one
        // is posted.
        val newCategoryIds = pushCategories.map { it.name }
        val existingCategoryIds = notificationManager.notificationChannelGroups.map { it.id }
        val unusedNotificationChannels = notificationManager.notificationChannels.filter { it.id !in newCategoryIds }
        val newCategories = pushCategories.filter { it.name !in existingCategoryIds }
        val existingChannels = notificationManager.notificationChannels.filter { it.id in newCategoryIds }
        val newNotificationChannels = newCategories.map { createNotificationChannel(it) }

        unusedNotificationChannels.forEach {
            // Each delete is caught separately, so one failure is logged and the remaining
            // deletions still run.
            try {
                notificationManager.deleteNotificationChannel(it.id)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
            }
        }
        existingChannels.forEach {
            it.name = pushCategories.find { cat -> cat.name == it.id }?.displayName ?: it.name
        }
        newNotificationChannels.forEach {
            notificationManager.createNotificationChannel(it)
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(it: PushCategory): NotificationChannel {
        return NotificationChannel(it.name, it.displayName, pushcategoryToImportance(it))
    }

    /**
     * Returns IMPORTANCE_DEFAULT for every category.
     */
    private fun pushcategoryToImportance(it: PushCategory): Int {
        return android.app.NotificationManager.IMPORTANCE_DEFAULT
    }
}
