/*
 * Keeps IContextResolver instances in registration order; registering one twice keeps both
 * entries.
 */
package com.obravia.android.spencer.core.data.provider

class ContextProvider {
    val resolvers: ArrayList<IContextResolver> = ArrayList()

    fun registerContextResolver(contextProvider: IContextResolver) {
        resolvers.add(contextProvider)
    }
}
