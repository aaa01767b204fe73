/*
 * Declares the callbacks a module implements to be told of app-wide events: launch and update,
 * login and logout, push delivery, foreground and background switches, language and connectivity
 * changes, and received user info.
 */
package co.galvania.android.core.module.lifecycle

import co.galvania.android.core.connectivity.ConnectivityUpdate
import co.galvania.android.core.version.models.AppVersionUpdateModel
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

interface ILifeCycleEventListener {
    fun onAppLaunch()
    fun onAppUpdate(versionData: AppVersionUpdateModel)
    fun onLogin(isNewUser: Boolean)
    fun onLogout()
    fun onPushReceived(push: PushModel): Boolean
    fun onForeground()
    fun onBackground()
    fun onLanguageChanged(newLanguage: String)
    fun onConnectivityUpdate(update: ConnectivityUpdate)
    fun onUserInfoReceived(user: SpencerUser)
}
