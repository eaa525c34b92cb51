// Stands in for Google Maps' model classes LatLng, MarkerOptions and CameraPosition (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model

/**
 * Unlike Google Maps, which clamps latitude to -90..90 and wraps longitude into -180..180, this
 * keeps both values as given.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(position: LatLng): MarkerOptions = apply { this.position = position }

    fun title(title: String?): MarkerOptions = apply { this.title = title }
}

class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float) {

    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f
        private var tilt = 0f
        private var bearing = 0f

        fun target(target: LatLng) = apply { this.target = target }

        fun zoom(zoom: Float) = apply { this.zoom = zoom }

        fun tilt(tilt: Float) = apply { this.tilt = tilt }

        fun bearing(bearing: Float) = apply { this.bearing = bearing }

        fun build() = CameraPosition(target, zoom, tilt, bearing)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
