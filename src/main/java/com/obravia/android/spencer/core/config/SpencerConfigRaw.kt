/*
 * Holds configuration values under snake_case property names, grouped into nested raw classes, and
 * turns them into a SpencerConfig through toSpencerConfig. The lateinit sections and their
 * lateinit fields must all be assigned before that call, because reading any of them unassigned
 * throws UninitializedPropertyAccessException. Nullable values are either forwarded as they are
 * or, for analytics, replaced with empty strings. The resulting SpencerConfig also keeps a
 * reference to this raw object.
 */
package com.obravia.android.spencer.core.config

import com.obravia.android.spencer.core.config.SpencerConfig.AnalyticsConfig
import com.obravia.android.spencer.core.config.SpencerConfig.ApiConfig
import com.obravia.android.spencer.core.config.SpencerConfig.AppConfig
import com.obravia.android.spencer.core.config.SpencerConfig.IdentityConfig
import com.obravia.android.spencer.core.config.SpencerConfig.PushConfig

class SpencerConfigRaw {
    /**
     * Stays null unless assigned and is handed to SpencerConfig unchanged.
     */
    private var modules: List<String>? = null
    /**
     * Each lateinit section below is read in toSpencerConfig, so every one must be assigned before
     * that call.
     */
    private lateinit var api: ApiConfigRaw
    private lateinit var identity_v2: IdentityConfigRaw
    private lateinit var app: AppConfigRaw
    private lateinit var analytics: AnalyticsConfigRaw
    private lateinit var push_notifications: PushNotificationsConfigRaw

    /**
     * As an inner class, an instance can only be created from an enclosing SpencerConfigRaw
     * instance.
     */
    inner class ApiConfigRaw {
        /**
         * The base URL where main API is available
         */
        lateinit var base_url: String
        /**
         * Both numeric settings default to 0 when never assigned and are copied into ApiConfig as
         * they are.
         */
        var api_default_timeout_interval = 0L
        var interaction_request_longer_than_expected_time = 0
    }

    /**
     * Both values may stay null and are passed to IdentityConfig without defaults.
     */
    inner class IdentityConfigRaw {
        var client_secret: String? = null
        var issuer_url: String? = null
    }

    /**
     * Declared as a nested class rather than inner, so it can be created without an outer
     * SpencerConfigRaw instance.
     */
    class AppConfigRaw {
        lateinit var company: CompanyRaw
        lateinit var general: GeneralRaw
        lateinit var localization: LocalizationRaw
        lateinit var privacy_policy: PrivacyPolicyRaw
        lateinit var profile: ProfileRaw
        /**
         * The private setter means only code inside AppConfigRaw can assign it; while it is null,
         * both CardsByTheBackend values become null through the safe calls.
         */
        var cards_by_the_backend: CardsByTheBackendRaw? = null
            private set

        inner class CompanyRaw {
            lateinit var name: String
            var id: String? = null
        }

        /**
         * Unlike the other flags, use_api_search starts as true, so it stays enabled unless
         * explicitly set to false.
         */
        class GeneralRaw {
            var app_updater_enabled = false
            var show_client_logo_in_menu = false
            var use_location_services = false
            var use_api_search = true
        }

        inner class LocalizationRaw {
            lateinit var supported_locale_identifiers: List<String>
            lateinit var phone_formatting_region: String
        }

        inner class PrivacyPolicyRaw {
            lateinit var type: String
            lateinit var version: String
        }

        inner class ProfileRaw {
            var can_edit_profile = false
            var can_edit_profile_picture = false
            /**
             * Is the current site editable for the user?
             */
            var can_update_current_site = false
            /**
             * Is the default site editable for the user?
             */
            var can_update_default_site = false
            var show_user_detail_from_profile = false
            var show_user_detail_faq = false
            /**
             * Hide current site
             */
            var hide_current_site_from_user_detail = false
        }

        /**
         * Both identifiers are optional and stay null unless assigned.
         */
        inner class CardsByTheBackendRaw {
            var getstream_app_id: String? = null
            var getstream_api_key: String? = null
        }
    }

    /**
     * A null here does not stay null: toSpencerConfig turns it into an empty string.
     */
    inner class AnalyticsConfigRaw {
        var ga: String? = null
        var user_salt: String? = null
    }

    inner class PushNotificationsConfigRaw {
        /**
         * All three values are required, since none has a default.
         */
        lateinit var cognito_identity_pool_id: String
        lateinit var application_name_prefix: String
        lateinit var arn_prefix: String
    }

    /**
     * Builds each section in the order api, identity, app, analytics, push, so the first
     * unassigned lateinit value that is read aborts the call before any SpencerConfig is returned.
     */
    fun toSpencerConfig(): SpencerConfig {
        val apiConfig = ApiConfig(
            api.base_url,
            api.api_default_timeout_interval,
            api.interaction_request_longer_than_expected_time
        )
        val identityConfig = IdentityConfig(identity_v2.client_secret, identity_v2.issuer_url)
        val appConfig = AppConfig(
            AppConfig.Company(
                app.company.name,
                app.company.id
            ),
            AppConfig.General(
                app.general.app_updater_enabled,
                app.general.show_client_logo_in_menu,
                app.general.use_api_search
            ),
            AppConfig.Localization(
                app.localization.supported_locale_identifiers,
                app.localization.phone_formatting_region
            ),
            AppConfig.PrivacyPolicy(
                app.privacy_policy.type,
                app.privacy_policy.version
            ),
            AppConfig.Info(

            ),
            AppConfig.Profile(
                canEditProfile = app.profile.can_edit_profile,
                canEditProfilePicture = app.profile.can_edit_profile_picture,
                canUpdateCurrentSite = app.profile.can_update_current_site,
                canUpdateDefaultSite = app.profile.can_update_default_site,
                showUserDetailFromProfile = app.profile.show_user_detail_from_profile,
                showUserDetailFaq = app.profile.show_user_detail_faq,
                hideCurrentSiteFromUserDetail = app.profile.hide_current_site_from_user_detail
            ),
            AppConfig.CardsByTheBackend(
                getStreamsAppId = app.cards_by_the_backend?.getstream_app_id,
                getStreamApiKey = app.cards_by_the_backend?.getstream_api_key
            )
        )
        // For example, when ga is null and user_salt is "x", AnalyticsConfig receives "" and "x".
        val analyticsConfig = AnalyticsConfig(
            analytics.ga ?: "",
            analytics.user_salt ?: ""
        )
        val pushConfig = PushConfig(
            push_notifications.cognito_identity_pool_id,
            push_notifications.application_name_prefix,
            push_notifications.arn_prefix
        )
        // Passing this lets the built config keep the raw source next to the converted sections.
        return SpencerConfig(this, apiConfig, identityConfig, appConfig, analyticsConfig, pushConfig, modules)
    }
}
