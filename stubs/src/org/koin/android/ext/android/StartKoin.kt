// Stands in for Koin 1.0's startKoin (org.koin.android.ext.android): builds a new container from the modules.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.module.Module

fun ComponentCallbacks.startKoin(androidContext: Application, modules: List<Module>) {
    val koinContext = KoinContext()
    koinContext.declare(Context::class.java, true) { androidContext }
    koinContext.declare(Application::class.java, true) { androidContext }
    modules.forEach { ModuleDefinition(koinContext).apply(it.definition) }
    KoinContext.current = koinContext
}
