/*
 * Parses a snake_case JSON config with GsonParser into SpencerConfigRaw and maps it with
 * toSpencerConfig. The checks cover renamed fields, defaults for keys the JSON leaves out, and the
 * routing scheme derived from the build environment. The routing test gives
 * SpencerConfig.getRoutingScheme a ContextWrapper whose application context is an
 * ApplicationController with a chosen environment.
 */
package com.obravia.android.spencer.core.config

import android.content.ContextWrapper
import co.galvania.android.core.app.ApplicationController
import com.obravia.android.spencer.core.utils.GsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpencerConfigRawTest {

    // Parsed as ApplicationController.loadSpencerConfig parses assets/config/client_core_config.json.
    private fun load(json: String) =
        GsonParser.singleton.parseFromJsonString(json, SpencerConfigRaw::class.java)!!.toSpencerConfig()

    /**
     * Sets three profile flags and leaves the others out, and gives no user salt, so the first
     * test can check what missing keys turn into.
     */
    private val json = """{"modules":["module_news","module_team"],
        "api":{"base_url":"https://api.test/","api_default_timeout_interval":30},
        "identity_v2":{"client_secret":"s3cret","issuer_url":"https://id.test/"},
        "app":{"company":{"name":"Acme","id":"acme"},"general":{"use_api_search":false},
          "localization":{"supported_locale_identifiers":["nl","fr"],"phone_formatting_region":"BE"},
          "privacy_policy":{"type":"direct","version":"3"},
          "profile":{"can_edit_profile":true,"can_update_default_site":true,"hide_current_site_from_user_detail":true},
          "cards_by_the_backend":{"getstream_app_id":"123","getstream_api_key":"key"}},
        "analytics":{"ga":"UA-1"},
        "push_notifications":{"cognito_identity_pool_id":"pool","application_name_prefix":"assistant","arn_prefix":"arn"}}"""

    @Test
    fun mapsTheSnakeCaseConfigOntoTheAppConfig() {
        val config = load(json)

        assertEquals("https://api.test/", config.api.baseUrl)
        // The JSON number 30 arrives as a Long.
        assertEquals(30L, config.api.defaultTimeOutInterval)
        assertEquals("s3cret", config.identity.clientSecret)
        assertEquals("acme", config.app.company.id)
        assertEquals(listOf("nl", "fr"), config.app.localization.supportedLocaleIdentifiers)
        assertEquals("direct", config.app.privacyPolicy.type)
        assertEquals("3", config.app.privacyPolicy.version)
        with(config.app.profile) {
            assertTrue(canEditProfile && canUpdateDefaultSite && hideCurrentSiteFromUserDetail)
            // The profile flags absent from the JSON are expected to read false.
            assertFalse(canEditProfilePicture || canUpdateCurrentSite || showUserDetailFromProfile || showUserDetailFaq)
        }
        assertFalse(config.app.general.useApiSearch)
        assertEquals(SpencerConfig.AppConfig.CardsByTheBackend("123", "key"), config.app.cardsByTheBackend)
        assertEquals("UA-1", config.analytics.googleAnalyticsId)
        // A missing user salt is expected to map to an empty string, not null.
        assertEquals("", config.analytics.userSalt)
        // The modules array becomes moduleOrder, keeping its order.
        assertEquals(listOf("module_news", "module_team"), config.moduleOrder)
    }

    @Test
    fun apiSearchStaysOnWhenTheConfigLeavesItOut() {
        // Removing the only entry leaves "general":{}, so this checks the default for an absent
        // key, which is expected to be true.
        val config = load(json.replace(""""use_api_search":false""", ""))

        assertTrue(config.app.general.useApiSearch)
    }

    @Test
    fun routingSchemeFollowsTheBuildEnvironment() {
        fun scheme(env: String): String {
            val app = object : ApplicationController() {
                override val buildType = "debug"
                override val environment = env
                override val versionName = "1.0"
            }
            // getRoutingScheme reads the application context, so overriding getApplicationContext
            // is what hands it the fake controller.
            return SpencerConfig.getRoutingScheme(object : ContextWrapper(RuntimeEnvironment.getApplication()) {
                override fun getApplicationContext() = app
            })
        }

        // prod gives the bare scheme, while other environments get "-" plus the environment, with
        // " stag " trimmed to "stag".
        assertEquals("assistant", scheme("prod"))
        assertEquals("assistant-stag", scheme(" stag "))
        assertEquals("assistant-demo", scheme("demo"))
    }
}
