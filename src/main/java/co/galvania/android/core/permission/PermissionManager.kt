/*
 * Checks and requests app permissions, opens the system notification settings, and finds or
 * removes feed cards of type card_permission whose parsed config names a given permission.
 * Requests go first to permissions declared by the ModuleManager's enabled modules, taking the
 * first match, and otherwise fall to the activity's RxPermissions. The card methods share one
 * filter: fetching builds a fresh list, which removal then walks. Companion helpers need no
 * instance.
 */
package co.galvania.android.core.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.permission.card.PermissionCardConfig
import co.galvania.android.core.permission.module.IModulePermission

import com.obravia.android.spencer.core.data.card.view.DbCard
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable

class PermissionManager constructor(private val moduleManager: ModuleManager) {

    fun hasNotificationPermission(ctx: Context): Boolean {
        return NotificationManagerCompat.from(ctx).areNotificationsEnabled()
    }
    
    fun hasLocationPermission(ctx: Context): Boolean {
        // 0 is PackageManager.PERMISSION_GRANTED; only fine location is checked, so a coarse-only
        // grant returns false.
        return ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == 0
    }
    
    fun openNotificationSettings(activity: Activity) {
        val intent = Intent()
        // Up to API 25 the app details page is opened via a package URI; from API 26 the per-app
        // notification screen takes the package as an extra, so every level is covered.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName())
        }
        // A failed launch is logged and swallowed, so callers get no signal.
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        }
    }
    
    fun removePermissionCardsForPermissionId(feedservice: FeedService, permissionId: String) {
        // Walks a fresh list from fetchPermissionCardsForPermissionId, so removing cards from the
        // feed does not change the list being iterated.
        for (card: DbCard<*> in fetchPermissionCardsForPermissionId(feedservice, permissionId)) {
            feedservice.removeCard(card)
        }
    }
    
    fun fetchPermissionCardsForPermissionId(feedservice: FeedService, permissionId: String): List<DbCard<*>> {
        val immutableFeedCards = feedservice.getImmutableFeedCards()
        val permissionCards = ArrayList<DbCard<*>>()
        for (card: DbCard<*> in immutableFeedCards) {
            if (card.type == "card_permission") {
                permissionCards.add(card)
            }
        }
        val matchingCards = ArrayList<DbCard<*>>()
        for (card: DbCard<*> in permissionCards) {
            // A null config or one of another type gives a null permissionType, which never equals
            // the non-null permissionId, so that card is dropped.
            val config: PermissionCardConfig? = card.parsedConfig as? PermissionCardConfig
            if (config?.permissionType == permissionId) {
                matchingCards.add(card)
            }
        }
        return matchingCards
    }
    
    fun findPermissionById(type: String): List<IModulePermission> {
        val enabledModules = moduleManager.enabledModules
        val allPermissions = ArrayList<IModulePermission>()
        for (module: AbstractModule in enabledModules) {
            // A module with null permissions adds nothing; matches keep module order, and
            // duplicates across modules are all returned.
            val list: List<IModulePermission> = module.permissions ?: emptyList()
            allPermissions.addAll(list)
        }
        val matchingPermissions = ArrayList<IModulePermission>()
        for (permission in allPermissions) {
            if (permission.permissionId == type) matchingPermissions.add(permission)
        }
        return matchingPermissions
    }
    
    // Falls back to a plain runtime permission request when no module handles the permission.
    fun requestPermissionById(permissionType: String, coreActivity: CoreActivity): Observable<Boolean> {
        // If the first match's openPermission returns null, the plain request still runs, with
        // permissionType used as the Android permission name.
        val modulePermission: IModulePermission? = findPermissionById(permissionType).firstOrNull()
        val openPermission: Observable<Boolean>? = modulePermission?.openPermission(coreActivity)
        return openPermission ?: coreActivity.rxPermissions().request(permissionType)
    }
    
    companion object {
        @JvmStatic
        fun hasPermission(context: Context, permissionId: String): Boolean {
            return ActivityCompat.checkSelfPermission(context, permissionId) == 0
        }
        
        @JvmStatic
        fun requestPermission(context: Context?, permissionType: String): Observable<Boolean> {
            val coreActivity: CoreActivity? = context?.asCoreActivity()
            val permissions: RxPermissions? = coreActivity?.rxPermissions()
            // A null context, or one yielding no CoreActivity, gives a single false, as if denied.
            return permissions?.request(permissionType) ?: Observable.just(false)
        }
    }
}
