/*
 * Keeps an AppAuth AuthState in memory and mirrors it into SharedPreferences as JSON under a
 * single key. The constructor restores any saved state. Both updateState overloads fold a response
 * into the current state, creating one from the service configuration when none exists, write it
 * out and then cache it. setState changes only the in-memory copy, and clear wipes the whole
 * preferences file.
 */
package co.galvania.android.core.authentication.authenticator

import android.content.SharedPreferences

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenResponse

class SPAuthenticatorStorage(private val storage: SharedPreferences) : AuthenticatorStorage {
    private var state: AuthState? = null

    init {
        // Load the state from shared preferences if we have any
        val serializedAuthState = storage.getString(KEY_STATE, null)
        if (serializedAuthState != null) {
            this.state = AuthState.jsonDeserialize(serializedAuthState)
        } else {
            this.state = null
        }
    }

    override fun updateState(
        authResponse: AuthorizationResponse?,
        authException: AuthorizationException?,
        serviceConfiguration: AuthorizationServiceConfiguration
    ) {
        var newState = state

        if (newState == null) {
            // The first update after an empty or cleared store starts a fresh state bound to the
            // given configuration, and later calls ignore serviceConfiguration.
            newState = AuthState(serviceConfiguration)
        }

        newState.update(authResponse, authException)
        // The synchronous commit runs before the field is assigned, so the stored copy is saved
        // before the cache changes.
        writeState(newState)
        this.state = newState
        ServiceProvider.get(LoggingService::class.java).log(newState, "updated auth response")
    }

    override fun updateState(
        tokenResponse: TokenResponse?,
        authException: AuthorizationException?,
        serviceConfiguration: AuthorizationServiceConfiguration
    ) {
        var newState = state

        if (newState == null) {
            newState = AuthState(serviceConfiguration)
        }

        // Same flow as the authorization overload, but it folds in a token response.
        newState.update(tokenResponse, authException)
        writeState(newState)
        this.state = newState
        ServiceProvider.get(LoggingService::class.java).log(newState, "updated token response")
    }

    override fun getState(): AuthState? {
        return this.state
    }

    override fun setState(state: AuthState?) {
        // Not persisted, so a restart reloads the last written state rather than this one.
        this.state = state
    }

    override fun clear(keepState: Boolean) {
        ServiceProvider.get(LoggingService::class.java).log(this, "clear storage")
        // With keepState true, the cached state survives in memory while preferences are wiped,
        // and it lasts until the process ends or the next update writes it again.
        if (!keepState) this.state = null
        val editor = storage.edit()
        // Removes every key in this preferences file, not only auth_state.
        editor.clear()
        editor.commit()
    }

    private fun writeState(newState: AuthState) {
        val editor = storage.edit()
        editor.putString(KEY_STATE, newState.jsonSerializeString())
        editor.commit()
    }

    companion object {
        private const val KEY_STATE = "auth_state"
    }

}
