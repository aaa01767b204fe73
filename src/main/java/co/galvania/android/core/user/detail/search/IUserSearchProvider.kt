/*
 * Contract for user search: one method builds an Intent for a search detail screen from a query
 * and originator, and the other returns matching users as an Observable capped by a limit.
 */
package co.galvania.android.core.user.detail.search

import android.content.Intent

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.stub.IStubProvider

import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

interface IUserSearchProvider : IStubProvider {

    fun createSearchDetailIntent(act: CoreActivity, query: String, originator: String): Intent
    /**
     * The nullable return lets an implementation produce no stream at all, as the stub does.
     */
    fun searchUser(searchTerm: String, limit: Long): Observable<SpencerUser>?
}
