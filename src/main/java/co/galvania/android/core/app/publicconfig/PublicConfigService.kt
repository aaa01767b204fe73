/*
 * Holds the app's public configuration, starting from a stored or locally built value and
 * refreshing it from the network once per process run. getPublicConfigAsync fetches on the first
 * call, or whenever no config is held. A changed config is written to the key chain and compared
 * with the previous one in handleConfigDiff. If the identity section changed while a user is
 * logged in, authentication is cleared and an identity migration is fired.
 */
package co.galvania.android.core.app.publicconfig

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.app.publicconfig.models.ClientAuthMethod
import co.galvania.android.core.app.publicconfig.models.PublicConfig
import co.galvania.android.core.app.publicconfig.models.PublicIdentityClientIdsConfig
import co.galvania.android.core.app.publicconfig.models.PublicIdentityConfig
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.coreabstractions.StateAwareInstance
import co.galvania.android.core.module.lifecycle.LifeCycleManager

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.koin.core.KoinComponent
import org.koin.core.inject

class PublicConfigService constructor(
    val context: Context,
    val spencerConfig: SpencerConfig,
    val publicConfigKeyChain: PublicConfigKeyChain,
    val networkInterface: PublicConfigNetworkInterface
) : StateAwareInstance(), KoinComponent {

    /**
     * Set after the first fetch attempt, whether it succeeds or fails; together with a non-null
     * config it makes later calls skip the network.
     */
    internal var hasFetchedInRuntime = false
    private val userProvider: UserProvider by inject()
    private val lifeCycleManager: LifeCycleManager by inject()
    private val authenticator: Authenticator by inject()

    // Stored config first, otherwise a default built from the local issuer URI
    internal var config: PublicConfig? = if (publicConfigKeyChain.getConfig() != null) {
        publicConfigKeyChain.getConfig()
    } else if (spencerConfig.identity.issuerUri != null) {
        // Fallback when nothing is stored: the local issuer, client id "mobile-app", no redirect
        // URIs, secret auth and white label off.
        val issuerUri = spencerConfig.identity.issuerUri!!
        val redirectUri = emptyList<String>()
        val clientIdsConfig = PublicIdentityClientIdsConfig("mobile-app")
        val clientAuthMethod = ClientAuthMethod.SECRET.asString
        val allowWhiteLabel = false
        val identityConfig = PublicIdentityConfig(issuerUri, clientIdsConfig, redirectUri, clientAuthMethod, allowWhiteLabel)

        PublicConfig(identityConfig)
    } else {
        null
    }

    fun getPublicConfigAsync(): Deferred<PublicConfig> {
        return GlobalScope.async {
            if (config != null && hasFetchedInRuntime) {
                return@async config as PublicConfig
            }

            // blockingSubscribe suspends nothing; it blocks this coroutine's thread until the
            // Observable completes, so config is final by the return below.
            networkInterface
                .getPublicConfig()
                .subscribeOn(Schedulers.io())
                .map {
                    hasFetchedInRuntime = true

                    val prevConfig = config

                    ServiceProvider.get(LoggingService::class.java).log(this, "Fetched public config")

                    // Only a changed config is persisted and diffed; an equal one leaves the key
                    // chain untouched.
                    if (prevConfig != it) {
                        config = it
                        publicConfigKeyChain.writeConfig(it)
                        handleConfigDiff(prevConfig, it)
                    }
                }
                .onErrorResumeNext { throwable: Throwable ->
                    ServiceProvider.get(LoggingService::class.java).log(this, throwable)

                    // A failed fetch is logged and swallowed, so the preloaded or stored config is
                    // served without retrying.
                    hasFetchedInRuntime = true

                    Observable.empty<Unit>()
                }
                .blockingSubscribe({}, {}, {})

            // Throws only when there was no preloaded config and the fetch gave none; callers see
            // it on await.
            return@async config ?: throw Exception("Failed to fetch public config")
        }
    }

    private fun handleConfigDiff(prevConfig: PublicConfig?, newConfig: PublicConfig) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Configs are different")

        // With no previous config there is nothing to migrate from.
        if (prevConfig == null) {
            return
        }

        // Credentials are cleared before the migration event, so listeners never see the old
        // identity still signed in.
        if (!prevConfig.identity.isEqual(newConfig.identity) && userProvider.isLoggedIn) {
            ServiceProvider.get(LoggingService::class.java).log(this, "Migrating user to new identity config")
            authenticator.clear(true)

            lifeCycleManager.fireIdentityMigration()
        }
    }
}
