/*
 * Plugs the survey feature into the app's module framework. Construction subscribes to React
 * Native bridge events so surveys can be removed from the React Native side, while syncing, survey
 * cards and the detail route reach the host through the overrides. Card config from the stream
 * becomes a SurveyCard under FORMS_SURVEY_CARD, the same key that getSupportedCardTypes maps to
 * the card_cell layout. The sync service comes lazily from Koin, where SurveyModuleDI registers
 * it. Search, settings, permissions, live sync and lifecycle hooks are left empty.
 */
package co.galvania.android.survey

import android.content.Context

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.reactnativebridge.events.SpencerRNEvents
import co.galvania.android.survey.api.SurveySyncService
import co.galvania.android.survey.api.models.SurveyPairedModel
import co.galvania.android.survey.cards.SurveyCard
import co.galvania.android.survey.cards.SurveyCardPairedConfig

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

class SurveyModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

    /**
     * Lazy Koin delegate: the service is looked up on first use, so the definitions from
     * getInjectionProviders must be loaded before an event or a sync touches it.
     */
    private val surveySyncService: SurveySyncService by getKoin().rootScope.inject()

    init {
        // Runs during construction, so the bridge callback exists for the module's whole lifetime.
        registerSpencerCallback()
    }

    private fun registerSpencerCallback() {
        // Only EVENT_REMOVE_SURVEY is acted on, with the event data used as the survey id; empty
        // data and other actions are ignored.
        SpencerRNEvents.registerCallbackEventForModule(moduleName) { action, data ->
            when (action) {
                "EVENT_REMOVE_SURVEY" -> if(data.isNotEmpty()) surveySyncService.removeSurveyById(data)
            }
        }
    }

    override fun getAnalyticsName(): String {
        return SurveyModuleConstants.ANALYTICS_NAME
    }

    /**
     * A new map is built on every read; the factory receives the card config, the priority flag
     * and the style feature.
     */
    override val exposedCards: Map<String, (Map<String, Any>, Boolean, String) -> SpencerTemplateCard<*>?> get() {
        return hashMapOf(
            "FORMS_SURVEY_CARD" to { config: Map<String, Any>, isPriority: Boolean, styleFeature: String ->
                val parser = GsonParser.singleton
                // The untyped config map is turned back into JSON so Gson can bind it to
                // SurveyPairedModel; a null string yields no card.
                val json = GsonParser.singleton.GsonDataToString(config)
                // parse the card config into a survey model, failures are logged and yield no card
                val model: SurveyPairedModel? = if (json != null) {
                    try {
                        // An anonymous TypeToken subclass captures the target type for Gson.
                        parser.gson.fromJson<SurveyPairedModel>(json, object : TypeToken<SurveyPairedModel>() {}.type)
                    } catch (e: Exception) {
                        ServiceProvider.get(LoggingService::class.java).log(parser, e)
                        null
                    }
                } else {
                    null
                }
                model?.let {
                    SurveyCard(SurveyCardPairedConfig(it), isPriority, styleFeature)
                }
            }
        )
    }

    override fun getDisplayName(): Int {
        return R.string.module_surveys_display_name
    }

    override fun getInAppDestinations(): List<Any> {
        // SurveyDestinations holds the @Route handler for module_surveys/detail.
        return listOf(SurveyDestinations())
    }

    override fun getLiveSyncObservable(): Observable<ModuleSyncResult> {
        // No live updates; sync results come only from getSyncObservable.
        return Observable.empty()
    }

    override fun getModuleName(): String {
        return SurveyModuleConstants.MODULE_NAME
    }

    override fun getPermissions(): List<IModulePermission> {
        return emptyList()
    }

    override fun getSearchComponents(): List<Pair<Int, Class<out Any>>> {
        return emptyList()
    }

    override fun getSearchDataMapping(): List<SearchModelType> {
        return emptyList()
    }

    override fun getSupportedPushCategoryNames(): ArrayList<String> {
        return arrayListOf(SurveyModuleConstants.NAME_PUSH_NOTIFICATIONS)
    }

    override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>> {
        return hashMapOf(
            "FORMS_SURVEY_CARD" to Pair(R.layout.card_cell, SurveyCard::class.java)
        )
    }

    /**
     * Each sync result is tagged with this module and its name.
     */
    override fun getSyncObservable(): Observable<ModuleSyncResult> {
        return surveySyncService
            .sync()
            .toObservable()
            .map { result -> ModuleSyncResult(this, SurveyModuleConstants.MODULE_NAME, result) }
    }

    override fun getThemeName(): String {
        return ""
    }

    override fun <T : Any?> fetchSearchData(url: String, type: Class<T>): Observable<T> {
        return Observable.empty()
    }

    override fun generateSettingConfigs(): List<SettingConfig> {
        return listOf()
    }

    override fun getInjectionProviders(appContext: Context): List<ModuleDIProvider> {
        return listOf(SurveyModuleDI(appContext))
    }

    /**
     * Matches the module's use of SpencerRNEvents and its React Native destination.
     */
    override val isReactNativeModule: Boolean get() {
        return true
    }

    /**
     * The lifecycle hooks have no survey-specific work and are left empty.
     */
    override fun onAppLaunch() {

    }


    override fun onBackground() {

    }

    override fun onForeground() {

    }

    override fun onKill() {

    }

    override fun onLogin(isNewUser: Boolean) {

    }

    override fun onLogout() {

    }

    /**
     * Returns false for every push without inspecting it.
     */
    override fun onPushReceived(push: PushModel): Boolean {
        return false
    }

    override fun onSearch(
        act: CoreActivity,
        query: String,
        searchRequests: MutableList<SearchRequest>
    ): Observable<MutableList<SearchResultGroup>> {
        return Observable.empty()
    }

    override fun onUserInfoReceived(user: SpencerUser) { }
}
