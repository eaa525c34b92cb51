// Stands in for Crashlytics (com.crashlytics.android.Crashlytics): reported errors go to the log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e("Crashlytics", throwable.toString(), throwable)
    }
}
