// Stands in for Koin 1.0's module DSL (org.koin.dsl.module): module { ... } keeps its definitions until startKoin.
package org.koin.dsl.module

import org.koin.dsl.context.ModuleDefinition

class Module(val definition: ModuleDefinition.() -> Unit)

fun module(definition: ModuleDefinition.() -> Unit): Module = Module(definition)
