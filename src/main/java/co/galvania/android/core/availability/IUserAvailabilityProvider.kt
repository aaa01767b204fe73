/*
 * Contract for fetching availability for a user, given by uuid, on an optional date, delivered as
 * an Observable.
 */
package co.galvania.android.core.availability

import co.galvania.android.core.stub.IStubProvider

import io.reactivex.Observable

import org.joda.time.DateTime

interface IUserAvailabilityProvider : IStubProvider {
    fun getUserAvailability(uuid: String, date: DateTime?): Observable<UserAvailabilityModel>
}
