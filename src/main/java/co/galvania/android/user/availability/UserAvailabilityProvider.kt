/*
 * Adapts the availability endpoint to the core IUserAvailabilityProvider contract. It calls the
 * service, passes the call through ApiUtils.addApiLogic under the same tag, and maps each response
 * to a UserAvailabilityModel. That model holds the parsed availability enum and an on-call flag
 * forced to false on non-working days.
 */
package co.galvania.android.user.availability

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.availability.IUserAvailabilityProvider
import co.galvania.android.core.availability.UserAvailabilityEnum
import co.galvania.android.core.availability.UserAvailabilityModel
import io.reactivex.Observable
import org.joda.time.DateTime

class UserAvailabilityProvider(
        private val userAvailabilityService: IUserAvailabilityService
) : IUserAvailabilityProvider {
    override fun getUserAvailability(uuid: String, date: DateTime?): Observable<UserAvailabilityModel> {
        // A null date falls back to the time when this method is called, not when the Observable
        // is subscribed.
        return ApiUtils.addApiLogic(userAvailabilityService.getUserAvailability(uuid, date ?: DateTime.now(), "get_user_availability"), "get_user_availability")
                .map {
                    UserAvailabilityModel(
                            UserAvailabilityEnum.parse(it.availability),
                            // never on call on a non-working day
                            when (UserAvailabilityEnum.parse(it.availability)) {
                                // Example: a non-working-day response with on_call true yields
                                // false; any other status keeps the server's flag.
                                UserAvailabilityEnum.NON_WORKING_DAY -> false
                                else -> it.on_call
                            })
                }
    }

    override val isStub: Boolean
        get() = false
}
