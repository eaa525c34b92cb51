/*
 * Checks the merchant detail screen and its more-offers list for a visitor. It also builds a
 * merchant from JSON with empty fields, to show which rows hide and what appears when no discount
 * comes back. The current discount depends on the clock, so the expected text is computed from the
 * time before and after loading. The bare merchant is opened twice to show that reopening adds no
 * images.
 */
package org.elrofen.tycmemberapp

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.time.format.TextStyle
import java.util.Locale
import org.elrofen.tycmemberapp.fragments.merchant.MerchantDetailScreenFragment
import org.elrofen.tycmemberapp.models.MerchantModel
import org.elrofen.tycmemberapp.viewmodels.home.merchant.MerchantViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MerchantDetailsTest : AppTest() {
    @Test
    fun detailsAndMoreOffers() {
        // As a visitor: no card logged in
        val activity = launch()
        // Taking the time before and after loading means a load that crosses an hour still matches
        // one of the two expected texts.
        val before = ZonedDateTime.now()
        tapRow(activity.findViewById(R.id.homeScreenNewMerchantsRecyclerView), "Parramatta Auto Care")
        val details = activity.topView()
        val percentage = details.findViewById<TextView>(R.id.merchantDiscountPercentage)
        waitUntil { percentage.text.isNotEmpty() }
        val after = ZonedDateTime.now()
        // Merchant 107 of the stand-in gives 12 on Saturdays 08:00-13:00, else 8, in the zone the app sends
        fun today(now: ZonedDateTime) = "%s, %02d:00 %s".format(now.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                now.hour, if (now.dayOfWeek == DayOfWeek.SATURDAY && now.hour in 8..12) "12%" else "8%")
        // today builds a text such as "Saturday, 09:00 12%": hour 9 falls in 8..12, so 12%
        // applies. At 13:00 on Saturday, or on any other day, it gives 8%.
        val shown = details.findViewById<TextView>(R.id.merchantDiscountTime).text.toString() + " " + percentage.text
        assertTrue(shown, shown == today(before) || shown == today(after))
        assertEquals("Parramatta Auto Care", activity.findViewById<TextView>(R.id.topbarViewTitle).text.toString())
        val flipper = details.findViewById<ViewFlipper>(R.id.viewFlipper)
        // The flipper holds two images and flips on its own.
        assertEquals(2, flipper.childCount)
        assertTrue(flipper.isFlipping)
        // Texts are trimmed and line breaks become spaces, so a two-line address compares as one
        // line.
        val contact = listOf(R.id.merchantDescription, R.id.phoneNumber, R.id.email, R.id.website, R.id.address)
                .map { details.findViewById<TextView>(it).text.toString().trim().replace("\n", " ") }
        assertEquals(listOf("Servicing, tyres and brakes.", "02 9000 0107", "service@pautocare.example", "pautocare.example",
                "7 Church Street, 2150 Parramatta"), contact)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.mapButton).visibility)

        details.findViewById<View>(R.id.moreOffers).performClick()
        idleFor(1000)
        val more = activity.topView()
        val offers = more.findViewById<RecyclerView>(R.id.merchantOffersRecyclerView)
        // The list and the logo load separately. The short idle after them lets the rows bind.
        waitUntil { offers.adapter != null && more.findViewById<ImageView>(R.id.merchantLogo).drawable != null }
        idleFor(100)
        // Only the first rows are bound at first, so the weekend entries are checked after
        // scrolling to the last position.
        assertEquals(9, offers.adapter!!.itemCount)
        assertEquals(listOf("Monday 00:00 - 24:00", "8%", "Tuesday 00:00 - 24:00", "8%"), texts(offers).take(4))
        offers.scrollToPosition(8)
        idleFor(100)
        assertTrue(texts(offers).containsAll(listOf("Saturday 08:00 - 13:00", "12%", "Sunday 00:00 - 24:00")))
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.mapButton).visibility)
    }

    @Test
    fun emptyRowsHiddenAndFailedDiscountCall() {
        val activity = launch()
        // Empty fields everywhere: no discount, gallery, category, region, coordinates, city, mail
        // or url. The content is HTML.
        val model = Gson().fromJson("""{"title": "Pop-up Stall", "thumbnail": "", "content": "<p>Here <b>today</b></p>",
            "discount": "", "gallery": [], "category": [], "region": [], "locals": [{"street": "1 Main Street", "post_code": "2000",
            "city": "", "phone": "<p>Phone</p>", "mail": "", "url": "", "lat": "", "lng": ""}]}""", MerchantModel::class.java)
        val merchant = MerchantViewModel(model)
        // Opened twice, as a user going back and tapping it again: the thumbnail stays the only image
        repeat(2) {
            // Each round pushes a fresh detail fragment for the same MerchantViewModel onto the
            // back stack.
            activity.openNewFragmentWithCustomAnimation(MerchantDetailScreenFragment.newInstance(merchant), MerchantDetailScreenFragment.TAG, true)
            idleFor(1000)
            val details = activity.topView()
            waitUntil { details.findViewById<TextView>(R.id.merchantDiscountPercentage).text.isNotEmpty() }
            // After the first text, only three remain: the no-discount fallback, More offers, and
            // the content with its tags removed.
            assertEquals(listOf("No discount now", "More offers", "Here today"),
                    texts(details).drop(1).map { it.trim() })
            // With no gallery, the flipper holds just the thumbnail. With no coordinates, the map
            // button is gone.
            assertEquals(listOf(1, View.GONE), listOf(details.findViewById<ViewFlipper>(R.id.viewFlipper).childCount,
                    details.findViewById<View>(R.id.mapButton).visibility))
            // Going back before the next round makes the second opening come from Home, as a user
            // would.
            activity.onBackPressed()
            idle()
        }
    }
}
