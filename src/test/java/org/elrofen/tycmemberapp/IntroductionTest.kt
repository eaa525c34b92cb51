/*
 * Walks the first-start flow: two onboarding cards, three pager pages, then a privacy policy whose
 * acceptance stores a flag. After acceptance Home alone is left, and a later start goes straight
 * to it. A second test skips to the policy and shows that back neither leaves the policy nor
 * stores the flag. A last test checks where the fade-in animation starts. Views are read from the
 * top fragment, and each tap is followed by idling so fragment transactions and animations finish.
 */
package org.elrofen.tycmemberapp

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.fragments.home.HomeScreenFragment
import org.elrofen.tycmemberapp.fragments.introduction.IntroductionScreenFragment
import org.elrofen.tycmemberapp.fragments.privacyPolicy.PrivacyPolicyScreenFragment
import org.elrofen.tycmemberapp.managers.animation.AnimationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntroductionTest : AppTest() {

    /**
     * Reads a view's visibility on the activity by id, for the bottom menu, top bar and chevron
     * checks.
     */
    private fun HomeActivity.visibility(id: Int) = findViewById<View>(id).visibility

    /** Taps the first card's continue and lets both card animations (300 ms each) run. */
    private fun passFirstCard(intro: View) {
        intro.findViewById<View>(R.id.continueFirstButton).performClick()
        // 700 ms covers both 300 ms animations with margin.
        idleFor(700)
    }

    @Test
    fun firstStartRunsIntroductionAndPolicyThenNextStartOpensHome() {
        val activity = launch(introductionSeen = false)
        assertEquals(IntroductionScreenFragment.TAG, top(activity).tag)
        assertEquals(View.GONE, activity.visibility(R.id.bottomMenu))
        assertEquals(View.GONE, activity.visibility(R.id.topbar))
        val intro = activity.topView()
        // The string holds markup, so it is turned into plain text before being compared with the
        // card's texts.
        val first = Html.fromHtml(context.getString(R.string.onboarding_info_first_screen)).toString()
        assertEquals(listOf(first, "Continue"), texts(intro.findViewById(R.id.firstOnboardingInfo)))

        passFirstCard(intro)
        assertEquals(View.GONE, intro.findViewById<View>(R.id.firstOnboardingInfo).visibility)
        val second = intro.findViewById<View>(R.id.secondOnboardingInfo)
        assertEquals(View.VISIBLE, second.visibility)
        assertEquals(1f, second.alpha)
        assertTrue(intro.findViewById<View>(R.id.continueSecondButton).isEnabled)
        val pager = intro.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, intro.findViewById<ViewGroup>(R.id.indicator).childCount)

        val pages = mutableListOf<List<String>>()
        val skips = mutableListOf<Int>()
        // Each round records the page's texts and the skip button's visibility, then taps
        // continue. Checking currentItem equals the round number proves each continue moves
        // exactly one page.
        for (i in 0 until pager.adapter!!.count) {
            assertEquals(i, pager.currentItem)
            // instantiateItem returns the page's fragment, whose view holds the title and caption.
            val page = pager.adapter!!.instantiateItem(pager, i) as androidx.fragment.app.Fragment
            pages.add(texts(page.requireView()))
            skips.add(intro.findViewById<TextView>(R.id.skipButton).visibility)
            intro.tap(R.id.continueSecondButton)
        }
        val captions = listOf(R.string.introduction_second_screen_caption, R.string.introduction_third_screen_caption,
                R.string.introduction_forth_screen_caption).map { Html.fromHtml(context.getString(it)).toString() }
        assertEquals(listOf(listOf("Go shopping", captions[0]), listOf("Win prizes", captions[1]),
                listOf("Donate to charity", captions[2])), pages)
        // Skip is shown on the first two pages and only made invisible on the last.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), skips)

        // The last continue opened the privacy policy, to be accepted: no way back from the top bar
        assertEquals(PrivacyPolicyScreenFragment.TAG, top(activity).tag)
        val policy = activity.topView()
        assertEquals(View.VISIBLE, activity.visibility(R.id.topbar))
        assertEquals("Privacy policy", activity.findViewById<TextView>(R.id.topbarViewTitle).text.toString())
        // The chevron is gone, so the top bar gives no way back from the policy.
        assertEquals(View.GONE, activity.visibility(R.id.backChevron))
        assertEquals(View.VISIBLE, policy.findViewById<View>(R.id.bottomShadow).visibility)
        assertEquals("Version 1.1.3", policy.findViewById<TextView>(R.id.versionNumber).text.toString())

        policy.tap(R.id.acceptButton)
        // Acceptance stores false under shoudAppDisplayIntroduction and leaves HomeScreenFragment
        // as the only fragment, with the bottom menu shown and the top bar hidden.
        assertFalse(preferences().getBoolean("shoudAppDisplayIntroduction", true))
        assertEquals(listOf(HomeScreenFragment.TAG), activity.supportFragmentManager.fragments.map { it.tag })
        assertEquals(View.VISIBLE, activity.visibility(R.id.bottomMenu))
        assertEquals(View.GONE, activity.visibility(R.id.topbar))

        // Even when launched with introductionSeen = false, the stored flag sends this start
        // straight to Home.
        val next = launch(introductionSeen = false)
        assertEquals(listOf(HomeScreenFragment.TAG), next.supportFragmentManager.fragments.map { it.tag })
    }

    @Test
    fun skipOpensPolicyThatOnlyAcceptLeaves() {
        val activity = launch(introductionSeen = false)
        passFirstCard(activity.topView())
        activity.topView().tap(R.id.skipButton)
        assertEquals(PrivacyPolicyScreenFragment.TAG, top(activity).tag)

        // Back neither returns to the introduction nor stores the flag, so a new start shows it again
        activity.onBackPressed()
        idle()
        assertEquals(PrivacyPolicyScreenFragment.TAG, top(activity).tag)
        assertFalse(activity.isFinishing)
        // The key is absent, not false, so the next start falls back to showing the introduction.
        assertFalse(preferences().contains("shoudAppDisplayIntroduction"))
        val next = launch(introductionSeen = false)
        assertEquals(IntroductionScreenFragment.TAG, top(next).tag)
    }

    @Test
    fun fadeInShowsTheViewFromItsStart() {
        val card = View(context).apply { visibility = View.GONE }
        AnimationManager().viewGoneToVisibleAnimation(card, 300).subscribe()
        // Right after subscribing, the view is already visible at alpha 0, so the fade always
        // starts from transparent.
        assertEquals(listOf(View.VISIBLE, 0f), listOf(card.visibility, card.alpha))
    }
}
