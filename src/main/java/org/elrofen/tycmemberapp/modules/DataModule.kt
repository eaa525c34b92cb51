/*
 * Declares Koin singletons for a preferences manager and a data manager, grouped in one list.
 */
package org.elrofen.tycmemberapp.modules

import org.koin.dsl.module.module
import org.elrofen.tycmemberapp.managers.DataManager
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManager
import org.elrofen.tycmemberapp.managers.preferences.SharedPreferencesManagerInterface

val sharedPreferencesModule = module {
    // Bound to the interface type, so injection sites must request
    // SharedPreferencesManagerInterface.
    single<SharedPreferencesManagerInterface> { SharedPreferencesManager(get()) }
}

val dataModule = module {
    single { DataManager(get()) }
}

val dataModules = listOf(dataModule, sharedPreferencesModule)
