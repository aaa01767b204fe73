/*
 * Holds the app's parsed configuration as groups of immutable settings (API, identity, app
 * features, analytics, push) and derives values that depend on the environment. The environment is
 * read from the application context's environment string and mapped to the ENVIRONMENT enum. The
 * routing scheme and the push application id are both chosen from that enum. After trimming, any
 * string other than the three known names maps to UNKNOWN, which getRoutingScheme rejects and
 * useNotifications treats as off.
 */
package com.obravia.android.spencer.core.config

import android.content.Context

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.ApplicationController

import com.obravia.android.spencer.core.language.LocaleManager

class SpencerConfig(
    val rawConfig: SpencerConfigRaw,
    val api: ApiConfig,
    val identity: IdentityConfig,
    val app: AppConfig,
    val analytics: AnalyticsConfig,
    val pushNotifications: PushConfig,
    val moduleOrder: List<String>?
) {

    companion object {
        @JvmStatic
        fun parseEnvironment(context: Context?): ENVIRONMENT {
            // A null context, or an application context that is not an ApplicationController,
            // falls through to the fallback string, which matches no known name and so yields
            // UNKNOWN.
            val applicationContext: ApplicationController? = context?.applicationContext as? ApplicationController
            return parseEnvironment(applicationContext?.environment ?: "")
        }

        @JvmStatic
        private fun parseEnvironment(environment: String): ENVIRONMENT {
            // Matching is exact after trimming, so " prod " gives PROD while "Prod" gives UNKNOWN.
            return when (environment.trim()) {
                "stag" -> ENVIRONMENT.STAG
                "demo" -> ENVIRONMENT.DEMO
                "prod" -> ENVIRONMENT.PROD
                else -> ENVIRONMENT.UNKNOWN
            }
        }

        @JvmStatic
        fun getRoutingScheme(context: Context): String {

            // For example, an environment string of "demo" resolves to DEMO and returns the demo
            // routing scheme resource.
            return when (parseEnvironment(context)) {
                ENVIRONMENT.STAG -> context.getString(R.string.client_routing_scheme_stag)
                ENVIRONMENT.DEMO -> context.getString(R.string.client_routing_scheme_demo)
                ENVIRONMENT.PROD -> context.getString(R.string.client_routing_scheme_prod)
                // UNKNOWN has no routing scheme, so callers must only ask for one when the build
                // reports a known environment.
                ENVIRONMENT.UNKNOWN -> throw IllegalStateException("Unknown build this build type")
            }
        }
    }

    enum class ENVIRONMENT(val asString: String) {
        STAG("stag"), DEMO("demo"), PROD("prod"), UNKNOWN("")
    }

    class ApiConfig(
        val baseUrl: String,
        val defaultTimeOutInterval: Long,
        val requestLongerThenExpectedTime: Int
    )

    class IdentityConfig(
        val clientSecret: String?,
        val issuerUri: String?
    )

    class AppConfig(
        val company: Company,
        val general: General,
        val localization: Localization,
        val privacyPolicy: PrivacyPolicy,
        val info: Info,
        val profile: Profile,
        val cardsByTheBackend: CardsByTheBackend?,
    ) {
        class Company(val name: String, val id: String?)
        class General(
            val appUpdaterEnabled: Boolean,
            val showClientLogoInMenu: Boolean,
            val useApiSearch: Boolean
        )
        class Localization(
            val supportedLocaleIdentifiers: List<String>,
            val phoneFormattingRegion: String
        )
        class PrivacyPolicy(
            val type: String,
            val version: String
        ) {
            /**
             * The URL is built on each call from the customer id and the language of the locale
             * manager's preferred locale, so a locale change is picked up without rebuilding the
             * config.
             */
            fun getPolicyUrl(customerId: String?, localeManager: LocaleManager): String {
                return "http://vendor.example/download/${customerId}/privacy-${localeManager.fetchPreferredLocale().language}"
            }
        }
        class Info {
            fun getFaqUrl(customerId: String?): String {
                return "https://vendor-app.example/${customerId}/help"
            }
        }
        class Profile(
            val canEditProfile: Boolean,
            val canEditProfilePicture: Boolean,
            val canUpdateCurrentSite: Boolean,
            val canUpdateDefaultSite: Boolean,
            val showUserDetailFromProfile: Boolean,
            val showUserDetailFaq: Boolean,
            val hideCurrentSiteFromUserDetail: Boolean
        )

        data class CardsByTheBackend(
            val getStreamsAppId: String?,
            val getStreamApiKey: String?
        )
    }

    class AnalyticsConfig(
        val googleAnalyticsId: String = "",
        val userSalt: String = ""
    )

    class PushConfig(
        val cognitoIdenityPoolId: String,
        val applicationNamePrefix: String,
        val arnPrefix: String
    ) {
        private var uses_notifications = true
        fun useNotifications(environment: ENVIRONMENT): Boolean {
            // All three conditions must hold: the private flag, a known environment and a
            // non-empty SNS application id.
            return uses_notifications && environment != ENVIRONMENT.UNKNOWN && !getSnsApplicationId(environment).isNullOrEmpty()
        }
        /**
         * Builds the SNS application id as "prefix-platform-environment".
         */
        fun getSnsApplicationId(environment: ENVIRONMENT): String {
            // The middle part of the id depends on the mobile-services host mode. For example,
            // prefix "myapp" with PROD in the normal mode joins to "myapp-android-prod".
            val prefix = if (MSCore.getServicesHostMode() == MSHostMode.HUAWEI_HMS) "huawei" else "android"
            return listOf(this.applicationNamePrefix, prefix, environment.asString).joinToString("-")
        }
    }
}
