/*
 * Wraps fused location updates and Geocoder in RxJava Singles. getLastLocation requests
 * high-accuracy updates every 3000 ms, with a fastest interval of 500 ms. It emits the first
 * non-null result and then removes its callback. Disposing earlier also removes the callback.
 * getCityNameFromLocation reverse-geocodes the first matching address in the default locale and
 * emits its locality, or an error.
 */
package org.elrofen.tycmemberapp.managers.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.Locale

class LocationManager(private val context: Context) {

    companion object {
        /**
         * Both intervals are in milliseconds and are converted to Long for the LocationRequest.
         */
        const val requestInterval = 3000
        const val requestFastestInterval = 500
    }

    internal var fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    private var geocoder: Geocoder = Geocoder(context, Locale.getDefault())
    internal var locationRequest: LocationRequest? = LocationRequest.create()?.apply {
        interval = requestInterval.toLong()
        fastestInterval = requestFastestInterval.toLong()
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * There is no runtime permission check here. Location permission must already be granted
     * before subscribing.
     */
    @SuppressLint("MissingPermission")
    fun getLastLocation(): Single<Location> {
        return Single.create<Location> { emitter ->

            val locationCallback = object : LocationCallback() {
                // A null result is skipped and the Single keeps waiting for the next update.
                override fun onLocationResult(location: LocationResult?) {
                    super.onLocationResult(location)
                    location?.let {
                        emitter.onSuccess(it.getLastLocation())
                        // Here this is the callback object, so updates stop after the first
                        // emitted location.
                        fusedLocationClient.removeLocationUpdates(this)
                    }
                }
            }

            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
            // This removes updates if the subscriber disposes before any location arrives.
            emitter.setCancellable { fusedLocationClient.removeLocationUpdates(locationCallback) }
        }
    }

    /**
     * Geocoder.getFromLocation blocks, so the lookup runs on whatever thread subscribes.
     */
    fun getCityNameFromLocation(location: Location): Single<String> {
        return Single.create<String> { emitter: SingleEmitter<String> ->
            try {
                val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                // An empty result list throws IndexOutOfBoundsException here. The catch below
                // turns it into onError.
                val address = addresses[0]
                // The locality can be null, for example for an address outside any city, which
                // leads to the "City cannot be null" error.
                val city = address.locality
                city?.let {
                    emitter.onSuccess(it)
                } ?: emitter.onError(Throwable("City cannot be null"))
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }
    }
}
