// Stands in for Koin 1.0's container (org.koin.core): holds the definitions and the single instances.
package org.koin.core

class KoinContext {

    private class Definition(val single: Boolean, val create: () -> Any)

    private val definitions = HashMap<Class<*>, Definition>()
    private val instances = HashMap<Class<*>, Any>()

    fun declare(clazz: Class<*>, single: Boolean, create: () -> Any) {
        definitions[clazz] = Definition(single, create)
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> get(clazz: Class<T>): T {
        val definition = definitions[clazz] ?: throw IllegalStateException("No definition found for ${clazz.name}")
        return (if (definition.single) instances.getOrPut(clazz, definition.create) else definition.create()) as T
    }

    companion object {
        // The container of the last startKoin; a new start replaces it
        lateinit var current: KoinContext
    }
}
