/*
 * Runs the onboarding introduction: two info cards, then a three-page pager, ending at the privacy
 * policy screen with its accept button shown. onFragmentReady hides the second card, wires the
 * buttons, builds the pager and sets the first card's caption, in that order. The first continue
 * animates the first card away and then the second card in, and only then enables the second
 * continue and shows skip. The second continue steps through the pages, and on the last page it
 * opens the policy just as skip does. The animation chain is added to the base class's
 * compositeDisposable.
 */
package org.elrofen.tycmemberapp.fragments.introduction

import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import me.relex.circleindicator.CircleIndicator

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.activities.home.HomeActivity
import org.elrofen.tycmemberapp.adapters.introduction.IntroductionViewPagerAdapter
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.privacyPolicy.PrivacyPolicyScreenFragment
import org.elrofen.tycmemberapp.managers.animation.AnimationManager

class IntroductionScreenFragment : BaseFragment() {
    companion object {
        val TAG = IntroductionScreenFragment::class.java.simpleName

        fun newInstance(): IntroductionScreenFragment {
            return IntroductionScreenFragment()
        }
    }


    /**
     * Set in onFragmentReady by casting the host activity, so this fragment must sit in a
     * HomeActivity or the cast throws.
     */
    private var parentActivity: HomeActivity? = null
    private lateinit var viewPagerFragments: ViewPager

    private var animationManager = AnimationManager.newInstance()
    /**
     * In milliseconds for each animation; the two card animations run one after the other, so the
     * swap takes about 600 ms.
     */
    private val animationDuration = 300L
    /**
     * Insertion order fixes page order; with three pages the last index is size - 1 = 2, which the
     * skip and continue logic both check.
     */
    private val viewPagerFragmentList = ArrayList<Fragment>()


    override fun onFragmentReady() {
        parentActivity = activity as HomeActivity

        // The second card starts fully transparent and stays hidden until the first continue runs
        // its gone-to-visible animation.
        view!!.findViewById<CardView>(R.id.secondOnboardingInfo).alpha = 0F

        initButtonListeners()
        initViewPager()
        initText()
    }


    fun initText() {
        val text = resources.getText(R.string.onboarding_info_first_screen)
        view!!.findViewById<TextView>(R.id.test).text = Html.fromHtml(text.toString())
    }


    fun initButtonListeners() {
        view!!.findViewById<Button>(R.id.continueFirstButton).setOnClickListener {
            contiuneFirstButtonOnClick()
        }

        view!!.findViewById<Button>(R.id.continueSecondButton).setOnClickListener {
            continueSecondButtonOnClick()
        }

        view!!.findViewById<TextView>(R.id.skipButton).setOnClickListener {
            skipButtonOnClick()
        }
    }


    fun contiuneFirstButtonOnClick() {
        // andThen starts the second card's animation only after the first completes, and the
        // subscribe block runs once both are done.
        compositeDisposable.add(animationManager.viewVisibleToGoneAnimation(view!!.findViewById<CardView>(R.id.firstOnboardingInfo), animationDuration)
                .andThen(animationManager.viewGoneToVisibleAnimation(view!!.findViewById<CardView>(R.id.secondOnboardingInfo), animationDuration))
                .subscribe {
                    view!!.findViewById<Button>(R.id.continueSecondButton).isEnabled = true
                    view!!.findViewById<TextView>(R.id.skipButton).visibility = View.VISIBLE
                })
    }


    fun initViewPager() {
        viewPagerFragmentList.add(IntroductionFirstScreenFragment.newInstance())
        viewPagerFragmentList.add(IntroductionSecondScreenFragment.newInstance())
        viewPagerFragmentList.add(IntroductionThirdScreenFragment.newInstance())

        viewPagerFragments = view!!.findViewById<ViewPager>(R.id.viewPager)
        // The gap between neighbouring pages, in pixels.
        viewPagerFragments.pageMargin = 50
        // Uses childFragmentManager because the pages are fragments nested inside this one.
        viewPagerFragments.adapter = IntroductionViewPagerAdapter(childFragmentManager, viewPagerFragmentList)
        viewPagerFragments.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The skip button is hidden on the last page
            override fun onPageSelected(position: Int) {
                view!!.findViewById<TextView>(R.id.skipButton).visibility = if (position == viewPagerFragmentList.size - 1) View.INVISIBLE else View.VISIBLE
            }

        })
        // Bound after the adapter is set, because the indicator takes its page count from the
        // pager's adapter.
        view!!.findViewById<CircleIndicator>(R.id.indicator).setViewPager(viewPagerFragments)
    }


    fun continueSecondButtonOnClick() {
        // Example: on page 2 of pages 0 to 2 this opens the policy; on page 0 the pager moves to
        // page 1.
        if (viewPagerFragments.currentItem == viewPagerFragmentList.size - 1) {
            openPrivacyPolicyFragment()
        } else {
            // Assigning currentItem moves the pager, which fires onPageSelected and updates the
            // skip button's visibility.
            viewPagerFragments.currentItem++
        }
    }


    fun skipButtonOnClick() {
        openPrivacyPolicyFragment()
    }


    /**
     * The safe call means nothing opens if fragmentCommunicationInterface is null.
     */
    fun openPrivacyPolicyFragment() {
        // Skip and the final continue both end here, passing shouldAddToBackstack = false.
        fragmentCommunicationInterface?.openNewFragmentWithCustomAnimation(PrivacyPolicyScreenFragment.newInstance(shouldDisplayAcceptButton = true), PrivacyPolicyScreenFragment.TAG, shouldAddToBackstack = false)
    }


    override fun getLayout(): Int = R.layout.fragment_introduction_screen
}
