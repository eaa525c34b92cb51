/*
 * Opens the region picker from the home screen's location label, picks a region, and checks the
 * result in three places: the checkmark in the list, the saved preference, and the home lists
 * filtered to that region.
 */
package org.elrofen.tycmemberapp

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.adapters.viewholders.region.RegionViewHolder
import org.elrofen.tycmemberapp.fragments.home.HomeScreenFragment
import org.elrofen.tycmemberapp.fragments.region.RegionScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegionTest : AppTest() {

    /** The region names, the checked one marked with a star. */
    private fun regions(list: RecyclerView) = holders(list).map {
        val row = it as RegionViewHolder
        // A star is appended to the row whose checkmark icon is VISIBLE, so one list of strings
        // captures both names and selection.
        row.regionName.text.toString() + if (row.checmarkIcon.visibility == View.VISIBLE) "*" else ""
    }

    @Test
    fun choosingARegionSavesItAndFiltersHome() {
        val activity = launch()
        val label = activity.findViewById<TextView>(R.id.location)
        val best = activity.findViewById<RecyclerView>(R.id.homeScreenBestOffersRecyclerView)
        // Waits for the default region and the loaded home lists, so later list checks compare
        // filtered data rather than a load still running.
        waitUntil { label.text == "Australia" && homeLoaded(activity) }

        label.performClick()
        idle()
        assertEquals(RegionScreenFragment.TAG, top(activity).tag)
        val screen = activity.topView()
        val list = screen.findViewById<RecyclerView>(R.id.regionsRecyclerView)
        assertEquals(listOf("Australia*", "Sydney", "Melbourne", "Brisbane"), regions(list))
        assertEquals("Your region: Australia", screen.findViewById<TextView>(R.id.yourLocation).text.toString())

        // Waits for the third row, Melbourne, to be bound before clicking it.
        waitUntil { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertEquals(listOf("Australia", "Sydney", "Melbourne*", "Brisbane"), regions(list))
        assertEquals("Your region: Melbourne", screen.findViewById<TextView>(R.id.yourLocation).text.toString())
        // The choice is stored under currentRegion in the app preferences, not only shown on
        // screen.
        assertEquals("Melbourne", preferences().getString("currentRegion", ""))

        activity.onBackPressed()
        idle()
        assertEquals(HomeScreenFragment.TAG, top(activity).tag)
        assertEquals("Melbourne", label.text.toString())
        // After back, each home list holds only the chosen region's merchant.
        assertEquals(listOf("Laneway Bistro From 20%"), rows(best))
        assertEquals(listOf("Fitzroy Espresso From 0%"),
            rows(activity.findViewById(R.id.homeScreenNewMerchantsRecyclerView)))
        assertEquals(listOf("Yarra Threads From 0%"), rows(activity.findViewById(R.id.homeScreenOtherMerchantsRecyclerView)))
    }
}
