/*
 * No-op implementation of the user search contract that reports itself as a stub, returns an empty
 * Intent and yields no search stream.
 */
package co.galvania.android.core.user.detail.search

import android.content.Intent

import co.galvania.android.core.app.CoreActivity

import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

class StubUserSearchProvider : IUserSearchProvider{

    /**
     * Flags this provider as a stub through the IStubProvider property.
     */
    override val isStub = true

    override fun createSearchDetailIntent(act: CoreActivity, query: String, originator: String): Intent {
        // Intent with no target or extras.
        return Intent()
    }

    /**
     * Always null, so callers must handle the absence of a stream.
     */
    override fun searchUser(searchTerm: String, limit: Long): Observable<SpencerUser>? = null
}
