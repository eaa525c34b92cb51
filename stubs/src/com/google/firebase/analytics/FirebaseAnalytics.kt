// Stands in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): a plain instance that sends nothing.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor(val context: Context) {

    companion object {
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics(context.applicationContext)
    }
}
