/*
 * Loads absence type groups, absence types with their rights, and balances from a remote API as
 * RxJava streams, and maps config-defined group keys to drawable resources and translation
 * prefixes. The group list in types is restored from user settings at construction, then replaced
 * and saved again by getAbsenceTypeGroups, and the lookups that resolve group ids read it. During
 * init the module configuration fills the icon and translation caches, and the find methods only
 * read them afterwards. Icon names are built by generateKey in both the caching and the lookup
 * paths, so both follow one naming scheme.
 */
package co.galvania.android.absence

import android.content.Context

import co.selrania.android.kotlin.getDrawableResourceId
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.api.IAbsenceApiServiceV2
import co.galvania.android.absence.api.responsev2.AbsenceRightDetailApiResponse
import co.galvania.android.absence.api.responsev2.AbsenceTypeDetailApiResponse
import co.galvania.android.absence.model.AbsenceBalance
import co.galvania.android.absence.model.AbsenceBalanceUnit
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsenceType
import co.galvania.android.absence.modelv2.AbsenceTypeGroup
import co.galvania.android.absence.modelv2.AbsenceTypeGroupBalance
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.storage.UserSettings

import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import org.joda.time.DateTime

private const val SHARED_PREFS_ABSENCE_TYPE_GROUPS_DATA = "ABSENCE_TYPE_GROUPS_SHARED_PREF"

class AbsenceTypeProvider(val context: Context, private val absenceConfig: ModuleConfig, val absenceApiService: IAbsenceApiServiceV2, val userProvider: UserProvider, private val userSettings: UserSettings) {


    /**
     * Keyed by full drawable name, such as "ico_calendar_holiday_am". Only names that resolved to
     * a resource are stored, so a missing entry means no such drawable exists.
     */
    private val iconGroupCache: MutableMap<String, Int> = mutableMapOf()
    /**
     * Maps a config group key to its image_key, which generateKey uses as the group part of icon
     * names.
     */
    private val groupNameIdcache: MutableMap<String, String> = mutableMapOf()
    private val translationIdCache: MutableMap<String, String> = mutableMapOf()
    private val iconGroupTypeCache: MutableMap<String, Int> = mutableMapOf()


    /**
     * First evaluated inside init. If the config entry is absent or not a map, the cast yields
     * null and no cache is filled.
     */
    private val configTypes by lazy {
        absenceConfig.data.custom_configuration.get("supported_absence_type_groups") as? Map<String, Map<String, Any>>
    }

    val types: ArrayList<AbsenceTypeGroup>

