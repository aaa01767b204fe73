/*
 * Backs a permission with the Android runtime-permission system, with permissionId used directly
 * as the platform permission name for both requesting and checking.
 */
package co.galvania.android.core.permission.module

import android.app.Activity
import android.content.pm.PackageManager

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import co.galvania.android.core.app.CoreActivity

import io.reactivex.Observable

class ModulePermission(
    override val permissionId: String,
    @DrawableRes override val iconResourceId: Int,
    @StringRes override val titleResourceId: Int,
    @StringRes override val descriptionResourceId: Int,
    @StringRes override val turnOnResourceId: Int) : IModulePermission {
    /**
     * Delegates the request to the activity's rxPermissions() for this one permission name; the
     * emitted Boolean is the grant result.
     */
    override fun openPermission(act: CoreActivity): Observable<Boolean> = act.rxPermissions().request(permissionId)
    /**
     * Checks the current grant state without prompting, and any result other than
     * PERMISSION_GRANTED counts as not granted.
     */
    override fun hasPermission(act: Activity): Boolean =
        ContextCompat.checkSelfPermission(act, permissionId) == PackageManager.PERMISSION_GRANTED
}
