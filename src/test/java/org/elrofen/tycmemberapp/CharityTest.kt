/*
 * Runs the charity flow from the profile. It covers the onboarding pager for members with and
 * without registration, its pages after recreation, and the choose screen's paging, search,
 * selection and saving. The helpers log in, open the charity screen, swipe pager pages into view,
 * and read each list row as its name, with a mark when its checkmark is the blue one.
 */
package org.elrofen.tycmemberapp

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.adapters.charity.CharityViewPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CharityTest : AppTest() {
    /** Logs in, closes the card screen and opens the charity from the profile. */
    private fun openCharity(activity: HomeActivity, number: String, pin: String) {
        // logIn returns the card screen, and its card button closes that screen before the profile
        // is opened.
        logIn(activity, number, pin).tap(R.id.cardButton)
        idleFor(1000)
        activity.findViewById<View>(R.id.profileButton).performClick()
        idleFor(1000)
        activity.topView().findViewById<View>(R.id.charityButton).performClick()
        idleFor(1000)
    }

    /** Swipes the onboarding to page i and gives its view. */
    private fun page(onboarding: Fragment, i: Int): View {
        val pager = onboarding.requireView().findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = i
        idleFor(500)
        // The page fragment's view is read after the swipe and idle, when the pager has built it.
        return (pager.adapter as CharityViewPagerAdapter).getItem(i).requireView()
    }

    private fun pages(onboarding: Fragment) =
            (0 until onboarding.requireView().findViewById<ViewPager>(R.id.viewPager).adapter!!.count).map { texts(page(onboarding, it)) }

    /** The shown rows' names, each with a mark when checked. */
    private fun charities(list: RecyclerView): List<String> {
        idleFor(100)
        return shownRows(list).map { row ->
            val icon = row.findViewById<ImageView>(R.id.checkmarkIcon).drawable
            // Each row shows one text, and the mark comes from the drawable the checkmark was made
            // from.
            texts(row).single() + if (shadowOf(icon).createdFromResId == R.drawable.checkmark_blue_icon) " *" else ""
        }
    }

    @Test
    fun onboardingWithoutMemberOffersRegistration() {
        val activity = launch()
        openCharity(activity, "6000 4444 5555 6666", "654321")
        val onboarding = top(activity)
        assertEquals("CharityOnboardingScreenFragment", onboarding.tag)
        assertEquals(listOf(listOf("Donate your cashback", "A part of your cashback can go to a charity of your choice."),
                listOf("Help local charities", "Pick a local charity and support your community with every purchase."),
                listOf("Register card", "Register your card to choose a charity.", "Register card")),
                pages(onboarding))
        page(onboarding, 2).findViewById<View>(R.id.registerButton).performClick()
        idleFor(1000)
        assertEquals("CardRegistrationFragment", top(activity).tag)
        // The spaced card number is sent in the query without spaces.
        assertEquals("?cardNumber=6000444455556666",
                shadowOf(activity.topView().findViewById<WebView>(R.id.webView)).lastLoadedUrl.substringAfter("/register-membership"))
    }

    @Test
    fun onboardingPagesRecreatedByTheSystemKeepTheirButtons() {
        preferences().edit().putBoolean("shoudAppDisplayIntroduction", false).commit()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        openCharity(controller.get(), "6000 4444 5555 6666", "654321")
        // Recreation has the system rebuild the fragments, pager pages included, from saved state.
        controller.recreate()
        idleFor(1000)
        val onboarding = controller.get().supportFragmentManager.findFragmentByTag("CharityOnboardingScreenFragment")!!
        onboarding.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        idleFor(500)
        val buttons = onboarding.childFragmentManager.fragments.mapNotNull { it.view?.findViewById<View>(R.id.continueButton) } +
                onboarding.childFragmentManager.fragments.mapNotNull { it.view?.findViewById<View>(R.id.registerButton) }
        // Six continue and register buttons are expected among the rebuilt child fragments, and
        // clicking each checks that restored pages still handle them.
        assertEquals(6, buttons.size)
        buttons.forEach { it.performClick() }
    }

    @Test
    fun chooseSearchAndSaveCharity() {
        val activity = launch()
        openCharity(activity, "6000 1111 2222 3333", "123456")
        val onboarding = top(activity)
        // This member is registered, so the registration page is not offered.
        assertEquals(2, pages(onboarding).size)
        page(onboarding, 1).findViewById<View>(R.id.continueButton).performClick()
        idleFor(1000)
        val choose = activity.topView()
        val list = choose.findViewById<RecyclerView>(R.id.charitiesRecyclerView)
        // The first page has ten rows, with the saved charity first and marked.
        waitUntil { list.adapter?.itemCount == 10 }
        assertEquals(listOf("Children's Reading Fund *", "Animal Rescue Network", "Beach Clean Alliance", "Coastal Lifesavers"), charities(list))
        list.scrollBy(0, 5000)
        // Scrolling to the end adds a spinner row at index 10, view type 1, while the next page
        // loads.
        assertEquals(listOf(11, 1), listOf(list.adapter!!.itemCount, list.adapter!!.getItemViewType(10)))
        waitUntil { list.adapter!!.itemCount == 20 }
        list.scrollBy(0, 5000)
        // Ten more rows, then six, make 26, and a further scroll at the end loads nothing more.
        waitUntil { list.adapter!!.itemCount == 26 }
        list.scrollBy(0, 5000)
        assertEquals(26, list.adapter!!.itemCount)

        val search = choose.findViewById<EditText>(R.id.searchQuery)
        val results = choose.findViewById<RecyclerView>(R.id.charitiesSearchResultRecyclerView)
        search.requestFocus()
        search.setText("koala")
        waitUntil { results.visibility == View.VISIBLE }
        // Search results also put the chosen charity first.
        assertEquals(listOf("Children's Reading Fund *", "Koala Habitat Trust"), charities(results))
        search.setText("children")
        waitUntil { choose.findViewById<View>(R.id.spinner).visibility == View.GONE }
        assertEquals(listOf("Children's Reading Fund *"), charities(results))
        search.setText("zebra")
        waitUntil { choose.findViewById<View>(R.id.noResultInfo).visibility == View.VISIBLE }
        // With no match, the results list hides and the no-result info shows.
        assertEquals(View.GONE, results.visibility)
        search.setText("")
        idle()
        // Clearing the query brings back the full list with all 26 rows.
        assertEquals(listOf(View.VISIBLE, 26), listOf(list.visibility, list.adapter!!.itemCount))
        list.scrollToPosition(0)
        idleFor(100)
        list.getChildAt(2).performClick()
        // Tapping the third row moves the mark to it, and the rows keep their order.
        assertEquals(listOf("Children's Reading Fund", "Animal Rescue Network", "Beach Clean Alliance *", "Coastal Lifesavers"), charities(list))

        activity.findViewById<View>(R.id.extraButton).performClick()
        idleFor(1000)
        // The extra button reopens the onboarding pages, and back returns to the choose screen
        // with its choice kept.
        assertEquals(listOf(listOf("Donate your cashback", "A part of your cashback can go to a charity of your choice."),
                listOf("Help local charities", "Pick a local charity and support your community with every purchase.")), pages(top(activity)))
        activity.onBackPressed()
        idleFor(1000)
        choose.findViewById<View>(R.id.saveButton).performClick()
        // Saving shows a toast and returns to the profile.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Charity saved" }
        assertEquals("ProfileScreenFragment", top(activity).tag)

        activity.topView().findViewById<View>(R.id.charityButton).performClick()
        idleFor(1000)
        assertEquals("CharityChooseScreenFragment", top(activity).tag)
        val again = activity.topView().findViewById<RecyclerView>(R.id.charitiesRecyclerView)
        waitUntil { again.adapter?.itemCount == 10 }
        // On reopening, the saved charity is pinned first and the earlier one goes back among the
        // others.
        assertEquals(listOf("Beach Clean Alliance *", "Animal Rescue Network", "Children's Reading Fund", "Coastal Lifesavers"), charities(again))
    }
}
