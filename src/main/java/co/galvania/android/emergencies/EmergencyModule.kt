/*
 * Plugs the emergencies feature into the host app as a module. It exposes a display name, an
 * in-app destination, the "emergency" push category and the "card_emergency" card type, and it
 * hands syncing to EmergencyService. The service is pulled lazily from the Koin root scope, so the
 * definitions that getInjectionProviders returns from EmergencyModuleDI must be loaded before the
 * first sync. Lifecycle hooks, search, live sync and push handling are left as no-ops or nulls.
 */
package co.galvania.android.emergencies

import android.content.Context
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.emergencies.card.EmergencyCard
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable

class EmergencyModule (mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {

	/**
	 * Resolved on first access rather than at construction, so building the module does not need
	 * the Koin graph to be ready.
	 */
	private val emergencyService: EmergencyService by koin.rootScope.inject()
	override fun generateSettingConfigs(): List<SettingConfig>? = emptyList()

	override fun getDisplayName()  : Int? = R.string.module_emergency_display_name
	override fun getModuleName()   : String = "module_emergency"
	override fun getThemeName()    : String = ""
	override fun getAnalyticsName(): String = "emergencies"
	override fun getPermissions()  : MutableList<IModulePermission>? = null
	override fun getInAppDestinations(): List<Any> = listOf(EmergencyDestination(context))

	override fun onAppLaunch()        {}
	override fun onLogin(isNewUser: Boolean) {}
	override fun onLogout()           {}
	override fun onForeground()       {}
	override fun onBackground()       {}
	override fun onKill()             {}


	override fun getSyncObservable(): Observable<ModuleSyncResult>? {
		// The Single from sync becomes a one-item Observable, and its boolean is wrapped under the
		// "emergencies" key; any API error raised during sync passes through as an error.
		return emergencyService.sync().toObservable().map { ModuleSyncResult(this, "emergencies", it) }
	}

	override fun getLiveSyncObservable(): Observable<ModuleSyncResult>? {
		return null
	}

	override fun <T : Any?> fetchSearchData(url: String, type: Class<T>): Observable<T> {
		// Completes at once with no items, whatever the url and type.
		return Observable.empty()
	}

	override fun onSearch(act: CoreActivity, query: String, searchRequests: MutableList<SearchRequest>): Observable<MutableList<SearchResultGroup>>? {
		return null
	}

	/**
	 * Reports false for every push, whatever its category.
	 */
	override fun onPushReceived(push: PushModel): Boolean {
		return false
	}

	override fun getInjectionProviders(appContext: Context) : List<ModuleDIProvider> {
		return listOf(EmergencyModuleDI(appContext))
	}

	override fun onUserInfoReceived(user: SpencerUser) {
	}

	override fun getSearchDataMapping(): MutableList<SearchModelType>? {
		return null
	}

	override fun getSearchComponents(): MutableList<Pair<Int, Class<out Any>>>? {
		return null
	}

	override fun getSupportedPushCategoryNames(): ArrayList<String>? {
        return arrayListOf("emergency")
	}

	override fun getSupportedCardTypes(): HashMap<String, Pair<Int, Class<out DbCard<out Any>>>>? {
		// This key must match the card type string EmergencyService passes when it reads back its
		// old cards, or those cards would not be found when the feed is reconciled.
		return hashMapOf("card_emergency" to Pair(R.layout.card_emergency, EmergencyCard::class.java))
	}

}
