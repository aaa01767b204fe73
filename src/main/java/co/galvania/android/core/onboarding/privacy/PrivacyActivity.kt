/*
 * Shows the onboarding privacy-policy consent screen and moves the user on once they accept. The
 * layout comes from the configured privacy policy type. DIRECT shows the body text with a tappable
 * policy link and an accept-and-continue button. CHECKBOX and UNKNOWN show a checkbox that must be
 * ticked before continue is enabled. Every accept path ends in openLogin, which records consent in
 * OnboardingManager and then routes to home or login. An isUpdate intent extra swaps the title for
 * the update wording and hides the up button.
 */
package co.galvania.android.core.onboarding.privacy

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.onCheckedChange
import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.text.SpannableStringBuilder
import co.selrania.android.ui.widget.NoveCheckBox
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.analytic.SpencerOnboardingAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.onboarding.OnboardingManager
import co.galvania.android.core.utils.replaceAppName

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider

import org.koin.android.ext.android.inject

class PrivacyActivity : CoreActivity() {
    val spencerCoreAnalytics: SpencerCoreAnalytics by inject()
    val spencerconfig: SpencerConfig by inject()
    val spencerUriBuilder: SpencerUriBuilder by inject()
    val routeManager: RouteManager by inject()
    val userProvider: UserProvider by inject()
    private val onBoardingManager: OnboardingManager by inject()
    val localeManager: LocaleManager by inject()

    /**
     * Lazy, so the config is parsed once on first use, after injection is available. Both
     * getScreenName and loadData read the result.
     */
    private val privacyMode by lazy { PrivacyMode.parse(spencerconfig.app.privacyPolicy.type) }

