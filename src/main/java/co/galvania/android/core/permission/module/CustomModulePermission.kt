/*
 * Wraps a permission whose request and check are supplied as lambdas rather than going through the
 * runtime-permission API. Each interface call runs the stored lambda with the passed activity as
 * its receiver.
 */
package co.galvania.android.core.permission.module

import android.app.Activity

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import co.galvania.android.core.app.CoreActivity

import io.reactivex.Observable

class CustomModulePermission(
    override val permissionId: String,
    @DrawableRes override val iconResourceId: Int,
    @StringRes override val titleResourceId: Int,
    @StringRes override val descriptionResourceId: Int,
    val generatePermissionCall : CoreActivity.() -> Observable<Boolean>,
    val hasPermission : Activity.() -> Boolean,
    @StringRes override val turnOnResourceId: Int
) : IModulePermission {
    override fun openPermission(act: CoreActivity): Observable<Boolean> = generatePermissionCall.invoke(act)
    /**
     * Inside this function, hasPermission names the lambda property rather than the function, so
     * the call invokes the stored check and does not recurse.
     */
    override fun hasPermission(act: Activity): Boolean = hasPermission.invoke(act)
}
