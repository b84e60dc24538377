/*
 * Holds one service object per concrete class in a map shared across the process.
 */
package com.mivimex.mobile.android.pacificorp.service

object ServiceLocator {

    var services = HashMap<Class<*>, Any>()

    fun put(service: Any) {
        // A later put of the same concrete class replaces the earlier service.
        services[service.javaClass] = service
    }

    operator fun <T> get(clazz: Class<T>): T {
        // Keys come from javaClass in put, so passing an interface or superclass finds nothing.
        return services[clazz] as T
    }
}
