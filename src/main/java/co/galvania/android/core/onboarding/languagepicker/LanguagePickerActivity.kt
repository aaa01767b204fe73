/*
 * Shows an onboarding screen that lists the supported locales, or skips straight past it when
 * there is at most one. Both paths end in completeStep, which applies the chosen locale, then
 * routes to the welcome onboarding path with a fade transition. The inner adapter builds string
 * and drawable resource names from each locale's language tag, and it calls completeStep when a
 * row is tapped. Koin injects the dependencies lazily, so each one is resolved on first access.
 */
package co.galvania.android.core.onboarding.languagepicker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerAuthenticationAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.componentsv2.listcell.extended.normal.ListCellExtendedView
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.view.MediaImageView
import java.util.Locale
import org.koin.android.ext.android.inject

/**
 * Onboarding step to chose prefered language
 *
 * If only one is set as supported, step skipped directly
 */
class LanguagePickerActivity : CoreActivity() {

    /**
     * The two path constants are prefixes that are joined with a locale suffix to form resource
     * names.
     */
    companion object {
        private const val SCREEN_NAME = "screen_language_picker"
        private const val LANGUAGE_ICON_PATH = "img_language"
        private const val LANGUAGE_NAME_PATH = "core_intake_language_select"

        /**
         * Returns an explicit intent for this activity with no extras, so callers pass no
         * arguments.
         */
        @JvmStatic
        fun create(context: Context): Intent {
            return Intent(context, LanguagePickerActivity::class.java)
        }
    }

    val routeManager: RouteManager by inject()

    val spencerUriBuilder: SpencerUriBuilder by inject()

    val localeManager: LocaleManager by inject()

    val userProvider: UserProvider by inject()

    private val lifeCycleManager: LifeCycleManager by inject()

    override fun getScreenName(): String = SCREEN_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.language_picker_activity)
        initLogic()
    }

    private fun initLogic() {
        val suppportedLocales = localeManager.supportedLocales

        // With zero or one supported locale there is nothing to choose, so the preferred locale is
        // applied and the list is never built.
        if (suppportedLocales.size <= 1) {
            val lang = localeManager.fetchPreferredLocale()
            completeStep(lang)
            finish() // finish instantly to hide
        } else {
            initLangChooser()
        }
    }

    private fun initLangChooser() {
        val langItems = findViewById<RecyclerView>(R.id.lang_lst_items)
        langItems.layoutManager = LinearLayoutManager(langItems.context)
        langItems.setHasFixedSize(true)

        val langs = localeManager.supportedLocales
        val adapter = LangOptionsListAdapter(langs)
        langItems.adapter = adapter
    }

    /**
     * The locale is forced before navigating, so the next screen is started with it already set.
     * On the list path this activity is not finished here; only the single-locale branch in
     * initLogic calls finish.
     */
    internal fun completeStep(forLocale: Locale) {
        fireNewLanguage(forLocale)

        val coreAuthUri = spencerUriBuilder
                .clear()
                .setPath("core/onboarding/welcome")
                .setParam("details", SpencerAuthenticationAnalytics.LoginEntryPoint.CLEAN.value)
                .build()

        routeManager.navigate(this@LanguagePickerActivity, coreAuthUri)

        // Placed right after navigate so the fade applies to the transition that call just
        // started.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun fireNewLanguage(lang: Locale) {
        // Listeners receive the language tag string, for example "pt-BR", while forceLocale
        // receives the Locale itself.
        lifeCycleManager.fireOnLanguageChanged(lang.toLanguageTag())
        localeManager.forceLocale(this, lang, true)
    }

    internal inner class LangOptionsListAdapter(val data: List<Locale>) : RecyclerView.Adapter<LangOptionsListAdapter.LangOptionsViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LangOptionsListAdapter.LangOptionsViewHolder {
            // The layout's root must be a ListCellExtendedView, or this cast fails.
            val langItems = LayoutInflater.from(parent.context)
                    .inflate(R.layout.componentv2_listcell_extended, parent, false) as ListCellExtendedView
            return LangOptionsViewHolder(langItems)
        }

        override fun onBindViewHolder(holder: LangOptionsListAdapter.LangOptionsViewHolder, position: Int) {

            // For a tag "pt-BR" this yields "pt_br", giving resource names
            // core_intake_language_select_pt_br and img_language_pt_br.
            val iconPathBase = data.get(position).toLanguageTag().toLowerCase().replace("-", "_")

            val langItems = holder.itemView

            // Hides the description area so each row shows only a title and an icon.
            langItems.findViewById<LinearLayout>(R.id.description_layout).visibility = View.GONE

            // Each supported locale needs a string resource with this derived name in the app's
            // own package.
            val titleId = langItems.resources.getIdentifier("${LANGUAGE_NAME_PATH}_${iconPathBase}", "string", packageName)
            langItems.findViewById<NoveTextView>(R.id.txt_title)?.text = langItems.resources.getString(titleId)


            // Likewise, each locale needs a matching drawable with the derived name.
            val imgId = langItems.resources.getIdentifier("${LANGUAGE_ICON_PATH}_${iconPathBase}", "drawable", packageName)
            langItems.findViewById<MediaImageView>(R.id.img_icon_left)?.setImageResource(imgId)


            // The listener captures the position at bind time and completes the step with that
            // locale.
            langItems.setOnClickListener { v ->
                completeStep(data[position])
            }
        }


        /**
         * One row per supported locale, in the order LocaleManager returns them.
         */
        override fun getItemCount(): Int = data.size

        internal inner class LangOptionsViewHolder(languageItems: ListCellExtendedView) : RecyclerView.ViewHolder(languageItems)
    }
}
