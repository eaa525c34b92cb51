/*
 * Hosts charity onboarding. It reads two flags from its arguments and builds two or three
 * explanation pages as child fragments of a ViewPager with a dot indicator. It also acts as the
 * pages' click callback, pushing the charity choice screen or card registration through the
 * fragment communication interface. Because the pages live in its child fragment manager, a
 * recreated page finds this fragment again as its parent.
 */
package org.elrofen.tycmemberapp.fragments.charity

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import me.relex.circleindicator.CircleIndicator

import org.koin.android.viewmodel.ext.android.viewModel
import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.adapters.charity.CharityViewPagerAdapter
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.card.CardRegistrationFragment
import org.elrofen.tycmemberapp.fragments.charity.helper.CharityOnboardingClickInterface
import org.elrofen.tycmemberapp.viewmodels.charity.CharityOnboardingScreenViewModel

class CharityOnboardingScreenFragment : BaseFragment(), CharityOnboardingClickInterface {

    /**
     * Both flags start false and are overwritten from the arguments before the pager is built.
     */
    private var isCardRegistered = false
    private var isOpeningAsInfo = false
    private lateinit var viewPagerFragments: ViewPager
    private val charityOnboardingScreenViewModel:
            CharityOnboardingScreenViewModel by viewModel()

    companion object {
        val TAG = CharityOnboardingScreenFragment::class.java.simpleName
        const val viewPagerItemMargin = 50
        const val isCardRegisteredKey = "isCardRegistered"
        const val isOpeningAsInfoKey = "isOpeningAsInfo"

        fun newInstance(
                isCardRegistered: Boolean,
                isOpeningAsInfo: Boolean = false
        ): CharityOnboardingScreenFragment {
            val bundle = Bundle()
            bundle.putBoolean(isCardRegisteredKey, isCardRegistered)
            bundle.putBoolean(isOpeningAsInfoKey, isOpeningAsInfo)
            val charityOnboardingScreenFragment = CharityOnboardingScreenFragment()
            charityOnboardingScreenFragment.arguments = bundle
            return charityOnboardingScreenFragment
        }
    }

    /**
     * Without arguments, neither flag is read and the pager gets no adapter.
     */
    override fun onFragmentReady() {
        this.arguments?.let {
            isCardRegistered = it.getBoolean(isCardRegisteredKey)
            isOpeningAsInfo = it.getBoolean(isOpeningAsInfoKey)
            initViewPager()
        }
    }

    private fun initViewPager() {
        // For example, isCardRegistered false and isOpeningAsInfo false give three pages. If
        // either flag is true, only the first and second pages remain.
        val fragments = ArrayList<BaseFragment>()
        CharityExplanationFirstScreenFragment.newInstance().also {
            fragments.add(it)
        }
        // The second page receives the registration flag so it reveals its continue button when a
        // card is registered.
        CharityExplanationSecondScreenFragment.newInstance(isCardRegistered, this).also {
            fragments.add(it)
        }
        // The registration page is only offered when no card is registered yet
        if (!isCardRegistered && !isOpeningAsInfo) {
            CharityExplanationThirdScreenFragment.newInstance(this).also {
                fragments.add(it)
            }
        }
        viewPagerFragments = requireView().findViewById(R.id.viewPager)
        // Gap between pages, in pixels, which is the unit ViewPager's page margin takes.
        viewPagerFragments.pageMargin = viewPagerItemMargin
        viewPagerFragments.adapter = CharityViewPagerAdapter(childFragmentManager, fragments)
        // The indicator is attached after the adapter is set, so it follows these pages.
        requireView().findViewById<CircleIndicator>(R.id.indicator).setViewPager(viewPagerFragments)
    }

    override fun continueButtonOnClick() {
        // If no communication interface is available, the click does nothing.
        getFragmentCommunicationInterface()?.let {
            it.openNewFragmentWithCustomAnimation(
                    CharityChooseScreenFragment.newInstance(),
                    CharityChooseScreenFragment.TAG,
                    true
            )
        }
    }

    override fun registerButtonOnClick() {
        // The card number comes from the view model, which Koin creates lazily on first access.
        getFragmentCommunicationInterface()?.let {
            it.openNewFragmentWithCustomAnimation(
                    CardRegistrationFragment.newInstance(charityOnboardingScreenViewModel.cardNumber),
                    CardRegistrationFragment.TAG,
                    true
            )
        }
    }

    override fun getLayout(): Int = R.layout.fragment_charity_screen

}
