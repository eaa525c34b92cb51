// Stands in for Google Maps' GoogleMap, OnMapReadyCallback, MapsInitializer, CameraUpdate and
// CameraUpdateFactory (com.google.android.gms.maps): keeps the markers and the camera it is given.
package com.google.android.gms.maps

import android.content.Context
import android.widget.TextView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(private val label: TextView) {

    private val markerList = mutableListOf<MarkerOptions>()

    val markers: List<MarkerOptions>
        get() = markerList

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f)
        private set

    /**
     * Unlike Google Maps, whose addMarker returns a Marker, this returns nothing, so an added
     * marker cannot be changed afterwards.
     */
    fun addMarker(options: MarkerOptions) {
        markerList.add(options)
        render()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.cameraPosition
        render()
    }

    internal fun render() {
        val target = cameraPosition.target
        label.text = (markerList.map { it.title ?: "" } + "${target.latitude}, ${target.longitude}").joinToString("\n")
    }
}

interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap?)
}

object MapsInitializer {
    // The plain renderer needs no set-up
    @JvmStatic
    fun initialize(context: Context?) {}
}

class CameraUpdate internal constructor(val cameraPosition: CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition) = CameraUpdate(cameraPosition)
}