    /**
     * Runs after the cache maps above are initialized, because property initializers and init
     * blocks execute in declaration order. loadTypesFromConfig writes to those maps.
     */
    init {
        val gson = GsonParser.getSingleton()
        val json: String? = userSettings.getString(SHARED_PREFS_ABSENCE_TYPE_GROUPS_DATA)
        var parsed: ArrayList<AbsenceTypeGroup>? = null
        if (json != null) {
            try {
                val type = object : TypeToken<ArrayList<AbsenceTypeGroup>>() {}.type
                parsed = gson.gson.fromJson<ArrayList<AbsenceTypeGroup>>(json, type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(gson, e)
            }
        }
        // A missing or unparsable saved value leaves an empty list, so id lookups find nothing
        // until getAbsenceTypeGroups succeeds.
        types = parsed ?: ArrayList()
        loadTypesFromConfig()
    }

    private fun loadTypesFromConfig() {
        // Each config entry is read for three optional keys. An entry that lacks one of them is
        // skipped only for that cache.
        configTypes?.let { configTypes ->
            configTypes.forEach { addGroupToCache(it.key, it.value["image_key"] as? String) }
            configTypes.forEach { addTranslationPrefixToCache(it.key, it.value["translation_prefix"] as? String) }
            configTypes.forEach { addGroupTypeIconToCache(it.key, it.value["icon_name"] as? String) }
        }
    }

    /**
     * Get the Absence Type Groups and write them to user settings
     */
    fun getAbsenceTypeGroups(): Single<List<AbsenceTypeGroup>> = ApiUtils.addApiLogic(absenceApiService.getAllAbsenceTypeGroups(""), "")
            .flatMap { Observable.fromIterable(it.data) }
            .flatMap { absenceApiService.getAbsenceTypeGroupDetailForAbsoluteUrl(it.href, "") }
            .map { it.toAbsenceTypeGroup() }
                    .toList()
            .map {
                // Clears and refills the same list instance, because types is a val. The list
                // follows the order in which detail responses arrive, since flatMap merges the
                // requests.
                types.clear()
                types.addAll(it)
                userSettings.setString(SHARED_PREFS_ABSENCE_TYPE_GROUPS_DATA, GsonParser.getSingleton().GsonDataToString(types)!!)
                types
            }

    /**
     * Fetches the user's types, then each type's detail, then that type's rights under the given
     * group. Zip pairs the single detail with the first right detail and then completes, so each
     * type yields at most one AbsenceType, and none when it has no rights.
     */
    fun getAbsenceTypes(absenceTypeGroupId: String): Observable<AbsenceType> {
        return ApiUtils.addApiLogic(absenceApiService.getUserAbsenceTypes(userProvider.uuid, ""), "")
                .flatMap { Observable.fromIterable(it.data) }
                .flatMap { type -> absenceApiService.getAbsenceTypeDetailForAbsoluteUrl(type.href, "") }
                .flatMap { apiAbsenceType ->
                    val observable: Observable<AbsenceType> = Observable.zip(
                            Observable.just(apiAbsenceType),
                            absenceApiService.getUserAbsenceRights(apiAbsenceType.id, absenceTypeGroupId, "").flatMap { Observable.fromIterable(it.data) }
                                    .flatMap { absenceApiService.getUserAbsenceRightDetailForAbsoluteUrl(it.href, "") },
                            BiFunction<AbsenceTypeDetailApiResponse, AbsenceRightDetailApiResponse, AbsenceType> { t1, t2 -> t1.toAbsenceType(t2) }
                    )
                    observable
                }
    }

    fun getAbsenceTypeBalance(absenceTypeId: String): Observable<AbsenceBalance> {
        // The balance carries the requested id and the unit parsed from the response string. Its
        // remaining fields are filled with fixed values here.
        return ApiUtils.addApiLogic(absenceApiService.getUserAbsenceTypeBalance(userProvider.uuid, absenceTypeId, ""), "")
                .map { AbsenceBalance(absenceTypeId, it.amount, 0.0f, null, null, AbsenceBalanceUnit.parse(it.unit)) }
    }

    fun getAbsenceTypeGroupBalance(absenceTypeGroupId: String, date: DateTime? = null): Observable<AbsenceTypeGroupBalance> {
        // The same tag is passed both to the request and to ApiUtils.addApiLogic. The date may be
        // null.
        return ApiUtils.addApiLogic(absenceApiService.getAbsenceTypeGroupBalance(userProvider.uuid, absenceTypeGroupId, date, "get_user_absence_type_group_balance"), "get_user_absence_type_group_balance")
                .map {
                    AbsenceTypeGroupBalance(it.hours, it.days)
                }
    }


    private fun addGroupTypeIconToCache(type: String, iconName: String?) {
        iconName?.let {
            // Names that resolve to no drawable are not stored, so findGroupTypeDrawable returns
            // null for them.
            val drawable: Int? = getDrawableResourceId(context, it)
            drawable?.let { iconGroupTypeCache.put(type, drawable) }
        }
    }

    fun findGroupTypeDrawable(type: String): Int? {
        return iconGroupTypeCache[type]
    }


    private fun addTranslationPrefixToCache(type: String, translationPrefix: String?) {
        translationPrefix?.let { translationIdCache.put(type, translationPrefix) }
    }

    fun findTranslationPrefixFromType(type: String): String? {
        // The translation cache is keyed by config key, not group id, so the group must already be
        // present in types for its configId to be found.
        val configId = types.firstOrNull { it.id == type }?.configId ?: ""
        return translationIdCache[configId]
    }

    private fun addGroupToCache(groupId: String, imageKeyName: String?) {
        imageKeyName?.let {
            groupNameIdcache.put(groupId, it)
            // Tries three qualifiers, one of them none, for each of the four durations, which
            // gives up to twelve names per group. For image key "holiday" these range from
            // "ico_calendar_holiday_am" to "ico_holiday_hours".
            arrayOf("calendar", "control", null).map { qualifier ->
                addToCache(generateKey(it, AbsenceRequestDuration.AM, qualifier))
                addToCache(generateKey(it, AbsenceRequestDuration.PM, qualifier))
                addToCache(generateKey(it, AbsenceRequestDuration.AMPM, qualifier))
                addToCache(generateKey(it, AbsenceRequestDuration.PARTIAL, qualifier))
            }
        }
    }

    private fun addToCache(drawableResourceName: String) {
        val drawable: Int? = getDrawableResourceId(context, drawableResourceName)
        drawable?.let { iconGroupCache.put(drawableResourceName, drawable) }
    }

    fun findDrawableResourceIdForGroupId(groupId: String, shift: AbsenceRequestDuration, prefix: String?): Int? {
        // Returns null when the group has no image key or when the generated name had no drawable
        // at caching time.
        return groupNameIdcache[groupId]?.let { iconGroupCache[generateKey(it, shift, prefix)] }
    }

    fun findDrawableResourceIdForGroupIdOrDefault(groupId: String, shift: AbsenceRequestDuration, prefix: String?, defaultGroupName: String = "day"): Int {
        // Unlike the method above, this first passes the id through groupIdToLabel, so "2" looks
        // up the config key "work_from_home" and an unlisted id looks up "holiday".
        val correctIdForGroup = groupNameIdcache[AbsenceRequestDuration.groupIdToLabel(groupId)]
        // Falls back to defaultGroupName when the label has no image key, then to the built-in
        // control icon for the shift. For example, PM with no cached match yields
        // ico_control_day_pm.
        return iconGroupCache[generateKey(correctIdForGroup ?: defaultGroupName, shift, prefix)]
                ?: getDefaultDrawableResourceId(shift)
    }

    private fun getDefaultDrawableResourceId(shift: AbsenceRequestDuration) = when (shift) {
        AbsenceRequestDuration.AM -> R.drawable.ico_control_day_am
        AbsenceRequestDuration.PM -> R.drawable.ico_control_day_pm
        AbsenceRequestDuration.AMPM -> R.drawable.ico_control_day_full
        AbsenceRequestDuration.PARTIAL -> R.drawable.ico_control_day_hours
    }

    fun shouldShowBalance(absenceTypeGroupId: String): Boolean {
        // Returns false when no group in types has that id.
        return types.firstOrNull { it.id == absenceTypeGroupId }?.showBalance
                ?: false
    }

    private fun generateKey(groupName: String, shift: AbsenceRequestDuration, prefix: String?): String {
        val period = when (shift) {
            AbsenceRequestDuration.AM -> "am"
            AbsenceRequestDuration.PM -> "pm"
            AbsenceRequestDuration.AMPM -> "full"
            AbsenceRequestDuration.PARTIAL -> "hours"
        }

        // A null prefix is dropped, so ("holiday", AM, "calendar") gives "ico_calendar_holiday_am"
        // and ("holiday", PARTIAL, null) gives "ico_holiday_hours".
        return arrayOf("ico", prefix, groupName, period)
                .filterNotNull()
                .joinToString(separator = "_")
    }

    enum class AbsenceRequestDuration {
        AMPM, AM, PM, PARTIAL;

        fun toPeriodShift(): AbsencePeriodShift {
            return when (this) {
                AMPM -> AbsencePeriodShift.AMPM
                AM -> AbsencePeriodShift.AM
                PM -> AbsencePeriodShift.PM
                PARTIAL -> AbsencePeriodShift.PARTIAL
            }
        }

        companion object {
            private const val DEFAULT_GROUP_LABEL = "holiday"
            private val groupIdLabel: HashMap<String, String> = hashMapOf(
                    "1" to "holiday",
                    "2" to "work_from_home",
                    "3" to "circumstantial")

            /**
             * Convenience function to cast from period shift to its request duration equivalent
             */
            @JvmStatic
            fun fromPeriodShift(shift: AbsencePeriodShift): AbsenceRequestDuration {
                return when (shift) {
                    AbsencePeriodShift.AM -> AM
                    AbsencePeriodShift.PM -> PM
                    AbsencePeriodShift.AMPM -> AMPM
                    AbsencePeriodShift.PARTIAL -> PARTIAL
                    // UNKNOWN has no matching duration of its own and is treated as a full day.
                    AbsencePeriodShift.UNKNOWN -> AMPM
                }
            }

            /**
             * Convenience function to cast from group id to a label
             */
            fun groupIdToLabel(groupId: String): String {
                // Ids other than "1", "2" and "3" map to "holiday".
                return groupIdLabel[groupId] ?: DEFAULT_GROUP_LABEL
            }
        }
    }

    companion object {

        /**
         * Convenience function to cast the amount value of a balance to a corresponding float
         */
        @JvmStatic
        fun convertToFloat(amount: Any): Float {
            // A String is parsed, and a parse failure is logged and returns 0f. A Float or Double
            // is converted. Any other type, Int included, returns 0f, so "2.5" gives 2.5f while 3
            // gives 0f.
            return when (amount) {
                is String -> {
                    try {
                        amount.toFloat()
                    } catch (e: Exception) {
                        ServiceProvider.get(LoggingService::class.java).log(this, e)
                        0f
                    }
                }
                is Float -> amount
                is Double -> amount.toFloat()
                else -> 0f
            }
        }
    }
}
