/*
 * Logs in against the backend over HTTP and stores the reply as a member session. It then launches
 * the app and checks the home screen: region, stored data, categories, the three merchant lists,
 * and how a category tap filters them. Lists are compared by their rows' texts. Every check waits
 * first, because lists, categories, regions and member data arrive separately.
 */
package org.elrofen.tycmemberapp

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.net.HttpURLConnection
import java.net.URL
import org.elrofen.tycmemberapp.adapters.viewholders.home.CategoryViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    @Test
    fun homeShowsTheListsAndFiltersThemByCategory() {
        // A form-encoded POST to auth/login. The reply body is saved unchanged under
        // authResponseModel together with isUserLogged, so the launch that follows opens as a
        // logged-in member.
        val login = URL(backend.baseUrl + "auth/login").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        login.doOutput = true
        login.outputStream.use { it.write("Username=6000111122223333&Password=123456".toByteArray()) }
        preferences().edit().putString("authResponseModel", login.inputStream.reader().readText())
            .putBoolean("isUserLogged", true).commit()
        val activity = launch()
        val best = activity.findViewById<RecyclerView>(R.id.homeScreenBestOffersRecyclerView)
        val new = activity.findViewById<RecyclerView>(R.id.homeScreenNewMerchantsRecyclerView)
        val other = activity.findViewById<RecyclerView>(R.id.homeScreenOtherMerchantsRecyclerView)
        val categories = activity.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        // All four conditions are needed, because each piece arrives on its own and an early check
        // would see partial data.
        waitUntil {
            homeLoaded(activity) && categories.adapter!!.itemCount == 8 && preferences().contains("regions") &&
                preferences().contains("memberModel")
        }

        assertEquals("Australia", activity.findViewById<TextView>(R.id.location).text)
        assertEquals("Australia", preferences().getString("currentRegion", ""))
        assertTrue(preferences().getString("regions", "")!!.contains("Brisbane"))
        assertTrue(preferences().getString("memberModel", "")!!.contains("Olivia"))
        assertEquals(listOf("All", "Automotive", "Bakery", "Clothing", "Coffee & Cafe", "Hair & Beauty", "Health & Fitness",
            "Restaurants"), rows(categories))
        // Position 2 is Bakery, which should show the cupcake drawable.
        val bakery = holders(categories)[2] as CategoryViewHolder
        assertEquals(R.drawable.cupcake_icon, shadowOf(bakery.categoryImage.drawable).createdFromResId)
        // Best offers run from 5% up to 25%, sorted by discount.
        assertEquals(listOf("Manly Surf Wear From 5%", "Parramatta Auto Care From 8%", "Harbour Bean Cafe From 10%",
            "Southbank Cuts From 12%", "Bondi Bakehouse From 15%", "Laneway Bistro From 20%",
            "Fortitude Noodle House From 25%"), rows(best))
        assertEquals(listOf("Manly Surf Wear From 5%", "Fortitude Noodle House From 25%", "Fitzroy Espresso From 0%",
            "Parramatta Auto Care From 8%"), rows(new))
        // Others hold only the two merchants that appear in neither best offers nor new.
        assertEquals(listOf("Yarra Threads From 0%", "River City Gym From 0%"), rows(other))

        // Tapping Bakery filters every list to that category.
        categories.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        // The selected category's name is dimmed to 0.3 while All stays at full opacity.
        assertEquals(0.3f, (holders(categories)[2] as CategoryViewHolder).categoryName.alpha)
        assertEquals(1f, (holders(categories)[0] as CategoryViewHolder).categoryName.alpha)
        assertEquals(listOf("Bondi Bakehouse From 15%"), rows(best))
        // Bakery has no new merchants, so that list is hidden, its no-result message shows, and
        // the others header is hidden too.
        assertEquals(View.GONE, new.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.newMerchantNoResultInfo).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.otherMerchantsHeader).visibility)

        // Tapping All restores the seven best offers, the new list and the same two others.
        categories.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals(7, rows(best).size)
        assertEquals(View.VISIBLE, new.visibility)
        assertEquals(listOf("Yarra Threads From 0%", "River City Gym From 0%"), rows(other))
    }
}
