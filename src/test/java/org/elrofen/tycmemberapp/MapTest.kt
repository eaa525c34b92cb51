/*
 * Opens a merchant from the new merchants list, then its map. It checks the marker, the camera and
 * the caption for that merchant's coordinates.
 */
package org.elrofen.tycmemberapp

import android.view.View
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapTest : AppTest() {
    @Test
    fun mapShowsTheMerchant() {
        val activity = launch()
        tapRow(activity.findViewById(R.id.homeScreenNewMerchantsRecyclerView), "Parramatta Auto Care")
        activity.topView().findViewById<View>(R.id.mapButton).performClick()
        idleFor(1000)
        assertEquals("MapFragment", top(activity).tag)
        val map = activity.topView().findViewById<MapView>(R.id.map).map
        val place = LatLng(-33.815, 151.0011)
        assertEquals(listOf("Parramatta Auto Care" to place), map.markers.map { it.title to it.position })
        // The camera centres on the merchant with zoom 16, tilt 45 and bearing 0.
        with(map.cameraPosition) { assertEquals(listOf(place, 16f, 45f, 0f), listOf(target, zoom, tilt, bearing)) }
        // The map screen holds one text: the title on the first line and "lat, lng" on the second.
        assertEquals(listOf("Parramatta Auto Care", "-33.815, 151.0011"), texts(activity.topView()).single().lines())
    }
}
