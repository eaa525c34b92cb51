/*
 * Starts Koin dependency injection when the application is created, passing it the three imported
 * module lists joined into one list.
 */
package org.elrofen.tycmemberapp

import android.app.Application
import org.koin.android.ext.android.startKoin
import org.elrofen.tycmemberapp.modules.cashbackApi
import org.elrofen.tycmemberapp.modules.cashbackPlusApp
import org.elrofen.tycmemberapp.modules.dataModules

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        startKoin(this, dataModules + cashbackApi + cashbackPlusApp)
    }
}
