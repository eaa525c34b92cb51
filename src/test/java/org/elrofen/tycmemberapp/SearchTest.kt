/*
 * Opens search from Home and checks the flow of a query. The field is focused with the keyboard up
 * and the default permission section is shown. Typing shows a spinner and then results, and
 * clearing restores the default view. A reply arriving after the query is cleared must not replace
 * that view. An unmatched query shows the no-results section, whose button, like cancel, returns
 * Home.
 */
package org.elrofen.tycmemberapp

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.elrofen.tycmemberapp.fragments.home.HomeScreenFragment
import org.elrofen.tycmemberapp.fragments.merchant.MerchantDetailScreenFragment
import org.elrofen.tycmemberapp.fragments.search.SearchScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {

    @Test
    fun typingSearchesAndListsTheMatches() {
        val activity = launch()
        waitUntil { homeLoaded(activity) }
        activity.tap(R.id.searchBar)
        assertEquals(SearchScreenFragment.TAG, top(activity).tag)
        val screen = activity.topView()
        val query = screen.findViewById<EditText>(R.id.merchantQuery)
        val results = screen.findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        val section = { id: Int -> screen.findViewById<View>(id).visibility == View.VISIBLE }
        // Opening the screen focuses the query and raises the soft keyboard. The permission
        // section is the default view.
        assertTrue(query.hasFocus())
        assertTrue(shadowOf(context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isSoftInputVisible)
        assertTrue(section(R.id.permissionSection))

        query.setText("bean")
        idle()
        // Right after typing, neither results nor the spinner show yet. The search starts later,
        // and the wait below covers it.
        assertEquals(false, section(R.id.searchResultSection) || section(R.id.spinner))
        waitUntil { section(R.id.searchResultSection) }
        assertEquals(false, section(R.id.permissionSection))
        assertEquals(listOf("Harbour Bean Cafe FROM 10%", "Fitzroy Espresso FROM 0%"), rows(results))
        waitUntil { results.findViewHolderForAdapterPosition(1) != null }
        // Taps the second result to open that merchant's details, then returns with back.
        results.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals(MerchantDetailScreenFragment.TAG, top(activity).tag)
        activity.onBackPressed()
        idle()

        query.setText("")
        waitUntil { section(R.id.permissionSection) }
        assertEquals(false, section(R.id.searchResultSection))
        // a reply that comes after the query was cleared leaves the default view
        synchronized(backend) {
            query.setText("pizza")
            waitUntil { section(R.id.spinner) }
            query.setText("")
            waitUntil { section(R.id.permissionSection) }
        }
        // Gives the late reply about one second to arrive. The default view must still show, with
        // no no-results section.
        repeat(20) { Thread.sleep(50); idle() }
        assertEquals(listOf(true, false), listOf(section(R.id.permissionSection), section(R.id.noResultSection)))
        query.setText("pizza")
        waitUntil { section(R.id.noResultSection) }
        assertEquals("No results for \"pizza\"", screen.findViewById<TextView>(R.id.noResultText).text.toString())
        // The no-results section's button returns to Home.
        screen.tap(R.id.noResultBackToHomeButton)
        assertEquals(HomeScreenFragment.TAG, top(activity).tag)

        activity.tap(R.id.searchBar)
        // Cancel on a freshly opened search also returns to Home.
        activity.topView().tap(R.id.cancelButton)
        assertEquals(HomeScreenFragment.TAG, top(activity).tag)
    }
}
