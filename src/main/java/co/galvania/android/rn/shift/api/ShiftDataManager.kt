/*
 * Resolves the two shift links in a swap map into full shift details. The "shift1" and "shift2"
 * entries are each re-serialised and parsed as a link proxy, and a failed parse is logged and
 * treated as absent. Each proxy that parsed is fetched through the service wrapped in the shared
 * API logic. Each result overwrites its entry in the caller's own map, which is then emitted.
 */
package co.galvania.android.rn.shift.api

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import co.galvania.android.core.module.modulessupport.planning.ApiShiftDetailModel

import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * Used both as the request's name argument and as the tag for the API wrapper on every call here.
 */
private const val TITLE_PLANNING_SHIFT_DETAIL = "get_user_planning_shift_detail"

/**
 *  Data manager to handle APi to get shift data for react native
 */
class ShiftDataManager(private val irnShiftService: IRNShiftService) {

    /**
     * fetch shift data for swaps
     * @param input hashmap with shift data
     */
    fun getSwapContext(input: HashMap<String, Any>): Observable<HashMap<String, Any>> {

        // The raw entry is turned back into JSON text and parsed with a TypeToken so the generic
        // proxy type survives erasure; any exception yields null.
        val shift1Proxy: HateosPropertyProxy<ApiShiftDetailModel>? =
                try {
                    GsonParser.singleton.gson.fromJson(
                            GsonParser.singleton.GsonDataToString(input["shift1"]),
                            object : TypeToken<HateosPropertyProxy<ApiShiftDetailModel>>() {}.type
                    )
                } catch (e: Exception) {
                    // Returning null after logging means a bad entry only drops that shift instead
                    // of failing the whole call.
                    ServiceProvider.get(LoggingService::class.java).log(GsonParser.singleton, e)
                    null
                }

        val shift2Proxy: HateosPropertyProxy<ApiShiftDetailModel>? =
                try {
                    GsonParser.singleton.gson.fromJson(
                            GsonParser.singleton.GsonDataToString(input["shift2"]),
                            object : TypeToken<HateosPropertyProxy<ApiShiftDetailModel>>() {}.type
                    )
                } catch (e: Exception) {
                    ServiceProvider.get(LoggingService::class.java).log(GsonParser.singleton, e)
                    null
                }

        return if (shift1Proxy != null && shift2Proxy != null) {
            // zip emits once after both responses arrive; an error from either request ends the
            // stream with that error.
            Observable.zip(
                    ApiUtils.addApiLogic(
                            irnShiftService.getShiftDetailsByUrl(shift1Proxy.href!!, TITLE_PLANNING_SHIFT_DETAIL),
                            TITLE_PLANNING_SHIFT_DETAIL
                    ),
                    ApiUtils.addApiLogic(
                            irnShiftService.getShiftDetailsByUrl(shift2Proxy.href!!, TITLE_PLANNING_SHIFT_DETAIL),
                            TITLE_PLANNING_SHIFT_DETAIL
                    ),
                    BiFunction<ApiShiftDetailModel, ApiShiftDetailModel, HashMap<String, Any>> { shift1, shift2 ->
                        input["shift1"] = shift1
                        // The input map is mutated in place, so the emitted value is the caller's
                        // own map.
                        input["shift2"] = shift2
                        input
                    }
            )
        } else {
            // Only one shift is fetched here, so the other entry keeps its raw value: if shift1 is
            // valid and shift2 is malformed, shift1 becomes a detail model and shift2 is
            // untouched.
            if (shift1Proxy != null) {
                ApiUtils.addApiLogic(
                        irnShiftService.getShiftDetailsByUrl(shift1Proxy.href!!, TITLE_PLANNING_SHIFT_DETAIL),
                        TITLE_PLANNING_SHIFT_DETAIL
                ).map { shift1 ->
                    input["shift1"] = shift1
                    input
                }
            } else if (shift2Proxy != null) {
                ApiUtils.addApiLogic(
                        irnShiftService.getShiftDetailsByUrl(shift2Proxy.href!!, TITLE_PLANNING_SHIFT_DETAIL),
                        TITLE_PLANNING_SHIFT_DETAIL
                ).map { shift2 ->
                    input["shift2"] = shift2
                    input
                }
            } else {
                // With neither link usable, the stream completes without emitting any map.
                Observable.empty()
            }
        }
    }
}
