/*
 * Decides where a user goes after logging in, as the handler for the "core/postlogin" route. It
 * collects the permissions declared by every enabled module and keeps those the current activity
 * does not yet hold. With none missing, it navigates to "core/home". Otherwise it opens the
 * permission intake screen.
 */
package co.galvania.android.core.onboarding.postlogin

import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.permission.intake.PermissionIntakeActivity
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.navigation.route.Route
import com.obravia.android.spencer.core.navigation.route.RouteOptions
import org.koin.core.KoinComponent

class PostLoginDestination(
        val moduleManager: ModuleManager,
        val spencerUriBuilder: SpencerUriBuilder
): KoinComponent {

    private val rootScope = getKoin().rootScope

    /**
     * Resolved from the Koin root scope on first use, not when the object is built.
     */
    private val routeManager: RouteManager by lazy { rootScope.get<RouteManager>() }

    @Route(url = DESTINATION_POST_LOGIN)
    fun onPostLogin(options: RouteOptions): Boolean {
        // Without an activity nothing can be launched, so the route reports false.
        val coreActivity = options.coreActivity ?: return false

        val permissions = moduleManager.enabledModules
                .mapNotNull { it.permissions }
                .flatten()
                .filter { !it.hasPermission(coreActivity) }

        return if (permissions.isEmpty()) {
            routeManager.navigate(options.coreActivity!!, spencerUriBuilder.clear().setPath("core/home").build())
        } else {
            coreActivity.startActivity(PermissionIntakeActivity.create(coreActivity))
            // Finishes this activity and those below it in the task with the same affinity, so the
            // intake screen starts with none of them behind it.
            coreActivity.finishAffinity()
            true
        }
    }

    companion object {
        const val DESTINATION_POST_LOGIN = "core/postlogin"
    }
}
