/*
 * Keeps values in memory with a per-entry expiry, one week unless given. Expired entries are
 * dropped lazily: get removes a stale entry it finds, and each put first sweeps the whole map.
 * Observable values are wrapped with cache() so that all subscribers share one result, and an
 * error evicts the entry so a later lookup regenerates it. getOrElseAdd combines get and put under
 * the map's lock.
 */
package co.galvania.android.core.storage

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import io.reactivex.Observable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class MemoryCache<K, V> {
    /**
     * Initial capacity 20, load factor 0.9, concurrency level 1; each entry pairs its insert and
     * expiry times with the value.
     */
    val references = ConcurrentHashMap<K, Pair<InsertMeta, V>>(20, 0.9f, 1)

    fun put(key: K, value: V): V {
        // Default expiration of 1 week
        return put(key, value, 7, TimeUnit.DAYS)
    }

    fun put(key: K, value: V, expireAmount: Long, expireUnit: TimeUnit): V {
        var actualValue = value

        val insertTs = System.currentTimeMillis()
        // E.g. 7 DAYS adds 604,800,000 ms to insertTs.
        val expireTs = insertTs + expireUnit.toMillis(expireAmount)

        // Remove any stale entries
        cleanup()

        // The wrapped Observable is what gets stored and returned, so callers must subscribe to
        // the return value to share the cached emission.
        if (value is Observable<*>) {
            actualValue = value
                    .doOnError({
                        ServiceProvider.get(LoggingService::class.java).log(this, "Error in memory cache observable for key $key")
                        removeEntry(key)
                    }).cache() as V
        }
        references[key] = Pair(InsertMeta(insertTs, expireTs), actualValue)
        return actualValue
    }

    /**
     * The lock makes the check-then-generate step atomic against other getOrElseAdd, cleanup and
     * removeEntry callers, but plain get and put do not take it. A cached value that is not a T is
     * overwritten.
     */
    inline fun <reified T: V> getOrElseAdd(key: K, generateFunction: () -> T, expireAmount: Long, expireUnit: TimeUnit): T = synchronized(references) {
        get(key) as? T ?: put(key, generateFunction(), expireAmount, expireUnit) as T
    }

    inline fun <reified T: V> getOrElseAdd(key: K, generateFunction: () -> T): V = synchronized(references) {
        get(key) as? T ?: put(key, generateFunction(), 7, TimeUnit.DAYS) as T
    }

    fun get(key: K): V? {
        val result = references[key]
        if (result != null) {
            if (result.first.isExpired()) {
                removeEntry(key)
            } else {
                registerCacheHit(key)
                return result.second
            }
        }

        registerCacheMiss(key)
        return null
    }

    fun cleanup() = synchronized(references) {
        val iter = references.iterator()
        while (iter.hasNext()) {
            val item = iter.next()
            if (item.value.first.isExpired()) {
                iter.remove()
            }
        }
    }

    fun clearAll() = synchronized(references) {
        references.clear()
    }

    fun removeEntry(key: K) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Going to remove entry from cache with key $key")
        try {
            synchronized(references) {
                ServiceProvider.get(LoggingService::class.java).log(this, "Removing entry from cache $key")
                if (references.containsKey(key)) {
                    references.remove(key)
                } else {
                    ServiceProvider.get(LoggingService::class.java).log(this, "WANTED TO REMOVE $key, BUT FAILED !!!")
                }
            }
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        }
    }

    private fun registerCacheHit(key: K) {
    }

    private fun registerCacheMiss(key: K) {
    }

    data class InsertMeta(val insertTimeStamp: Long, val expireTimestamp: Long) {
        fun isExpired(): Boolean {
            val now = System.currentTimeMillis()
            // The comparison is strict, so an entry still counts as valid in its exact expiry
            // millisecond.
            return now > expireTimestamp
        }
    }
}
