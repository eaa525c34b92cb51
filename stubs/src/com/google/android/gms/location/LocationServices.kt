// Stands in for Play services location's LocationServices, LocationRequest, LocationCallback and LocationResult
// (com.google.android.gms.location).
package com.google.android.gms.location

import android.content.Context
import android.location.Location

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class LocationRequest private constructor() {
    var interval = 3600000L
    var fastestInterval = 600000L
    var priority = 102 // balanced power accuracy, the default

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100

        @JvmStatic
        fun create() = LocationRequest()
    }
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult?) {}
}

class LocationResult(private val locations: List<Location>) {
    fun getLastLocation(): Location = locations.last()
}
