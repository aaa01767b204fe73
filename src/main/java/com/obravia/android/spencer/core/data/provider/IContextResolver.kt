/*
 * Tagged by a context type, turns an input map into an Observable result map.
 */
package com.obravia.android.spencer.core.data.provider

import io.reactivex.Observable

interface IContextResolver {
    fun getContextType(): String
    fun resolveContext(input: HashMap<String, Any>): Observable<HashMap<String, Any>>
}
