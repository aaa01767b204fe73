/*
 * Takes the user through each permission that enabled modules report as not granted, one pager
 * page per permission, then navigates to the core/home path. Fragments read their permission back
 * by page index, and their buttons call turnOnPermission or skipPermission. onResume rechecks the
 * page shown, and every route forward goes through moveToNextPermission.
 */
package co.galvania.android.core.permission.intake

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.permission.module.IModulePermission
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.koin.android.ext.android.inject

/**
 *  This activity is responsible for handling missing or required permission.
 */
class PermissionIntakeActivity : CoreActivity() {

    companion object IntentFactory {
        fun create(context: Context): Intent {
            return Intent(context, PermissionIntakeActivity::class.java)
        }
    }

    /**
     * Stays empty until loadPermissions runs, so lookups made before then return null.
     */
    private var permissions: List<IModulePermission> = emptyList()

    val spencerCoreAnalytics : SpencerCoreAnalytics by inject()
    val moduleManager : ModuleManager by inject()
    val routeManager : RouteManager by inject()
    val spencerUriBuilder : SpencerUriBuilder by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permission_intake_activity)
        loadData()
    }

    private fun loadData() {
        // check all enabled modules for a list of missing permissions
        val missingPermissions = moduleManager.enabledModules
                .mapNotNull { it.permissions }
                .flatMap { it }
                .filter{ !it.hasPermission(this) }

        // With nothing missing, no adapter is set and the home route opens at once.
        if (missingPermissions.isEmpty()) {
            openDashboard()
        } else {
            loadPermissions(missingPermissions)
        }
    }

    private fun loadPermissions(permissions: List<IModulePermission>) {
        this.permissions = permissions
        findViewById<ViewPager>(R.id.pager).adapter = PermissionIntakeFragmentAdapter(permissions, supportFragmentManager)
    }

    /**
     * With 2 permissions, pos 2 or -1 returns null, which fragments treat as nothing to show.
     */
    fun getPermissionForIndex(pos: Int) : IModulePermission? {
        if (pos >= 0 && pos < permissions.size) return permissions[pos]
        else return null
    }

    fun turnOnPermission(permission: IModulePermission) {
        // Advances only when the emitted result is true; false leaves the same page shown, and
        // errors are only logged.
        permission.openPermission(this).subscribe({
            if (it) moveToNextPermission()
        }, {
            ServiceProvider.get(LoggingService::class.java).log(this, it)
        }, {})
    }

    /**
     * The argument is unused; skipping just advances the way a grant would.
     */
    fun skipPermission(permission: IModulePermission) {
        moveToNextPermission()
    }



    private fun moveToNextPermission() {
        val pager = findViewById<ViewPager>(R.id.pager)
        // With 3 pages, items 0 and 1 advance; from item 2, the last, the home route opens
        // instead.
        if (pager.currentItem < pager.adapter!!.count - 1) {
            pager.currentItem++
        } else {
            openDashboard()
        }
    }

    private fun openDashboard() {
            routeManager.navigate(this, spencerUriBuilder.clear().setPath("core/home").build())
    }

    override fun onResume() {
        super.onResume()
        // check if the current permission is met
        val allowedPermissions = permissions.toMutableList()
        // Catches a grant made outside the app, such as in system settings, while this screen was
        // paused; before any permissions load, getOrNull yields null and nothing moves.
        if (allowedPermissions.getOrNull(findViewById<ViewPager>(R.id.pager).currentItem)?.hasPermission(this) == true) {
            moveToNextPermission()
        }
    }

    override fun getScreenName(): String? {
        return null
    }
}
