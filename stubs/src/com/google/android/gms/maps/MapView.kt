// Stands in for Google Maps' MapView (com.google.android.gms.maps): a plain view that shows, as text on a
// plain background, the marker titles and the camera target of its GoogleMap.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val label = TextView(context).apply { gravity = Gravity.CENTER }

    val map = GoogleMap(label)

    init {
        setBackgroundColor(Color.LTGRAY)
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun onCreate(savedInstanceState: Bundle?) {
        map.render()
    }

    // The plain view holds no tiles, location or rendering thread, so these lifecycle steps have nothing to do
    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    fun onLowMemory() {}

    // Hands the map over on the main thread after the current work, as the map is ready asynchronously
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