    /**
     * For example, DIRECT yields "screen_intake_privacy_accept_continue" and UNKNOWN yields
     * "screen_intake_privacy_unknown".
     */
    override fun getScreenName() =
        "screen_intake_privacy_${
        when (privacyMode) {
            PrivacyMode.DIRECT -> "accept_continue"
            PrivacyMode.CHECKBOX -> "checkbox"
            PrivacyMode.UNKNOWN -> "unknown"
        }}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_activity)
        loadData()
        loadListeners()
    }

    override fun onStart() {
        super.onStart()

        // Runs in onStart rather than onCreate, so the screen is tracked again each time it
        // becomes visible, such as after returning from the policy web page.
        trackScreen()
    }

    private fun trackScreen() {
        // The IMPLICIT type is sent whatever privacyMode is.
        spencerCoreAnalytics.spencerOnboardingAnalytics.trackScreenPrivacyPolicy(SpencerOnboardingAnalytics.ScreenPrivacyPolicyType.IMPLICIT)
    }

    private fun loadListeners() {
        // Closes the screen without saving acceptance; the fade transition comes from the finish
        // override.
        findViewById<ImageView>(R.id.btn_up).onClick { finish() }
    }

    private fun loadData() {
        // Both variant containers are hidden first, so only the container the chosen mode turns
        // back on ends up visible.
        findViewById<Button>(R.id.btn_accept_and_continue).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lin_checkbox_version).visibility = View.GONE

        loadTitle()
        loadUp()
        when (privacyMode) {
            PrivacyMode.DIRECT -> loadDirectMode()
            PrivacyMode.CHECKBOX -> loadCheckBoxMode()
            // UNKNOWN shares the checkbox layout, though getScreenName still reports it as
            // "unknown".
            PrivacyMode.UNKNOWN -> loadCheckBoxMode()
        }
    }

    private fun loadUp() {
        // In the update flow the up button is hidden, so the screen offers no on-screen way back.
        findViewById<ImageView>(R.id.btn_up).visibility = if(isUpdated()) View.GONE else View.VISIBLE
    }

    private fun loadTitle() {
        if (isUpdated()) {
            findViewById<NoveTextView>(R.id.txt_title).text = getString(R.string.core_intake_privacy_title_update)
        } else {
            findViewById<NoveTextView>(R.id.txt_title).text = getString(R.string.core_intake_privacy_title)
        }
    }

    private fun loadDirectMode() {
        loadDescriptionWithLink()
        loadBtnAcceptAndContinue()
        findViewById<Button>(R.id.btn_accept_and_continue).visibility = View.VISIBLE
    }

    private fun loadCheckBoxMode() {
        loadDescription()
        loadCheckbox()
        loadBtnContinue()
        findViewById<LinearLayout>(R.id.lin_checkbox_version).visibility = View.VISIBLE
    }

    private fun loadDescription() {
        findViewById<NoveTextView>(R.id.txt_description).text =
            getString(R.string.core_intake_privacy_body)
                .replaceAppName(this)
    }

    /**
     * Finds the link text inside the body ignoring case, then applies click handling, underline
     * and the neutral_6 colour over that same range. For example, a 14-character link found at
     * index 40 gets spans over 40 to 54. If the link text is absent (pos is -1), the body is shown
     * as plain text.
     */
    private fun loadDescriptionWithLink() {
        val text = getString(R.string.core_intake_privacy_body)
            .replaceAppName(this)
        val builder =
            co.selrania.android.ui.text.SpannableStringBuilder(this, text)
        val link = getString(R.string.core_intake_privacy_link)
        val pos = text.indexOf(link, ignoreCase = true)
        if (pos >= 0) {
            builder.apply {
                clickable({
                    openPrivacyPolicy()
                }, pos, pos + link.length)
                underline(pos, pos + link.length)
                color(getSupportColor(this@PrivacyActivity, R.color.neutral_6), pos, pos + link.length)
            }
        }

        // LinkMovementMethod is what lets the clickable span receive taps inside the TextView.
        findViewById<NoveTextView>(R.id.txt_description).movementMethod = LinkMovementMethod.getInstance()
        findViewById<NoveTextView>(R.id.txt_description).text = builder.build()
    }

    /**
     * Same link lookup as loadDescriptionWithLink, but run against the checkbox label instead of
     * the body.
     */
    private fun loadCheckbox() {
        val text =
            getString(R.string.core_intake_privacy_check_accept_terms)
        val builder = SpannableStringBuilder(this, text)
        val link = getString(R.string.core_intake_privacy_link)
        val pos = text.indexOf(link, ignoreCase = true)
        if (pos >= 0) {
            builder
                .underline(pos, pos + link.length)
                .clickable({
                    openPrivacyPolicy()
                }, pos, pos + link.length)
                .color(getSupportColor(this, R.color.neutral_6), pos, pos + link.length)
        }

        findViewById<NoveTextView>(R.id.txt_checkbox).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<NoveTextView>(R.id.txt_checkbox).text = builder.build()
        // Keeps continue in step with the checkbox: checked animates it to full opacity and
        // enables it, unchecked fades it to 0.3 and disables it.
        findViewById<NoveCheckBox>(R.id.chk_terms).onCheckedChange {
            findViewById<Button>(R.id.btn_continue).isEnabled = it
            findViewById<Button>(R.id.btn_continue).animate().alpha(if(it) 1f else 0.3f)
        }
        // The starting state is set directly, so continue begins disabled at 0.3 without depending
        // on the listener firing for this assignment.
        findViewById<NoveCheckBox>(R.id.chk_terms).isChecked = false
        findViewById<Button>(R.id.btn_continue).isEnabled = false
        findViewById<Button>(R.id.btn_continue).alpha = 0.3f
    }

    private fun loadBtnAcceptAndContinue() {
        findViewById<Button>(R.id.btn_accept_and_continue).setOnClickListener {
            openLogin()
        }
    }

    private fun loadBtnContinue() {
        findViewById<Button>(R.id.btn_continue).setOnClickListener {
            openLogin()
        }
    }

    /**
     * Builds a core/website route whose url parameter is the policy URL for the configured company
     * and locale. The URL is encoded so it travels as a single parameter value. clear() drops any
     * path or params left on the shared injected builder by an earlier call.
     */
    private fun openPrivacyPolicy() {
        routeManager.navigate(
            this, spencerUriBuilder
                .clear()
                .setPath("core/website")
                .setParam(
                    "url",
                    Uri.encode(
                        spencerconfig.app.privacyPolicy.getPolicyUrl(
                            spencerconfig.app.company.id,
                            localeManager
                        )
                    )
                )
                .build()
        )
    }

    private fun openLogin() {
        // Consent is saved before navigating, so the onboarding flags are set whichever
        // destination follows.
        savePrivacyAgreed()
        // A user who is already logged in goes straight to home; otherwise the login step of
        // onboarding opens.
        if (userProvider.isLoggedIn) {
            routeManager.navigate(
                this, spencerUriBuilder
                    .clear()
                    .setPath("core/home")
                    .build()
            )
        } else {
            routeManager.navigate(
                this, spencerUriBuilder
                    .clear()
                    .setPath("core/onboarding/login")
                    .build()
            )
        }
    }

    /**
     * A missing intent, missing extras or missing key all count as not an update.
     */
    private fun isUpdated()=
        intent?.extras?.getBoolean(KEY_IS_UPDATE) ?: false

    private fun savePrivacyAgreed() {
        onBoardingManager.setTermsAccepted()
        onBoardingManager.setHasDoneWelcome(true)
    }

    override fun finish() {
        super.finish()
        // Applied on every finish, including the up button, so leaving this screen always fades.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object IntentFactory {
        const val KEY_IS_UPDATE = "isUpdate"

        /**
         * Builds the launch intent for this screen. Passing isUpdate true selects the update title
         * and hides the up button.
         */
        fun create(context: Context, isUpdate: Boolean) =
            Intent(context, PrivacyActivity::class.java).apply {
                putExtra(KEY_IS_UPDATE, isUpdate)
            }
    }
}
