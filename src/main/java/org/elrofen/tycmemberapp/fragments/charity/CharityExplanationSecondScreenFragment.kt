/*
 * Shows the second onboarding page on the same layout as the first, with the family icon, a title
 * and an HTML caption. It reveals a continue button when its arguments say a card is registered.
 * Clicks on that button go to the onboarding callback. The page gets that callback from
 * newInstance or, after the system recreates it, from its parent fragment.
 */
package org.elrofen.tycmemberapp.fragments.charity

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.fragments.BaseFragment
import org.elrofen.tycmemberapp.fragments.charity.helper.CharityOnboardingClickInterface

class CharityExplanationSecondScreenFragment : BaseFragment() {

    /**
     * Assigned in newInstance and not stored in arguments; a page the system recreates takes its
     * parent, the onboarding screen, instead. The continue button's listener reads it.
     */
    lateinit var charityOnboardingClickInterface: CharityOnboardingClickInterface

    companion object {
        val TAG = CharityExplanationSecondScreenFragment::class.java.simpleName
        /**
         * Bundle key for the registration flag. It holds the same string as the onboarding
         * screen's key but is a separate constant.
         */
        const val isCardRegisteredKey = "isCardRegistered"

        fun newInstance(
                isCardRegistered: Boolean,
                charityOnboardingClickInterface: CharityOnboardingClickInterface
        ): CharityExplanationSecondScreenFragment {
            val bundle = Bundle()
            bundle.putBoolean(isCardRegisteredKey, isCardRegistered)
            val charityExplanationSecondScreenFragment = CharityExplanationSecondScreenFragment()
            charityExplanationSecondScreenFragment.arguments = bundle
            charityExplanationSecondScreenFragment.charityOnboardingClickInterface =
                    charityOnboardingClickInterface
            return charityExplanationSecondScreenFragment
        }
    }

    override fun onFragmentReady() {
        // This runs before the listener is installed, so the click handler has a target. The cast
        // throws if the parent is missing or does not implement the callback.
        if (!::charityOnboardingClickInterface.isInitialized) charityOnboardingClickInterface = parentFragment as CharityOnboardingClickInterface
        requireView().findViewById<ImageView>(R.id.image).setImageResource(R.mipmap.family_icon)
        requireView().findViewById<TextView>(R.id.title).text = getString(R.string.help_lacal_charities)
        val description = resources.getText(R.string.charity_second_screen_caption)
        requireView().findViewById<TextView>(R.id.description).text = Html.fromHtml(description.toString())
        // A missing bundle or key reads as false, so the button keeps the visibility the layout
        // gives it.
        if (this.arguments?.getBoolean(isCardRegisteredKey) == true) {
            requireView().findViewById<Button>(R.id.continueButton).visibility = View.VISIBLE
        }
        initButtonListeners()
    }

    private fun initButtonListeners() {
        // The listener is set whether or not the button was made visible.
        requireView().findViewById<Button>(R.id.continueButton)
                .setOnClickListener { charityOnboardingClickInterface.continueButtonOnClick() }
    }

    override fun getLayout(): Int = R.layout.fragment_charity_explanation_screen

}
