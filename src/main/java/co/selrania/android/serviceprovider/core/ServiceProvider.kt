package co.selrania.android.serviceprovider.core

import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * Global registry of service instances, keyed by the class they are registered under.
 *
 * Callers treat every lookup as present. A lookup of an interface nothing registered (for example
 * the crash logger, which is only registered outside debug builds) gets a no-op implementation:
 * its methods do nothing and return null, false or zero.
 */
object ServiceProvider {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    /**
     * Registers service under clazz, replacing whatever was registered there before.
     */
    @JvmStatic
    fun <T> register(clazz: Class<T>, service: T) {
        services[clazz] = service as Any
    }

    /**
     * @throws IllegalStateException when nothing is registered under clazz and it is not an
     * interface, so no no-op can stand in for it.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(clazz: Class<T>): T = services.getOrPut(clazz) { noOp(clazz) } as T

    operator fun <T : Any> get(kClass: KClass<T>): T = get(kClass.java)

    inline fun <reified T : Any> get(): T = get(T::class.java)

    private fun noOp(clazz: Class<*>): Any {
        check(clazz.isInterface) { "No service registered for ${clazz.name}" }
        return Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz)) { proxy, method, args ->
            when (method.name) {
                "toString" -> "No-op ${clazz.simpleName}"
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.firstOrNull()
                else -> defaultValue(method.returnType)
            }
        }
    }

    private fun defaultValue(type: Class<*>): Any? = when (type) {
        java.lang.Boolean.TYPE -> false
        java.lang.Character.TYPE -> 0.toChar()
        java.lang.Byte.TYPE -> 0.toByte()
        java.lang.Short.TYPE -> 0.toShort()
        java.lang.Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        java.lang.Float.TYPE -> 0f
        java.lang.Double.TYPE -> 0.0
        else -> null
    }
}
