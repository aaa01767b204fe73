package co.selrania.android.serviceprovider.core.logging

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands every log call on to each added service, in the order they were added.
 */
class ListLoggingService : LoggingService {

    private val services = CopyOnWriteArrayList<LoggingService>()

    fun add(service: LoggingService) {
        services.add(service)
    }

    override fun log(obj: Any?) = services.forEach { it.log(obj) }

    override fun log(obj: Any?, state: Any?) = services.forEach { it.log(obj, state) }

    override fun log(logLevel: Int, message: Any?) = services.forEach { it.log(logLevel, message) }

    override fun log(logLevel: Int, obj: Any?, state: Any?) = services.forEach { it.log(logLevel, obj, state) }
}
