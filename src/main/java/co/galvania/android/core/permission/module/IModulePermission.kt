/*
 * Describes one permission as shown to the user: its icon, title, description and turn-on label
 * resources and an id, plus a synchronous grant check and an Observable request.
 */
package co.galvania.android.core.permission.module

import android.app.Activity

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import co.galvania.android.core.app.CoreActivity

import io.reactivex.Observable

interface IModulePermission {
    @get:DrawableRes val iconResourceId: Int
    val permissionId : String
    @get:StringRes val titleResourceId: Int
    @get:StringRes val descriptionResourceId: Int
    @get:StringRes val turnOnResourceId: Int
    fun hasPermission(act: Activity) : Boolean
    /**
     * The Observable is expected to emit whether the permission ended up granted.
     */
    fun openPermission(act: CoreActivity): Observable<Boolean>
}
