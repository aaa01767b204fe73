/*
 * Stub provider that reports itself as a stub and returns an Observable that completes without
 * emitting any availability.
 */
package co.galvania.android.core.availability

import io.reactivex.Observable

import org.joda.time.DateTime

class StubUserAvailabilityProvider : IUserAvailabilityProvider {
    override fun getUserAvailability(uuid: String, date: DateTime?): Observable<UserAvailabilityModel> =
            Observable.empty()

    override val isStub: Boolean
        get() = true
}
