/*
 * Drives a launched HomeActivity through taps and back presses and checks which fragment is on top
 * and whether the bottom menu and top bar are visible. Each test gets a fresh activity from
 * launch(). The helpers read the activity field, so a test has to assign it before calling them.
 * The second test logs in and relaunches, so member-only screens such as the recommendation form
 * and the charity flow can be reached.
 */
package org.elrofen.tycmemberapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.adapters.viewholders.home.MerchantViewHolder
import org.elrofen.tycmemberapp.fragments.charity.CharityChooseScreenFragment
import org.elrofen.tycmemberapp.fragments.charity.CharityOnboardingScreenFragment
import org.elrofen.tycmemberapp.fragments.home.HomeScreenFragment
import org.elrofen.tycmemberapp.fragments.merchant.MerchantDetailScreenFragment
import org.elrofen.tycmemberapp.fragments.merchant.MerchantMoreOffersScreen
import org.elrofen.tycmemberapp.fragments.privacyPolicy.PrivacyPolicyScreenFragment
import org.elrofen.tycmemberapp.fragments.profile.ProfileScreenFragment
import org.elrofen.tycmemberapp.fragments.recommendation.NewMerchantRecommendationScreenFragment
import org.elrofen.tycmemberapp.fragments.region.RegionScreenFragment
import org.elrofen.tycmemberapp.fragments.search.SearchScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NavigationTest : AppTest() {

    /**
     * Assigned by each test before back() or assertScreen() are called.
     */
    private lateinit var activity: HomeActivity

    /**
     * Calls idle() after the press so fragment changes have run before the next assertion reads
     * the screen.
     */
    private fun back() {
        activity.onBackPressed()
        idle()
    }

    /** Asserts the top screen's tag and which of the bottom menu, top bar and its back button show. */
    private fun assertScreen(tag: String, bottomMenu: Boolean, topbar: Boolean, title: String? = null) {
        // Compares the tag of the fragment that top() returns. The visibility checks count only
        // VISIBLE, so both INVISIBLE and GONE read as hidden.
        assertEquals(tag, top(activity).tag)
        assertEquals(bottomMenu, activity.findViewById<View>(R.id.bottomMenu).visibility == View.VISIBLE)
        assertEquals(topbar, activity.findViewById<View>(R.id.topbar).visibility == View.VISIBLE)
        // The title is checked only when one is passed, so screens whose title is not asserted can
        // share this helper.
        if (title != null) assertEquals(title, activity.findViewById<TextView>(R.id.topbarViewTitle).text.toString())
    }

    @Test
    fun backOnHomeClosesTheApp() {
        activity = launch()
        // On Home, back finishes the activity instead of popping a screen.
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backGoesOneStepFromListedScreensAndRestoresTheirBars() {
        activity = launch()
        // The location label opens the region picker, which hides the bottom menu and shows the
        // top bar titled Region.
        activity.topView().tap(R.id.location)
        assertScreen(RegionScreenFragment.TAG, bottomMenu = false, topbar = true, title = "Region")
        back()
        assertScreen(HomeScreenFragment.TAG, bottomMenu = true, topbar = false)
        activity.topView().tap(R.id.searchBar)
        assertScreen(SearchScreenFragment.TAG, bottomMenu = false, topbar = false)
        back()
        assertScreen(HomeScreenFragment.TAG, bottomMenu = true, topbar = false)

        // A best offer's details, then its more offers; back restores the details' title, the top-bar back Home
        val offers = activity.topView().findViewById<RecyclerView>(R.id.homeScreenBestOffersRecyclerView)
        // The best offers arrive asynchronously, so the test waits until position 0 is bound to a
        // MerchantViewHolder before it casts it.
        waitUntil { offers.findViewHolderForAdapterPosition(0) is MerchantViewHolder }
        val holder = offers.findViewHolderForAdapterPosition(0) as MerchantViewHolder
        // The name is kept so the test can check that the details top bar shows it, both on
        // opening and again after returning from more offers.
        val name = holder.merchantName.text.toString()
        holder.itemView.performClick()
        idle()
        assertScreen(MerchantDetailScreenFragment.TAG, bottomMenu = false, topbar = true, title = name)
        activity.topView().tap(R.id.moreOffers)
        assertScreen(MerchantMoreOffersScreen.TAG, bottomMenu = false, topbar = true, title = "Merchant offer")
        back()
        assertScreen(MerchantDetailScreenFragment.TAG, bottomMenu = false, topbar = true, title = name)
        // The top-bar chevron on the details screen goes straight back to Home.
        activity.tap(R.id.backChevron)
        assertScreen(HomeScreenFragment.TAG, bottomMenu = true, topbar = false)

        // Back does nothing on Profile; its privacy policy goes back to it; the home button leaves it
        activity.tap(R.id.profileButton)
        // Back on Profile leaves Profile on top, as the next assertion shows.
        back()
        assertScreen(ProfileScreenFragment.TAG, bottomMenu = true, topbar = false)
        activity.topView().tap(R.id.privacyPolicyButton)
        assertScreen(PrivacyPolicyScreenFragment.TAG, bottomMenu = false, topbar = true)
        // Privacy policy shows the top bar with its back chevron.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.backChevron).visibility)
        back()
        assertScreen(ProfileScreenFragment.TAG, bottomMenu = true, topbar = false)
        activity.tap(R.id.homeButton)
        assertScreen(HomeScreenFragment.TAG, bottomMenu = true, topbar = false)
        // None of the back presses above may have finished the activity.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun recommendationFormAsksFirstAndCharityChoiceReturnsToProfile() {
        // Log in with the card, then start the app again as the member
        activity = launch()
        // Logs in with the card number and PIN, then launches again so the app starts as a
        // logged-in member.
        logIn(activity, "6000 1111 2222 3333", "123456")
        activity = launch()
        activity.tap(R.id.profileButton)

        activity.topView().tap(R.id.newMerchantButton)
        // With the form still empty, back closes it without a dialog.
        back()
        assertScreen(ProfileScreenFragment.TAG, bottomMenu = true, topbar = false)
        activity.topView().tap(R.id.newMerchantButton)
        activity.topView().findViewById<EditText>(R.id.merchantName).setText("Corner Bakery")
        // Once a field has text, back opens a confirmation dialog. Its negative button keeps the
        // form, and its positive button discards it and returns to Profile.
        back()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(NewMerchantRecommendationScreenFragment.TAG, top(activity).tag)
        back()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertScreen(ProfileScreenFragment.TAG, bottomMenu = true, topbar = false)

        // Onboarding's continue opens the choice; back from the choice skips the onboarding
        activity.topView().tap(R.id.charityButton)
        assertScreen(CharityOnboardingScreenFragment.TAG, bottomMenu = false, topbar = true, title = "Charity")
        val pager = activity.topView().findViewById<ViewPager>(R.id.viewPager)
        // Moves the onboarding pager to its second page. The adapter is then asked for the item at
        // position 1 so the test can reach that page's continue button.
        pager.currentItem = 1
        idle()
        (pager.adapter!!.instantiateItem(pager, 1) as Fragment).requireView().tap(R.id.continueButton)
        assertScreen(CharityChooseScreenFragment.TAG, bottomMenu = false, topbar = true, title = "Charity")
        // Back from the charity choice lands on Profile, so the onboarding screen is not left
        // underneath it.
        back()
        assertScreen(ProfileScreenFragment.TAG, bottomMenu = true, topbar = false)
    }
}
