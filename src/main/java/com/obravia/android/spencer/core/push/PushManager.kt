/*
 * Routes incoming remote messages and manages the push categories the user sees. onPushReceived
 * sorts each message into a notification or silent data. Notifications go to the enabled module
 * named by the link's host, or else become a generic notification. Silent data can trigger a
 * forced config update. getVisiblePushCategories registers, fetches and filters categories, then
 * stores them in private preferences. Without notification permission it disables every enabled
 * category instead, and cleanup tears down the token, the stored categories and the service state.
 */
package com.obravia.android.spencer.core.push

import android.content.Context
import android.net.Uri

import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.app.ApplicationController
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.notification.NotificationManager
import co.galvania.android.core.notification.showNotification
import co.galvania.android.core.permission.PermissionManager

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.push.firebase.SPTokenManager
import com.obravia.android.spencer.core.push.model.PushCategory
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.push.model.SpencerSilentDataModel
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser

import io.reactivex.Completable
import io.reactivex.Observable

import retrofit2.Response

class PushManager @JvmOverloads constructor(
    private val context: Context,
    private val moduleManager: ModuleManager,
    private val pushService: IPushService,
    private val notificationManager: NotificationManager,
    private val spencerConfig: SpencerConfig,
    private val userProvider: UserProvider,
    private val permissionManager: PermissionManager,
    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel>? = null
) {
    companion object {
        private const val NAME_PUSH_CATEGORIES = "core_pref_pushes"
        private const val KEY_KNOWN_CATEGORIES = "KNOWN_CATEGORIES"

        /**
         * Builds a PushModel from the message's data map; a title and a body are required.
         * @return a PushModel instance if data contained a title and a body or null if not.
         */
        @JvmStatic
        fun parseRemoteMessage(message: IMSRemoteMessage?): PushModel? {
            // A null message or a null data map yields null before any field is read.
            val data = message?.data ?: return null
            val title = data["title"]
            val body = data["body"]

            // Title and body must both be non-blank; for example, a title of "  " rejects the
            // message even when a body is present.
            if (title.isNullOrBlank() || body.isNullOrBlank()) {
                return null
            }

            // Make sure values are not null
            val filteredData = data.mapNotNull { (k, v) ->
                Pair(k, v ?: return@mapNotNull null)
            }.toMap()

            // Entries with null values were dropped above, so the model's map keeps only non-null
            // values, including title and body themselves.
            return PushModel(title, body, filteredData)
        }

        @JvmStatic
        fun IMSRemoteMessage.spencerRemoteMessage(): SpencerRemoteMessage {
            return if (isDataMessage) {
                SpencerRemoteMessage.SpencerSilentData(this)
            } else {
                SpencerRemoteMessage.SpencerNotification(this)
            }
        }

        /**
         * True only when "data" is present and "body" is absent; for example, {data, title} is
         * silent data, while {data, body} is still a notification.
         */
        private val IMSRemoteMessage.isDataMessage: Boolean
            get() = data.containsKey("data") && !data.containsKey("body")

        sealed class SpencerRemoteMessage(
            val message: IMSRemoteMessage
        ) {
            class SpencerNotification(message: IMSRemoteMessage) : SpencerRemoteMessage(message)
            class SpencerSilentData(message: IMSRemoteMessage) : SpencerRemoteMessage(message)
        }
    }

    /**
     * Keeps received messages in memory only when the application's buildType is "debug" or
     * "demo". In other builds, or when the application context is not an ApplicationController,
     * nothing is stored.
     */
    object SavedPushesDev {
        private val receivedPushes = mutableListOf<IMSRemoteMessage>()

        @JvmStatic
        fun getSavedPushes(): List<IMSRemoteMessage> = receivedPushes

        @JvmStatic
        internal fun savePush(context: Context, message: IMSRemoteMessage) {
            val buildType = (context.applicationContext as? ApplicationController)?.buildType
            if (buildType == "debug" || buildType == "demo") {
                receivedPushes += message
            }
        }
    }

    /**
     * Checks run in order. Logged out returns an error, and missing notification permission
     * unsubscribes everything. Notifications disabled for the parsed environment emit an empty
     * list, and only after these does the backend path run.
     */
    fun getVisiblePushCategories(): Observable<List<PushCategory>> {
        if (!userProvider.isLoggedIn) return Observable.error(Exception("User not logged in"))

        if (!permissionManager.hasNotificationPermission(context)) {
            // The unsubscribed categories are collected into one list and filtered like the normal
            // path, but notificationManager is not updated on this path.
            return unsubscribeAll().toList().toObservable().map { filterInvalidCategories(it) }
        }

        return if (!spencerConfig.pushNotifications.useNotifications(
                SpencerConfig.parseEnvironment(context)
            )
        ) {
            Observable.just(emptyList())
        } else {
            // firstOrError takes the first register emission and fails if registration completes
            // empty; categories are fetched only after it.
            pushService.requestRegister()
                .firstOrError()
                .flatMap { pushService.fetchCategories() }
                .map { filterInvalidCategories(it) }
                .doOnSuccess { categories ->
                    ServiceProvider.get(LoggingService::class.java).log(
                        this,
                        "Valid categories count: ${categories.size}"
                    )
                    // The notification manager and the stored known categories both receive the
                    // filtered list, not the raw backend list.
                    notificationManager.updateAvailablePushCategories(categories)
                }
                .doOnSuccess { categories -> saveKnownPushCategories(categories) }
                .toObservable()
        }
    }

    private fun unsubscribeAll(): Observable<PushCategory> {
        // Known categories are reset to empty at call time, before the fetch, so they stay cleared
        // even if the fetch or an update fails.
        saveKnownPushCategories(emptyList())
        return pushService
            .fetchCategories()
            .toObservable()
            .flatMapIterable { it }
            .flatMap { pushCategory ->
                if (pushCategory.isEnabled) {
                    ServiceProvider.get(LoggingService::class.java).log(
                        this,
                        "Notification permission disabled, push category was subscribed. unsubscribing"
                    )
                    // Each enabled category is disabled on the backend, and isEnabled is flipped
                    // locally only once the response arrives; a failed update errors the whole
                    // stream.
                    pushService.updateNotification(pushCategory, false).map {
                        pushCategory.isEnabled = false
                        pushCategory
                    }
                } else {
                    Observable.just(pushCategory)
                }
            }
    }

    /**
     * Removes only FUNCTIONALITY categories that no enabled module claims; categories of other
     * types always pass.
     */
    private fun filterInvalidCategories(categories: List<PushCategory>): List<PushCategory> {
        return categories.filterNot { category ->
            category.type == PushCategory.Type.FUNCTIONALITY && !moduleWillHandle(category)
        }
    }

    private fun moduleWillHandle(pushCategory: PushCategory): Boolean {
        // An enabled module must have a moduleName equal to the category's module and list the
        // category's name in supportedPushCategoryNames. For example, module "a" with name "b"
        // needs module "a" to list "b". No matching module, or a null list, gives false.
        return moduleManager.enabledModules
            .find { pushCategory.module == it.moduleName }
            ?.let { it.supportedPushCategoryNames?.any { name -> name == pushCategory.name } }
            ?: false
    }

    private fun unRegisterFromFCM() {
        // The token deletion runs without being waited on. Its errors are logged and replaced with
        // completion, and the subscription is not kept.
        SPTokenManager
            .deleteToken(context)
            .onErrorResumeNext {
                ServiceProvider.get(LoggingService::class.java).log(this, it)
                Completable.complete()
            }
            .subscribe()
    }

    fun updatePushCategory(category: PushCategory, enableState: Boolean): Observable<Response<Void>> {
        return pushService.updateNotification(category, enableState)
    }

    private fun saveKnownPushCategories(categories: List<PushCategory>) {
        // The inner apply is Kotlin's scope function; the outer Editor.apply() writes the list
        // serialized by GsonParser asynchronously.
        context.getSharedPreferences(NAME_PUSH_CATEGORIES, Context.MODE_PRIVATE).edit().apply {
            putString(KEY_KNOWN_CATEGORIES, GsonParser.get().GsonDataToString(categories))
        }.apply()
    }

    fun onPushReceived(message: IMSRemoteMessage) {
        ServiceProvider.get(LoggingService::class.java).log(this, "LOGGING REMOTE MESSAGE!")
        ServiceProvider.get(LoggingService::class.java).log(this, message)
        SavedPushesDev.savePush(context, message)

        when (val spencerRemoteMessage = message.spencerRemoteMessage()) {
            is SpencerRemoteMessage.SpencerNotification -> {
                val parsedPushMessage = parseRemoteMessage(spencerRemoteMessage.message)

                if (parsedPushMessage != null) {
                    onPushModelReceived(parsedPushMessage)
                } else {
                    ServiceProvider.get(LoggingService::class.java)
                        .log(this, "Parsed Push message is null.")
                }
            }
            is SpencerRemoteMessage.SpencerSilentData -> {
                val silentDataModel = SpencerSilentDataModel
                    .fromMessage(spencerRemoteMessage.message)

                // A silent message whose model cannot be built is dropped without a log entry.
                if (silentDataModel != null) {
                    silentDataHandling(silentDataModel)
                }
            }
        }
    }

    private fun onPushModelReceived(model: PushModel) {
        ServiceProvider.get(LoggingService::class.java).log(this, model)

        // Notifications are discarded while logged out, but silent data reaches silentDataHandling
        // regardless of login state.
        if (!userProvider.isLoggedIn) {
            ServiceProvider.get(LoggingService::class.java)
                .log(this, "User  is nog logged in, discard push")
            return
        }
        // if no url found -> generic handling, else module handling
        val pushLink = model.uri
        // A link whose host matches no enabled module, or whose module returns false, falls back
        // to a generic notification; for example, host "wallet" goes only to a module named
        // "wallet".
        if (pushLink != null) {
            if (moduleHandling(pushLink, model)) {
                ServiceProvider.get(LoggingService::class.java).log(
                    this,
                    "Push handled for $pushLink."
                )
            } else {
                ServiceProvider.get(LoggingService::class.java)
                    .log(this, "Push not handled for $pushLink")
                genericHandling(model)
            }
        } else {
            genericHandling(model)
        }
    }

    private fun moduleHandling(uri: Uri, model: PushModel): Boolean =
        moduleManager.enabledModules
            .find { uri.host == it.moduleName }
            ?.onPushReceived(model) ?: false

    private fun genericHandling(model: PushModel) {
        ServiceProvider.get(LoggingService::class.java).log(this, "generating generic notification.")
        showGenericNotification(model)
    }

    private fun silentDataHandling(message: SpencerSilentDataModel) {
        if (message.forceConfigUpdate) {
            aggregatedConfig?.forceConfigUpdate()
        }
    }

    private fun showGenericNotification(pushNotification: PushModel) {
        // The model's hashCode is passed to showNotification as its id.
        notificationManager.createNotification(pushNotification).showNotification(
            pushNotification.hashCode()
        )
    }

    fun cleanup() {
        // Token deletion is started but not waited on, then the stored categories are cleared and
        // the service cleans up its own state.
        unRegisterFromFCM()
        context.getSharedPreferences(NAME_PUSH_CATEGORIES, Context.MODE_PRIVATE).edit().clear()
            .apply()
        pushService.cleanup()
    }
}
