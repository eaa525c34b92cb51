// Stands in for Koin 1.0's ModuleDefinition (org.koin.dsl.context): single, factory and get inside module { }.
package org.koin.dsl.context

import org.koin.core.KoinContext

class ModuleDefinition(val koinContext: KoinContext) {

    inline fun <reified T : Any> single(noinline definition: () -> T) =
        koinContext.declare(T::class.java, true, definition)

    inline fun <reified T : Any> factory(noinline definition: () -> T) =
        koinContext.declare(T::class.java, false, definition)

    inline fun <reified T : Any> get(): T = koinContext.get(T::class.java)
}
